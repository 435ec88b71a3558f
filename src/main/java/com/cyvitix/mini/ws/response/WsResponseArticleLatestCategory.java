/*
 * Pairs five string fields with a list of WsResponseArticle and makes the whole response
 * Parcelable. The strings are written and read first, in one order, and the list last. Nested
 * articles go through their own writeToParcel and WsResponseArticle.CREATOR. The layout matches
 * the category and details responses field for field, but each class keeps its own copy of the
 * code.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WsResponseArticleLatestCategory implements Parcelable {

    public String status;
    public String count;
    public String total_count;
    public String page;
    public String more_available;

    public ArrayList<WsResponseArticle> articleList;

    public WsResponseArticleLatestCategory() {
        // EMPTY
    }

    public WsResponseArticleLatestCategory(Parcel parcel) {
        status = parcel.readString();
        count = parcel.readString();
        total_count = parcel.readString();
        page = parcel.readString();
        more_available = parcel.readString();

        articleList = new ArrayList<WsResponseArticle>();
        parcel.readTypedList(articleList, WsResponseArticle.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument i is unused. The list is written with writeTypedList, which records its
     * length before the elements so that readTypedList knows how many to rebuild.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(status);
        parcel.writeString(count);
        parcel.writeString(total_count);
        parcel.writeString(page);
        parcel.writeString(more_available);

        parcel.writeTypedList(articleList);
    }

    public static final Parcelable.Creator<WsResponseArticleLatestCategory> CREATOR = new Parcelable.Creator<WsResponseArticleLatestCategory>() {
        @Override
        public WsResponseArticleLatestCategory createFromParcel(Parcel parcel) {
            return new WsResponseArticleLatestCategory(parcel);
        }
        @Override
        public WsResponseArticleLatestCategory[] newArray(int size) {
            return new WsResponseArticleLatestCategory[size];
        }
    };

}
