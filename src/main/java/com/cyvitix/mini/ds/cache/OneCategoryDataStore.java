/*
 * Caches articles from the web service in a provider-backed table and turns rows back into
 * ArticleEntry objects. insertArticle flattens one WsResponseArticle into a ContentValues row
 * labelled with a caller-chosen tag. queryByTag filters on that label and queryAll takes every
 * row; both walk the cursor through readRecord, which maps columns by position. clearAll and
 * deleteByCategory remove rows through the same contentUri. The only state is the Context, used on
 * each call to get a ContentResolver, so rows just need inserting before they can be read.
 */
package com.cyvitix.mini.ds.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvitix.mini.db.columns.OneCategoryColumns;
import com.cyvitix.mini.ds.model.ArticleEntry;
import com.cyvitix.mini.ds.provider.OneCategoryDataContentProvider;
import com.cyvitix.mini.util.IOUtil;
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.ws.response.WsResponseArticle;

import java.util.ArrayList;

/**
 * Reads and writes the ONECATEGORY table through its content provider. Each WsResponseArticle
 * becomes one flat row: every list field is joined into comma-separated strings, one column per
 * element field, and every value is stored and read back as a string. Related-article titles and
 * video descriptions are stored with their commas escaped (StringUtil.escapeComma), so a column
 * splits back by position.
 */
public final class OneCategoryDataStore {

    public final static Uri contentUri = Uri.parse(ContentResolver.SCHEME_CONTENT
            + "://" + OneCategoryDataContentProvider.authority
            + "/ONECATEGORY");

    /**
     * Held only to obtain a ContentResolver on each call; the store keeps no other state.
     */
    Context context;

    public OneCategoryDataStore(Context ctx) {
        super();
        this.context = ctx;
    }

    /**
     * A null selection with null arguments removes every row of the table, whatever its tag or
     * category.
     */
    public final void clearAll() {

        ContentResolver resolver = context.getContentResolver();
        resolver.delete(contentUri, null, null);
    }
    
