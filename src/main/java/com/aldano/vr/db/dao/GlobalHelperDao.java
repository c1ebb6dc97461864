/*
 * A DAO with no table of its own (getTableName returns null) that serves as the base for
 * ResourceDao. clearAllTable opens a writable DB, deletes the rows of every table DBAdapter lists,
 * and closes the DB in finally.
 */
package com.aldano.vr.db.dao;

import android.content.Context;

import com.aldano.library.log.DLOG;

public class GlobalHelperDao extends AbstractDAO {

    public GlobalHelperDao(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return null;
    }


    public synchronized void clearAllTable() {

        try {
            openWritableDB();

            String[] tables = DBAdapter.getTableNames();

            // The DaoException catch wraps the whole loop, so the first failing delete skips the
            // remaining tables; the DB is still closed.
            for (String table : tables) {
                delete(table, null, null);
            }
        } catch (DaoException e) {
            DLOG.d(TAG, e.getMessage());
        } finally {
            closeDB();
        }
    }

}
