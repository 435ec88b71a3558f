/*
 * Shows the articles for one tag in two interchangeable pull-to-refresh lists. It fetches pages
 * from the web service and stores them locally. Each fetch runs in LoadArticleCategoryTask, which
 * inserts the result into OneCategoryDataStore under the current sinceTime value. Both adapters
 * read back, through queryArticles, the rows whose TAG column equals that value. The shared fields
 * page, sinceTime and loadTask tie the flow together: loadTask is non-null while a fetch runs and
 * holds off refreshes and further loads, and page picks the next page to request. A connectivity
 * receiver shows or clears a no-connection bar when the network state changes.
 */
package com.cyvitix.mini.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;


import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvitix.mini.R;
import com.cyvitix.mini.ds.cache.OneCategoryDataStore;
import com.cyvitix.mini.db.columns.OneCategoryColumns;
import com.cyvitix.mini.ds.model.ArticleEntry;
import com.cyvitix.mini.adapter.ArticleTagAdapter;
import com.cyvitix.mini.adapter.OtherArticleAdapter;
import com.cyvitix.mini.util.ApplicationUtil;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.MPUtil;
import com.cyvitix.mini.util.NotificationViewUtil;
import com.cyvitix.mini.util.PreferenceUtil;
import com.cyvitix.mini.util.ToastUtil;
import com.cyvitix.mini.ws.request.WsRequestArticleCategory;
import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleCategory;
import com.cyvitix.mini.ws.util.TomWsUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;

