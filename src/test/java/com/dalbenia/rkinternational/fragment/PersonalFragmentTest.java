/*
 * Builds ProfileActivity, whose PersonalFragment shows the signed-in student's details from saved
 * preferences and asks the local stub server for that student's responsibilities and edit
 * settings. Tests change single preference keys through session() before open(), because the
 * fragment reads them while the activity is built. open() then waits for the server's replies so
 * assertions see the final views. Spinner, alert and toast checks go through Robolectric's dialog
 * and toast shadows, and analytics checks through the in-memory list of the FirebaseAnalytics
 * stub.
 */
package com.dalbenia.rkinternational.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.rkinternational.R;
import com.dalbenia.rkinternational.StartApp;
import com.dalbenia.rkinternational.activity.EditProfileDetailsActivity;
import com.dalbenia.rkinternational.activity.ProfileActivity;
import com.dalbenia.rkinternational.utils.TransparentProgressDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolapi.SchoolApiServer;

/** Jobs 1-4: PersonalFragment in ProfileActivity, signed in from stubs/session.json, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SchoolApiServer server;

    @Before
    public void signIn() throws Exception {
        // The server is kept so tests can stop it mid-test to make requests fail.
        server = StartApp.signIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SharedPreferences.Editor session() {
        // The same preferences file the session is read from. Edits take effect only when
        // committed before open() builds the activity.
        return app.getSharedPreferences("", Context.MODE_PRIVATE).edit();
    }

    private static ProfileActivity open() throws InterruptedException {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waits for both server calls so the responsibilities list, the edit link and the spinner
        // are in their final state.
        StartApp.awaitReplies();
        return activity;
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(ProfileActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String alertMessage() {
        // Assumes a dialog was shown; if none was, getLatestDialog returns null and this throws.
        Dialog alert = ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertSpinnerClosed() {
        // Every progress dialog ever shown must be closed now. If none was shown, the check passes
        // without asserting anything.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TransparentProgressDialog) {
                assertFalse(dialog.isShowing());
            }
        }
    }

    @Test
    public void detailsShowTheStoredProfile() throws Exception {
        ProfileActivity activity = open();
        // Each value is prefixed with ":  ". A missing value such as the Aadhar number shows as
        // -NA-, and by default the email is masked while the mobile number is shown in full.
        assertEquals(":  RK/2019/0412", text(activity, R.id.profile_admission_text));
        assertEquals(":  -NA-", text(activity, R.id.profile_aadhar_text));
        assertEquals(":  ENR5012", text(activity, R.id.profile_enrollmentid_text));
        assertEquals(":  VII - B", text(activity, R.id.profile_clsgroup_text));
        assertEquals(":  14 Mar 2012", text(activity, R.id.profile_date_of_birth_text));
        assertEquals(":  B+", text(activity, R.id.profile_bloodgroup_text));
        assertEquals(":  Regular", text(activity, R.id.profile_admission_type));
        assertEquals(":  GR-2231", text(activity, R.id.profile_gr_no));
        assertEquals(":  17", text(activity, R.id.profile_roll_no));
        assertEquals(":  Not availed/Route & stop", text(activity, R.id.profile_transport));
        assertEquals(":  ra******@example.com", text(activity, R.id.txv_profile_poc_email));
        assertEquals(":  9876543210", text(activity, R.id.txv_profile_poc_mobile));
    }

    @Test
    public void missingValuesShowNaAndFlagsSwitchMasking() throws Exception {
        // Each kind of missing value maps to -NA-: an empty string (admission number), the literal
        // text "NULL" (GR number), a roll number of 0, and a removed key (blood group). The two
        // flags swap the masking: the email shows in full and the mobile number keeps only its
        // last four digits.
        session().putString("Admission_number", "").putString("GRNumber", "NULL").putInt("Roll_No", 0)
                .putString("Transport", "").putBoolean("MaskEmail", false).putBoolean("MaskMobile", true)
                .remove("Blood_Group").commit();
        ProfileActivity activity = open();
        assertEquals(":  -NA-", text(activity, R.id.profile_admission_text));
        assertEquals(":  -NA-", text(activity, R.id.profile_gr_no));
        assertEquals(":  -NA-", text(activity, R.id.profile_roll_no));
        assertEquals(":  -NA-", text(activity, R.id.profile_bloodgroup_text));
        assertEquals(":  Yes", text(activity, R.id.profile_transport));
        assertEquals(":  ravi.rao@example.com", text(activity, R.id.txv_profile_poc_email));
        assertEquals(":  ******3210", text(activity, R.id.txv_profile_poc_mobile));
    }

    @Test
    public void responsibilitiesOfTheYearAreListed() throws Exception {
        ProfileActivity activity = open();
        assertEquals(View.VISIBLE, visibility(activity, R.id.responsibilities_ll));
        ListView list = activity.findViewById(R.id.list_responsibilities);
        // The stub server returns the rows whose EnrolmentId and AcademicYearId match the session,
        // here two rows, both laid out as children.
        assertEquals(2, list.getChildCount());
        assertEquals("Class Monitor", ((TextView) list.getChildAt(0).findViewById(R.id.txv_responsibility_name)).getText().toString());
        assertEquals("Issues books on Tuesdays", ((TextView) list.getChildAt(1).findViewById(R.id.txv_responsibility_description)).getText().toString());
    }

    @Test
    public void editLinkOpensTheStudentsEditableFields() throws Exception {
        ProfileActivity activity = open();
        assertEquals(View.VISIBLE, visibility(activity, R.id.txv_edit));
        assertSpinnerClosed();
        activity.findViewById(R.id.txv_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProfileDetailsActivity.class.getName(), edit.getComponent().getClassName());
        // The edit link passes the group type, and the edit screen uses it to ask which fields the
        // student may change.
        assertEquals("Student", edit.getStringExtra("EntryGroupType"));

        ListView fields = Robolectric.buildActivity(EditProfileDetailsActivity.class, edit).setup().get()
                .findViewById(R.id.list_editable_fields);
        StartApp.awaitReplies();
        assertEquals(2, fields.getAdapter().getCount());
        // The edit screen lists each editable field as a label followed by ":  " and its current
        // value.
        assertEquals("Mobile Number:  9876543210", fields.getAdapter().getItem(0));
        assertEquals("Home Address:  12 Lake Road, Pune", fields.getAdapter().getItem(1));
    }

    @Test
    public void emptyAnswersHideResponsibilitiesAndEditLink() throws Exception {
        // With an academic year and organisation that have no rows in the server's data, both
        // calls return empty arrays. The section and the edit link are hidden, and the spinner
        // still closes.
        session().putString("academicyearIdKey", "7").putString("orgnizationIdKey", "4").commit();
        ProfileActivity activity = open();
        assertEquals(View.GONE, visibility(activity, R.id.responsibilities_ll));
        assertEquals(View.GONE, visibility(activity, R.id.txv_edit));
        assertSpinnerClosed();
    }

    @Test
    public void serverErrorsShowTheAlertAndCloseTheSpinner() throws Exception {
        // With a wrong key, the stub server answers 401 with no body, and that shows the same
        // alert as an unreachable server.
        session().putString("SchoolApiKey", "wrong").commit();
        ProfileActivity activity = open();
        assertTrue(alertMessage().contains("could not be reached"));
        assertEquals(View.GONE, visibility(activity, R.id.responsibilities_ll));
        assertEquals(View.GONE, visibility(activity, R.id.txv_edit));
        assertSpinnerClosed();

        // Clears the recorded dialogs so getLatestDialog and assertSpinnerClosed see only what the
        // second open() shows.
        ShadowDialog.reset();
        server.stop();
        open();
        assertTrue(alertMessage().contains("could not be reached"));
        assertSpinnerClosed();
    }

    @Test
    public void noNetworkToastsAndSendsNothing() throws Exception {
        server.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals("Check your Network Connection", ShadowToast.getTextOfLatestToast());
        // With no network, not even the progress dialog appears, so the connectivity check comes
        // before the spinner and the request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachResumeLogsThePage() throws Exception {
        List<String> events = FirebaseAnalytics.getInstance(app).loggedEvents;
        // The stub keeps its instance in a static field, so events logged earlier are cleared
        // first.
        events.clear();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        controller.pause().resume();
        // setup() logs once and the pause/resume pair logs again, so the page event is logged on
        // every resume. Each entry is the event name, a space, then the Bundle's toString.
        assertEquals(2, events.size());
        assertEquals("PAGE_PERSONAL_DETAILS Bundle[{user_name=asha.rao}]", events.get(1));
    }
}
