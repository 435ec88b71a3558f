/*
 * Lists one category's articles from a content-provider cache whose rows are grouped by a TAG
 * string (a millisecond timestamp), in two pull-to-refresh lists of which only one is visible
 * depending on a saved simple-mode preference. On view creation it shows cached rows for the
 * stored tag or, when connected and rows are missing or stale, starts CategoryLoadTask, which
 * fetches one page from the web service on a background thread. onPostExecute clears the category
 * on page 1, inserts the page's articles under the current tag, saves that tag and advances the
 * stored page counter. The loadTask field is the shared busy flag: refresh and loadNextPage start
 * nothing while it is non-null, and the task always resets it when it finishes. A single footer
 * view serves as the paging trigger, the loading spinner and the error message.
 */
package com.cyvitix.mini.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.MainActivity;
import com.cyvitix.mini.ds.cache.OneCategoryDataStore;
import com.cyvitix.mini.db.columns.OneCategoryColumns;
import com.cyvitix.mini.adapter.ArticleTagAdapter;
import com.cyvitix.mini.adapter.OtherArticleAdapter;
import com.cyvitix.mini.util.APIUtil;
import com.cyvitix.mini.util.ApplicationUtil;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.PreferenceUtil;
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.util.ToastUtil;
import com.cyvitix.mini.util.TomUtil;
import com.cyvitix.mini.util.UpdateNewsUtil;
import com.cyvitix.mini.ws.request.WsRequestArticleCategory;
import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleCategory;
import com.cyvitix.mini.ws.util.TomWsUtil;

/**
 * 
 * カテゴリー別の記事一覧を表示するフラグメントです。
 * 
 */
