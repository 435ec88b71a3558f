/*
 * Shows recently fetched category articles in two pull-to-refresh lists that read the same
 * content-provider table through cursors; onResume makes one of them visible according to the
 * simple-mode preference. onCreateView sets a sinceTime tag, wires both lists to one shared
 * footer, and either starts a LoadTask or shows the stored rows; refresh, a pull on either list
 * and footer clicks can also start the task. LoadTask fetches from the web service off the main
 * thread. Back on the main thread it clears the store on page "1", inserts each article under the
 * current sinceTime and updates the footer. The loadTask field is non-null only while a task runs,
 * and refresh and onClick start no second task while it is set.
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
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.MainActivity;
import com.cyvitix.mini.ds.cache.LatestCategoryDao;
import com.cyvitix.mini.db.columns.LatestCategoryColumns;
import com.cyvitix.mini.adapter.ArticleTagAdapter;
import com.cyvitix.mini.adapter.CategoryArticleAdapter;
import com.cyvitix.mini.util.ApplicationUtil;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.PreferenceUtil;
import com.cyvitix.mini.util.ToastUtil;
import com.cyvitix.mini.util.UpdateNewsUtil;
import com.cyvitix.mini.ws.request.WsRequestArticleLatestCategory;
import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleLatestCategory;
import com.cyvitix.mini.ws.util.TomWsUtil;

public final class CategoriesFragment extends Fragment implements View.OnClickListener {
    
    private ListView categoryListView;
    private ListView tagListView;
    /**
     * categoryPullList and tagPullList wrap categoryListView and tagListView, and onResume shows
     * only one of the two pairs.
     */
    private PullToRefreshListView categoryPullList;
    private PullToRefreshListView tagPullList;
    
    /** リクエストフッタ */
    private View     footerView;
    
    /** カテゴリデータベース */
    private LatestCategoryDao articleStore;
    
    /** ルートビュー */
    private View rootView;
    
    /**
     * Millisecond timestamp string set one minute before the last onCreateView or refresh;
     * articles are saved with it, and queryTaggedArticles selects rows by it.
     */
    private String sinceTime;
    
    /** カテゴリアダプター */
    private CategoryArticleAdapter categoryAdapter;
    
    /** タグアダプター */
    private ArticleTagAdapter tagAdapter;
    
    /**
     * Set when a fetch starts and cleared in onPostExecute.
     */
    private LoadTask loadTask;
    
    /**
     * Replaced with a new request on every fetch.
     */
    private WsRequestArticleLatestCategory categoryRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Current time minus 60,000 ms as a decimal string; for example, a clock of 1,000,000 ms
        // gives "940000".
        sinceTime = Long.toString(System.currentTimeMillis() - 60 * 1000);

        FragmentActivity activity = getActivity();
        Context appContext = activity.getApplicationContext();
        Boolean hasNetwork = ApplicationUtil.isConnected(activity);
        Boolean needsToUpdateNews = UpdateNewsUtil.isNeededToUpdateNews(appContext);

        rootView = inflater.inflate(R.layout.fragment_categories, null);
        articleStore = new LatestCategoryDao(activity);

        categoryPullList = (PullToRefreshListView) rootView.findViewById(R.id.category_pull_List);
        tagPullList = (PullToRefreshListView) rootView.findViewById(R.id.tag_pull_List);
        categoryListView = categoryPullList.getRefreshableView();
        tagListView = tagPullList.getRefreshableView();

        // The same footer instance is added to both lists and starts hidden; LoadTask shows it
        // only when the server reports more_available.
        footerView = inflater.inflate(R.layout.categories_list_footer, null);
        categoryPullList.setOnRefreshListener(new NormalRefreshListener(this));
        tagPullList.setOnRefreshListener(new SimpleRefreshListener(this));
        footerView.setOnClickListener(this);
        footerView.setVisibility(View.GONE);
        categoryListView.addFooterView(footerView);
        tagListView.addFooterView(footerView);

        // Read only to learn whether any rows are stored; it is closed in both branches before the
        // adapters get their own cursors.
        Cursor newsCursor = queryAllArticles();

        // Fetch when online and either an update is due or the table is empty; for example, online
        // with no update due and 5 stored rows shows the stored rows without fetching.
        if (hasNetwork && !(!needsToUpdateNews && newsCursor.getCount() != 0)) {
        	newsCursor.close();
        	// Each adapter gets its own cursor, limited to rows tagged with this sinceTime, which
        	// are the rows this fetch inserts.
        	newsCursor = queryTaggedArticles();
            categoryAdapter = new CategoryArticleAdapter(activity, newsCursor, activity, sinceTime);
            newsCursor = queryTaggedArticles();
            tagAdapter = new ArticleTagAdapter(activity, newsCursor, activity, sinceTime, "Categories");
            categoryListView.setAdapter(categoryAdapter);
            tagListView.setAdapter(tagAdapter);
            loadTask = new LoadTask();
            loadTask.execute();
        } else {
        	newsCursor.close();
        	// Offline, or nothing due: both adapters show every stored row and get a null tag.
        	newsCursor = queryAllArticles();
            categoryAdapter = new CategoryArticleAdapter(activity, newsCursor, activity, null);
            newsCursor = queryAllArticles();
            tagAdapter = new ArticleTagAdapter(activity, newsCursor, activity, null, "Categories");
            categoryListView.setAdapter(categoryAdapter);
            tagListView.setAdapter(tagAdapter);
        }
        
        // Online, the footer is put in its loading state even when no fetch started; it stays
        // hidden until LoadTask makes it visible.
        if (hasNetwork) {
            showLoadingFooter();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The lists' cursors are closed with the view.
        categoryAdapter.changeCursor(null);
        tagAdapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored value of "1" selects the tag list; any other value selects the category list.
        String mode = PreferenceUtil.getString(getActivity(), "SIMPLE_MODE_KEY");
        if ("1".equals(mode)) {
            categoryPullList.setVisibility(View.GONE);
            tagPullList.setVisibility(View.VISIBLE);
            categoryListView.setVisibility(View.GONE);
            tagListView.setVisibility(View.VISIBLE);
        }
        else {
            tagPullList.setVisibility(View.GONE);
            categoryPullList.setVisibility(View.VISIBLE);
            tagListView.setVisibility(View.GONE);
            categoryListView.setVisibility(View.VISIBLE);
        }
        
        // Returning to the page refetches when UpdateNewsUtil reports an update is due, through
        // the same guards as a pull.
        if (UpdateNewsUtil.isNeededToUpdateNews(getActivity().getApplicationContext())) {
            refresh();
        }
        GAUtil.trackPageView("/news/categories" , getActivity().getApplication());
    }

    /**
     * フッタークリック処理
     */
    @Override
    public void onClick(View v) {
        // Only the shared footer is handled; because it sits in both lists, a click can come from
        // either one.
        if (v.equals(footerView)) {
            // 受信処理が存在しない、かつフッタービューが表示されている
            if (loadTask == null && footerView.getVisibility() == View.VISIBLE) {
                loadTask = new LoadTask();
                loadTask.execute();
            }

            // The loading state is shown even when a task is already running.
            showLoadingFooter();
        }
    }

    /**
     * カテゴライズされた記事を取得
     *
     * @return Cursor
     */
    private Cursor queryTaggedArticles() {
        // Selects rows whose TAG equals the current sinceTime, the same value insertArticle
        // receives in LoadTask.
        String where = "TAG=?";
        String[] selectionArgs = new String[]{ sinceTime };
        return getActivity().getContentResolver().query(LatestCategoryDao.contentUri, LatestCategoryColumns.COLUMNS, where, selectionArgs, null);
    }

    /**
     * 全ての記事を取得
     *
     * @return Cursor
     */
    private Cursor queryAllArticles() {
        // No selection, so every stored row is returned in the provider's default order.
        return getActivity().getContentResolver().query(LatestCategoryDao.contentUri, LatestCategoryColumns.COLUMNS, null, null, null);
    }

    /**
     * Called by both refresh listeners and by onResume. A running task only ends the pull
     * animation, and being offline also reports failure; otherwise a new sinceTime is set on both
     * adapters, a task starts and both lists switch to rows with that tag.
     */
    void refresh() {
       
        if (loadTask != null) {
            stopRefreshing();
        }
        else if (!ApplicationUtil.isConnected(getActivity())) {
            // ネットないんだけど
            stopRefreshing();
            notifyMainActivity();
        }
        else {
            sinceTime = Long.toString(System.currentTimeMillis() - 60 * 1000);
            categoryAdapter.setCategory(sinceTime);
            tagAdapter.setCategory(sinceTime);
            loadTask = new LoadTask();
            loadTask.execute();
            Cursor startCursor = queryTaggedArticles();
            categoryAdapter.changeCursor(startCursor);
            tagAdapter.changeCursor(startCursor);
        }
    }
    
    /**
     * The Handler is created on the calling thread, which is the main thread for every caller
     * here, and ends both pull animations after 100 ms whichever list is visible.
     */
    private void stopRefreshing() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                categoryPullList.onRefreshComplete();
                tagPullList.onRefreshComplete();
            }
        }, 100);
    }

    /**
     * ロードフッターを表示する
     */
    private void showLoadingFooter() {
        // Shows the progress indicator and hides the failure text that LoadTask may have set.
        footerView.findViewById(R.id.ads_loading).setVisibility(View.VISIBLE);
        ((TextView) footerView.findViewById(R.id.ads_noNetwork)).setVisibility(View.GONE);
    }

    /**
     * メインアクティビティに通知
     */
    private void notifyMainActivity() {
        // Does nothing when the host is not a MainActivity, including when getActivity returns
        // null.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).showUpdateFailedMessage();
        }
    }

    /**
     * doInBackground runs on a worker thread; onPostExecute runs on the main thread and touches
     * the views and the store.
     */
    private final class LoadTask extends AsyncTask<Object, Void, WsResponseArticleLatestCategory> {

        @Override
        protected WsResponseArticleLatestCategory doInBackground(Object ... params) {
            // Returns null when the task was cancelled or the request threw.
            return fetchCategories();
        }

        @Override
        protected void onPostExecute(WsResponseArticleLatestCategory result) {
            FragmentActivity activity = getActivity();
            // Without an activity nothing is done but clearing loadTask.
            if (activity == null) {
                loadTask = null;
            } else {
                Context appContext = activity.getApplicationContext();
                try {
                    // Pull animations end for every outcome, including the early returns below.
                    stopRefreshing();

                    // A null result means the request failed or was skipped; the footer switches
                    // from loading to the failure text.
                    if (result == null) {
                        footerView.findViewById(R.id.ads_loading).setVisibility(View.GONE);
                        ((TextView) footerView.findViewById(R.id.ads_noNetwork)).setText(R.string.categories_load_failed);
                        ((TextView) footerView.findViewById(R.id.ads_noNetwork)).setVisibility(View.VISIBLE);
                        
                        notifyMainActivity();
                        return;
                    }
                    else if (!"ok".equals(result.status)) {
                    	notifyMainActivity();
                        return;
                    }
                    else {
                        // CATEGORY 管理　

                        if ("1".equals(result.page)) {
                            try {
                                articleStore.deleteAll();
                            }
                            catch (IllegalArgumentException e) {
                                Log.w("TOM", e);
                            }
                            catch (SQLiteDiskIOException e) {
                                Log.w("TOM", e);
                            }
                            catch (Exception e) {
                                Log.w("TOM", e);
                            }
                        }

                        // The first failing insert ends the loop, keeps the rows already saved and
                        // shows one toast; disk errors get their own message.
                        try {
                            for (WsResponseArticle article : result.articleList) {
                                articleStore.insertArticle(article, sinceTime);
                            }
                        }
                        catch (IllegalArgumentException e) {
                            Log.w("TOM", e);
                            ToastUtil.showToast(appContext, R.string.categories_save_failed);
                        }
                        catch (SQLiteDiskIOException e) {
                            Log.w("TOM", e);
                            ToastUtil.showToast(appContext, R.string.categories_disk_error);
                        }
                        catch (Exception e) {
                            Log.w("TOM", e);
                            ToastUtil.showToast(appContext, R.string.categories_save_failed);
                        }

                        // The server's more_available string decides whether the footer stays
                        // visible to load further.
                        if ("true".equals(result.more_available)) {
                            footerView.setVisibility(View.VISIBLE);
                            showLoadingFooter();
                        }
                        else {
                            footerView.setVisibility(View.GONE);
                        }

                        // Recorded after any "ok" response, even when saving failed.
                        UpdateNewsUtil.setNowToLastUpdatedTimeForNews(appContext);
                    }
                }
                finally {
                    // Also runs after the early returns above, so a failed fetch does not block
                    // the next refresh or footer click.
                    loadTask = null;
                }
            }
        }

        private WsResponseArticleLatestCategory fetchCategories() {
            WsResponseArticleLatestCategory result = null;
            // A task cancelled before it runs makes no request.
            if (!isCancelled()) {
                try {
                	categoryRequest = new WsRequestArticleLatestCategory();
                    // Any exception is swallowed and leaves result null, which onPostExecute shows
                    // as a load failure.
                    result = TomWsUtil.responseArticleLatestCategory(getActivity(), categoryRequest);
                }
                catch (NullPointerException e) {
                    // ignore
                }
                catch (Exception e) {
                    // ignore
                }
            }
            return result;
        }
    }
}
