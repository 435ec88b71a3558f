/*
 * Builds Crouton messages for the two error states, with library styles and durations, and returns
 * them without showing them.
 */
package com.cyvitix.mini.util;

import android.app.Activity;

import com.cyvitix.mini.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class NotificationViewUtil {

    // 引数受け取りの無いprivate constructor
    private NotificationViewUtil() {

    }

    // インターネット接続が無い場合のエラー用のNotificationView作成
    public static Crouton makeNoInternetConnectionMessage(Activity activity) {
        // The two messages differ only in the string resource, the style and the duration.
        Configuration options = new Configuration.Builder()
                .setDuration(10080000).build();
        // The alert uses a fixed duration set here, while the update error below uses the
        // library's short duration.
        return Crouton.makeText(activity, R.string.no_internet_connection, Style.ALERT)
                .setConfiguration(options);
    }

    // アップデート失敗時用のNotificationView作成
    public static Crouton makeUpdateFailedMessage(Activity activity) {
        Configuration options = new Configuration.Builder()
                .setDuration(Configuration.DURATION_SHORT).build();
        return Crouton.makeText(activity, R.string.sync_parse_error, Style.INFO)
                .setConfiguration(options);
    }
}
