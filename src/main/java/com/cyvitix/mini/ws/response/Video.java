/*
 * Holds five string fields and makes them Parcelable. writeToParcel and the Parcel constructor
 * both use the order type, link, description, id, avtr. Article and special responses hold lists
 * of it and rebuild them through CREATOR.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Video implements Parcelable {

    public String type;
    public String link;
    public String description;
    public String id;
    public String avtr;

    public Video() {
        // EMPTY
    }

    /**
     * Reads strings by position, so inserting a field requires the same insertion at the same spot
     * in writeToParcel.
     */
    public Video(Parcel parcel) {
        type = parcel.readString();
        link = parcel.readString();
        description = parcel.readString();
        id = parcel.readString();
        avtr = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(link);
        parcel.writeString(description);
        parcel.writeString(id);
        parcel.writeString(avtr);
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel parcel) {
            return new Video(parcel);
        }
        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

}
