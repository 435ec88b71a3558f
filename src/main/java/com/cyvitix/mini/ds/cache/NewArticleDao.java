/*
 * Stores article responses from the web API in a content provider table for new articles and reads
 * them back as ArticleEntry objects. insertArticle turns each list in a WsResponseArticle into
 * comma-joined strings, one column per element field, so a row holds a whole article plus the
 * caller's tag. queryByTag and queryAll fetch rows and hand each cursor position to readEntity,
 * which copies columns 0 to 39 into an ArticleEntry by index. Writes and deletes use the fixed
 * contentUri, while queries use their Uri argument, all through the ContentResolver of the stored
 * Context.
 */
package com.cyvitix.mini.ds.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvitix.mini.db.columns.NewArticleColumns;
import com.cyvitix.mini.ds.model.ArticleEntry;
import com.cyvitix.mini.ds.provider.NewArticleDataContentProvider;
import com.cyvitix.mini.util.IOUtil;
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.ws.response.WsResponseArticle;

import java.util.ArrayList;

/**
 * 「新着記事用」データアクセスオブジェクト。
 */
public final class NewArticleDao
{
  /**
   * Assigned once in the constructor; each method gets its ContentResolver from it.
   */
  Context context;

  /**
   * Provider authority plus the NEWARTICLE path; deleteAll and insertArticle use it, while
   * queryByTag and queryAll query the Uri they are given.
   */
  public final static Uri contentUri = Uri.parse("content://" + NewArticleDataContentProvider.authority + "/NEWARTICLE");

  public NewArticleDao(Context context)
  {
    this.context = context;
  }

  /**
   * 「新着記事用」のキャッシュデータを全て削除します。
   */
  public final void deleteAll()
  {
    // Sends no selection or arguments, so the provider gets no row filter for this Uri.
    context.getContentResolver().delete(contentUri, null, null);
  }

  /**
   * WebAPIのレスポンスデータから「新着記事用」キャッシュデータを生成し、登録します。
   * 複数要素の項目はカンマ区切りで連結します。
   * @param article 記事データ
   * @param tag 検索タグ
   */
  public final void insertArticle(WsResponseArticle article, String tag)
  {
    final ContentValues insertValue = new ContentValues();
    insertValue.put("ARTICLE_ID", article.idText);
    insertValue.put("TITLE", article.titleText);
    insertValue.put("BODY", article.bodyText);
    insertValue.put("TYPE", article.typeText);
    insertValue.put("CATEGORY", article.categoryText);

    // Null until the first tag is read, so an empty tag list stores TAGS as null. Example: tags x
    // and y give "x" then "x,y".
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

    // Every image appends one item to all six strings, so item k in each PHOTO_ column comes from
    // image k; with no images all six stay null.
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
    // Taken from photoCountText directly, not computed from the images list.
    insertValue.put("PHOTO_COUNT", article.photoCountText);

    // Five strings built in step from videos, one item per video each, null when the list is
    // empty.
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
        // Descriptions, like related-article titles below, are passed through
        // StringUtil.escapeComma before joining; the other fields are joined unchanged.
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

    // Five columns filled in step from relatedArticles, item k of each belonging to article k.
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

    // Key, display name and artr of each related tag are appended in the same order, so the three
    // columns line up item by item.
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
    // Kept verbatim as the key that queryByTag compares with equality.
    insertValue.put("TAG", tag);
    // One insert per call with all values in a single row; earlier rows are not removed here.
    context.getContentResolver().insert(contentUri, insertValue);
  }

  /**
   * 「新着記事用」のキャッシュデータを取得します。
   * @param contentUri コンテンツURI
   * @param tag 検索タグ
   * @return 記事データ
   */
  public final ArrayList<ArticleEntry> queryByTag(Uri contentUri, String tag)
  {
    // The Uri comes from the parameter, which hides the static contentUri. tag is bound to the
    // TAG=? placeholder rather than built into the selection text.
    final Cursor cursor = context.getContentResolver().query(contentUri, NewArticleColumns.COLUMNS, "TAG=?", new String[] { tag }, null);
    try
    {
      // Moves to row 0 first; the loop then reads and advances size times, ending one step past
      // the last row.
      cursor.moveToFirst();
      int size = cursor.getCount();
      if (size == 0)
      {
        // No matching rows give a fresh empty list rather than null.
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
      // Closes the cursor on the normal return, the empty return and any exception.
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
    // Each field is read by column index, so the indexes must follow the order of the projection
    // given to query; changing one without the other puts values into the wrong fields. Index 0
    // (id) is not among the columns insertArticle writes.
    final ArticleEntry entity = new ArticleEntry();
    entity.id = cursor.getString(0);
    entity.articleId = cursor.getString(1);
    entity.title = cursor.getString(2);
    entity.body = cursor.getString(3);
    entity.type = cursor.getString(4);
    entity.category = cursor.getString(5);
    // Still the comma-joined string written by insertArticle; the joined photo, video and related
    // columns that follow are also copied unsplit.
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
    // Index 39 is the TAG column used as the queryByTag filter.
    entity.tag = cursor.getString(39);

    return entity;
  }

  /**
   * 「新着記事用」のキャッシュデータを全件取得します。
   * @param contentUri コンテンツURI
   * @return 記事データ
   */
  public final ArrayList<ArticleEntry> queryAll(Uri contentUri)
  {
    // No selection and no sort order, so every provider row for the Uri is returned in the
    // provider's own order.
    final Cursor cursor = context.getContentResolver().query(contentUri, NewArticleColumns.COLUMNS, null, null, null);
    try
    {
      // Same cursor walk as queryByTag: start at row 0, read size rows, close in finally.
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
