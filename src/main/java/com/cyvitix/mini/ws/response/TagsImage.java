/*
 * Holds two string fields and makes them Parcelable. It writes aptr and then artr, and reads them
 * back in that same order through the Parcel constructor, which CREATOR calls.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

public class TagsImage implements Parcelable {

    public String aptr;
    public String artr;

    public TagsImage() {
        // EMPTY
    }

    /**
     * Reading artr before aptr would silently swap the two values, since the parcel keeps only
     * their order.
     */
    public TagsImage(Parcel parcel) {
        aptr = parcel.readString();
        artr = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(aptr);
        parcel.writeString(artr);
    }

    public static final Parcelable.Creator<TagsImage> CREATOR = new Parcelable.Creator<TagsImage>() {
        @Override
        public TagsImage createFromParcel(Parcel parcel) {
            return new TagsImage(parcel);
        }
        @Override
        public TagsImage[] newArray(int size) {
            return new TagsImage[size];
        }
    };

}
