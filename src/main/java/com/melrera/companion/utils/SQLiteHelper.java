/*
 * SQLiteOpenHelper that creates no schema and runs no migration: create, upgrade and downgrade all
 * do nothing, so a version change leaves the file as it is. The wrapper methods open the writable
 * database on each call and run raw SQL, with countQuery built on rawQuery.
 */
package com.melrera.companion.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
	
	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Creates nothing, so a new database file starts with no tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Do nothing
	}

	public void execSQL(String sql) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
	}

	/**
	 * The returned cursor stays open; callers must close it, as countQuery does.
	 */
	public Cursor rawQuery(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery(sql, null);
    }

	/**
	 * Counts rows by stepping through the whole result, so cost grows with row count; the cursor
	 * is closed even if iteration throws.
	 */
	public int countQuery(String sql) {
		int count = 0;
		Cursor c = rawQuery(sql);
		try {
			while (c.moveToNext())
				count++;
		} finally {
			c.close();
		}
		return count;
	}

	/**
	 * Overriding stops the SQLiteOpenHelper default, which throws when the stored version is newer
	 * than the requested one.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Do nothing
		
	}
}
