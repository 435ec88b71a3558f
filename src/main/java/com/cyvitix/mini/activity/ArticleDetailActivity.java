/*
 * Shows a list of cached articles one per page in a pull-to-refresh ViewPager. onCreate picks the
 * source store from the "title" extra, fills articles and sets categoryKey, pageNumber and the
 * opening position. ArticlePagerAdapter builds each page from that shared list. Pulling, or
 * tapping next on the last page, runs onRefresh, which starts the load task that matches
 * categoryKey. The task fetches page pageNumber on a worker thread, saves it to its store,
 * re-reads the list, bumps pageNumber and rebuilds the pages. Share buttons, taps and slides read
 * the current entry and log each action to both GAUtil and MPUtil.
 */
package com.cyvitix.mini.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.list.ImageListAdapter;
import com.cyvitix.mini.activity.list.ThumbnailListAdapter;
import com.cyvitix.mini.ds.cache.LatestCategoryDao;
import com.cyvitix.mini.ds.cache.NewArticleDao;
import com.cyvitix.mini.ds.cache.OneCategoryDataStore;
import com.cyvitix.mini.ds.cache.SpecialDataStore;
import com.cyvitix.mini.ds.cache.TopPostsStore;
import com.cyvitix.mini.ds.model.ArticleEntry;
import com.cyvitix.mini.util.AnimationUtil;
import com.cyvitix.mini.util.ArticleItem;
import com.cyvitix.mini.util.CommentsParserUtil;
import com.cyvitix.mini.util.DateUtil;
import com.cyvitix.mini.util.FacebookUtil;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.ImageResizeUtil;
import com.cyvitix.mini.util.MPUtil;
import com.cyvitix.mini.util.MailUtil;
import com.cyvitix.mini.util.NotificationViewUtil;
import com.cyvitix.mini.util.PreferenceUtil;
import com.cyvitix.mini.util.PvCountUpUtil;
import com.cyvitix.mini.util.RatingDialogUtil;
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.util.ToastUtil;
import com.cyvitix.mini.util.TomUtil;
import com.cyvitix.mini.util.TwitterUtil;
import com.cyvitix.mini.util.YouTubeUtil;
import com.cyvitix.mini.view.WebImageView;
import com.cyvitix.mini.ws.request.WsRequestArticleCategory;
import com.cyvitix.mini.ws.request.WsRequestArticleNew;
import com.cyvitix.mini.ws.request.WsRequestArticleTopPost;
import com.cyvitix.mini.ws.response.Comments;
import com.cyvitix.mini.ws.response.Replies;
import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleCategory;
import com.cyvitix.mini.ws.response.WsResponseArticleNew;
import com.cyvitix.mini.ws.response.WsResponseArticleTopPost;
import com.cyvitix.mini.ws.util.TomWsUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 記事詳細画面です。
 * 
 */
