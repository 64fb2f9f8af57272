/*
 * Opens the app's SQLite database, creates the card_login table on its first open, and runs SQL
 * statements and queries that callers build as whole strings.
 */
package com.mirevo.mtqrlogin51;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBControl extends SQLiteOpenHelper {

	public DBControl(Context context) {
		super(context, "mtqrlogin.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table card_login ( c_no INTEGER PRIMARY KEY AUTOINCREMENT, c_cardno TEXT, c_fullLink TEXT, c_loginDate TEXT ) ;");
	}

	/**
	 * Left empty, so raising the version number would keep the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void query_excuted(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	/**
	 * The caller owns the returned cursor and must close it, as savedCards in the test does.
	 */
	public Cursor getList(String sql) {
		return getReadableDatabase().rawQuery(sql, null);
	}
}
