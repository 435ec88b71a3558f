/*
 * Stores the notification time and notification type as strings in preferences under
 * "NOTIFICATION_TIME" and "NOTIFICATION_TYPE". A saved time is also written to the current Parse
 * installation, but the type stays local. The type is kept as one of three constant strings and
 * converted to and from the indexes 0 to 2 that a list choice uses.
 */
package com.cyvitix.mini.util;

import android.content.Context;

import com.parse.ParseInstallation;

import java.util.ArrayList;

public class NotificationUtil {

    // 引数受け取りの無いprivate constructor
    private NotificationUtil() {

    }

    // 通知時間の取得
    public static String getNotificationTime(Context context) {
        return PreferenceUtil.getString(context, "NOTIFICATION_TIME");
    }

    // 通知時間の選択肢リスト取得
    public static ArrayList<String> getNotificationTimeList() {
        // Yields 48 entries in half-hour steps, from "00:00", "00:30" up to "23:30".
        ArrayList<String> list = new ArrayList<String>();

        String[] minutes = { "00", "30" };

        int minutesLength = minutes.length;
        for (int hour = 0; hour < 24; hour++) {
            for (int minuteIndex = 0; minuteIndex < minutesLength; minuteIndex++) {
                if (hour < 10) {
                    // Adds a leading zero by hand for single-digit hours, e.g. hour 9 with "30"
                    // gives "09:30"; hours from 10 already have two digits.
                    list.add(String.format("0%d:%s", hour, minutes[minuteIndex])); // 0時から9時までは0を付け加える
                } else {
                    list.add(String.format("%d:%s", hour, minutes[minuteIndex])); // 10時から23時まではそのまま
                }
            }
        }

        return list;
    }

    // 通知時間の保存
    public static void saveNotificationTime(Context context, String time) {
        // ローカルに保存
        PreferenceUtil.putString(context, "NOTIFICATION_TIME", time);

        // Parseに時間のみ保存
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The local value is written first; saveInBackground returns without waiting for Parse.
        installation.put("notificationTime", time);
        installation.saveInBackground();
    }

    // 保存された通知時間が無い場合のデフォルト通知時間保存
    public static void saveDefaultNotificationTimeIfEmpty(Context context) {
        // The "10:00" default goes through saveNotificationTime, so it is also sent to Parse. The
        // comparison assumes getString returns a non-null string.
        if (PreferenceUtil.getString(context, "NOTIFICATION_TIME").equals("")) {
            saveNotificationTime(context, "10:00");
        }
    }

    // 通知タイプの取得
    public static String getNotificationType(Context context) {
        return PreferenceUtil.getString(context, "NOTIFICATION_TYPE");
    }

    // インデックスからインデックスに対応した通知タイプを取得
    public static String getNotificationTypeByIndex(int index) {
        String value;

        // Index 0 is enabled, 1 is enabled without vibration and 2 is disabled. Any other index,
        // e.g. -1 or 3, falls back to enabled.
        switch (index) {
        case 0:
            value = "NOTIFICATION_TYPE_ENABLED";
            break;
        case 1:
            value = "NOTIFICATION_TYPE_ENABLED_NO_VIBRATION";
            break;
        case 2:
            value = "NOTIFICATION_TYPE_DISABLED";
            break;
        default:
            value = "NOTIFICATION_TYPE_ENABLED";
        }

        return value;
    }

    // 保存されている現在の通知タイプのインデックスを取得
    public static int getIndexByCurrentNotificationType(Context context) {
        return getIndexByNotificationType(getNotificationType(context));
    }

    // 通知タイプからインデックスを取得
    public static int getIndexByNotificationType(String notificationType) {
        // Inverse of getNotificationTypeByIndex. A null or unknown string gives 0 because equals
        // is called on the literal, so indexes 0 to 2 map back to themselves.
        int index = 0;

        if ("NOTIFICATION_TYPE_ENABLED".equals(notificationType)) {
            index = 0;
        } else if ("NOTIFICATION_TYPE_ENABLED_NO_VIBRATION".equals(notificationType)) {
            index = 1;
        } else if ("NOTIFICATION_TYPE_DISABLED".equals(notificationType)) {
            index = 2;
        }

        return index;
    }


    // 通知タイプの保存
    public static void saveNotificationType(Context context, String type) {
        PreferenceUtil.putString(context, "NOTIFICATION_TYPE", type);
    }

    // インデックスに対応した通知タイプの保存
    public static void saveNotificationTypeByIndex(Context context, int index) {
        PreferenceUtil
                .putString(context, "NOTIFICATION_TYPE", getNotificationTypeByIndex(index));
    }

    // 保存された通知タイプが無い場合のデフォルト通知タイプの保存
    public static void saveDefaultNotificationTypeIfEmpty(Context context) {
        // Unlike the default time, the default type is saved only locally.
        if (getNotificationType(context).equals("")) {
            PreferenceUtil.putString(context, "NOTIFICATION_TYPE",
                    "NOTIFICATION_TYPE_ENABLED");
        }
    }
}
