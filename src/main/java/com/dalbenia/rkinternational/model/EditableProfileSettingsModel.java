/*
 * Gson fills the private fields from the JSON keys in the SerializedName annotations. With no
 * setters, parsing is the only source of values. EditProfileDetailsActivity filters on
 * getEntryGroupType and shows getColumnDisplayText together with getActualData.
 */
package com.dalbenia.rkinternational.model;

import com.google.gson.annotations.SerializedName;

/**
 * A profile column the school lets be edited, as GetStudentEditSettings returns it. EntryGroupType
 * names whose profile the column belongs to, for example "Student".
 */
public class EditableProfileSettingsModel {

    @SerializedName("ActualData")
    private String actualData;
    @SerializedName("ColumnName")
    private String columnName;
    @SerializedName("DataType")
    private String dataType;
    /**
     * A missing MaxLength key leaves 0, and missing string keys leave null.
     */
    @SerializedName("MaxLength")
    private int maxLength;
    @SerializedName("TableName")
    private String tableName;
    @SerializedName("ColumnDisplayText")
    private String columnDisplayText;
    @SerializedName("EntryGroupType")
    private String entryGroupType;

    public String getActualData() {
        return actualData;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getDataType() {
        return dataType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnDisplayText() {
        return columnDisplayText;
    }

    public String getEntryGroupType() {
        return entryGroupType;
    }
}
