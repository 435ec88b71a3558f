/*
 * Checks that the article, special and tag stores write through their content providers and read
 * rows back with the right ids and titles. Article JSON is filled in from the ARTICLE template by
 * article(), wrapped in a one-page envelope by page() and parsed by the app's parsers. Each parsed
 * item is inserted under a short tag string and queried back by that tag or in full.
 * rowAddressDeletesThatRowOnly instead goes straight to the ContentResolver for all six tables,
 * and tagRowIsQueriedBack parses a tag page.
 */
package com.cyvitix.mini.ds.cache;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.cyvitix.mini.ds.model.ArticleEntry;
import com.cyvitix.mini.ds.model.ArticleSummary;
import com.cyvitix.mini.ws.parser.WsJsonParserArticleCategory;
import com.cyvitix.mini.ws.parser.WsJsonParserArticleNew;
import com.cyvitix.mini.ws.parser.WsJsonParserArticleTopPost;
import com.cyvitix.mini.ws.parser.WsJsonParserTagAll;
import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleNew;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 4 and 5: pages of the web API, parsed by the app's parsers, go into the stores through
 * their providers and are read back with their own ids and titles.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreReadBackTest {

	/** An article as in jobs-and-api.md B.6: %1$s id, %2$s title, %3$s category, %4$s type. */
	private static final String ARTICLE = "{\"id\":\"%1$s\",\"title\":\"%2$s\",\"title_for_twitter\":\"%2$s\","
			+ "\"body\":\"Body of %2$s\",\"type\":\"%4$s\",\"category\":\"%3$s\",\"score\":\"0\",\"page_views\":\"10\","
			+ "\"likes_count\":\"1\",\"comments_count\":\"0\",\"url\":\"https://x/%1$s\",\"url_for_android_email\":\"https://x/%1$s?m\","
			+ "\"url_for_android_facebook\":\"https://x/%1$s?f\",\"url_for_android_twitter\":\"https://x/%1$s?t\","
			+ "\"photo_count\":\"1\",\"video_count\":\"0\",\"published_time\":\"1400000000\",\"tags\":[\"miku\"],"
			+ "\"photos\":[{\"images\":{\"asr\":{\"source\":\"https://img/%1$s-s.jpg\"},\"air\":{\"source\":\"https://img/%1$s-i.jpg\"},"
			+ "\"adr\":{\"source\":\"https://img/%1$s-d.jpg\"},\"atr\":{\"source\":\"https://img/%1$s-t.jpg\"},"
			+ "\"arpr\":{\"source\":\"https://img/%1$s-r.jpg\"},\"agr\":{\"source\":\"https://img/%1$s-g.jpg\"}}}],"
			+ "\"videos\":[],\"related_articles\":[],\"related_tags\":[],\"comments\":[]}";

	/**
	 * Application context of the Robolectric run; every store and the resolver are built on it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private static String article(String id, String title, String category, String type) {
		return String.format(ARTICLE, id, title, category, type);
	}

	/** The envelope of B.3 around the given articles and, for /articles/new, specials. */
	private static String page(int count, String articles, String specials) {
		// The count fills both count and total_count, with page 1 and no more pages; articles must
		// already be comma-joined, and a null specials leaves the "specials" key out, e.g. page(2,
		// a + "," + b, null) gives "articles":[a,b]}.
		return "{\"status\":\"ok\",\"count\":\"" + count + "\",\"total_count\":\"" + count + "\",\"page\":\"1\","
				+ "\"more_available\":\"false\",\"articles\":[" + articles + "]"
				+ (specials == null ? "" : ",\"specials\":[" + specials + "]") + "}";
	}

	@Test
	public void topPostsPageIsQueriedBackByTag() throws Exception {
		TopPostsStore store = new TopPostsStore(context);
		for (WsResponseArticle article : WsJsonParserArticleTopPost.parse(page(2, article("201", "Top one", "GAME", "NORMAL")
				+ "," + article("202", "Top two", "MUSIC", "NORMAL"), null)).articleList) {
			// Both parsed articles are stored under the same tag "t1".
			store.insertArticle(article, "t1");
		}
		ArrayList<ArticleEntry> rows = store.queryByTag(TopPostsStore.contentUri, "t1");
		assertEquals(2, rows.size());
		// These checks rely on rows coming back in insertion order, 201 before 202.
		assertEquals("201", rows.get(0).articleId);
		assertEquals("Top two", rows.get(1).title);
		// An unknown tag yields an empty list, while queryAll still sees both rows.
		assertEquals(0, store.queryByTag(TopPostsStore.contentUri, "t0").size());
		assertEquals(2, store.queryAll(TopPostsStore.contentUri).size());
	}

	@Test
	public void categoryRowCarriesItsOwnIdAndTitle() throws Exception {
		OneCategoryDataStore store = new OneCategoryDataStore(context);
		store.insertArticle(WsJsonParserArticleCategory.parse(page(1, article("301", "Anime news", "ANIME", "NORMAL"), null))
				.articleList.get(0), "c1");
		ArticleEntry row = store.queryByTag(OneCategoryDataStore.contentUri, "c1").get(0);
		assertEquals("301", row.articleId);
		assertEquals("Anime news", row.title);
		assertEquals("ANIME", row.category);
		// Deleting by category removes the only row, whose category column holds "ANIME", leaving
		// the table empty.
		store.deleteByCategory("ANIME");
		assertEquals(0, store.queryAll(OneCategoryDataStore.contentUri).size());
	}

	@Test
	public void specialRowCarriesItsOwnIdTitleAndBannerImage() throws Exception {
		// The page carries one article and one special; only the parsed special is stored.
		WsResponseArticleNew response = WsJsonParserArticleNew.parse(page(1, article("101", "New one", "ANIME", "NORMAL"),
				article("901", "Summer special", "SPECIAL", "SPECIAL")));
		SpecialDataStore store = new SpecialDataStore(context);
		store.insertSpecial(response.specialList.get(0), "n1");
		ArticleEntry row = store.queryByTag(SpecialDataStore.contentUri, "n1").get(0);
		assertEquals("901", row.articleId);
		assertEquals("Summer special", row.title);
		// photoAsr is the "asr" image source of the first photo, formatted here with id 901.
		assertEquals("https://img/901-s.jpg", row.photoAsr);
	}

	/** A delete through a row's own address (.../TABLE/_id) removes that row alone, in each of the six tables. */
	@Test
	public void rowAddressDeletesThatRowOnly() {
		ContentResolver resolver = context.getContentResolver();
		ContentValues article = new ContentValues();
		// The five article tables share these six columns, all set to "x"; the tag table gets its
		// own four columns below.
		for (String column : new String[] { "ARTICLE_ID", "TITLE", "BODY", "TYPE", "CATEGORY", "TITLE_TWITTER" }) {
			article.put(column, "x");
		}
		ContentValues tag = new ContentValues();
		for (String column : new String[] { "VALUE", "DISPLAY_NAME", "PHOTO_APTR", "PHOTO_ARTR" }) {
			tag.put(column, "x");
		}
		Uri[] tables = { NewArticleDao.contentUri, SpecialDataStore.contentUri, LatestCategoryDao.contentUri, TopPostsStore.contentUri,
				OneCategoryDataStore.contentUri, TagDataStore.contentUri };
		for (Uri table : tables) {
			// Comparing with == works because the array holds the same Uri objects as the store
			// fields.
			ContentValues row = table == TagDataStore.contentUri ? tag : article;
			// insert returns the new row's own Uri; inserting the same values again makes a second
			// row, so two rows, one deleted through that Uri, must leave exactly one.
			Uri first = resolver.insert(table, row);
			resolver.insert(table, row);
			assertEquals(table.toString(), 1, resolver.delete(first, null, null));
			assertEquals(table.toString(), 1, resolver.query(table, null, null, null, null).getCount());
		}
	}

	@Test
	public void tagRowIsQueriedBack() throws Exception {
		TagDataStore store = new TagDataStore(context);
		// A one-tag page, key "miku" with two images, stored under "g1".
		store.insertTag(WsJsonParserTagAll.parse("{\"status\":\"ok\",\"count\":\"1\",\"total_count\":\"1\",\"page\":\"1\","
				+ "\"more_available\":\"false\",\"tags\":[{\"key\":\"miku\",\"display_name\":\"Miku\",\"images\":"
				+ "{\"aptr\":{\"source\":\"https://img/p.jpg\"},\"artr\":{\"source\":\"https://img/r.jpg\"}}}]}").tagList.get(0), "g1");
		// For tag rows, second holds the key, third the display name and sixth the string given at
		// insert.
		ArticleSummary row = store.queryAll(TagDataStore.contentUri).get(0);
		assertEquals("miku", row.second);
		assertEquals("Miku", row.third);
		assertEquals("g1", row.sixth);
	}
}
