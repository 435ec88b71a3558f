/*
 * Names the six columns of the TAG table in the order TagDbHelper creates them, starting with _id.
 */
package com.cyvitix.mini.db.columns;

import android.provider.BaseColumns;

public interface TagColumns extends BaseColumns {
    public static final String[] COLUMNS = {
    	_ID,
        "VALUE",
    	"DISPLAY_NAME",
        "PHOTO_APTR",
        "PHOTO_ARTR",
        "TAG"
    };
}
