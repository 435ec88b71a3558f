/*
 * Holds five string fields and a list of WsResponseArticle, made Parcelable with the strings
 * written and read first and the list last. Each article is encoded by its own writeToParcel and
 * rebuilt through WsResponseArticle.CREATOR. This class's CREATOR wraps the Parcel constructor for
 * single objects and sized arrays.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WsResponseArticleTopPost implements Parcelable {

    public String status;
    public String count;
    public String total_count;
    public String page;
    public String more_available;

    public ArrayList<WsResponseArticle> articleList;

    public WsResponseArticleTopPost() {
        // EMPTY
    }

    /**
     * The order must mirror writeToParcel. Because readTypedList is given a fresh ArrayList,
     * articleList is never null after this constructor.
     */
    public WsResponseArticleTopPost(Parcel parcel) {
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

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(status);
        parcel.writeString(count);
        parcel.writeString(total_count);
        parcel.writeString(page);
        parcel.writeString(more_available);

        // Written last, after more_available, matching where the constructor reads it.
        parcel.writeTypedList(articleList);
    }

    public static final Parcelable.Creator<WsResponseArticleTopPost> CREATOR = new Parcelable.Creator<WsResponseArticleTopPost>() {
        @Override
        public WsResponseArticleTopPost createFromParcel(Parcel parcel) {
            return new WsResponseArticleTopPost(parcel);
        }
        @Override
        public WsResponseArticleTopPost[] newArray(int size) {
            return new WsResponseArticleTopPost[size];
        }
    };

}
