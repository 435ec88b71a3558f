/*
 * Turns a top-posts response string into a WsResponseArticleTopPost, using the same status gate,
 * paging fields and article-list parsing as the other article parsers.
 */
package com.cyvitix.mini.ws.parser;

import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleTopPost;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserArticleTopPost extends AbstractWsJsonParser {
	private WsJsonParserArticleTopPost() {
	}

	public static WsResponseArticleTopPost parse(String str) throws JSONException {
		final WsResponseArticleTopPost result = new WsResponseArticleTopPost();

		final JSONObject jObject = new JSONObject(str);
		result.status = getString(jObject, Root.STATUS);
		// A status of "ng" returns with only status filled.
		if (!"ng".equals(result.status)) {
			result.count = getString(jObject, Root.COUNT);
			result.total_count = getString(jObject, Root.TOTAL_COUNT);
			result.page = getString(jObject, Root.PAGE);
			result.more_available = getString(jObject, Root.MORE_AVAILABLE);

			// total_count must parse as an integer, or NumberFormatException is thrown. Zero or
			// less gives an empty list and never reads "articles".
			if (Integer.parseInt(result.total_count) <= 0) {
				result.articleList = new ArrayList<WsResponseArticle>(0);
			} else {
				result.articleList = parseArticle(jObject);
			}

		}

		return result;
	}
}
