/*
 * Caches web API article responses as single rows behind a content provider and reads them back as
 * ArticleEntry objects. insertArticle flattens each list-valued part of a WsResponseArticle (tags,
 * images, videos, related articles, related tags) into comma-joined strings, one column per field,
 * and stores them with a caller-given tag. queryByTag and queryAll read rows back through
 * readEntity, which maps cursor positions 0 to 39 onto ArticleEntry fields. Deletes and inserts go
 * to the fixed contentUri, while both queries use the Uri passed in. Every method reaches the
 * provider through the ContentResolver of the Context given at construction.
 */
package com.cyvitix.mini.ds.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvitix.mini.db.columns.LatestCategoryColumns;
import com.cyvitix.mini.ds.model.ArticleEntry;
import com.cyvitix.mini.ds.provider.LatestCategoryDataContentProvider;
import com.cyvitix.mini.util.IOUtil;
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.ws.response.WsResponseArticle;

import java.util.ArrayList;

/**
 * 「最新記事カテゴリ用」データアクセスオブジェクト。
 */
public final class LatestCategoryDao
{
  /**
   * Set once by the constructor; every method calls getContentResolver on it, so a null Context
   * fails on the first call.
   */
  Context context;

  /**
   * Built from the provider's authority plus the LATESTCATEGORY path and used by deleteAll and
   * insertArticle; the query methods ignore this field and use their Uri argument instead.
   */
  public final static Uri contentUri = Uri.parse("content://" + LatestCategoryDataContentProvider.authority + "/LATESTCATEGORY");

  public LatestCategoryDao(Context context)
  {
    this.context = context;
  }

  /**
   * 「最新記事カテゴリ用」のキャッシュデータを全て削除します。
   */
  public final void deleteAll()
  {
    // Null selection and arguments send no row filter to the provider, unlike queryByTag, which
    // filters on TAG.
    context.getContentResolver().delete(contentUri, null, null);
  }

