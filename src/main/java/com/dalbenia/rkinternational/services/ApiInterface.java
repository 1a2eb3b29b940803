/*
 * Retrofit turns each method into a request on the base URL that ApiClient sets. The three GET
 * calls send their arguments as query parameters and parse a JSON array. ReplyMessage posts each
 * map entry as a form field, so its apikey must be one of the entries, and its String answer goes
 * through the scalars converter. The server sees the query names, not the Java parameter names, so
 * an argument called orgId is sent as OrganisationId.
 */
package com.dalbenia.rkinternational.services;

import com.dalbenia.rkinternational.model.EditableProfileSettingsModel;
import com.dalbenia.rkinternational.model.InboxMessagesModelClass;
import com.dalbenia.rkinternational.model.ResponsibilityListModelClass;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The school API calls the app makes. Each one carries the school's apikey.
 */
public interface ApiInterface {

    /**
     * Sent as EnrolmentId, AcademicYearId and apikey; the answer is parsed into
     * ResponsibilityListModelClass rows.
     */
    @GET("api/GetStudentResponsibilities")
    Call<ArrayList<ResponsibilityListModelClass>> getStudentResponsibilities(@Query("EnrolmentId") int enrolmentId,
                                                                              @Query("AcademicYearId") int academicYearId,
                                                                              @Query("apikey") String apikey);

    /**
     * No entry group is sent. EditProfileDetailsActivity filters the whole result by
     * EntryGroupType itself.
     */
    @GET("api/GetStudentEditSettings")
    Call<ArrayList<EditableProfileSettingsModel>> GetStudentEditSettings(@Query("EnrolmentId") int enrolmentId,
                                                                          @Query("OrganisationId") int orgId,
                                                                          @Query("apikey") String apikey);

    /**
     * Answers "1" when the reply is stored.
     */
    @FormUrlEncoded
    @POST("api/ReplyMessage")
    Call<String> ReplyMessage(@FieldMap HashMap<String, String> reply);

    /**
     * Takes six ids, then apikey. ReplyMessageActivity passes 0 for any id it did not find in the
     * preferences.
     */
    @GET("api/GetInBoxMessages")
    Call<ArrayList<InboxMessagesModelClass>> GetInBoxMessages(@Query("UserId") int userId,
                                                              @Query("StaffUserId") int staffUserId,
                                                              @Query("BranchId") int branchId,
                                                              @Query("OrganisationId") int orgId,
                                                              @Query("ClassId") int classId,
                                                              @Query("SectionId") int sectionId,
                                                              @Query("apikey") String apikey);
}
