/*
 * Turns an article-details response string into a WsResponseArticleDetails, using the same status,
 * paging and article-list handling as the other article parsers.
 */
package com.cyvitix.mini.ws.parser;

import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleDetails;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserArticleDetails extends AbstractWsJsonParser {
	private WsJsonParserArticleDetails() {
	}

	public static WsResponseArticleDetails parse(String str) throws JSONException {
		final WsResponseArticleDetails result = new WsResponseArticleDetails();

		final JSONObject jObject = new JSONObject(str);
		result.status = getString(jObject, Root.STATUS);
		// When status is "ng", only status is filled and the rest of the object stays as
		// constructed.
		if (!"ng".equals(result.status)) {
			result.count = getString(jObject, Root.COUNT);
			result.total_count = getString(jObject, Root.TOTAL_COUNT);
			result.page = getString(jObject, Root.PAGE);
			result.more_available = getString(jObject, Root.MORE_AVAILABLE);

			// total_count must be an integer string, or parseInt throws NumberFormatException. Any
			// value of zero or less means the "articles" key is never read.
			if (Integer.parseInt(result.total_count) <= 0) {
				result.articleList = new ArrayList<WsResponseArticle>(0);
			} else {
				result.articleList = parseArticle(jObject);
			}

		}

		return result;
	}

}
