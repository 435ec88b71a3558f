/*
 * Fills a grid of popular tags from its cursor. Each cell shows a thumbnail loaded from the URL in
 * column 3 and the column 2 tag with a leading #. A new cell is inflated from main_gridview_item
 * and gets a fixed width and height from the article_populartag_image size pair. Its child views
 * are then cached in a ViewHolder so that reused cells skip findViewById. getView sets no click
 * listeners.
 */
package com.cyvitix.mini.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.util.ImageResizeUtil;
import com.cyvitix.mini.view.WebImageView;

public final class PopularTagAdapter extends CursorAdapter {
	private final LayoutInflater inflater;
	private final Activity activity;

	static final class ViewHolder {
		public WebImageView thumbnail;
		public TextView tagView;
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param c カーソル
	 */
	public PopularTagAdapter(Context context, Cursor c, Activity activity) {
		// The true flag asks CursorAdapter to requery its cursor when the underlying content
		// changes.
		super(context, c, true);

		this.activity = activity;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.main_gridview_item, null);
			
			holder.tagView = (TextView)view.findViewById(R.id.tag_textview);
			holder.thumbnail = (WebImageView)view.findViewById(R.id.main_gridview_thumbnail);

			// サムネイルイメージのサイズを設定
			final int[] imageSize = ImageResizeUtil.getResizeImageSize(activity, "article_populartag_image");
			// Both size values are used, index 0 as width and index 1 as height. This runs only
			// when a cell is first inflated.
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize[0], imageSize[1]);
			holder.thumbnail.setLayoutParams(params);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Get record
		final Cursor c = getCursor();
		// If the cursor cannot reach this position, the recycled cell keeps its previous image and
		// text.
		if (c.moveToPosition(position)) {
			final String tag = c.getString(2);

			// サムネイルイメージを取得し、サムネイル画像を設定する。
			final String thumbnailUrl = c.getString(3);
			// There is no empty check here, so each bound cell shows its thumbnail with whatever
			// column 3 holds.
			holder.thumbnail.setUri(thumbnailUrl);
			holder.thumbnail.show();

			// 取得したデータをTextViewに設定
			holder.tagView.setText("#" + tag);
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
