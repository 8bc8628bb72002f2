/*
 * Database file name, version and table names shared by the helper and both table wrappers.
 */
package com.android.vatstore.database;

/**
 * contains all the fields
 */
public class Field {
	public static String DB_NAME = "store.db";
	public static String TABLE_WEIBO = "weibo";
	public static String TABLE_CART ="cart";
	public static int DB_VERSION = 1;
}
