/*
 * Names the 40 columns of the ONECATEGORY table in the order OneCategoryDbHelper creates them,
 * starting from _id. The array index of a name equals its cursor column index, e.g. 2 TITLE, 5
 * CATEGORY and 28 PUBLISHED_TIME. These are the indexes ArticleCursorAdapter reads, so adding a
 * name must go at the end to keep them valid.
 */
package com.cyvitix.mini.db.columns;

import android.provider.BaseColumns;

public interface OneCategoryColumns extends BaseColumns {
    public static final String[] COLUMNS = {
    	_ID,
        "ARTICLE_ID",
        "TITLE",
        "BODY",
        "TYPE",
        "CATEGORY",
        "TAGS",
        "SCORE",
        "PAGEVIEW",
        "LIKE_COUNT",
        "COMMENT_COUNT",
        "URL",
        "URL_EMAIL",
        "URL_FACEBOOK",
        "URL_TWITTER",
        "PHOTO_ASR",
        "PHOTO_AIR",
        "PHOTO_ADR",
        "PHOTO_ATR",
        "PHOTO_ARPR",
        "PHOTO_AGR",
        "PHOTO_COUNT",
        "VIDEO_TYPE",
        "VIDEO_LINK",
        "VIDEO_DESCRIPTION",
        "VIDEO_ID",
        "VIDEO_AVTR",
        "VIDEO_COUNT",
        "PUBLISHED_TIME",
    	"RELATED_ARTICLE_ID",
    	"RELATED_ARTICLE_TITLE",
    	"RELATED_ARTICLE_CATEGORY",
    	"RELATED_ARTICLE_ARPR",
    	"RELATED_ARTICLE_PUBLISHED_TIME",
    	"RELATED_TAG_KEY",
    	"RELATED_TAG_DISPLAY_NAME",
    	"RELATED_TAG_ARTR",
    	"JSON_COMMENTS",
    	"TITLE_TWITTER",
    	"TAG"
    };
}
