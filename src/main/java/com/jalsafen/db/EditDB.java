/*
 * Adds, overwrites and reads back rows in the two tables of the shared database from
 * DataBaseHelper. The update methods rewrite every row and the read methods keep only the last
 * row, so each table acts as one record. A row must be added before an update can store anything,
 * because an update on an empty table changes nothing. Write errors are swallowed with no trace,
 * and read errors are printed while the caller still gets a result.
 */
package com.jalsafen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsafen.plugin.dto.DbDto;

public class EditDB {
	private DataBaseHelper helper = null;

	public EditDB(Context context) {
		helper = DataBaseHelper.getInstane(context);
	}

	public void addDB(String packageName, String data, String service_time,
			String pos_time, String cid, String sign, String storename) {
		SQLiteDatabase sqldb = helper.getWritableDatabase();
		try {
			sqldb.execSQL(
					"insert into xddp (packageName,data,service_time,pos_time,cid,sign,storename) values(?,?,?,?,?,?,?)",
					new Object[] { packageName, data, service_time, pos_time,
							cid, sign, storename });
			// Closes only after a successful insert; the helper reopens the file on the next
			// getWritableDatabase call.
			sqldb.close();
		} catch (Exception e) {
		}
	}
	public void addhzDB(String notify_url, String md5key,String merchantno,
			String appcode) {
		SQLiteDatabase sqldb = helper.getWritableDatabase();
		try {
			sqldb.execSQL(
					"insert into xddhz (notify_url,md5key,merchantno,appcode) values(?,?,?,?)",
					new Object[] { notify_url, md5key, merchantno, appcode});
			sqldb.close();
		} catch (Exception e) {
		}
	}
	public void UpdateDB(String packageName, String data, String service_time,
			String pos_time, String cid, String sign, String storename) {
		SQLiteDatabase sqldb = helper.getWritableDatabase();
		try {
			// There is no WHERE clause, so every row of xddp takes these values; with zero rows
			// nothing is stored.
			sqldb.execSQL(
					"update xddp set packageName=?,data=? ,service_time=?,pos_time=?,cid=?,sign=?,storename=?",
					new Object[] { packageName, data, service_time, pos_time,
							cid, sign, storename });

		} catch (Exception e) {
		}
	}
	public void UpdatehzDB(String notify_url, String md5key, String merchantno,
			String appcode) {
		SQLiteDatabase sqldb = helper.getWritableDatabase();
		try {
			// Like UpdateDB, this rewrites every row of xddhz and stores nothing while the table
			// is empty.
			sqldb.execSQL(
					"update xddhz set notify_url=?,md5key=?,merchantno=?,appcode=?",
					new Object[] { notify_url, md5key, merchantno, appcode });

		} catch (Exception e) {
		}
	}
	public DbDto getDb() {
		SQLiteDatabase sqldb = helper.getWritableDatabase();
		Cursor c = null;
		DbDto db = new DbDto();
		try {
			c = sqldb.rawQuery("select * from xddp ", null);
			// Each row overwrites the same DbDto, so with rows A then B the result holds B's
			// values; an empty table returns the DbDto exactly as it was constructed.
			while (c.moveToNext()) {

				db.packageName = c
						.getString(c.getColumnIndex("packageName"));
				db.service_time = c
						.getString(c.getColumnIndex("service_time"));
				db.data = c.getString(c.getColumnIndex("data"));
				db.pos_time = c.getString(c.getColumnIndex("pos_time"));
				db.cid = c.getString(c.getColumnIndex("cid"));
				db.sign = c.getString(c.getColumnIndex("sign"));
				db.storename = c
						.getString(c.getColumnIndex("storename"));

			}
			c.close();
			sqldb.close();
			return db;

		} catch (Exception e) {
			// The partly filled DbDto is still returned below.
			e.printStackTrace();
		}
		return db;
	}
	public DbDto gethzDb() {
		SQLiteDatabase sqldb = helper.getWritableDatabase();
		Cursor c = null;
		DbDto db = new DbDto();
		try {
			c = sqldb.rawQuery("select * from xddhz ", null);
			while (c.moveToNext()) {

				// Fills only the xddhz fields; the xddp fields of this DbDto stay as constructed.
				db.notify_url = c.getString(c.getColumnIndex("notify_url"));
				db.md5key = c.getString(c.getColumnIndex("md5key"));
				db.merchantno = c.getString(c.getColumnIndex("merchantno"));
				db.appcode = c.getString(c.getColumnIndex("appcode"));
			}
			c.close();
			sqldb.close();
			return db;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	public int getDbCount() {
		SQLiteDatabase sqldb = helper.getWritableDatabase();
		Cursor c = null;
		int count = 0;
		try {
			c = sqldb.rawQuery("select * from xddp ", null);
			// Counts rows by querying the whole table; 0 is also returned if the query throws.
			count = c.getCount();
			c.close();
			sqldb.close();
			return count;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	public int gethzDbCount() {
		SQLiteDatabase sqldb = helper.getWritableDatabase();
		Cursor c = null;
		int count = 0;
		try {
			c = sqldb.rawQuery("select * from xddhz ", null);
			count = c.getCount();
			c.close();
			sqldb.close();
			return count;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
