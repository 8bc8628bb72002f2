/*
 * Creates the two tables used by WeiboDB and CartDB. SQLiteOpenHelper calls onCreate only when the
 * database file is new, and onUpgrade does nothing, so changing a table definition here does not
 * reach databases that already exist.
 */
package com.android.vatstore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperEx extends SQLiteOpenHelper {

	public DatabaseHelperEx(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createWeibo(db);
		createCart(db);
	}

	/**
	 * These column names must match the Constants keys that CartDB reads and writes, and also the
	 * productId and count names that its queries spell out.
	 */
	private void createCart(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("create table if not exists " + Field.TABLE_CART + "(");
		sb.append("_id integer primary key autoincrement not null, ");
		sb.append("productId varchar(50), ");
		sb.append("url varchar(200), ");
		sb.append("name varchar(100), ");
		sb.append("price varchar(100), ");
		sb.append("count integer, ");
		sb.append("status integer(100)");
		sb.append(")");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void createWeibo(SQLiteDatabase db) {
		String sql = "create table if not exists " + Field.TABLE_WEIBO + "(";
		sql += "id  integer primary key not null, sina_uid varchar(50), sina_token varchar(100), sina_expires varchar(100), qq_openid varchar(100), qq_token varchar(100), qq_expires varchar(100), data1 varchar(100), data2 varchar(100), data3 varchar(100), data4 varchar(100) )";
		db.execSQL(sql);
	}
}
