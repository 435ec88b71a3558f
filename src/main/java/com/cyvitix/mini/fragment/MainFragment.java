/*
 * Shows the newest articles as two alternative pull-to-refresh lists (full and simple), with a
 * rotating pager of special items above the full list, all fed by content-provider cursors.
 * NewsLoadTask fetches network pages and writes them into the article and special stores under
 * lastUpdateTag, and the lists read them through cursors filtered by that tag. Refresh, scrolling
 * near the end and footer taps all start loads, but none starts while loadTask is non-null. The
 * page counter kept by APIUtil.News is reset to 1 for each fresh load and moves forward after each
 * stored page.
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
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.MainActivity;
import com.cyvitix.mini.ds.cache.NewArticleDao;
import com.cyvitix.mini.ds.cache.SpecialDataStore;
import com.cyvitix.mini.db.columns.NewArticleColumns;
import com.cyvitix.mini.db.columns.NewSpecialColumns;
import com.cyvitix.mini.adapter.ArticlePagerAdapter;
import com.cyvitix.mini.adapter.ArticleTagAdapter;
import com.cyvitix.mini.adapter.NewArticleAdapter;
import com.cyvitix.mini.util.APIUtil;
import com.cyvitix.mini.util.ApplicationUtil;
import com.cyvitix.mini.util.ArticleItem;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.ImageResizeUtil;
import com.cyvitix.mini.util.PreferenceUtil;
import com.cyvitix.mini.util.ToastUtil;
import com.cyvitix.mini.util.UpdateNewsUtil;
import com.cyvitix.mini.ws.request.WsRequestArticleNew;
import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleNew;
import com.cyvitix.mini.ws.response.WsResponseSpecial;
import com.cyvitix.mini.ws.util.TomWsUtil;

import java.util.Timer;

/**
 * Serves as the scroll listener for both inner ListViews and as the click listener for the single
 * footer view they share.
 */
