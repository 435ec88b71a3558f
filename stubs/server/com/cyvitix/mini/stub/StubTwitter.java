// Stand-in for Twitter's sign-in (OAuth 1.0a) and status-update API, which can't be reached here;
// served by StubServer. A plain sign-in service for twitter4j 3.0.6: it checks that each request
// carries an OAuth header with the app's consumer key and, for updates, an access token it
// issued; signatures are not verified. The consumer key and the user come from articles.json.
package com.cyvitix.mini.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /oauth/request_token, GET /oauth/authenticate, POST /oauth/access_token, POST
 * /1.1/statuses/update.json.
 */
final class StubTwitter {
	private static final Pattern OAUTH_PARAM = Pattern.compile("([A-Za-z0-9_]+)=\"([^\"]*)\"");
	private static final long FIRST_TWEET_ID = 500000000000000000L;

	private final StubServer server;
	private final SecureRandom random = new SecureRandom();

	private String consumerKey;
	private Map<String, Object> user;
	/** request token -> {secret, callback, verifier} */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** access token -> secret */
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private final List<String> tweets = new ArrayList<String>();

	StubTwitter(StubServer server) {
		this.server = server;
	}

	synchronized void reset(Map<String, Object> twitter) {
		consumerKey = StubServer.str(twitter.get("consumer_key"));
		user = StubServer.map(twitter.get("user"));
		requestTokens.clear();
		accessTokens.clear();
		tweets.clear();
	}

	synchronized List<String> getTweets() {
		return new ArrayList<String>(tweets);
	}

