/*
 * Opens the SQLite file "MyClassBoard.db" at schema version 1. SQLiteOpenHelper calls onCreate on
 * the first open and onUpgrade when the number passed here rises; both leave the file empty.
 */
package com.dalbenia.rkinternational.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database.
 */
public class MyClassBoardDB extends SQLiteOpenHelper {

    public MyClassBoardDB(Context context) {
        // The null factory gives the default cursors. Raising the 1 is what makes onUpgrade run.
        super(context, "MyClassBoard.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The screens in this code keep no tables of their own.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version.
    }
}
