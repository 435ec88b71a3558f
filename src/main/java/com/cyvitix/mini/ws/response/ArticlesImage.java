/*
 * Carries six string fields and makes them Parcelable. writeToParcel writes them in declaration
 * order, and the Parcel constructor reads them back in that same order, because a parcel stores
 * values by position, not by name. CREATOR rebuilds single instances and sized arrays, and parent
 * classes pass it to readTypedList.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticlesImage implements Parcelable {

    public String asr;
    public String air;
    public String adr;

    public String atr;
    public String arpr;
    public String agr;

    public ArticlesImage() {
        // EMPTY
    }

    /**
     * Must read exactly as many strings as writeToParcel writes, in the same order; a mismatch
     * shifts every later value into the wrong field.
     */
    public ArticlesImage(Parcel parcel) {
        asr = parcel.readString();
        air = parcel.readString();
        adr = parcel.readString();
        atr = parcel.readString();
        arpr = parcel.readString();
        agr = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(asr);
        parcel.writeString(air);
        parcel.writeString(adr);
        parcel.writeString(atr);
        parcel.writeString(arpr);
        parcel.writeString(agr);
    }

    public static final Parcelable.Creator<ArticlesImage> CREATOR = new Parcelable.Creator<ArticlesImage>() {
        @Override
        public ArticlesImage createFromParcel(Parcel parcel) {
            return new ArticlesImage(parcel);
        }
        @Override
        public ArticlesImage[] newArray(int size) {
            return new ArticlesImage[size];
        }
    };

}
