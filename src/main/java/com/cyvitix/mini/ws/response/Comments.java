/*
 * Holds a comment's string fields plus a typed list of Replies, and makes them Parcelable.
 * writeToParcel and the Parcel constructor walk the fields in one fixed order, with the Replies
 * list placed between jsonReplies and score, and each side must mirror the other exactly. Each
 * nested reply is encoded by its own writeToParcel and rebuilt through Replies.CREATOR.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Comments implements Parcelable {

    public String commentId;
    public String commentDescription;
    /**
     * Stored and parcelled separately from the replies list; nothing in this class keeps the two
     * in step.
     */
    public String jsonReplies;

    public ArrayList<Replies> replies;

    public String score;

    public String userId;
    public String q;
    public String name;
    public String create_time;
    public String update_time;

    public Comments() {
        // EMPTY
    }

    public Comments(Parcel parcel) {
        commentId = parcel.readString();
        commentDescription = parcel.readString();
        jsonReplies = parcel.readString();

        // A fresh list is created before readTypedList fills it, so replies is non-null after
        // unparceling, even when it holds no elements.
        replies = new ArrayList<Replies>();
        parcel.readTypedList(replies, Replies.CREATOR);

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

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(commentId);
        parcel.writeString(commentDescription);
        parcel.writeString(jsonReplies);
        parcel.writeTypedList(replies);
        parcel.writeString(score);
        parcel.writeString(userId);
        parcel.writeString(q);
        parcel.writeString(name);
        parcel.writeString(create_time);
        parcel.writeString(update_time);
    }

    public static final Parcelable.Creator<Comments> CREATOR = new Parcelable.Creator<Comments>() {
        @Override
        public Comments createFromParcel(Parcel parcel) {
            return new Comments(parcel);
        }
        @Override
        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };

}
