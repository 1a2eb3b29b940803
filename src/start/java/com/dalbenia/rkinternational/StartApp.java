/*
 * Runs the app on Robolectric against a local SchoolApiServer that serves files from stubs/data.
 * signIn fills the unnamed preferences file, points BaseUrlKey at that server and sets up
 * Picasso's provider. It must run before any activity is built, since the screens read those
 * preferences in onCreate. start then builds one activity, lets awaitReplies drive the main looper
 * until the network callbacks have arrived, and walks the view tree with print. The tall h1200dp
 * screen lets more list rows be laid out and printed.
 */
package com.dalbenia.rkinternational;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenia.rkinternational.activity.ProfileActivity;
import com.dalbenia.rkinternational.activity.ReplyMessageActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import schoolapi.SchoolApiServer;

/**
 * Starts the app here, with Robolectric as the Android host: the school API stand-in, the
 * preferences that sign-in would have saved (stubs/session.json, with the stand-in as BaseUrlKey),
 * Picasso's provider as a device creates it, then ProfileActivity, or ReplyMessageActivity when
 * -DstaffUserId=N is given. It prints the texts the screen shows once the answers have arrived.
 * README says how to run it; tests start the same way through signIn and awaitReplies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StartApp {

    public static SchoolApiServer signIn() throws IOException {
        // Serves the files under stubs/data; its url() becomes the base address.
        SchoolApiServer server = new SchoolApiServer(new File("stubs/data"));
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("", Context.MODE_PRIVATE).edit();
        try (Reader reader = new FileReader("stubs/session.json")) {
            // session.json must be one flat object. Each value is cast to JsonPrimitive, so a
            // nested object or array throws ClassCastException.
            for (Map.Entry<String, ?> entry : new Gson().fromJson(reader, JsonObject.class).entrySet()) {
                JsonPrimitive value = (JsonPrimitive) entry.getValue();
                if (value.isBoolean()) {
                    editor.putBoolean(entry.getKey(), value.getAsBoolean());
                } else if (value.isNumber()) {
                    // Numbers are stored as ints, and getAsInt drops any fraction, so 2.9 is
                    // stored as 2.
                    editor.putInt(entry.getKey(), value.getAsInt());
                } else {
                    editor.putString(entry.getKey(), value.getAsString());
                }
            }
        }
        // Written after the file's entries, so it replaces any BaseUrlKey the file held. commit
        // writes at once, before any activity reads the preferences.
        editor.putString("BaseUrlKey", server.url()).commit();
        // Creates Picasso's provider under the given authority so Picasso can be used before any
        // image loads.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dalbenia.rkinternational.com.squareup.picasso");
        return server;
    }

    /**
     * Runs the main thread while the server's answers, downloads and images arrive: until nothing
     * has reached it for 600 ms, or 10 s at most.
     */
    public static void awaitReplies() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs in steps of 25 ms. quiet grows only over consecutive idle checks and resets to 0 on
        // any work, so the loop ends after 24 idle checks in a row or after 400 steps.
        for (int quiet = 0, waited = 0; quiet < 600 && waited < 10000; waited += 25) {
            // The real sleep gives background network threads time to post their callbacks.
            Thread.sleep(25);
            quiet = main.isIdle() ? quiet + 25 : 0;
            // Advances the looper clock by 25 ms and runs whatever is due, including posted
            // callbacks.
            main.idleFor(Duration.ofMillis(25));
        }
    }

    @Test
    public void start() throws Exception {
        SchoolApiServer server = signIn();
        // Set with -DstaffUserId; a non-numeric value fails in parseInt.
        String staffUserId = System.getProperty("staffUserId");
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = staffUserId == null
                ? Robolectric.buildActivity(ProfileActivity.class).setup().get()
                : Robolectric.buildActivity(ReplyMessageActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), ReplyMessageActivity.class)
                                .putExtra("StaffUserId", Integer.parseInt(staffUserId))).setup().get();
        awaitReplies();
        System.out.println("== " + activity.getClass().getSimpleName() + ", server " + server.url());
        print(activity.getWindow().getDecorView());
        // Prints loggedEvents of the analytics instance for this activity.
        System.out.println("== analytics: " + FirebaseAnalytics.getInstance(activity).loggedEvents);
        server.stop();
    }

    /** Prints the shown texts, one line per group of texts, and the names of shown images. */
    private static void print(View view) {
        // A hidden or gone view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Any child that is not a TextView cancels the one-line form for the whole group.
                if (!(child instanceof TextView) || child instanceof ViewGroup) {
                    texts = null;
                    break;
                }
                // Each text is followed by a space, and trim removes the last one, so the children
                // "Subject:" and "Exam" print as "Subject: Exam".
                texts.append(((TextView) child).getText()).append(' ');
            }
            // An empty group, or one holding other kinds of views, falls through to printing each
            // child on its own.
            if (texts != null && texts.length() > 0) {
                System.out.println(texts.toString().trim());
            } else {
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        } else if (view.getContentDescription() != null) {
            // Views that are neither text nor groups show only through their content description,
            // so an image described as logo prints "[logo]".
            System.out.println("[" + view.getContentDescription() + "]");
        }
    }
}
