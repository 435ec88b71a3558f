/*
 * Maps a category type string to its tag colour and tag drawable, and stores or reads a
 * per-category tag string in preferences under a key equal to the type. Every method compares the
 * type against a fixed set of literals with a constant-first equals, so a null or unknown type
 * falls through without error. SPECIAL is recognised only by the two preference methods; the
 * colour and drawable lookups treat it like any unknown type and return their defaults. A new
 * category needs a branch in each method that should know it.
 */
package com.cyvitix.mini.util;

import android.content.Context;

import com.cyvitix.mini.R;

/**
 * TOM!TOMユーティリティ
 */
public class TomUtil {

    /**
     * プライベートコンストラクタ
     */
    private TomUtil() {
    }

    /**
     * カテゴリ種別で背景色を取得。
     * 
     * @param type
     *            カテゴリ種別
     * @param context
     *            コンテキスト
     * @return 背景色
     */
    public static int setCategoryTagBackgroundColor(final String type, Context context) {
        // Read first as the fallback; a matching branch overwrites it, so a known type resolves
        // two colour resources, and any other value, including null, returns this one.
        int color = context.getResources().getColor(R.color.tom_category_tag_bg);

        // Comparisons are exact and case-sensitive, so "anime" or " ANIME" does not match and
        // yields the default colour.
        if ("ANIME".equals(type)) {
            color = context.getResources().getColor(R.color.tom_category_anime);
        } else if ("COSPLAY".equals(type)) {
            color = context.getResources().getColor(R.color.tom_category_cosplay);
        } else if ("EVENT".equals(type)) {
            color = context.getResources().getColor(R.color.tom_category_event);
        } else if ("FIGURE".equals(type)) {
            color = context.getResources().getColor(R.color.tom_category_figure);
        } else if ("FOOD".equals(type)) {
            color = context.getResources().getColor(R.color.tom_category_food);
        } else if ("GAME".equals(type)) {
            color = context.getResources().getColor(R.color.tom_category_game);
        } else if ("MANGA".equals(type)) {
            color = context.getResources().getColor(R.color.tom_category_manga);
        } else if ("MOVIE".equals(type)) {
            color = context.getResources().getColor(R.color.tom_category_movie);
        } else if ("MUSIC".equals(type)) {
            color = context.getResources().getColor(R.color.tom_category_music);
        } else if ("PRODUCT".equals(type)) {
            color = context.getResources().getColor(R.color.tom_category_product);
        } else if ("VOCALOID".equals(type)) {
            color = context.getResources().getColor(R.color.tom_category_vocaloid);
        } else if ("ART".equals(type)) {
            color = context.getResources().getColor(R.color.tom_category_art);
        }

        return color;
    }

    /**
     * カテゴリ種別で背景画像を取得。
     * 
     * @param type
     *            カテゴリ種別
     * @return 背景画像のリソースID
     */
    public static int setCategoryTagBackgroundImage(final String type) {
        // Fallback drawable ID for null, SPECIAL or any unlisted type; no Context is needed here
        // because only the R constant is returned, not the resolved resource.
        int id = R.drawable.common_tag_bg;

        if ("ANIME".equals(type)) {
            id = R.drawable.common_tag_anime;
        } else if ("COSPLAY".equals(type)) {
            id = R.drawable.common_tag_cosplay;
        } else if ("EVENT".equals(type)) {
            id = R.drawable.common_tag_event;
        } else if ("FIGURE".equals(type)) {
            id = R.drawable.common_tag_figure;
        } else if ("FOOD".equals(type)) {
            id = R.drawable.common_tag_food;
        } else if ("GAME".equals(type)) {
            id = R.drawable.common_tag_game;
        } else if ("MANGA".equals(type)) {
            id = R.drawable.common_tag_manga;
        } else if ("MOVIE".equals(type)) {
            id = R.drawable.common_tag_movie;
        } else if ("MUSIC".equals(type)) {
            id = R.drawable.common_tag_music;
        } else if ("PRODUCT".equals(type)) {
            // PRODUCT is paired with common_tag_battery rather than a drawable named after the
            // category, so renaming resources must keep this pairing.
            id = R.drawable.common_tag_battery;
        } else if ("VOCALOID".equals(type)) {
            id = R.drawable.common_tag_vocaloid;
        } else if ("ART".equals(type)) {
            id = R.drawable.common_tag_bg_art;
        }

        return id;
    }

