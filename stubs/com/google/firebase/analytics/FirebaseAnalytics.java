package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics: it sends nothing and keeps each logged event in memory, as
 * its name followed by its parameters.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public final List<String> loggedEvents = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any name is recorded; real Firebase Analytics sends events to its service and keeps no list
     * you can read.
     */
    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name + " " + params);
    }
}
