/*
 * Creates the TAG database with one TAG table of six columns in TagColumns order. VALUE,
 * DISPLAY_NAME and both photo columns are NOT NULL, so inserts must supply all four.
 */
package com.cyvitix.mini.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class TagDbHelper extends SQLiteOpenHelper {

	public TagDbHelper(final Context context) {
		super(context, "TAG", null, 1);
	}

	@Override
	public void onCreate(final SQLiteDatabase sqLiteDatabase) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append("TAG");
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("VALUE TEXT NOT NULL,");
		sb.append("DISPLAY_NAME TEXT NOT NULL,");
		sb.append("PHOTO_APTR TEXT NOT NULL,");
		sb.append("PHOTO_ARTR TEXT NOT NULL,");
		// Gets NUMERIC affinity, since TAG is not an SQLite type keyword.
		sb.append("TAG TAG");
		sb.append(");");

		sqLiteDatabase.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(final SQLiteDatabase sqLiteDatabase,
			final int oldVersion, final int newVersion) {
		// none
	}

}
