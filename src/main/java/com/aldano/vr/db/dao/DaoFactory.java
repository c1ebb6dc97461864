/*
 * Hands out one process-wide ResourceDao, created lazily with double-checked locking. Every path
 * builds it from RT.application's context, and the ctx argument is never read. getResourceDao and
 * clearDataAll both go through createInstance, so they share that single instance.
 */
package com.aldano.vr.db.dao;

import android.content.Context;

import com.aldano.library.log.DLOG;
import com.aldano.vr.RT;

public class DaoFactory {
    private static String TAG = DaoFactory.class.getSimpleName();

    public enum DaoType {
        RESOURCE_DAO,
    }

    /**
     * volatile so that the double-checked lock publishes a fully constructed instance to other
     * threads.
     */
    private static volatile ResourceDao resourceDao = null;


    /**
     * Returns null for any type without a case; that case only logs.
     */
    public static AbstractDAO createInstance(Context ctx, DaoType type) {

        Context applicationContent = RT.application.getApplicationContext();
        AbstractDAO dao = null;

        switch (type) {
            case RESOURCE_DAO: {
                if (resourceDao == null) {
                    synchronized (DaoFactory.class) {
                        if (resourceDao == null) {
                            resourceDao = new ResourceDao(applicationContent);
                        }
                    }
                }
                dao = resourceDao;
            }
            break;
            default:
                DLOG.e(TAG, "the dao not exist!");
                break;
        }

        return dao;
    }

    public static ResourceDao getResourceDao() {
        ResourceDao dao = (ResourceDao)
                        createInstance(RT.application.getApplicationContext(), DaoType.RESOURCE_DAO);

        return dao;
    }

    public static void close() {
    }


    /**
     * The cast succeeds because ResourceDao extends GlobalHelperDao. The context argument is
     * unused.
     */
    public static void clearDataAll(Context context) {
        GlobalHelperDao dao = (GlobalHelperDao)
                        createInstance(RT.application.getApplicationContext(), DaoType.RESOURCE_DAO);
        dao.clearAllTable();
    }

}