    /**
     * The category is bound as a selection argument rather than spliced into the SQL text, so
     * quotes in it need no escaping; rows with any other category are kept.
     */
    public final void deleteByCategory(String category) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(contentUri, "CATEGORY=?", new String[] { category });
    }


    /**
     * Writes one row per call. The tags, images, videos, relatedArticles and relatedTags lists of
     * obj are all iterated, so each must be non-null. The tag argument goes into the TAG column
     * that queryByTag later filters on.
     */
    public final void insertArticle(WsResponseArticle obj, String tag) {

        ContentValues values = new ContentValues();

        values.put("ARTICLE_ID", obj.idText);
        values.put("TITLE", obj.titleText);
        values.put("BODY", obj.bodyText);
        values.put("TYPE", obj.typeText);
        values.put("CATEGORY", obj.categoryText);

        // List values are stored as comma-separated strings
        String tmpTags = null;
        // The first element starts the string and each later one is appended after a comma, so
        // ["a","b","c"] becomes "a,b,c". An empty list leaves tmpTags null, and TAGS is then
        // stored as null.
        for (int i = 0; i < obj.tags.size(); i++) {
            if (i == 0) {
                tmpTags = obj.tags.get(i);
            } else {
                tmpTags += "," + obj.tags.get(i);
            }
        }
        values.put("TAGS", tmpTags);
        values.put("SCORE", obj.scoreText);
        values.put("PAGEVIEW", obj.pageViewsText);
        values.put("LIKE_COUNT", obj.likesCountText);
        values.put("COMMENT_COUNT", obj.commentsCountText);
        values.put("URL", obj.urlText);
        values.put("URL_EMAIL", obj.urlEmailText);
        values.put("URL_FACEBOOK", obj.urlFacebookText);
        values.put("URL_TWITTER", obj.urlTwitterText);

        // Each image adds its six fields to six parallel strings, so element i of PHOTO_ASR and
        // element i of PHOTO_AIR describe the same image; two images give, for example, PHOTO_ASR
        // "s1,s2" and PHOTO_AIR "i1,i2".
        String tmpAsr = null, tmpAir = null, tmpAdr = null, tmpAtr = null, tmpArpr = null, tmpAgr = null;
        for (int i = 0; i < obj.images.size(); i++) {
            if (i == 0) {
                tmpAsr = obj.images.get(i).asr;
                tmpAir = obj.images.get(i).air;
                tmpAdr = obj.images.get(i).adr;
                tmpAtr = obj.images.get(i).atr;
                tmpArpr = obj.images.get(i).arpr;
                tmpAgr = obj.images.get(i).agr;
            } else {
                tmpAsr += "," + obj.images.get(i).asr;
                tmpAir += "," + obj.images.get(i).air;
                tmpAdr += "," + obj.images.get(i).adr;
                tmpAtr += "," + obj.images.get(i).atr;
                tmpArpr += "," + obj.images.get(i).arpr;
                tmpAgr += "," + obj.images.get(i).agr;
            }
        }

        values.put("PHOTO_ASR", tmpAsr);
        values.put("PHOTO_AIR", tmpAir);
        values.put("PHOTO_ADR", tmpAdr);
        values.put("PHOTO_ATR", tmpAtr);
        values.put("PHOTO_ARPR", tmpArpr);
        values.put("PHOTO_AGR", tmpAgr);
        // PHOTO_COUNT is copied from the response as given, not computed from images.size().
        values.put("PHOTO_COUNT", obj.photoCountText);

        // Only descriptions pass through StringUtil.escapeComma; type, link, id and avtr are
        // joined unchanged.
        String tmpVType = null, tmpVLink = null, tmpVDescription = null, tmpVId = null, tmpVAvtr = null;
        for (int i = 0; i < obj.videos.size(); i++) {
            if (i == 0) {
                tmpVType = obj.videos.get(i).type;
                tmpVLink = obj.videos.get(i).link;
                tmpVDescription = StringUtil.escapeComma(obj.videos.get(i).description);
                tmpVId = obj.videos.get(i).id;
                tmpVAvtr = obj.videos.get(i).avtr;
            } else {
                tmpVType += "," + obj.videos.get(i).type;
                tmpVLink += "," + obj.videos.get(i).link;
                tmpVDescription += "," + StringUtil.escapeComma(obj.videos.get(i).description);
                tmpVId += "," + obj.videos.get(i).id;
                tmpVAvtr += "," + obj.videos.get(i).avtr;
            }
        }

        values.put("VIDEO_TYPE", tmpVType);
        values.put("VIDEO_LINK", tmpVLink);
        values.put("VIDEO_DESCRIPTION", tmpVDescription);
        values.put("VIDEO_ID", tmpVId);
        values.put("VIDEO_AVTR", tmpVAvtr);
        values.put("VIDEO_COUNT", obj.videoCountText);
        values.put("PUBLISHED_TIME", obj.publishedTimeText);

        // Related articles follow the same parallel-column scheme over five columns; titles are
        // escaped while ids, categories, arpr values and times are joined unchanged.
        String tmpRAId = null, tmpRATitle = null, tmpRACategory = null, tmpRAArpr = null, tmpRAPubTime = null;

        for (int i = 0; i < obj.relatedArticles.size(); i++) {
            if (i == 0) {
                tmpRAId = obj.relatedArticles.get(i).id;
                tmpRATitle = StringUtil.escapeComma(obj.relatedArticles.get(i).title);
                tmpRACategory = obj.relatedArticles.get(i).category;
                tmpRAArpr = obj.relatedArticles.get(i).arpr;
                tmpRAPubTime = obj.relatedArticles.get(i).published_time;
            } else {
                tmpRAId += "," + obj.relatedArticles.get(i).id;
                tmpRATitle += "," + StringUtil.escapeComma(obj.relatedArticles.get(i).title);
                tmpRACategory += "," + obj.relatedArticles.get(i).category;
                tmpRAArpr += "," + obj.relatedArticles.get(i).arpr;
                tmpRAPubTime += "," + obj.relatedArticles.get(i).published_time;
            }
        }

        values.put("RELATED_ARTICLE_ID", tmpRAId);
        values.put("RELATED_ARTICLE_TITLE", tmpRATitle);
        values.put("RELATED_ARTICLE_CATEGORY", tmpRACategory);
        values.put("RELATED_ARTICLE_ARPR", tmpRAArpr);
        values.put("RELATED_ARTICLE_PUBLISHED_TIME", tmpRAPubTime);

        // Related tags fill three parallel columns, and none of the three values is escaped.
        String tmpRTKey = null, tmpRTDispName = null, tmpRTImageArtr = null;
        for (int i = 0; i < obj.relatedTags.size(); i++) {
            if (i == 0) {
                tmpRTKey = obj.relatedTags.get(i).key;
                tmpRTDispName = obj.relatedTags.get(i).display_name;
                tmpRTImageArtr = obj.relatedTags.get(i).artr;
            } else {
                tmpRTKey += "," + obj.relatedTags.get(i).key;
                tmpRTDispName += "," + obj.relatedTags.get(i).display_name;
                tmpRTImageArtr += "," + obj.relatedTags.get(i).artr;
            }
        }
        values.put("RELATED_TAG_KEY", tmpRTKey);
        values.put("RELATED_TAG_DISPLAY_NAME", tmpRTDispName);
        values.put("RELATED_TAG_ARTR", tmpRTImageArtr);

        values.put("JSON_COMMENTS", obj.jsonComments);
        values.put("TITLE_TWITTER", obj.titleTwitterText);
        // This is the caller's label for the row and is distinct from the TAGS column built above;
        // it is the value queryByTag matches.
        values.put("TAG", tag);

        ContentResolver resolver = context.getContentResolver();
        // The Uri returned by insert is discarded, so callers get no row id back.
        resolver.insert(contentUri, values);
    }

    /**
     * The Uri parameter, not the static contentUri, decides which provider path is queried. The
     * tag is bound as a selection argument, so only rows whose TAG equals it exactly are returned.
     * Because sortOrder is null, they come in the provider's default order.
     */
    public final ArrayList<ArticleEntry> queryByTag(Uri contentUri, String tag) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(contentUri,
                OneCategoryColumns.COLUMNS, "TAG=?", new String[] { tag }, null);
        try {
            // moveToFirst puts the cursor on row 0 before readRecord reads it. Each loop pass
            // reads the current row and then advances, so size passes visit each row once.
            cursor.moveToFirst();
            final int size = cursor.getCount();
            // With no matching rows an empty list is returned, so the result is never null.
            if (size == 0) {
                return new ArrayList<ArticleEntry>(0);
            } else {
                ArrayList<ArticleEntry> entries = new ArrayList<ArticleEntry>(size);
                for (int i = 0; i < size; i++) {
                    ArticleEntry entry = readRecord(cursor);
                    entries.add(entry);
                    cursor.moveToNext();
                }
                return entries;
            }
        } finally {
            // Runs on every exit, including the early empty return, handing the cursor to
            // IOUtil.closeQuietly.
            IOUtil.closeQuietly(cursor);
        }
    }

    /**
     * Reads the cursor's current row by column index, so indices 0 to 39 must follow the order of
     * OneCategoryColumns.COLUMNS used in the query. Index 0 fills entry.id, separate from
     * ARTICLE_ID at index 1. List columns come back as the joined, still-escaped strings that
     * insertArticle wrote.
     */
    private static ArticleEntry readRecord(Cursor cursor) {
        ArticleEntry entry = new ArticleEntry();
        entry.id = cursor.getString(0);
        entry.articleId = cursor.getString(1);
        entry.title = cursor.getString(2);
        entry.body = cursor.getString(3);
        entry.type = cursor.getString(4);
        entry.category = cursor.getString(5);
        entry.tags = cursor.getString(6);
        entry.score = cursor.getString(7);
        entry.pageView = cursor.getString(8);
        entry.likeCount = cursor.getString(9);
        entry.commentCount = cursor.getString(10);
        entry.url = cursor.getString(11);
        entry.urlEmail = cursor.getString(12);
        entry.urlFacebook = cursor.getString(13);
        entry.urlTwitter = cursor.getString(14);
        entry.photoAsr = cursor.getString(15);
        entry.photoAir = cursor.getString(16);
        entry.photoAdr = cursor.getString(17);
        entry.photoAtr = cursor.getString(18);
        entry.photoArpr = cursor.getString(19);
        entry.photoAgr = cursor.getString(20);
        entry.photoCount = cursor.getString(21);
        entry.videoType = cursor.getString(22);
        entry.videoLink = cursor.getString(23);
        entry.videoDescription = cursor.getString(24);
        entry.videoId = cursor.getString(25);
        entry.videoAvtr = cursor.getString(26);
        entry.videoCount = cursor.getString(27);
        entry.publishedTime = cursor.getString(28);
        entry.relatedArticleId = cursor.getString(29);
        entry.relatedArticleTitle = cursor.getString(30);
        entry.relatedArticleCategory = cursor.getString(31);
        entry.relatedArticleArpr = cursor.getString(32);
        entry.relatedArticlePublishedTime = cursor.getString(33);
        entry.relatedTagKey = cursor.getString(34);
        entry.relatedTagDisplayName = cursor.getString(35);
        entry.relatedTagArtr = cursor.getString(36);
        entry.jsonComments = cursor.getString(37);
        entry.titleTwitter = cursor.getString(38);
        entry.tag = cursor.getString(39);

        return entry;
    }

    /**
     * Same cursor walk as queryByTag but with no selection, so every row at the given Uri is
     * returned regardless of its tag.
     */
    public final ArrayList<ArticleEntry> queryAll(Uri contentUri) {

        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(contentUri,
                OneCategoryColumns.COLUMNS, null, null, null);
        try {
            cursor.moveToFirst();
            final int size = cursor.getCount();
            if (size == 0) {
                return new ArrayList<ArticleEntry>(0);
            } else {
                ArrayList<ArticleEntry> entries = new ArrayList<ArticleEntry>(size);
                for (int i = 0; i < size; i++) {
                    ArticleEntry entry = readRecord(cursor);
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
