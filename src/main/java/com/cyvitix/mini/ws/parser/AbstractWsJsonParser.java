/*
 * Turns JSON text from a web service into response objects. The nested interfaces hold the JSON
 * key names for each section. parseArticle and parseSpecial walk a top-level array and fill one
 * response object per element, passing photos, videos, related articles and related tags to the
 * smaller static parsers below. Scalar reads go through isExist and getString, so a missing or
 * JSON-null key becomes an empty string instead of an exception. A key that holds the wrong kind
 * of value for getJSONArray or getJSONObject still throws JSONException. Every member is static
 * and keeps no state, so subclasses call these helpers directly from their own parse methods.
 */
package com.cyvitix.mini.ws.parser;

import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.ws.response.ArticlesImage;
import com.cyvitix.mini.ws.response.RelatedArticle;
import com.cyvitix.mini.ws.response.RelatedTag;
import com.cyvitix.mini.ws.response.TagsImage;
import com.cyvitix.mini.ws.response.Video;
import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseSpecial;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and key constants, so subclasses gain these methods without creating
 * any instance.
 */
public abstract class AbstractWsJsonParser {

	/**
	 * Keys read at the top level of each response; ARTICLES, SPECIALS and TAGS name the arrays the
	 * parsers iterate over.
	 */
	public interface Root {
		public static final String STATUS = "status";
		public static final String COUNT = "count";
		public static final String TOTAL_COUNT = "total_count";
		public static final String PAGE = "page";
		public static final String MORE_AVAILABLE = "more_available";
		public static final String TAGS = "tags";
		public static final String ARTICLES = "articles";
		public static final String SPECIALS = "specials";
	}

	public interface Tags {
		public static final String KEY = "key";
		public static final String DISPLAY_NAME = "display_name";
		public static final String IMAGES = "images";
	}

	/**
	 * Each variant key maps to an object whose SOURCE string is the value kept in TagsImage.
	 */
	public interface TagsImages {
		public static final String APTR = "aptr";
		public static final String ARTR = "artr";
		public static final String SOURCE = "source";
	}

	/**
	 * Mirrors Articles without the related-item keys, so parseSpecial reads those two keys through
	 * the Articles constants.
	 */
	public interface Special {
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String TITLE_TWITTER = "title_for_twitter";
		public static final String BODY = "body";
		public static final String TYPE = "type";
		public static final String CATEGORY = "category";
		public static final String SCORE = "score";
		public static final String PAGE_VIEWS = "page_views";
		public static final String LIKES_COUNT = "likes_count";
		public static final String COMMENTS_COUNT = "comments_count";
		public static final String URL = "url";
		public static final String URL_FOR_ANDROID_EMAIL = "url_for_android_email";
		public static final String URL_FOR_ANDROID_FACEBOOK = "url_for_android_facebook";
		public static final String URL_FOR_ANDROID_TWITTER = "url_for_android_twitter";
		public static final String PHOTO_COUNT = "photo_count";
		public static final String VIDEO_COUNT = "video_count";
		public static final String PHOTOS = "photos";
		public static final String IMAGES = "images";
		public static final String PUBLISHED_AT = "published_at";
		public static final String PUBLISHED_TIME = "published_time";
		public static final String VIDEOS = "videos";
		public static final String TAGS = "tags";
		public static final String COMMENTS = "comments";
	}

	public interface Articles {
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String TITLE_TWITTER = "title_for_twitter";
		public static final String BODY = "body";
		public static final String TYPE = "type";
		public static final String CATEGORY = "category";
		public static final String SCORE = "score";
		public static final String PAGE_VIEWS = "page_views";
		public static final String LIKES_COUNT = "likes_count";
		public static final String COMMENTS_COUNT = "comments_count";
		public static final String URL = "url";
		public static final String URL_FOR_ANDROID_EMAIL = "url_for_android_email";
		public static final String URL_FOR_ANDROID_FACEBOOK = "url_for_android_facebook";
		public static final String URL_FOR_ANDROID_TWITTER = "url_for_android_twitter";
		public static final String PHOTO_COUNT = "photo_count";
		public static final String VIDEO_COUNT = "video_count";
		public static final String PHOTOS = "photos";
		public static final String IMAGES = "images";
		public static final String PUBLISHED_AT = "published_at";
		public static final String PUBLISHED_TIME = "published_time";
		public static final String VIDEOS = "videos";
		public static final String TAGS = "tags";
		public static final String COMMENTS = "comments";
		public static final String RELATED_ARTICLES = "related_articles";
		public static final String RELATED_TAGS = "related_tags";
	}

