/*
 * Turns a new-articles response string into a WsResponseArticleNew. It fills paging fields and the
 * article list, and also parses specials when they are present.
 */
package com.cyvitix.mini.ws.parser;

import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleNew;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserArticleNew extends AbstractWsJsonParser {
	private WsJsonParserArticleNew() {
	}

	public static WsResponseArticleNew parse(String str) throws JSONException {
		final WsResponseArticleNew result = new WsResponseArticleNew();

		final JSONObject jObject = new JSONObject(str);
		result.status = getString(jObject, Root.STATUS);
		// A status of "ng" leaves both articleList and specialList as constructed.
		if (!"ng".equals(result.status)) {
			result.count = getString(jObject, Root.COUNT);
			result.total_count = getString(jObject, Root.TOTAL_COUNT);
			result.page = getString(jObject, Root.PAGE);
			result.more_available = getString(jObject, Root.MORE_AVAILABLE);

			// Zero or less skips both arrays. Specials are read only when total_count is positive
			// and the key holds a non-null value; otherwise specialList keeps its constructed
			// value.
			if (Integer.parseInt(result.total_count) <= 0) {
				result.articleList = new ArrayList<WsResponseArticle>(0);
			} else {
				result.articleList = parseArticle(jObject);
				if (isExist(jObject, Root.SPECIALS))
					result.specialList = parseSpecial(jObject);
			}
		}

		return result;
	}

}
