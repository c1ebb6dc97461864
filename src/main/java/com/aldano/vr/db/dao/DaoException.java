package com.aldano.vr.db.dao;

/**
 * A database failure seen by a DAO.
 */
public class DaoException extends Exception {

    public DaoException(Throwable cause) {
        super(cause);
    }
}
