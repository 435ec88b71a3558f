/*
 * Caches articles as rows of a table reached through TopPostsDataContentProvider, using the
 * Context's ContentResolver held from construction. insertArticle flattens one WsResponseArticle
 * into a single row: each list (tags, images, videos, related articles, related tags) becomes one
 * comma-joined string per element field, and the caller's tag is stored alongside. queryByTag and
 * queryAll read rows back through readArticle, which maps columns by position into ArticleEntry
 * objects whose list fields stay as those joined strings. clear asks the resolver to delete at
 * contentUri with no selection.
 */
package com.cyvitix.mini.ds.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvitix.mini.db.columns.TopPostsColumns;
import com.cyvitix.mini.ds.model.ArticleEntry;
import com.cyvitix.mini.ds.provider.TopPostsDataContentProvider;
import com.cyvitix.mini.util.IOUtil;
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.ws.response.WsResponseArticle;

import java.util.ArrayList;

/**
 * トップ記事の保存と取得
 */
public final class TopPostsStore
{
    /**
     * トップ記事テーブルのURI
     */
    public static final Uri contentUri = Uri.parse("content://" + TopPostsDataContentProvider.authority + "/TOPPOSTS");

    /**
     * context
     */
    Context context;


    /**
     * Constructor
     *
     * @param context
     */
    public TopPostsStore(Context context)
    {
        // Every method reaches the provider through this context's ContentResolver, so it must be
        // non-null before any call.
        this.context = context;

    }

    /**
     * 全ての要素をクリアする
     */
    public final void clear()
    {
        // Null selection and arguments mean no column filter narrows this delete at contentUri.
        context.getContentResolver().delete(contentUri, null, null);
    }

