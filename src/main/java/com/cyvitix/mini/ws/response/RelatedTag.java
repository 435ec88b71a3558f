/*
 * Holds three string fields and makes them Parcelable, writing key, display_name and artr in order
 * and reading them back in that same order. Article responses keep lists of it and restore them
 * via CREATOR.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

public class RelatedTag implements Parcelable {

    public String key;
    public String display_name;
    public String artr;

    public RelatedTag() {
        // EMPTY
    }

    /**
     * Reordering these reads without the same change in writeToParcel would swap values between
     * fields.
     */
    public RelatedTag(Parcel parcel) {
        key = parcel.readString();
        display_name = parcel.readString();
        artr = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(key);
        parcel.writeString(display_name);
        parcel.writeString(artr);
    }

    public static final Parcelable.Creator<RelatedTag> CREATOR = new Parcelable.Creator<RelatedTag>() {
        @Override
        public RelatedTag createFromParcel(Parcel parcel) {
            return new RelatedTag(parcel);
        }
        @Override
        public RelatedTag[] newArray(int size) {
            return new RelatedTag[size];
        }
    };

}
