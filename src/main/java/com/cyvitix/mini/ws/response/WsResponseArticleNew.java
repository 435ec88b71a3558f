/*
 * Holds five string fields plus two lists, one of WsResponseArticle and one of WsResponseSpecial,
 * and makes them Parcelable. Both sides handle the strings first, then articleList, then
 * specialList, and each list element uses its own class's writeToParcel and CREATOR. Swapping the
 * two list reads would make WsResponseSpecial.CREATOR parse article data, since the two element
 * layouts differ.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WsResponseArticleNew implements Parcelable {

    public String status;
    public String count;
    public String total_count;
    public String page;
    public String more_available;

    public ArrayList<WsResponseArticle> articleList;
    public ArrayList<WsResponseSpecial> specialList;

    public WsResponseArticleNew() {
        // EMPTY
    }

    public WsResponseArticleNew(Parcel parcel) {
        status = parcel.readString();
        count = parcel.readString();
        total_count = parcel.readString();
        page = parcel.readString();
        more_available = parcel.readString();

        articleList = new ArrayList<WsResponseArticle>();
        parcel.readTypedList(articleList, WsResponseArticle.CREATOR);

        // Created empty before readTypedList fills it, like articleList, so both lists are
        // non-null after unparceling.
        specialList = new ArrayList<WsResponseSpecial>();
        parcel.readTypedList(specialList, WsResponseSpecial.CREATOR);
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
        // Must follow articleList, matching the read order in the Parcel constructor.
        parcel.writeTypedList(specialList);
    }

    public static final Parcelable.Creator<WsResponseArticleNew> CREATOR = new Parcelable.Creator<WsResponseArticleNew>() {
        @Override
        public WsResponseArticleNew createFromParcel(Parcel parcel) {
            return new WsResponseArticleNew(parcel);
        }
        @Override
        public WsResponseArticleNew[] newArray(int size) {
            return new WsResponseArticleNew[size];
        }
    };

}
