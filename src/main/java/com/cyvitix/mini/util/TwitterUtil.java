/*
 * Builds twitter4j clients set up with the app's consumer credentials and keeps the user's OAuth
 * access token and secret in preferences. getTwitterInstance relies on loadAccessToken, via
 * hasAccessToken, to attach a stored token. A token saved by storeAccessToken is therefore picked
 * up by the next client built, and doTwitterLogout blanks both values so later loads return null.
 */
package com.cyvitix.mini.util;

import android.app.Activity;

import com.cyvitix.mini.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Twitterユーティリティ
 */
public class TwitterUtil {

    /**
     * プライベートコンストラクタ
     */
    private TwitterUtil() {
    }

    /**
     * Twitterのインスタンスを取得。
     * 
     * @param activity
     *            アクティビティ
     * @return Twitterのインスタンス
     */
    public static Twitter getTwitterInstance(Activity activity) {
        // Consumer key and secret come from string resources and are set on every instance,
        // whether or not the user has signed in.
        final String consumerKey = activity.getString(R.string.twitter_consumer_key);
        final String consumerSecret = activity.getString(R.string.twitter_consumer_secret);
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);

        // The check and the load each read both preference values, so the pair is read twice;
        // without a stored token the client carries only consumer credentials.
        if (TwitterUtil.hasAccessToken(activity)) {
            twitter.setOAuthAccessToken(TwitterUtil.loadAccessToken(activity));
        }

        return twitter;
    }

    /**
     * アクセストークンとシークレットを保存。
     * 
     * @param activity
     *            アクティビティ
     * @param accessToken
     *            アクセストークン
     */
    public static void storeAccessToken(Activity activity, AccessToken accessToken) {
        // Both keys must be written, because loadAccessToken returns null if either value is
        // empty.
        PreferenceUtil.putString(activity.getApplicationContext(), "TWITTER_ACCESS_TOKEN",
                accessToken.getToken());
        PreferenceUtil.putString(activity.getApplicationContext(), "TWITTER_ACCESS_SECRET",
                accessToken.getTokenSecret());
    }

    /**
     * アクセストークンとシークレットを読込。<br/>
     * <br/>
     * ※なければnullを返す。
     * 
     * @param activity
     *            アクティビティ
     * @return アクセストークン
     */
    public static AccessToken loadAccessToken(Activity activity) {
        final String token = PreferenceUtil.getString(activity.getApplicationContext(), "TWITTER_ACCESS_TOKEN");
        final String secret = PreferenceUtil.getString(activity.getApplicationContext(), "TWITTER_ACCESS_SECRET");

        return (StringUtil.isEmpty(token) || StringUtil.isEmpty(secret)) ? null : new AccessToken(token, secret);
    }

    /**
     * アクセストークンを保持しているかどうか。
     * 
     * @param activity
     *            アクティビティ
     * @return 保持しているかどうか
     */
    public static boolean hasAccessToken(Activity activity) {
        return null != TwitterUtil.loadAccessToken(activity);
    }

    /**
     * ログアウト。
     * 
     * @param activity
     *            アクティビティ
     */
    public static void doTwitterLogout(Activity activity) {
        // Writing empty strings rather than removing the keys is what signs out: loadAccessToken
        // checks each value with StringUtil.isEmpty and returns null if either is empty.
        PreferenceUtil.putString(activity.getApplicationContext(), "TWITTER_ACCESS_TOKEN", "");
        PreferenceUtil.putString(activity.getApplicationContext(), "TWITTER_ACCESS_SECRET", "");
    }

}
