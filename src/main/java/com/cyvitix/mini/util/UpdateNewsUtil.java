/*
 * Keeps the time of the last news refresh in preferences under one long key and decides from it
 * whether a refresh is due, with 0 meaning never refreshed. Stamping the current time suppresses
 * refreshes for the next four hours, and clearing the stamp back to 0 makes the next check report
 * true.
 */
package com.cyvitix.mini.util;

import android.content.Context;

/**
 * ニュース更新ユーティリティ
 */
public final class UpdateNewsUtil {

    /** 更新間隔 */
    public static final long UPDATE_INTERVAL_FOR_NEWS = (1000 * 60 * 60 * 4); // 4時間

    /** 最後に更新した時刻のデフォルト値 */
    public static final long EMPTY_LAST_UPDATED_TIME = 0;

    /**
     * プライベートコンストラクタ
     */
    private UpdateNewsUtil() {
    }

    /**
     * 最後に更新した時刻（ミリ秒）を保存。
     * 
     * @param context
     *            コンテキスト
     * @param time
     *            時刻
     */
    public static void setLastUpdatedTimeForNews(Context context, long time) {
        PreferenceUtil.putLong(context, "LAST_UPDATED_TIME_FOR_NEWS", time);
    }

    /**
     * 最後に更新した時刻（ミリ秒）を今の時刻に。
     * 
     * @param context
     *            コンテキスト
     */
    public static void setNowToLastUpdatedTimeForNews(Context context) {
        setLastUpdatedTimeForNews(context, System.currentTimeMillis());
    }

    /**
     * 最後に更新した時刻（ミリ秒）を消去。
     * 
     * @param context
     *            コンテキスト
     */
    public static void removeLastUpdatedTimeForNews(Context context) {
        setLastUpdatedTimeForNews(context, EMPTY_LAST_UPDATED_TIME);
    }

    /**
     * Prefsから最後に更新した時刻（ミリ秒）を取得。
     * 
     * @param context
     *            コンテキスト
     * @return 最後に更新した時刻（ミリ秒）
     */
    public static long lastUpdatedTimeForNews(Context context) {
        return PreferenceUtil.getLong(context, "LAST_UPDATED_TIME_FOR_NEWS", EMPTY_LAST_UPDATED_TIME);
    }

    /**
     * ニュース情報の更新が必要かどうか。
     * 
     * @param context
     *            コンテキスト
     * @return ニュース情報の更新が必要かどうか
     */
    public static Boolean isNeededToUpdateNews(Context context) {
        final long now = System.currentTimeMillis();
        final long lastUpdated = lastUpdatedTimeForNews(context);

        if (lastUpdated == EMPTY_LAST_UPDATED_TIME) {
            return true;
        }

        // Example: last refresh at 10:00 and now 13:59 gives 3h59m, below 14,400,000 ms, so false;
        // at exactly 14:00 the difference equals the interval and the result is true. A clock set
        // backwards gives a negative difference and false until it catches up.
        return (now - lastUpdated) < UPDATE_INTERVAL_FOR_NEWS ? false : true;
    }

}