	/**
	 * Each variant key maps to a nested object, and parseArticlesImage keeps only that object's
	 * SOURCE string.
	 */
	public interface Images {
		public static final String SOURCE = "source";
		public static final String ASR = "asr";
		public static final String AIR = "air";
		public static final String ADR = "adr";
		public static final String ATR = "atr";
		public static final String ARPR = "arpr";
		public static final String AGR = "agr";
	}

	public interface Comments {
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String Q = "q";
		public static final String SOURCE = "source";
		public static final String DESCRIPTION = "description";
		public static final String SCORE = "score";
		public static final String CREATED_TIME = "created_time";
		public static final String UPDATED_TIME = "updated_time";
		public static final String USER = "user";
		public static final String AVATARS = "avatars";
		public static final String REPLIES = "replies";
	}

	/**
	 * AVTR is looked up inside the IMAGES object, and SOURCE inside AVTR, so the image URL sits
	 * two levels below the video.
	 */
	public interface Videos {
		public static final String AVTR = "avtr";
		public static final String IMAGES = "images";
		public static final String LINK = "link";
		public static final String TYPE = "type";
		public static final String ID = "id";
		public static final String DESCRIPTION = "description";
		public static final String SOURCE = "source";
	}

	/**
	 * ARPR and SOURCE are read only from the images of the first photo in PHOTOS.
	 */
	public interface RelatedArticles {
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String TITLE_TWITTER = "title_for_twitter";
		public static final String PUBLISHED_TIME = "published_time";
		public static final String CATEGORY = "category";
		public static final String PHOTOS = "photos";
		public static final String IMAGES = "images";
		public static final String ARPR = "arpr";
		public static final String SOURCE = "source";
	}

	public interface RelatedTags {
		public static final String KEY = "key";
		public static final String DISPLAY_NAME = "display_name";
		public static final String IMAGES = "images";
		public static final String ARTR = "artr";
		public static final String SOURCE = "source";
	}

