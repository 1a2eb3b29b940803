/*
 * Shows a student's personal profile details. onActivityCreated reads stored ids from shared
 * preferences, binds and styles the views, fills the labelled fields from values cached in those
 * preferences, and starts two network requests. One request loads the student's responsibilities
 * into a list that stays hidden unless the server returns at least one entry. The other fetches
 * editable-field settings and shows the Edit link only when a setting belongs to the Student entry
 * group. onResume logs a page-view analytics event each time the fragment comes back to the
 * foreground.
 */
package com.dalbenia.rkinternational.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalbenia.rkinternational.DB.MyClassBoardDB;
import com.dalbenia.rkinternational.R;
import com.dalbenia.rkinternational.activity.EditProfileDetailsActivity;
import com.dalbenia.rkinternational.adapter.StudentResponsibilityAdapter;
import com.dalbenia.rkinternational.model.EditableProfileFieldsModelClass;
import com.dalbenia.rkinternational.model.EditableProfileSettingsModel;
import com.dalbenia.rkinternational.model.ResponsibilityListModelClass;
import com.dalbenia.rkinternational.services.ApiClient;
import com.dalbenia.rkinternational.services.ApiInterface;
import com.dalbenia.rkinternational.utils.NonScrollListView;
import com.dalbenia.rkinternational.utils.TransparentProgressDialog;
import com.dalbenia.rkinternational.utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalFragment extends Fragment {

    /**
     * The "0" defaults are what Integer.parseInt receives when preferences hold no stored id, so
     * both requests then go out with id 0; a stored non-numeric value would make parseInt throw
     * NumberFormatException instead.
     */
    String userId = "0", orgId = "0",studentEnrolmentId="0",academicYearId="0";
    Context context;
    Activity activity;
    MyClassBoardDB db;
    Typeface fontRoboto;
    TextView txtAdmission, txtAdmissionText, txtAadhar, txtAadharText, txtEnrolmentId, txtEnrolmentIdText;
    TextView txtClassGroup, txtClassGroupText, txtDOB, txtDOBText, txtBlood, txtBloodText, mEdit;
    private SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;
    TextView txtAdmissionType,txtGrNum,txtRollNum,txtSchoolTransport;
    private NonScrollListView listResponsibilities;
    private LinearLayout responsibilities_ll;
    /**
     * Only getStudentEditSettings shows this dialog, but both request callbacks dismiss it on
     * failure, so it can disappear while the other request is still running.
     */
    private TransparentProgressDialog mProgressbar;
    TextView mPocEmail, mPocMobile;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs after onCreateView has returned the inflated layout, which setUpIds needs because it
     * calls getView().findViewById; the application context serves preferences, toasts and API
     * clients, while the activity is kept for dialogs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        context = activity.getApplicationContext();

        setHasOptionsMenu(true);
        fontRoboto = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        db = new MyClassBoardDB(context);
        mSharedPref = context.getSharedPreferences("", Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
        orgId = mSharedPref.getString("orgnizationIdKey", orgId);
        userId = mSharedPref.getString("UseridKey", userId);
        academicYearId = mSharedPref.getString("academicyearIdKey", academicYearId);
        studentEnrolmentId = mSharedPref.getString("studentEnrollmentIdKey", studentEnrolmentId);
        // Order matters: the ids above must be read first because setUpIds itself starts the
        // responsibilities request with studentEnrolmentId and academicYearId, and setUpIds must
        // bind the TextViews and mEdit before getProfileData and getEditableFields write to them.
        setUpIds();
        getProfileData();
        getEditableFields();
    }

    /**
     * Binds every view by id, applies the Roboto typeface, hides the responsibilities section,
     * starts its request, and wires the Edit link; the progress dialog is built on the activity.
     */
    private void setUpIds() {
        mProgressbar = new TransparentProgressDialog(activity, R.drawable.spinner_loading_imag);
        txtAdmission = getView().findViewById(R.id.profile_admission);
        txtAdmissionText = getView().findViewById(R.id.profile_admission_text);
        txtAadhar = getView().findViewById(R.id.profile_aadhar);
        txtAadharText = getView().findViewById(R.id.profile_aadhar_text);
        txtEnrolmentId = getView().findViewById(R.id.profile_enrollmentid);
        txtEnrolmentIdText = getView().findViewById(R.id.profile_enrollmentid_text);
        txtClassGroup = getView().findViewById(R.id.profile_clsgroup);
        txtClassGroupText = getView().findViewById(R.id.profile_clsgroup_text);
        txtDOB = getView().findViewById(R.id.profile_date_of_birth);
        txtDOBText = getView().findViewById(R.id.profile_date_of_birth_text);
        txtBlood = getView().findViewById(R.id.profile_bloodgroup);
        txtBloodText = getView().findViewById(R.id.profile_bloodgroup_text);

        mPocEmail = getView().findViewById(R.id.txv_profile_poc_email);
        mPocMobile = getView().findViewById(R.id.txv_profile_poc_mobile);
        txtAdmissionType = getView().findViewById(R.id.profile_admission_type);
        txtGrNum= getView().findViewById(R.id.profile_gr_no);
        txtRollNum = getView().findViewById(R.id.profile_roll_no);
        txtSchoolTransport = getView().findViewById(R.id.profile_transport);
        listResponsibilities = getView().findViewById(R.id.list_responsibilities);
        responsibilities_ll = getView().findViewById(R.id.responsibilities_ll);
        mEdit = getView().findViewById(R.id.txv_edit);

        txtAdmissionType.setTypeface(fontRoboto);
        txtGrNum.setTypeface(fontRoboto);
        txtRollNum.setTypeface(fontRoboto);
        txtSchoolTransport.setTypeface(fontRoboto);

        mPocEmail.setTypeface(fontRoboto);
        mPocMobile.setTypeface(fontRoboto);
        txtAdmission.setTypeface(fontRoboto);
        txtAdmissionText.setTypeface(fontRoboto);
        txtAadhar.setTypeface(fontRoboto);
        txtAadharText.setTypeface(fontRoboto);
        txtEnrolmentId.setTypeface(fontRoboto);
        txtEnrolmentIdText.setTypeface(fontRoboto);
        txtClassGroup.setTypeface(fontRoboto);
        txtClassGroupText.setTypeface(fontRoboto);
        txtDOB.setTypeface(fontRoboto);
        txtDOBText.setTypeface(fontRoboto);
        txtBlood.setTypeface(fontRoboto);
        txtBloodText.setTypeface(fontRoboto);

        // Hidden before the request is sent so that an empty, failed or missing result leaves the
        // section out of view; only a non-empty response list makes it visible.
        responsibilities_ll.setVisibility(View.GONE);
        getlistResponsebility();

        mEdit.setTypeface(fontRoboto, Typeface.BOLD);
        mEdit.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes EntryGroupType "Student", the same group getStudentEditSettings filters
                // on when deciding whether this link is shown at all.
                Intent i = new Intent(context, EditProfileDetailsActivity.class);
                i.putExtra("EntryGroupType","Student");
                startActivity(i);
            }
        });
    }

    /**
     * Fills every field from values cached in shared preferences, with no network call; each text
     * shows ":  value", or ":  -NA-" when the value is empty or the literal text "null" in any
     * case, e.g. Blood_Group "NULL" gives ":  -NA-" and "O+" gives ":  O+".
     */
    private void getProfileData() {

        String admission = mSharedPref.getString("Admission_number", "");
        String aadhar_num = mSharedPref.getString("Aadhar_Number", "");
        String enroll_id = mSharedPref.getString("EnrollmentCode", "");
        String dob = mSharedPref.getString("Date_of_birth", "");
        String bloodgroup = mSharedPref.getString("Blood_Group", "");
        String class_group = mSharedPref.getString("Class_group", "");
        String admissionType =  mSharedPref.getString("Admission_Type", "");
        String grNum = mSharedPref.getString("GRNumber", "");
        int rollNo = mSharedPref.getInt("Roll_No", 0);
        String transport = mSharedPref.getString("Transport", "");

        // The two mask flags decide whether the POC email and mobile go through Utility.maskEmail
        // and Utility.maskPhoneNo before display; both flags default to false, so values show
        // unmasked when no flag is stored.
        boolean mMaskMobile = mSharedPref.getBoolean("MaskMobile", false);
        boolean mMaskEmail = mSharedPref.getBoolean("MaskEmail", false);
        String pocEmail = mSharedPref.getString("POCEmailIdKey", "");
        String pocMobile = mSharedPref.getString("POCMobileKey", "");
        if ((pocEmail != null) && (pocEmail.length() > 0) && !pocEmail.equalsIgnoreCase("null")) {
            mPocEmail.setText(":  " + (mMaskEmail ? Utility.maskEmail(pocEmail) : pocEmail));
        } else {
            mPocEmail.setText(":  -NA-");
        }

        if ((pocMobile != null) && (pocMobile.length() > 0) && !pocMobile.equalsIgnoreCase("null")) {
            mPocMobile.setText(":  " + (mMaskMobile ? Utility.maskPhoneNo(pocMobile) : pocMobile));
        } else {
            mPocMobile.setText(":  -NA-");
        }

        // The admission, aadhar, enrolment, date-of-birth, blood-group and class-group fields
        // below all apply the same empty-or-"null" rule described for this method.
        if (admission.length() > 0 && !admission.equalsIgnoreCase("") && !admission.equalsIgnoreCase("null") && admission != null) {
            txtAdmissionText.setText(":  " + admission);
        } else {
            txtAdmissionText.setText(":  -NA-");
        }

        if (aadhar_num.length() > 0 && !aadhar_num.equalsIgnoreCase("") && !aadhar_num.equalsIgnoreCase("null") && aadhar_num != null) {
            txtAadharText.setText(":  " + aadhar_num);
        } else {
            txtAadharText.setText(":  -NA-");
        }
        if (enroll_id.length() > 0 && !enroll_id.equalsIgnoreCase("") && !enroll_id.equalsIgnoreCase("null") && enroll_id != null) {
            txtEnrolmentIdText.setText(":  " + enroll_id);
        } else {
            txtEnrolmentIdText.setText(":  -NA-");
        }
        if (dob.length() > 0 && !dob.equalsIgnoreCase("") && !dob.equalsIgnoreCase("null") && dob != null) {
            txtDOBText.setText(":  " + dob);
        } else {
            txtDOBText.setText(":  -NA-");
        }
        if (bloodgroup.length() > 0 && !bloodgroup.equalsIgnoreCase("") && !bloodgroup.equalsIgnoreCase("null") && bloodgroup != null) {
            txtBloodText.setText(":  " + bloodgroup);
        } else {
            txtBloodText.setText(":  -NA-");
        }
        if (class_group.length() > 0 && !class_group.equalsIgnoreCase("") && !class_group.equalsIgnoreCase("null") && class_group != null) {
            txtClassGroupText.setText(":  " + class_group);
        } else {
            txtClassGroupText.setText(":  -NA-");
        }

        // Admission type and GR number use a shorter test with the same outcome: an empty value or
        // "null" in any case shows -NA-.
        if (admissionType.length() > 0 && !admissionType.equalsIgnoreCase("null")) {
            txtAdmissionType.setText(":  " + admissionType);
        } else {
            txtAdmissionType.setText(":  -NA-");
        }

        if (grNum.length() > 0 && !grNum.equalsIgnoreCase("null")) {
            txtGrNum.setText(":  " + grNum);
        } else {
            txtGrNum.setText(":  -NA-");
        }

        // Roll_No is stored as an int defaulting to 0, so only a positive number is shown, e.g. 12
        // gives ":  12", while 0 or any negative value gives ":  -NA-".
        if (rollNo != 0 && rollNo > 0) {
            txtRollNum.setText(":  " + rollNo);
        } else {
            txtRollNum.setText(":  -NA-");
        }

        // Only a value equal to "No", ignoring case, shows the not-availed text; every other
        // value, including an empty or missing one, shows Yes, e.g. "no" gives not availed and ""
        // gives Yes.
        if ((transport.length() > 0) && (transport != null ) && (transport.equalsIgnoreCase("No"))) {
            txtSchoolTransport.setText(":  Not availed/Route & stop");
        } else {
            txtSchoolTransport.setText(":  Yes");
        }
    }

    /**
     * Checks the active network before requesting responsibilities; with no connection it only
     * shows a toast, so the section keeps the GONE state set in setUpIds.
     */
    private void getlistResponsebility() {
        // first check InternetConnection
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected()) {

            listResponsebility();

        } else {
            Toast.makeText(context, "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Requests responsibilities for the enrolment and academic year with the school API key from
     * Utility; enqueue returns at once and the callback updates the list and section later.
     */
    private void listResponsebility() {
        ApiInterface apiService = ApiClient.getClient1(context).create(ApiInterface.class);
        Call<ArrayList<ResponsibilityListModelClass>> call = apiService.getStudentResponsibilities(Integer.parseInt(studentEnrolmentId), Integer.parseInt(academicYearId), Utility.getSchoolApiKey(context));
        call.enqueue(new Callback<ArrayList<ResponsibilityListModelClass>>() {
            @Override
            public void onResponse(Call<ArrayList<ResponsibilityListModelClass>> call, Response<ArrayList<ResponsibilityListModelClass>> response) {
                // A null response or body shows Utility's alert dialog, whereas an empty list is
                // treated as a normal result and simply keeps the section hidden.
                if (response != null && response.body() != null) {

                    ArrayList<ResponsibilityListModelClass> respList = response.body();
                    if (respList.size() > 0) {

                        StudentResponsibilityAdapter responsibilityAdapter = new StudentResponsibilityAdapter(context, respList);
                        listResponsibilities.setAdapter(responsibilityAdapter);
                        responsibilities_ll.setVisibility(View.VISIBLE);

                    } else {
                        responsibilities_ll.setVisibility(View.GONE);
                    }
                } else {
                    Utility.showAlertDialog(activity);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ResponsibilityListModelClass>> call, Throwable t) {
                // This request never shows the dialog itself, so this dismiss only clears a
                // spinner still open from getStudentEditSettings.
                if (mProgressbar != null && mProgressbar.isShowing())
                    mProgressbar.dismiss();

                Utility.showAlertDialog(activity);
            }
        });
    }


    /**
     * Same connectivity check as getlistResponsebility; without a network only the toast appears
     * and mEdit keeps its layout visibility, because only the settings response changes it.
     */
    private void getEditableFields() {
        //first check InternetConnection
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            getStudentEditSettings();
        } else {
            Toast.makeText(context, "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the progress dialog unless it is already visible, then fetches edit settings for the
     * enrolment and organisation ids parsed from preferences.
     */
    private void getStudentEditSettings() {
        if (mProgressbar != null && !mProgressbar.isShowing()) {
            mProgressbar.show();
        }
        ApiInterface apiService = ApiClient.getClient1(context).create(ApiInterface.class);

        Call<ArrayList<EditableProfileSettingsModel>> call = apiService.GetStudentEditSettings(Integer.parseInt(studentEnrolmentId),
                Integer.parseInt(orgId), Utility.getSchoolApiKey(context));
        call.enqueue(new Callback<ArrayList<EditableProfileSettingsModel>>() {
            @Override
            public void onResponse(Call<ArrayList<EditableProfileSettingsModel>> call, Response<ArrayList<EditableProfileSettingsModel>> response) {

                // Dismissed before the body is examined so the spinner goes away on every
                // response, whether it carries data or not.
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                if (response != null && response.body() != null) {
                    ArrayList<EditableProfileSettingsModel> editResponseList = response.body();
                    ArrayList<EditableProfileFieldsModelClass> studentFieldsList = new ArrayList<>();
                    String entryGroup;
                    String displayText;
                    if (editResponseList != null && editResponseList.size() > 0) {
                        // Copies each setting whose entry group equals "Student", ignoring case,
                        // into a field model; the list is only counted afterwards, so with five
                        // settings of which one is Student the Edit link becomes visible, and with
                        // none it is hidden.
                        for (EditableProfileSettingsModel mPojo : editResponseList) {
                            entryGroup = mPojo.getEntryGroupType();
                            displayText = mPojo.getColumnDisplayText();

                            if (entryGroup.equalsIgnoreCase("Student")) {
                                EditableProfileFieldsModelClass mStudentFieldClass = new EditableProfileFieldsModelClass();
                                mStudentFieldClass.setActualData(mPojo.getActualData());
                                mStudentFieldClass.setColumnName(mPojo.getColumnName());
                                mStudentFieldClass.setDataType(mPojo.getDataType());
                                mStudentFieldClass.setMaxLength(mPojo.getMaxLength());
                                mStudentFieldClass.setTableName(mPojo.getTableName());
                                mStudentFieldClass.setColumnDisplayText(displayText);
                                mStudentFieldClass.setEntryGroupType(entryGroup);
                                studentFieldsList.add(mStudentFieldClass);
                            }
                        }
                    }
                    if (studentFieldsList != null && studentFieldsList.size() > 0) {
                        mEdit.setVisibility(View.VISIBLE);
                    } else {
                        mEdit.setVisibility(View.GONE);
                    }
                } else {
                    // A null response or body leaves mEdit's visibility unchanged and only raises
                    // Utility's alert dialog.
                    Utility.showAlertDialog(activity);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<EditableProfileSettingsModel>> call, Throwable t) {
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                }
                Utility.showAlertDialog(activity);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The same file read in onActivityCreated. The page event is logged on every resume,
        // including when returning from the edit screen.
        SharedPreferences s=context.getSharedPreferences("", Context.MODE_PRIVATE);
        // The username defaults to empty when none is stored and is sent as the user_name
        // parameter of the PAGE_PERSONAL_DETAILS event.
        String username = s.getString("usernamekey", "");
        Bundle params = new Bundle();
        params.putString("user_name", username);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseAnalytics.logEvent("PAGE_PERSONAL_DETAILS", params);
    }

}
