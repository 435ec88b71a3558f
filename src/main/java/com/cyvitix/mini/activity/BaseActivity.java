/*
 * Acts as a shared base screen. Subclasses pass a title resource to the constructor, and onCreate
 * sets a menu-style action bar, places a MenuFragment in a sliding menu behind the content and
 * wires the menu and setting buttons. Network state is read once from ConnectivityManager and then
 * refreshed through setConnected by a receiver that lives from onCreate to onDestroy. Clicks are
 * logged to GA and MP under a category taken from the page title, and helper methods show or clear
 * Crouton messages.
 */
package com.cyvitix.mini.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.mini.R;
import com.cyvitix.mini.fragment.MenuFragment;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.MPUtil;
import com.cyvitix.mini.util.NotificationViewUtil;
import com.cyvitix.mini.util.PreferenceUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class BaseActivity extends SlidingFragmentActivity implements OnClickListener {

	/**
	 * Set once by the subclass constructor and applied through setTitle in onCreate.
	 */
	private final int titleResId;
	public TextView title;

	private ImageButton menuButton;
	private ImageButton settingButton;
	
	public BaseActivity(int titleResId) {
		this.titleResId = titleResId;
	}

	private boolean connected = false;
	private BroadcastReceiver connectivityReceiver;
	private Crouton noInternetMessage;

	private ListFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_menu);

		setTitle(titleResId);

		// メニュー用のビューを設定
		View menuView = getLayoutInflater().inflate(R.layout.menu_frame, null);
		// The inflated menu_frame is shown behind the content, and the transaction below fills its
		// menu_frame container with the MenuFragment.
		setBehindContentView(menuView);
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		fragment = new MenuFragment();
		t.replace(R.id.menu_frame, fragment);
		t.commit();
		// スライドメニューの設定
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes();
		sm.setShadowDrawable(R.drawable.sliding_menu_shadow);
		sm.setBehindOffsetRes();
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		// A null active network counts as disconnected, as does a network that exists but is not
		// connected.
		this.connected = network != null && network.isConnected();

		connectivityReceiver = new BroadcastReceiver() {
			// Queries the active network again instead of reading the broadcast extras, using the
			// same null-or-not-connected rule as onCreate.
			public final void onReceive(Context context, Intent data) {
				ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				boolean newConnected = info != null && info.isConnected();

				BaseActivity.this.setConnected(newConnected);
			}
		};
		// Must stay paired with the unregisterReceiver call in onDestroy.
		this.registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		menuButton = (ImageButton)this.findViewById(R.id.menu_button);
		settingButton = (ImageButton)this.findViewById(R.id.setting_button);
		title = (TextView)this.findViewById(R.id.page_title);


		// イベントをリスナーに登録
		menuButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
	}

    @Override
    protected void onStart() {
    	super.onStart();

    	EasyTracker.getInstance().activityStart(this);
    }

    @Override
	public void onClick(View view) {

		// The category comes from the text now in page_title, not from titleResId, so it follows
		// whatever a subclass last wrote to title. For example, "Categories" yields "CATEGORIES",
		// while any unlisted text, an empty title included, falls back to "New".
		String currentPage = ((TextView)findViewById(R.id.page_title)).getText().toString();
		String categoryName;
        int id = view.getId();

        if("New".equals(currentPage)) {
			categoryName = "New";
        } else if("Top Posts".equals(currentPage)) {
			categoryName = "Top Posts";
        } else if("Categories".equals(currentPage)) {
			categoryName = "CATEGORIES";
        } else if("SPECIAL".equals(currentPage)) {
			categoryName = "SPECIAL";
        } else if("ANIME".equals(currentPage)) {
			categoryName = "ANIME";
        } else if("ART".equals(currentPage)) {
			categoryName = "ART";
        } else if("COSPLAY".equals(currentPage)) {
			categoryName = "COSPLAY";
        } else if("EVENT".equals(currentPage)) {
			categoryName = "EVENT";
        } else if("FIGURE".equals(currentPage)) {
			categoryName = "FIGURE";
        } else if("FOOD".equals(currentPage)) {
			categoryName = "FOOD";
        } else if("GAME".equals(currentPage)) {
			categoryName = "GAME";
        } else if("MANGA".equals(currentPage)) {
			categoryName = "MANGA";
        } else if("MOVIE".equals(currentPage)) {
			categoryName = "MOVIE";
        } else if("MUSIC".equals(currentPage)) {
			categoryName = "MUSIC";
        } else if("PRODUCT".equals(currentPage)) {
			categoryName = "PRODUCT";
        } else if("VOCALOID".equals(currentPage)) {
			categoryName = "VOCALOID";
        } else if("Popular Tags".equals(currentPage)) {
			categoryName = "Popular Tags";
        } else {
			categoryName = "New";
        }

		// メニューボタン
		if(id == menuButton.getId()) {
            // Google Analytics
            String eventName = "TapMenuButton";
            String label = "-1";
            // MENU_LIST_FLAG is stored as false before the sliding menu toggles.
            PreferenceUtil.putBoolean(BaseActivity.this, "MENU_LIST_FLAG", false);
            GAUtil.trackEvent(categoryName, eventName, label, -1, getApplication());
            MPUtil.track(categoryName, eventName, label, getApplication());
			toggle();

		// 設定ボタン
		} else if(id == settingButton.getId()) {
            // Google Analytics
            String eventName = "TapSettingButton";
            String label = "-1";
            GAUtil.trackEvent(categoryName, eventName, label, -1, getApplication());
            MPUtil.track(categoryName, eventName, label, getApplication());
			// The setting screen opens on top, and this activity stays in the back stack.
			startActivity(new Intent(this, SettingActivity.class));
		}
	}

    @Override
    protected void onStop() {
    	super.onStop();

    	EasyTracker.getInstance().activityStop(this);
    }


	@Override
	protected void onDestroy() {
		// The analytics session stops before the receiver is unregistered and before superclass
		// teardown.
		GAUtil.stopSession();
		this.unregisterReceiver(this.connectivityReceiver);
		super.onDestroy();
	}

	protected void setConnected(boolean connected) {
		// Writes only on a change, so repeated broadcasts with the same state leave the field as
		// it is.
		if(connected != this.connected) {
			this.connected = connected;
		}
	}

    protected final void showNoInternetMessage() {

        Crouton message = NotificationViewUtil.makeNoInternetConnectionMessage(this);
        // Tapping the message dismisses it through hideNoInternetMessage.
        message.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                BaseActivity.this.hideNoInternetMessage();
            }
        });
        message.show();
        // Kept so hideNoInternetMessage can hide this exact crouton later.
        this.noInternetMessage = message;
    }

    protected final void hideNoInternetMessage() {

        // A null field means nothing is showing, so a second call does nothing; otherwise every
        // queued crouton is also cancelled and the field is cleared.
        if(this.noInternetMessage != null) {
            Crouton.hide(this.noInternetMessage);
            Crouton.cancelAllCroutons();
            this.noInternetMessage = null;
        }
    }

    public final void showUpdateFailedMessage() {

        // Clears croutons already showing or queued, so the update-failed message does not wait
        // behind them.
        Crouton.cancelAllCroutons();
        NotificationViewUtil.makeUpdateFailedMessage(this).show();
    } 
}
