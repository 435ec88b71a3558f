/*
 * Lists popular tags from a local content-provider table in a pull-to-refresh list, and loads
 * pages of tags from a web service in FetchTagsTask. Each load writes the fetched tags into the
 * table together with the sinceTime string, and queryTags selects rows by that same string. A
 * non-null fetchTask marks a load in flight, and refresh, loadNextPage and onPostExecute all
 * coordinate through it. The page counter kept by APIUtil.Tag is reset to 1 when a fresh load
 * starts and is incremented after each "ok" response. The list footer serves as both loading
 * indicator and error message, and its visibility also decides whether paging may start.
 */
package com.cyvitix.mini.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.MainActivity;
import com.cyvitix.mini.activity.TagArticleActivity;
import com.cyvitix.mini.ds.cache.OneCategoryDataStore;
import com.cyvitix.mini.ds.cache.TagDataStore;
import com.cyvitix.mini.db.columns.TagColumns;
import com.cyvitix.mini.adapter.PopularTagAdapter;
import com.cyvitix.mini.util.APIUtil;
import com.cyvitix.mini.util.ApplicationUtil;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.MPUtil;
import com.cyvitix.mini.util.ToastUtil;
import com.cyvitix.mini.util.UpdateNewsUtil;
import com.cyvitix.mini.ws.request.WsRequestTagAll;
import com.cyvitix.mini.ws.response.WsResponseTagAll;
import com.cyvitix.mini.ws.util.TomWsUtil;

