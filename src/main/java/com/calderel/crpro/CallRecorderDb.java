/*
 * Wraps the SQLite table of call recordings with add, fetch, list, count, flag-update and delete
 * operations, and runs each one under a single lock. The constructor builds a
 * CallRecorderDbOpenHelper pointed at a folder on external storage. It opens the database once,
 * readable or writable as the caller asks, and every later method uses that same handle until
 * close() clears it. Rows become RecordItem objects by reading each column by name and parsing the
 * start time text back into a Date. Methods that return a value report failure through it as
 * false, null, an empty or partial list, or zero, instead of throwing.
 */
package com.calderel.crpro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallRecorderDb {

	private CallRecorderDbOpenHelper mDbOpenHelper = null;
	private SQLiteDatabase mSqliteDb = null;
	/**
	 * Static, so every CallRecorderDb instance in the process shares this lock, and database calls
	 * from different instances never overlap.
	 */
	private static Object mLock = new Object();
	
	private Context mContext = null;
	
	/**
	 * readWriteDb picks getWritableDatabase or getReadableDatabase. The handle is opened only
	 * here, so after close() the other methods have no handle left and fall into their failure
	 * results.
	 */
	public CallRecorderDb(Context context, boolean readWriteDb) {
		
		mContext = context;
		
		synchronized (mLock) {
			mDbOpenHelper = new CallRecorderDbOpenHelper(mContext, getDatabaseFullPath());
			if (readWriteDb) {
				mSqliteDb = mDbOpenHelper.getWritableDatabase();
			} else {
				mSqliteDb = mDbOpenHelper.getReadableDatabase();
			}
		}		
	}
	
	private String getDatabaseFullPath() {
		// Use the sd card path to save the database.
		// Returns null if the sd card is not mounted or not writable.
		String dbFullPath = null;

		boolean isExternalSdAvailable = false;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// The folder is the external storage root plus CommonDefine.CR_SD_DIR_NAME, ending
			// with a slash, and it is kept only if MhmUtils.isDirWritable accepts it.
			String golabDirectoryName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + CommonDefine.CR_SD_DIR_NAME + "/";
			if (MhmUtils.isDirWritable(golabDirectoryName)) {
				isExternalSdAvailable = true;
				dbFullPath = golabDirectoryName;
			}
		}
		
		if (!isExternalSdAvailable) {
			dbFullPath = null;
		}

		return dbFullPath;
	}
	
	/**
	 * Closes the handle and drops both references under the lock. A second call does nothing
	 * harmful because the null check skips the close.
	 */
	public void close() {

		synchronized (mLock) {
			try {
				if (mSqliteDb != null) {
					mSqliteDb.close();
				}
				mSqliteDb = null;
				mDbOpenHelper = null;
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Changes the record before the date check, so an empty or null contact number becomes "???"
	 * even when the record is then rejected for having no date.
	 */
	private boolean verifyRecordItem(RecordItem record) {
		if (TextUtils.isEmpty(record.getContactNumber())) {
			record.setContactNumber("???");
		}
		
		if (record.getDate() == null) {
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * Validates the record, converts it with copyTo and inserts it. SQLiteDatabase.insert returns
	 * -1 on failure, and any exception is mapped to the same value, so only a real row id reaches
	 * setId.
	 */
	public boolean addOneRecord(RecordItem record) {

		synchronized (mLock) {

			if (!verifyRecordItem(record)) {
				return false;
			}
			
			ContentValues newValues = new ContentValues();
			record.copyTo(newValues);

			long newId = -1;
			try {
				newId = mSqliteDb.insert(CallRecorderDbOpenHelper.TABLE_RECORDINGS, null, newValues);
			} catch (Exception e) {
				newId = -1;
			}
			if (newId == -1) {
				return false;
			}
			// Writing the generated id back lets the caller later pass it to deleteOneRecord,
			// getOneRecord or updateRecordNewIndex.
			record.setId(newId);

			return true;
		}
	}
	
	/**
	 * Negative ids are rejected up front. A non-negative id with no matching row still returns
	 * true, since execSQL reports no row count.
	 */
	public boolean deleteOneRecord(long recordId) {
		synchronized (mLock) {
			
			if (recordId < 0) {
				return false;
			}
			
			// recordId is a long formatted with %d, so only digits and a sign enter the statement
			// text.
			String deleteSql = String.format("delete from %s where id=%d", CallRecorderDbOpenHelper.TABLE_RECORDINGS, recordId);
			try {
				mSqliteDb.execSQL(deleteSql);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Returns null when no row has this id or when any column read or the date parse throws.
	 */
	public RecordItem getOneRecord(long recordId) {

		synchronized (mLock) {

			String query = String.format("select * from %s where %s=%d",
					CallRecorderDbOpenHelper.TABLE_RECORDINGS,
					CallRecorderDbOpenHelper.FIELD_ID,
					recordId);

			RecordItem oneRecord = null;
			
			Cursor cr = null;
			try {
				cr = mSqliteDb.rawQuery(query, null);
				if (cr.moveToNext()) {
					
					
					String strContactName = cr.getString(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_CONTACT_NAME));
					String strContactNumber = cr.getString(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_CONTACT_NUMBER));
					int nCallDirection = cr.getInt(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_CALL_DIRECTION));
					String startTime = cr.getString(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_START_TIME));
					// The start time column is expected to hold text in this pattern, down to
					// milliseconds. Text that does not match makes parse throw, which ends in a
					// null result.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					Date start_time = sdf.parse(startTime);

					int duration = cr.getInt(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_DURATION));
					String strFileName = cr.getString(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_FILE_NAME));
					boolean isNewItem = (cr.getInt(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_NEW_ITEM)) != 0);

					oneRecord = new RecordItem(strContactNumber, strContactName, nCallDirection, start_time, duration, strFileName, isNewItem);
					oneRecord.setId(recordId);
				}
			} catch (Exception e) {

			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			return oneRecord;
		}
	}
	
	/**
	 * Rows come newest first, because descending string order matches time order for this
	 * zero-padded, year-first pattern. If a row fails to read or parse, the loop stops and the
	 * rows gathered so far are returned.
	 */
	public List<RecordItem> getAllRecords() {

		synchronized (mLock) {

			List<RecordItem> allRecords = new ArrayList<RecordItem>();

			String query = String.format("select * from %s ORDER BY %s DESC",
					CallRecorderDbOpenHelper.TABLE_RECORDINGS,
					CallRecorderDbOpenHelper.FIELD_START_TIME);

			Cursor cr = null;
			try {
				cr = mSqliteDb.rawQuery(query, null);
				while (cr.moveToNext()) {

					long id = cr.getLong(cr.getColumnIndex(CallRecorderDbOpenHelper.FIELD_ID));
					
					String strContactName = cr.getString(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_CONTACT_NAME));
					String strContactNumber = cr.getString(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_CONTACT_NUMBER));
					int nCallDirection = cr.getInt(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_CALL_DIRECTION));
					String startTime = cr.getString(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_START_TIME));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					Date start_time = sdf.parse(startTime);
					
					int duration = cr.getInt(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_DURATION));
					String strFileName = cr.getString(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_FILE_NAME));
					boolean isNewItem = (cr.getInt(cr
							.getColumnIndex(CallRecorderDbOpenHelper.FIELD_NEW_ITEM)) != 0);

					RecordItem oneRecord = new RecordItem(strContactNumber, strContactName, nCallDirection, start_time, duration, strFileName, isNewItem);
					oneRecord.setId(id);

					allRecords.add(oneRecord);
					
				}
			} catch (Exception e) {

			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			return allRecords;
		}
	}
	
	public void deleteAllRecords() {
		synchronized (mLock) {
			
			String deleteSql = String.format("delete from %s", CallRecorderDbOpenHelper.TABLE_RECORDINGS);
			try {
				mSqliteDb.execSQL(deleteSql);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Sets the new-item flag to 1 or 0 for the given id, which is bound as a where argument. An
	 * unknown id changes no rows, and errors are ignored.
	 */
	public void updateRecordNewIndex(long recordId, boolean isNewItem){
		synchronized (mLock) {

			ContentValues values = new ContentValues();
			values.put(
					CallRecorderDbOpenHelper.FIELD_NEW_ITEM,
					isNewItem ? 1 : 0);

			String whereClause = CallRecorderDbOpenHelper.FIELD_ID + "=?";

			String[] whereArgs = { String.valueOf(recordId) };

			try {
				mSqliteDb.update(CallRecorderDbOpenHelper.TABLE_RECORDINGS, values, whereClause, whereArgs);
			} catch (Exception e) {

			}
		}
		
	}
	
	/**
	 * Counts rows whose new-item flag is 1, and returns 0 if the query fails or yields no row.
	 */
	public int getNewRecordCount() {
		synchronized (mLock) {
			
			String query = String.format("select count(*) from %s where %s=%s", CallRecorderDbOpenHelper.TABLE_RECORDINGS, CallRecorderDbOpenHelper.FIELD_NEW_ITEM, 1);
			
			Cursor cr = null;
			int count = 0;
			try {
				cr = mSqliteDb.rawQuery(query, null);
				cr.moveToNext();
				
				// Guards getInt against an empty cursor, where moveToNext returned false.
				if (cr.getCount() > 0 && cr.getColumnCount() > 0) {
					count = cr.getInt(0);
				}
			} catch (Exception e) {

			} finally {
				if (cr != null) {
					cr.close();
				}
			}
						
			return count;
		}
	}
	
	/**
	 * Same steps as getNewRecordCount but with no flag filter, so it counts every row in the
	 * table.
	 */
	public int getRecordsCount() {
		synchronized (mLock) {
			
			String query = String.format("select count(*) from %s", CallRecorderDbOpenHelper.TABLE_RECORDINGS);
			
			Cursor cr = null;
			int count = 0;
			try {
				cr = mSqliteDb.rawQuery(query, null);
				cr.moveToNext();
				
				if (cr.getCount() > 0 && cr.getColumnCount() > 0) {
					count = cr.getInt(0);
				}
			} catch (Exception e) {

			} finally {
				if (cr != null) {
					cr.close();
				}
			}
						
			return count;
		}
	}
}