    /**
     * 要素を挿入する
     *
     * @param article 記事エンティティオブジェクト
     * @param tag     タグ
     */
    public final void insertArticle(WsResponseArticle article, String tag)
    {
        // Each key is a column name of the table, and the same names must appear in
        // TopPostsColumns.COLUMNS for the row to read back.
        ContentValues cv = new ContentValues();
        cv.put("ARTICLE_ID", article.idText);
        cv.put("TITLE", article.titleText);
        cv.put("BODY", article.bodyText);
        cv.put("TYPE", article.typeText);
        cv.put("CATEGORY", article.categoryText);
        // Stays null when tags is empty, so TAGS is stored as null rather than an empty string;
        // for tags ["a","b","c"] the loop builds "a,b,c".
        String work = null;

        for (int i = 0; i < article.tags.size(); i++)
        {
            // The first element starts the string, so the joined result has no leading comma.
            if (i == 0)
            {
                work = article.tags.get(i);
            }
            else
            {
                work += "," + article.tags.get(i);
            }
        }
        cv.put("TAGS", work);
        cv.put("SCORE", article.scoreText);
        cv.put("PAGEVIEW", article.pageViewsText);
        cv.put("LIKE_COUNT", article.likesCountText);
        cv.put("COMMENT_COUNT", article.commentsCountText);
        cv.put("URL", article.urlText);
        cv.put("URL_EMAIL", article.urlEmailText);
        cv.put("URL_FACEBOOK", article.urlFacebookText);
        cv.put("URL_TWITTER", article.urlTwitterText);

        // Six parallel strings, one per image field, so position k in each string belongs to image
        // k; two images with asr values p and q give PHOTO_ASR "p,q". Each stays null when there
        // are no images.
        String photo_asr = null;
        String photo_air = null;
        String photo_adr = null;
        String photo_atr = null;
        String photo_arpr = null;
        String photo_agr = null;
        for (int i = 0; i < article.images.size(); i++)
        {
            if (i == 0)
            {
                photo_asr = article.images.get(i).asr;
                photo_air = article.images.get(i).air;
                photo_adr = article.images.get(i).adr;
                photo_atr = article.images.get(i).atr;
                photo_arpr = article.images.get(i).arpr;
                photo_agr = article.images.get(i).agr;
            }
            else
            {
                photo_asr += "," + article.images.get(i).asr;
                photo_air += "," + article.images.get(i).air;
                photo_adr += "," + article.images.get(i).adr;
                photo_atr += "," + article.images.get(i).atr;
                photo_arpr += "," + article.images.get(i).arpr;
                photo_agr += "," + article.images.get(i).agr;
            }
        }
        cv.put("PHOTO_ASR", photo_asr);
        cv.put("PHOTO_AIR", photo_air);
        cv.put("PHOTO_ADR", photo_adr);
        cv.put("PHOTO_ATR", photo_atr);
        cv.put("PHOTO_ARPR", photo_arpr);
        cv.put("PHOTO_AGR", photo_agr);


        // PHOTO_COUNT comes from the response's own text, not from images.size().
        cv.put("PHOTO_COUNT", article.photoCountText);

        String video_type = null;
        String video_link = null;
        String video_description = null;
        String video_id = null;
        String video_avtr = null;
        for (int i = 0; i < article.videos.size(); i++)
        {
            if (i == 0)
            {
                video_type = article.videos.get(i).type;
                video_link = article.videos.get(i).link;
                // Only the free-text description goes through StringUtil.escapeComma before
                // joining; type, link, id and avtr are joined as they are.
                video_description = StringUtil.escapeComma(article.videos.get(i).description);
                video_id = article.videos.get(i).id;
                video_avtr = article.videos.get(i).avtr;
            }
            else
            {
                video_type += "," + article.videos.get(i).type;
                video_link += "," + article.videos.get(i).link;
                video_description += "," + StringUtil.escapeComma(article.videos.get(i).description);
                video_id += "," + article.videos.get(i).id;
                video_avtr += "," + article.videos.get(i).avtr;
            }
        }
        cv.put("VIDEO_TYPE", video_type);
        cv.put("VIDEO_LINK", video_link);
        cv.put("VIDEO_DESCRIPTION", video_description);
        cv.put("VIDEO_ID", video_id);
        cv.put("VIDEO_AVTR", video_avtr);


        // VIDEO_COUNT is likewise copied from the response rather than counted from videos.
        cv.put("VIDEO_COUNT", article.videoCountText);

        cv.put("PUBLISHED_TIME", article.publishedTimeText);

        // Related articles follow the same parallel-string scheme; only the title passes through
        // StringUtil.escapeComma.
        String r_id = null;
        String r_title = null;
        String r_category = null;
        String r_arpr = null;
        String r_published_time = null;
        for (int i = 0; i < article.relatedArticles.size(); i++)
        {
            if (i == 0)
            {
                r_id = article.relatedArticles.get(i).id;
                r_title = StringUtil.escapeComma(article.relatedArticles.get(i).title);
                r_category = article.relatedArticles.get(i).category;
                r_arpr = article.relatedArticles.get(i).arpr;
                r_published_time = article.relatedArticles.get(i).published_time;
            }
            else
            {
                r_id += "," + article.relatedArticles.get(i).id;
                r_title += "," + StringUtil.escapeComma(article.relatedArticles.get(i).title);
                r_category += "," + article.relatedArticles.get(i).category;
                r_arpr += "," + article.relatedArticles.get(i).arpr;
                r_published_time += "," + article.relatedArticles.get(i).published_time;
            }
        }
        cv.put("RELATED_ARTICLE_ID", r_id);
        cv.put("RELATED_ARTICLE_TITLE", r_title);
        cv.put("RELATED_ARTICLE_CATEGORY", r_category);
        cv.put("RELATED_ARTICLE_ARPR", r_arpr);
        cv.put("RELATED_ARTICLE_PUBLISHED_TIME", r_published_time);


        // Three parallel strings for related tags, joined the same way, with no escaping of any
        // field.
        String r_key = null;
        String dis_name = null;
        String artr = null;

        for (int i = 0; i < article.relatedTags.size(); i++)
        {
            if (i == 0)
            {
                r_key = article.relatedTags.get(i).key;
                dis_name = article.relatedTags.get(i).display_name;
                artr = article.relatedTags.get(i).artr;
            }
            else
            {
                r_key += "," + article.relatedTags.get(i).key;
                dis_name += "," + article.relatedTags.get(i).display_name;
                artr += "," + article.relatedTags.get(i).artr;
            }
        }
        cv.put("RELATED_TAG_KEY", r_key);
        cv.put("RELATED_TAG_DISPLAY_NAME", dis_name);
        cv.put("RELATED_TAG_ARTR", artr);

        // Comments are kept as one JSON string, not split into columns.
        cv.put("JSON_COMMENTS", article.jsonComments);

        cv.put("TITLE_TWITTER", article.titleTwitterText);

        // The caller's tag is what queryByTag later matches in its TAG=? selection.
        cv.put("TAG", tag);

        // The returned row URI is not used, so a failed insert gives the caller no signal here.
        context.getContentResolver().insert(contentUri, cv);
    }

