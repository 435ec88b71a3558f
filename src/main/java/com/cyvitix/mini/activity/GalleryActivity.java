/*
 * Shows a swipeable gallery of one article's images and lets the user share the article by
 * Facebook, Twitter or mail. onCreate reads the tapped position, a comma-separated image list, the
 * article id, the titles and the share URLs from the launching intent. It then builds the URL
 * array for GalleryPagerAdapter and opens the pager at the tapped image. onPageScrollStateChanged
 * turns swipes into page-number updates, analytics events and page-view counts, with currentPage
 * holding the last logged page. The Facebook and Twitter buttons open SettingActivity when there
 * is no session or token.
 */
package com.cyvitix.mini.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.list.GalleryPagerAdapter;
import com.cyvitix.mini.util.ArticleItem;
import com.cyvitix.mini.util.FacebookUtil;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.MPUtil;
import com.cyvitix.mini.util.MailUtil;
import com.cyvitix.mini.util.PvCountUpUtil;
import com.cyvitix.mini.util.RatingDialogUtil;
import com.cyvitix.mini.util.TwitterUtil;
import com.cyvitix.mini.view.HackyViewPager;

import java.util.Arrays;

public class GalleryActivity extends SherlockActivity implements ViewPager.OnPageChangeListener, OnClickListener {

	private int index;
	private ViewPager viewPager;
	private ImageButton backButton;
	private TextView pageNumberText;
	private TextView totalCountText;
	private ImageView facebookButton;
	private ImageView twitterButton;
	private ImageView mailButton;
	/**
	 * The 1-based number of the last reported page, compared with the pager's 0-based item plus
	 * one to detect a real page change.
	 */
	private Integer currentPage;

	private String[] imageUrls;