  /**
   * WebAPIのレスポンスデータから「最新記事カテゴリ用」キャッシュデータを生成し、登録します。
   * 複数要素の項目はカンマ区切りで連結します。
   * @param article 記事データ
   * @param tag 検索タグ
   */
  public final void insertArticle(WsResponseArticle article, String tag)
  {
    ContentValues insertValue = new ContentValues();

    insertValue.put("ARTICLE_ID", article.idText);
    insertValue.put("TITLE", article.titleText);
    insertValue.put("BODY", article.bodyText);
    insertValue.put("TYPE", article.typeText);
    insertValue.put("CATEGORY", article.categoryText);

    // Stays null when tags is empty, so TAGS is stored as null, not as an empty string. Example:
    // tags a, b, c build "a", then "a,b", then "a,b,c"; a single tag is stored with no comma.
    String value = null;
    for (int i = 0; i < article.tags.size(); i++)
    {
      if (i == 0)
      {
        value = article.tags.get(i);
      }
      else
      {
        value = value + "," + article.tags.get(i);
      }
    }
    insertValue.put("TAGS", value);
    insertValue.put("SCORE", article.scoreText);
    insertValue.put("PAGEVIEW", article.pageViewsText);
    insertValue.put("LIKE_COUNT", article.likesCountText);
    insertValue.put("COMMENT_COUNT", article.commentsCountText);
    insertValue.put("URL", article.urlText);
    insertValue.put("URL_EMAIL", article.urlEmailText);
    insertValue.put("URL_FACEBOOK", article.urlFacebookText);
    insertValue.put("URL_TWITTER", article.urlTwitterText);

    // Each image adds exactly one entry to each of these six strings, so the k-th comma-separated
    // item in every PHOTO_ column belongs to the same image and readers must split them in step.
    // All six stay null when there are no images.
    String photoAsr = null;
    String photoAir = null;
    String photoAdr = null;
    String photoAtr = null;
    String photoArpr = null;
    String photoAgr = null;
    for (int i = 0; i < article.images.size(); i++)
    {
      if (i == 0)
      {
        photoAsr = article.images.get(i).asr;
        photoAir = article.images.get(i).air;
        photoAdr = article.images.get(i).adr;
        photoAtr = article.images.get(i).atr;
        photoArpr = article.images.get(i).arpr;
        photoAgr = article.images.get(i).agr;
      }
      else
      {
        photoAsr = photoAsr + "," + article.images.get(i).asr;
        photoAir = photoAir + "," + article.images.get(i).air;
        photoAdr = photoAdr + "," + article.images.get(i).adr;
        photoAtr = photoAtr + "," + article.images.get(i).atr;
        photoArpr = photoArpr + "," + article.images.get(i).arpr;
        photoAgr = photoAgr + "," + article.images.get(i).agr;
      }
    }
    insertValue.put("PHOTO_ASR", photoAsr);
    insertValue.put("PHOTO_AIR", photoAir);
    insertValue.put("PHOTO_ADR", photoAdr);
    insertValue.put("PHOTO_ATR", photoAtr);
    insertValue.put("PHOTO_ARPR", photoArpr);
    insertValue.put("PHOTO_AGR", photoAgr);
    // Copied from photoCountText as given; it is not derived from images.size().
    insertValue.put("PHOTO_COUNT", article.photoCountText);

    // Same parallel-column rule as the photos: one entry per video in each of the five strings,
    // all null when videos is empty.
    String videoType = null;
    String videoLink = null;
    String videoDescription = null;
    String videoId = null;
    String videoAvtr = null;
    for (int i = 0; i < article.videos.size(); i++)
    {
      if (i == 0)
      {
        videoType = article.videos.get(i).type;
        videoLink = article.videos.get(i).link;
        // Only video descriptions and, further down, related-article titles go through
        // StringUtil.escapeComma before joining; every other field is joined as it is.
        videoDescription = StringUtil.escapeComma(article.videos.get(i).description);
        videoId = article.videos.get(i).id;
        videoAvtr = article.videos.get(i).avtr;
      }
      else
      {
        videoType = videoType + "," + article.videos.get(i).type;
        videoLink = videoLink + "," + article.videos.get(i).link;
        videoDescription = videoDescription + "," + StringUtil.escapeComma(article.videos.get(i).description);
        videoId = videoId + "," + article.videos.get(i).id;
        videoAvtr = videoAvtr + "," + article.videos.get(i).avtr;
      }
    }
    insertValue.put("VIDEO_TYPE", videoType);
    insertValue.put("VIDEO_LINK", videoLink);
    insertValue.put("VIDEO_DESCRIPTION", videoDescription);
    insertValue.put("VIDEO_ID", videoId);
    insertValue.put("VIDEO_AVTR", videoAvtr);
    insertValue.put("VIDEO_COUNT", article.videoCountText);
    insertValue.put("PUBLISHED_TIME", article.publishedTimeText);

    // One entry per related article lands in each of these five columns, kept in list order so
    // position k matches across them.
    String relatedArticleId = null;
    String relatedArticleTitle = null;
    String relatedArticleCategory = null;
    String relatedArticleArpr = null;
    String relatedArticlePublishedTime = null;

    for (int i = 0; i < article.relatedArticles.size(); i++)
    {
      if (i == 0)
      {
        relatedArticleId = article.relatedArticles.get(i).id;
        relatedArticleTitle = StringUtil.escapeComma(article.relatedArticles.get(i).title);
        relatedArticleCategory = article.relatedArticles.get(i).category;
        relatedArticleArpr = article.relatedArticles.get(i).arpr;
        relatedArticlePublishedTime = article.relatedArticles.get(i).published_time;
      }
      else
      {
        relatedArticleId = relatedArticleId + "," + article.relatedArticles.get(i).id;
        relatedArticleTitle = relatedArticleTitle + "," + StringUtil.escapeComma(article.relatedArticles.get(i).title);
        relatedArticleCategory = relatedArticleCategory + "," + article.relatedArticles.get(i).category;
        relatedArticleArpr = relatedArticleArpr + "," + article.relatedArticles.get(i).arpr;
        relatedArticlePublishedTime = relatedArticlePublishedTime + "," + article.relatedArticles.get(i).published_time;
      }
    }

    insertValue.put("RELATED_ARTICLE_ID", relatedArticleId);
    insertValue.put("RELATED_ARTICLE_TITLE", relatedArticleTitle);
    insertValue.put("RELATED_ARTICLE_CATEGORY", relatedArticleCategory);
    insertValue.put("RELATED_ARTICLE_ARPR", relatedArticleArpr);
    insertValue.put("RELATED_ARTICLE_PUBLISHED_TIME", relatedArticlePublishedTime);

    // Three parallel columns with one entry per related tag; null when relatedTags is empty.
    String relatedTagKey = null;
    String relatedTagDisplayName = null;
    String relatedTagArtr = null;

    for (int i = 0; i < article.relatedTags.size(); i++)
    {
      if (i == 0)
      {
        relatedTagKey = article.relatedTags.get(i).key;
        relatedTagDisplayName = article.relatedTags.get(i).display_name;
        relatedTagArtr = article.relatedTags.get(i).artr;
      }
      else
      {
        relatedTagKey = relatedTagKey + "," + article.relatedTags.get(i).key;
        relatedTagDisplayName = relatedTagDisplayName + "," + article.relatedTags.get(i).display_name;
        relatedTagArtr = relatedTagArtr + "," + article.relatedTags.get(i).artr;
      }
    }
    insertValue.put("RELATED_TAG_KEY", relatedTagKey);
    insertValue.put("RELATED_TAG_DISPLAY_NAME", relatedTagDisplayName);
    insertValue.put("RELATED_TAG_ARTR", relatedTagArtr);

    insertValue.put("JSON_COMMENTS", article.jsonComments);
    insertValue.put("TITLE_TWITTER", article.titleTwitterText);
    // Stored verbatim; queryByTag later matches this column with equality, so the same string must
    // be given to find the row again.
    insertValue.put("TAG", tag);
    // The whole article becomes one row. This method deletes nothing before inserting, so removing
    // earlier rows is left to deleteAll or the provider.
    context.getContentResolver().insert(contentUri, insertValue);
  }

