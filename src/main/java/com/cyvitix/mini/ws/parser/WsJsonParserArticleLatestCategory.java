/*
 * Turns a latest-in-category response string into a WsResponseArticleLatestCategory, reading
 * paging fields and passing the articles array to parseArticle.
 */
package com.cyvitix.mini.ws.parser;

import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleLatestCategory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserArticleLatestCategory extends AbstractWsJsonParser {
	private WsJsonParserArticleLatestCategory() {
	}

	public static WsResponseArticleLatestCategory parse(String str) throws JSONException {
		final WsResponseArticleLatestCategory result = new WsResponseArticleLatestCategory();

		final JSONObject jObject = new JSONObject(str);
		result.status = getString(jObject, Root.STATUS);
		// When status is "ng", paging fields and articleList are left unset, so callers should
		// check status before using them.
		if (!"ng".equals(result.status)) {
			result.count = getString(jObject, Root.COUNT);
			result.total_count = getString(jObject, Root.TOTAL_COUNT);
			result.page = getString(jObject, Root.PAGE);
			result.more_available = getString(jObject, Root.MORE_AVAILABLE);

			// A missing or non-numeric total_count makes parseInt throw NumberFormatException. A
			// positive value requires an "articles" array, or parseArticle throws JSONException.
			if (Integer.parseInt(result.total_count) <= 0) {
				result.articleList = new ArrayList<WsResponseArticle>(0);
			} else {
				result.articleList = parseArticle(jObject);
			}

		}

		return result;
	}

}
