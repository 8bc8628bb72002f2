/*
 * Stores login tokens for two services in a single row of the weibo table. addWeibo writes one
 * service's fields, inserting the row the first time and updating it afterwards. queryWeibo reads
 * both services' fields back into a WeiBoitem.
 */
package com.android.vatstore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.vatstore.bean.WeiBoitem;

public class WeiboDB {
	DatabaseHelperEx dbHelper;
	SQLiteDatabase db;
	Context context;

	public WeiboDB(Context con) {
		this.context = con;
		this.dbHelper = new DatabaseHelperEx(context, Field.DB_NAME, null,
				Field.DB_VERSION);
	}

	private void onOpen() {
		db = dbHelper.getWritableDatabase();
	}

	private void onClose() {
		db.close();
	}

	public void clearWeibo() {
		onOpen();
		db.delete(Field.TABLE_WEIBO, null, null);
		onClose();
	}

	/**
	 * Columns are read by position, in the order the projection lists them. With no row, every
	 * field of the returned item is null.
	 */
	public WeiBoitem queryWeibo() {
		WeiBoitem weiBoitem = new WeiBoitem();
		onOpen();
		Cursor cursor = db
				.query(Field.TABLE_WEIBO, new String[] { "sina_token",
						"sina_expires", "qq_openid", "qq_token", "qq_expires" },
						null, null, null, null, null);
		if (cursor.moveToFirst()) {
			weiBoitem.setSina_token(cursor.getString(0));
			weiBoitem.setSina_expires(cursor.getString(1));
			weiBoitem.setQq_openid(cursor.getString(2));
			weiBoitem.setQq_token(cursor.getString(3));
			weiBoitem.setQq_expires(cursor.getString(4));

		}
		cursor.close();
		onClose();
		return weiBoitem;
	}

	/**
	 * For "qq", the key becomes the open id and expiresIn is stored as given. For "sina", the key
	 * is ignored and expiresIn, in seconds, becomes an absolute time in milliseconds: 3600 at time
	 * T is stored as T + 3,600,000. Long.parseLong throws on a non-numeric value. The update has
	 * no where clause, so it rewrites every row.
	 */
	public void addWeibo(String key, String token, String expiresIn, String type) {
		boolean isExsit = isWeiboExist();
		ContentValues contentValues = new ContentValues();
		if ("qq".equals(type)) {
			contentValues.put("qq_openid", key);
			contentValues.put("qq_token", token);

			contentValues.put("qq_expires", expiresIn);
		} else if ("sina".equals(type)) {
			contentValues.put("sina_token", token);
			contentValues.put("sina_expires",
					(System.currentTimeMillis() + Long.parseLong(expiresIn)
							* 1000));
		}
		onOpen();
		if (isExsit) { // 存在
			db.update(Field.TABLE_WEIBO, contentValues, null, null);
		} else {
			db.insert(Field.TABLE_WEIBO, null, contentValues);
		}
		onClose();
	}

	public boolean isWeiboExist() {
		onOpen();
		boolean res = false;
		Cursor cursor = db.query(Field.TABLE_WEIBO, new String[] { "id" }, null,
				null, null, null, null);
		if (cursor.moveToFirst()) {
			res = true;
		}
		cursor.close();
		return res;
	}
}
