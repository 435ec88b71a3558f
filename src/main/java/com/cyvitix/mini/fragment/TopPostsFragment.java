/*
 * Shows a paged list of top posts in two interchangeable lists, a full one and a simple one, both
 * fed from the TopPostsStore content provider and switched by the SIMPLE_MODE_KEY preference.
 * TopPostsTask fetches one page from the web service in the background. On the UI thread it then
 * writes the page's articles into the store tagged with cutoffTime, which the adapters filter on.
 * Pull-to-refresh, the lifecycle and scrolling near the end of a list all start loads through
 * refresh or loadNextPage, and a non-null loadTask blocks a second concurrent load. The page
 * number is kept by APIUtil and reset to 1 before each fresh load.
 */
package com.cyvitix.mini.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.MainActivity;
import com.cyvitix.mini.ds.cache.TopPostsStore;
import com.cyvitix.mini.db.columns.TopPostsColumns;
import com.cyvitix.mini.adapter.ArticleCursorAdapter;
import com.cyvitix.mini.adapter.ArticleTagAdapter;
import com.cyvitix.mini.util.APIUtil;
import com.cyvitix.mini.util.ApplicationUtil;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.PreferenceUtil;
import com.cyvitix.mini.util.ToastUtil;
import com.cyvitix.mini.util.UpdateNewsUtil;
import com.cyvitix.mini.ws.request.WsRequestArticleTopPost;
import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleTopPost;
import com.cyvitix.mini.ws.util.TomWsUtil;

/**
 * Top Posts
 */