	/**
	 * Requires an "articles" array of objects in jObject; if it is absent, getJSONArray throws
	 * JSONException. Output order matches array order. Scalar fields become "" when missing or
	 * null. The list fields and jsonComments are assigned only when their key exists, so otherwise
	 * they keep whatever WsResponseArticle sets by default.
	 */
	public static ArrayList<WsResponseArticle> parseArticle(JSONObject jObject) throws JSONException {
		final JSONArray jsonArticles = jObject.getJSONArray(Root.ARTICLES);
		final int size = jsonArticles.length();
		// Presized to the array length because every element yields exactly one WsResponseArticle.
		final ArrayList<WsResponseArticle> result = new ArrayList<WsResponseArticle>(size);
		for (int i = 0; i < size; i++) {
			final WsResponseArticle wra = new WsResponseArticle();

			final JSONObject child = jsonArticles.getJSONObject(i);

			wra.idText = getString(child, Articles.ID);
			wra.titleText = getString(child, Articles.TITLE);
			wra.titleTwitterText = getString(child, Articles.TITLE_TWITTER);
			wra.bodyText = getString(child, Articles.BODY);
			wra.typeText = getString(child, Articles.TYPE);
			wra.categoryText = getString(child, Articles.CATEGORY);
			wra.scoreText = getString(child, Articles.SCORE);
			wra.pageViewsText = getString(child, Articles.PAGE_VIEWS);
			wra.likesCountText = getString(child, Articles.LIKES_COUNT);
			wra.commentsCountText = getString(child, Articles.COMMENTS_COUNT);
			wra.urlText = getString(child, Articles.URL);
			wra.urlEmailText = getString(child, Articles.URL_FOR_ANDROID_EMAIL);
			wra.urlFacebookText = getString(child, Articles.URL_FOR_ANDROID_FACEBOOK);
			wra.urlTwitterText = getString(child, Articles.URL_FOR_ANDROID_TWITTER);
			wra.photoCountText = getString(child, Articles.PHOTO_COUNT);
			wra.videoCountText = getString(child, Articles.VIDEO_COUNT);
			wra.publishedTimeText = getString(child, Articles.PUBLISHED_TIME);

			if (isExist(child, Articles.TAGS)) {
				final JSONArray tags = child.getJSONArray(Articles.TAGS);
				final int tagsCount = tags.length();
				final ArrayList<String> tagStrings = new ArrayList<String>(tagsCount);
				for (int j = 0; j < tagsCount; j++) {
					tagStrings.add(tags.getString(j));
				}
				wra.tags = tagStrings;
			}

			// Photos without an images object are skipped, so the list can be shorter than the
			// array. For example, three photos where the second lacks images give two entries.
			// photoCountText still comes from the server field, not from this list.
			if (isExist(child, Articles.PHOTOS)) {
				final JSONArray photos = child.getJSONArray(Articles.PHOTOS);
				final int photosCount = photos.length();
				final ArrayList<ArticlesImage> imagesList = new ArrayList<ArticlesImage>(photosCount);
				for (int k = 0; k < photosCount; k++) {
					final JSONObject photoJson = photos.getJSONObject(k);
					if (isExist(photoJson, Articles.IMAGES)) {
						final ArticlesImage image = parseArticlesImage(photoJson.getJSONObject(Articles.IMAGES));
						imagesList.add(image);
					}
				}
				wra.images = imagesList;
			}

			// A video is kept only if it has images, because parseVideo calls getJSONObject on
			// that key and would throw otherwise.
			if (isExist(child, Articles.VIDEOS)) {
				final JSONArray videos = child.getJSONArray(Articles.VIDEOS);
				final int videosCount = videos.length();
				final ArrayList<Video> video = new ArrayList<Video>(videosCount);
				for (int l = 0; l < videosCount; l++) {
					final JSONObject videoJson = videos.getJSONObject(l);
					if (isExist(videoJson, Articles.IMAGES)) {
						video.add(parseVideo(videoJson));
					}
				}
				wra.videos = video;
			}

			// Unlike photos and videos, no element is skipped here, so each related article gives
			// one entry even when most of its fields are absent.
			if (isExist(child, Articles.RELATED_ARTICLES)) {
				final JSONArray relatedArticles = child.getJSONArray(Articles.RELATED_ARTICLES);
				final int relatedArticlesCount = relatedArticles.length();
				final ArrayList<RelatedArticle> relatedArticleList = new ArrayList<RelatedArticle>(
						relatedArticlesCount);
				for (int m = 0; m < relatedArticlesCount; m++) {
					JSONObject relatedArticlesJson = relatedArticles.getJSONObject(m);
					final RelatedArticle relatedArticle = parseRelatedArticle(relatedArticlesJson);
					relatedArticleList.add(relatedArticle);
				}
				wra.relatedArticles = relatedArticleList;
			}

			if (isExist(child, Articles.RELATED_TAGS)) {
				final JSONArray relatedTags = child.getJSONArray(Articles.RELATED_TAGS);
				final int relatedTagsCount = relatedTags.length();
				final ArrayList<RelatedTag> relatedTagList = new ArrayList<RelatedTag>(relatedTagsCount);
				for (int n = 0; n < relatedTagsCount; n++) {
					JSONObject relatedTagsJson = relatedTags.getJSONObject(n);
					final RelatedTag relatedTag = parseRelatedTag(relatedTagsJson);
					relatedTagList.add(relatedTag);
				}
				wra.relatedTags = relatedTagList;
			}

			// Comments are not parsed here; the array is re-serialized and stored as JSON text.
			if (isExist(child, Articles.COMMENTS)) {
				wra.jsonComments = child.getJSONArray(Articles.COMMENTS).toString();
			}

			result.add(wra);
		}
		return result;
	}

