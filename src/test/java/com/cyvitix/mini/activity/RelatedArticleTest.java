/*
 * Checks the related-article screen reached from an article detail. A tap on a related tile starts
 * that screen with the article id, and openRelated builds it and waits until its content has
 * loaded from the shared StubServer. The tests then check its texts, its video list, its own
 * related articles and its related tags in turn. The server is reset before each test and all
 * tasks are awaited after it, so no load carries into the next test. openRelated is also used by
 * ShareTest to reach the related screen.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.waitForTasks;
import static com.cyvitix.mini.ScreenTestSupport.visibleTexts;
import static com.cyvitix.mini.ScreenTestSupport.waitUntil;
import static com.cyvitix.mini.activity.ArticleDetailTest.clickRow;
import static com.cyvitix.mini.activity.ArticleDetailTest.currentPage;
import static com.cyvitix.mini.activity.ArticleDetailTest.open;
import static com.cyvitix.mini.activity.ArticleDetailTest.textsWhileScrolling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.PreferenceUtil;

import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 21 (a related article, fetched from /articles/details) and its related tags (job 17). */
@RunWith(RobolectricTestRunner.class)
public class RelatedArticleTest {

	@Before
	public void setUp() throws Exception {
		// The server is one shared instance, and tests here change its article fields, so it is
		// reset before each test.
		StubServer.shared().reset();
	}

	/** No load of this test may end in the next one. */
	@After
	public void tearDown() throws Exception {
		waitForTasks();
	}

	@Test
	public void relatedTileOpensTheArticleAndItsRelatedInTurn() throws Exception {
		// Row 1 of the all-articles list opens article 116. Its first related tile leads to
		// article 103.
		ArticleDetailActivity detail = open(clickRow(null, R.id.allArticleListView, 1));
		currentPage(detail).findViewById(R.id.article_detail_related_list_item_one).performClick();
		RelatedArticleDetailActivity related = openRelated(shadowOf(detail).getNextStartedActivity(), "103");
		// The texts are gathered while scrolling the container's first child, the ScrollView that
		// holds the article, so parts below the first screen are included.
		Set<String> texts = textsWhileScrolling(related, (ScrollView) ((ViewGroup) related.findViewById(R.id.container)).getChildAt(0));
		// Texts expected on article 103. The body appears as its first letter "W" and the rest as
		// separate texts, followed by the related titles, further lines and the tags.
		for (String text : new String[] { "A studio tour on the eve of the summer season", "ANIME", "128", "9", "2", "W",
				"e spent a day with the team behind this summer's most awaited show.", "Spring anime wrap-up: the ten shows we kept watching",
				"Voice actors read letters from fans", "The desks were so tidy.", "Cleaned for the camera, surely.", "#Summer", "#Tokyo" }) {
			assertTrue(text, texts.contains(text));
		}
		ListView videos = (ListView) related.findViewById(R.id.video_list);
		// Position 0 is the first video. Its tap starts the vnd.youtube URI that holds the video
		// id.
		videos.performItemClick(null, 0, 0);
		assertEquals("vnd.youtube:aN1me0103", shadowOf(related).getNextStartedActivity().getDataString());

		// The second related article of 103 is 108. 108's first related tag opens the tag list for
		// tokyo.
		related.findViewById(R.id.related_article_container_2).performClick();
		RelatedArticleDetailActivity next = openRelated(shadowOf(related).getNextStartedActivity(), "108");
		assertTrue(visibleTexts(next).contains("Voice actors read letters from fans"));
		next.findViewById(R.id.related_tag_container_1).performClick();
		assertTagList(shadowOf(next).getNextStartedActivity(), "tokyo", "Tokyo");
	}

	@Test
	public void relatedTagOfTheDetailOpensTheTagList() throws Exception {
		ArticleDetailActivity detail = open(clickRow(null, R.id.allArticleListView, 1));
		currentPage(detail).findViewById(R.id.article_detail_tag_item_two).performClick();
		assertTagList(shadowOf(detail).getNextStartedActivity(), "miku", "Miku");
		// The tag tap leaves MOVE_ACTIVITY_FLAG false. The default of true makes this check fail
		// if the flag was never written.
		assertFalse(PreferenceUtil.getBoolean(detail, "MOVE_ACTIVITY_FLAG", true));
	}

	@Test
	public void emptyBodyLeavesTheRestOfTheArticle() throws Exception {
		// Both bodies are emptied, 116 for the detail and 103 for the related screen, to show that
		// each screen still shows its title.
		StubServer.shared().setArticleField("116", "body", "");
		StubServer.shared().setArticleField("103", "body", "");
		ArticleDetailActivity detail = open(clickRow(null, R.id.allArticleListView, 1));
		assertTrue(visibleTexts(detail).contains("Summer anime preview: first episodes tonight"));
		currentPage(detail).findViewById(R.id.article_detail_related_list_item_one).performClick();
		RelatedArticleDetailActivity related = openRelated(shadowOf(detail).getNextStartedActivity(), "103");
		assertTrue(visibleTexts(related).contains("A studio tour on the eve of the summer season"));
	}

	@Test
	public void unknownIdLeavesTheScreenWithoutContent() throws Exception {
		// Built directly with id 999, an id the test expects to load nothing.
		RelatedArticleDetailActivity related = Robolectric.buildActivity(RelatedArticleDetailActivity.class,
				new Intent().putExtra("id", "999")).setup().get();
		// openRelated would wait for the container to turn visible, which never happens here.
		// finishTasks waits for the load to end instead.
		finishTasks();
		// After the failed load the container stays GONE and the screen stays open.
		assertEquals(View.GONE, related.findViewById(R.id.container).getVisibility());
		assertFalse(related.isFinishing());
	}

	static RelatedArticleDetailActivity openRelated(Intent started, String id) throws Exception {
		assertEquals(RelatedArticleDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getStringExtra("id"));
		final RelatedArticleDetailActivity related = Robolectric.buildActivity(RelatedArticleDetailActivity.class, started).setup().get();
		// The container turns visible only once the article is shown, so waiting for it marks the
		// end of the fetch.
		waitUntil(() -> related.findViewById(R.id.container).getVisibility() == View.VISIBLE);
		return related;
	}

	private static void assertTagList(Intent started, String key, String name) {
		assertEquals(TagArticleActivity.class.getName(), started.getComponent().getClassName());
		// The tag list receives the lowercase key as id, the display name as title and the fixed
		// header text.
		assertEquals(key, started.getStringExtra("id"));
		assertEquals(name, started.getStringExtra("title"));
		assertEquals("Related Tags", started.getStringExtra("header_title"));
	}

	/** Waits until the AsyncTasks started so far have run and their results are handled. */
	private static void finishTasks() throws Exception {
		// A marker task is queued on the serial executor behind all AsyncTasks already queued. Its
		// countdown means the work ahead of it has run.
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitUntil(() -> done.getCount() == 0);
		// Idling the main looper then runs the result callbacks that those tasks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