  /**
   * 「最新記事カテゴリ用」のキャッシュデータを取得します。
   * @param contentUri コンテンツURI
   * @param tag 検索タグ
   * @return 記事データ
   */
  public final ArrayList<ArticleEntry> queryByTag(Uri contentUri, String tag)
  {
    // The contentUri parameter shadows the static field, so this reads from whatever Uri the
    // caller passes. The selection binds tag as an argument to TAG=?, matching rows whose TAG
    // equals it.
    final Cursor cursor = context.getContentResolver().query(contentUri, LatestCategoryColumns.COLUMNS, "TAG=?", new String[] { tag }, null);
    try
    {
      // Positions on row 0 before the loop; each pass reads the current row and then advances, so
      // after the last row moveToNext just moves past the end.
      cursor.moveToFirst();
      int size = cursor.getCount();
      if (size == 0)
      {
        // An empty result gives a new empty list, never null.
        return new ArrayList<ArticleEntry>(0);
      }
      ArrayList<ArticleEntry> articleEntityList = new ArrayList<ArticleEntry>(size);
      for (int i = 0; i < size; i++)
      {
        articleEntityList.add(readEntity(cursor));
        cursor.moveToNext();
      }
      return articleEntityList;
    }
    finally
    {
      // Runs on every exit, including the early empty return and any exception from readEntity, so
      // the cursor is released in all cases.
      IOUtil.closeQuietly(cursor);
    }
  }

  /**
   * Cursorから記事データモデルを生成します。
   * @param cursor カーソル
   * @return 記事データ
   */
  private static ArticleEntry readEntity(final Cursor cursor)
  {
    // Columns are read by position, not by name, so index k must match the k-th entry of the
    // projection passed to query; reordering that projection without changing these indexes shifts
    // values into the wrong fields. Position 0 (id) is not one of the values insertArticle puts.
    ArticleEntry entity = new ArticleEntry();
    entity.id = cursor.getString(0);
    entity.articleId = cursor.getString(1);
    entity.title = cursor.getString(2);
    entity.body = cursor.getString(3);
    entity.type = cursor.getString(4);
    entity.category = cursor.getString(5);
    // Holds the comma-joined TAGS string as stored; it is not split back into a list here, nor are
    // the photo, video and related columns below.
    entity.tags = cursor.getString(6);
    entity.score = cursor.getString(7);
    entity.pageView = cursor.getString(8);
    entity.likeCount = cursor.getString(9);
    entity.commentCount = cursor.getString(10);
    entity.url = cursor.getString(11);
    entity.urlEmail = cursor.getString(12);
    entity.urlFacebook = cursor.getString(13);
    entity.urlTwitter = cursor.getString(14);
    entity.photoAsr = cursor.getString(15);
    entity.photoAir = cursor.getString(16);
    entity.photoAdr = cursor.getString(17);
    entity.photoAtr = cursor.getString(18);
    entity.photoArpr = cursor.getString(19);
    entity.photoAgr = cursor.getString(20);
    entity.photoCount = cursor.getString(21);
    entity.videoType = cursor.getString(22);
    entity.videoLink = cursor.getString(23);
    entity.videoDescription = cursor.getString(24);
    entity.videoId = cursor.getString(25);
    entity.videoAvtr = cursor.getString(26);
    entity.videoCount = cursor.getString(27);
    entity.publishedTime = cursor.getString(28);
    entity.relatedArticleId = cursor.getString(29);
    entity.relatedArticleTitle = cursor.getString(30);
    entity.relatedArticleCategory = cursor.getString(31);
    entity.relatedArticleArpr = cursor.getString(32);
    entity.relatedArticlePublishedTime = cursor.getString(33);
    entity.relatedTagKey = cursor.getString(34);
    entity.relatedTagDisplayName = cursor.getString(35);
    entity.relatedTagArtr = cursor.getString(36);
    entity.jsonComments = cursor.getString(37);
    entity.titleTwitter = cursor.getString(38);
    // Position 39 is the TAG value that queryByTag filters on.
    entity.tag = cursor.getString(39);

    return entity;
  }

  /**
   * 「最新記事カテゴリ用」のキャッシュデータを全件取得します。
   * @param contentUri コンテンツURI
   * @return 記事データ
   */
  public final ArrayList<ArticleEntry> queryAll(Uri contentUri)
  {
    ContentResolver cr = context.getContentResolver();

    // No selection, so every row the provider returns for the given Uri is read; the null sort
    // order leaves row order to the provider.
    final Cursor cursor = cr.query(contentUri, LatestCategoryColumns.COLUMNS, null, null, null);
    try
    {
      // Same read loop as queryByTag: start at row 0, read size rows, and close in finally.
      cursor.moveToFirst();
      int size = cursor.getCount();
      if (size == 0)
      {
        return new ArrayList<ArticleEntry>(0);
      }
      ArrayList<ArticleEntry> articleEntityList = new ArrayList<ArticleEntry>(size);
      for (int i = 0; i < size; i++)
      {
        articleEntityList.add(readEntity(cursor));
        cursor.moveToNext();
      }
      return articleEntityList;
    }
    finally
    {
      IOUtil.closeQuietly(cursor);
    }
  }

}
