/*
 * Holds a reply's eight string fields and makes them Parcelable. Comments writes its replies list
 * with writeTypedList and reads it back through this class's CREATOR. The write and read sides
 * list the fields in one shared order.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Replies implements Parcelable {

    public String commentId;
    public String commentDescription;
    public String score;
    public String userId;
    public String q;
    public String name;
    public String create_time;
    public String update_time;

    public Replies() {
        // EMPTY
    }

    /**
     * The order matches Comments without jsonReplies and replies. The two classes share no code,
     * so a layout change in one is not reflected in the other.
     */
    public Replies(Parcel parcel) {
        commentId = parcel.readString();
        commentDescription = parcel.readString();
        score = parcel.readString();
        userId = parcel.readString();
        q = parcel.readString();
        name = parcel.readString();
        create_time = parcel.readString();
        update_time = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay the exact mirror of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(commentId);
        parcel.writeString(commentDescription);
        parcel.writeString(score);
        parcel.writeString(userId);
        parcel.writeString(q);
        parcel.writeString(name);
        parcel.writeString(create_time);
        parcel.writeString(update_time);
    }

    public static final Parcelable.Creator<Replies> CREATOR = new Parcelable.Creator<Replies>() {
        @Override
        public Replies createFromParcel(Parcel parcel) {
            return new Replies(parcel);
        }
        @Override
        public Replies[] newArray(int size) {
            return new Replies[size];
        }
    };

}
