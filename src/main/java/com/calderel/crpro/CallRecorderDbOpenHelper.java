/*
 * Holds the recordings table name, its column names, the database file name and the schema
 * version, and passes them with a folder path to ExtendDbOpenHelper. CallRecorderDb builds all its
 * SQL from these constants, so renaming one changes both the schema and every query.
 */
package com.calderel.crpro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CallRecorderDbOpenHelper extends ExtendDbOpenHelper {

	public static final String TABLE_RECORDINGS = "t_recordings";
	
	// Fields for t_recordings Table
	public static final String FIELD_ID = "id";
	public static final String FIELD_CONTACT_NAME = "f_contact_name";
	public static final String FIELD_CONTACT_NUMBER = "f_contact_number";
	public static final String FIELD_CALL_DIRECTION = "f_call_direction";
	public static final String FIELD_START_TIME = "f_start_time";
	public static final String FIELD_DURATION = "f_duration";
	public static final String FIELD_FILE_NAME = "f_file_name";
	public static final String FIELD_NEW_ITEM = "f_new_item";
	
	                             
	public static final String CR_DB_NAME = "callrecordings.db";
	public static final int CR_DB_VERSION = 1;
	

	public CallRecorderDbOpenHelper(Context context, String dbFolder) {
		super(context, dbFolder, CR_DB_NAME, null, CR_DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except id accepts null. The id uses AUTOINCREMENT, so ids of deleted rows
		// are not handed out again.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECORDINGS + " (" +
				FIELD_ID + " INTEGER primary key autoincrement, " +
				FIELD_CONTACT_NAME + " TEXT, " + 
				FIELD_CONTACT_NUMBER + " TEXT, " +
				FIELD_CALL_DIRECTION + " INTEGER, " +
				FIELD_START_TIME + " TEXT, " +
				FIELD_DURATION + " INTEGER, " +
				FIELD_FILE_NAME + " TEXT, " +
				FIELD_NEW_ITEM + " INTEGER" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drops the recordings table together with all of its rows.
		db.execSQL("drop table " + TABLE_RECORDINGS);
		
	}

}
