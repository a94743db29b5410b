/*
 * Keeps one shared SQLite helper for the app's database file and, when the file is first made,
 * creates two tables: xddp with seven text columns and xddhz with four.
 */
package com.jalsafen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
	public static final String USER_DBNAME = "xdd_p.db";
	public static DataBaseHelper Helper;

	private DataBaseHelper(Context context) {
		super(context.getApplicationContext(), USER_DBNAME, null, 6);
	}

	/**
	 * Builds the helper on the first call; later calls return that same helper and ignore their
	 * context.
	 */
	public static DataBaseHelper getInstane(Context context) {
		if (Helper == null) {
			Helper = new DataBaseHelper(context);
		}
		return Helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		 db.execSQL("CREATE table IF NOT EXISTS xddp (_id INTEGER PRIMARY KEY AUTOINCREMENT,  packageName TEXT , data TEXT , service_time TEXT , pos_time TEXT , cid TEXT , sign TEXT , storename TEXT)");
		db.execSQL("CREATE table IF NOT EXISTS xddhz (_id INTEGER PRIMARY KEY AUTOINCREMENT,notify_url TEXT , md5key TEXT , merchantno TEXT , appcode TEXT)");
	}

	/**
	 * Empty, so an existing file keeps its tables unchanged when the version number rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
