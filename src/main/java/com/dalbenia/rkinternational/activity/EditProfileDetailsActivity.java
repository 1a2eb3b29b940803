/*
 * Fetches the school's edit settings for the signed-in enrolment and organisation, keeps the rows
 * whose EntryGroupType matches the extra, and shows each one as a line of text in a plain list.
 * The request runs in the background, and its callback arrives on the main thread as ApiClient
 * arranges, so the adapter is set directly inside it. A null body or a failed call shows the
 * shared server alert instead of a list.
 */
package com.dalbenia.rkinternational.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbenia.rkinternational.R;
import com.dalbenia.rkinternational.model.EditableProfileSettingsModel;
import com.dalbenia.rkinternational.services.ApiClient;
import com.dalbenia.rkinternational.services.ApiInterface;
import com.dalbenia.rkinternational.utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the editable profile fields of the entry group given in the "EntryGroupType" extra, each
 * with its current value.
 */
public class EditProfileDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_details);
        // The callback captures this value and compares it with equalsIgnoreCase, so "student" and
        // "Student" match alike.
        final String entryGroupType = getIntent().getStringExtra("EntryGroupType");
        final ListView fieldsList = findViewById(R.id.list_editable_fields);
        // ApiClient and Utility read this same unnamed preferences file. Ids are stored as
        // strings, and a missing key parses from "0" to 0.
        SharedPreferences mSharedPref = getSharedPreferences("", MODE_PRIVATE);

        ApiInterface apiService = ApiClient.getClient1(this).create(ApiInterface.class);
        Call<ArrayList<EditableProfileSettingsModel>> call = apiService.GetStudentEditSettings(
                Integer.parseInt(mSharedPref.getString("studentEnrollmentIdKey", "0")),
                Integer.parseInt(mSharedPref.getString("orgnizationIdKey", "0")), Utility.getSchoolApiKey(this));
        call.enqueue(new Callback<ArrayList<EditableProfileSettingsModel>>() {
            @Override
            public void onResponse(Call<ArrayList<EditableProfileSettingsModel>> call, Response<ArrayList<EditableProfileSettingsModel>> response) {
                // A non-success HTTP status leaves body() null as well, so it also ends in the
                // alert.
                if (response.body() != null) {
                    ArrayList<String> fields = new ArrayList<>();
                    for (EditableProfileSettingsModel setting : response.body()) {
                        if (setting.getEntryGroupType().equalsIgnoreCase(entryGroupType)) {
                            // Two spaces follow the colon: a display text "Blood Group" with data
                            // "O+" gives the line "Blood Group:  O+".
                            fields.add(setting.getColumnDisplayText() + ":  " + setting.getActualData());
                        }
                    }
                    // When no row matches, the list gets an adapter with no rows and stays blank.
                    fieldsList.setAdapter(new ArrayAdapter<>(EditProfileDetailsActivity.this,
                            android.R.layout.simple_list_item_1, fields));
                } else {
                    Utility.showAlertDialog(EditProfileDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<EditableProfileSettingsModel>> call, Throwable t) {
                Utility.showAlertDialog(EditProfileDetailsActivity.this);
            }
        });
    }
}
