/*
 * Holds six string fields for a related item and makes them Parcelable by writing and reading them
 * in one fixed order. WsResponseArticle and WsResponseSpecial store lists of it and rebuild those
 * lists through CREATOR.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

public class RelatedArticle implements Parcelable {

    public String id;
    public String title;
    public String title_for_twitter;
    public String category;
    public String arpr;
    public String published_time;

    public RelatedArticle() {
        // EMPTY
    }

    /**
     * Reads in the order writeToParcel writes: id, title, title_for_twitter, category, arpr,
     * published_time. A new field has to be added at the same position on both sides.
     */
    public RelatedArticle(Parcel parcel) {
        id = parcel.readString();
        title = parcel.readString();
        title_for_twitter = parcel.readString();
        category = parcel.readString();
        arpr = parcel.readString();
        published_time = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(title_for_twitter);
        parcel.writeString(category);
        parcel.writeString(arpr);
        parcel.writeString(published_time);
    }

    public static final Parcelable.Creator<RelatedArticle> CREATOR = new Parcelable.Creator<RelatedArticle>() {
        @Override
        public RelatedArticle createFromParcel(Parcel parcel) {
            return new RelatedArticle(parcel);
        }
        @Override
        public RelatedArticle[] newArray(int size) {
            return new RelatedArticle[size];
        }
    };

}
