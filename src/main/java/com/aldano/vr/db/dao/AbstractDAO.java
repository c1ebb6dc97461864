package com.aldano.vr.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.aldano.library.log.DLOG;

/**
 * Base of the DAOs: opens the app database and runs SQL on it.
 * The DAO is shared between threads, so the database stays open for the life of the process
 * (SQLiteOpenHelper keeps one connection); closeDB does not close it under another thread.
 */
public abstract class AbstractDAO {

    protected final String TAG = getClass().getSimpleName();

    private DBAdapter dbAdapter;
    private SQLiteDatabase db;

    public AbstractDAO(Context context) {
        dbAdapter = new DBAdapter(context);
    }

    abstract String getTableName();

    protected void openWritableDB() throws DaoException {
        try {
            db = dbAdapter.getWritableDatabase();
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    protected void openReadableDB() throws DaoException {
        try {
            db = dbAdapter.getReadableDatabase();
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /** Ends one use of the database; the shared connection stays open (see the class note). */
    protected void closeDB() {
    }

    protected Cursor query(String sql) throws DaoException {
        return query(sql, null);
    }

    protected Cursor query(String sql, String[] selectionArgs) throws DaoException {
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /** Does not move the cursor. */
    protected boolean checkCursorAvaible(Cursor c) {
        return c != null && c.getCount() > 0;
    }

    /** The new row id, or -1 on failure. */
    protected long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    /** The number of rows changed, or -1 on failure. */
    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (SQLException e) {
            return -1;
        }
    }

    /** True when at least one row was removed; a null whereClause removes every row. */
    protected boolean delete(String table, String whereClause, String[] whereArgs) throws DaoException {
        try {
            return db.delete(table, whereClause == null ? "1" : whereClause, whereArgs) > 0;
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /** Deletes every row of this DAO's table. */
    public void clearData() {
        try {
            openWritableDB();
            delete(getTableName(), null, null);
        } catch (DaoException e) {
            DLOG.d(TAG, e.toString());
        } finally {
            closeDB();
        }
    }
}
