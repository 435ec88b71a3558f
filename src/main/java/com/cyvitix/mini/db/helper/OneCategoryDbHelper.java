/*
 * Creates the ONECATEGORY SQLite database with one ONECATEGORY table of 40 text columns, in the
 * order OneCategoryColumns lists them. The table is built the first time the database is opened
 * and no file exists yet; onUpgrade is empty, so later schema changes have no path into an
 * existing file.
 */
package com.cyvitix.mini.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class OneCategoryDbHelper extends SQLiteOpenHelper {

	public OneCategoryDbHelper(final Context context) {
		// Database file name, default cursor factory through null, and schema version 1.
		super(context, "ONECATEGORY", null, 1);
	}

	@Override
	public void onCreate(final SQLiteDatabase sqLiteDatabase) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append("ONECATEGORY");
		sb.append(" (");
		// Declaring _id INTEGER PRIMARY KEY makes it the rowid, numbered automatically;
		// CursorAdapter requires a column of this name.
		sb.append("_id INTEGER PRIMARY KEY,");
		// These five columns and TITLE_TWITTER are NOT NULL, so an insert missing any of them
		// fails with a constraint error.
		sb.append("ARTICLE_ID TEXT NOT NULL,");
		sb.append("TITLE TEXT NOT NULL,");
		sb.append("BODY TEXT NOT NULL,");
		sb.append("TYPE TEXT NOT NULL,");
		sb.append("CATEGORY TEXT NOT NULL,");
		sb.append("TAGS TEXT,");
		sb.append("SCORE TEXT,");
		sb.append("PAGEVIEW TEXT,");
		sb.append("LIKE_COUNT TEXT,");
		sb.append("COMMENT_COUNT TEXT,");
		sb.append("URL TEXT,");
		sb.append("URL_EMAIL TEXT,");
		sb.append("URL_FACEBOOK TEXT,");
		// PHOTO_AIR may hold several comma-separated URLs, of which ArticleCursorAdapter shows the
		// first.
		sb.append("URL_TWITTER TEXT,");
		sb.append("PHOTO_ASR TEXT,");
		sb.append("PHOTO_AIR TEXT,");
		sb.append("PHOTO_ADR TEXT,");
		sb.append("PHOTO_ATR TEXT,");
		sb.append("PHOTO_ARPR TEXT,");
		sb.append("PHOTO_AGR TEXT,");
		sb.append("PHOTO_COUNT TEXT,");
		sb.append("VIDEO_TYPE TEXT,");
		sb.append("VIDEO_LINK TEXT,");
		sb.append("VIDEO_DESCRIPTION TEXT,");
		sb.append("VIDEO_ID TEXT,");
		sb.append("VIDEO_AVTR TEXT,");
		sb.append("VIDEO_COUNT TEXT,");
		sb.append("PUBLISHED_TIME TEXT,");
		sb.append("RELATED_ARTICLE_ID TEXT,");
		sb.append("RELATED_ARTICLE_TITLE TEXT,");
		sb.append("RELATED_ARTICLE_CATEGORY TEXT,");
		sb.append("RELATED_ARTICLE_ARPR TEXT,");
		sb.append("RELATED_ARTICLE_PUBLISHED_TIME TEXT,");
		sb.append("RELATED_TAG_KEY TEXT,");
		sb.append("RELATED_TAG_DISPLAY_NAME TEXT,");
		sb.append("RELATED_TAG_ARTR TEXT,");
		sb.append("JSON_COMMENTS TEXT,");
		sb.append("TITLE_TWITTER TEXT NOT NULL,");
		// The type name TAG is not an SQLite keyword, so the column gets NUMERIC affinity.
		sb.append("TAG TAG");
		sb.append(");");
		
		sqLiteDatabase.execSQL(sb.toString());
	}

	/**
	 * Called only when the version given to the constructor exceeds the stored one; it does
	 * nothing.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase sqLiteDatabase,
			final int oldVersion, final int newVersion) {
		// none
	}

}
