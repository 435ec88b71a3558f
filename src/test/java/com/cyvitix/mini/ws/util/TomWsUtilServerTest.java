package com.cyvitix.mini.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvitix.mini.ds.cache.LatestCategoryDao;
import com.cyvitix.mini.ds.cache.NewArticleDao;
import com.cyvitix.mini.ds.cache.SpecialDataStore;
import com.cyvitix.mini.ds.model.ArticleEntry;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.ws.request.WsRequestArticleCategory;
import com.cyvitix.mini.ws.request.WsRequestArticleDetails;
import com.cyvitix.mini.ws.request.WsRequestArticleLatestCategory;
import com.cyvitix.mini.ws.request.WsRequestArticleNew;
import com.cyvitix.mini.ws.request.WsRequestArticleTopPost;
import com.cyvitix.mini.ws.request.WsRequestTagAll;
import com.cyvitix.mini.ws.response.RelatedArticle;
import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleCategory;
import com.cyvitix.mini.ws.response.WsResponseArticleDetails;
import com.cyvitix.mini.ws.response.WsResponseArticleNew;
import com.cyvitix.mini.ws.response.WsResponseArticleTopPost;
import com.cyvitix.mini.ws.response.WsResponseSpecial;
import com.cyvitix.mini.ws.response.WsResponseTagAll;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each endpoint of the web API (jobs-and-api.md B.2) through TomWsUtil and the app's parsers,
 * against the stand-in server that the setting cyvitix.api.base points at.
 */