	/**
	 * Same walk as parseArticle, but over the "specials" array and into WsResponseSpecial. A
	 * missing "specials" key throws JSONException, so callers check for it first.
	 */
	public static ArrayList<WsResponseSpecial> parseSpecial(JSONObject jObject) throws JSONException {
		final JSONArray jsonSpecials = jObject.getJSONArray(Root.SPECIALS);
		final int size = jsonSpecials.length();
		final ArrayList<WsResponseSpecial> result = new ArrayList<WsResponseSpecial>(size);
		for (int i = 0; i < size; i++) {
			final WsResponseSpecial wra = new WsResponseSpecial();

			final JSONObject child = jsonSpecials.getJSONObject(i);

			wra.idText = getString(child, Special.ID);
			wra.titleText = getString(child, Special.TITLE);
			wra.titleTwitterText = getString(child, Special.TITLE_TWITTER);
			wra.bodyText = getString(child, Special.BODY);
			wra.typeText = getString(child, Special.TYPE);
			wra.categoryText = getString(child, Special.CATEGORY);
			wra.scoreText = getString(child, Special.SCORE);
			wra.pageViewsText = getString(child, Special.PAGE_VIEWS);
			wra.likesCountText = getString(child, Special.LIKES_COUNT);
			wra.commentsCountText = getString(child, Special.COMMENTS_COUNT);
			wra.urlText = getString(child, Special.URL);
			wra.urlEmailText = getString(child, Special.URL_FOR_ANDROID_EMAIL);
			wra.urlFacebookText = getString(child, Special.URL_FOR_ANDROID_FACEBOOK);
			wra.urlTwitterText = getString(child, Special.URL_FOR_ANDROID_TWITTER);
			wra.photoCountText = getString(child, Special.PHOTO_COUNT);
			wra.videoCountText = getString(child, Special.VIDEO_COUNT);
			wra.publishedTimeText = getString(child, Special.PUBLISHED_TIME);

			if (isExist(child, Special.TAGS)) {
				final JSONArray tags = child.getJSONArray(Special.TAGS);
				final int tagsCount = tags.length();
				final ArrayList<String> tagStrings = new ArrayList<String>(tagsCount);
				for (int j = 0; j < tagsCount; j++) {
					tagStrings.add(tags.getString(j));
				}
				wra.tags = tagStrings;
			}

			if (isExist(child, Special.PHOTOS)) {
				final JSONArray photos = child.getJSONArray(Special.PHOTOS);
				final int photosCount = photos.length();
				final ArrayList<ArticlesImage> imagesList = new ArrayList<ArticlesImage>(photosCount);
				for (int k = 0; k < photosCount; k++) {
					final JSONObject photoJson = photos.getJSONObject(k);
					if (isExist(photoJson, Special.IMAGES)) {
						final ArticlesImage image = parseArticlesImage(photoJson.getJSONObject(Special.IMAGES));
						imagesList.add(image);
					}
				}
				wra.images = imagesList;
			}

			if (isExist(child, Special.VIDEOS)) {
				final JSONArray videos = child.getJSONArray(Special.VIDEOS);
				final int videosCount = videos.length();
				final ArrayList<Video> video = new ArrayList<Video>(videosCount);
				for (int l = 0; l < videosCount; l++) {
					final JSONObject videoJson = videos.getJSONObject(l);
					if (isExist(videoJson, Special.IMAGES)) {
						video.add(parseVideo(videoJson));
					}
				}
				wra.videos = video;
			}

			// Special defines no related-item keys, so the Articles constants are used for both
			// related lists.
			if (isExist(child, Articles.RELATED_ARTICLES)) {
				final JSONArray relatedArticles = child.getJSONArray(Articles.RELATED_ARTICLES);
				final int relatedArticlesCount = relatedArticles.length();
				final ArrayList<RelatedArticle> relatedArticleList = new ArrayList<RelatedArticle>(
						relatedArticlesCount);
				for (int m = 0; m < relatedArticlesCount; m++) {
					JSONObject relatedArticlesJson = relatedArticles.getJSONObject(m);
					final RelatedArticle relatedArticle = parseRelatedArticle(relatedArticlesJson);
					relatedArticleList.add(relatedArticle);
				}
				wra.relatedArticles = relatedArticleList;
			}

			if (isExist(child, Articles.RELATED_TAGS)) {
				final JSONArray relatedTags = child.getJSONArray(Articles.RELATED_TAGS);
				final int relatedTagsCount = relatedTags.length();
				final ArrayList<RelatedTag> relatedTagList = new ArrayList<RelatedTag>(relatedTagsCount);
				for (int n = 0; n < relatedTagsCount; n++) {
					JSONObject relatedTagsJson = relatedTags.getJSONObject(n);
					final RelatedTag relatedTag = parseRelatedTag(relatedTagsJson);
					relatedTagList.add(relatedTag);
				}
				wra.relatedTags = relatedTagList;
			}

			if (isExist(child, Special.COMMENTS)) {
				wra.jsonComments = child.getJSONArray(Special.COMMENTS).toString();
			}

			result.add(wra);
		}
		return result;
	}

