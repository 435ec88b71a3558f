// Stand-in for the app's own web API (https://api.animeshop.example/v2, called by TomWsUtil) and,
// through StubTwitter, for Twitter's OAuth and REST API (called by twitter4j): neither server can
// be reached here. It runs on 127.0.0.1 with a free port and computes every answer from the small
// data file articles.json beside it and from what it is sent (page views it is posted, tokens it
// issued, tweets it kept). It also serves the plain solid PNGs that the data's image paths name.
package com.cyvitix.mini.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * start() opens a server; configure() points the app (system property cyvitix.api.base) and
 * twitter4j (twitter4j.restBaseURL, twitter4j.oauth.*URL) at it. Tests use shared(): twitter4j
 * reads its settings once per class loader, so one server serves them all.
 */
public final class StubServer {
	/** The setting TomWsUtil reads. */
	public static final String API_BASE_PROPERTY = "cyvitix.api.base";

	private static final String DATA_FILE = "articles.json";
	private static final String API = "/v2/";
	private static final String SPECIAL = "SPECIAL";
	/** articles/new: page 1 holds 3 articles, later pages 6; every other list 6 a page. */
	private static final int FIRST_NEW_PAGE_SIZE = 3;
	private static final int PAGE_SIZE = 6;
	private static final String[] PHOTO_SIZES = { "asr", "air", "adr", "atr", "arpr", "agr" };
	/** Pixel size of each image role the app asks for (width, height). */
	private static final Map<String, int[]> IMAGE_SIZES = new HashMap<String, int[]>();
	static {
		IMAGE_SIZES.put("asr", new int[] { 100, 100 });
		IMAGE_SIZES.put("air", new int[] { 160, 120 });
		IMAGE_SIZES.put("adr", new int[] { 480, 320 });
		IMAGE_SIZES.put("atr", new int[] { 150, 150 });
		IMAGE_SIZES.put("arpr", new int[] { 240, 160 });
		IMAGE_SIZES.put("agr", new int[] { 640, 480 });
		IMAGE_SIZES.put("aptr", new int[] { 150, 150 });
		IMAGE_SIZES.put("artr", new int[] { 120, 120 });
		IMAGE_SIZES.put("avtr", new int[] { 160, 90 });
		IMAGE_SIZES.put("q", new int[] { 48, 48 });
	}

	private static StubServer sShared;

	private final HttpServer server;
	private final String baseUrl;
	final StubTwitter twitter;

	private Map<String, Object> data;
	private final List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
	private final Map<String, Map<String, Object>> articlesById = new HashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> tagsByKey = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Long> pageViews = new HashMap<String, Long>();
	private volatile boolean down;

