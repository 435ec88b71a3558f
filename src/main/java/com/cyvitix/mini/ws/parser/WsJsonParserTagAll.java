/*
 * Turns a tag-list response string into a WsResponseTagAll. Each element of the tags array becomes
 * a WsResponseTagAllTag with a key, a display name and a TagsImage. The status "ng" gate and
 * total_count check work as in the article parsers, with the tags array taking the place of
 * articles.
 */
package com.cyvitix.mini.ws.parser;

import com.cyvitix.mini.ws.response.TagsImage;
import com.cyvitix.mini.ws.response.WsResponseTagAll;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserTagAll extends AbstractWsJsonParser {

	private WsJsonParserTagAll() {
	}

	public static WsResponseTagAll parse(String str) throws JSONException {
		final WsResponseTagAll result = new WsResponseTagAll();

		final JSONObject jObject = new JSONObject(str);

		result.status = getString(jObject, Root.STATUS);
		if (!"ng".equals(result.status)) {
			result.count = getString(jObject, Root.COUNT);
			result.total_count = getString(jObject, Root.TOTAL_COUNT);
			result.page = getString(jObject, Root.PAGE);
			result.more_available = getString(jObject, Root.MORE_AVAILABLE);

			// An empty total_count gives NumberFormatException from parseInt. Zero or less gives
			// an empty list without reading the "tags" key.
			if (Integer.parseInt(result.total_count) <= 0) {
				result.tagList = new ArrayList<WsResponseTagAll.WsResponseTagAllTag>(0);
			} else {
				result.tagList = parseTags(jObject);
			}

		}
		return result;
	}

	/**
	 * Requires a "tags" array of objects and throws JSONException otherwise. It keeps array order
	 * and produces one tag per element, with key and display name becoming "" when missing.
	 */
	private static ArrayList<WsResponseTagAll.WsResponseTagAllTag> parseTags(JSONObject jObject) throws JSONException {
		final JSONArray tags = jObject.getJSONArray(Root.TAGS);
		final int size = tags.length();
		final ArrayList<WsResponseTagAll.WsResponseTagAllTag> result = new ArrayList<WsResponseTagAll.WsResponseTagAllTag>(size);
		for (int i = 0; i < size; i++) {
			final WsResponseTagAll.WsResponseTagAllTag tag = new WsResponseTagAll.WsResponseTagAllTag();

			final JSONObject child = tags.getJSONObject(i);
			tag.valueText = getString(child, Tags.KEY);
			tag.displayNameText = getString(child, Tags.DISPLAY_NAME);

			// Without images, a TagsImage with both fields set to "" is created, so tag.image is
			// never null here. When images is present, parseTagsImage leaves an absent variant as
			// constructed instead.
			if (isExist(child, Tags.IMAGES)) {
				tag.image = parseTagsImage(child.getJSONObject(Tags.IMAGES));
			} else {
				tag.image = new TagsImage();
				tag.image.aptr = "";
				tag.image.artr = "";
			}

			result.add(tag);
		}
		return result;
	}

}
