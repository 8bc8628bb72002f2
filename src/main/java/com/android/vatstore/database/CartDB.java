/*
 * Keeps the shopping cart in the SQLite cart table, one row per product id holding count, name,
 * price, status and one picture URL. Every public method opens the writable database on entry and
 * closes it before returning, so calls must not be nested. insertCart relies on existsProduct
 * closing the database before it opens it again. Adding a product that is already in the cart only
 * raises its count.
 */
package com.android.vatstore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.vatstore.Constants;
import com.android.vatstore.bean.PicsItem;
import com.android.vatstore.bean.SalesItem;

import java.util.ArrayList;

public class CartDB {

	DatabaseHelperEx dbHelper;
	SQLiteDatabase db;
	Context mContext;

	/**
	 * The database name and version come from Field, which WeiboDB also uses, so both classes open
	 * the same database.
	 */
	public CartDB(Context context) {
		this.mContext = context;
		this.dbHelper = new DatabaseHelperEx(mContext, Field.DB_NAME, null, Field.DB_VERSION);
		context.getSharedPreferences(Constants.PREFERENCE, Context.MODE_PRIVATE);
	}

	public void openDb() {
		db = dbHelper.getWritableDatabase();
	}

	public void closeDb() {
		db.close();
	}

	/**
	 * Returns true when the product was already present, in which case existsProduct has raised
	 * its count, or when a new row was written; it returns false only when the insert reports -1.
	 * New rows keep the item's own count and start with status 0. getPics() must be non-null, and
	 * an empty list leaves the URL column null.
	 */
	public boolean insertCart(SalesItem salesItem) {
		boolean result = false;
		ContentValues contentValues = new ContentValues();
		if (existsProduct(salesItem.getId())) {
			result = true;
		} else {
			// Values
			contentValues.put(Constants.PRODUCT_COUNT, salesItem.getCount());
			contentValues.put(Constants.PRODUCT_ID, salesItem.getId());
			contentValues.put(Constants.PRODUCT_NAME, salesItem.getName());
			contentValues.put(Constants.PRODUCT_PRICE, salesItem.getPrice());
			contentValues.put(Constants.PRODUCT_STATUS, 0);
			if (!salesItem.getPics().isEmpty()) {
				contentValues.put(Constants.PRODUCT_URL, salesItem.getPics().get(0).getUrl());
			}

			openDb();
			long writeResult = db.insert(Field.TABLE_CART, null, contentValues);
			closeDb();
			if (writeResult != -1) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * This is not a pure check: when a row matches, it also adds one to that row's count (for
	 * example, 2 becomes 3) and returns true. With no match nothing changes and it returns false.
	 */
	public boolean existsProduct(String productId) {
		boolean result = false;
		openDb();
		// Query cursor
		Cursor cursor = db.query(Field.TABLE_CART, null, "productId=?",
				new String[] { productId }, null, null, null);
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
			int count = cursor.getInt(cursor.getColumnIndex(Constants.PRODUCT_COUNT)) + 1;
			ContentValues contentValues = new ContentValues();
			contentValues.put(Constants.PRODUCT_COUNT, count);
			db.update(Field.TABLE_CART, contentValues, "productId=?",
					new String[] { productId });
			result = true;
			cursor.close();
			closeDb();
		} else {
			cursor.close();
			closeDb();
		}
		return result;
	}

	/**
	 * The count is stored as given, not added to the old one; a count of 0 deletes the row
	 * instead.
	 */
	public void updateCart(String productId, int count) {
		openDb();
		if (count == 0) {
			db.delete(Field.TABLE_CART, "productId=?",
					new String[] { productId });
		} else {
			ContentValues contentValues = new ContentValues();
			contentValues.put(Constants.PRODUCT_COUNT, count);
			db.update(Field.TABLE_CART, contentValues, "productId=? ",
					new String[] { productId });
		}
		closeDb();
	}

	/**
	 * Rows with count 0 are skipped. Each item gets a one-element picture list holding the stored
	 * URL, which is null if the product had no picture when inserted. The method returns an empty
	 * list for an empty cart.
	 */
	public ArrayList<SalesItem> queryCarts() {
		ArrayList<SalesItem> salesItems = new ArrayList<SalesItem>();
		openDb();
		Cursor cursor = db.query(Field.TABLE_CART, null, "count!= ?",
				new String[] { "0" }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				SalesItem salesItem = new SalesItem();
				salesItem.setCount(cursor.getInt(cursor.getColumnIndex(Constants.PRODUCT_COUNT)));
				salesItem.setId(cursor.getString(cursor
						.getColumnIndex(Constants.PRODUCT_ID)));
				salesItem.setName(cursor.getString(cursor
						.getColumnIndex(Constants.PRODUCT_NAME)));
				salesItem.setPrice(cursor.getString(cursor
						.getColumnIndex(Constants.PRODUCT_PRICE)));
				salesItem.setStatus(cursor.getInt(cursor
						.getColumnIndex(Constants.PRODUCT_STATUS)));
				PicsItem picsItem = new PicsItem();
				picsItem.setUrl(cursor.getString(cursor.getColumnIndex(Constants.PRODUCT_URL)));
				ArrayList<PicsItem> picsItems = new ArrayList<PicsItem>();
				picsItems.add(picsItem);
				salesItem.setPics(picsItems);
				salesItems.add(salesItem);
			}
		}
		cursor.close();
		closeDb();
		return salesItems;
	}

	public void deleteCarts() {
		openDb();
		db.delete(Field.TABLE_CART, null, null);
		closeDb();
	}
}