@RunWith(RobolectricTestRunner.class)
public class TomWsUtilServerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void pointAtServer() throws Exception {
		StubServer.shared();
	}

	private WsResponseArticleNew newArticles(String page) {
		WsRequestArticleNew request = new WsRequestArticleNew();
		request.page = page;
		return TomWsUtil.responseArticleNew(context, request);
	}

	private WsResponseArticleCategory articlesOf(String category, String tag, String page) {
		WsRequestArticleCategory request = new WsRequestArticleCategory();
		request.category = category;
		request.tag = tag;
		request.page = page;
		return TomWsUtil.responseArticleCategory(context, request);
	}

	private WsResponseArticleTopPost topPosts() {
		WsRequestArticleTopPost request = new WsRequestArticleTopPost();
		request.page = "1";
		return TomWsUtil.responseArticleTopPost(context, request);
	}

	private static List<String> ids(List<WsResponseArticle> articles) {
		List<String> ids = new ArrayList<String>();
		for (WsResponseArticle article : articles) {
			ids.add(article.idText);
		}
		return ids;
	}

	@Test
	public void newArticlesComeThreeThenSixAPageWithTheSpecialsOnEach() {
		WsResponseArticleNew first = newArticles("1");
		WsResponseArticleNew second = newArticles("2");
		assertEquals("ok", first.status);
		assertEquals(3, first.articleList.size());
		assertEquals("true", first.more_available);
		assertEquals("2", second.page);
		assertEquals(6, second.articleList.size());
		assertFalse(ids(first.articleList).contains(second.articleList.get(0).idText));
		assertTrue(Long.parseLong(first.articleList.get(2).publishedTimeText) >= Long
				.parseLong(second.articleList.get(0).publishedTimeText));
		assertFalse(first.specialList.isEmpty());
		assertEquals(first.specialList.size(), second.specialList.size());
		assertEquals(first.specialList.get(0).idText, second.specialList.get(0).idText);
		for (WsResponseSpecial special : first.specialList) {
			assertEquals("SPECIAL", special.typeText);
		}
	}

	@Test
	public void pastTheLastPageNoArticleAndNothingMore() {
		int total = Integer.parseInt(newArticles("1").total_count);
		WsResponseArticleNew past = newArticles(String.valueOf((total - 3) / 6 + 3));
		assertEquals("ok", past.status);
		assertTrue(past.articleList.isEmpty());
		assertEquals("false", past.more_available);
	}

	/** Job 11, page 1: the specials and the articles go into their stores and come back. */
	@Test
	public void firstNewPageFillsTheNewAndSpecialStores() {
		WsResponseArticleNew response = newArticles("1");
		NewArticleDao articles = new NewArticleDao(context);
		SpecialDataStore specials = new SpecialDataStore(context);
		articles.deleteAll();
		specials.clearAll();
		for (WsResponseSpecial special : response.specialList) {
			specials.insertSpecial(special, "n1");
		}
		for (WsResponseArticle article : response.articleList) {
			articles.insertArticle(article, "n1");
		}
		ArrayList<ArticleEntry> rows = articles.queryByTag(NewArticleDao.contentUri, "n1");
		assertEquals(ids(response.articleList).get(0), rows.get(0).articleId);
		assertTrue(rows.get(0).photoAir.startsWith("http://127.0.0.1:"));
		assertEquals(response.specialList.size(), specials.queryByTag(SpecialDataStore.contentUri, "n1").size());
		assertEquals(response.specialList.get(0).titleText,
				specials.queryByTag(SpecialDataStore.contentUri, "n1").get(0).title);
	}

	@Test
	public void categoryListHoldsOnlyThatCategoryPageByPage() {
		WsResponseArticleCategory first = articlesOf("ANIME", null, "1");
		WsResponseArticleCategory second = articlesOf("ANIME", null, "2");
		assertEquals(6, first.articleList.size());
		assertEquals("true", first.more_available);
		assertEquals(Integer.parseInt(first.total_count) - 6, second.articleList.size());
		assertEquals("false", second.more_available);
		for (WsResponseArticle article : second.articleList) {
			assertEquals("ANIME", article.categoryText);
		}
		assertEquals("ANIME", first.articleList.get(5).categoryText);
	}

	@Test
	public void tagListHoldsOnlyArticlesWithThatTag() {
		WsResponseArticleCategory response = articlesOf(null, "miku", "1");
		assertEquals("ok", response.status);
		assertFalse(response.articleList.isEmpty());
		for (WsResponseArticle article : response.articleList) {
			assertTrue(article.tags.contains("miku"));
		}
	}

	/** Job 21: a related article is fetched by its id; an unknown id gives no article. */
	@Test
	public void detailsOfARelatedArticleAndOfAnUnknownId() {
		RelatedArticle related = newArticles("1").articleList.get(0).relatedArticles.get(0);
		WsRequestArticleDetails request = new WsRequestArticleDetails();
		request.id = related.id;
		WsResponseArticleDetails found = TomWsUtil.responseArticleDetails(context, request);
		assertEquals(related.title, found.articleList.get(0).titleText);
		assertFalse(found.articleList.get(0).bodyText.isEmpty());
		assertTrue(found.articleList.get(0).jsonComments.contains("\"replies\":[{"));

		request.id = "no-such-id";
		WsResponseArticleDetails unknown = TomWsUtil.responseArticleDetails(context, request);
		assertEquals("ng", unknown.status);
	}

	/** Job 14: the newest article of each category, stored as CategoriesFragment does. */
	@Test
	public void latestByCategoryGivesTheNewestOfEachCategory() {
		List<WsResponseArticle> latest = TomWsUtil.responseArticleLatestCategory(context,
				new WsRequestArticleLatestCategory()).articleList;
		Set<String> categories = new HashSet<String>();
		LatestCategoryDao dao = new LatestCategoryDao(context);
		dao.deleteAll();
		for (WsResponseArticle article : latest) {
			assertTrue(categories.add(article.categoryText));
			dao.insertArticle(article, "l1");
		}
		assertTrue(categories.contains("ANIME") && categories.contains("GAME"));
		String newestAnime = articlesOf("ANIME", null, "1").articleList.get(0).idText;
		assertTrue(ids(latest).contains(newestAnime));
		assertEquals(latest.size(), dao.queryByTag(LatestCategoryDao.contentUri, "l1").size());
	}

	@Test
	public void tagsComeSixAPage() {
		WsRequestTagAll request = new WsRequestTagAll();
		request.page = "1";
		WsResponseTagAll first = TomWsUtil.responseTagAll(context, request);
		request.page = "2";
		WsResponseTagAll second = TomWsUtil.responseTagAll(context, request);
		assertEquals(6, first.tagList.size());
		assertEquals("true", first.more_available);
		assertEquals(Integer.parseInt(first.total_count) - 6, second.tagList.size());
		assertEquals("false", second.more_available);
		assertTrue(first.tagList.get(0).image.aptr.startsWith("http://127.0.0.1:"));
	}

	/** Job 3: the uploaded views count, and top_posts then ranks by them. */
	@Test
	public void uploadedPageViewsRaiseTheCountsTopPostsReports() throws Exception {
		List<WsResponseArticle> top = topPosts().articleList;
		int firstViews = Integer.parseInt(top.get(0).pageViewsText);
		String secondId = top.get(1).idText;
		JSONArray ids = new JSONArray();
		for (int i = Integer.parseInt(top.get(1).pageViewsText); i <= firstViews; i++) {
			ids.put(secondId);
		}
		TomWsUtil.requestPostPV(context, new JSONObject().put("article_ids", ids));
		WsResponseArticle now = topPosts().articleList.get(0);
		assertEquals(secondId, now.idText);
		assertEquals(String.valueOf(firstViews + 1), now.pageViewsText);
	}
}