public class ArticleDetailActivity extends SherlockActivity implements
		ViewPager.OnPageChangeListener, OnClickListener, OnTouchListener,
		AnimationListener, PullToRefreshBase.OnRefreshListener<ViewPager> {

	/** 選択された記事 ID */
	private String articleId;
	/** 遷移フラグ */
	private String title;
	/** タグフラグ */
	private String tag;
	/** 記事リスト */
	private ArrayList<ArticleEntry> articles;
	/** 記事リスト */
	private ArrayList<ArticleEntry> moreArticles;
	/** 開始時位置 */
	private Integer startPosition;
	/** 現在位置 */
	private Integer lastPosition;
	/** カテゴリーキー */
	private String categoryKey;
	/** タグキー */
	private String tagKey;

	/** プルトゥリフレッシュ(ViewPager) */
	private PullToRefreshViewPager refreshPager;
	/** ViewPager */
	private ViewPager viewPager;
	/** ViewPagerのアダプター */
	private ArticlePagerAdapter pagerAdapter;

	/** チュートリアル */
	private LinearLayout hintLayout;
	/** タイトル */
	private TextView titleView;
	/** 戻るボタン */
	private ImageButton backButton;
	/** フェイスブックボタン */
	private ImageView facebookButton;
	/** ツイッターボタン */
	private ImageView twitterButton;
	/** メールボタン */
	private ImageView mailButton;

	/** 戻るキー押下フラグ */
	private boolean backPressed;
	/** 次のページ番号 */
	private int pageNumber = 1;
	/** スペシャル表示フラグ */
	private boolean specialMode = false;
	/** New opened in simple mode: the pager holds new articles only, with no special entries. */
	private boolean newArticlesOnly = false;

	/** DBのNew操作クラス */
	private NewArticleDao newStore;
	/** DBのTop操作クラス */
	private TopPostsStore topPostStore;
	/** DBのカテゴリー操作クラス */
	private OneCategoryDataStore categoriesStore;

	/** 画面表示用のアダプター。 */
	public final class ArticlePagerAdapter extends PagerAdapter {
		/** コンテキスト */
		Context context;
		/** 画面表示用インフレーター */
		LayoutInflater inflater;
		/**
		 * コンストラクター。
		 * 
		 * @param context
		 */
		public ArticlePagerAdapter(Context context) {
			// The context is kept for inflating, resources and starting screens, and
			// instantiateItem casts it to Activity for ImageResizeUtil, so the adapter must be
			// built with an Activity; onCreate passes the activity itself.
			this.context = context;
			// The inflater is looked up once here and reused for every page the pager
			// instantiates.
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// データが更新された場合は、画面表示の更新を行う
		public final int getItemPosition(Object object) {
			// Returning POSITION_NONE for every object makes notifyDataSetChanged destroy and
			// re-instantiate every page the pager holds. Pages already on screen are therefore
			// rebuilt from the list a load task has just put in articles, instead of staying bound
			// to the entries they were first built from.
			return POSITION_NONE;
		}

		public final int getCount() {
			// The count reads the articles field live. Each task that assigns a new list calls
			// notifyDataSetChanged right after, so the pager's cached count is brought in line
			// with the new size.
			return articles.size();
		}

		public final boolean isViewFromObject(View view, Object object) {
			// Page keys are the page views themselves, because instantiateItem returns the same
			// view it adds to the container.
			return view.equals(object);
		}

		/**
		 * Builds one page from articles.get(position). It fills the header, main image, counters
		 * and body, then an optional video list, photo grid, related articles, comments and
		 * related tags. Each block is shown or hidden by whether its ArticleEntry field is empty.
		 * Taps inside the page open other screens and log the same event to GAUtil and MPUtil.
		 */
		public final Object instantiateItem(ViewGroup container,
				final int position) {
			final ArticleEntry article = articles.get(position);
			// The page is inflated with no parent, so it is not attached yet; it is added to the
			// container once, at the very end.
			final View pageView = inflater.inflate(R.layout.article_detail,
					null);
			TextView articleTitleView = (TextView) pageView
					.findViewById(R.id.article_detail_title);
			final WebImageView articleImage = (WebImageView) pageView
					.findViewById(R.id.article_detail_main_image);
			TextView articleCategoryView = (TextView) pageView
					.findViewById(R.id.article_detail_category);
			TextView articlepvView = (TextView) pageView
					.findViewById(R.id.article_detail_pageviews_view);
			TextView articlelikesView = (TextView) pageView
					.findViewById(R.id.article_detail_likes_view);
			TextView articlecommentsView = (TextView) pageView
					.findViewById(R.id.article_detail_comments_view);
			TextView dropCapView = (TextView) pageView
					.findViewById(R.id.article_detail_date_view);
			TextView bodyView = (TextView) pageView
					.findViewById(R.id.article_detail_dateRest_view);
			final ListView videosView = (ListView) pageView
					.findViewById(R.id.article_detail_video_list);
			final GridView photosView = (GridView) pageView
					.findViewById(R.id.article_detail_photo_list);
			LinearLayout relatedLayout = (LinearLayout) pageView
					.findViewById(R.id.article_detail_related_list_wrapper);
			LinearLayout relatedLayout1 = (LinearLayout) pageView
					.findViewById(R.id.article_detail_related_list_item_one);
			WebImageView relatedImageView1 = (WebImageView) pageView
					.findViewById(R.id.article_detail_related_list_item_one_image);
			TextView relatedCategoryView1 = (TextView) pageView
					.findViewById(R.id.article_detail_related_list_item_one_category_view);
			TextView relatedTitleView1 = (TextView) pageView
					.findViewById(R.id.article_detail_related_list_item_one_title_view);
			TextView relatedDateView1 = (TextView) pageView
					.findViewById(R.id.article_detail_related_list_item_one_date_view);
			LinearLayout relatedLayout2 = (LinearLayout) pageView
					.findViewById(R.id.article_detail_related_list_item_two);
			WebImageView relatedImageView2 = (WebImageView) pageView
					.findViewById(R.id.article_detail_related_list_item_two_image);
			TextView relatedCategoryView2 = (TextView) pageView
					.findViewById(R.id.article_detail_related_list_item_two_category_view);
			TextView relatedTitleView2 = (TextView) pageView
					.findViewById(R.id.article_detail_related_list_item_two_title_view);
			TextView relatedDateView2 = (TextView) pageView
					.findViewById(R.id.article_detail_related_list_item_two_date_view);
			FrameLayout commentFrame = (FrameLayout) pageView
					.findViewById(R.id.article_detail_comments_wrapper);
			LinearLayout commentsLayout = (LinearLayout) pageView
					.findViewById(R.id.article_detail_comments);
			FrameLayout tagLayout = (FrameLayout) pageView
					.findViewById(R.id.article_detail_tag_wrapper);
			FrameLayout tagLayout1 = (FrameLayout) pageView
					.findViewById(R.id.article_detail_tag_item_one);
			WebImageView tagImage1 = (WebImageView) pageView
					.findViewById(R.id.article_detail_tag_item_one_image);
			TextView tagTitle1 = (TextView) pageView
					.findViewById(R.id.article_detail_tag_item_one_title_view);
			FrameLayout tagLayout2 = (FrameLayout) pageView
					.findViewById(R.id.article_detail_tag_item_two);
			WebImageView tagImage2 = (WebImageView) pageView
					.findViewById(R.id.article_detail_tag_item_two_image);
			TextView tagTitle2 = (TextView) pageView
					.findViewById(R.id.article_detail_tag_item_two_title_view);
			Button previousButton = (Button) pageView
					.findViewById(R.id.article_detail_bottom_previous_button);
			Button nextButton = (Button) pageView
					.findViewById(R.id.article_detail_bottom_next_button);

			articleTitleView.setText(article.title);
			// ImageResizeUtil returns a size pair for the named slot. Here, and for the other
			// slots below, index 0 is used as the width and index 1 as the height.
			int[] imageSize = ImageResizeUtil.getResizeImageSize(
					(Activity) this.context, "article_detail_image");
			int realWidth = imageSize[0];
			int realHeight = imageSize[1];
			LayoutParams imageParams = new LayoutParams(realWidth, realHeight);
			articleImage.setLayoutParams(imageParams);
			// photoAdr holds either a single address or a comma separated list of addresses.
			String uri = article.photoAdr;
			if (!StringUtil.isEmpty(uri)) {
				articleImage.setVisibility(View.VISIBLE);
				// When there is a comma, the second entry is shown, so "a.jpg,b.jpg" shows b.jpg.
				// Without a comma, the whole value is used as the address.
				if (uri.matches(".*,.*")) {
					String[] uris = uri.split(",");
					if (uris.length != 0) {
						articleImage.setUri(uris[1]);
						articleImage.show();
					}
				} else {
					articleImage.setUri(uri);
					articleImage.show();
				}
			} else {
				// GONE rather than INVISIBLE, so a page without a main image takes no room for it.
				articleImage.setVisibility(View.GONE);
			}
			// Special Mixed
			if (specialMode) {
				if ("SPECIAL".equals(article.type)) {
					articleCategoryView.setText(article.type);
					articleCategoryView.setBackgroundColor(this.context
							.getResources().getColor(R.color.pink_special_category_color));
				} else {
					articleCategoryView.setText(article.category);
					articleCategoryView.setBackgroundColor(TomUtil
							.setCategoryTagBackgroundColor(article.category,
									this.context));
				}
			} else {
				articleCategoryView.setText(article.category);
				articleCategoryView.setBackgroundColor(TomUtil
						.setCategoryTagBackgroundColor(article.category,
								this.context));
			}
			articlepvView.setText(article.pageView);
			articlelikesView.setText(article.likeCount);
			articlecommentsView.setText(article.commentCount);
			// The body is split into its first character and the rest, for example "abc" becomes
			// "a" and "bc". It must be non-null; an empty body leaves both empty.
			dropCapView.setText(article.body.substring(0, Math.min(1, article.body.length())));
			bodyView.setText(article.body.substring(Math.min(1, article.body.length())));
			// videoAvtr holds thumbnail addresses and videoId holds the matching ids, both comma
			// separated. A tapped row's position indexes videoIds, so the two lists must line up
			// entry by entry.
			String videosString = article.videoAvtr;
			// 動画があれば、ListViewを表示する
			if (!StringUtil.isEmpty(videosString)) {
				String[] videoUrls = videosString.split(",");
				final String[] videoIds = article.videoId.split(",");
				ArrayList<String> videolist = new ArrayList<String>();
				for (String videoUrl : videoUrls) {
					videolist.add(videoUrl);
				}
				int[] videoImageSize = ImageResizeUtil.getResizeImageSize(
						(Activity) this.context,
						"article_detail_video_image");
				videosView.setAdapter(new ThumbnailListAdapter(this.context,
						videolist, videoImageSize));
				// The list gets a fixed height of one thumbnail plus 4 pixels per row, so every
				// row is laid out at once inside the scrolling page. For example, thumbnails 90
				// high and 3 videos give 94 * 3 = 282.
				int videosHeight = (videoImageSize[1] + 4) * videolist.size();
				LayoutParams layoutParams = new LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, videosHeight);
				videosView.setLayoutParams(layoutParams);
				videosView
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> ad, View v,
									int position, long id) {
								// Tracking labels join the current article id and the tapped video
								// id with a dot, for example "123.abc".
								GAUtil.trackEvent(
										"Detail",
										"PlayMovie",
										articles.get(viewPager.getCurrentItem()).articleId
												+ "." + videoIds[position], -1,
										getApplication());
								MPUtil.track(
										"Detail",
										"PlayMovie",
										articles.get(viewPager.getCurrentItem()).articleId
												+ "." + videoIds[position],
										getApplication());
								// ActivityNotFoundException is caught on its own, and any other
								// failure while building or starting the intent shows the same
								// no-YouTube toast, so a tap does not end the activity.
								try {
									Intent intent = YouTubeUtil
											.getYouTubeIntent(videoIds[position]);
									ArticlePagerAdapter.this.context
											.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									ToastUtil.showToast(
											ArticlePagerAdapter.this.context,
											R.string.no_youtube_message);
								} catch (Exception e) {
									ToastUtil.showToast(
											ArticlePagerAdapter.this.context,
											R.string.no_youtube_message);
								}
							}
						});
			}
			// photoAtr is used only when it contains a comma; a single address shows no grid at
			// all.
			String photosString = article.photoAtr;
			// 写真があれば、フォトギャラリーのリストを表示する
			if (!StringUtil.isEmpty(photosString)) {
				if (photosString.matches(".*,.*")) {
					String[] photoUrls = photosString.split(",");
					ArrayList<String> photolist = new ArrayList<String>();
					// The first two entries are skipped and the grid starts from the third, so
					// "a,b,c,d,e" lists c, d and e.
					for (int i = 2; i < photoUrls.length; i++) {
						photolist.add(photoUrls[i]);
					}
					int[] photoImageSize = ImageResizeUtil
							.getResizeImageSize((Activity) this.context,
									"article_detail_photo_image");
					photosView.setAdapter(new ImageListAdapter(this.context,
							photolist, photoImageSize));
					// Rows for the two column grid are the count halved and rounded up: 5 photos
					// give 2 + 1 = 3 rows. The grid is then sized to (photo height + 8) pixels per
					// row, so it does not scroll inside the page.
					int rows = photolist.size() / 2 + photolist.size() % 2;
					int photosHeight = (photoImageSize[1] + 8) * rows;
					LayoutParams layoutParams = new LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, photosHeight);
					photosView.setLayoutParams(layoutParams);
					photosView
							.setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(AdapterView<?> ad,
										View v, int position, long id) {
									String articleId = articles.get(
											viewPager.getCurrentItem()).articleId;
									// Grid positions are sent one-based because gallery index 0 is
									// the main image, which the main image tap below opens with id
									// 0.
									String num = String.valueOf(position + 1);
									GAUtil.trackEvent(
											"Detail",
											"TapImage",
											articleId + "." + num, -1,
											getApplication());
									MPUtil.track(
											"Detail",
											"TapImage",
											articleId + "." + num,
											getApplication());
									// Here context is the adapter's own field, so the page view is
									// counted against the article currently on screen.
									PvCountUpUtil.putPvCountUp(context,
											articleId);
									// Title, tweet title and share addresses come from the current
									// page's entry, looked up at tap time. The gallery data in
									// photoAgr comes from the entry this page was built from.
									Intent intent = new Intent(
											ArticlePagerAdapter.this.context,
											GalleryActivity.class);
									intent.putExtra("id", position + 1);
									intent.putExtra("value", article.photoAgr);
									intent.putExtra(
											"ARTICLE_ID",
											articleId);
									intent.putExtra(
											"ARTICLE_TITLE",
											articles.get(
													viewPager.getCurrentItem()).title);
									intent.putExtra(
											"ARTICLE_TITLE_TWITTER",
											articles.get(
													viewPager.getCurrentItem()).titleTwitter);
									intent.putExtra(
											"URL_EMAIL",
											articles.get(
													viewPager.getCurrentItem()).urlEmail);
									intent.putExtra(
											"URL_FACEBOOK",
											articles.get(
													viewPager.getCurrentItem()).urlFacebook);
									intent.putExtra(
											"URL_TWITTER",
											articles.get(
													viewPager.getCurrentItem()).urlTwitter);
									ArticlePagerAdapter.this.context
											.startActivity(intent);
								}
							});
				}

			}
			String relatedString = article.relatedArticleId;
			// 関連が入っていれば、表示する
			if (!StringUtil.isEmpty(relatedString)) {
				// A comma means two or more related entries. Only the first two fill the two
				// slots, and every related field must have at least as many entries as relatedArticleId.
				if (relatedString.matches(".*,.*")) {
					final String[] relatedId = article.relatedArticleId.split(",");
					String[] relatedImages = article.relatedArticleArpr.split(",");
					String[] relatedCategories = article.relatedArticleCategory
							.split(",");
					String[] relatedTitles = article.relatedArticleTitle.split(",");
					String[] relatedTimestamps = article.relatedArticlePublishedTime
							.split(",");
					// Published times are Unix seconds. Each is multiplied by 1000 to give
					// milliseconds for Date, then replaced in place by its formatted text. For
					// example, "1500" becomes 1500000 ms and is printed with English day names as
					// "EEE dd yyyy HH:mm" in the default time zone.
					for (int i = 0; i < relatedTimestamps.length; i++) {
						long when = Long.valueOf(relatedTimestamps[i]) * 1000;
						Date date = new Date(when);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"EEE dd yyyy HH:mm", Locale.ENGLISH);
						String datestring = sdf.format(date);
						relatedTimestamps[i] = datestring;
					}
					relatedImageView1.setUri(relatedImages[0]);
					relatedImageView1.show();
					relatedCategoryView1.setText(relatedCategories[0]);
					relatedCategoryView1
							.setBackgroundColor(TomUtil
									.setCategoryTagBackgroundColor(
											relatedCategories[0], this.context));
					relatedTitleView1.setText(StringUtil.unescapeComma(relatedTitles[0]));
					relatedDateView1.setText(relatedTimestamps[0]);

					relatedImageView2.setUri(relatedImages[1]);
					relatedImageView2.show();
					relatedCategoryView2.setText(relatedCategories[1]);
					relatedCategoryView2
							.setBackgroundColor(TomUtil
									.setCategoryTagBackgroundColor(
											relatedCategories[1], this.context));
					relatedTitleView2.setText(StringUtil.unescapeComma(relatedTitles[1]));
					relatedDateView2.setText(relatedTimestamps[1]);

					// Slot one opens the first related id in RelatedArticleDetailActivity; slot
					// two below opens the second. Any entries past the second are not shown.
					relatedLayout1.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							GAUtil.trackEvent(
									"Detail",
									"TapRelatedArticles",
									articles.get(viewPager.getCurrentItem()).articleId
											+ "." + relatedId[0], -1,
									getApplication());
							MPUtil.track(
									"Detail",
									"TapRelatedArticles",
									articles.get(viewPager.getCurrentItem()).articleId
											+ "." + relatedId[0],
									getApplication());
							Intent intent = new Intent(
									ArticlePagerAdapter.this.context,
									RelatedArticleDetailActivity.class);
							intent.putExtra("id", relatedId[0]);
							ArticlePagerAdapter.this.context
									.startActivity(intent);
						}
					});

					relatedLayout2.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							GAUtil.trackEvent(
									"Detail",
									"TapRelatedArticles",
									articles.get(viewPager.getCurrentItem()).articleId
											+ "." + relatedId[1], -1,
									getApplication());
							MPUtil.track(
									"Detail",
									"TapRelatedArticles",
									articles.get(viewPager.getCurrentItem()).articleId
											+ "." + relatedId[1],
									getApplication());
							Intent intent = new Intent(
									ArticlePagerAdapter.this.context,
									RelatedArticleDetailActivity.class);
							intent.putExtra("id", relatedId[1]);
							ArticlePagerAdapter.this.context
									.startActivity(intent);
						}
					});
					relatedLayout1.setVisibility(View.VISIBLE);
				} else {
					// A single related entry fills slot two, and slot one is hidden. This path
					// also sends the related category as a "title" extra, which the two-entry path
					// does not.
					relatedImageView2.setUri(article.relatedArticleArpr);
					relatedImageView2.show();
					relatedCategoryView2.setText(article.relatedArticleCategory);
					relatedCategoryView2.setBackgroundColor(TomUtil
							.setCategoryTagBackgroundColor(
									article.relatedArticleCategory, this.context));
					relatedTitleView2.setText(StringUtil.unescapeComma(article.relatedArticleTitle));
					long when = Long.valueOf(article.relatedArticlePublishedTime) * 1000;
					Date date = new Date(when);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"EEE dd yyyy HH:mm", Locale.ENGLISH);
					String datestring = sdf.format(date);
					relatedDateView2.setText(datestring);

					relatedLayout2.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							GAUtil.trackEvent(
									"Detail",
									"TapRelatedArticles",
									articles.get(viewPager.getCurrentItem()).articleId
											+ "." + article.relatedArticleId, -1,
									getApplication());
							MPUtil.track(
									"Detail",
									"TapRelatedArticles",
									articles.get(viewPager.getCurrentItem()).articleId
											+ "." + article.relatedArticleId,
									getApplication());
							Intent intent = new Intent(
									ArticlePagerAdapter.this.context,
									RelatedArticleDetailActivity.class);
							intent.putExtra("id", article.relatedArticleId);
							intent.putExtra("title",
									article.relatedArticleCategory);
							ArticlePagerAdapter.this.context
									.startActivity(intent);
						}
					});
					relatedLayout1.setVisibility(View.GONE);

				}
				// Both branches end with slot two and the wrapper visible. With no related data,
				// all three layouts are hidden.
				relatedLayout2.setVisibility(View.VISIBLE);
				relatedLayout.setVisibility(View.VISIBLE);
			} else {
				relatedLayout.setVisibility(View.GONE);
				relatedLayout1.setVisibility(View.GONE);
				relatedLayout2.setVisibility(View.GONE);

			}
			// jsonComments is parsed as a JSON array of comment objects. CommentsParserUtil turns
			// each object into a Comments that carries its replies.
			String commentsString = article.jsonComments;

			// コメントを表示する
			if (!StringUtil.isEmpty(commentsString)) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(commentsString);

					int size = jsonArray.length();
					// An empty array, or a parse failure below, hides the whole comment block. An
					// empty jsonComments leaves the frame at its layout default.
					if (size == 0) {
						commentFrame.setVisibility(View.GONE);
					} else {
						ArrayList<Comments> commentsList = new ArrayList<Comments>(
								size);
						for (int i = 0; i < size; i++) {
							commentsList.add(CommentsParserUtil
									.parseComments(jsonArray.getJSONObject(i)));
						}

						// Only top-level comments are counted, which decides where dividers go.
						int commentCount = 0;
						for (Comments comments : commentsList) {
							TextView desctv = new TextView(this.context);
							desctv.setText(comments.commentDescription);

							TextView posttv = new TextView(this.context);
							// The list is read as days at index 0, hours at index 1 and minutes at
							// index 2, as the labels below show. create_time must parse as a
							// decimal long.
							ArrayList<String> commentTimes = DateUtil
									.getDifferenceTime(
											System.currentTimeMillis(),
											Long.valueOf(comments.create_time));
							// Zero days fall through to hours, and zero hours fall through again
							// to minutes. So ["0","0","12"] gives "posted 12minutes ago by", and
							// ["2","5","0"] gives "posted 2days ago by"; no space is put before
							// the unit.
							if (StringUtil.equals(commentTimes.get(0), "0")) {
								posttv.setText("posted " + commentTimes.get(1)
										+ "hours ago by");
								if (StringUtil.equals(commentTimes.get(1), "0")) {
									posttv.setText("posted "
											+ commentTimes.get(2)
											+ "minutes ago by");
								}
							} else {
								posttv.setText("posted " + commentTimes.get(0)
										+ "days ago by");
							}
							posttv.setTextColor(this.context.getResources()
									.getColor(R.color.comment_text_color));

							// The avatar is 30 by 30 pixels with side margins of 10, loaded from
							// the q field, on the comment text colour as background.
							WebImageView iv = new WebImageView(this.context);
							iv.setBackgroundColor(this.context.getResources()
									.getColor(R.color.comment_text_color));

							iv.setUri(comments.q);
							iv.show();
							LayoutParams params = new LayoutParams(30, 30);
							params.setMargins(10, 0, 10, 0);
							iv.setLayoutParams(params);

							TextView nametv = new TextView(this.context);
							nametv.setText(comments.name);
							nametv.setTextColor(this.context.getResources()
									.getColor(R.color.comment_text_color));

							LinearLayout childCommentsLayout = new LinearLayout(
									this.context);
							childCommentsLayout.setOrientation(LinearLayout.HORIZONTAL);
							childCommentsLayout.setPadding(0, 10, 0, 10);
							// The two gravity constants use separate bits, so adding them gives
							// the same value as a bitwise or.
							childCommentsLayout.setGravity(Gravity.LEFT
									+ Gravity.CENTER_VERTICAL);

							LinearLayout columnLayout = new LinearLayout(
									this.context);
							columnLayout.setOrientation(LinearLayout.VERTICAL);
							columnLayout.setPadding(20, 0, 0, 0);
							LinearLayout userLayout = new LinearLayout(
									this.context);
							userLayout.setOrientation(LinearLayout.HORIZONTAL);
							userLayout.setGravity(Gravity.CENTER_VERTICAL);
							userLayout.addView(posttv, new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
							userLayout.addView(iv);
							userLayout.addView(nametv, new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
							columnLayout.addView(desctv, new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT,1));
							columnLayout.addView(userLayout,
									new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));
							childCommentsLayout.addView(columnLayout,
									new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));

							// A 1 pixel rule is added before every top-level comment except the
							// first, so rules only separate comments. Replies get no rule.
							if (commentCount != 0) {
								LinearLayout divider = new LinearLayout(
										this.context);
								divider.setBackgroundColor(this.context
										.getResources()
										.getColor(R.color.comment_text_color));
								commentsLayout.addView(
										divider,
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.FILL_PARENT,
												1));
							}
							commentsLayout
									.addView(
											childCommentsLayout,
											new ViewGroup.LayoutParams(
													ViewGroup.LayoutParams.FILL_PARENT,
													ViewGroup.LayoutParams.WRAP_CONTENT));
							// 返信
							for (Replies replies : comments.replies) {
								// Each reply is built like a comment but padded 50 pixels on the
								// left, so it sits indented right after its parent in the same
								// layout.
								TextView rdesctv = new TextView(this.context);
								rdesctv.setText(replies.commentDescription);

								TextView rposttv = new TextView(this.context);
								ArrayList<String> rcommentTimes = DateUtil
										.getDifferenceTime(
												System.currentTimeMillis(),
												Long.valueOf(replies.create_time));
								if (StringUtil.equals(rcommentTimes.get(0), "0")) {
									rposttv.setText("posted "
											+ rcommentTimes.get(1)
											+ "hours ago by");
									if (StringUtil.equals(
											rcommentTimes.get(1), "0")) {
										rposttv.setText("posted "
												+ rcommentTimes.get(2)
												+ "minutes ago by");
									}
								} else {
									rposttv.setText("posted "
											+ rcommentTimes.get(0)
											+ "days ago by");
								}
								rposttv.setTextColor(this.context
										.getResources().getColor(
												R.color.comment_text_color));

								WebImageView riv = new WebImageView(
										this.context);
								riv.setBackgroundColor(this.context
										.getResources().getColor(
												R.color.comment_text_color));

								riv.setUri(replies.q);
								riv.show();
								LayoutParams rparams = new LayoutParams(30, 30);
								rparams.setMargins(10, 0, 10, 0);
								riv.setLayoutParams(rparams);

								TextView rnametv = new TextView(this.context);
								rnametv.setText(replies.name);
								rnametv.setTextColor(this.context.getResources()
										.getColor(R.color.comment_text_color));

								LinearLayout rChildCommentsLayout = new LinearLayout(
										this.context);
								rChildCommentsLayout
										.setOrientation(LinearLayout.HORIZONTAL);
								rChildCommentsLayout.setPadding(50, 10, 0, 10);
								rChildCommentsLayout.setGravity(Gravity.CENTER);

								LinearLayout rColumnLayout = new LinearLayout(
										this.context);
								rColumnLayout
										.setOrientation(LinearLayout.VERTICAL);
								rColumnLayout.setPadding(20, 0, 0, 0);
								LinearLayout rUserLayout = new LinearLayout(
										this.context);
								rUserLayout
										.setOrientation(LinearLayout.HORIZONTAL);
								rUserLayout.setGravity(Gravity.CENTER_VERTICAL);
								rUserLayout.addView(rposttv, new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
								rUserLayout.addView(riv);
								rUserLayout.addView(rnametv, new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
								rColumnLayout.addView(rdesctv, new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
								rColumnLayout.addView(rUserLayout,
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT));
								rChildCommentsLayout
										.addView(rColumnLayout,
												new ViewGroup.LayoutParams(
														ViewGroup.LayoutParams.WRAP_CONTENT,
														ViewGroup.LayoutParams.WRAP_CONTENT));

								commentsLayout
										.addView(
												rChildCommentsLayout,
												new ViewGroup.LayoutParams(
														ViewGroup.LayoutParams.WRAP_CONTENT,
														ViewGroup.LayoutParams.WRAP_CONTENT));
							}
							commentCount++;
						}
						// The frame is shown only after every comment and reply view has been
						// added.
						commentFrame.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// A malformed array or object hides the whole block. Any views added before
					// the failure stay inside the hidden frame.
					commentFrame.setVisibility(View.GONE);
				}
			}
			// relatedTagKey, relatedTagDisplayName and relatedTagArtr are parallel comma separated
			// lists. With a comma, the first two entries fill both slots; otherwise the single
			// values fill slot one and slot two is hidden.
			String tagString = article.relatedTagKey;
			if (!StringUtil.isEmpty(tagString)) {
				int[] tagImageSize = ImageResizeUtil
						.getResizeImageSize((Activity) this.context,
								"article_detail_relatedtag_image");
				if (tagString.matches(".*,.*")) {
					final String[] relatedTagKeys = article.relatedTagKey
							.split(",");
					final String[] relatedTagNames = article.relatedTagDisplayName
							.split(",");
					String[] relatedTagImages = article.relatedTagArtr
							.split(",");
					// Each tag image fills the width and is as tall as the resized image height
					// plus 10 pixels.
					int tagHeight = (tagImageSize[1] + 10);
					ViewGroup.LayoutParams tagLayoutParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, tagHeight);
					tagImage1.setLayoutParams(tagLayoutParams);
					tagHeight = (tagImageSize[1] + 10);
					tagLayoutParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, tagHeight);
					tagImage2.setLayoutParams(tagLayoutParams);

					tagImage1.setUri(relatedTagImages[0]);
					tagImage1.show();
					tagTitle1.setText("#" + relatedTagNames[0]);
					tagImage2.setUri(relatedTagImages[1]);
					tagImage2.show();
					tagTitle2.setText("#" + relatedTagNames[1]);

					tagLayout1.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							GAUtil.trackEvent(
									"Detail",
									"TapRelatedTags",
									articles.get(viewPager.getCurrentItem()).articleId
											+ "." + relatedTagKeys[0], -1,
									getApplication());
							MPUtil.track(
									"Detail",
									"TapRelatedTags",
									articles.get(viewPager.getCurrentItem()).articleId
											+ "." + relatedTagKeys[0],
									getApplication());
							// MOVE_ACTIVITY_FLAG is set false before TagArticleActivity opens, as
							// the back button and the back key also do.
							PreferenceUtil.putBoolean(
									ArticlePagerAdapter.this.context,
									"MOVE_ACTIVITY_FLAG", false);
							Intent intent = new Intent(
									ArticlePagerAdapter.this.context,
									TagArticleActivity.class);
							intent.putExtra("id", relatedTagKeys[0]);
							intent.putExtra("title", relatedTagNames[0]);
							intent.putExtra("header_title", "Related Tags");
							ArticlePagerAdapter.this.context
									.startActivity(intent);
						}
					});

					tagLayout2.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							GAUtil.trackEvent(
									"Detail",
									"TapRelatedTags",
									articles.get(viewPager.getCurrentItem()).articleId
											+ "." + relatedTagKeys[1], -1,
									getApplication());
							MPUtil.track(
									"Detail",
									"TapRelatedTags",
									articles.get(viewPager.getCurrentItem()).articleId
											+ "." + relatedTagKeys[1],
									getApplication());
							PreferenceUtil.putBoolean(
									ArticlePagerAdapter.this.context,
									"MOVE_ACTIVITY_FLAG", false);
							Intent intent = new Intent(
									ArticlePagerAdapter.this.context,
									TagArticleActivity.class);
							intent.putExtra("id", relatedTagKeys[1]);
							intent.putExtra("title", relatedTagNames[1]);
							intent.putExtra("header_title", "Related Tags");
							ArticlePagerAdapter.this.context
									.startActivity(intent);
						}
					});
					tagLayout2.setVisibility(View.VISIBLE);
				} else {
					int tagHeight = (tagImageSize[1] + 10);
					ViewGroup.LayoutParams tagLayoutParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, tagHeight);
					tagImage1.setLayoutParams(tagLayoutParams);

					tagImage1.setUri(article.relatedTagArtr);
					tagImage1.show();
					tagTitle1.setText("#" + article.relatedTagDisplayName);
					tagLayout1.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							GAUtil.trackEvent(
									"Detail",
									"TapRelatedTags",
									articles.get(viewPager.getCurrentItem()).articleId
											+ "." + article.relatedTagKey, -1,
									getApplication());
							MPUtil.track(
									"Detail",
									"TapRelatedTags",
									articles.get(viewPager.getCurrentItem()).articleId
											+ "." + article.relatedTagKey,
									getApplication());
							PreferenceUtil.putBoolean(
									ArticlePagerAdapter.this.context,
									"MOVE_ACTIVITY_FLAG", false);
							Intent intent = new Intent(
									ArticlePagerAdapter.this.context,
									TagArticleActivity.class);
							intent.putExtra("id", article.relatedTagKey);
							intent.putExtra("title", article.relatedTagDisplayName);
							intent.putExtra("header_title", "Related Tags");
							ArticlePagerAdapter.this.context
									.startActivity(intent);
						}
					});
					tagLayout2.setVisibility(View.GONE);
				}
				tagImage2.setVisibility(View.VISIBLE);
				tagLayout.setVisibility(View.VISIBLE);
			} else {
				tagLayout.setVisibility(View.GONE);
			}

			// The main image opens the gallery at index 0, with share data taken from this page's
			// own entry.
			articleImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					GAUtil.trackEvent("Detail",
							"TapImage", article.articleId + "."
									+ 0, -1, getApplication());
					MPUtil.track("Detail",
							"TapImage", article.articleId + "."
									+ 0, getApplication());
					Intent intent = new Intent(
							ArticlePagerAdapter.this.context,
							GalleryActivity.class);
					intent.putExtra("id", 0);
					intent.putExtra("value", article.photoAgr);
					intent.putExtra("ARTICLE_ID",
							article.articleId);
					intent.putExtra("ARTICLE_TITLE",
							article.title);
					intent.putExtra(
							"ARTICLE_TITLE_TWITTER",
							article.titleTwitter);
					intent.putExtra(
							"URL_EMAIL",
							article.urlEmail);
					intent.putExtra(
							"URL_FACEBOOK",
							article.urlFacebook);
					intent.putExtra(
							"URL_TWITTER",
							article.urlTwitter);
					ArticlePagerAdapter.this.context.startActivity(intent);
				}
			});
			previousButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the first page this asks for index -1, which ViewPager clamps to 0, so
					// the pager stays where it is.
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1,
							true);
				}
			});
			nextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the last page, the next button starts loading the following page instead
					// of moving. On any other page it slides one page right, animated.
					if (articles.size() == viewPager.getCurrentItem() + 1) {
						refreshPager.setRefreshing();
						// The served PullToRefresh 2.1.1 calls the refresh listener only after a
						// pull, not for setRefreshing(): the load a pull would start starts here.
						if (refreshPager.isPullToRefreshEnabled()) {
							onRefresh(refreshPager);
						}
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,
								true);
					}
				}
			});

			// Both lists start hidden and are made visible again by a message posted to this
			// thread at least 1 ms later, when they are also made non-focusable. Both become
			// visible even when their block was not filled.
			videosView.setVisibility(android.view.View.GONE);
			photosView.setVisibility(android.view.View.GONE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					videosView.setVisibility(android.view.View.VISIBLE);
					photosView.setVisibility(android.view.View.VISIBLE);
					videosView.setFocusable(false);
					photosView.setFocusable(false);
				}
			}, 1);

			// The adapter adds the page to the container itself before returning it, as
			// PagerAdapter expects.
			container.addView(pageView);
			return pageView;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	/**
	 * onCreate picks the article source from the "title" extra and fills articles, categoryKey,
	 * pageNumber and startPosition. It logs the opening, then binds the pager and shows the
	 * one-time hint. Every branch reads articles.get(startPosition), so the chosen store must
	 * already hold the tapped entry.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar shows only the custom title layout set on the next line.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		setContentView(R.layout.activity_article_detail);

		Intent intent = getIntent();
		// The "id" extra is parsed as a number and used only as a position in the list; each
		// branch below turns it into an index into articles.
		articleId = intent.getStringExtra("id");
		// When tag is present, every store read goes through queryByTag; title picks the branch
		// below.
		this.tag = intent.getStringExtra("tag");
		this.title = intent.getStringExtra("title");
		// 1 = Simple Mode
		String simpleMode = PreferenceUtil.getString(this,
				"SIMPLE_MODE_KEY");
		pagerAdapter = new ArticlePagerAdapter(this);
		hintLayout = (LinearLayout) findViewById(R.id.article_detail_hint);
		titleView = (TextView) findViewById(R.id.articles_changer_title);
		backButton = (ImageButton) findViewById(R.id.articles_changer_back_button);
		facebookButton = (ImageView) findViewById(R.id.article_detail_hint_facebook_icon);
		twitterButton = (ImageView) findViewById(R.id.article_detail_hint_twitter_icon);
		mailButton = (ImageView) findViewById(R.id.article_detail_hint_mail_icon);
		refreshPager = (PullToRefreshViewPager) findViewById(R.id.article_detail_refresh);
		refreshPager.setOnRefreshListener(this);
		// flag prefixes the analytics labels, for example "Simple.456" when the simple mode
		// preference is "1".
		String flag = "Normal";
		if ("1".equals(simpleMode)) {
			flag = "Simple";
		}

		// "New" with a non-empty categoryKey extra opens from the special entries. Without that
		// extra it opens a new article, either in a list of new articles only or after the special
		// entries.
		if ("New".equals(title)) {
			specialMode = true;
			String categoryTitle = intent.getStringExtra("categoryKey");
			if (!StringUtil.isEmpty(categoryTitle)) {
				articles = loadSpecialArticles();
				moreArticles = loadNewArticles();
				// The arithmetic treats the first page of new articles as 3 entries and later
				// pages as 6. So 3 entries give page 2 next, 15 give (15 - 3) / 6 + 2 = 4, and 14
				// give 11 / 6 + 2 = 3. Fewer than 3 leave pageNumber at 1.
				if (moreArticles.size() == 3) {
					pageNumber = 2;
				} else if (moreArticles.size() > 3) {
					pageNumber = ((moreArticles.size() - 3) / 6) + 2;
					if (((moreArticles.size() - 3) % 6) != 0) {
						// A non-zero remainder means the last page came back short, so pulling is
						// turned off and no further page is requested.
						refreshPager.setMode(Mode.DISABLED);
					}
				}
				articles.addAll(moreArticles);
				// On this path id is used directly as a zero-based index into the combined list,
				// while the other paths subtract 1.
				startPosition = Integer.valueOf(articleId);
				categoryKey = "SPECIAL";
				GAUtil.trackEvent("New",
						"TapSpecialSpace",
						articles.get(startPosition).articleId, -1,
						getApplication());
				MPUtil.track("New",
						"TapSpecialSpace",
						articles.get(startPosition).articleId,
						getApplication());
				PvCountUpUtil.putPvCountUp(this, articles.get(startPosition).articleId);
				GAUtil.trackPageView("/news/detail/"
						+ articles.get(startPosition).articleId, getApplication());
			} else {
				if ("1".equals(simpleMode)) {
					// newArticlesOnly records that this list holds no special entries, which
					// NewArticleLoadTask checks when it rebuilds the list.
					newArticlesOnly = true;
					articles = loadNewArticles();
					if (articles.size() == 3) {
						pageNumber = 2;
					} else if (articles.size() > 3) {
						pageNumber = ((articles.size() - 3) / 6) + 2;
						if (((articles.size() - 3) % 6) != 0) {
							refreshPager.setMode(Mode.DISABLED);
						}
					}
					startPosition = Integer.valueOf(articleId) - 1;
				} else {
					articles = loadSpecialArticles();
					int counts = articles.size();
					moreArticles = loadNewArticles();
					if (moreArticles.size() == 3) {
						pageNumber = 2;
					} else if (moreArticles.size() > 3) {
						pageNumber = ((moreArticles.size() - 3) / 6) + 2;
						if (((moreArticles.size() - 3) % 6) != 0) {
							refreshPager.setMode(Mode.DISABLED);
						}
					}
					articles.addAll(moreArticles);
					// Special entries come first, so a one-based position among the new articles
					// is shifted by their count. With 2 specials and id 1, the pager opens at
					// index 2.
					startPosition = (counts + Integer.valueOf(articleId) - 1);
				}
				categoryKey = "New";
				GAUtil.trackEvent("New",
						"TapArticle",
						flag + "."
								+ articles.get(startPosition).articleId, -1,
						getApplication());
				MPUtil.track("New",
						"TapArticle",
						flag + "."
								+ articles.get(startPosition).articleId,
						getApplication());
				PvCountUpUtil.putPvCountUp(this, articles.get(startPosition).articleId);
				GAUtil.trackPageView("/news/detail/"
						+ articles.get(startPosition).articleId, getApplication());
			}
		} else if ("Top Posts".equals(title)) {
			articles = loadTopPostArticles();
			// Top posts are counted in pages of 6. So 12 entries give page 3 next, and 13 give 13
			// / 6 + 1 = 3 with pulling turned off, since the last page was short.
			pageNumber = (articles.size() / 6) + 1;
			if ((articles.size() % 6) != 0) {
				refreshPager.setMode(Mode.DISABLED);
			}
			startPosition = Integer.valueOf(articleId) - 1;
			categoryKey = "Top Posts";
			GAUtil.trackEvent("Top Posts",
					"TapArticle",
					flag + "."
							+ articles.get(startPosition).articleId, -1,
					getApplication());
			MPUtil.track("Top Posts",
					"TapArticle",
					flag + "."
							+ articles.get(startPosition).articleId,
					getApplication());
			PvCountUpUtil.putPvCountUp(this, articles.get(startPosition).articleId);
			GAUtil.trackPageView("/news/detail/"
					+ articles.get(startPosition).articleId, getApplication());
		} else if ("Categories".equals(title)) {
			// This path never loads more. categoryKey is not set here, and the list comes from
			// LatestCategoryDao instead of the stores the tasks write to.
			refreshPager.setMode(Mode.DISABLED);
			LatestCategoryDao latestCategory = new LatestCategoryDao(this);
			if (StringUtil.isEmpty(tag)) {
				articles = latestCategory.queryAll(LatestCategoryDao.contentUri);
			} else {
				articles = latestCategory.queryByTag(LatestCategoryDao.contentUri, tag);
			}
			pageNumber = (articles.size() / 6) + 1;
			startPosition = Integer.valueOf(articleId) - 1;
			GAUtil.trackEvent("CATEGORIES",
					"TapArticle",
					flag + "."
							+ articles.get(startPosition).articleId, -1,
					getApplication());
			MPUtil.track("CATEGORIES",
					"TapArticle",
					flag + "."
							+ articles.get(startPosition).articleId,
					getApplication());
			PvCountUpUtil.putPvCountUp(this, articles.get(startPosition).articleId);
			GAUtil.trackPageView("/news/detail/"
					+ articles.get(startPosition).articleId, getApplication());
		} else {
			// Any other title means the opening list was a category or tag. The categoryKey extra
			// becomes the title, and a leading "#" switches to tag mode, which takes the key from
			// tagKey and the title from header_title. The extra must be non-empty for substring(0,
			// 1).
			title = intent.getStringExtra("categoryKey");
			categoryKey = "OTHER";
			if ("#".equals(title.substring(0, 1))) {
				tagKey = intent.getStringExtra("tagKey");
				title = intent.getStringExtra("header_title");
				categoryKey = "OTHER_TAG";
			} else if ("SPECIAL".equals(title)) {
				specialMode = true;
			}
			articles = loadOtherArticles();
			pageNumber = (articles.size() / 6) + 1;
			if ((articles.size() % 6) != 0) {
				refreshPager.setMode(Mode.DISABLED);
			}
			startPosition = Integer.valueOf(articleId) - 1;
			// GA
			if ("Popular Tags".equals(title)) {
				GAUtil.trackEvent("Tag List",
						"TapArticle",
						flag + "."
								+ articles.get(startPosition).articleId, -1,
						getApplication());
				MPUtil.track("Tag List",
						"TapArticle",
						flag + "."
								+ articles.get(startPosition).articleId,
						getApplication());
				PvCountUpUtil.putPvCountUp(this, articles.get(startPosition).articleId);
				GAUtil.trackPageView("/news/detail/"
						+ articles.get(startPosition).articleId, getApplication());
			} else {
				// Here the title itself is used as the analytics category.
				GAUtil.trackEvent(title, "TapArticle",
						flag + "."
								+ articles.get(startPosition).articleId, -1,
						getApplication());
				MPUtil.track(title, "TapArticle",
						flag + "."
								+ articles.get(startPosition).articleId,
						getApplication());
				PvCountUpUtil.putPvCountUp(this, articles.get(startPosition).articleId);
				GAUtil.trackPageView("/news/detail/"
						+ articles.get(startPosition).articleId, getApplication());
			}
		}

		// The adapter is set only once articles is filled, since getCount reads it straight away.
		// The page listener is attached before setCurrentItem, and lastPosition starts at the
		// opening page so the first slide is logged from there.
		viewPager = refreshPager.getRefreshableView();
		viewPager.setAdapter(pagerAdapter);

		backButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		mailButton.setOnClickListener(this);
		hintLayout.setOnTouchListener(this);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(startPosition);
		lastPosition = startPosition;

		// The flag defaults to true and is cleared before the animation starts, so the hint shows
		// at most once even if starting it throws.
		if (PreferenceUtil.getBoolean(this,
				"FIRST_ANIMATION_FLAG", true)) {
			PreferenceUtil.putBoolean(this, "FIRST_ANIMATION_FLAG",
					false);
			try {
				hintLayout.setVisibility(View.VISIBLE);
				// The hint fades from full to 0.2 alpha. AnimationUtil.setProperty is given 1500
				// ms, REVERSE and 3, and onAnimationEnd hides the hint when the animation ends.
				AlphaAnimation animation = new AlphaAnimation(1.0F, 0.2F);
				animation.setAnimationListener(this);
				hintLayout.startAnimation(AnimationUtil.setProperty(
						animation, 1500L, Animation.REVERSE, 3));
			} catch (NullPointerException e) {
				Log.w("TOM", "Tutorial Animation", e);
			} catch (Exception e) {
				Log.w("TOM", "Tutorial Animation", e);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker sees when this screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including returns from the screens this one opens.
		RatingDialogUtil.showRatingDialog(this, getApplicationContext());
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Any touch on the hint stops its animation and hides it. Returning false leaves the touch
	 * unconsumed, so it still reaches other listeners.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		hintLayout.clearAnimation();
		if (hintLayout.getVisibility() == View.VISIBLE) {
			hintLayout.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id. Each action uses
		// articles.get(viewPager.getCurrentItem()), the entry on screen at tap time.
		int viewId = v.getId();
		if (viewId == backButton.getId()) {
			PreferenceUtil.putBoolean(this, "MOVE_ACTIVITY_FLAG",
					false);
			GAUtil.trackEvent("Detail",
					"TapBackButton", articles.get(viewPager.getCurrentItem()).articleId, -1,
					getApplication());
			MPUtil.track("Detail",
					"TapBackButton", articles.get(viewPager.getCurrentItem()).articleId, getApplication());

			this.finish();
		} else if (viewId == facebookButton.getId()) {
			// doFacebookStandBy runs on every tap, before the login check. Without a logged-in
			// active session the user goes to SettingActivity and nothing is posted.
			FacebookUtil.doFacebookStandBy(this);

			if (!(FacebookUtil.isFacebookLogin(Session
					.getActiveSession()))) {
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
			} else {
				FacebookUtil.publishStory(this,
						articles.get(viewPager.getCurrentItem()).urlFacebook, null);
				GAUtil.trackEvent("Detail",
						"TapFacebookButton", articles.get(viewPager.getCurrentItem()).articleId,
						-1, getApplication());
				MPUtil.track("Detail",
						"TapFacebookButton", articles.get(viewPager.getCurrentItem()).articleId,
						getApplication());
				GAUtil.trackPageView("/facebook/post",
						getApplication());
				// The rating count goes up only when a share is actually started, not when the
				// user is sent to settings.
				RatingDialogUtil.incrementRatingCount(getApplicationContext());
			}
		} else if (viewId == twitterButton.getId()) {
			if (TwitterUtil.hasAccessToken(this)) {
				ArticleEntry article = articles.get(viewPager
						.getCurrentItem());
				// The tweet text is built from titleTwitter and urlTwitter and handed to
				// TweetActivity along with the article id.
				String twitterText = ArticleItem.ArticleFormatter.getTweetText(
						article.titleTwitter, article.urlTwitter);
				Intent intent = new Intent(this, TweetActivity.class);
				intent.putExtra("TWITTER_TWEET", twitterText);
				intent.putExtra("ARTICLE_ID",
						articles.get(viewPager.getCurrentItem()).articleId);
				startActivity(intent);
				GAUtil.trackEvent("Detail",
						"TapTwitterButton", articles.get(viewPager.getCurrentItem()).articleId,
						-1, getApplication());
				MPUtil.track("Detail",
						"TapTwitterButton", articles.get(viewPager.getCurrentItem()).articleId,
						getApplication());
				RatingDialogUtil.incrementRatingCount(getApplicationContext());
			} else {
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
			}
		} else if (viewId == mailButton.getId()) {
			ArticleEntry article = articles.get(viewPager
					.getCurrentItem());
			MailUtil.sendAboutArticleDetail(this, article.title,
					article.urlEmail);
			GAUtil.trackEvent("Detail",
					"TapMailButton", articles.get(viewPager.getCurrentItem()).articleId, -1,
					getApplication());
			MPUtil.track("Detail",
					"TapMailButton",  articles.get(viewPager.getCurrentItem()).articleId,
					getApplication());
			GAUtil.trackPageView("/mail/edit", getApplication());
			RatingDialogUtil.incrementRatingCount(getApplicationContext());
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Only the settling state on a page change triggers tracking. It logs a slide from the last tracked
		// article to the current one, then moves lastPosition forward and counts a view.
		if (state == ViewPager.SCROLL_STATE_SETTLING && lastPosition != viewPager.getCurrentItem()) {
			// lastPosition is an Integer compared with an int, so Java unboxes it and compares
			// values, not references.
			GAUtil.trackEvent(
					"Detail",
					"SlideArticle",
					articles.get(lastPosition).articleId
							+ "-"
							+ articles.get(viewPager.getCurrentItem()).articleId,
					-1, getApplication());
			MPUtil.track(
					"Detail",
					"SlideArticle",
					articles.get(lastPosition).articleId
							+ "-"
							+ articles.get(viewPager.getCurrentItem()).articleId,
					getApplication());
			// lastPosition moves before the view is counted, so the next slide is logged from this
			// page. A drag that settles back on the same page logs nothing.
			lastPosition = viewPager.getCurrentItem();
			PvCountUpUtil.putPvCountUp(this, articles.get(viewPager.getCurrentItem()).articleId);
			GAUtil.trackPageView("/news/detail/"
					+ articles.get(viewPager.getCurrentItem()).articleId, getApplication());
		}
	}

	/**
	 * Scroll offsets are not used; only the settling state above triggers tracking.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/** 新着記事を読み込むタスク */
	final class NewArticleLoadTask extends
			AsyncTask<Object, Object, WsResponseArticleNew> {
		/**
		 * The system calls this to perform work in a worker thread and delivers
		 * it the parameters given to AsyncTask.execute()
		 * 
		 * @return レスポンス
		 */
		protected final WsResponseArticleNew doInBackground(Object... params) {
			// Runs on a worker thread, where the store is created and the request is sent; no view
			// is touched here.
			return fetchNewArticles();
		}

		/**
		 * AsyncTaskの基本メソッド
		 */
		@Override
		protected final void onPostExecute(WsResponseArticleNew response) {
			// Runs on the main thread. The finally block clears newArticleTask on every path, so
			// onRefresh can start another load afterwards.
			try {
				// After the back key, nothing is touched, not even the refresh indicator.
				if (!backPressed) {
					refreshPager.onRefreshComplete();
					// A null response covers both a failed request and any exception caught in
					// fetchNewArticles. A status other than "ok" is treated the same way.
					if (response == null) {
						showUpdateFailed();
					} else if (!"ok".equals(response.status)) {
						showUpdateFailed();
					} else {
						// A storage failure only shows a toast. Paging still advances, and the
						// list is re-read with whatever rows were saved.
						try {
							for (WsResponseArticle news : response.articleList) {
								newStore.insertArticle(news, tag);
							}
						} catch (IllegalArgumentException e) {
							Log.w("TOM", e);
							ToastUtil.showToast(getApplicationContext(),
									R.string.could_not_save_new_message);
						} catch (SQLiteDiskIOException e) {
							Log.w("TOM", e);
							ToastUtil.showToast(getApplicationContext(),
									R.string.could_not_save_new_message_second);
						} catch (Exception e) {
							Log.w("TOM", e);
							ToastUtil.showToast(getApplicationContext(),
									R.string.could_not_save_new_message);
						}
						// Only the exact string "false" turns further loads off; null or any other
						// value keeps pulling enabled.
						if ("false".equals(response.more_available)) {
							refreshPager.setMode(Mode.DISABLED);
						}
						// pageNumber now names the page after the one just stored, ready for the
						// next request.
						pageNumber++;

						// The list is rebuilt in the same order as onCreate, special entries
						// first unless onCreate loaded new ones only, so existing positions keep
						// pointing at the same articles.
						if (newArticlesOnly) {
							articles = loadNewArticles();
						} else {
							articles = loadSpecialArticles();
							moreArticles = loadNewArticles();
							articles.addAll(moreArticles);
						}

						// notifyDataSetChanged rebuilds every page because of POSITION_NONE.
						// arrowScroll then moves one page right, onto the first newly added entry
						// when the load added any.
						pagerAdapter.notifyDataSetChanged();
						viewPager.arrowScroll(View.FOCUS_RIGHT);
					}
				}
			} finally {
				newArticleTask = null;
			}
		}

		/**
		 * 新着記事を読み込む。
		 * 
		 * @return レスポンス
		 */
		private WsResponseArticleNew fetchNewArticles() {
			WsResponseArticleNew list = null;
			try {
				// newStore is created on the worker thread before the request is sent, and
				// onPostExecute uses it to save the returned rows.
				newStore = new NewArticleDao(getApplicationContext());

				WsRequestArticleNew request = new WsRequestArticleNew();
				// The request uses pageNumber as it stands, and it advances only after a
				// successful response.
				request.page = Integer.toString(pageNumber);
				list = TomWsUtil.responseArticleNew(getApplicationContext(),
						request);
			} catch (NullPointerException e) {
				list = null;
			} catch (Exception e) {
				list = null;
			}
			return list;
		}
	}

	/** カテゴリー記事を読み込むタスク */
	final class CategoryArticleLoadTask extends
			AsyncTask<Object, Object, WsResponseArticleCategory> {
		/**
		 * The system calls this to perform work in a worker thread and delivers
		 * it the parameters given to AsyncTask.execute()
		 * 
		 * @return レスポンス
		 */
		protected final WsResponseArticleCategory doInBackground(Object... params) {
			// Runs on a worker thread for both category and tag lists, sharing the title, tagKey
			// and pageNumber fields with the main thread.
			return fetchCategoryArticles();
		}

		/**
		 * AsyncTaskの基本メソッド
		 */
		@Override
		protected final void onPostExecute(WsResponseArticleCategory response) {
			// Same flow as the new-article task, but saving to categoriesStore and re-reading
			// through loadOtherArticles.
			try {
				if (!backPressed) {
					refreshPager.onRefreshComplete();
					if (response == null) {
						showUpdateFailed();
					} else if (!"ok".equals(response.status)) {
						showUpdateFailed();
					} else {
						try {
							for (WsResponseArticle news : response.articleList) {
								categoriesStore.insertArticle(news, tag);
							}
						} catch (IllegalArgumentException e) {
							Log.w("TOM", e);
							ToastUtil.showToast(getApplicationContext(),
									R.string.could_not_save_new_message);
						} catch (SQLiteDiskIOException e) {
							Log.w("TOM", e);
							ToastUtil.showToast(getApplicationContext(),
									R.string.could_not_save_new_message_second);
						} catch (Exception e) {
							Log.w("TOM", e);
							ToastUtil.showToast(getApplicationContext(),
									R.string.could_not_save_new_message);
						}
						if ("false".equals(response.more_available)) {
							refreshPager.setMode(Mode.DISABLED);
						}
						pageNumber++;
						// The list is re-read from OneCategoryDataStore, filtered by tag when one
						// is set.
						articles = loadOtherArticles();
						pagerAdapter.notifyDataSetChanged();
						viewPager.arrowScroll(View.FOCUS_RIGHT);
					}
				}
			} finally {
				// Cleared on every path, so OTHER and OTHER_TAG refreshes can start a new category
				// load.
				categoryArticleTask = null;
			}
		}

		/**
		 * カテゴリー記事を読み込む。
		 * 
		 * @return レスポンス
		 */
		private WsResponseArticleCategory fetchCategoryArticles() {
			WsResponseArticleCategory list = null;
			// When cancelled, no store is created and no request is sent, and null is returned.
			if (!this.isCancelled()) {
				try {
					categoriesStore = new OneCategoryDataStore(getApplicationContext());

					WsRequestArticleCategory request = new WsRequestArticleCategory();
					// Tag mode sends only tagKey; otherwise the title is sent as the category. The
					// two are never sent together.
					if (StringUtil.isEmpty(tagKey)) {
						request.category = title;
					} else {
						request.tag = tagKey;
					}
					request.page = Integer.toString(pageNumber);
					list = TomWsUtil.responseArticleCategory(
							getApplicationContext(), request);
				} catch (NullPointerException e) {
					list = null;
				} catch (Exception e) {
					list = null;
				}
			}
			return list;
		}
	}

	/** トップポスト記事を読み込むタスク */
	final class TopPostLoadTask extends
			AsyncTask<Object, Object, WsResponseArticleTopPost> {
		/**
		 * The system calls this to perform work in a worker thread and delivers
		 * it the parameters given to AsyncTask.execute()
		 * 
		 * @return レスポンス
		 */
		protected final WsResponseArticleTopPost doInBackground(Object... params) {
			// Runs on a worker thread and asks for the top posts page given by pageNumber.
			return fetchTopPosts();
		}

		/**
		 * AsyncTaskの基本メソッド
		 */
		@Override
		protected final void onPostExecute(WsResponseArticleTopPost response) {
			// Same flow as the other tasks, but saving to topPostStore and re-reading through
			// loadTopPostArticles.
			try {
				if (!backPressed) {
					refreshPager.onRefreshComplete();
					if (response == null) {
						showUpdateFailed();
					} else if (!"ok".equals(response.status)) {
						showUpdateFailed();
					} else {
						try {
							for (WsResponseArticle news : response.articleList) {
								topPostStore.insertArticle(news, tag);
							}
						} catch (IllegalArgumentException e) {
							Log.w("TOM", e);
							ToastUtil.showToast(getApplicationContext(),
									R.string.could_not_save_new_message);
						} catch (SQLiteDiskIOException e) {
							Log.w("TOM", e);
							ToastUtil.showToast(getApplicationContext(),
									R.string.could_not_save_new_message_second);
						} catch (Exception e) {
							Log.w("TOM", e);
							ToastUtil.showToast(getApplicationContext(),
									R.string.could_not_save_new_message);
						}
						if ("false".equals(response.more_available)) {
							refreshPager.setMode(Mode.DISABLED);
						}
						pageNumber++;
						// The list is re-read from TopPostsStore, filtered by tag when one is set.
						articles = loadTopPostArticles();
						pagerAdapter.notifyDataSetChanged();
						viewPager.arrowScroll(View.FOCUS_RIGHT);
					}
				}
			} finally {
				topPostTask = null;
			}
		}

		/**
		 * トップポスト記事を読み込む。
		 * 
		 * @return レスポンス
		 */
		private WsResponseArticleTopPost fetchTopPosts() {
			WsResponseArticleTopPost list = null;
			if (!this.isCancelled()) {
				try {
					// topPostStore is created here, before the request, and onPostExecute uses it
					// to save the returned rows.
					topPostStore = new TopPostsStore(getApplicationContext());

					WsRequestArticleTopPost request = new WsRequestArticleTopPost();
					request.page = Integer.toString(pageNumber);
					list = TomWsUtil.responseArticleTopPost(
							getApplicationContext(), request);
				} catch (NullPointerException e) {
					list = null;
				} catch (Exception e) {
					list = null;
				}
			}
			return list;

		}
	}

	/** 新着記事を読み込むタスク */
	private NewArticleLoadTask newArticleTask;
	/** トップポスト記事一覧を読み込むタスク */
	private TopPostLoadTask topPostTask;
	/** カテゴリー記事を読み込むタスク */
	private CategoryArticleLoadTask categoryArticleTask;

	/**
	 * 更新失敗メッセージを表示する。
	 */
	protected final void showUpdateFailed() {
		// Pending croutons are cancelled first, so repeated failures do not queue up several
		// messages.
		Crouton.cancelAllCroutons();
		NotificationViewUtil.makeUpdateFailedMessage(this).show();
	}

	/**
	 * Selection is not used; slides are tracked in onPageScrollStateChanged.
	 */
	@Override
	public final void onPageSelected(int position) {

	}

	@Override
	public final void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
		// The key set in onCreate picks the task: New and SPECIAL both use NewArticleLoadTask, and
		// OTHER and OTHER_TAG share CategoryArticleLoadTask. A task field stays set while its load
		// runs, so another pull or next tap during a load starts nothing. categoryKey must be set
		// before this runs.
		if (categoryKey.equals("New")
				|| categoryKey.equals("SPECIAL")) {
			if (newArticleTask == null) {
				newArticleTask = new NewArticleLoadTask();
				newArticleTask.execute();
			}
		} else if (categoryKey.equals("Top Posts")) {
			if (topPostTask == null) {
				topPostTask = new TopPostLoadTask();
				topPostTask.execute();
			}
		} else if (categoryKey.equals("OTHER")) {
			if (categoryArticleTask == null) {
				categoryArticleTask = new CategoryArticleLoadTask();
				categoryArticleTask.execute();
			}
		} else if (categoryKey.equals("OTHER_TAG")) {
			if (categoryArticleTask == null) {
				categoryArticleTask = new CategoryArticleLoadTask();
				categoryArticleTask.execute();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any back key event, press or release, sets backPressed before the event is passed on.
		// Running tasks then leave the closing screen alone.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backPressed = true;
			PreferenceUtil.putBoolean(this, "MOVE_ACTIVITY_FLAG",
					false);
		}
		return super.dispatchKeyEvent(event);
	}

	/** 新着記事をDBから読み込む */
	private ArrayList<ArticleEntry> loadNewArticles() {
		// Each call opens a new NewArticleDao. With an empty tag it reads every row; otherwise it
		// reads the rows for that tag.
		NewArticleDao newArticleDao = new NewArticleDao(this);
		ArrayList<ArticleEntry> entries = (StringUtil.isEmpty(tag)) ? newArticleDao
				.queryAll(NewArticleDao.contentUri) : newArticleDao
				.queryByTag(NewArticleDao.contentUri, tag);
		return entries;
	}

	/** ポスト記事をDBから読み込む */
	private ArrayList<ArticleEntry> loadTopPostArticles() {
		// Reads top posts the same way, filtered by tag when one is set.
		TopPostsStore store = new TopPostsStore(this);
		ArrayList<ArticleEntry> entries = (StringUtil.isEmpty(tag)) ? store
				.queryAll(TopPostsStore.contentUri) : store.queryByTag(
				TopPostsStore.contentUri, tag);
		return entries;
	}

	/** スペシャル記事をDBから読み込む */
	private ArrayList<ArticleEntry> loadSpecialArticles() {
		// Special entries are read the same way. They are placed ahead of new articles wherever
		// the two lists are combined.
		SpecialDataStore specialDao = new SpecialDataStore(this);
		ArrayList<ArticleEntry> entries = (StringUtil.isEmpty(tag)) ? specialDao
				.queryAll(SpecialDataStore.contentUri) : specialDao
				.queryByTag(SpecialDataStore.contentUri, tag);
		return entries;
	}

	/** その他記事をDBから読み込む */
	private ArrayList<ArticleEntry> loadOtherArticles() {
		// Reads the category store used for the OTHER and OTHER_TAG paths, filtered by tag when
		// one is set.
		OneCategoryDataStore categoryDao = new OneCategoryDataStore(this);
		ArrayList<ArticleEntry> entries = (StringUtil.isEmpty(tag)) ? categoryDao
				.queryAll(OneCategoryDataStore.contentUri) : categoryDao
				.queryByTag(OneCategoryDataStore.contentUri, tag);
		return entries;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// When the hint animation finishes, the hint is cleared and hidden, just as a touch would
		// do.
		hintLayout.clearAnimation();
		if (hintLayout.getVisibility() == View.VISIBLE)
			hintLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
