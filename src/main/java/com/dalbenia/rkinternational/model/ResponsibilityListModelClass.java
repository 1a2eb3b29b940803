/*
 * Gson fills both fields from ResponsibilityName and Description, and with no setters parsing is
 * their only source. StudentResponsibilityAdapter shows both on each row. A missing key leaves
 * null.
 */
package com.dalbenia.rkinternational.model;

import com.google.gson.annotations.SerializedName;

/**
 * A responsibility the student holds in an academic year, as getStudentResponsibilities returns it.
 */
public class ResponsibilityListModelClass {

    @SerializedName("ResponsibilityName")
    private String responsibilityName;
    @SerializedName("Description")
    private String description;

    public String getResponsibilityName() {
        return responsibilityName;
    }

    public String getDescription() {
        return description;
    }
}
