/*
 * Renders tag article list rows from its cursor. getView does all inflation and binding itself, so
 * newView and bindView are left empty. Each row shows the title from column 2 and a tag label. The
 * label's text and colour depend on the adapter type, the row's column 4 value and the subtype. A
 * click listener is rebuilt each time a row is bound. It carries the one-based position, category
 * and type, plus whichever of subtype, tagKey and headerTitle are set.
 */
package com.cyvitix.mini.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.util.ArticleItem;
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.util.TomUtil;

/**
 * タグ記事一覧を表示するためのアダプタ
 *
 */
public final class ArticleTagAdapter extends CursorAdapter {
	private final LayoutInflater inflater;
	final Context context;
	private String category;
	private String subtype;
	private String tagKey;
	private String headerTitle;
	private final String type;
	private final Activity activity;
	/**
	 * Holds only the listener built for the most recently bound row; each row container keeps its
	 * own reference.
	 */
	private ArticleItem.ArticleOnClickListener listener;

	/**
	 * Caches a row's child views in the row's tag so that a recycled row skips findViewById.
	 */
	static final class ViewHolder {
		public LinearLayout container;
		public TextView titleView;
		public TextView tagView;
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param c カーソル
	 */
	public ArticleTagAdapter(Context context, Cursor c, Activity activity, String category, String type) {
		// The true flag asks CursorAdapter to requery its cursor when the underlying content
		// changes.
		super(context, c, true);

		this.context = context;
		this.activity = activity;
		this.category = category;
		this.type = type;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Adds subtype. A non-empty subtype switches the row listener to the form that also passes
	 * subtype.
	 */
	public ArticleTagAdapter(Context context, Cursor c, Activity activity, String category, String type, String subtype) {
		super(context, c, true);
		
		this.context = context;
		this.activity = activity;
		this.category = category;
		this.type = type;
		this.subtype = subtype;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Adds tagKey and headerTitle. Listeners receive them only when both subtype and tagKey are
	 * non-empty.
	 */
	public ArticleTagAdapter(Context context, Cursor c, Activity activity, String category, String type, String subtype, String tagKey, String headerTitle) {
		super(context, c, true);
		
		this.context = context;
		this.activity = activity;
		this.category = category;
		this.type = type;
		this.subtype = subtype;
		this.tagKey = tagKey;
		this.headerTitle = headerTitle;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Affects only rows bound after this call; rows already bound keep listeners built with the
	 * old category.
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.tag_article_item, null);
			holder.titleView = (TextView)view.findViewById(R.id.listview_title);
			holder.tagView = (TextView)view.findViewById(R.id.listview_category);
			holder.container = (LinearLayout)view.findViewById(R.id.listview_item_container);

			view.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		final Cursor c = getCursor();
		// If the cursor cannot reach this position, the recycled view is returned with its
		// previous contents.
		if (c.moveToPosition(position)) {
			// データセットから1件ずつデータをとりだして各Viewに設定。
			final String title = c.getString(2); 
			// Column 4 is the default label; column 5 replaces it in most branches below.
			String tag = c.getString(4);
			
			// カテゴリータグを設定
			if ("Categories".equals(this.type)) {
				tag = c.getString(5);
				holder.tagView.setBackgroundColor(TomUtil.setCategoryTagBackgroundColor(tag, context));
			} else if ("New".equals(this.type)) {
				// Example: a New row whose column 4 is SPECIAL keeps SPECIAL as its label, while
				// any other value is replaced by column 5.
				if (!"SPECIAL".equals(tag)) {
					tag = c.getString(5);
				}
				holder.tagView.setBackgroundColor(TomUtil.setCategoryTagBackgroundColor(tag, context));
			} else {
				// This branch checks the adapter's subtype, not the row's column 4. When subtype
				// is SPECIAL, every row shows SPECIAL on the hot-news colour.
				if (!"SPECIAL".equals(this.subtype)) {
					tag = c.getString(5);
					holder.tagView.setBackgroundColor(TomUtil.setCategoryTagBackgroundColor(tag, context));
				} else {
					holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.category_tag_hotnews));
					tag = "SPECIAL";
				}
			}

			holder.tagView.setText(tag);
			holder.titleView.setText(title);

			// OnClickListenerの設定
			// もし追加パラメータがある場合はパラメータを付与する
			if (StringUtil.isEmpty(this.subtype)) {
				listener = new ArticleItem.ArticleOnClickListener(activity, String.valueOf(position + 1), category, type);
			} else if (StringUtil.isEmpty(this.tagKey)) {
				listener = new ArticleItem.ArticleOnClickListener(activity, String.valueOf(position + 1), category, type, subtype);
			} else {
				listener = new ArticleItem.ArticleOnClickListener(activity, String.valueOf(position + 1), category, type, subtype, tagKey, headerTitle);				
			}
			
			holder.container.setOnClickListener(listener);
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