@SuppressLint("ValidFragment")
@SuppressWarnings("rawtypes")
public final class NewsCategoryFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
	// カテゴリー
	final String category;
	// 記事に付けるタグ(取得時刻)
	private String lastUpdateTime;
	/**
	 * Non-null while a fetch is in progress; cleared in the task's finally block or when the
	 * fragment has no activity, which keeps fetches to one at a time.
	 */
	private CategoryLoadTask loadTask;
	private View rootView;

	private OtherArticleAdapter normalAdapter;
	private ArticleTagAdapter simpleAdapter;

	private PullToRefreshListView normalPullList;
	private PullToRefreshListView simplePullList;

	private ListView normalListView;
	private ListView simpleListView;

	/**
	 * The same footer instance is added to both lists. loadNextPage runs only while it is VISIBLE,
	 * and it is hidden once the service reports no more pages.
	 */
	private View footerView;
	private OneCategoryDataStore articleStore;
	private WsRequestArticleCategory categoryRequest;
	
	/**
	 * コンストラクタ
	 * @param category カテゴリー
	 */
	public NewsCategoryFragment(String category) {
		// Used as the request category, the key for the stored page counter and tag, and the
		// category whose rows are deleted when page 1 arrives.
		this.category = category;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 1分前の時刻を初期タグとする(1000ms=1s*60=1分 -> (60000))
		lastUpdateTime = Long.toString(System.currentTimeMillis() - 60000);

		final FragmentActivity activity = getActivity();
		final Context context = activity.getApplicationContext();
		// 接続状態を取得する
		Boolean conn = ApplicationUtil.isConnected(activity);
		// 更新の必要性が有るかを確認する
		Boolean neededToUpdate = UpdateNewsUtil.isNeededToUpdateNews(context);

		rootView = inflater.inflate(R.layout.fragment_news_category, null);

		// Article Store
		articleStore = new OneCategoryDataStore(activity);

		// ListView
		normalPullList = (PullToRefreshListView) rootView
				.findViewById(R.id.list_news_category);
		simplePullList = (PullToRefreshListView) rootView
				.findViewById(R.id.list_news_category_simple);

		normalListView = normalPullList.getRefreshableView();
		simpleListView = simplePullList.getRefreshableView();

		// FooterView
		footerView = inflater.inflate(R.layout.list_footer_item, null);

		normalPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				GAUtil.trackEvent(getCategoryKey(), "PullToRefresh", "-1", -1,
						getActivity().getApplication());
				refresh();
			}
		});

		simplePullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				GAUtil.trackEvent(getCategoryKey(), "PullToRefresh", "Simple",
						-1, getActivity().getApplication());
				refresh();
			}
		});

		normalListView.setOnScrollListener(this);
		simpleListView.setOnScrollListener(this);

		// OnClick
		footerView.setOnClickListener(this);

		// Dummy footerView
		footerView.setVisibility(View.GONE);
		normalListView.addFooterView(footerView);
		simpleListView.addFooterView(footerView);

		Cursor records = null;

		// The tag saved by the last successful load selects the rows cached then; without it the
		// query uses the fresh one-minute-ago tag, which normally matches nothing, so recordCount
		// is 0 and a fetch is started when online.
		String tag = TomUtil.getCategoryTag(getActivity(), category);
		if (!StringUtil.isEmpty(tag)) {
			lastUpdateTime = tag;
			records = getActivity()
					.getContentResolver()
					.query(OneCategoryDataStore.contentUri,
							OneCategoryColumns.COLUMNS, "TAG=?",
							new String[] { lastUpdateTime }, null);
		} else {
			records = getActivity()
					.getContentResolver()
					.query(OneCategoryDataStore.contentUri,
							OneCategoryColumns.COLUMNS, "TAG=?",
							new String[] { lastUpdateTime }, null);
		}

		int recordCount = records.getCount();
		// call api if there are no cache.
		if (conn && (neededToUpdate || recordCount == 0)) {
			// The probe cursor is not reused; each adapter below gets its own query.
			records.close();

			Cursor normalCursor = queryArticles();
			normalAdapter = new OtherArticleAdapter(activity, normalCursor, activity,
					lastUpdateTime, category);

			Cursor simpleCursor = queryArticles();
			simpleAdapter = new ArticleTagAdapter(activity, simpleCursor, activity,
					lastUpdateTime, "OTHER", category);

			normalListView.setAdapter(normalAdapter);
			simpleListView.setAdapter(simpleAdapter);

			// 前回のページ番号は使わず1ページ目から読み込む
			APIUtil.News.setCategoryPage(context, category, 1);
			loadTask = new CategoryLoadTask();
			loadTask.execute();
		} else {
			// Both adapters share the one records cursor in this branch.
			normalAdapter = new OtherArticleAdapter(activity, records, activity,
					lastUpdateTime, category);
			simpleAdapter = new ArticleTagAdapter(activity, records, activity,
					lastUpdateTime, "OTHER", category);
			normalListView.setAdapter(normalAdapter);
			simpleListView.setAdapter(simpleAdapter);
		}

		// When online, the footer is made visible even if no fetch started, so scrolling near the
		// end or tapping the footer can call loadNextPage.
		if (conn) {
			showLoadingFooter();
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The lists' cursors are closed with the view.
		normalAdapter.changeCursor(null);
		simpleAdapter.changeCursor(null);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the value "1" selects the simple list; any other value, including a missing one,
		// shows the normal list. It is re-read on every resume, so a mode change takes effect when
		// the user returns.
		String mode = PreferenceUtil.getString(getActivity(),
				"SIMPLE_MODE_KEY");
		if ("1".equals(mode)) {
			normalPullList.setVisibility(View.GONE);
			simplePullList.setVisibility(View.VISIBLE);
			normalListView.setVisibility(View.GONE);
			simpleListView.setVisibility(View.VISIBLE);
		} else {
			simplePullList.setVisibility(View.GONE);
			normalPullList.setVisibility(View.VISIBLE);
			simpleListView.setVisibility(View.GONE);
			normalListView.setVisibility(View.VISIBLE);
		}

		// 更新の必要性が有るかを確認する
		if (UpdateNewsUtil.isNeededToUpdateNews(getActivity()
				.getApplicationContext())) {
			// A resume can also trigger a reload; refresh itself does nothing new while a task is
			// running.
			refresh();
		}

		// Only the thirteen listed categories send a page view; any other value sends nothing.
		if (category != null) {
			if (category.equals("SPECIAL")) {
				GAUtil.trackPageView("/news/category/special", getActivity()
						.getApplication());
			} else if (category.equals("ANIME")) {
				GAUtil.trackPageView("/news/category/anime", getActivity()
						.getApplication());
			} else if (category.equals("ART")) {
				GAUtil.trackPageView("/news/category/art", getActivity()
						.getApplication());
			} else if (category.equals("COSPLAY")) {
				GAUtil.trackPageView("/news/category/cosplay", getActivity()
						.getApplication());
			} else if (category.equals("EVENT")) {
				GAUtil.trackPageView("/news/category/event", getActivity()
						.getApplication());
			} else if (category.equals("FIGURE")) {
				GAUtil.trackPageView("/news/category/figure", getActivity()
						.getApplication());
			} else if (category.equals("FOOD")) {
				GAUtil.trackPageView("/news/category/food", getActivity()
						.getApplication());
			} else if (category.equals("GAME")) {
				GAUtil.trackPageView("/news/category/game", getActivity()
						.getApplication());
			} else if (category.equals("MANGA")) {
				GAUtil.trackPageView("/news/category/manga", getActivity()
						.getApplication());
			} else if (category.equals("MOVIE")) {
				GAUtil.trackPageView("/news/category/movie", getActivity()
						.getApplication());
			} else if (category.equals("MUSIC")) {
				GAUtil.trackPageView("/news/category/music", getActivity()
						.getApplication());
			} else if (category.equals("PRODUCT")) {
				GAUtil.trackPageView("/news/category/product", getActivity()
						.getApplication());
			} else if (category.equals("VOCALOID")) {
				GAUtil.trackPageView("/news/category/vocaloid", getActivity()
						.getApplication());
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Both lists use the same rule: load when the last visible position is within 3 of the end
		// and the list has more than 3 items. Example: total 20, first 14, visible 4 gives 18 >=
		// 17, so a load is requested.
		if (view.getId() == normalListView.getId()) {
			if ((totalItemCount - 3 <= firstVisibleItem + visibleItemCount)
					&& (totalItemCount > 2 + 1)) {
				loadNextPage();
			}
		} else if (view.getId() == simpleListView.getId()) {
			if ((totalItemCount - 3 <= firstVisibleItem + visibleItemCount)
					&& (totalItemCount > 2 + 1)) {
				loadNextPage();
			}
		}
	}

	public void onClick(View view) {
		// After a failure the footer stays visible with its error label, so a tap retries the load
		// and puts the spinner back.
		if (view.equals(footerView)) {
			loadNextPage();
			showLoadingFooter();
		}
	}

	/**
	 * 記事を取得して、Cursorを返します。
	 * 
	 * @return 記事リストのCursor
	 */
	private Cursor queryArticles() {
		// Returns the rows saved under the current lastUpdateTime.
		ContentResolver resolver = getActivity().getContentResolver();
		return resolver.query(OneCategoryDataStore.contentUri,
				OneCategoryColumns.COLUMNS, "TAG=?",
				new String[] { lastUpdateTime }, null);
	}

	/**
	 * リロードを行います。
	 */
	void refresh() {
		// A pull while a fetch is running only stops the spinner; no second task is started.
		if (loadTask != null) {
			stopRefreshing();
		} else if (!ApplicationUtil.isConnected(getActivity())) {
			stopRefreshing();
			notifyMainActivity();
		} else {
			final Context context = getActivity().getApplicationContext();
			// Resetting to page 1 makes the next response a first page, so onPostExecute deletes
			// the category's old rows before inserting.
			APIUtil.News.setCategoryPage(context, category, 1);
			// 1分前の時刻を新しいタグとする (1000ms=1s*60=1分 -> (60000))
			lastUpdateTime = Long.toString(System.currentTimeMillis() - 60000);
			// Both adapters receive the new tag so they match the rows the task will save under
			// it.
			normalAdapter.setKeyword(lastUpdateTime);
			simpleAdapter.setCategory(lastUpdateTime);
			loadTask = new CategoryLoadTask();
			loadTask.execute();
			// Queried right after the task starts, before it has saved anything under the new tag;
			// one cursor is shared by both adapters.
			Cursor cursor = queryArticles();
			normalAdapter.changeCursor(cursor);
			simpleAdapter.changeCursor(cursor);
		}
	}

	/**
	 * 更新スピナーを停止します。
	 */
	private void stopRefreshing() {
		// Runs on the calling thread's looper after 100 ms and completes the refresh on both
		// lists, whichever one is visible.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				normalPullList.onRefreshComplete();
				simplePullList.onRefreshComplete();
			}
		}, 100);
	}

	/**
	 * 次のページを読み込みます。
	 */
	private void loadNextPage() {
		// No fetch while one is running, and none once the footer is GONE, which happens after the
		// last page.
		if (loadTask == null && footerView.getVisibility() == View.VISIBLE) {
			loadTask = new CategoryLoadTask();
			loadTask.execute();
		}
	}

	/**
	 * ローティングフッターを表示します。
	 */
	private void showLoadingFooter() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The reverse of the error state set in onPostExecute: spinner shown, label
				// hidden.
				footerView.findViewById(R.id.footer_progress).setVisibility(
						View.VISIBLE);
				((TextView) footerView.findViewById(R.id.footer_label))
						.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	/**
	 * {@link MainActivity}に更新が失敗した旨を通知します。
	 */
	private void notifyMainActivity() {
		// Hosts other than MainActivity get no message.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).showUpdateFailedMessage();
		}
	}

	/**
	 * カテゴリーキーを取得します。
	 * @return カテゴリーキー
	 */
	private String getCategoryKey() {
		// Returns the category itself for the thirteen known values and "" for any other value or
		// null; it is used as the analytics event category.
		if (category != null) {
			if (category.equals("SPECIAL")) {
				return "SPECIAL";
			} else if (category.equals("ANIME")) {
				return "ANIME";
			} else if (category.equals("ART")) {
				return "ART";
			} else if (category.equals("COSPLAY")) {
				return "COSPLAY";
			} else if (category.equals("EVENT")) {
				return "EVENT";
			} else if (category.equals("FIGURE")) {
				return "FIGURE";
			} else if (category.equals("FOOD")) {
				return "FOOD";
			} else if (category.equals("GAME")) {
				return "GAME";
			} else if (category.equals("MANGA")) {
				return "MANGA";
			} else if (category.equals("MOVIE")) {
				return "MOVIE";
			} else if (category.equals("MUSIC")) {
				return "MUSIC";
			} else if (category.equals("PRODUCT")) {
				return "PRODUCT";
			} else if (category.equals("VOCALOID")) {
				return "VOCALOID";
			}
		}
		return "";
	}

	/**
	 * カテゴリーを取得するためのタスクです。
	 */
	final class CategoryLoadTask extends
			AsyncTask<Void, Void, WsResponseArticleCategory> {
		@Override
		protected WsResponseArticleCategory doInBackground(Void... params) {
			return fetchCategory();
		}

		@Override
		protected void onPostExecute(WsResponseArticleCategory response) {
			final FragmentActivity activity = getActivity();
			// The fragment is detached, so no views are touched; the flag is still cleared so a
			// later load is not blocked.
			if (activity == null) {
				loadTask = null;
				return;
			}

			final Context context = activity.getApplicationContext();

			try {
				// The spinner is stopped for every outcome: null, error status or success.
				stopRefreshing();
				// A null response (any exception in fetchCategory) and a status other than "ok"
				// are handled the same way: an error label in a still-visible footer.
				if (response == null) {
					footerView.findViewById(R.id.footer_progress).setVisibility(
							View.GONE);
					((TextView) footerView.findViewById(R.id.footer_label))
							.setText(R.string.error_load_failed);
					((TextView) footerView.findViewById(R.id.footer_label))
							.setVisibility(View.VISIBLE);
					notifyMainActivity();
				} else if (!"ok".equals(response.status)) {
					footerView.findViewById(R.id.footer_progress).setVisibility(
							View.GONE);
					((TextView) footerView.findViewById(R.id.footer_label))
							.setText(R.string.error_load_failed);
					((TextView) footerView.findViewById(R.id.footer_label))
							.setVisibility(View.VISIBLE);
					notifyMainActivity();
				} else {
					// 1ページ目の場合のみDBから削除する(画面遷移中は保存をスキップするので削除もしない)
					if ("1".equals(response.page) && !PreferenceUtil.getBoolean(getActivity(), "MOVE_ACTIVITY_FLAG", false)) {
						try {
							// Failures are only logged, so the insert below still runs over any
							// rows that could not be deleted.
							articleStore.deleteByCategory(NewsCategoryFragment.this.category);
						} catch (IllegalArgumentException e) {
							Log.w("TOM", e);
						} catch (SQLiteDiskIOException e) {
							Log.w("TOM", e);
						} catch (Exception e) {
							Log.w("TOM", e);
						}
					}
					// 画面遷移中は記事の保存をスキップ
					if (!PreferenceUtil.getBoolean(getActivity(), "MOVE_ACTIVITY_FLAG", false)) {
						// Saving the tag lets the next onCreateView show these rows from the cache
						// without a fetch.
						TomUtil.setCategoryTag(getActivity(), NewsCategoryFragment.this.category, lastUpdateTime);
	
						try {
							// An exception stops the loop at that article; rows inserted before it
							// stay, and a toast reports the failure.
							for (WsResponseArticle article : response.articleList) {
								articleStore.insertArticle(article, lastUpdateTime);
							}
						} catch (IllegalArgumentException e) {
							Log.w("TOM", e);
							ToastUtil.showToast(context, R.string.error_news_share);
						} catch (SQLiteDiskIOException e) {
							Log.w("TOM", e);
							ToastUtil.showToast(context, R.string.error_news_disk_full);
						} catch (Exception e) {
							Log.w("TOM", e);
							ToastUtil.showToast(context, R.string.error_news_share);
						}
	
						// more_available is compared as the string "true"; any other value hides
						// the footer and ends paging.
						if ("true".equals(response.more_available)) {
							showLoadingFooter();
						} else {
							footerView.setVisibility(View.GONE);
						}
						// The page counter advances only when the articles were saved, so a
						// skipped page is requested again on the next load.
						APIUtil.News.incrementCategoryPage(context,
								NewsCategoryFragment.this.category);
					}
					// The last-updated time is recorded for every "ok" response, even when saving
					// was skipped.
					UpdateNewsUtil.setNowToLastUpdatedTimeForNews(context);
				}
			} finally {
				// The flag is cleared even if a view update above throws.
				loadTask = null;
			}
		}

		private WsResponseArticleCategory fetchCategory() {
			WsResponseArticleCategory ret = null;
			if (!isCancelled()) {
				try {
					// The stored counter is 1 after onCreateView or refresh reset it and is raised
					// by each saved page.
					int page = APIUtil.News.categoryPage(getActivity()
							.getApplicationContext(), category);
					categoryRequest = new WsRequestArticleCategory();
					categoryRequest.category = category;
					categoryRequest.page = Integer.toString(page);
					ret = TomWsUtil.responseArticleCategory(getActivity(),
							categoryRequest);
				} catch (NullPointerException npe) {
					ret = null;
				} catch (Exception e) {
					ret = null;
				}
			}
			return ret;
		}
	}
}
