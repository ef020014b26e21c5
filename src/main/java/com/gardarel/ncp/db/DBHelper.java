/*
 * Creates and versions the local SQLite file hjx.db with two tables: home_cache, holding an id and
 * a text column, and t_category_used, which CategoryDao reads and writes. On a version change
 * onUpgrade drops only t_category_used and calls onCreate again. The saved categories are lost,
 * while home_cache keeps its rows because creation uses IF NOT EXISTS.
 */
package com.gardarel.ncp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "hjx.db";
	/**
	 * Raising this number makes existing installs run onUpgrade.
	 */
	private static final int VERSION = 2;
	// 表名
	public static final String HOME_CACHE = "home_cache";
	public static final String CATEGORY_USED = "t_category_used";
	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// home_cache 表
		StringBuffer sb1 = new StringBuffer();
		sb1.append("Create table IF NOT EXISTS home_cache (id integer,")
				.append("cachadata TEXT)");

		db.execSQL(sb1.toString());
		// t_category_used 表
		db.execSQL("Create table IF NOT EXISTS t_category_used (_id integer primary key autoincrement,"
				+ "categoryId integer, categoryName TEXT, parentId integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table if exists t_category_used";
		db.execSQL(sql);
		onCreate(db);
	}
}