public final class TopPostsFragment extends Fragment 
	implements View.OnClickListener,
	        android.widget.AbsListView.OnScrollListener {

	private View rootView;
	private ListView fullListView;
	private ListView simpleListView;
	private PullToRefreshListView fullPullListView;
	private PullToRefreshListView simplePullListView;
	/**
	 * One footer instance is added to both lists, and its visibility works as the paging switch:
	 * loadNextPage only starts a task while it is VISIBLE, and it is hidden once the server
	 * reports no more pages.
	 */
	private View footerView;

	/**
	 * Set when a TopPostsTask is started and cleared by its onPostExecute; refresh and
	 * loadNextPage refuse to start another load while it is set.
	 */
	private TopPostsTask loadTask;
	private ArticleCursorAdapter fullAdapter;
	private ArticleTagAdapter simpleAdapter;
	private TopPostsStore articleDbHelper;
	private WsRequestArticleTopPost request;

	/**
	 * The current millisecond time minus one minute, as a string; it is passed to insertArticle
	 * and is the TAG value queryCutoffPosts filters on, so giving it a new value stops rows stored
	 * under the old value from matching.
	 */
	private String cutoffTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Set the cutoff time
		this.cutoffTime = Long.toString(System.currentTimeMillis() - 60000L);

		FragmentActivity activity = this.getActivity();
		Context context = activity.getApplicationContext();
		Boolean isConnected = ApplicationUtil.isConnected(activity);
		Boolean isNeededToUpdateNews = UpdateNewsUtil.isNeededToUpdateNews(context);

		// Set up view
		this.rootView = inflater.inflate(R.layout.fragment_top_posts, null);

		this.articleDbHelper = new TopPostsStore(activity);
		
		fullPullListView = (PullToRefreshListView) rootView.findViewById(R.id.top_posts_full_listview);
		simplePullListView = (PullToRefreshListView) rootView.findViewById(R.id.top_posts_simple_listview);
		fullListView = fullPullListView.getRefreshableView();
		simpleListView = simplePullListView.getRefreshableView();

		footerView = inflater.inflate(R.layout.footer_layout, null);

		// event listeners for pull-to-refresh
		fullPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				GAUtil.trackEvent("Top Posts", "PullToRefresh", "-1", -1, getActivity().getApplication());
				refresh();
			}
		});

		simplePullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				GAUtil.trackEvent("Top Posts", "PullToRefresh", "Simple", -1, getActivity().getApplication());
				refresh();
			}
		});
		// Event listener for scrolling
		this.fullListView.setOnScrollListener(this);
		this.simpleListView.setOnScrollListener(this);
		
		this.footerView.setOnClickListener(this);

		// by default, the footer is invisible
		this.footerView.setVisibility(View.GONE);
		this.fullListView.addFooterView(footerView);
		this.simpleListView.addFooterView(footerView);

		// BEGIN check if we need to display cached data
		Cursor cursor = activity.getContentResolver().query(
				TopPostsStore.contentUri,
				TopPostsColumns.COLUMNS,
				null,
				null,
				null);
		// The unfiltered row count decides between a network load and showing what the store
		// already holds.
		int numRows = cursor.getCount();

		// Load from the network when online and either the news is due for an update or the store
		// is empty; otherwise the whole cached table is shown, even offline.
		if (isConnected && (isNeededToUpdateNews || numRows == 0)) {
			cursor.close();
			// The unfiltered cursor is no longer needed; each adapter gets its own filtered
			// cursor, matching rows tagged with this fresh cutoffTime.
			Cursor filteredCursor = queryCutoffPosts();
			this.fullAdapter = new ArticleCursorAdapter(activity, filteredCursor, activity, this.cutoffTime);            
			filteredCursor = queryCutoffPosts();
			this.simpleAdapter = new ArticleTagAdapter(activity, filteredCursor, activity, this.cutoffTime, "Top Posts");      	
			this.fullListView.setAdapter(this.fullAdapter);
			this.simpleListView.setAdapter(this.simpleAdapter);

			// load the posts, from the first page whatever page an earlier load reached
			APIUtil.News.setTopPostsPage(context, 1);
			this.loadTask = new TopPostsTask();
			loadTask.execute();
		} else {
			// set the adapter without any filter
			this.fullAdapter = new ArticleCursorAdapter(activity, cursor, activity, null);
			this.simpleAdapter = new ArticleTagAdapter(activity, cursor, activity, null, "Top Posts");       	
			this.fullListView.setAdapter(this.fullAdapter);
			this.simpleListView.setAdapter(this.simpleAdapter);
		}

		// show the footer if we're connected
		if (isConnected) {
			// showFooterLoading makes the footer VISIBLE after a 100 ms delay, which is what later
			// lets scrolling or a tap reach loadNextPage.
			showFooterLoading();
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// the lists' cursors are closed with the view
		this.fullAdapter.changeCursor(null);
		this.simpleAdapter.changeCursor(null);
		super.onDestroyView();
	}

	@Override
	public void onResume() {

		super.onResume();

		// The stored value "1" selects the simple list; both the pull-to-refresh wrapper and its
		// inner ListView are toggled so that only one list shows.
		if ("1".equals(PreferenceUtil.getString(getActivity(), "SIMPLE_MODE_KEY"))) {
			fullPullListView.setVisibility(View.GONE);
			simplePullListView.setVisibility(View.VISIBLE);
			fullListView.setVisibility(View.GONE);
			simpleListView.setVisibility(View.VISIBLE);
		} else {
			simplePullListView.setVisibility(View.GONE);
			fullPullListView.setVisibility(View.VISIBLE);
			simpleListView.setVisibility(View.GONE);
			fullListView.setVisibility(View.VISIBLE);
		}

		// Refresh the main screen if needed.
		if (UpdateNewsUtil.isNeededToUpdateNews(getActivity().getApplicationContext())) {
			refresh();
		}

		// set the page view
		GAUtil.trackPageView("/news/top_posts", getActivity().getApplication());
	}

	/**
	 * A raw AsyncTask that fetches the current page off the UI thread and applies the result on
	 * it; the result is a WsResponseArticleTopPost or null.
	 */
	class TopPostsTask extends AsyncTask  {

		@Override
		protected Object doInBackground(Object... args) {
			return fetchTopPosts();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object rawResult) {

			WsResponseArticleTopPost response = (WsResponseArticleTopPost) rawResult;
			Context applicationContext = null;
			FragmentActivity activity = TopPostsFragment.this.getActivity();
			if (activity != null) {
				applicationContext = activity.getApplicationContext();
			} else {
				// activity destroyed, return
				TopPostsFragment.this.loadTask = null;
				return;
			}

			try {

				stopRefreshing();

				// A null response covers both a failed call and an exception swallowed in
				// fetchTopPosts; the footer then shows error text instead of the spinner, and if
				// the footer is visible, tapping it retries through onClick.
				if (response == null) {
					footerView.findViewById(R.id.footer_loading).setVisibility(View.GONE);
					((TextView) footerView.findViewById(R.id.footer_text)).setText(R.string.error_server_not_responding);
					((TextView) footerView.findViewById(R.id.footer_text)).setVisibility(View.VISIBLE);
					TopPostsFragment.this.notifyMainActivity();
					return;
				}

				if (!"ok".equals(response.status)) {
					footerView.findViewById(R.id.footer_loading).setVisibility(View.GONE);
					((TextView) footerView.findViewById(R.id.footer_text)).setText(R.string.error_server_not_responding);
					((TextView) footerView.findViewById(R.id.footer_text)).setVisibility(View.VISIBLE);
					TopPostsFragment.this.notifyMainActivity();
					return;
				}

				// Only a first-page response wipes the store. A refresh therefore replaces the
				// cache, while later pages append to it. While MOVE_ACTIVITY_FLAG is set the store
				// is kept, since the new articles are dropped below.
				if ("1".equals(response.page) && !PreferenceUtil.getBoolean(activity, "MOVE_ACTIVITY_FLAG", false)) { // First page
					try {
						articleDbHelper.clear();
					} catch(IllegalArgumentException e) {
						Log.w("TOM", e);
					} catch (SQLiteDiskIOException e) {
						Log.w("TOM", e);
					} catch (Exception e) {
						Log.w("TOM", e);
					}
				}

				// With MOVE_ACTIVITY_FLAG set, the page's articles are discarded and the page
				// counter is not advanced, though the last-update time below is still set.
				if (!PreferenceUtil.getBoolean(activity, "MOVE_ACTIVITY_FLAG", false)) {

					try {
						List articles = response.articleList;
						Iterator i = articles.iterator();
						// All inserts share one try, so a failure skips the rest of the page's
						// articles and shows a toast, yet the page still counts as loaded.
						while (i.hasNext()) {
							articleDbHelper.insertArticle((WsResponseArticle) i.next(), TopPostsFragment.this.cutoffTime);
						}
					} catch(IllegalArgumentException e) {
						Log.w("TOM", e);
						ToastUtil.showToast(applicationContext, R.string.error_web_service_timeout);
					} catch (SQLiteDiskIOException e) {
						Log.w("TOM", e);
						ToastUtil.showToast(applicationContext, R.string.error_sdcard_unmounted);
					} catch (Exception e) {
						Log.w("TOM", e);
						ToastUtil.showToast(applicationContext, R.string.error_web_service_timeout);
					}

					// Hiding the footer here ends paging, since loadNextPage needs it VISIBLE.
					if ("true".equals(response.more_available)) {
						showFooterLoading();
					} else {
						footerView.setVisibility(View.GONE);
					}

					// increase the page
					APIUtil.News.incrementTopPostsPage(applicationContext);
				}

				// set the last update time
				UpdateNewsUtil.setNowToLastUpdatedTimeForNews(applicationContext);

			} finally {
				TopPostsFragment.this.loadTask = null;
			}

		}

		private WsResponseArticleTopPost fetchTopPosts() {

			if (isCancelled()) {
				return null;
			}

			WsResponseArticleTopPost response = null;

			try {

				// This runs on the background thread; if the fragment is detached, getActivity()
				// returns null, and the resulting exception is swallowed so that null is returned.
				int currentPage = APIUtil.News.topPostsPage(getActivity().getApplicationContext());

				TopPostsFragment.this.request = new WsRequestArticleTopPost();
				TopPostsFragment.this.request.page = Integer.toString(currentPage);

				response = TomWsUtil.responseArticleTopPost(getActivity(), TopPostsFragment.this.request);
			} catch (NullPointerException e) {
				// don't do anything
			} catch (Exception e) {
				// don't do anything
			}
			return response;
		}
	}

	/* BEGIN Event listeners and handlers. */

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires once the last visible position is within three rows of the end of a list holding
		// more than three items; for example total 20, first 10 and visible 8 give 17 <= 18.
		// Repeated scroll callbacks do no harm because loadNextPage ignores calls while a task
		// runs.
		if (view.getId() == this.fullListView.getId() &&
				totalItemCount - 3 <= firstVisibleItem + visibleItemCount &&
				totalItemCount > 3) {     
			// if the view is totally scrolled down, then we want to load the
			// next page.
			loadNextPage();
		} else if (view.getId() == this.simpleListView.getId() &&
				totalItemCount - 3 <= firstVisibleItem + visibleItemCount &&
				totalItemCount > 3) {
			// if the view is totally scrolled down, then we want to load the
			// next page.
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onClick(View v) {
		// A footer tap continues paging or retries after an error; loadNextPage runs first, while
		// the footer is still VISIBLE.
		if (v.equals(footerView)) {
			loadNextPage();
			showFooterLoading();
		}
	}

	/**
	 * Returns a new cursor on each call, holding only rows whose TAG equals the current
	 * cutoffTime.
	 */
	private Cursor queryCutoffPosts() {
		return this.getActivity().getContentResolver().query(
				TopPostsStore.contentUri,
				TopPostsColumns.COLUMNS,
				"TAG=?",
				new String[] { this.cutoffTime },
				null);
	}

	void refresh() {
		// A running load is not restarted; only the pull indicator is dismissed.
		if (loadTask != null) {
            stopRefreshing();
            return;
        }
		if (!ApplicationUtil.isConnected(getActivity())) {
			// If the user is offline, then just show the previously cached
			// result.
			stopRefreshing();
			notifyMainActivity();
			return;
		}
		// reset the page
		APIUtil.News.setTopPostsPage(getActivity().getApplicationContext(), 1);
		// update the cutoff time
		this.cutoffTime = Long.toString(System.currentTimeMillis() - 60000L);
		// Update the filter for the adapter
		this.fullAdapter.setCategory(this.cutoffTime);
		this.simpleAdapter.setCategory(this.cutoffTime);
		// Load the first page
		loadTask = new TopPostsTask();        
		loadTask.execute();
		// First, clear the filter until the new data is pulled in, which will
		// be handled in onPostExecute
		Cursor filteredCursor = queryCutoffPosts();
		// Both adapters are given the same filtered cursor here.
		this.fullAdapter.changeCursor(filteredCursor);
		this.simpleAdapter.changeCursor(filteredCursor);
	}

	private void stopRefreshing() {
		// The completion is posted 100 ms later on a Handler bound to the calling thread, and both
		// pull views are reset whichever one is visible.
		new Handler().postDelayed(new Runnable() {
            public void run() {
                fullPullListView.onRefreshComplete();
                simplePullListView.onRefreshComplete();
            }
        }, 100);
		return;
	}


	/**
	 * Start loading the next page onto the cursor
	 */

	private void loadNextPage() {
		// Prevents overlapping loads, and prevents paging after the last page or before the footer
		// has been shown.
		if (this.loadTask == null &&
				this.footerView.getVisibility() == View.VISIBLE) {
			this.loadTask = new TopPostsTask();
			this.loadTask.execute();			
		}
	}

	private void showFooterLoading() {
		// Because of the delay, the footer becomes VISIBLE about 100 ms later, and loadNextPage
		// stays blocked until then.
		new Handler().postDelayed(new Runnable() {
            public void run() {
            	footerView.findViewById(R.id.footer_loading).setVisibility(View.VISIBLE);
    			((TextView) footerView.findViewById(R.id.footer_text)).setVisibility(View.GONE);
    			footerView.setVisibility(View.VISIBLE);
            }
        }, 100);
	}

	private void notifyMainActivity() {
		// Other host activities get no failure message.
		if (this.getActivity() instanceof MainActivity) {
			((MainActivity) this.getActivity()).showUpdateFailedMessage();
			return;
		}
	}

}