	/**
	 * Each of the six variant keys is optional. A variant that is present gets its source string,
	 * or "" if that has no source. An absent variant leaves its field as constructed. A variant
	 * present but not an object throws JSONException.
	 */
	public static ArticlesImage parseArticlesImage(JSONObject images) throws JSONException {
		final ArticlesImage image = new ArticlesImage();
		if (isExist(images, Images.ASR)) {
			image.asr = getString(images.getJSONObject(Images.ASR), Images.SOURCE);
		}
		if (isExist(images, Images.AIR)) {
			image.air = getString(images.getJSONObject(Images.AIR), Images.SOURCE);
		}
		if (isExist(images, Images.ADR)) {
			image.adr = getString(images.getJSONObject(Images.ADR), Images.SOURCE);
		}
		if (isExist(images, Images.ATR)) {
			image.atr = getString(images.getJSONObject(Images.ATR), Images.SOURCE);
		}
		if (isExist(images, Images.ARPR)) {
			image.arpr = getString(images.getJSONObject(Images.ARPR), Images.SOURCE);
		}
		if (isExist(images, Images.AGR)) {
			image.agr = getString(images.getJSONObject(Images.AGR), Images.SOURCE);
		}

		return image;
	}

	/**
	 * Same pattern as parseArticlesImage, limited to the two tag image variants.
	 */
	public static TagsImage parseTagsImage(JSONObject images) throws JSONException {
		final TagsImage image = new TagsImage();

		if (isExist(images, TagsImages.APTR)) {
			image.aptr = getString(images.getJSONObject(TagsImages.APTR), TagsImages.SOURCE);
		}
		if (isExist(images, TagsImages.ARTR)) {
			image.artr = getString(images.getJSONObject(TagsImages.ARTR), TagsImages.SOURCE);
		}

		return image;
	}

	/**
	 * The isExist checks mean absent scalar keys leave the Video fields as constructed rather than
	 * setting them to "". Callers must make sure IMAGES exists, as both list parsers do before
	 * calling.
	 */
	public static Video parseVideo(JSONObject videoJson) throws JSONException {
		final Video video = new Video();
		if (isExist(videoJson, Videos.TYPE)) {
			video.type = getString(videoJson, Videos.TYPE);
		}
		if (isExist(videoJson, Videos.LINK)) {
			video.link = getString(videoJson, Videos.LINK);
		}
		if (isExist(videoJson, Videos.DESCRIPTION)) {
			video.description = getString(videoJson, Videos.DESCRIPTION);
		}
		if (isExist(videoJson, Videos.ID)) {
			video.id = getString(videoJson, Videos.ID);
		}
		// Throws JSONException when images is missing or not an object.
		final JSONObject images = videoJson.getJSONObject(Videos.IMAGES);
		if (isExist(images, Videos.AVTR)) {
			video.avtr = getString(images.getJSONObject(Videos.AVTR), Videos.SOURCE);
		}
		return video;
	}

