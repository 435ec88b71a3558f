/*
 * Caches tag entries in a provider-backed table and reads them back as generic ArticleSummary
 * objects. insertTag writes one row per tag entry together with a caller label, queryAll returns
 * every row, and clearAll empties the table. The Context is the only state and supplies a
 * ContentResolver on each call.
 */
package com.cyvitix.mini.ds.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvitix.mini.db.columns.TagColumns;
import com.cyvitix.mini.ds.model.ArticleSummary;
import com.cyvitix.mini.ds.provider.TagDataContentProvider;
import com.cyvitix.mini.util.IOUtil;
import com.cyvitix.mini.ws.response.WsResponseTagAll;

import java.util.ArrayList;

public final class TagDataStore {

    public final static Uri contentUri = Uri.parse(ContentResolver.SCHEME_CONTENT
            + "://" + TagDataContentProvider.authority
            + "/TAG");

    Context context;

    public TagDataStore(Context ctx) {
        super();
        this.context = ctx;
    }

    public final void clearAll() {

        ContentResolver resolver = context.getContentResolver();
        resolver.delete(contentUri, null, null);
    }

    /**
     * obj.image is dereferenced for its two photo fields, so both obj and obj.image must be
     * non-null; the tag argument is stored in TAG.
     */
    public final void insertTag(WsResponseTagAll.WsResponseTagAllTag obj, String tag) {

        ContentValues values = new ContentValues();

        values.put("VALUE", obj.valueText);
        values.put("DISPLAY_NAME", obj.displayNameText);
        values.put("PHOTO_APTR", obj.image.aptr);
        values.put("PHOTO_ARTR", obj.image.artr);
        values.put("TAG", tag);

        ContentResolver resolver = context.getContentResolver();
        resolver.insert(contentUri, values);
    }

    /**
     * Reads the Uri passed in, not the static field, and returns all rows, or an empty list when
     * there are none.
     */
    public final ArrayList<ArticleSummary> queryAll(Uri contentUri) {

        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(contentUri,
                TagColumns.COLUMNS, null, null, null);
        try {
            cursor.moveToFirst();
            final int size = cursor.getCount();
            if (size == 0) {
                return new ArrayList<ArticleSummary>(0);
            } else {
                ArrayList<ArticleSummary> entries = new ArrayList<ArticleSummary>(size);
                for (int i = 0; i < size; i++) {
                    // Fields are filled by position from TagColumns.COLUMNS, so reordering that
                    // array changes which value lands in first through sixth.
                    ArticleSummary entry = new ArticleSummary();
                    entry.first = cursor.getString(0);
                    entry.second = cursor.getString(1); 
                    entry.third = cursor.getString(2);
                    entry.fourth = cursor.getString(3);
                    entry.fifth = cursor.getString(4);
                    entry.sixth = cursor.getString(5);
                    entries.add(entry);
                    cursor.moveToNext();
                }
                return entries;
            }
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }
}
