/*
 * Records page views by appending an object id to a comma-separated string kept in preferences
 * under "PV_COUNT_UP".
 */
package com.cyvitix.mini.util;

import android.content.Context;

public class PvCountUpUtil {

    // 引数受け取りの無いprivate constructor
    private PvCountUpUtil() {

    }

    // ローカルに保存されているPV集計を更新
    public static void putPvCountUp(Context context, String objectId) {
        // 現在の値取得
        String currentPvCountUp = PreferenceUtil.getString(context, "PV_COUNT_UP");

        // 現在の値に情報追加
        String addedPvCountUp;
        // E.g. "a1" stored plus "b2" gives "a1,b2". Repeat views append the same id again, and ids
        // are not escaped.
        if (!StringUtil.isEmpty(currentPvCountUp)) {
            // 空ではない場合はカンマ区切りで追加
            addedPvCountUp = currentPvCountUp + "," + objectId;
        } else {
            // 空だった場合はそのまま
            addedPvCountUp = objectId;
        }

        // 値の保存
        PreferenceUtil.putString(context, "PV_COUNT_UP", addedPvCountUp);
    }
}