    /**
     * タグで絞込する
     * @param uri
     * @param tag タグ
     */
    public final ArrayList<ArticleEntry> queryByTag(Uri uri, String tag)
    {
        ContentResolver contentResolver = context.getContentResolver();
        // The tag is bound as a selection argument rather than placed in the SQL text, and
        // TopPostsColumns.COLUMNS fixes the column order that readArticle reads by position; no
        // sort order is passed.
        Cursor cursor = contentResolver.query(uri, TopPostsColumns.COLUMNS, "TAG=?", new String[] { tag }, null);
        try
        {
            // Positions the cursor on row 0 before the count-driven loop, which reads one row and
            // then advances, so exactly len rows are read.
            cursor.moveToFirst();
            int len = cursor.getCount();

            // Zero matching rows give an empty list, never null.
            if (len == 0)
            {
                return new ArrayList<ArticleEntry>(0);
            }
            else
            {
                // The list is sized to the row count, since exactly that many entries are added.
                ArrayList<ArticleEntry> results = new ArrayList<ArticleEntry>(len);
                for (int i = 0; i < len; i++)
                {
                    ArticleEntry item = readArticle(cursor);
                    results.add(item);
                    cursor.moveToNext();
                }
                return results;
            }
        }
        finally
        {
            // Runs on every path, including the early empty return, so the cursor is always
            // closed.
            IOUtil.closeQuietly(cursor);
        }
    }


    /**
     * カーソルの現在行から記事を読み込む
     */
    private static ArticleEntry readArticle(Cursor cursor)
    {
        // Reads columns purely by index, so indices 0 to 39 must follow the order of
        // TopPostsColumns.COLUMNS; adding or reordering a column there shifts every later field
        // here. Index 0 fills id and index 1 fills articleId.
        ArticleEntry item = new ArticleEntry();
        item.id = cursor.getString(0);
        item.articleId = cursor.getString(1);
        item.title = cursor.getString(2);
        item.body = cursor.getString(3);
        item.type = cursor.getString(4);
        item.category = cursor.getString(5);
        item.tags = cursor.getString(6);
        item.score = cursor.getString(7);
        item.pageView = cursor.getString(8);
        item.likeCount = cursor.getString(9);
        item.commentCount = cursor.getString(10);
        item.url = cursor.getString(11);
        item.urlEmail = cursor.getString(12);
        item.urlFacebook = cursor.getString(13);
        item.urlTwitter = cursor.getString(14);
        // The photo, video and related columns come back as the comma-joined strings insertArticle
        // stored, not as lists.
        item.photoAsr = cursor.getString(15);
        item.photoAir = cursor.getString(16);
        item.photoAdr = cursor.getString(17);

        item.photoAtr = cursor.getString(18);
        item.photoArpr = cursor.getString(19);
        item.photoAgr = cursor.getString(20);
        item.photoCount = cursor.getString(21);

        item.videoType = cursor.getString(22);
        item.videoLink = cursor.getString(23);
        item.videoDescription = cursor.getString(24);
        item.videoId = cursor.getString(25);

        item.videoAvtr = cursor.getString(26);
        item.videoCount = cursor.getString(27);
        item.publishedTime = cursor.getString(28);
        item.relatedArticleId = cursor.getString(29);
        item.relatedArticleTitle = cursor.getString(30);
        item.relatedArticleCategory = cursor.getString(31);
        item.relatedArticleArpr = cursor.getString(32);
        item.relatedArticlePublishedTime = cursor.getString(33);
        item.relatedTagKey = cursor.getString(34);
        item.relatedTagDisplayName = cursor.getString(35);
        item.relatedTagArtr = cursor.getString(36);
        item.jsonComments = cursor.getString(37);
        item.titleTwitter = cursor.getString(38);
        // Index 39 is the last projected column, the tag given to insertArticle.
        item.tag = cursor.getString(39);

        return item;
    }


    /**
     * 全てのデータを返す
     */

    public final ArrayList<ArticleEntry> queryAll(Uri uri)
    {
        ContentResolver contentResolver = context.getContentResolver();
        // No selection, so every row at the given uri is returned, whatever tag it was stored
        // with.
        Cursor cursor = contentResolver.query(uri, TopPostsColumns.COLUMNS, null, null, null);
        try
        {
            // Same read loop as queryByTag: first row, then len reads each followed by a move
            // forward.
            cursor.moveToFirst();
            int len = cursor.getCount();
            if (len == 0)
            {
                // An empty table gives an empty list, never null.
                return new ArrayList<ArticleEntry>(0);
            }
            else
            {

                ArrayList<ArticleEntry> results = new ArrayList<ArticleEntry>(len);
                for (int i = 0; i < len; i++)
                {
                    ArticleEntry item = readArticle(cursor);
                    results.add(item);
                    cursor.moveToNext();
                }
                return results;
            }
        }
        finally
        {
            // Closes the cursor on every path, including the early empty return and any exception
            // thrown while reading rows.
            IOUtil.closeQuietly(cursor);
        }
    }


}
