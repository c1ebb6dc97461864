/*
 * Describes the SQLite table that holds resource rows: its name, the ordered column names, a
 * CREATE TABLE statement built from those names, and int constants that give each column's
 * position in that array.
 */
package com.aldano.vr.db.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ResourceModel implements BaseColumns, Serializable{
	
    private static final long serialVersionUID = 1L;
    
    public final static String TABLE_NAME = "resource_table";
 	
	/**
	 * Order matters here, because CREATE_SQL and the index constants below both find columns by
	 * position; inserting a name shifts every later column.
	 */
	public final static String[] COLUMN_NAME = new String[]{"_id","resource_id","title","subtitle","tags","url","videoPoster","md5","time","duration","uploadstatus"};

	public final static String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+"("
			+COLUMN_NAME[0]+" INTEGER PRIMARY KEY, "
			+COLUMN_NAME[1]+" INTEGER, "
			+COLUMN_NAME[2]+" TEXT, "
			+COLUMN_NAME[3]+" TEXT, "
			+COLUMN_NAME[4]+" TEXT,"
			+COLUMN_NAME[5]+" TEXT,"
			+COLUMN_NAME[6]+" TEXT,"
			+COLUMN_NAME[7]+" TEXT,"
			+COLUMN_NAME[8]+" TEXT,"
			+COLUMN_NAME[9]+" LONG,"
			+COLUMN_NAME[10]+" INTEGER);";
	
	public final static int ID = 0;
	public final static int RESOURCE_ID = 1;
	public final static int TITLE = 2;
	public final static int SUBTITLE = 3;
	public final static int TAGS = 4;
	public final static int URL = 5;
	public final static int VIDEOPOSTER = 6;
	public final static int MD5 = 7;
	public final static int TIME = 8;
	public final static int DURATION = 9;
	public final static int UPLOADSTATUS = 10;
}
