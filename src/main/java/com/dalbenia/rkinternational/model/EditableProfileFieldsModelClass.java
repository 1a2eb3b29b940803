/*
 * Holds the same seven values as EditableProfileSettingsModel but has no Gson names and only
 * setters. Its values are therefore set in code one by one rather than parsed from JSON, and no
 * getter reads them back.
 */
package com.dalbenia.rkinternational.model;

/**
 * An editable field of one entry group, taken from a row of the edit settings.
 */
public class EditableProfileFieldsModelClass {

    private String actualData;
    private String columnName;
    private String dataType;
    /**
     * This is an int, so it stays 0 until it is set.
     */
    private int maxLength;
    private String tableName;
    private String columnDisplayText;
    private String entryGroupType;

    public void setActualData(String actualData) {
        this.actualData = actualData;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setColumnDisplayText(String columnDisplayText) {
        this.columnDisplayText = columnDisplayText;
    }

    public void setEntryGroupType(String entryGroupType) {
        this.entryGroupType = entryGroupType;
    }
}