	/**
	 * Scalar keys follow the same present-only pattern as parseVideo. Only the first photo is
	 * examined; later photos never affect arpr.
	 */
	public static RelatedArticle parseRelatedArticle(JSONObject json) throws JSONException {
		final RelatedArticle relatedArticle = new RelatedArticle();
		if (isExist(json, RelatedArticles.ID)) {
			relatedArticle.id = getString(json, RelatedArticles.ID);
		}
		if (isExist(json, RelatedArticles.TITLE)) {
			relatedArticle.title = getString(json, RelatedArticles.TITLE);
		}
		if (isExist(json, RelatedArticles.TITLE_TWITTER)) {
			relatedArticle.title_for_twitter = getString(json, RelatedArticles.TITLE_TWITTER);
		}
		if (isExist(json, RelatedArticles.PUBLISHED_TIME)) {
			relatedArticle.published_time = getString(json, RelatedArticles.PUBLISHED_TIME);
		}
		if (isExist(json, RelatedArticles.CATEGORY)) {
			relatedArticle.category = getString(json, RelatedArticles.CATEGORY);
		}
		if (isExist(json, RelatedArticles.PHOTOS)) {
			JSONArray photos = json.getJSONArray(RelatedArticles.PHOTOS);
			// An empty photos array leaves arpr unset rather than failing on index 0.
			if (photos.length() != 0) {
				JSONObject photoJSON = photos.getJSONObject(0);
				if (isExist(photoJSON, RelatedArticles.IMAGES)) {
					JSONObject photo = photoJSON.getJSONObject(RelatedArticles.IMAGES);
					// Once images exists, ARPR is required: getJSONObject throws if it is missing,
					// although a missing SOURCE inside it just gives "".
					relatedArticle.arpr = getString(photo.getJSONObject(RelatedArticles.ARPR),
							RelatedArticles.SOURCE);
				}
			}
		}
		return relatedArticle;
	}

	/**
	 * The artr value is set only when both images and its ARTR object are present; otherwise it
	 * stays as constructed.
	 */
	public static RelatedTag parseRelatedTag(JSONObject json) throws JSONException {
		final RelatedTag relatedTag = new RelatedTag();
		if (isExist(json, RelatedTags.KEY)) {
			relatedTag.key = getString(json, RelatedTags.KEY);
		}
		if (isExist(json, RelatedTags.DISPLAY_NAME)) {
			relatedTag.display_name = getString(json, RelatedTags.DISPLAY_NAME);
		}
		if (isExist(json, RelatedTags.IMAGES)) {
			JSONObject images = json.getJSONObject(RelatedTags.IMAGES);
			if (isExist(images, RelatedTags.ARTR)) {
				relatedTag.artr = getString(images.getJSONObject(RelatedTags.ARTR), RelatedTags.SOURCE);
			}
		}

		return relatedTag;
	}

	/**
	 * Returns false both when the key is absent and when it is present with JSON null, for example
	 * {"a":null}.
	 */
	public static boolean isExist(JSONObject jObject, String key) {
		return jObject.has(key) && !jObject.isNull(key);
	}

	/**
	 * Gives "" for a missing or null key, so callers can store the result without null checks.
	 */
	public static String getString(JSONObject jObject, String key) throws JSONException {
		return isExist(jObject, key) ? jObject.getString(key) : "";
	}

	/**
	 * Falls back when the key is missing, null, or holds a string StringUtil.isEmpty rejects. For
	 * example, {"k":""} returns defaultValue and {"k":"x"} returns "x".
	 */
	public static String getStringDefaultValue(JSONObject jObject, String key, String defaultValue)
			throws JSONException {
		if (isExist(jObject, key)) {
			String str = jObject.getString(key);
			if (!StringUtil.isEmpty(str)) {
				return str;
			}
		}
		return defaultValue;
	}

	/**
	 * Gives 0 for a missing or null key; a value that is present but not numeric makes getInt
	 * throw JSONException.
	 */
	public static int getInt(JSONObject jObject, String key) throws JSONException {
		return isExist(jObject, key) ? jObject.getInt(key) : 0;
	}
}