	private StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		twitter = new StubTwitter(this);
		reset();
		final ExecutorService executor = Executors.newCachedThreadPool(r -> {
			final Thread thread = new Thread(r, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts a new server on 127.0.0.1 with a free port. */
	public static StubServer start() throws IOException {
		final StubServer stub = new StubServer();
		stub.server.start();
		return stub;
	}

	/** One running server for this class loader, started and configured on first use. */
	public static synchronized StubServer shared() throws IOException {
		if (sShared == null) {
			sShared = start();
			sShared.configure();
		}
		return sShared;
	}

	/** Sets the app's and twitter4j's settings to this server (before they are first read). */
	public void configure() {
		System.setProperty(API_BASE_PROPERTY, getApiBase());
		System.setProperty("twitter4j.restBaseURL", baseUrl + "/1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", baseUrl + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authenticationURL", baseUrl + "/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", baseUrl + "/oauth/access_token");
	}

	/** e.g. http://127.0.0.1:40123 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/** The app's web API base, e.g. http://127.0.0.1:40123/v2 */
	public String getApiBase() {
		return baseUrl + "/v2";
	}

	/** Back to the data file's state: its page views, no tokens, no tweets. */
	public synchronized void reset() throws IOException {
		final InputStream in = StubServer.class.getResourceAsStream(DATA_FILE);
		if (in == null) {
			throw new IOException(DATA_FILE + " is not on the class path");
		}
		try {
			data = map(MiniJson.parse(new String(readAll(in), StandardCharsets.UTF_8)));
		} finally {
			in.close();
		}
		articles.clear();
		articlesById.clear();
		tagsByKey.clear();
		pageViews.clear();
		down = false;
		for (Object o : list(data.get("articles"))) {
			final Map<String, Object> article = map(o);
			articles.add(article);
			articlesById.put(str(article.get("id")), article);
			pageViews.put(str(article.get("id")), Long.valueOf(str(article.get("page_views"))));
		}
		for (Object o : list(data.get("tags"))) {
			tagsByKey.put(str(map(o).get("key")), map(o));
		}
		twitter.reset(map(data.get("twitter")));
	}

	/** Page views of an article as the API reports them (-1 for an unknown id). */
	public synchronized long getPageViews(String id) {
		final Long views = pageViews.get(id);
		return views == null ? -1 : views.longValue();
	}

	/** Sets a field of an article of the data (its "title", "body", ...) until reset(). */
	public synchronized void setArticleField(String id, String field, String value) {
		articlesById.get(id).put(field, value);
	}

	/** While down, the web API and Twitter answer every request 503, as a server out of service does (reset() brings it up). */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** The tweets posted so far, oldest first. */
	public List<String> getTweets() {
		return twitter.getTweets();
	}

	// ---- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			final String path = exchange.getRequestURI().getRawPath();
			if (path.startsWith(API)) {
				handleApi(exchange, path.substring(API.length()));
			} else if (path.startsWith("/img/")) {
				handleImage(exchange, path.substring("/img/".length()));
			} else if (down && (path.startsWith("/oauth/") || path.startsWith("/1.1/"))) {
				send(exchange, 503, "text/plain", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
				twitter.handle(exchange, path);
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void handleApi(HttpExchange exchange, String endpoint) throws IOException {
		final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (down) {
			sendJson(exchange, 503, ng("service unavailable"));
			return;
		}
		if (!str(data.get("api_key")).equals(query.get("api_key"))) {
			sendJson(exchange, 401, ng("invalid api_key"));
			return;
		}
		final boolean post = "POST".equals(exchange.getRequestMethod());
		if ("articles/page_views".equals(endpoint)) {
			if (post) {
				postPageViews(exchange);
			} else {
				sendJson(exchange, 405, ng("POST only"));
			}
			return;
		}
		if (post) {
			sendJson(exchange, 405, ng("GET only"));
			return;
		}
		final int page = number(query.get("page"), 1);
		if (page < 1) {
			sendJson(exchange, 400, ng("bad page"));
			return;
		}
		final Map<String, Object> body;
		synchronized (this) {
			if ("articles/new".equals(endpoint)) {
				body = articlesNew(page);
			} else if ("articles/top_posts".equals(endpoint)) {
				body = listPage("articles", topPosts(), page);
			} else if ("articles/all".equals(endpoint)) {
				body = listPage("articles", filtered(query.get("category"), query.get("tag")), page);
			} else if ("articles/latest_by_category".equals(endpoint)) {
				final List<Object> latest = latestByCategory();
				body = envelope("articles", latest, latest.size(), 1, false);
			} else if ("articles/details".equals(endpoint)) {
				final Map<String, Object> article = articlesById.get(query.get("id"));
				final List<Object> found = new ArrayList<Object>();
				if (article != null) {
					found.add(articleJson(article));
				}
				// An unknown id is an error ("ng"): the caller reads articles[0] of every "ok".
				body = article == null ? ng("no such article") : envelope("articles", found, found.size(), 1, false);
			} else if ("tags/all".equals(endpoint)) {
				body = listPage("tags", popularTags(), page);
			} else {
				body = null;
			}
		}
		if (body == null) {
			sendJson(exchange, 404, ng("no such endpoint"));
		} else {
			sendJson(exchange, 200, body);
		}
	}

	/** POST articles/page_views {"article_ids":["101","102","101"]}: one view per id. */
	private void postPageViews(HttpExchange exchange) throws IOException {
		final List<Object> ids;
		try {
			ids = list(map(MiniJson.parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)))
					.get("article_ids"));
		} catch (RuntimeException e) {
			sendJson(exchange, 400, ng("body must be {\"article_ids\":[...]}"));
			return;
		}
		int counted = 0;
		synchronized (this) {
			for (Object id : ids) {
				final Long views = pageViews.get(str(id));
				if (views != null) {
					pageViews.put(str(id), views + 1);
					counted++;
				}
			}
		}
		final Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("status", "ok");
		body.put("count", String.valueOf(counted));
		sendJson(exchange, 200, body);
	}

	// ---- the lists

	private Map<String, Object> articlesNew(int page) {
		final List<Map<String, Object>> normal = new ArrayList<Map<String, Object>>();
		final List<Object> specials = new ArrayList<Object>();
		for (Map<String, Object> article : newestFirst(articles)) {
			if (SPECIAL.equals(article.get("type"))) {
				specials.add(articleJson(article));
			} else {
				normal.add(article);
			}
		}
		final int from;
		final int to;
		if (page == 1) {
			from = 0;
			to = FIRST_NEW_PAGE_SIZE;
		} else {
			from = FIRST_NEW_PAGE_SIZE + (page - 2) * PAGE_SIZE;
			to = from + PAGE_SIZE;
		}
		final Map<String, Object> body = slice("articles", normal, from, to, page);
		body.put("specials", specials);
		return body;
	}

	private Map<String, Object> listPage(String key, List<Map<String, Object>> all, int page) {
		return slice(key, all, (page - 1) * PAGE_SIZE, page * PAGE_SIZE, page);
	}

	private Map<String, Object> slice(String key, List<Map<String, Object>> all, int from, int to, int page) {
		final List<Object> items = new ArrayList<Object>();
		for (int i = from; i < Math.min(to, all.size()); i++) {
			items.add("tags".equals(key) ? tagJson(all.get(i)) : articleJson(all.get(i)));
		}
		return envelope(key, items, all.size(), page, to < all.size());
	}

	private static Map<String, Object> envelope(String key, List<Object> items, int total, int page, boolean more) {
		final Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("status", "ok");
		body.put("count", String.valueOf(items.size()));
		body.put("total_count", String.valueOf(total));
		body.put("page", String.valueOf(page));
		body.put("more_available", String.valueOf(more));
		body.put(key, items);
		return body;
	}

	private List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
		final List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(list);
		Collections.sort(sorted, Comparator.comparing((Map<String, Object> a) -> Long.valueOf(str(a.get("published_time"))))
				.reversed());
		return sorted;
	}

	private List<Map<String, Object>> topPosts() {
		final List<Map<String, Object>> sorted = newestFirst(articles);
		Collections.sort(sorted, Comparator.comparing((Map<String, Object> a) -> pageViews.get(str(a.get("id")))).reversed());
		return sorted;
	}

	private List<Map<String, Object>> filtered(String category, String tag) {
		final List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> article : newestFirst(articles)) {
			if ((category == null || category.equals(article.get("category")))
					&& (tag == null || list(article.get("tags")).contains(tag))) {
				result.add(article);
			}
		}
		return result;
	}

	private List<Object> latestByCategory() {
		final Map<Object, Object> latest = new LinkedHashMap<Object, Object>();
		for (Map<String, Object> article : newestFirst(articles)) {
			if (!latest.containsKey(article.get("category"))) {
				latest.put(article.get("category"), articleJson(article));
			}
		}
		return new ArrayList<Object>(latest.values());
	}

	/** Tags by the number of articles carrying them, most first. */
	private List<Map<String, Object>> popularTags() {
		final Map<String, Integer> uses = new HashMap<String, Integer>();
		for (Map<String, Object> article : articles) {
			for (Object tag : list(article.get("tags"))) {
				uses.merge(str(tag), 1, Integer::sum);
			}
		}
		final List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(tagsByKey.values());
		Collections.sort(sorted, Comparator.comparing((Map<String, Object> t) -> uses.getOrDefault(str(t.get("key")), 0))
				.reversed());
		return sorted;
	}

	// ---- the objects, as the app's parsers read them (every scalar a string)

	private Map<String, Object> articleJson(Map<String, Object> a) {
		final String id = str(a.get("id"));
		final String title = str(a.get("title"));
		final String site = str(data.get("site")) + "/articles/" + id;
		final List<Object> photos = list(a.get("photos"));
		final List<Object> comments = new ArrayList<Object>();
		int commentCount = 0;
		for (Object c : list(a.get("comments"))) {
			comments.add(commentJson(map(c), true));
			commentCount += 1 + list(map(c).get("replies")).size();
		}
		final long likes = Long.parseLong(str(a.get("likes")));

		final Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", id);
		json.put("title", title);
		json.put("title_for_twitter", a.containsKey("title_for_twitter") ? str(a.get("title_for_twitter")) : title);
		json.put("body", str(a.get("body")));
		json.put("type", str(a.get("type")));
		json.put("category", str(a.get("category")));
		json.put("score", String.valueOf(likes * 10 + commentCount * 5 + pageViews.get(id)));
		json.put("page_views", String.valueOf(pageViews.get(id)));
		json.put("likes_count", String.valueOf(likes));
		json.put("comments_count", String.valueOf(commentCount));
		json.put("url", site);
		json.put("url_for_android_email", site + "?from=android_email");
		json.put("url_for_android_facebook", site + "?from=android_facebook");
		json.put("url_for_android_twitter", site + "?from=android_twitter");
		json.put("photo_count", String.valueOf(photos.size()));
		json.put("video_count", a.containsKey("video") ? "1" : "0");
		json.put("published_at", isoTime(Long.parseLong(str(a.get("published_time")))));
		json.put("published_time", str(a.get("published_time")));
		json.put("tags", new ArrayList<Object>(list(a.get("tags"))));

		final List<Object> photosJson = new ArrayList<Object>();
		for (Object path : photos) {
			final Map<String, Object> images = new LinkedHashMap<String, Object>();
			for (String size : PHOTO_SIZES) {
				images.put(size, source(str(path), size));
			}
			photosJson.add(single("images", images));
		}
		json.put("photos", photosJson);

		final List<Object> videos = new ArrayList<Object>();
		if (a.containsKey("video")) {
			final Map<String, Object> v = map(a.get("video"));
			final Map<String, Object> video = new LinkedHashMap<String, Object>();
			video.put("type", "youtube");
			video.put("link", "https://www.youtube.com/watch?v=" + str(v.get("id")));
			video.put("description", str(v.get("description")));
			video.put("id", str(v.get("id")));
			video.put("images", single("avtr", source(str(v.get("image")), "avtr")));
			videos.add(video);
		}
		json.put("videos", videos);

		final List<Object> related = new ArrayList<Object>();
		for (Object relatedId : list(a.get("related"))) {
			final Map<String, Object> r = articlesById.get(str(relatedId));
			if (r != null) {
				final Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", str(r.get("id")));
				item.put("title", str(r.get("title")));
				item.put("title_for_twitter", r.containsKey("title_for_twitter") ? str(r.get("title_for_twitter")) : str(r.get("title")));
				item.put("category", str(r.get("category")));
				item.put("published_time", str(r.get("published_time")));
				final List<Object> firstPhoto = new ArrayList<Object>();
				firstPhoto.add(single("images", single("arpr", source(str(list(r.get("photos")).get(0)), "arpr"))));
				item.put("photos", firstPhoto);
				related.add(item);
			}
		}
		json.put("related_articles", related);

		final List<Object> relatedTags = new ArrayList<Object>();
		for (Object key : list(a.get("tags"))) {
			final Map<String, Object> tag = tagsByKey.get(str(key));
			if (tag != null) {
				final Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("key", str(tag.get("key")));
				item.put("display_name", str(tag.get("display_name")));
				item.put("images", single("artr", source(str(tag.get("image")), "artr")));
				relatedTags.add(item);
			}
		}
		json.put("related_tags", relatedTags);
		json.put("comments", comments);
		return json;
	}

	private Map<String, Object> commentJson(Map<String, Object> c, boolean withReplies) {
		final Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", str(c.get("id")));
		json.put("description", str(c.get("text")));
		final List<Object> replies = new ArrayList<Object>();
		for (Object r : list(c.get("replies"))) {
			replies.add(commentJson(map(r), false));
		}
		json.put("score", String.valueOf(replies.size()));
		json.put("created_time", str(c.get("created_time")));
		json.put("updated_time", str(c.get("created_time")));
		final Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("name", str(c.get("user")));
		user.put("avatars", single("q", source(str(c.get("avatar")), "q")));
		json.put("user", user);
		if (withReplies) {
			json.put("replies", replies);
		}
		return json;
	}

	private Map<String, Object> tagJson(Map<String, Object> t) {
		final Map<String, Object> images = new LinkedHashMap<String, Object>();
		images.put("aptr", source(str(t.get("image")), "aptr"));
		images.put("artr", source(str(t.get("image")), "artr"));
		final Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("key", str(t.get("key")));
		json.put("display_name", str(t.get("display_name")));
		json.put("images", images);
		return json;
	}

	/** {"source": absolute URL of a data path in the given image role} */
	private Map<String, Object> source(String path, String size) {
		return single("source", imageUrl(path, size));
	}

	/** The absolute URL of a relative image path of the data, e.g. img/red.png. */
	String imageUrl(String path, String size) {
		return baseUrl + "/" + path + "?size=" + size;
	}

	// ---- images: /img/<colour>.png?size=<role>, a plain PNG of that colour

	private void handleImage(HttpExchange exchange, String name) throws IOException {
		final String colour = name.endsWith(".png") ? str(map(data.get("colours")).get(name.substring(0, name.length() - 4))) : "";
		if (colour.isEmpty()) {
			send(exchange, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int[] size = IMAGE_SIZES.get(query(exchange.getRequestURI().getRawQuery()).get("size"));
		if (size == null) {
			size = new int[] { 64, 64 };
		}
		send(exchange, 200, "image/png", png(size[0], size[1], Integer.parseInt(colour, 16)));
	}

	/** A solid RGB PNG: signature, IHDR, one IDAT (filter byte 0 per row), IEND. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		final ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		final DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		final byte[] row = new byte[1 + width * 3];
		for (int x = 0; x < width; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		for (int y = 0; y < height; y++) {
			deflater.write(row);
		}
		deflater.close();

		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		final ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, deflate, no filter set, no interlace
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		writeInt(out, body.length);
		final byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		final CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(body);
		out.write(typeBytes);
		out.write(body);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	// ---- helpers

	private static Map<String, Object> ng(String message) {
		final Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("status", "ng");
		body.put("message", message);
		return body;
	}

	private static Map<String, Object> single(String key, Object value) {
		final Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	private static String isoTime(long seconds) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(seconds * 1000));
	}

	private static int number(String value, int absent) {
		if (value == null || value.isEmpty()) {
			return absent;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Query or form parameters; empty pieces (a trailing "&") are skipped. */
	static Map<String, String> query(String raw) {
		final Map<String, String> params = new HashMap<String, String>();
		if (raw == null) {
			return params;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			final int eq = pair.indexOf('=');
			final String key = eq < 0 ? pair : pair.substring(0, eq);
			final String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	static byte[] readAll(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Sends JSON, gzipped when the client accepts it (as the app's HttpClientUtil asks). */
	static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
		byte[] bytes = MiniJson.write(body).getBytes(StandardCharsets.UTF_8);
		final String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			final ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			final GZIPOutputStream gzip = new GZIPOutputStream(zipped);
			gzip.write(bytes);
			gzip.close();
			bytes = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		send(exchange, status, "application/json; charset=utf-8", bytes);
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			final OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o == null ? new ArrayList<Object>() : (List<Object>) o;
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}
}
