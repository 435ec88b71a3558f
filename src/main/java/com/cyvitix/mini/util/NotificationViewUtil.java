package com.cyvitix.mini.util;

import android.app.Activity;

import com.cyvitix.mini.R;

import b.a.a.a.a.a_2;
import b.a.a.a.a.b_2;
import b.a.a.a.a.f;

public class NotificationViewUtil {

    // 引数受け取りの無いprivate constructor
    private NotificationViewUtil() {

    }

    // インターネット接続が無い場合のエラー用のNotificationView作成
    public static b_2 makeNoInternetConnectionMessage(Activity activity) {
        // The two messages differ only in the string resource, the f constant and the value passed
        // to the options builder.
        a_2 options = new a_2.a_3()
                .a(10080000).a();
        return b_2.a(activity, R.string.no_internet_connection, f.a)
                .a(options);
    }

    // アップデート失敗時用のNotificationView作成
    public static b_2 makeUpdateFailedMessage(Activity activity) {
        a_2 options;
        options = new a_2.a_3()
                .a(3000).a();
        return b_2.a(activity, R.string.sync_parse_error, f.b_4)
                .a(options);
    }
}
