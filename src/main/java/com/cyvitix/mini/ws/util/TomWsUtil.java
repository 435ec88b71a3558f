/*
 * Fetches article and tag data from a web API. Each response method turns the request object's
 * public fields into a query string, appends it to a fixed path under apiBase(), downloads the
 * body as UTF-8 through HttpClientUtil and passes it to the matching JSON parser. Any failure in
 * building, fetching or parsing gives null, and the stack trace is printed only when the app is
 * debuggable, so callers must treat null as failure. requestPostPV instead posts a JSON body and
 * discards the reply.
 */
package com.cyvitix.mini.ws.util;

import android.content.Context;

import com.cyvitix.mini.annotation.FieldAnnotation;
import com.cyvitix.mini.error.ServiceException;
import com.cyvitix.mini.util.ApplicationUtil;
import com.cyvitix.mini.util.HttpClientUtil;
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.ws.parser.WsJsonParserArticleCategory;
import com.cyvitix.mini.ws.parser.WsJsonParserArticleDetails;
import com.cyvitix.mini.ws.parser.WsJsonParserArticleLatestCategory;
import com.cyvitix.mini.ws.parser.WsJsonParserArticleNew;
import com.cyvitix.mini.ws.parser.WsJsonParserArticleTopPost;
import com.cyvitix.mini.ws.parser.WsJsonParserTagAll;
import com.cyvitix.mini.ws.request.WsRequestArticleCategory;
import com.cyvitix.mini.ws.request.WsRequestArticleDetails;
import com.cyvitix.mini.ws.request.WsRequestArticleLatestCategory;
import com.cyvitix.mini.ws.request.WsRequestArticleNew;
import com.cyvitix.mini.ws.request.WsRequestArticleTopPost;
import com.cyvitix.mini.ws.request.WsRequestTagAll;
import com.cyvitix.mini.ws.response.WsResponseArticleCategory;
import com.cyvitix.mini.ws.response.WsResponseArticleDetails;
import com.cyvitix.mini.ws.response.WsResponseArticleLatestCategory;
import com.cyvitix.mini.ws.response.WsResponseArticleNew;
import com.cyvitix.mini.ws.response.WsResponseArticleTopPost;
import com.cyvitix.mini.ws.response.WsResponseTagAll;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class TomWsUtil {
	private static final String LIST_SEPARATOR = ",";
	private static final String KEY_VALUE_SEPARATOR = "=";
	private static final String PARAMETER_SEPARATOR = "&";
	/** Base of the web API, unless the system property cyvitix.api.base names another (e.g. a stand-in server on 127.0.0.1). */
	private static final String API_BASE = "https://api.animeshop.example/v2";

	/**
	 * The property is read on every call, so setting it at run time changes where all later
	 * requests go.
	 */
	private static String apiBase() {
		return System.getProperty("cyvitix.api.base", API_BASE);
	}

	/**
	 * Returns null on any exception, including a ServiceException from toRequestString, so a null
	 * result does not tell request, network and parse errors apart.
	 */
	public static WsResponseArticleCategory responseArticleCategory(Context context, WsRequestArticleCategory request) {
		WsResponseArticleCategory result = null;
		try {
			// The path already holds the api_key pair, so the ampersand here joins the request's
			// own pairs onto it.
			String content = HttpClientUtil.getContentAsString(apiBase() + "/articles/all?api_key=YOUR_API_KEY&" + TomWsUtil.toRequestString(request),
					"UTF-8");
			result = WsJsonParserArticleCategory.parse(content);

		} catch (Exception e) {
			if (ApplicationUtil.isDebuggable(context)) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static WsResponseArticleDetails responseArticleDetails(Context context, WsRequestArticleDetails request) {
		WsResponseArticleDetails result = null;
		try {
			String content = HttpClientUtil.getContentAsString(apiBase() + "/articles/details?api_key=YOUR_API_KEY&" + TomWsUtil.toRequestString(request),
					"UTF-8");
			
			result = WsJsonParserArticleDetails.parse(content);
		} catch (Exception e) {
			if (ApplicationUtil.isDebuggable(context)) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static WsResponseArticleLatestCategory responseArticleLatestCategory(
			Context context, WsRequestArticleLatestCategory request) {
		WsResponseArticleLatestCategory wsResponseArticleLatestCategory = null;
		try {
			// Same pattern as the other GET methods; only the path and the parser differ.
			String content = HttpClientUtil.getContentAsString(apiBase() + "/articles/latest_by_category?api_key=YOUR_API_KEY&" + TomWsUtil.toRequestString(request), "UTF-8");
			wsResponseArticleLatestCategory = WsJsonParserArticleLatestCategory.parse(content);
		} catch (Exception e) {
			if (ApplicationUtil.isDebuggable(context)) {
				e.printStackTrace();
			}
		}
		return wsResponseArticleLatestCategory;

	}

	public static WsResponseArticleNew responseArticleNew(Context context,
			WsRequestArticleNew request) {
		WsResponseArticleNew wsResponseArticleNew = null;
		try {
			String content = HttpClientUtil.getContentAsString(apiBase() + "/articles/new?api_key=YOUR_API_KEY&" + TomWsUtil.toRequestString(request), "UTF-8");
			wsResponseArticleNew = WsJsonParserArticleNew.parse(content);
		} catch (Exception e) {
			if (ApplicationUtil.isDebuggable(context)) {
				e.printStackTrace();
			}
		}
		return wsResponseArticleNew;

	}

	public static WsResponseArticleTopPost responseArticleTopPost(
			Context context, WsRequestArticleTopPost request) {

		WsResponseArticleTopPost response = null;
		try {
			String content = HttpClientUtil.getContentAsString(apiBase() + "/articles/top_posts?api_key=YOUR_API_KEY&"
							+ TomWsUtil.toRequestString(request),
					"UTF-8");
			response = WsJsonParserArticleTopPost.parse(content);
		} catch (Exception e) {
			if (ApplicationUtil.isDebuggable(context)) {
				e.printStackTrace();
			}
		}
		return response;
	}

	public static WsResponseTagAll responseTagAll(Context context,
			WsRequestTagAll request) {

		WsResponseTagAll response = null;
		try {
			String content = HttpClientUtil.getContentAsString(apiBase() + "/tags/all?api_key=YOUR_API_KEY&"
							+ TomWsUtil.toRequestString(request),
					"UTF-8");
			response = WsJsonParserTagAll.parse(content);
		} catch (Exception e) {
			if (ApplicationUtil.isDebuggable(context)) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * Sends object.toString() as the body and returns nothing, so callers get no sign of success
	 * or failure.
	 */
	public static void requestPostPV(Context context, JSONObject object) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(apiBase() + "/articles/page_views?api_key=YOUR_API_KEY");
			httppost.setEntity(new StringEntity(object.toString()));
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			// BasicResponseHandler throws for a status of 300 or above, which lands in the catch
			// below, so such replies show only as a debug stack trace.
			httpclient.execute(httppost, new BasicResponseHandler());
		} catch (Exception e) {
			if (ApplicationUtil.isDebuggable(context)) {
				e.printStackTrace();
			}
		} finally {
			// Runs whether or not the post failed, releasing the connections of the client that
			// was made for this one call.
			httpclient.getConnectionManager().shutdown();
		}
	}

	// Builds a query string from the public String and List fields of the request;
	// fields carrying FieldAnnotation are URL-encoded as Shift_JIS.
	private static String toRequestString(Object request) throws ServiceException {
		ArrayList<String> parameters = new ArrayList<String>();

		// getFields returns only public fields, inherited ones included, in no guaranteed order,
		// so the order of pairs in the URL may vary and non-public fields are never sent.
		Field[] fields = request.getClass().getFields();
		for (Field field : fields) {
			String fieldName = field.getName();
			try {
				String value = null;
				// A List field becomes one comma-joined value; for example, ids holding "3" and
				// "7" gives ids=3,7. The cast assumes String elements, and fields of other types
				// leave value null and are skipped.
				if (field.get(request) instanceof List<?>) {
					@SuppressWarnings("unchecked")
					Collection<String> collection = (Collection<String>) field
							.get(request);
					value = StringUtil.join(collection, LIST_SEPARATOR);
				} else if (field.get(request) instanceof String) {
					value = (String) field.get(request);
				}
				// Null or empty values are left out, so an unset field adds no pair at all.
				if (!StringUtil.isEmpty(value)) {
					// Only annotated values are URL-encoded, with Shift_JIS bytes; for example, "a
					// b" becomes a+b. Unannotated values are appended as they are, so they must
					// already be URL-safe.
					if (field.getAnnotation(FieldAnnotation.class) != null) {
						parameters.add(fieldName
								+ KEY_VALUE_SEPARATOR
								+ URLEncoder.encode(value, "SJIS"));
					} else {
						parameters.add(fieldName
								+ KEY_VALUE_SEPARATOR + value);
					}
				}
			} catch (Exception e) {
				// Any reflection or encoding error stops the whole build, and the response methods
				// turn the wrapped ServiceException into a null result.
				throw new ServiceException(e);
			}
		}
		// Pairs page=2 and count=20 give page=2&count=20.
		final String joinString = StringUtil.join(parameters,
				PARAMETER_SEPARATOR);
		return joinString;
	}
}