public final class PopularTagsFragment extends Fragment
		implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	/**
	 * Store that FetchTagsTask clears on page "1" and inserts fetched tags into.
	 */
	private TagDataStore tagTable;

	private OneCategoryDataStore database;
	private PopularTagAdapter cursorAdapter;
	private PullToRefreshListView pullToRefreshList;
	private ListView listView;
	private View footerView;
	private WsRequestTagAll request;
	/**
	 * Stamp passed to insertTag and used as the query value in queryTags; each refresh replaces
	 * it, and with it the rows the list shows.
	 */
	private String sinceTime;
	/**
	 * Non-null from execute until onPostExecute finishes, and blocks new loads from refresh and
	 * loadNextPage.
	 */
	private FetchTagsTask fetchTask;

	private View rootView;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		database = new OneCategoryDataStore(getActivity());
		database.clearAll();

		// DBに保存する際のタイムスタンプ
		// ロードに多少時間がかかるので、DBから取り出す時もこのタイムスタンプを使うために
		// 現在時刻を保存しておく
		final long startTime = System.currentTimeMillis() - 60000;
		// The stamp is one minute before now, in milliseconds as a decimal string: a clock of
		// 1000000 gives "940000".
		sinceTime = Long.toString(startTime);

		final Context applicationContext = getActivity().getApplicationContext();
		final Boolean reachableFlg = ApplicationUtil
				.isConnected(getActivity());
		final Boolean needsToUpdate = UpdateNewsUtil
				.isNeededToUpdateNews(applicationContext);

		rootView = inflater.inflate(R.layout.popular_tags_page, null);
		tagTable = new TagDataStore(getActivity());
		pullToRefreshList = (PullToRefreshListView) rootView
				.findViewById(R.id.popular_tags_list);
		listView = pullToRefreshList.getRefreshableView();
		footerView = inflater.inflate(R.layout.list_footer, null);
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				GAUtil.trackEvent("Popular Tags", "PullToRefresh", "-1", -1,
						getActivity().getApplication());
				refresh();
			}
		});
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		footerView.setOnClickListener(this);
		footerView.setVisibility(View.GONE);
		listView.addFooterView(footerView);

		// とりあえずDBを見る
		Cursor localCursor = getActivity().getContentResolver().query(
				TagDataStore.contentUri, TagColumns.COLUMNS, null, null, null);
		// Counts every cached row, not only rows carrying the current stamp.
		final int count = localCursor.getCount();

		// Fetches only when online and either an update is due or the table is empty. Offline with
		// cached rows, for example, shows the unfiltered cache and starts no request.
		if (reachableFlg && (needsToUpdate || (count == 0))) {

			localCursor.close();
			// Replaces the unfiltered cursor with one filtered by the new stamp, so only rows from
			// this load are listed.
			localCursor = queryTags();

			cursorAdapter = new PopularTagAdapter(getActivity(),
					localCursor, getActivity());

			listView.setAdapter(cursorAdapter);

			// Page 1 first, as in refresh, so the table is cleared whatever page an earlier load
			// reached.
			APIUtil.Tag.setPopularTagsPage(applicationContext, 1);
			this.fetchTask = new FetchTagsTask();
			this.fetchTask.execute();

		} else {

			cursorAdapter = new PopularTagAdapter(getActivity(),
					localCursor, getActivity());
			listView.setAdapter(cursorAdapter);
		}

		// The footer shows progress whenever online, even on the cached path, because loadNextPage
		// does nothing while the footer is hidden.
		if (reachableFlg) {
			showFooterLoading();
		}

		return rootView;
	}

	@Override
	public final void onDestroyView() {
		// The list's cursor is closed with the view.
		cursorAdapter.changeCursor(null);
		super.onDestroyView();
	}

	@Override
	public final void onResume() {
		super.onResume();

		// A due update reloads from page 1 each time the fragment resumes.
		if (UpdateNewsUtil.isNeededToUpdateNews(getActivity()
				.getApplicationContext())) {
			refresh();
		}

		// Analytics trackers
		GAUtil.trackPageView("/news/popular_tags", getActivity()
				.getApplication());
	}

	@Override
	public void onScroll(final AbsListView view,
			final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		// Total count is totalItemCount; the last visible index is firstVisibleItem + visibleItemCount. Example:
		// total 20, first 12, visible 6 gives 17 <= 18, so the next page loads. Lists of 3 or
		// fewer items never trigger paging.
		if (view.getId() == listView.getId()
				&& (totalItemCount - 3 <= firstVisibleItem + visibleItemCount) && (totalItemCount > 3)) {
			// Scroll events arrive often, but loadNextPage returns while a fetch runs, so at most
			// one page request is in flight.
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
	}

	@Override
	public void onClick(View view) {
		// Footer taps retry or continue paging; showFooterLoading swaps an error message back to
		// the progress view.
		if (view.equals(footerView)) {
			loadNextPage();
			showFooterLoading();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		final Intent intent = new Intent(getActivity(),
				TagArticleActivity.class);

		// The click position is one more than the adapter index: position 1 reads adapter row 0.
		// Columns 1 and 2 become the "id" and "title" extras.
		final Cursor cursor = (Cursor) cursorAdapter.getItem(position - 1);
		intent.putExtra("id", cursor.getString(1));
		intent.putExtra("title", cursor.getString(2));
		intent.putExtra("header_title", "Popular Tags");
		getActivity().startActivity(intent);

		// Analytics trackers
		GAUtil.trackEvent("Popular Tags", "TapTagImage", cursor.getString(1),
				-1, getActivity().getApplication());
		MPUtil.track("Popular Tags", "TapTagImage", cursor.getString(1),
				getActivity().getApplication());
	}

	/**
	 * Selects rows whose TAG column equals sinceTime, the same string insertTag received.
	 */
	private Cursor queryTags() {
		return getActivity()
				.getContentResolver()
				.query(TagDataStore.contentUri, TagColumns.COLUMNS,
						"TAG=?", new String[] { sinceTime }, null);
	}

	/**
	 * With a load already running, this only ends the pull spinner. Offline, it ends the spinner
	 * and tells MainActivity. Otherwise it resets to page 1, takes a new stamp and starts a fetch.
	 */
	final void refresh() {
		if (this.fetchTask != null) {
			finishRefresh();
		} else if (!ApplicationUtil.isConnected(getActivity())) {
			// ネットワークがダメな時は、スクロールを直す
			finishRefresh();
			notifyMainActivity();
		} else {
			// とりあえずPageは1に戻して
			APIUtil.Tag.setPopularTagsPage(getActivity()
					.getApplicationContext(), 1);
			final long startTime = System.currentTimeMillis() - 60000;
			sinceTime = Long.toString(startTime);
			this.fetchTask = new FetchTagsTask();
			this.fetchTask.execute();
			// changeCursor closes the previous cursor; the new one filters by the new stamp, so
			// rows with the old stamp leave the list.
			cursorAdapter.changeCursor(queryTags());
		}
	}

	final class FetchTagsTask extends AsyncTask<Void, Void, WsResponseTagAll> {

		@Override
		protected final WsResponseTagAll doInBackground(Void... params) {
			return requestTags();
		}

		@Override
		protected final void onPostExecute(WsResponseTagAll response) {
			// The fragment may be detached by the time the request returns, so the UI and store
			// updates run only while an activity exists.
			final FragmentActivity activityWhenFinished = getActivity();
			// Skipped, but for clearing the task, once the fragment has no activity.
			if (activityWhenFinished != null) {
				final Context applicationContext = activityWhenFinished
						.getApplicationContext();
				try {
					finishRefresh();
					// A null response covers both a cancelled task and any exception caught in
					// requestTags.
					if (response == null) {
						PopularTagsFragment.this.footerView
								.findViewById(R.id.progress).setVisibility(
										View.GONE);
						((TextView) PopularTagsFragment.this.footerView
								.findViewById(R.id.empty_message))
								.setText(R.string.list_activity_load_failed);
						((TextView) PopularTagsFragment.this.footerView
								.findViewById(R.id.empty_message))
								.setVisibility(View.VISIBLE);
						notifyMainActivity();
					} else if (!"ok".equals(response.status)) {
						PopularTagsFragment.this.footerView
								.findViewById(R.id.progress).setVisibility(
										View.GONE);
						((TextView) PopularTagsFragment.this.footerView
								.findViewById(R.id.empty_message))
								.setText(R.string.list_activity_load_failed);
						((TextView) PopularTagsFragment.this.footerView
								.findViewById(R.id.empty_message))
								.setVisibility(View.VISIBLE);
						notifyMainActivity();
					} else {

						// Page "1" empties the table before inserting, so a fresh load replaces
						// old tags while later pages append; clear failures are only logged.
						if ("1".equals(response.page)) {
							try {
								tagTable.clearAll();
							} catch (IllegalArgumentException e) {
								Log.w("TOM", e);
							} catch (SQLiteDiskIOException e) {
								Log.w("TOM", e);
							} catch (Exception e) {
								Log.w("TOM", e);
							}
						}

						try {
							// The first insert failure stops the loop and shows a toast, yet the
							// page counter still advances below.
							for (WsResponseTagAll.WsResponseTagAllTag tag : response.tagList)
								tagTable.insertTag(tag, sinceTime);
						} catch (IllegalArgumentException e) {
							Log.w("TOM", e);
							ToastUtil.showToast(applicationContext,
									R.string.db_failure_text);
						} catch (SQLiteDiskIOException e) {
							Log.w("TOM", e);
							ToastUtil.showToast(applicationContext,
									R.string.db_error_text);
						} catch (Exception e) {
							Log.w("TOM", e);
							ToastUtil.showToast(applicationContext,
									R.string.db_failure_text);
						}

						// Only the exact string "true" keeps paging on; hiding the footer also
						// makes loadNextPage refuse further pages.
						if ("true".equals(response.more_available))
							showFooterLoading();
						else {
							PopularTagsFragment.this.footerView
									.setVisibility(View.GONE);
						}

						// ページを一つ稼ぐ
						APIUtil.Tag.incrementPopularTagsPage(applicationContext);
					}

					// The last-updated time is set after every response that reaches here,
					// failures included.
					UpdateNewsUtil
							.setNowToLastUpdatedTimeForNews(applicationContext);

				} finally {
					// Cleared in finally so an exception in the UI updates cannot leave paging and
					// refresh blocked.
					fetchTask = null;
				}
			} else {
				fetchTask = null;
			}
		}

		/**
		 * Reads the current page from APIUtil.Tag, builds the request and calls the service; if
		 * the task is cancelled or any exception is thrown, it returns null.
		 */
		private WsResponseTagAll requestTags() {
			WsResponseTagAll response = null;
			if (!isCancelled())
				try {

					final int page = APIUtil.Tag
							.popularTagsPage(PopularTagsFragment.this
									.getActivity().getApplicationContext());
					request = new WsRequestTagAll();
					request.page = Integer.toString(page);

					response = TomWsUtil.responseTagAll(
							PopularTagsFragment.this.getActivity(), request);
				} catch (NullPointerException e) {
					response = null;
				} catch (Exception e) {
					response = null;
				}
			return response;
		}

	}

	/**
	 * Ends the pull-to-refresh animation 100 ms later through a Handler on the calling thread.
	 */
	private void finishRefresh() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PopularTagsFragment.this.pullToRefreshList.onRefreshComplete();
			}
		}, 100L);
	}

	/**
	 * Runs only when no fetch is in flight and the footer is visible; the page to fetch comes from
	 * the stored counter.
	 */
	private void loadNextPage() {
		if ((this.fetchTask != null)
				|| (PopularTagsFragment.this.footerView.getVisibility() != View.VISIBLE))
			return;

		this.fetchTask = new FetchTagsTask();
		this.fetchTask.execute();
	}

	/**
	 * After 100 ms, shows the footer with the progress view and hides the error message.
	 */
	private void showFooterLoading() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PopularTagsFragment.this.footerView.findViewById(R.id.progress)
						.setVisibility(View.VISIBLE);
				((TextView) PopularTagsFragment.this.footerView
						.findViewById(R.id.empty_message))
						.setVisibility(View.GONE);

				PopularTagsFragment.this.footerView.setVisibility(View.VISIBLE);
			}
		}, 100L);
	}

	/**
	 * Failure notices go only to a MainActivity host; any other host gets none.
	 */
	private void notifyMainActivity() {
		if (getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).showUpdateFailedMessage();
	}

}
