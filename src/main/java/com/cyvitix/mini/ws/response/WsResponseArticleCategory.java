/*
 * Holds a paged list response: five string fields for status, counts, page and more_available,
 * then an ArrayList of WsResponseArticle. The Parcel constructor and writeToParcel handle the five
 * strings first and the list last. Each article is encoded by its own writeToParcel and rebuilt
 * through WsResponseArticle.CREATOR.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WsResponseArticleCategory implements Parcelable {

    public String status;
    public String count;
    public String total_count;
    public String page;
    public String more_available;

    public ArrayList<WsResponseArticle> articleList;

    public WsResponseArticleCategory() {
        // EMPTY
    }

    public WsResponseArticleCategory(Parcel parcel) {
        status = parcel.readString();
        count = parcel.readString();
        total_count = parcel.readString();
        page = parcel.readString();
        more_available = parcel.readString();

        // articleList is created before readTypedList fills it, so it is non-null after
        // unparceling. count is stored as received and is not checked against the list size.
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

        parcel.writeTypedList(articleList);
    }

    public static final Parcelable.Creator<WsResponseArticleCategory> CREATOR = new Parcelable.Creator<WsResponseArticleCategory>() {
        @Override
        public WsResponseArticleCategory createFromParcel(Parcel parcel) {
            return new WsResponseArticleCategory(parcel);
        }
        @Override
        public WsResponseArticleCategory[] newArray(int size) {
            return new WsResponseArticleCategory[size];
        }
    };

}