public final class MainFragment
extends Fragment
implements
	View.OnClickListener,
	AbsListView.OnScrollListener{
	
	private PullToRefreshListView fullListView;					// 通常リスト(Layout)
	private PullToRefreshListView simpleListView;				// シンプルリスト(Layout)
	private ListView fullList;									// 通常リスト(ListView)
	private ListView simpleList;								// シンプルリスト(ListView)
	private View rootView;
	private View headerView;
	private View footerView;
	private Button specialButton;
	/**
	 * Package-private because the rotation runnables move it on each timer tick.
	 */
	ViewPager specialPager;
	private NewArticleDao articleTable;
	private SpecialDataStore specialTable;

	/**
	 * Set when a load starts and cleared in its onPostExecute; refresh() and loadNextPage() start
	 * nothing while it is non-null.
	 */
	private NewsLoadTask loadTask;				// 非同期通信
	private WsRequestArticleNew request;		// リクエスト
	private NewArticleAdapter fullAdapter;			// 通常アダプタ(最新)
	private ArticleTagAdapter simpleAdapter;		// シンプルアダプタ(最新)
	private ArticlePagerAdapter specialAdapter;
	/**
	 * Millisecond timestamp string, taken one minute before now, that labels the rows stored by
	 * the current load; article and tagged special queries filter TAG=? on it. Package-private so
	 * TaggedRotationRunnable can read it.
	 */
	String lastUpdateTag;				// ページのバージョン
	/**
	 * Set by refresh() so that the next stored page rebuilds the special pager and button for the
	 * new tag; cleared once that is done.
	 */
	private Boolean reloadHeader = false;


	/*****************************************************************
	* パブリックメソッド
	******************************************************************/
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// 更新用タグ
		lastUpdateTag = Long.toString(System.currentTimeMillis()-60000);

		FragmentActivity activity = getActivity();
		Context context = activity.getApplicationContext();
		Boolean isConnected = ApplicationUtil.isConnected(activity);
		Boolean isNeededToUpdateNews = UpdateNewsUtil.isNeededToUpdateNews(context);
		rootView = inflater.inflate(R.layout.fragment_ranking, null);
		specialTable = new SpecialDataStore(activity);
		articleTable = new NewArticleDao(activity);

		// 最新リスト(通常)
		fullListView = (PullToRefreshListView)rootView.findViewById(R.id.allArticleListView);
		// 最新リスト(シンプル)
		simpleListView = (PullToRefreshListView)rootView.findViewById(R.id.tagArticleListView);

		// ListView
		fullList = fullListView.getRefreshableView();
		simpleList = simpleListView.getRefreshableView();
		headerView = inflater.inflate(R.layout.layout_main_header, null);
		footerView = inflater.inflate(R.layout.layout_footer, null);

		// リスナ登録
		fullListView.setOnRefreshListener(new FullListRefreshListener(this));
		simpleListView.setOnRefreshListener(new SimpleListRefreshListener(this));
		fullList.setOnScrollListener(this);
		simpleList.setOnScrollListener(this);
		footerView.setOnClickListener(this);

		// フッタ部
		footerView.setVisibility(View.GONE);
		fullList.addFooterView(footerView);
		simpleList.addFooterView(footerView);

		// コンテントプロバイダよりデータ収集
		Cursor articleCursor = getActivity().getContentResolver().query(NewArticleDao.contentUri, NewArticleColumns.COLUMNS, null, null, null);
		Cursor specialCursor = querySpecials();

		// Articles plus specials; zero means both caches are empty.
		int count = 0;
		count += articleCursor.getCount();
		count += specialCursor.getCount();
		// Only the count was needed from the specials cursor; the article cursor stays open
		// because the else branch hands it to both adapters.
		specialCursor.close();

		// Online and either due for an update or with nothing cached: show only rows under the new
		// tag and fetch page 1; otherwise show the whole cache untagged. E.g. online, not due, 0
		// articles and 0 specials gives a count of 0, so the fetch branch runs.
		if((isConnected)&&(isNeededToUpdateNews || (count==0))){
			// 通常リストのアダプタ(最新/記事)
			articleCursor.close();
			// Re-queried with the TAG filter, so the list shows only rows tagged with the new
			// lastUpdateTag, which NewsLoadTask inserts.
			articleCursor = queryArticles();
			fullAdapter = new NewArticleAdapter(activity, articleCursor, activity, lastUpdateTag);

			// シンプルリストのアダプタ(最新/記事)
			articleCursor = queryArticles();
			// Each adapter in this branch gets its own cursor from a separate query.
			simpleAdapter = new ArticleTagAdapter(activity, articleCursor, activity, lastUpdateTag, "New");

			// リストのレイアウト/アダプタ設定

			// View
			specialPager = (ViewPager)headerView.findViewById(R.id.specialPager);
			specialButton = (Button)headerView.findViewById(R.id.specialTransitionButton);

			// ニュー画像リサイズ
			int[] resizeRate = ImageResizeUtil.getResizeImageSize(getActivity(), "special_image");

			// View リサイズ
			specialPager.setLayoutParams(new FrameLayout.LayoutParams(resizeRate[0], resizeRate[1]));
			// Pager and button both get width resizeRate[0] and height resizeRate[1], so their
			// sizes match.
			specialButton.setLayoutParams(new FrameLayout.LayoutParams(resizeRate[0], resizeRate[1]));
			// This branch passes the new tag to the button and pager; the else branch passes null.
			setSpecialButtonListener(lastUpdateTag);
			loadSpecialPager(lastUpdateTag);

			// 定期実行
			Handler handler = new Handler();
			// Non-daemon timer thread. Its task posts work to the Handler created just above, and
			// that work cancels this timer on any error.
			Timer timer = new Timer(false);
			// First tick after 10 s, then every 10 s; the tagged task counts only specials under
			// lastUpdateTag when deciding where to wrap.
			timer.schedule(new TaggedRotationTask(this, handler, timer), 10000, 10000);

			// The header holding the special pager goes only on the full list, and it is added
			// before setAdapter.
			fullList.addHeaderView(headerView);
			fullList.setAdapter(fullAdapter);
			simpleList.setAdapter(simpleAdapter);

			// 読み込み実行: 前回のページ番号は使わず1ページ目から
			APIUtil.News.setNewPage(context, 1);
			// The counter was just reset to 1, so this load fetches page 1 and its onPostExecute
			// clears the caches and refills them.
			loadTask = new NewsLoadTask();
			loadTask.execute();
		}else{
			// 通常リストのアダプタ(最新)
			fullAdapter = new NewArticleAdapter(activity, articleCursor, activity, null);

			// シンプルリストのアダプタ(最新)
			simpleAdapter = new ArticleTagAdapter(activity, articleCursor, activity, null, "New");

			// リストのレイアウト/アダプタ設定

			// View
			specialPager = (ViewPager)headerView.findViewById(R.id.specialPager);
			specialButton = (Button)headerView.findViewById(R.id.specialTransitionButton);

			// ニュー画像リサイズ
			int[] resizeRate = ImageResizeUtil.getResizeImageSize(getActivity(), "special_image");

			// View リサイズ
			specialPager.setLayoutParams(new FrameLayout.LayoutParams(resizeRate[0], resizeRate[1]));
			specialButton.setLayoutParams(new FrameLayout.LayoutParams(resizeRate[0], resizeRate[1]));
			// On this cached path the button and pager get no tag.
			setSpecialButtonListener(null);
			loadSpecialPager(null);

			// 定期実行
			Handler handler = new Handler();
			Timer timer = new Timer(false);
			// The untagged rotation counts every stored special for its wrap-around.
			timer.schedule(new RotationTask(this, handler, timer), 10000, 10000);

			fullList.addHeaderView(headerView);
			// In this branch both adapters read the same unfiltered articleCursor opened at the
			// top of the method.
			fullList.setAdapter(fullAdapter);
			simpleList.setAdapter(simpleAdapter);
		}

		// 接続時 -> フッタにロードを出す
		if(isConnected){
			// Shows the spinner footer; this also lets loadNextPage() run, since it requires a
			// visible footer.
			showLoadingFooter();
		}

		return rootView;
	}

	@Override
	public final void onDestroyView(){
		// リストのカーソルは画面と一緒に閉じる
		fullAdapter.changeCursor(null);
		simpleAdapter.changeCursor(null);
		super.onDestroyView();
	}

	@Override
	public final void onResume(){
		super.onResume();

		// SIMPLE_MODE_KEY equal to "1" selects the simple list; any other value or null selects
		// the full list. Both the pull-to-refresh wrapper and its inner ListView are toggled.
		if("1".equals(PreferenceUtil.getString(getActivity(), "SIMPLE_MODE_KEY"))){
			fullListView.setVisibility(View.GONE);
			simpleListView.setVisibility(View.VISIBLE);
			fullList.setVisibility(View.GONE);
			simpleList.setVisibility(View.VISIBLE);
		}else{
			simpleListView.setVisibility(View.GONE);
			fullListView.setVisibility(View.VISIBLE);
			simpleList.setVisibility(View.GONE);
			fullList.setVisibility(View.VISIBLE);
		}

		// If onCreateView already started a load, loadTask is non-null and refresh() only stops
		// the spinner, so no second request runs.
		if(UpdateNewsUtil.isNeededToUpdateNews(getActivity().getApplicationContext())){
			refresh();
		}

		GAUtil.trackPageView("/news/new", getActivity().getApplication());

	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		// 通常リスト
		if((view.getId() == fullList.getId())
		 &&((totalItemCount-3) <= (firstVisibleItem+visibleItemCount))
		 &&(totalItemCount > 3)){
			// Near-end trigger, e.g. 20 items with first visible 12 and 5 visible gives 17 >= 17,
			// so the next page loads. Lists of 3 items or fewer never trigger. loadNextPage()
			// ignores repeated calls while a task runs.
			loadNextPage();

		// シンプルリスト
		}else if((view.getId() == simpleList.getId())
		 &&((totalItemCount-3) <= (firstVisibleItem+visibleItemCount))
		 &&(totalItemCount > 3)){
			// Same rule for the simple list; scroll events from any other view are ignored.
			loadNextPage();
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState){}

	@Override
	public final void onClick(View v){
		// A tap on the footer, e.g. after a failure message, retries the next page and puts the
		// spinner back.
		if(v.equals(footerView)){
			loadNextPage();
			showLoadingFooter();
		}
	}

	private Cursor queryArticles(){
		// Returns only rows tagged with the current lastUpdateTag. The cursor goes to an adapter
		// or is closed by the caller.
		return getActivity().getContentResolver().query(NewArticleDao.contentUri, NewArticleColumns.COLUMNS, "TAG=?", new String[]{lastUpdateTag}, null);
	}

	final Cursor querySpecials(){
		// Returns every stored special, untagged; used for the first count in onCreateView and by
		// RotationRunnable, which closes it.
		return getActivity().getContentResolver().query(SpecialDataStore.contentUri, NewSpecialColumns.COLUMNS, null, null, null);
	}


	/*****************************************************************
	* パッケージメソッド
	******************************************************************/
	final void refresh(){
		// Three cases. A load already running only ends the pull animation. Offline ends it and
		// reports the failure to MainActivity. Otherwise a new tag and page 1 start a fresh load.
		if(this.loadTask != null){
			stopRefreshing();
		}else if(!ApplicationUtil.isConnected(getActivity())){
			// 更新完了通知
			stopRefreshing();
			notifyMainActivity();
		}else{
			// Makes the coming onPostExecute rebuild the special pager for the new tag and show
			// the header that is hidden below.
			reloadHeader = true;
			APIUtil.News.setNewPage(getActivity().getApplicationContext(), 1);
			// E.g. at 1,000,060,000 ms the tag becomes "1000000000"; rows stored under the
			// previous tag stop matching TAG=?.
			this.lastUpdateTag = Long.toString(System.currentTimeMillis()-60000);

			// タグ切り替え
			fullAdapter.setCategory(this.lastUpdateTag);
			simpleAdapter.setCategory(this.lastUpdateTag);

			headerView.setVisibility(View.GONE);

			// 再読み込み
			this.loadTask = new NewsLoadTask();
			// Inserts happen in onPostExecute on the UI thread, which cannot run before refresh()
			// returns, so the cursor below is queried before this load stores anything.
			this.loadTask.execute();

			// ニュース(最新記事)取得
			Cursor c = queryArticles();

			// 通常リストのアダプタ(最新)
			fullAdapter.changeCursor(c);

			// シンプルリストのアダプタ(最新)
			simpleAdapter.changeCursor(c);
		}
	}

	/**
	 * Ends the pull-to-refresh animation on both lists 100 ms later, posted through a Handler on
	 * the calling thread's looper.
	 */
	private void stopRefreshing(){
    	new Handler().postDelayed(new Runnable(){
    		@Override
    		public final void run(){
    			// リフレッシュ停止
    			fullListView.onRefreshComplete();
    			simpleListView.onRefreshComplete();
    		}
    	}, 100);
	}

	private void loadSpecialPager(String tag){
		// Builds a new adapter on every call. The tag is lastUpdateTag on the fetch path and after
		// a refresh, and null on the cached path.
		specialAdapter = new ArticlePagerAdapter(getFragmentManager(), getActivity(), SpecialDataStore.contentUri, tag);
		specialAdapter.notifyDataSetChanged();
		specialPager.setAdapter(specialAdapter);
	}

	private void loadNextPage(){
		// Footer visibility doubles as the has-more flag. It is hidden once a page reports
		// more_available other than "true", and after that scrolling no longer fetches.
		if(loadTask == null && footerView.getVisibility() == View.VISIBLE){
			loadTask = new NewsLoadTask();
			loadTask.execute();
		}
	}

	/**
	 * Switches the footer to its spinner state 100 ms later and hides any failure message.
	 */
	private void showLoadingFooter(){
		new Handler().postDelayed(new Runnable(){
			@Override
			public final void run(){
				footerView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				((TextView)footerView.findViewById(R.id.footerMessage)).setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	private void notifyMainActivity(){
		// Only a MainActivity host gets the failure message; other hosts are skipped.
		if(getActivity() instanceof MainActivity){
			((MainActivity)getActivity()).showUpdateFailedMessage();
		}
	}

	private void setSpecialButtonListener(String lastUpdateTag){
		// Rebuilt with the given tag, so the button uses the same tag as the pager.
		specialButton.setOnClickListener(new ArticleItem.SpecialOnClickListener(getActivity(), specialPager, lastUpdateTag));
	}


	/*****************************************************************
	* 非同期ロード
	******************************************************************/
	final class NewsLoadTask
	extends AsyncTask<Void, Void, WsResponseArticleNew>{

		/******************************************************
		* プライベートメソッド
		******************************************************/
		// リクエスト処理
		private WsResponseArticleNew fetchNews(){
			// Runs on the background thread: it reads the stored page counter, builds the request
			// and calls the service. Any exception, including a detached activity, leaves response
			// null, and onPostExecute reports that as a connection failure.
			WsResponseArticleNew response = null;
			
			if(!isCancelled()){
				try{
					Context context = getActivity().getApplicationContext();
					int currentPage = APIUtil.News.newPage(context);
					// The request is kept in the fragment field. Its page is the counter as a
					// string, e.g. 2 becomes "2".
					request = new WsRequestArticleNew();
					request.page = Integer.toString(currentPage);
					response = TomWsUtil.responseArticleNew(getActivity(), request);
				}catch(NullPointerException e){
				}catch(Exception e){
				}
			}

			return response;
		}


		/******************************************************
		* プロテクトメソッド
		******************************************************/
		// 非同期通信実行
		@Override
		protected final WsResponseArticleNew doInBackground(Void... params){
			// No exception escapes here; fetchNews returns null instead.
			return fetchNews();
		}

		// 結果処理
		@Override
		protected final void onPostExecute(WsResponseArticleNew response){
			FragmentActivity activity = getActivity();
			// Detached fragment: loadTask is cleared so later loads are not blocked, and no views
			// are touched.
			if(activity == null){loadTask = null; return;}
			Context context = activity.getApplicationContext();

			// The finally block clears loadTask on every exit, including the early returns below.
			try{
				// リフレッシュ停止
				stopRefreshing();

				// 非同期通信結果チェック
				if(response == null){
					// 通信エラー
					footerView.findViewById(R.id.progressBar).setVisibility(View.GONE);
					((TextView)footerView.findViewById(R.id.footerMessage)).setText(R.string.ws_connection_failed);
					((TextView)footerView.findViewById(R.id.footerMessage)).setVisibility(View.VISIBLE);
					// The footer now shows the failure text and stays visible. Tapping it retries
					// the same page, because the counter has not moved.
					notifyMainActivity();
					return;
				}else if(!"ok".equals(response.status)){
					// ステータスがok以外
					notifyMainActivity();
					// Non-ok status: nothing is stored, the counter stays as it is and the footer
					// is not changed.
					return;
				}

				// The first page replaces the cache. Each step catches its own errors, so a failed
				// delete still lets the inserts run. Specials are stored only from page 1. While
				// MOVE_ACTIVITY_FLAG is set the articles are kept, since the new ones are dropped.
				if("1".equals(response.page)){
					// SQLite:一時情報クリア
					try{
						if(!PreferenceUtil.getBoolean(activity, "MOVE_ACTIVITY_FLAG", false)){articleTable.deleteAll();}
					}catch(IllegalArgumentException e){
						Log.w("TOM", e);
					}catch(SQLiteDiskIOException e){
						Log.w("TOM", e);
					}catch(Exception e){
						Log.w("TOM", e);
					}

					// SQLite:一時情報クリア(特集)
					try{
						// Specials are cleared whether or not MOVE_ACTIVITY_FLAG is set.
						specialTable.clearAll();
					}catch(IllegalArgumentException e){
						Log.w("TOM", e);
					}catch(SQLiteDiskIOException e){
						Log.w("TOM", e);
					}catch(Exception e){
						Log.w("TOM", e);
					}

					// SQLite:一時登録
					try{
						for(WsResponseSpecial data : response.specialList){
							// The first insert that throws ends the loop; rows inserted before it
							// stay, and a toast names the kind of error.
							specialTable.insertSpecial(data, lastUpdateTag);
						}
					}catch(IllegalArgumentException e){
						Log.w("TOM", e);
						ToastUtil.showToast(context, R.string.error_unknown);
					}catch(SQLiteDiskIOException e){
						Log.w("TOM", e);
						ToastUtil.showToast(context, R.string.error_disk_space_unavailable);
					}catch(Exception e){
						Log.w("TOM", e);
						ToastUtil.showToast(context, R.string.error_unknown);
					}
				}

				// With the flag set, only the last-updated time below is written: no inserts, no
				// footer change and no page increment. Without it, the counter advances at the
				// end, e.g. from 1 to 2 after page 1 is stored, and the next fetchNews requests
				// page 2.
				if(!PreferenceUtil.getBoolean(activity, "MOVE_ACTIVITY_FLAG", false)){
					// SQLite:一時登録
					try{
						for(WsResponseArticle article : response.articleList){
							// As with specials, the first failing row ends the loop.
							articleTable.insertArticle(article, lastUpdateTag);
						}
					}catch(IllegalArgumentException e){
						Log.w("TOM", e);
						ToastUtil.showToast(context, R.string.error_unknown);
					}catch(SQLiteDiskIOException e){
						Log.w("TOM", e);
						ToastUtil.showToast(context, R.string.error_disk_space_unavailable);
					}catch(Exception e){
						Log.w("TOM", e);
						ToastUtil.showToast(context, R.string.error_unknown);
					}

					// After refresh(), rebuild the pager and button for the new tag and show the
					// header hidden there.
					if(reloadHeader){
						loadSpecialPager(lastUpdateTag);
						setSpecialButtonListener(lastUpdateTag);
						specialAdapter.notifyDataSetChanged();
						headerView.setVisibility(View.VISIBLE);
						reloadHeader = false;
					}else if(APIUtil.News.newPage(context) == 1){
						specialAdapter.notifyDataSetChanged();
					}

					// 次版有無
					if("true".equals(response.more_available)){
						showLoadingFooter();	// 次版ロード
					}else{
						// Any value other than "true", including null, hides the footer, which
						// also stops loadNextPage().
						footerView.setVisibility(View.GONE);
					}

					// 次版インクリメント
					APIUtil.News.incrementNewPage(context);
				}

				// 最終取得日設定
				UpdateNewsUtil.setNowToLastUpdatedTimeForNews(context);
			}finally{
				loadTask = null;
			}
		}
	}
}
