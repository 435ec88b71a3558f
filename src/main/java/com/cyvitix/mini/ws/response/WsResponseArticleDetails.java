/*
 * Wraps the same five string fields and WsResponseArticle list as the category response, with an
 * identical parcel layout. The strings come first, then the list, written by writeTypedList and
 * read back through WsResponseArticle.CREATOR. As a distinct class, its CREATOR only rebuilds
 * objects of this type.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WsResponseArticleDetails implements Parcelable {

    public String status;
    public String count;
    public String total_count;
    /**
     * page and more_available are kept as strings; nothing here parses them.
     */
    public String page;
    public String more_available;

    public ArrayList<WsResponseArticle> articleList;

    public WsResponseArticleDetails() {
        // EMPTY
    }

    public WsResponseArticleDetails(Parcel parcel) {
        status = parcel.readString();
        count = parcel.readString();
        total_count = parcel.readString();
        page = parcel.readString();
        more_available = parcel.readString();

        // Reading the list before the five strings, or changing their order here alone, would
        // misalign every later value written by writeToParcel.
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

    public static final Parcelable.Creator<WsResponseArticleDetails> CREATOR = new Parcelable.Creator<WsResponseArticleDetails>() {
        @Override
        public WsResponseArticleDetails createFromParcel(Parcel parcel) {
            return new WsResponseArticleDetails(parcel);
        }
        @Override
        public WsResponseArticleDetails[] newArray(int size) {
            return new WsResponseArticleDetails[size];
        }
    };

}
