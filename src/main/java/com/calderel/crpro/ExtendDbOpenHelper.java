package com.calderel.crpro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLiteOpenHelper whose database file lies in dbFolder (a path ending in '/'), or in the app's
 * own database folder when dbFolder is null.
 */
public abstract class ExtendDbOpenHelper extends SQLiteOpenHelper {

	/**
	 * No separator is added, so "/data/rec" with "a.db" would open "/data/reca.db" rather than a
	 * file inside "rec".
	 */
	public ExtendDbOpenHelper(Context context, String dbFolder, String name, CursorFactory factory, int version) {
		// An absolute name makes the context open the file there instead of its database folder.
		super(context, dbFolder == null ? name : dbFolder + name, factory, version);
	}
}