	private String imageList;
	private String articleId;
	/**
	 * These share fields are static, so all instances see the values from the most recently
	 * created gallery.
	 */
	private static String articleTitle;
	private static String articleTitleTwitter;
	private static String urlEmail;
	private static String urlFacebook;
	private static String urlTwitter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_back);
		// The action bar starts hidden, and toggleActionBar shows or hides it afterwards.
		getSupportActionBar().hide();

		setContentView(R.layout.activity_gallery);

		// インテントを処理
		Intent intent = getIntent();
		// The 0-based position of the tapped image, or 0 when the extra is absent.
		index = intent.getIntExtra("id", 0); // タップした画像の位置
		imageList = intent.getStringExtra("value");
		articleId = intent.getStringExtra("ARTICLE_ID");
		articleTitle = intent.getStringExtra("ARTICLE_TITLE");
		articleTitleTwitter = intent.getStringExtra("ARTICLE_TITLE_TWITTER");
		urlEmail = intent.getStringExtra("URL_EMAIL");
		urlFacebook = intent.getStringExtra("URL_FACEBOOK");
		urlTwitter = intent.getStringExtra("URL_TWITTER");

		// 画像URLの取得
		if(imageList.matches(".*,.*")) {
			String[] imageUrlsArray = imageList.split(",");
			imageUrls = Arrays.copyOfRange(imageUrlsArray, 1, imageUrlsArray.length);
		} else {
			imageUrls = new String[1];
			imageUrls[imageUrls.length - 1] = imageList;
		}

		GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(this, imageUrls);

		viewPager = (HackyViewPager)findViewById(R.id.gallery_pager);
		backButton = (ImageButton)findViewById(R.id.img_action_back);
		pageNumberText = (TextView)findViewById(R.id.gallery_page_number);
		totalCountText = (TextView)findViewById(R.id.gallery_total_count);
		facebookButton = (ImageView)findViewById(R.id.gallery_facebook_button);
		twitterButton = (ImageView)findViewById(R.id.gallery_twitter_button);
		mailButton = (ImageView)findViewById(R.id.gallery_mail_button);

		viewPager.setAdapter(pagerAdapter);

		backButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		mailButton.setOnClickListener(this);

		viewPager.setOnPageChangeListener(this);

		// The listener is attached before the jump, and the counter and currentPage start at index
		// + 1, so index 2 shows "3".
		viewPager.setCurrentItem(index);
		pageNumberText.setText(String.valueOf(index + 1));

		currentPage = index + 1;
		// The total is the array length after the first element of a comma list was dropped.
		totalCountText.setText(String.valueOf(imageUrls.length));
	}

    @Override
    protected void onStart() {
    	super.onStart();

    	EasyTracker.getInstance().activityStart(this);
    }

    @Override
	protected void onResume() {
		super.onResume();

		RatingDialogUtil.showRatingDialog(this, getApplicationContext());

		// The page-view path uses the 0-based item, so article 15's first image gives
		// "/news/detail_image/15_0", while event labels use 1-based numbers.
		GAUtil.trackPageView("/news/detail_image/" + articleId + "_" + String.valueOf(viewPager.getCurrentItem()), getApplication());
	}

    @Override
    protected void onStop() {
    	super.onStop();

    	EasyTracker.getInstance().activityStop(this);
    }

	@Override
	public void onClick(View view) {
		int id = view.getId();
        Intent intent = null;

		if(id == backButton.getId()) {
            // Google Analytics
            String categoryName = "Detail Images";
            String eventName = "TapBackButton";
            // The label is the article id plus the 1-based image number, so the third image of
            // article 15 gives "15.3".
            String label = articleId + "." + String.valueOf(viewPager.getCurrentItem() + 1);

            GAUtil.trackEvent(categoryName, eventName, label, -1, getApplication());
            MPUtil.track(categoryName, eventName, label, getApplication());
			finish();

		} else if(id == facebookButton.getId()) {
            // Facebook
	        FacebookUtil.doFacebookStandBy(GalleryActivity.this);
	        if(FacebookUtil.isFacebookLogin(Session.getActiveSession())) {
				// Shares the Facebook URL together with the URL of the image in view.
				FacebookUtil.publishStory(GalleryActivity.this, urlFacebook, imageUrls[viewPager.getCurrentItem()]);
	            // Google Analytics
	            String categoryName = "Detail Images";
	            String eventName = "TapFacebookButton";
	            String label = articleId + "." + String.valueOf(viewPager.getCurrentItem() + 1);

	            GAUtil.trackEvent(categoryName, eventName, label, -1, getApplication());
	            MPUtil.track(categoryName, eventName, label, getApplication());
	            GAUtil.trackPageView("/facebook/post", getApplication());
				RatingDialogUtil.incrementRatingCount(getApplicationContext());

	        } else {
	            intent = new Intent(this, SettingActivity.class);
	            startActivity(intent);
	        }

		} else if(id == twitterButton.getId()) {
            // Twitter
			if(TwitterUtil.hasAccessToken(this)) {
            	intent = new Intent(this, TweetActivity.class);
            	// The tweet text is built from the Twitter title and URL, and the article id is
            	// passed along to TweetActivity.
            	intent.putExtra("TWITTER_TWEET", ArticleItem.ArticleFormatter.getTweetText(articleTitleTwitter, urlTwitter));
            	intent.putExtra("ARTICLE_ID", articleId);
            	startActivity(intent);
	            // Google Analytics
	            String categoryName = "Detail Images";
	            String eventName = "TapTwitterButton";
	            String label = articleId + "." + String.valueOf(viewPager.getCurrentItem() + 1);

	            GAUtil.trackEvent(categoryName, eventName, label, -1, getApplication());
	            MPUtil.track(categoryName, eventName, label, getApplication());
				// Each share that goes ahead, mail included, increments the count RatingDialogUtil
				// uses.
				RatingDialogUtil.incrementRatingCount(getApplicationContext());

			} else {
	            intent = new Intent(this, SettingActivity.class);
	            startActivity(intent);
	        }

		} else if(id == mailButton.getId()) {
            // Mail
			MailUtil.sendAboutArticleDetail(this, articleTitle, urlEmail);
            // Google Analytics
            String categoryName = "Detail Images";
            String eventName = "TapMailButton";
            String label = articleId + "." + String.valueOf(viewPager.getCurrentItem() + 1);

            GAUtil.trackEvent(categoryName, eventName, label, -1, getApplication());
            MPUtil.track(categoryName, eventName, label, getApplication());
            GAUtil.trackPageView("/mail/edit", getApplication());
			RatingDialogUtil.incrementRatingCount(getApplicationContext());

		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

		// 画像をスワイプ (ページが変わった時のみ)
		if(state == ViewPager.SCROLL_STATE_SETTLING && viewPager.getCurrentItem() + 1 != currentPage) {
			String nextPageAfterChanged = String.valueOf(viewPager.getCurrentItem() + 1);
			pageNumberText.setText(nextPageAfterChanged);

            String categoryName = "Detail Images";
            String eventName = "SlideImage";
            String label = articleId + "." + currentPage + "-" + nextPageAfterChanged;

            GAUtil.trackEvent(categoryName, eventName, label, -1, getApplication());
            MPUtil.track(categoryName, eventName, label, getApplication());

			// Updated only after the label is built, so the label can hold both the old and the
			// new number.
			currentPage = viewPager.getCurrentItem() + 1;

            PvCountUpUtil.putPvCountUp(this, articleId);
            GAUtil.trackPageView("/news/detail_image/" + articleId + "_" + String.valueOf(viewPager.getCurrentItem()), getApplication());
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
	}

	/**
	 * Flips the action bar, hidden since onCreate, between shown and hidden.
	 */
	public final void toggleActionBar() {
		ActionBar actionBar = getSupportActionBar();

		if(actionBar.isShowing()) {
			actionBar.hide();
		} else {
			actionBar.show();
		}
	}
}
