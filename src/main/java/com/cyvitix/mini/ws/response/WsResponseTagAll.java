/*
 * Carries one page of a tag listing between Android components through a Parcel: paging fields
 * kept as strings, plus a list of nested tag entries that each hold a value, a display name and an
 * image. Both classes write and read their fields in one fixed order. The outer list goes through
 * writeTypedList, so each entry is written and rebuilt by the nested class's own writeToParcel and
 * CREATOR.
 */
package com.cyvitix.mini.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WsResponseTagAll implements Parcelable {
	public String status;
	public String count;
	public String total_count;
	public String page;
	public String more_available;
	public ArrayList<WsResponseTagAllTag> tagList;

	public WsResponseTagAll() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing the order on either
	 * side shifts every later value into the wrong field.
	 */
	public WsResponseTagAll(Parcel in) {
		status = in.readString();
		count = in.readString();
		total_count = in.readString();
		page = in.readString();
		more_available = in.readString();
		// The list must exist before readTypedList fills it, so a fresh list is made here.
		tagList = new ArrayList<WsResponseTagAllTag>();
		in.readTypedList(tagList, WsResponseTagAllTag.CREATOR);
	}

	public static class WsResponseTagAllTag implements Parcelable {
		public String valueText;
		public String displayNameText;
		public TagsImage image;

		public WsResponseTagAllTag() {
		}

		public WsResponseTagAllTag(Parcel in) {
			valueText = in.readString();
			displayNameText = in.readString();
			// The TagsImage class loader is passed so readParcelable can find that class's CREATOR
			// when rebuilding the image.
			image = in.readParcelable(TagsImage.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

			dest.writeString(valueText);
			dest.writeString(displayNameText);
			dest.writeParcelable(image, flags);
		}

		public static final Parcelable.Creator<WsResponseTagAllTag> CREATOR = new Parcelable.Creator<WsResponseTagAllTag>() {

			@Override
			public WsResponseTagAllTag createFromParcel(Parcel source) {
				return new WsResponseTagAllTag(source);
			}

			@Override
			public WsResponseTagAllTag[] newArray(int size) {
				return new WsResponseTagAllTag[size];
			}
		};
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(status);
		dest.writeString(count);
		dest.writeString(total_count);
		dest.writeString(page);
		dest.writeString(more_available);
		// Writes a count and then each entry through its own writeToParcel, matching readTypedList
		// with WsResponseTagAllTag.CREATOR in the constructor.
		dest.writeTypedList(tagList);
	}

	public static final Parcelable.Creator<WsResponseTagAll> CREATOR = new Parcelable.Creator<WsResponseTagAll>() {

		@Override
		public WsResponseTagAll createFromParcel(Parcel source) {
			return new WsResponseTagAll(source);
		}

		@Override
		public WsResponseTagAll[] newArray(int size) {
			return new WsResponseTagAll[size];
		}
	};
}