    /**
     * カテゴリ種別毎に取得してきたタグをPrefsに保存。
     * 
     * @param context
     *            コンテキスト
     * @param type
     *            カテゴリタイプ
     * @param tags
     *            タグ文字列
     */
    public static void setCategoryTag(Context context, final String type, final String tags) {
        // The key written equals the type literal, e.g. type "GAME" stores tags under "GAME"; a
        // null or unlisted type returns without writing anything, and the caller gets no signal
        // that the tags were dropped.
        if ("SPECIAL".equals(type)) {
            PreferenceUtil.putString(context, "SPECIAL", tags);
        } else if ("ANIME".equals(type)) {
            PreferenceUtil.putString(context, "ANIME", tags);
        } else if ("COSPLAY".equals(type)) {
            PreferenceUtil.putString(context, "COSPLAY", tags);
        } else if ("EVENT".equals(type)) {
            PreferenceUtil.putString(context, "EVENT", tags);
        } else if ("FIGURE".equals(type)) {
            PreferenceUtil.putString(context, "FIGURE", tags);
        } else if ("FOOD".equals(type)) {
            PreferenceUtil.putString(context, "FOOD", tags);
        } else if ("GAME".equals(type)) {
            PreferenceUtil.putString(context, "GAME", tags);
        } else if ("MANGA".equals(type)) {
            PreferenceUtil.putString(context, "MANGA", tags);
        } else if ("MOVIE".equals(type)) {
            PreferenceUtil.putString(context, "MOVIE", tags);
        } else if ("MUSIC".equals(type)) {
            PreferenceUtil.putString(context, "MUSIC", tags);
        } else if ("PRODUCT".equals(type)) {
            PreferenceUtil.putString(context, "PRODUCT", tags);
        } else if ("VOCALOID".equals(type)) {
            PreferenceUtil.putString(context, "VOCALOID", tags);
        } else if ("ART".equals(type)) {
            PreferenceUtil.putString(context, "ART", tags);
        }
    }

    /**
     * カテゴリ種別毎にPrefsから取得してきたタグ文字列を取得。
     * 
     * @param context
     *            コンテキスト
     * @param type
     *            カテゴリタイプ
     * @return タグ文字列
     */
    public static String getCategoryTag(Context context, final String type) {
        // Stays null when the type is null or unlisted, so callers must handle null apart from
        // whatever PreferenceUtil returns for a key that was never written.
        String pref = null;

        if ("SPECIAL".equals(type)) {
            pref = PreferenceUtil.getString(context, "SPECIAL");
        } else if ("ANIME".equals(type)) {
            pref = PreferenceUtil.getString(context, "ANIME");
        } else if ("COSPLAY".equals(type)) {
            pref = PreferenceUtil.getString(context, "COSPLAY");
        } else if ("EVENT".equals(type)) {
            pref = PreferenceUtil.getString(context, "EVENT");
        } else if ("FIGURE".equals(type)) {
            pref = PreferenceUtil.getString(context, "FIGURE");
        } else if ("FOOD".equals(type)) {
            pref = PreferenceUtil.getString(context, "FOOD");
        } else if ("GAME".equals(type)) {
            pref = PreferenceUtil.getString(context, "GAME");
        } else if ("MANGA".equals(type)) {
            pref = PreferenceUtil.getString(context, "MANGA");
        } else if ("MOVIE".equals(type)) {
            pref = PreferenceUtil.getString(context, "MOVIE");
        } else if ("MUSIC".equals(type)) {
            pref = PreferenceUtil.getString(context, "MUSIC");
        } else if ("PRODUCT".equals(type)) {
            pref = PreferenceUtil.getString(context, "PRODUCT");
        } else if ("VOCALOID".equals(type)) {
            pref = PreferenceUtil.getString(context, "VOCALOID");
        } else if ("ART".equals(type)) {
            pref = PreferenceUtil.getString(context, "ART");
        }

        // Reading uses the same key that setCategoryTag wrote, so the pair round-trips for the
        // thirteen types both methods list.
        return pref;
    }
}
