/*
 * Builds rows for the new-article list from its cursor, inflating special_item and caching each
 * row's children in a ViewHolder for reuse. Each row gets a title, a formatted date, column 3 text
 * in the author view, three counts, a tag button and an optional thumbnail from the first URL in
 * column 16. Rows whose column 4 is SPECIAL get the hot-news button; the others show their column
 * 5 category with its mapped background. Row clicks open the article with the adapter's category
 * and type New. Tag clicks pass the button text to ArticleTagOnClickListener.
 */
package com.cyvitix.mini.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.util.ArticleItem;
import com.cyvitix.mini.util.ArticleTagItem;
import com.cyvitix.mini.util.DateUtil;
import com.cyvitix.mini.util.ImageResizeUtil;
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.util.TomUtil;
import com.cyvitix.mini.view.WebImageView;

public final class NewArticleAdapter extends CursorAdapter {
	private final LayoutInflater inflater;
	private final Activity activity;
	/**
	 * Category passed to the row click listener; it does not affect what a row displays.
	 */
	private String category;
	
	/**
	 * Caches a row's child views in the row's tag so that a recycled row skips findViewById.
	 */
	static final class ViewHolder {
		public LinearLayout container;
		public Button tagButton;
		public TextView dateView;
		public TextView titleView;
		public WebImageView thumbnail;
		public TextView authorView;
		public TextView firstStatView;
		public TextView secondStatView;
		public TextView thirdStatView;
	}
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param c カーソル
	 */
	public NewArticleAdapter(Context context, Cursor c, Activity activity, String category) {
		// The true flag asks CursorAdapter to requery its cursor when the underlying content
		// changes.
		super(context, c, true);
		this.activity = activity;
		this.category = category;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Affects only listeners created by later getView calls.
	 */
	public void setCategory(String category) {
		this.category = category;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewArticleAdapter.ViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new NewArticleAdapter.ViewHolder();
			view = inflater.inflate(R.layout.special_item, null);
			
			holder.titleView = (TextView)view.findViewById(R.id.listview_title);
			holder.tagButton = (Button)view.findViewById(R.id.listview_category);
			holder.dateView = (TextView)view.findViewById(R.id.listview_date);
			holder.thumbnail = (WebImageView)view.findViewById(R.id.listview_thumbnail);
			holder.authorView = (TextView)view.findViewById(R.id.listview_author);
			holder.firstStatView = (TextView)view.findViewById(R.id.listview_first_stat);
			holder.secondStatView = (TextView)view.findViewById(R.id.listview_second_stat);
			holder.thirdStatView = (TextView)view.findViewById(R.id.listview_third_stat);
			holder.container = (LinearLayout)view.findViewById(R.id.listview_item_container);

			// サムネイルイメージのサイズを設定
			final int[] imageSize = ImageResizeUtil.getResizeImageSize(activity, "article_image");
			// Only the height, index 1 of the article_image size pair, is used; the width fills
			// the parent. This is set only on first inflation.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, imageSize[1]);
			holder.thumbnail.setLayoutParams(params);
			
			view.setTag(holder);
		} else {
			holder = (NewArticleAdapter.ViewHolder)convertView.getTag();
		}
		
		// Get record
		final Cursor c = getCursor();
		// If the cursor cannot reach this position, the recycled view keeps the previous row's
		// contents.
		if (c.moveToPosition(position)) {
			// データセットから1件ずつデータをとりだして各Viewに設定。
			final String title = c.getString(2);
			final String date = c.getString(28);
			final String body = c.getString(3);
			final String pageView = c.getString(8);
			final String likeCount = c.getString(9);
			final String commentCount = c.getString(10);
			// Column 28 is parsed with no empty check, so every row needs a numeric date. An empty
			// or null value makes Long.valueOf throw.
			final String formatTime = DateUtil.getFormatTime(Long.valueOf(date));

			// カテゴリータグを設定
			String category;
			final String articleType = c.getString(4);
			// Example: a row whose column 4 is SPECIAL shows SPECIAL on the hot-news button; a row
			// with any other type shows its column 5 category.
			if ("SPECIAL".equals(articleType)) {
				holder.tagButton.setBackgroundResource(R.drawable.category_button_hotnews);
				category = articleType;
			} else {
				category = c.getString(5);
				holder.tagButton.setBackgroundResource(TomUtil.setCategoryTagBackgroundImage(category));
			}

			// サムネイルイメージを取得し、サムネイル画像を設定する。
			final String imagesString = c.getString(16);
			if (!StringUtil.isEmpty(imagesString)) {
				holder.thumbnail.setVisibility(View.VISIBLE);
				// Example: "a.jpg,b.jpg" shows only a.jpg; "a.jpg" has no comma and is used whole.
				if (imagesString.matches(".*,.*")) {
					final String[] imagesUrlArray = imagesString.split(",");
					// A value of only commas splits to an empty array, which leaves the thumbnail
					// visible without a new URI.
					if (imagesUrlArray.length != 0) {
						holder.thumbnail.setUri(imagesUrlArray[0]);
						holder.thumbnail.show();
					}
				} else {
					holder.thumbnail.setUri(imagesString);
					holder.thumbnail.show();
				}
			} else {
				// Hiding it keeps a recycled row from showing the previous row's image.
				holder.thumbnail.setVisibility(View.GONE);
			}

			// 取得したデータをTextViewに設定
			holder.tagButton.setText(category);
			holder.dateView.setText(formatTime);
			holder.titleView.setText(title);
			holder.authorView.setText(body);
			holder.firstStatView.setText(pageView);
			holder.secondStatView.setText(likeCount);
			holder.thirdStatView.setText(commentCount);

			// OnClickListenerの設定
			final View.OnClickListener articleOnClickListener = new ArticleItem.ArticleOnClickListener(activity, String.valueOf(position + 1), this.category, "New");
			holder.container.setOnClickListener(articleOnClickListener);

			// Special rows hand SPECIAL to the tag listener, because it reads the button text set
			// above.
			final View.OnClickListener tagClick = new ArticleTagItem.ArticleTagOnClickListener(activity, holder.tagButton.getText().toString(), "New");
			holder.tagButton.setOnClickListener(tagClick);
		}

		return view;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Returns null because getView never delegates here.
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
	}
}
