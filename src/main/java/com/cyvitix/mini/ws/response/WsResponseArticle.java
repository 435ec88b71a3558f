/*
 * Holds one article's string fields together with typed lists of ArticlesImage, Video,
 * RelatedArticle and RelatedTag, and makes the whole tree Parcelable. writeToParcel walks the
 * fields in a fixed order and hands each nested list to writeTypedList, which calls each element's
 * own writeToParcel. The Parcel constructor reads in that same order and uses each element class's
 * CREATOR. Several list responses keep an ArrayList of these and rebuild it through this class's
 * CREATOR, so a read/write mismatch here corrupts every article in those lists.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WsResponseArticle implements Parcelable {

    public String idText;
    public String titleText;
    public String titleTwitterText;
    public String bodyText;
    public String typeText;
    public String categoryText;
    /**
     * Its elements are plain strings, so tags goes through writeStringList and
     * createStringArrayList rather than the typed-list calls.
     */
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
    /**
     * Kept as a string; this class never turns it into Comments objects.
     */
    public String jsonComments;

    public WsResponseArticle() {
        // EMPTY
    }

    /**
     * photoCountText is neither read nor written, so an instance rebuilt here has it null until
     * something sets it. Each of the four nested lists is created empty before readTypedList fills
     * it, so all four are non-null after unparceling.
     */
    public WsResponseArticle(Parcel parcel) {
        idText = parcel.readString();
        titleText = parcel.readString();
        titleTwitterText = parcel.readString();
        bodyText = parcel.readString();
        typeText = parcel.readString();
        categoryText = parcel.readString();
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

        jsonComments = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument i is not used. The order here defines the parcel layout: titleTwitterText
     * sits third, whereas WsResponseSpecial writes it last, so the two classes' parcels are not
     * interchangeable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(idText);
        parcel.writeString(titleText);
        parcel.writeString(titleTwitterText);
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
    }

    public static final Parcelable.Creator<WsResponseArticle> CREATOR = new Parcelable.Creator<WsResponseArticle>() {
        @Override
        public WsResponseArticle createFromParcel(Parcel parcel) {
            return new WsResponseArticle(parcel);
        }
        @Override
        public WsResponseArticle[] newArray(int size) {
            return new WsResponseArticle[size];
        }
    };

}
