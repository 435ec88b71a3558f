/*
 * Turns a category article-list response string into a WsResponseArticleCategory. It reads the
 * paging fields and hands the articles array to parseArticle.
 */
package com.cyvitix.mini.ws.parser;

import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleCategory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserArticleCategory extends AbstractWsJsonParser {
	private WsJsonParserArticleCategory() {
	}

	public static WsResponseArticleCategory parse(String str) throws JSONException {
		final WsResponseArticleCategory result = new WsResponseArticleCategory();

		final JSONObject jObject = new JSONObject(str);
		result.status = getString(jObject, Root.STATUS);
		// A status of "ng" skips everything below, so paging fields and articleList keep their
		// constructed values; a missing status becomes "" and is parsed normally.
		if (!"ng".equals(result.status)) {
			result.count = getString(jObject, Root.COUNT);
			result.total_count = getString(jObject, Root.TOTAL_COUNT);
			result.page = getString(jObject, Root.PAGE);
			result.more_available = getString(jObject, Root.MORE_AVAILABLE);

			// A missing total_count becomes "", and Integer.parseInt then throws
			// NumberFormatException. A value of zero or less gives an empty list without reading
			// the articles array.
			if (Integer.parseInt(result.total_count) <= 0) {
				result.articleList = new ArrayList<WsResponseArticle>(0);
			} else {
				result.articleList = parseArticle(jObject);
			}

		}

		return result;
	}

}
