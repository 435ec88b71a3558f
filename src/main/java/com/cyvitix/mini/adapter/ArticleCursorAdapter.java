/*
 * Binds rows of an article cursor to list items. getView inflates item_article only when no view
 * is passed in, caches its child views in a ViewHolder stored as the view's tag, then moves the
 * cursor to the row and fills the text, date, tag and first photo. Columns are read by fixed
 * index: 2 is TITLE, 5 CATEGORY, 16 PHOTO_AIR and 28 PUBLISHED_TIME, the order of the COLUMNS
 * arrays, so the cursor must keep that order. Every bind attaches new click listeners that carry
 * the current category.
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

public final class ArticleCursorAdapter extends CursorAdapter {

	private final LayoutInflater inflater;
	private final Activity activity;
	/**
	 * Read only when getView builds the row listener, so setCategory affects rows bound after the
	 * call, not listeners already attached.
	 */
	private String category;

	public ArticleCursorAdapter(final Context context, final Cursor c,
			final Activity activity, final String category) {
		// The true flag is CursorAdapter's autoRequery, so the adapter requeries when the cursor
		// reports a content change.
		super(context, c, true);
		this.activity = activity;
		this.category = category;
		this.inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Left empty because the overridden getView binds each row itself and does not call this.
	 */
	@Override
	public void bindView(final View view, final Context context,
			final Cursor cursor) {
		// none
	}

	public void setCategory(final String category) {
		this.category = category;
	}

	/**
	 * On a null view it inflates and sizes a new row and tags it with its holder; otherwise it
	 * takes the holder from the tag. If moveToPosition fails, the view comes back unbound.
	 */
	@Override
	public View getView(final int position, final View view,
			final ViewGroup parent) {
		ViewHolder holder;
		View resultView = view;
		if (view == null) {
			holder = new ViewHolder();
			resultView = inflater.inflate(R.layout.item_article,
					null);
			holder.titleView = (TextView) resultView
					.findViewById(R.id.item_article_title);
			holder.tagButton = (Button) resultView
					.findViewById(R.id.item_article_tag);
			holder.dateView = (TextView) resultView
					.findViewById(R.id.item_article_date);
			holder.imageView = (WebImageView) resultView
					.findViewById(R.id.item_article_image);
			holder.bodyView = (TextView) resultView
					.findViewById(R.id.item_article_body);
			holder.pageViewView = (TextView) resultView
					.findViewById(R.id.text_page_view);
			holder.likeCountView = (TextView) resultView
					.findViewById(R.id.text_like_count);
			holder.commentCountView = (TextView) resultView
					.findViewById(R.id.text_comment_count);
			holder.itemLayout = (LinearLayout) resultView
					.findViewById(R.id.item_article_layout);
			
			// ここでImageViewの画像サイズをセットしてるよ。
			int[] imageSize = ImageResizeUtil.getResizeImageSize( activity, "article_image");
			// Width fills the parent and height is the second entry of the size returned for
			// article_image.
			holder.imageView.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, imageSize[1]));

			resultView.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Cursor cursor = getCursor();
		if (cursor.moveToPosition(position)) {
			String title = cursor.getString(2);
			String publishedTime = cursor.getString(28);
			String body = cursor.getString(3);
			String pageView = cursor.getString(8);
			String likeCount = cursor.getString(9);
			String commentCount = cursor.getString(10);
			// PUBLISHED_TIME must be decimal text; Long.valueOf throws NumberFormatException on
			// null or other text.
			String formatTime = DateUtil.getFormatTime(Long.valueOf(publishedTime));
			String articleCategory = cursor.getString(5);
			holder.tagButton.setBackgroundResource(TomUtil.setCategoryTagBackgroundImage(articleCategory));

			// PHOTO_AIR may hold several comma-separated URLs; only the first is shown
			String photoUrls = cursor.getString(16);
			if (!StringUtil.isEmpty(photoUrls)) {
				// Reset to VISIBLE because a recycled row may have been hidden by the GONE branch
				// below.
				holder.imageView.setVisibility(View.VISIBLE);
				// For "a.jpg,b.jpg" split gives [a.jpg, b.jpg] and a.jpg is shown; a value of only
				// commas splits into an empty array, so no URI is set.
				if (photoUrls.matches(".*,.*")) {
					String[] urls = photoUrls.split(",");
					if (urls.length != 0) {
						holder.imageView.setUri(urls[0]);
						holder.imageView.show();
					}
				} else {
					holder.imageView.setUri(photoUrls);
					holder.imageView.show();
				}
			} else {
				holder.imageView.setVisibility(View.GONE);
			}

			holder.tagButton.setText(articleCategory);
			holder.dateView.setText(formatTime);
			holder.titleView.setText(title);
			holder.bodyView.setText(body);
			holder.pageViewView.setText(pageView);
			holder.likeCountView.setText(likeCount);
			holder.commentCountView.setText(commentCount);

			// The position is passed one-based as text, e.g. position 0 becomes "1".
			ArticleItem.ArticleOnClickListener articleListener = new ArticleItem.ArticleOnClickListener(activity,
					String.valueOf(position + 1), category, "Top Posts");
			holder.itemLayout.setOnClickListener(articleListener);
			// Reads the tag text back from the button, so this must follow setText above or a
			// recycled row would pass the previous article's category.
			ArticleTagItem.ArticleTagOnClickListener tagListener = new ArticleTagItem.ArticleTagOnClickListener(activity,
					holder.tagButton.getText().toString(), "Top Posts");
			holder.tagButton.setOnClickListener(tagListener);
		}
		return resultView;
	}

	@Override
	public View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		// unused
		return null;
	}

	/**
	 * Child views of one row, looked up once at inflation so that rebinding a recycled row skips
	 * findViewById.
	 */
	static final class ViewHolder {
		public Button tagButton;
		public TextView dateView;
		public TextView titleView;
		public WebImageView imageView;
		public TextView bodyView;
		public TextView pageViewView;
		public TextView likeCountView;
		public TextView commentCountView;
		public LinearLayout itemLayout;
	}
}
