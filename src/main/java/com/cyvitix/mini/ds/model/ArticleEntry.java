/*
 * Plain holder for one row of the article table, with public mutable fields and no methods, so
 * callers read and write it directly and must parse numeric columns such as score or page views
 * themselves.
 */
package com.cyvitix.mini.ds.model;

/**
 * 
 * 記事テーブルの1行.
 * 
 */
public final class ArticleEntry {

	/**
	 * Every field holds one column as text. List columns (tags, photos, videos, related articles
	 * and tags) hold their entries joined with ",".
	 */
	public String id;
	public String articleId;
	public String title;
	public String body;
	public String type;
	public String category;
	public String tags;
	public String score;
	public String pageView;
	public String likeCount;
	public String commentCount;
	public String url;
	public String urlEmail;
	public String urlFacebook;
	public String urlTwitter;
	public String photoAsr;
	public String photoAir;
	public String photoAdr;
	public String photoAtr;
	public String photoArpr;
	public String photoAgr;
	/**
	 * Holds a count as text; nothing in this class checks it against the entries in the photo
	 * columns.
	 */
	public String photoCount;
	public String videoType;
	public String videoLink;
	public String videoDescription;
	public String videoId;
	public String videoAvtr;
	public String videoCount;
	public String publishedTime;
	public String relatedArticleId;
	public String relatedArticleTitle;
	public String relatedArticleCategory;
	public String relatedArticleArpr;
	public String relatedArticlePublishedTime;
	public String relatedTagKey;
	public String relatedTagDisplayName;
	public String relatedTagArtr;
	public String jsonComments;
	public String titleTwitter;
	/**
	 * Separate from tags, and nothing here keeps the two in step.
	 */
	public String tag;

}
