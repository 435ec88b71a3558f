/*
 * Shows one article's full details, fetched by the id passed in the "id" intent extra. onCreate
 * binds every view, hides the content container and starts ArticleDetailTask. The task fetches the
 * details off the UI thread and, on an "ok" response, hands the first article to showArticle.
 * showArticle fills the title, main image, counters, body, videos, photo grid, up to two related
 * articles, the comments with replies and up to two related tags, then reveals the container. The
 * share buttons and gallery launches read the article that showArticle stored, and related items
 * open this activity or TagArticleActivity again.
 */
package com.cyvitix.mini.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.list.ImageListAdapter;
import com.cyvitix.mini.activity.list.ThumbnailListAdapter;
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
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.util.ToastUtil;
import com.cyvitix.mini.util.TomUtil;
import com.cyvitix.mini.util.TwitterUtil;
import com.cyvitix.mini.util.YouTubeUtil;
import com.cyvitix.mini.view.WebImageView;
import com.cyvitix.mini.ws.request.WsRequestArticleDetails;
import com.cyvitix.mini.ws.response.ArticlesImage;
import com.cyvitix.mini.ws.response.Comments;
import com.cyvitix.mini.ws.response.RelatedArticle;
import com.cyvitix.mini.ws.response.RelatedTag;
import com.cyvitix.mini.ws.response.Replies;
import com.cyvitix.mini.ws.response.Video;
import com.cyvitix.mini.ws.response.WsResponseArticle;
import com.cyvitix.mini.ws.response.WsResponseArticleDetails;
import com.cyvitix.mini.ws.util.TomWsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedArticleDetailActivity extends SherlockActivity implements OnClickListener {

	/**
	 * Built on the background thread by fetchArticleDetails for each fetch, carrying only the
	 * article id.
	 */
	private WsRequestArticleDetails detailRequest;

	private LinearLayout contentLayout;

	/**
	 * Set by showArticle; the share handlers in onClick and the image click listeners read its
	 * title, id and URL fields.
	 */
	private WsResponseArticle article;

	/**
	 * The fetch in flight. onPostExecute sets it back to null and onDestroy cancels it if it is
	 * still set.
	 */
	private ArticleDetailTask detailTask;

	private ImageButton backButton;

	private ImageView facebookButton;

	private ImageView twitterButton;

	private ImageView mailButton;

	private TextView titleView;

	/**
	 * Read from the "id" extra; used both as the request id and in the page-view path sent on
	 * every resume.
	 */
	private String articleId;

	private WebImageView mainImage;

	private TextView categoryView;

	private TextView pageViewsView;

	private TextView likesView;

	private TextView commentsCountView;

	private TextView dropCapView;

	private TextView bodyView;

	private ListView videoList;

	private GridView photoGrid;

	/**
	 * Comma-joined agr addresses of all article images, built by showArticle and passed to
	 * GalleryActivity as "value" by both image click listeners.
	 */
	private String imageUrls;

	private LinearLayout relatedSection;

	/**
	 * First related-article slot, filled only when the response has two or more related articles.
	 */
	private LinearLayout relatedContainer1;

	private WebImageView relatedImage1;

	private TextView relatedCategory1;

	private TextView relatedTitle1;

	private TextView relatedDate1;

	/**
	 * Second related-article slot; it holds the single related article when there is exactly one,
	 * otherwise the second.
	 */
	private LinearLayout relatedContainer2;

	private WebImageView relatedImage2;

	private TextView relatedCategory2;

	private TextView relatedTitle2;

	private TextView relatedDate2;

	private FrameLayout commentsWrapper;

	private LinearLayout commentsList;

	private FrameLayout relatedTagsSection;

	/**
	 * First related-tag slot, filled whenever at least one tag exists.
	 */
	private FrameLayout tagContainer1;

	private WebImageView tagImage1;

	private TextView tagName1;

	/**
	 * Second related-tag slot, shown only when two or more tags exist.
	 */
	private FrameLayout tagContainer2;

	private WebImageView tagImage2;

	private TextView tagName2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ActionBar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.header);

		setContentView(R.layout.article_detail);
		// The task starts before the views below are looked up. This still works because
		// onPostExecute is posted to the main thread, which does not reach it until onCreate has
		// returned and every field is set.
		articleId = getIntent().getStringExtra("id");
		detailTask = new ArticleDetailTask();
		detailTask.execute();

		contentLayout = (LinearLayout) findViewById(R.id.container);

		// ArticleDetailPart
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.back_button);
		facebookButton = (ImageView) findViewById(R.id.facebook_button);
		twitterButton = (ImageView) findViewById(R.id.twitter_button);
		mailButton = (ImageView) findViewById(R.id.mail_button);
		mainImage = (WebImageView) findViewById(R.id.main_image);
		categoryView = (TextView) findViewById(R.id.category);
		pageViewsView = (TextView) findViewById(R.id.page_views);
		likesView = (TextView) findViewById(R.id.like_count);
		commentsCountView = (TextView) findViewById(R.id.comment_count);
		dropCapView = (TextView) findViewById(R.id.drop_cap);
		bodyView = (TextView) findViewById(R.id.body_text);
		videoList = (ListView) findViewById(R.id.video_list);
		photoGrid = (GridView) findViewById(R.id.photo_grid);

		// RelatedArticlePart
		relatedSection = (LinearLayout) findViewById(R.id.related_article_section);
		relatedContainer1 = (LinearLayout) findViewById(R.id.related_article_container_1);
		relatedImage1 = (WebImageView) findViewById(R.id.related_image_view_1);
		relatedCategory1 = (TextView) findViewById(R.id.related_category_1);
		relatedTitle1 = (TextView) findViewById(R.id.related_article_title_1);
		relatedDate1 = (TextView) findViewById(R.id.related_article_date_1);
		relatedContainer2 = (LinearLayout) findViewById(R.id.related_article_container_2);
		relatedImage2 = (WebImageView) findViewById(R.id.related_image_view_2);
		relatedCategory2 = (TextView) findViewById(R.id.related_category_2);
		relatedTitle2 = (TextView) findViewById(R.id.related_article_title_2);
		relatedDate2 = (TextView) findViewById(R.id.related_article_date_2);

		// CommentsPart
		commentsWrapper = (FrameLayout) findViewById(R.id.comments_part);
		commentsList = (LinearLayout) findViewById(R.id.comments_list);

		// RelatedTagsPart
		relatedTagsSection = (FrameLayout) findViewById(R.id.related_tag_section);
		tagContainer1 = (FrameLayout) findViewById(R.id.related_tag_container_1);
		tagImage1 = (WebImageView) findViewById(R.id.related_tag_image_1);
		tagName1 = (TextView) findViewById(R.id.related_tag_name_1);
		tagContainer2 = (FrameLayout) findViewById(R.id.related_tag_container_2);
		tagImage2 = (WebImageView) findViewById(R.id.related_tag_image_2);
		tagName2 = (TextView) findViewById(R.id.related_tag_name_2);

		// Index 0 of the returned array is used as the width and index 1 as the height, here and
		// in every later getResizeImageSize call.
		int[] size = ImageResizeUtil.getResizeImageSize(this, "article_detail_image");
		// ArticleDetailPart
		mainImage.setLayoutParams(new LayoutParams(size[0], size[1]));
		// The whole content stays hidden until showArticle finishes and makes it visible, so
		// half-filled views are never shown.
		contentLayout.setVisibility(View.GONE);
		// Set click listener
		backButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		mailButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		/** START[Google Analytics] */
		EasyTracker.getInstance().activityStart(this);
		/** [Google Analytics] END */
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** START[Google Analytics] */
		GAUtil.trackPageView("/news/detail/" + articleId, this.getApplication());
		/** [Google Analytics] END */
	}

	@Override
	protected void onStop() {
		super.onStop();
		/** START[Google Analytics] */
		EasyTracker.getInstance().activityStop(this);
		/** [Google Analytics] END */
	}

	@Override
	protected void onDestroy() {
		// A fetch still running must not reach this screen's views once it is gone.
		if (detailTask != null) {
			detailTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by comparing view ids against the bound buttons; a view matching
		// none of them does nothing.
		int id = v.getId();
		if (id == backButton.getId()) {
			finish();
		} else if (id == facebookButton.getId()) {
			// Without an active logged-in session the user goes to SettingActivity instead of
			// posting, and no page view is tracked.
			FacebookUtil.doFacebookStandBy(this);
			if (FacebookUtil.isFacebookLogin(Session.getActiveSession())) {
				FacebookUtil.publishStory(this, article.urlFacebookText, null);
				GAUtil.trackPageView("/facebook/post", this.getApplication());
			} else {
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
			}
		} else if (id == twitterButton.getId()) {
			// With no Twitter access token the user is sent to SettingActivity. Otherwise
			// TweetActivity gets the prepared tweet text and the article id.
			if (TwitterUtil.hasAccessToken(this)) {
				Intent intent = new Intent(this, TweetActivity.class);
				intent.putExtra("TWITTER_TWEET",
						ArticleItem.ArticleFormatter.getTweetText(article.titleTwitterText, article.urlTwitterText));
				intent.putExtra("ARTICLE_ID", article.idText);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
			}
		} else if (id == mailButton.getId()) {
			// Hands the title and email URL from the loaded article to the mail helper, then
			// tracks the mail page view.
			MailUtil.sendAboutArticleDetail(this, article.titleText, article.urlEmailText);
			GAUtil.trackPageView("/mail/edit", this.getApplication());
		}
	}

	/**
	 * Loads one article's details off the UI thread and renders the first article of the response.
	 * On failure nothing is rendered and the update-failed bar shows; a cancelled task reports
	 * nothing.
	 */
	final class ArticleDetailTask extends AsyncTask<Void, Void, WsResponseArticleDetails> {

		@Override
		protected WsResponseArticleDetails doInBackground(Void... params) {
			return fetchArticleDetails();
		}

		@Override
		protected void onPostExecute(WsResponseArticleDetails result) {
			try {
				// Only a non-null response whose status is exactly "ok" is rendered, and only its
				// first article. A null result from a swallowed exception falls to the failure
				// bar.
				if (result != null && "ok".equals(result.status)) {
					showArticle(result.articleList.get(0));
				} else {
					NotificationViewUtil.makeUpdateFailedMessage(RelatedArticleDetailActivity.this).show();
				}
			} finally {
				// Cleared in finally, so even if showArticle throws, onDestroy will not try to
				// cancel a task that has already finished.
				detailTask = null;
			}
		}

		private WsResponseArticleDetails fetchArticleDetails() {
			WsResponseArticleDetails response = null;

			// A task cancelled before the request starts skips it and returns null. AsyncTask then
			// skips onPostExecute for a cancelled task, so nothing is rendered.
			if (!isCancelled()) {
				try {

					detailRequest = new WsRequestArticleDetails();
					detailRequest.id = articleId;
					// Any exception, including a NullPointerException, is swallowed and leaves
					// response null, which onPostExecute treats as a failed load.
					response = TomWsUtil.responseArticleDetails(getApplicationContext(), detailRequest);
				} catch (NullPointerException e) {
				} catch (Exception e) {

				}
			}
			return response;
		}
	}

	/**
	 * Fills every section from one article, in this order: detail part, videos, image list and
	 * photo grid, related articles, comments, related tags, then the main-image click handler.
	 * Each optional section is hidden when its list is empty. The last step makes the container
	 * visible.
	 */
	public final void showArticle(final WsResponseArticle article) {
		this.article = article;

		// ArticleDetailPart
		titleView.setText(article.titleText);
		// Only the image at index 1 feeds the main image. With fewer than two images, or an empty
		// address at index 1, the main image is hidden.
		if (article.images.size() > 1) {
			if (!StringUtil.isEmpty(article.images.get(1).adr)) {
				mainImage.setVisibility(View.VISIBLE);
				// several comma-separated addresses: show the first one
				if (article.images.get(1).adr.matches(".*,.*")) {
					// A value of "a.jpg,b.jpg" splits into two parts and "a.jpg" is shown. A value
					// made only of commas, such as ",", splits into an empty array, so the view
					// stays visible with no address set.
					String[] tmp = article.images.get(1).adr.split(",");
					if (tmp.length != 0) {
						mainImage.setUri(tmp[0]);
						mainImage.show();
					}
				} else {
					mainImage.setUri(article.images.get(1).adr);
					mainImage.show();
				}
			} else {
				mainImage.setVisibility(View.GONE);
			}
		} else {
			mainImage.setVisibility(View.GONE);
		}
		categoryView.setText(article.categoryText);
		categoryView.setBackgroundColor(TomUtil.setCategoryTagBackgroundColor(article.categoryText, this));
		pageViewsView.setText(article.pageViewsText);
		likesView.setText(article.likesCountText);
		commentsCountView.setText(article.commentsCountText);
		// The first character goes to the drop-cap view and the rest to the body view. An empty
		// body leaves both empty.
		dropCapView.setText(article.bodyText.substring(0, Math.min(1, article.bodyText.length())));
		bodyView.setText(article.bodyText.substring(Math.min(1, article.bodyText.length())));
		final ArrayList<Video> videos = article.videos;
		// Each video's avtr address becomes one thumbnail row, in the same order as the videos
		// list. A click position therefore indexes the matching video directly.
		if (videos.size() != 0) {
			ArrayList<String> videoThumbnails = new ArrayList<String>();
			for (Video vo : videos) {
				videoThumbnails.add(vo.avtr);
			}
			// ImageSize
			int[] size = ImageResizeUtil.getResizeImageSize(this, "article_detail_video_image");
			ThumbnailListAdapter thumbnailListAdapter = new ThumbnailListAdapter(this, videoThumbnails, size);

			videoList.setAdapter(thumbnailListAdapter);

			// The list gets a fixed height of one row per video so it shows all rows inside the
			// page. With 3 videos and a height of 100 that is 3 * (100 + 4) = 312.
			videoList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, videoThumbnails.size()
					* (size[1] + 4)));
			videoList.setVisibility(View.VISIBLE);

			final RelatedArticleDetailActivity activity = this;
			videoList.setOnItemClickListener(new OnItemClickListener() {
				public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// A missing YouTube handler and any other failure both end in the same
						// error toast instead of a crash.
						Intent intent = YouTubeUtil.getYouTubeIntent(videos.get(position).id);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// Error toast
						ToastUtil.showToast(activity, R.string.youtube_error_message);
					} catch (Exception e) {
						// Error toast
						ToastUtil.showToast(activity, R.string.youtube_error_message);
					}
				}
			});
		} else {
			videoList.setVisibility(View.GONE);
		}

		ArrayList<ArticlesImage> images = article.images;
		// Joins the agr address of every image, index 0 included. Values x, y and z give "x,y,z".
		// With no images the field is not reassigned.
		for (int i = 0; i < images.size(); i++) {
			if (i == 0) {
				imageUrls = images.get(i).agr;
			} else {
				imageUrls = imageUrls + "," + images.get(i).agr;
			}
		}
		// The grid shows images from index 2 onward using their atr addresses, since index 1 is
		// the main image. It appears only when at least one such image exists.
		if (images.size() > 2) {
			ArrayList<String> imageList = new ArrayList<String>();
			for (int i = 2; i < images.size(); i++) {
				imageList.add(images.get(i).atr);
			}
			// ImageSize
			int[] size = ImageResizeUtil.getResizeImageSize(this, "article_detail_photo_image");
			ImageListAdapter imageListAdapter = new ImageListAdapter(this, imageList, size);
			photoGrid.setAdapter(imageListAdapter);
			// Height is one row per pair of images, rounded up, each row size[1] + 8 tall. Five
			// grid images give 5 / 2 + 5 % 2 = 3 rows.
			photoGrid.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (size[1] + 8)
					* ((imageList.size() / 2) + imageList.size() % 2)));

			photoGrid.setVisibility(View.VISIBLE);
			photoGrid.setOnItemClickListener(new OnItemClickListener() {

				public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					/** START[Google Analytics] */
					GAUtil.trackEvent("Detail", "TapImage", article.idText + "." + String.valueOf(position + 1), -1,
							RelatedArticleDetailActivity.this.getApplication());
					/** [Google Analytics] END */
					/** START[Mixpanel] */
					MPUtil.track("Detail", "TapImage", article.idText + "." + String.valueOf(position + 1),
							RelatedArticleDetailActivity.this.getApplication());
					/** [Mixpanel] END */
					Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
					// Grid positions are sent to the gallery shifted by one, while the main-image
					// listener below sends 0.
					intent.putExtra("id", position + 1);
					intent.putExtra("value", imageUrls);
					intent.putExtra("ARTICLE_ID", article.idText);
					intent.putExtra("ARTICLE_TITLE", article.titleText);
					intent.putExtra("ARTICLE_TITLE_TWITTER", article.titleTwitterText);
					intent.putExtra("URL_EMAIL", article.urlEmailText);
					intent.putExtra("URL_FACEBOOK", article.urlFacebookText);
					intent.putExtra("URL_TWITTER", article.urlTwitterText);
					startActivity(intent);
				}
			});
		} else {
			photoGrid.setVisibility(View.GONE);
		}

		// RelatedArticles
		final ArrayList<RelatedArticle> relatedArticles = article.relatedArticles;
		if (relatedArticles.size() != 0) {
			// A single related article goes into the second slot and the first slot is hidden. Two
			// or more fill both slots, and only the first two entries are shown.
			if (relatedArticles.size() == 1) {
				relatedImage2.setUri(relatedArticles.get(0).arpr);
				relatedImage2.show();
				relatedCategory2.setText(relatedArticles.get(0).category);
				relatedCategory2.setBackgroundColor(TomUtil.setCategoryTagBackgroundColor(
						relatedArticles.get(0).category, this));
				relatedTitle2.setText(relatedArticles.get(0).title);

				// date format
				long unixTime = Long.valueOf(relatedArticles.get(0).published_time) * 1000;
				Date date = new Date(unixTime);
				SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd yyyy HH:mm", Locale.ENGLISH);
				String formattedDateString = dateFormat.format(date);
				relatedDate2.setText(formattedDateString);

				relatedContainer2.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), RelatedArticleDetailActivity.class);
						intent.putExtra("id", relatedArticles.get(0).id);
						startActivity(intent);
					}
				});

				relatedContainer1.setVisibility(View.GONE);
			} else {
				// Every entry's published_time is overwritten in place with its formatted text,
				// not only the two shown. The date views below then read the text directly.
				for (int i = 0; i < relatedArticles.size(); i++) {
					// date format
					long unixTime = Long.valueOf(relatedArticles.get(i).published_time) * 1000;
					Date date = new Date(unixTime);
					SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd yyyy HH:mm", Locale.ENGLISH);
					String formattedDateString = dateFormat.format(date);
					relatedArticles.get(i).published_time = formattedDateString;
				}

				relatedImage1.setUri(relatedArticles.get(0).arpr);
				relatedImage1.show();
				relatedCategory1.setText(relatedArticles.get(0).category);
				relatedCategory1.setBackgroundColor(TomUtil.setCategoryTagBackgroundColor(
						relatedArticles.get(0).category, this));
				relatedTitle1.setText(relatedArticles.get(0).title);

				relatedDate1.setText(relatedArticles.get(0).published_time);
				relatedImage2.setUri(relatedArticles.get(1).arpr);
				relatedImage2.show();
				relatedCategory2.setText(relatedArticles.get(1).category);
				relatedCategory2.setBackgroundColor(TomUtil.setCategoryTagBackgroundColor(
						relatedArticles.get(1).category, this));
				relatedTitle2.setText(relatedArticles.get(1).title);

				relatedDate2.setText(relatedArticles.get(1).published_time);
				relatedContainer1.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), RelatedArticleDetailActivity.class);
						intent.putExtra("id", relatedArticles.get(0).id);
						startActivity(intent);
					}
				});
				relatedContainer2.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), RelatedArticleDetailActivity.class);
						intent.putExtra("id", relatedArticles.get(1).id);
						startActivity(intent);
					}
				});
				relatedContainer1.setVisibility(View.VISIBLE);
			}
			// The second slot holds an article in both branches, so it is always shown once the
			// list is non-empty.
			relatedContainer2.setVisibility(View.VISIBLE);
			relatedSection.setVisibility(View.VISIBLE);
		} else {
			relatedSection.setVisibility(View.GONE);
			relatedContainer1.setVisibility(View.GONE);
			relatedContainer2.setVisibility(View.GONE);
		}

		// comments
		String jsonComment = article.jsonComments;
		// When StringUtil.isEmpty reports the string empty, no comment views are built and the
		// comments section keeps the visibility it already had.
		if (!StringUtil.isEmpty(jsonComment)) {
			try {
				JSONArray commentsArray = new JSONArray(jsonComment);
				int count = commentsArray.length();
				if (count != 0) {
					// All entries are parsed before any view is built. A JSONException during
					// parsing therefore hides the section without leaving partial rows behind.
					List<Comments> parsedCommentsList = new ArrayList<Comments>(count);
					for (int i = 0; i < count; i++) {
						JSONObject jsonObject = commentsArray.getJSONObject(i);
						parsedCommentsList.add(CommentsParserUtil.parseComments(jsonObject));
					}
					// foreach comment
					int commentCount = 1;
					for (Comments comment : parsedCommentsList) {
						// create comment view
						TextView commentTextView = new TextView(this);
						commentTextView.setText(comment.commentDescription);
						TextView posted_date = new TextView(this);

						// The code reads index 0 as days, 1 as hours and 2 as minutes, as its
						// labels show. Days "0", hours "0" and minutes "5" selects the minutes
						// text. Days "2" selects the days text whatever the others hold.
						ArrayList<String> timeList = DateUtil.getDifferenceTime(System.currentTimeMillis(),
								Long.valueOf(comment.create_time));

						if (StringUtil.equals(timeList.get(0), "0")) {
							posted_date.setText("posted " + timeList.get(1) + "hours ago by");
							if (StringUtil.equals(timeList.get(1), "0")) {
								posted_date.setText("posted " + timeList.get(2) + "minutes ago by");
							}
						} else {
							posted_date.setText("posted " + timeList.get(0) + "days ago by");
						}
						posted_date.setTextColor(getResources().getColor(R.color.aluminium_gray));
						WebImageView q_pic = new WebImageView(this);
						q_pic.setBackgroundColor(getResources().getColor(R.color.aluminium_gray));
						q_pic.setUri(comment.q);
						q_pic.show();
						// Fixed 30 by 30 avatar with 10 of side margin; these LayoutParams values
						// are raw pixels.
						LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(30, 30);
						avatarParams.setMargins(10, 0, 10, 0);
						q_pic.setLayoutParams(avatarParams);
						TextView name = new TextView(this);
						name.setText(comment.name);
						name.setTextColor(getResources().getColor(R.color.aluminium_gray));

						// Each comment row nests a vertical column, with the comment text above a
						// horizontal strip of posted date, avatar and name.
						LinearLayout commentLayout = new LinearLayout(this);
						commentLayout.setOrientation(LinearLayout.HORIZONTAL);
						commentLayout.setPadding(0, 10, 0, 10);
						commentLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

						LinearLayout inLayout = new LinearLayout(this);
						inLayout.setOrientation(LinearLayout.VERTICAL);
						inLayout.setPadding(20, 0, 0, 0);
						LinearLayout inInLayout = new LinearLayout(this);
						inInLayout.setOrientation(LinearLayout.HORIZONTAL);
						inInLayout.setGravity(Gravity.CENTER_VERTICAL);
						inInLayout.addView(posted_date, new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						inInLayout.addView(q_pic);
						inInLayout.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						inLayout.addView(commentTextView, new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 1.0f));
						inLayout.addView(inInLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						commentLayout.addView(inLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));

						// add view
						if (commentCount != 1) {
							LinearLayout separetLine = new LinearLayout(this);
							separetLine.setBackgroundColor(getResources().getColor(R.color.aluminium_gray));
							commentsList.addView(separetLine, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									1));
						}
						commentsList.addView(commentLayout, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

						// Replies are added straight after their parent comment in the same list.
						// They use the same structure but a left padding of 50, which indents them
						// under the comment.
						for (Replies reply : comment.replies) {
							// create reply view
							TextView replyTextView = new TextView(this);
							replyTextView.setText(reply.commentDescription);
							TextView replyPostedDate = new TextView(this);

							ArrayList<String> replyTimeList = DateUtil.getDifferenceTime(System.currentTimeMillis(),
									Long.valueOf(reply.create_time));

							if (StringUtil.equals(replyTimeList.get(0), "0")) {
								replyPostedDate.setText("posted " + replyTimeList.get(1) + "hours ago by");
								if (StringUtil.equals(replyTimeList.get(1), "0")) {
									replyPostedDate.setText("posted " + replyTimeList.get(2) + "minutes ago by");
								}
							} else {
								replyPostedDate.setText("posted " + replyTimeList.get(0) + "days ago by");
							}
							replyPostedDate.setTextColor(getResources().getColor(R.color.aluminium_gray));
							WebImageView replyPic = new WebImageView(this);
							replyPic.setBackgroundColor(getResources().getColor(R.color.aluminium_gray));
							replyPic.setUri(reply.q);
							replyPic.show();

							LinearLayout.LayoutParams replyAvatarParams = new LinearLayout.LayoutParams(30, 30);
							replyAvatarParams.setMargins(10, 0, 10, 0);
							replyPic.setLayoutParams(replyAvatarParams);
							TextView replyName = new TextView(this);
							replyName.setText(reply.name);
							replyName.setTextColor(getResources().getColor(R.color.aluminium_gray));

							LinearLayout replyLayout = new LinearLayout(this);
							replyLayout.setOrientation(LinearLayout.HORIZONTAL);
							replyLayout.setPadding(50, 10, 0, 10);
							replyLayout.setGravity(Gravity.CENTER);

							LinearLayout replyInLayout = new LinearLayout(this);
							replyInLayout.setOrientation(LinearLayout.VERTICAL);
							replyInLayout.setPadding(20, 0, 0, 0);

							LinearLayout replyInInLayout = new LinearLayout(this);
							replyInInLayout.setOrientation(LinearLayout.HORIZONTAL);
							replyInInLayout.setGravity(Gravity.CENTER_VERTICAL);
							replyInInLayout.addView(replyPostedDate, new LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
							replyInInLayout.addView(replyPic);
							replyInInLayout.addView(replyName, new LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
							replyInLayout.addView(replyTextView, new LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT, 1.0f));
							replyInLayout.addView(replyInInLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							replyLayout.addView(replyInLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));

							// add view
							commentsList.addView(replyLayout, new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
						commentCount++;
					}
					commentsWrapper.setVisibility(View.VISIBLE);
				} else {
					commentsWrapper.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				commentsWrapper.setVisibility(View.GONE);
			}
		}

		final ArrayList<RelatedTag> relatedTags = article.relatedTags;
		// One tag fills only the first slot and hides the second. Two or more fill both, and
		// entries past the second are ignored.
		if (relatedTags.size() != 0) {

			// ImageSize
			int[] size = ImageResizeUtil.getResizeImageSize(this, "article_detail_relatedtag_image");

			// RelatedTags
			if (relatedTags.size() == 1) {
				// The image height is the resized height plus 10, with width filling the
				// container.
				tagImage1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (size[1] + 10)));
				tagImage1.setUri(relatedTags.get(0).artr);
				tagImage1.show();
				tagName1.setText("#" + relatedTags.get(0).display_name);

				tagContainer1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag is stored as false before TagArticleActivity opens. The
						// single-tag branch sends no "header_title" extra, while the two-tag
						// listeners send "Related Tags".
						PreferenceUtil.putBoolean(getApplicationContext(), "MOVE_ACTIVITY_FLAG", false);
						Intent intent = new Intent(getApplicationContext(), TagArticleActivity.class);
						intent.putExtra("id", relatedTags.get(0).key);
						intent.putExtra("title", relatedTags.get(0).display_name);
						startActivity(intent);
					}
				});
				tagContainer2.setVisibility(View.GONE);
			} else {
				// Image
				tagImage1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (size[1] + 10)));
				tagImage2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (size[1] + 10)));

				tagImage1.setUri(relatedTags.get(0).artr);
				tagImage1.show();
				tagName1.setText("#" + relatedTags.get(0).display_name);
				tagImage2.setUri(relatedTags.get(1).artr);
				tagImage2.show();
				tagName2.setText("#" + relatedTags.get(1).display_name);

				tagContainer1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PreferenceUtil.putBoolean(getApplicationContext(), "MOVE_ACTIVITY_FLAG", false);
						Intent intent = new Intent(getApplicationContext(), TagArticleActivity.class);
						intent.putExtra("id", relatedTags.get(0).key);
						intent.putExtra("title", relatedTags.get(0).display_name);
						intent.putExtra("header_title", "Related Tags");
						startActivity(intent);
					}
				});
				tagContainer2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PreferenceUtil.putBoolean(getApplicationContext(), "MOVE_ACTIVITY_FLAG", false);
						Intent intent = new Intent(getApplicationContext(), TagArticleActivity.class);
						intent.putExtra("id", relatedTags.get(1).key);
						intent.putExtra("title", relatedTags.get(1).display_name);
						intent.putExtra("header_title", "Related Tags");
						startActivity(intent);
					}
				});
				tagContainer2.setVisibility(View.VISIBLE);
			}
			// The second tag image is made visible in both branches, even when its container was
			// just hidden.
			tagImage2.setVisibility(View.VISIBLE);
			relatedTagsSection.setVisibility(View.VISIBLE);
		} else {
			relatedTagsSection.setVisibility(View.GONE);
		}

		// The main image opens the gallery at index 0 with the same extras as the grid, and logs
		// the label id plus ".0", for example "42.0".
		mainImage.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				/** START[Google Analytics] */
				GAUtil.trackEvent("Detail", "TapImage", article.idText + ".0", -1,
						RelatedArticleDetailActivity.this.getApplication());
				/** [Google Analytics] END *//** START[Mixpanel] */
				MPUtil.track("Detail", "TapImage", article.idText + ".0", RelatedArticleDetailActivity.this.getApplication());
				/** [Mixpanel] END */
				Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
				intent.putExtra("id", 0);
				intent.putExtra("value", imageUrls);
				intent.putExtra("ARTICLE_ID", article.idText);
				intent.putExtra("ARTICLE_TITLE", article.titleText);
				intent.putExtra("ARTICLE_TITLE_TWITTER", article.titleTwitterText);
				intent.putExtra("URL_EMAIL", article.urlEmailText);
				intent.putExtra("URL_FACEBOOK", article.urlFacebookText);
				intent.putExtra("URL_TWITTER", article.urlTwitterText);
				startActivity(intent);
			}
		});
		// Revealed only after every section above has been filled.
		contentLayout.setVisibility(View.VISIBLE);
	}
}
