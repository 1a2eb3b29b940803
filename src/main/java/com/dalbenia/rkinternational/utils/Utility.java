/*
 * Static helpers shared by the screens: masking of email and phone text, reading the API key from
 * the unnamed preferences file that sign-in fills, the common server alert, and the folder for
 * downloads. maskEmail and maskPhoneNo both star a range of characters through mask and differ
 * only in which range they keep.
 */
package com.dalbenia.rkinternational.utils;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

public class Utility {

    /**
     * Keeps the first two characters of the name and the whole domain, for example
     * "ravi.kumar@mail.com" gives "ra********@mail.com".
     */
    public static String maskEmail(String email) {
        int at = email.indexOf('@');
        // Without '@', the whole text counts as the name, so "abcdef" gives "ab****". With only
        // one or two characters before '@', nothing is starred.
        int end = at < 0 ? email.length() : at;
        return mask(email, Math.min(2, end), end);
    }

    /**
     * Keeps the last four digits, for example "9876543210" gives "******3210".
     */
    public static String maskPhoneNo(String phoneNo) {
        // Texts of four characters or fewer come back unchanged, because the range to star is
        // empty.
        return mask(phoneNo, 0, Math.max(0, phoneNo.length() - 4));
    }

    private static String mask(String value, int from, int to) {
        StringBuilder masked = new StringBuilder(value);
        // An empty range, where from equals to, returns the text as it was.
        for (int i = from; i < to; i++) {
            masked.setCharAt(i, '*');
        }
        return masked.toString();
    }

    /**
     * The key that sign-in stored for the school's API, sent with every call.
     */
    public static String getSchoolApiKey(Context context) {
        // A missing key yields the default, and that default is what gets sent as apikey.
        return context.getSharedPreferences("", Context.MODE_PRIVATE).getString("SchoolApiKey", "");
    }

    /**
     * Tells the user that the server could not be reached or answered nothing.
     */
    public static void showAlertDialog(Activity activity) {
        // Takes an Activity because a dialog needs a window to attach to. The null listener makes
        // OK simply close the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Server not reachable")
                .setMessage("The server could not be reached or sent no answer. Please try again later.")
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The app's own storage folder, under which downloads are kept.
     */
    public static File getStorageDir(Context context) {
        // This is internal storage, private to the app.
        return context.getFilesDir();
    }
}
