/*
 * Builds article rows for a category list from its cursor. Each row shows a title, a formatted
 * date, column 3 text in the author view, three counts, a category tag button and an optional
 * thumbnail. getView inflates and sizes a new row once, caches its children in a ViewHolder, then
 * rebinds them from the cursor row at the given position. A row click opens the article through
 * ArticleOnClickListener with the adapter's category and type Categories. A tag click passes the
 * button's text to ArticleTagOnClickListener. The column indexes are fixed, so they must match the
 * cursor's projection.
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

public final class CategoryArticleAdapter extends CursorAdapter {
	private final LayoutInflater inflater;
	private final Activity activity;
	/**
	 * Category passed to the row click listener, separate from the per-row category read from
	 * column 5.
	 */
	private String category;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param c カーソル
	 */
	public CategoryArticleAdapter(Context context, Cursor c, Activity activity, String category) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.main_listview_item, null);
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
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, imageSize[1]);
			holder.thumbnail.setLayoutParams(params);

			view.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Get record
		final Cursor c = getCursor();
		if (c.moveToPosition(position)) {
			// 記事データを取得
			final String title = c.getString(2);
			// An empty date is shown as is. A non-empty one goes through Long.valueOf, which
			// throws on non-numeric text.
			String date = c.getString(28);
			final String body = c.getString(3);
			final String pageView = c.getString(8);
			final String likeCount = c.getString(9);
			final String commentCount = c.getString(10);
			
			if (!StringUtil.isEmpty(date)) {
				date = DateUtil.getFormatTime(Long.valueOf(date));
			}
			
			// カテゴリータグを設定
			final String category = c.getString(5);
			holder.tagButton.setBackgroundResource(TomUtil.setCategoryTagBackgroundImage(category));

			// サムネイルイメージを取得し、サムネイル画像を設定する。
			final String imagesString = c.getString(16);
			if (!StringUtil.isEmpty(imagesString)) {
				holder.thumbnail.setVisibility(View.VISIBLE);
				// Example: "a.jpg,b.jpg" shows only a.jpg; "a.jpg" has no comma and is used whole.
				if (imagesString.matches(".*,.*")) {
					final String[] imagesUrlArray = imagesString.split(",");
					// A value of only commas, such as ",", splits to an empty array. The thumbnail
					// then stays visible without a new URI.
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
			holder.dateView.setText(date);
			holder.titleView.setText(title);
			holder.authorView.setText(body);
			holder.firstStatView.setText(pageView);
			holder.secondStatView.setText(likeCount);
			holder.thirdStatView.setText(commentCount);

			// OnClickListenerの設定
			final View.OnClickListener articleOnClickListener = new ArticleItem.ArticleOnClickListener(activity, String.valueOf(position + 1), this.category, "Categories");
			holder.container.setOnClickListener(articleOnClickListener);
			
			// The tag text is read back from the button just set, so it equals the row's column 5
			// value.
			final View.OnClickListener tagClick = new ArticleTagItem.ArticleTagOnClickListener(activity, holder.tagButton.getText().toString(), "Categories");
			holder.tagButton.setOnClickListener(tagClick);
		}

		return view;
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		// Returns null because getView never delegates here.
		return null;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {

	}
}