public class TagArticleActivity extends SherlockActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Next page number to request; starts at 1, is reset by a pull-to-refresh, goes up after each
	 * stored response and is corrected from the stored row count in loadMore.
	 */
	int page = 1;
	private String tagId;
	private String title;
	private String headerTitle;

	/**
	 * Decimal string of the time one minute before the screen opened or was last refreshed; it is
	 * both the TAG value new rows are stored under and the value queryArticles selects on, so a
	 * refresh starts a fresh set of rows.
	 */
	public String sinceTime;

	private OneCategoryDataStore database;
	private WsRequestArticleCategory request;

	private View footerView;
	private TextView titleView;
	private ImageButton backButton;
	private ImageButton settingButton;
	private ListView listView;
	private ListView simpleListView;
	OtherArticleAdapter adapter;
	ArticleTagAdapter simpleAdapter;
	/**
	 * Non-null from the moment a fetch starts until its onPostExecute finishes, which is what
	 * makes refresh and loadMore skip overlapping fetches.
	 */
	LoadArticleCategoryTask loadTask;

	private PullToRefreshListView pullRefreshList;
	private PullToRefreshListView simpleRefreshList;

	private Crouton noInternetBar;
	private BroadcastReceiver connectivityReceiver;
	/**
	 * Last known network state; seeded in onCreate so handleConnectionChange reacts only to real
	 * changes.
	 */
	private boolean connected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_normal);
		// Example: if currentTimeMillis returns 120000, sinceTime becomes "60000".
		sinceTime = Long.toString(System.currentTimeMillis() - (1L * 60L * 1000L));
		setContentView(R.layout.activity_tag_list);

		final ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// Read before registering the receiver: CONNECTIVITY_ACTION is a sticky broadcast, so the
		// receiver fires at once with the current state, and matching it here keeps that first
		// call from showing the bar.
		connected = networkInfo != null && networkInfo.isConnected();

		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(final Context context, final Intent intent) {
				final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
				final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				// This local shadows the field; the comparison with the stored state is done in
				// handleConnectionChange.
				final boolean connected = networkInfo != null && networkInfo.isConnected();
				handleConnectionChange(connected);
			}
		};

		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		final Intent intent = getIntent();

		// The extras may be null if the caller omits them; a null title becomes "#null" in the
		// adapter label.
		tagId = intent.getStringExtra("id");
		title = intent.getStringExtra("title");
		headerTitle = intent.getStringExtra("header_title");

		database = new OneCategoryDataStore(this);

		{
			// Each adapter gets its own cursor from a separate query, both selecting the rows
			// tagged with the sinceTime set above.
			final Cursor cursor = queryArticles();
			final Context context = this;
			adapter = new OtherArticleAdapter(context, cursor, this, sinceTime, "#" + title, tagId, headerTitle);
		}

		{
			final Cursor cursor = queryArticles();
			final Context context = this;
			simpleAdapter = new ArticleTagAdapter(context, cursor, this, sinceTime, "OTHER", "#" + title, tagId, headerTitle);
		}

		titleView = (TextView) findViewById(R.id.actionbar_title);
		backButton = (ImageButton) findViewById(R.id.actionbar_back_button);
		settingButton = (ImageButton) findViewById(R.id.actionbar_setting_button);

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.main_list);
		simpleRefreshList = (PullToRefreshListView) findViewById(R.id.simple_list);

		listView = pullRefreshList.getRefreshableView();
		simpleListView = simpleRefreshList.getRefreshableView();

		// One footer view serves both lists as the loading indicator, the error message and the
		// tap target for a manual load.
		footerView = getLayoutInflater().inflate(R.layout.modal_common_list_footer, null);

		pullRefreshList.setOnRefreshListener(
			new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
					GAUtil.trackEvent("Tag List", "PullToRefresh", "-1", -1, getApplication());
					// A fetch is already running, so only the spinner is stopped.
					if (loadTask != null) {
						stopRefreshing();
						return;
					}

					// 接続されていない場合はエラーメッセージを出して終了
					if (!ApplicationUtil.isConnected(TagArticleActivity.this)) {
						stopRefreshing();
						showUpdateFailed();
						return;
					}

					// Refresh restarts from the first page under a new sinceTime, so rows stored
					// under the old value drop out of the re-queried list.
					page = 1;

					sinceTime = Long.toString(System.currentTimeMillis() - (1L * 60L * 1000L));
					adapter.setKeyword(sinceTime);
					simpleAdapter.setCategory(sinceTime);

					loadTask = new LoadArticleCategoryTask();
					loadTask.execute();

					// The fetch runs in the background while the list is re-queried against the
					// new sinceTime.
					final Cursor cursor = queryArticles();
					adapter.changeCursor(cursor);
					simpleAdapter.changeCursor(cursor);
					return;
				}
			});

		// Same steps as the main list's listener, tracked with the label Simple instead of -1.
		simpleRefreshList.setOnRefreshListener(
			new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
					GAUtil.trackEvent("Tag List", "PullToRefresh", "Simple", -1, getApplication());
					if (loadTask != null) {
						stopRefreshing();
						return;
					}

					// 接続されていない場合はエラーメッセージを出して終了
					if (!ApplicationUtil.isConnected(TagArticleActivity.this)) {
						stopRefreshing();
						showUpdateFailed();
						return;
					}

					page = 1;

					sinceTime = Long.toString(System.currentTimeMillis() - (1L * 60L * 1000L));
					adapter.setKeyword(sinceTime);
					simpleAdapter.setCategory(sinceTime);

					loadTask = new LoadArticleCategoryTask();
					loadTask.execute();

					final Cursor cursor = queryArticles();
					adapter.changeCursor(cursor);
					simpleAdapter.changeCursor(cursor);
					return;
				}
			});

		titleView.setText(title);
		backButton.setOnClickListener(this);

		settingButton.setOnClickListener(this);
		settingButton.setVisibility(View.VISIBLE);

		listView.setOnScrollListener(this);
		simpleListView.setOnScrollListener(this);
		footerView.setOnClickListener(this);
		// Hidden until a response says more is available or a fetch fails; loadMore only runs
		// while it is visible.
		footerView.setVisibility(View.GONE);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		simpleListView.addFooterView(footerView);
		simpleListView.setAdapter(simpleAdapter);
		// First fetch, for page 1; onPostExecute stores the rows under sinceTime.
		loadTask = new LoadArticleCategoryTask();
		loadTask.execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on each resume, so a mode changed while away takes effect on return; the value
		// "1" selects the simple list and any other value, including none, selects the main list.
		final String mode = PreferenceUtil.getString(this, "SIMPLE_MODE_KEY");

		if ("1".equals(mode)) {
			pullRefreshList.setVisibility(View.GONE);
			simpleRefreshList.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			simpleListView.setVisibility(View.VISIBLE);
		} else {
			simpleRefreshList.setVisibility(View.GONE);
			pullRefreshList.setVisibility(View.VISIBLE);
			simpleListView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		// GA
		final String path = "/news/tag/" + tagId;
		GAUtil.trackPageView(path, getApplication());
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Paired with registerReceiver in onCreate; the adapters' cursors are closed with the screen.
		unregisterReceiver(connectivityReceiver);
		adapter.changeCursor(null);
		simpleAdapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		if (id == backButton.getId()) {
			GAUtil.trackEvent("Tag List", "TapBackButton", "-1", -1, getApplication());
			MPUtil.track("Tag List", "TapBackButton", "-1", getApplication());
			finish();

		} else if (id == settingButton.getId()) {
			GAUtil.trackEvent("Tag List", "TapSettingButton", "-1", -1, getApplication());
			MPUtil.track("Tag List", "TapSettingButton", "-1", getApplication());
			startActivity(new Intent(TagArticleActivity.this, SettingActivity.class));

		} else if (footerView.equals(v)) {
			final TextView footerText = (TextView) footerView.findViewById(R.id.common_list_footer_text);
			footerText.setVisibility(View.GONE);
			loadMore();
			showLoadingFooter();
		}
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		if (view.getId() == listView.getId()) {
			// Loads more once the last visible row is within three of the end; totalItemCount
			// counts the footer. Example: 20 items, 12 as first visible and 6 visible gives 18 >=
			// 17, so loadMore runs. Lists of three or fewer items never trigger it, and repeated
			// scroll calls return early while loadTask is set.
			if (totalItemCount - 3 <= firstVisibleItem + visibleItemCount && totalItemCount > 3) {
				// 追加読み込み
				loadMore();
			}
		} else if (view.getId() == simpleListView.getId()) {
			if (totalItemCount - 3 <= firstVisibleItem + visibleItemCount && totalItemCount > 3) {
				// 追加読み込み
				loadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}

	/**
	 * 接続状況が変化したときに実行されるメソッド
	 *
	 * @param connected
	 */
	protected final void handleConnectionChange(final boolean connected) {
		// Only transitions act; a repeated broadcast with an unchanged state does nothing.
		if (connected != this.connected) {
			this.connected = connected;
			if (connected) {
				dismissNoInternetBar();
			} else {
				// Tapping the bar dismisses it.
				final Crouton bar = NotificationViewUtil.makeNoInternetConnectionMessage(this);
				bar.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(final View view) {
						dismissNoInternetBar();
						return;
					}
				});

				// The bars of all screens share one queue: clear it, as showUpdateFailed does, so that
				// the endless bar of the main screen behind this one does not hold this bar back.
				Crouton.cancelAllCroutons();
				bar.show();
				noInternetBar = bar;
			}
		}
	}

	/**
	 * 「ネット接続なし」メッセージを消す
	 */
	protected final void dismissNoInternetBar() {
		// The null check makes repeated calls harmless; cancelAllCroutons also drops any other
		// queued bars, such as an update-failed message.
		if (noInternetBar != null) {
			Crouton.hide(noInternetBar);
			Crouton.cancelAllCroutons();
			noInternetBar = null;
		}
	}

	final Cursor queryArticles() {
		final Context context = this;
		final Uri uri = OneCategoryDataStore.contentUri;
		final String sortOrder = null;
		// Selects rows whose TAG column equals sinceTime, the value passed to insertArticle; a
		// null sort order leaves row order to the provider.
		final String selection = "TAG=?";
		final String[] selectionArgs = { sinceTime };
		final String[] projection = OneCategoryColumns.COLUMNS;
		return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Fetches one page in the background, then stores it and updates the footer on the main
	 * thread; the finally block in onPostExecute clears loadTask on every path, so a failed fetch
	 * does not block later loads.
	 */
	final class LoadArticleCategoryTask extends AsyncTask<Object, Void, WsResponseArticleCategory> {
		@Override
		protected final WsResponseArticleCategory doInBackground(final Object... params) {
			return fetchCategory();
		}

		@Override
		protected final void onPostExecute(final WsResponseArticleCategory response) {
			try {
				stopRefreshing();
				// A null response means fetchCategory caught an exception or the task was
				// cancelled. It and a non-ok status both show the error text in the footer, which
				// keeps the footer visible so a tap can retry.
				if (response == null) {
					footerView.setVisibility(View.VISIBLE);
					footerView.findViewById(R.id.common_list_footer_progress).setVisibility(View.GONE);
					((TextView) footerView.findViewById(R.id.common_list_footer_text)).setText(R.string.default_write_error);
					((TextView) footerView.findViewById(R.id.common_list_footer_text)).setVisibility(View.VISIBLE);
					showUpdateFailed();

				} else if (!"ok".equals(response.status)) {
					footerView.setVisibility(View.VISIBLE);
					footerView.findViewById(R.id.common_list_footer_progress).setVisibility(View.GONE);
					((TextView) footerView.findViewById(R.id.common_list_footer_text)).setText(R.string.default_write_error);
					((TextView) footerView.findViewById(R.id.common_list_footer_text)).setVisibility(View.VISIBLE);
					showUpdateFailed();

				} else {
					final Context context = getApplicationContext();
					final String key = "MOVE_ACTIVITY_FLAG";
					// While the MOVE_ACTIVITY_FLAG preference is true, a successful response is
					// dropped: nothing is stored, the footer is left as is and page does not
					// advance.
					if (!PreferenceUtil.getBoolean(context, key, false)) {
						// An insert failure stops the loop; rows stored before it stay, a toast is
						// shown, and the footer and page are still updated below.
						try {
							for (final WsResponseArticle article : response.articleList) {
								database.insertArticle(article, sinceTime);
							}
						} catch (final IllegalArgumentException e) {
							Log.w("TOM", e);
							ToastUtil.showToast(getApplicationContext(), R.string.text_diecast_no_space);
						} catch (final SQLiteDiskIOException e) {
							Log.w("TOM", e);
							ToastUtil.showToast(getApplicationContext(), R.string.text_sdcard_state);
						} catch (final Exception e) {
							Log.w("TOM", e);
							ToastUtil.showToast(getApplicationContext(), R.string.text_diecast_no_space);
						}

						// more_available is compared as the string "true"; any other value,
						// including null, hides the footer and so stops loadMore.
						if ("true".equals(response.more_available)) {
							showLoadingFooter();
						} else {
							footerView.setVisibility(View.GONE);
						}

						// Example: after page 1 is stored, page becomes 2, the page loadMore
						// requests next unless its row count check changes it.
						page++;
					}
				}
			} finally {
				loadTask = null;
			}
		}

		private WsResponseArticleCategory fetchCategory() {
			// A cancelled task skips the request and returns null, which onPostExecute handles as
			// a failure.
			if (!isCancelled()) {
				try {
					// The request carries the tag id and the current page as a decimal string,
					// read here on the background thread.
					request = new WsRequestArticleCategory();
					request.tag = tagId;
					request.page = Integer.toString(page);
					return TomWsUtil.responseArticleCategory(getApplicationContext(), request);
				} catch (final NullPointerException e) {
					return null;
				} catch (final Exception e) {
					return null;
				}
			} else {
				return null;
			}
		}
	}

	final void stopRefreshing() {
		// Posts to a Handler on the calling thread's looper 100 ms later and completes both lists,
		// whichever one was pulled.
		new Handler().postDelayed(
			new Runnable() {
				@Override
				public final void run() {
					pullRefreshList.onRefreshComplete();
					simpleRefreshList.onRefreshComplete();
				}
			}, 100L);
	}

	private void loadMore() {
		// ローディングボタン押下時、すでにダウンロード中か既にロード済みの場合は何もしない
		if (loadTask != null || footerView.getVisibility() != View.VISIBLE) {
			return;
		}

		// 保存済みの記事数からページ番号を補正する
		final ArrayList<ArticleEntry> items = database.queryByTag(OneCategoryDataStore.contentUri, sinceTime);
		// Pages are counted as six rows each: with 13 stored rows, 13 / 6 + 1 gives page 3; with
		// none, page 1.
		if (page != items.size() / 6 + 1) {
			page = items.size() / 6 + 1;
		}

		loadTask = new LoadArticleCategoryTask();
		loadTask.execute();
	}

	private void showLoadingFooter() {
		// Delayed by 100 ms on the calling thread's looper, so the footer becomes visible only
		// after that; shows the spinner and hides the message.
		new Handler().postDelayed(
			new Runnable() {
				@Override
				public void run() {
					footerView.findViewById(R.id.common_list_footer_progress).setVisibility(View.VISIBLE);
					((TextView) footerView.findViewById(R.id.common_list_footer_text)).setVisibility(View.GONE);
					footerView.setVisibility(View.VISIBLE);
				}
			}, 100L);
	}

	/**
	 * 通信エラーメッセージ
	 */
	public final void showUpdateFailed() {
		// Clears any queued bars first, including a no-connection bar, so the failure message is
		// not queued behind them.
		Crouton.cancelAllCroutons();
		NotificationViewUtil.makeUpdateFailedMessage(this).show();
	}
}
