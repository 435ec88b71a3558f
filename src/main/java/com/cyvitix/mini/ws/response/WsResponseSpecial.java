/*
 * Holds the same set of article fields as WsResponseArticle, including typed lists of
 * ArticlesImage, Video, RelatedArticle and RelatedTag, and makes them Parcelable. The Parcel
 * constructor and writeToParcel share one order, with titleTwitterText moved to the very end. Its
 * parcel layout therefore differs from WsResponseArticle's, and neither class can read the other's
 * data. WsResponseArticleNew stores a list of these and restores it through this class's CREATOR.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WsResponseSpecial implements Parcelable {

    public String idText;
    public String titleText;
    public String bodyText;
    public String typeText;
    public String categoryText;
    public ArrayList<String> tags;
    public String scoreText;
    public String pageViewsText;
    public String likesCountText;
    public String commentsCountText;
    public String urlText;
    public String urlEmailText;
    public String urlFacebookText;
    public String urlTwitterText;
    public ArrayList<ArticlesImage> images;

    // Not written to the parcel
    public String photoCountText;

    public ArrayList<Video> videos;

    public String videoCountText;

    public String publishedTimeText;
    public ArrayList<RelatedArticle> relatedArticles;
    public ArrayList<RelatedTag> relatedTags;
    public String jsonComments;
    /**
     * Placed last on both the write and the read side; moving it on one side only would shift it
     * into another field's slot.
     */
    public String titleTwitterText;

    public WsResponseSpecial() {
        // EMPTY
    }

    /**
     * photoCountText is skipped on both sides, so it is null on a rebuilt instance. The four typed
     * lists start as fresh ArrayLists before readTypedList fills them, so they are non-null
     * afterwards.
     */
    public WsResponseSpecial(Parcel parcel) {
        idText = parcel.readString();
        titleText = parcel.readString();
        bodyText = parcel.readString();
        typeText = parcel.readString();
        categoryText = parcel.readString();
        // createStringArrayList is the counterpart of writeStringList in writeToParcel; plain
        // strings need no CREATOR.
        tags = parcel.createStringArrayList();
        scoreText = parcel.readString();
        pageViewsText = parcel.readString();
        likesCountText = parcel.readString();
        commentsCountText = parcel.readString();
        urlText = parcel.readString();
        urlEmailText = parcel.readString();
        urlFacebookText = parcel.readString();
        urlTwitterText = parcel.readString();

        images = new ArrayList<ArticlesImage>();
        parcel.readTypedList(images, ArticlesImage.CREATOR);

        videos = new ArrayList<Video>();
        parcel.readTypedList(videos, Video.CREATOR);

        videoCountText = parcel.readString();

        publishedTimeText = parcel.readString();

        relatedArticles = new ArrayList<RelatedArticle>();
        parcel.readTypedList(relatedArticles, RelatedArticle.CREATOR);

        relatedTags = new ArrayList<RelatedTag>();
        parcel.readTypedList(relatedTags, RelatedTag.CREATOR);

        // jsonComments stays a string here; no Comments objects are built from it.
        jsonComments = parcel.readString();

        titleTwitterText = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument i is not used, and each nested list element is written by its own class's
     * writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(idText);
        parcel.writeString(titleText);
        parcel.writeString(bodyText);
        parcel.writeString(typeText);
        parcel.writeString(categoryText);
        parcel.writeStringList(tags);
        parcel.writeString(scoreText);
        parcel.writeString(pageViewsText);
        parcel.writeString(likesCountText);
        parcel.writeString(commentsCountText);
        parcel.writeString(urlText);
        parcel.writeString(urlEmailText);
        parcel.writeString(urlFacebookText);
        parcel.writeString(urlTwitterText);
        parcel.writeTypedList(images);
        parcel.writeTypedList(videos);
        parcel.writeString(videoCountText);
        parcel.writeString(publishedTimeText);
        parcel.writeTypedList(relatedArticles);
        parcel.writeTypedList(relatedTags);
        parcel.writeString(jsonComments);

        parcel.writeString(titleTwitterText);
    }

    public static final Parcelable.Creator<WsResponseSpecial> CREATOR = new Parcelable.Creator<WsResponseSpecial>() {
        @Override
        public WsResponseSpecial createFromParcel(Parcel parcel) {
            return new WsResponseSpecial(parcel);
        }
        @Override
        public WsResponseSpecial[] newArray(int size) {
            return new WsResponseSpecial[size];
        }
    };

}
