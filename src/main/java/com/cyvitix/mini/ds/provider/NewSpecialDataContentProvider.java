package com.cyvitix.mini.ds.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvitix.mini.db.helper.NewSpecialDbHelper;

/**
 * 特集記事のデータソース
 */
public class NewSpecialDataContentProvider extends ContentProvider {

	/** The authority is the symbolic name for the provider class */
	public static final String authority = NewSpecialDataContentProvider.class.getCanonicalName();
	
	/** UriMatcher used to match against incoming request*/
	private static final UriMatcher uriMatcher;
	
	/** The Dao used for getting and saving records*/
	protected NewSpecialDbHelper dbHelper;
	
	/** The MIME type for a directory of items */
	public static final String dirMimeType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + authority;
	
	/** The MIME type for a single item */
	public static final String itemMimeType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + authority;
	/**
	 * Get the table name from the URI.
	 * 
	 * @param uri
	 * @return table name
	 */
	private static String getTableName(Uri uri) {
		String tablename = null;
		// The path starts with "/", so split yields a leading "". Example: "/NEWSPECIAL/7" splits
		// to ["", "NEWSPECIAL", "7"], and path[1] names the table.
		String[] path = uri.getPath().split("/");
		if (path != null && path.length >= 2) {
			tablename = path[1];
		}
		return tablename;
	}
	
	static {

		// Code 1 is the whole NEWSPECIAL table and code 2 a single row by numeric id. Unregistered
		// URIs match as NO_MATCH and reach each method's throwing default branch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// All records
		uriMatcher.addURI(authority, "NEWSPECIAL", 1);
		// Single Record
		uriMatcher.addURI(authority, "NEWSPECIAL/#", 2);
	}
	
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {

		String type;
		switch (uriMatcher.match(uri)) {
		case 1:
			type = dirMimeType;
			break;
		case 2:
			type = itemMimeType;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return type;
	}
	
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		// Only builds the helper. The database is first requested in delete, insert, query or
		// update.
		this.dbHelper = new NewSpecialDbHelper(this.getContext());
		return true;
	}
	
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tableName = getTableName(uri);
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete(tableName, selection, selectionArgs);
			break;
		case 2:
			// Only the row whose _id ends the address, within any selection given.
			count = db.delete(tableName, DatabaseUtils.concatenateWhere(selection, "_id=?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Listeners on uri are notified after either delete, even when count is 0.
		this.getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues value) {
		
		switch (uriMatcher.match(uri)) {
		case 1:
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String tableName = getTableName(uri);
			long id = db.insert(tableName, null, value);
			// Example: a new row id of 12 yields .../NEWSPECIAL/12. On failure
			// SQLiteDatabase.insert returns -1, so control reaches the final throw instead of
			// returning a URI.
			if (id > 0) {
				Uri insertedUri = ContentUris.withAppendedId(uri, id);
				this.getContext().getContentResolver().notifyChange(insertedUri, null);
				return insertedUri;
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}
	
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(getTableName(uri));
		// Only code 1 is queried, so a single-row URI throws here.
		switch (uriMatcher.match(uri)) {
		case 1:
			// Use default order By
			String groupBy = null;
			String having = null;
			// A null or empty sortOrder orders rows by _id.
			String orderBy = !TextUtils.isEmpty(sortOrder) ? sortOrder : "_id";
			Cursor cursor = queryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, groupBy,having, orderBy);
			// Register the contexts ContentResolver to be notified if the cursor changed
			cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
			return cursor;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only whole-table URIs are updated. Listeners on uri are notified even when no row
		// changed.
		switch (uriMatcher.match(uri)) {
		case 1:
			int count = 0;
			String tableName = getTableName(uri);
			count = db.update(tableName, values, selection, selectionArgs);
			this.getContext().getContentResolver().notifyChange(uri, null);
			return count;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

}