	void handle(HttpExchange exchange, String path) throws IOException {
		final boolean post = "POST".equals(exchange.getRequestMethod());
		final Map<String, String> oauth = oauthHeader(exchange);
		final Map<String, String> params = StubServer.query(exchange.getRequestURI().getRawQuery());
		if (post) {
			params.putAll(StubServer.query(new String(StubServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
		}
		synchronized (this) {
			if ("/oauth/authenticate".equals(path)) {
				authenticate(exchange, params.get("oauth_token"));
			} else if (!post) {
				text(exchange, 405, "POST only");
			} else if (!consumerKey.equals(oauth.get("oauth_consumer_key"))) {
				error(exchange, path, 401, 32, "Could not authenticate you.");
			} else if ("/oauth/request_token".equals(path)) {
				requestToken(exchange, oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : params.get("oauth_callback"));
			} else if ("/oauth/access_token".equals(path)) {
				accessToken(exchange, oauth.get("oauth_token"), oauth.containsKey("oauth_verifier")
						? oauth.get("oauth_verifier") : params.get("oauth_verifier"));
			} else if ("/1.1/statuses/update.json".equals(path)) {
				update(exchange, oauth.get("oauth_token"), params.get("status"));
			} else {
				error(exchange, path, 404, 34, "Sorry, that page does not exist.");
			}
		}
	}

	private void requestToken(HttpExchange exchange, String callback) throws IOException {
		final String token = "rt" + hex(8);
		requestTokens.put(token, new String[] { hex(16), callback, null });
		text(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + requestTokens.get(token)[0]
				+ "&oauth_callback_confirmed=true");
	}

	/** The sign-in page: the user is taken as agreeing at once and sent on to the callback. */
	private void authenticate(HttpExchange exchange, String token) throws IOException {
		final String[] request = token == null ? null : requestTokens.get(token);
		if (request == null) {
			html(exchange, 401, "<p>This page is no longer valid: no such request token.</p>", null);
			return;
		}
		request[2] = hex(12);
		final String target = request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + enc(token)
				+ "&oauth_verifier=" + enc(request[2]);
		html(exchange, 302, "<p>Signed in as @" + StubServer.str(user.get("screen_name")) + ". Redirecting to <a href=\""
				+ target + "\">" + target + "</a></p>", target);
	}

	private void accessToken(HttpExchange exchange, String token, String verifier) throws IOException {
		final String[] request = token == null ? null : requestTokens.get(token);
		if (request == null || request[2] == null || !request[2].equals(verifier)) {
			text(exchange, 401, request == null ? "Invalid request token." : "Invalid oauth_verifier parameter");
			return;
		}
		requestTokens.remove(token);
		final String access = StubServer.str(user.get("id")) + "-" + hex(12);
		accessTokens.put(access, hex(16));
		text(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=" + accessTokens.get(access) + "&user_id="
				+ StubServer.str(user.get("id")) + "&screen_name=" + StubServer.str(user.get("screen_name")));
	}

	private void update(HttpExchange exchange, String token, String status) throws IOException {
		if (token == null || !accessTokens.containsKey(token)) {
			error(exchange, "", 401, 89, "Invalid or expired token.");
			return;
		}
		if (status == null || status.trim().isEmpty()) {
			error(exchange, "", 403, 170, "Missing required parameter: status.");
			return;
		}
		// Any non-blank status is kept, repeats and over-long texts included, whereas Twitter
		// refuses a duplicate of the account's recent status and one over its length limit.
		tweets.add(status);
		// Twitter takes its ids from a time-based generator; here they count up from a fixed base
		// by the tweets kept since reset(), so the first tweet after reset() gets
		// 500000000000000001.
		final long id = FIRST_TWEET_ID + tweets.size();
		final Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("created_at", twitterTime(System.currentTimeMillis()));
		json.put("id", id);
		json.put("id_str", String.valueOf(id));
		json.put("text", status);
		// Twitter sends source as an HTML link naming the posting app; this stub sends a fixed
		// plain string.
		json.put("source", "cyvitix mini");
		json.put("truncated", false);
		json.put("in_reply_to_status_id", null);
		json.put("in_reply_to_user_id", null);
		json.put("in_reply_to_screen_name", null);
		json.put("user", userJson());
		json.put("retweet_count", 0);
		json.put("favorite_count", 0);
		json.put("favorited", false);
		json.put("retweeted", false);
		StubServer.sendJson(exchange, 200, json);
	}

	private Map<String, Object> userJson() {
		final long id = Long.parseLong(StubServer.str(user.get("id")));
		final Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", id);
		json.put("id_str", String.valueOf(id));
		json.put("name", StubServer.str(user.get("name")));
		json.put("screen_name", StubServer.str(user.get("screen_name")));
		json.put("location", StubServer.str(user.get("location")));
		json.put("description", "");
		json.put("url", null);
		json.put("protected", false);
		// These counts stay 0 and lang stays "ja" whatever the account, unlike Twitter, which
		// reports the account's own figures and language setting.
		json.put("followers_count", 0);
		json.put("friends_count", 0);
		json.put("favourites_count", 0);
		json.put("statuses_count", tweets.size());
		json.put("created_at", twitterTime(Long.parseLong(StubServer.str(user.get("created_time"))) * 1000));
		json.put("profile_image_url", server.imageUrl(StubServer.str(user.get("avatar")), "q"));
		json.put("lang", "ja");
		return json;
	}

	// ---- helpers

	/** The parameters of an "Authorization: OAuth k="v", ..." header, percent-decoded. */
	private static Map<String, String> oauthHeader(HttpExchange exchange) {
		final Map<String, String> params = new HashMap<String, String>();
		final String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			final Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private void error(HttpExchange exchange, String path, int status, int code, String message) throws IOException {
		if (path.startsWith("/oauth/")) {
			text(exchange, status, message);
			return;
		}
		final Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("message", message);
		error.put("code", code);
		final List<Object> errors = new ArrayList<Object>();
		errors.add(error);
		final Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("errors", errors);
		StubServer.sendJson(exchange, status, body);
	}

	private static void text(HttpExchange exchange, int status, String body) throws IOException {
		StubServer.send(exchange, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange exchange, int status, String body, String redirect) throws IOException {
		final String head = redirect == null ? "" : "<meta http-equiv=\"refresh\" content=\"0;url=" + redirect + "\">";
		if (redirect != null) {
			exchange.getResponseHeaders().set("Location", redirect);
		}
		StubServer.send(exchange, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>Sign in</title>" + head
				+ "</head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private String hex(int bytes) {
		final byte[] b = new byte[bytes];
		random.nextBytes(b);
		final StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String twitterTime(long millis) {
		final SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}
}
