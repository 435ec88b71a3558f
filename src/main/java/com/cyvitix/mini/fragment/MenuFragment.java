/*
 * Builds the slide-out menu as a list of 17 fixed entries and opens the matching page in
 * MainActivity when one is tapped. onActivityCreated fills a MenuAdapter with MenuItem rows: the
 * first four are main pages, and the other thirteen are category entries drawn indented with their
 * own drawables. onListItemClick maps the row position to a fragment, or only closes the menu when
 * the page title already equals that entry. The row order in onActivityCreated, the position > 3
 * test in getView and the switch cases must stay in step.
 */
package com.cyvitix.mini.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.MainActivity;
import com.cyvitix.mini.util.PreferenceUtil;

//global menu
public final class MenuFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the container's layout parameters are not applied to the
        // returned view.
        return inflater.inflate(R.layout.fragment_menu_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Entries are added in display order, and their positions 0 to 16 are the switch cases in
        // onListItemClick.
        MenuAdapter adapter = new MenuAdapter(getActivity());
        // Positions 0 to 3 use the plain arrow and background.
        adapter.add(new MenuItem("New"             , R.drawable.menu_icon_new, R.drawable.menu_arrow, R.drawable.menu_item_bg));
        adapter.add(new MenuItem("Top Posts"       , R.drawable.menu_icon_top_posts, R.drawable.menu_arrow, R.drawable.menu_item_bg));
        adapter.add(new MenuItem("Popular Tags"    , R.drawable.menu_icon_popular_tags, R.drawable.menu_arrow, R.drawable.menu_item_bg));
        adapter.add(new MenuItem("Categories"      , R.drawable.menu_icon_categories, R.drawable.menu_arrow, R.drawable.menu_item_bg));
        // From here on every entry shares the category icon, arrow and background, and getView
        // indents it.
        adapter.add(new MenuItem("SPECIAL"         , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        adapter.add(new MenuItem("ANIME"           , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        adapter.add(new MenuItem("ART"             , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        adapter.add(new MenuItem("COSPLAY"         , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        adapter.add(new MenuItem("EVENT"           , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        adapter.add(new MenuItem("FIGURE"          , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        adapter.add(new MenuItem("FOOD"            , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        adapter.add(new MenuItem("GAME"            , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        adapter.add(new MenuItem("MANGA"           , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        adapter.add(new MenuItem("MOVIE"           , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        adapter.add(new MenuItem("MUSIC"           , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        adapter.add(new MenuItem("PRODUCT"         , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        adapter.add(new MenuItem("VOCALOID"        , R.drawable.menu_icon_category, R.drawable.menu_arrow_category, R.drawable.menu_item_bg_category));
        setListAdapter(adapter);
    }

    /**
     * Renders MenuItem rows into menu_list_item views, reusing convertView and switching layout
     * params and text color by position.
     */
    public final class MenuAdapter extends ArrayAdapter<MenuItem> {
    	/**
    	 * The four LayoutParams are built once and shared by every row; the indented pair is used
    	 * for positions above 3.
    	 */
    	LinearLayout.LayoutParams indentedIconParams;
    	LinearLayout.LayoutParams indentedTextParams;
    	LinearLayout.LayoutParams iconParams;
    	LinearLayout.LayoutParams textParams;

        public MenuAdapter(Context context) {
            // Resource id 0 is passed because getView inflates each row itself.
            super(context, 0);
            indentedIconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // A left margin of 60 pixels (setMargins takes pixels) pushes category icons to the
            // right.
            indentedIconParams.setMargins(60, 0, 0, 0);
            // A width of 0 with weight 16 lets the title take its weighted share of the row's free
            // space.
            indentedTextParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 16f);
            
            iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            iconParams.setMargins(0, 0, 0, 0);
            textParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 16f);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	// A null convertView gets a fresh menu_list_item; otherwise the reused row is refilled
        	// in full below.
        	if(convertView == null) {
        		LayoutInflater inflater = LayoutInflater.from(getContext());
        		convertView = inflater.inflate(R.layout.menu_list_item, null);
        	}
        	
        	LinearLayout menu           = (LinearLayout) convertView.findViewById(R.id.menu);
        	menu.setBackgroundResource(getItem(position).background);
        	
        	ImageView icon              = (ImageView)    convertView.findViewById(R.id.icon);
            icon.setImageResource(getItem(position).icon);
            TextView title              = (TextView)     convertView.findViewById(R.id.title);
            ImageView arrow             = (ImageView)    convertView.findViewById(R.id.arrow);
            arrow.setImageResource(getItem(position).arrow);
            
            title.setText(getItem(position).title);
            // Positions 4 to 16 are the category entries, drawn indented and in white text.
            if(position > 3) {
            	icon.setLayoutParams(indentedIconParams);
            	title.setLayoutParams(indentedTextParams);
            	title.setTextColor(Color.WHITE);
            }
            else {
            	// A reused row may still carry the indented params from a category row, so the
            	// plain ones are set back here.
            	icon.setLayoutParams(iconParams);
            	title.setLayoutParams(textParams);
                try {
                	// Top entries take a color state list from R.drawable.menu_item_text_color; if
                	// loading it throws, the color stays as it was.
                	title.setTextColor(getResources().getColorStateList(R.drawable.menu_item_text_color));
                }
                catch (Exception e) {}
            }
            return convertView;
        }
    }

    /**
     * Immutable row data: the title text plus drawable resource ids for the icon, the arrow and
     * the row background.
     */
    private final class MenuItem {
        private final String title;
        private final int icon;
        private final int arrow;
        private final int background;

        private MenuItem(String title, int icon, int arrow, int background) {
            this.title = title;
            this.icon  = icon;
            this.arrow = arrow;
            this.background = background;
        }
    }

    /**
     * A tap is handled only while the MENU_LIST_FLAG preference is false, and handling sets it to
     * true before anything else, so later taps are ignored until that flag is false again.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (!PreferenceUtil.getBoolean(getActivity(), "MENU_LIST_FLAG", false)) {
            PreferenceUtil.putBoolean(getActivity(), "MENU_LIST_FLAG", true);
            // The current page title is read from the activity's page_title view and compared with
            // each entry title below.
            String pageTitle = ((TextView)getActivity().findViewById(R.id.page_title)).getText().toString();
            // The tapped row's title text, which getView set from MenuItem.title, is passed to
            // NewsCategoryFragment and to showFragmentWithTitle.
            String fragmentTitle = ((TextView)v.findViewById(R.id.title)).getText().toString();
            Fragment fragment = null;
            // Each case first checks whether that page is already shown; if so, the menu only
            // closes and no fragment is created. For example, tapping "ANIME" while the page title
            // is "ANIME" returns after showCurrentPage.
            switch (position) {
            case 0:
                // ニュースフラグメント
                if ("New".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new MainFragment();
                break;
            case 1:
                // TOP POSTSフラグメント
                if ("Top Posts".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new TopPostsFragment();
                break;
            case 2:
                // POPULAR TAGフラグメント
                if ("Popular Tags".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new PopularTagsFragment();
                break;
            case 3:
                // カテゴリフラグメント
                if ("Categories".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new CategoriesFragment();
                break;
            case 4:
                // 特集フラグメント
                if ("SPECIAL".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                // Positions 4 to 16 all build a NewsCategoryFragment from the row title; only the
                // already-open check differs per case.
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            case 5:
                // カテゴリフラグメント
                if ("ANIME".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            case 6:
                // カテゴリフラグメント
                if ("ART".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            case 7:
                // カテゴリフラグメント
                if ("COSPLAY".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            case 8:
                // カテゴリフラグメント
                if ("EVENT".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            case 9:
                // カテゴリフラグメント
                if ("FIGURE".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            case 10:
                // カテゴリフラグメント
                if ("FOOD".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            case 11:
                // カテゴリフラグメント
                if ("GAME".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            case 12:
                // カテゴリフラグメント
                if ("MANGA".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            case 13:
                // カテゴリフラグメント
                if ("MOVIE".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            case 14:
                // カテゴリフラグメント
                if ("MUSIC".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            case 15:
                // カテゴリフラグメント
                if ("PRODUCT".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            case 16:
                // カテゴリフラグメント
                if ("VOCALOID".equals(pageTitle)) {
                    showCurrentPage();
                    return;
                }
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            default:
                // The list built in onActivityCreated has no position above 16.
                fragment = new NewsCategoryFragment(fragmentTitle);
                break;
            }
    		// Only a MainActivity host swaps in the chosen fragment under the row title.
    		if(getActivity() != null && getActivity() instanceof MainActivity) {
    			((MainActivity)getActivity()).showFragmentWithTitle(fragment, fragmentTitle);
    		}
        }
    }

    /**
     * 現在のページを表示
     */
    private void showCurrentPage() {
        // Closes the sliding menu so that the content already shown comes into view; other hosts
        // are ignored.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).getSlidingMenu().showContent();
        }
    }
}
