package com.aldano.vr.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldano.vr.db.model.ResourceModel;

/**
 * The app's database and the tables in it.
 */
public class DBAdapter extends SQLiteOpenHelper {

    private static final String DB_NAME = "vr.db";
    private static final int DB_VERSION = 1;

    public DBAdapter(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /** All app table names. */
    public static String[] getTableNames() {
        return new String[]{ResourceModel.TABLE_NAME};
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ResourceModel.CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one schema version exists so far.
    }
}
