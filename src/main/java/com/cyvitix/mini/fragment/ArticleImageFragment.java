/*
 * Shows one article's first photo and its title; the article is handed in through the constructor
 * and read when the view is built.
 */
package com.cyvitix.mini.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.ds.model.ArticleEntry;
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.view.WebImageView;

/**
 * 記事の画像と説明を表示するフラグメント
 */
@SuppressLint("ValidFragment")
public final class ArticleImageFragment extends Fragment {
	
	/**
	 * Set only by the one-argument constructor; onCreateView reads it without a null check, so the
	 * fragment must be created with an article before its view is built.
	 */
	private ArticleEntry article;
	
	/** デフォルトコンストラクタ */
	public ArticleImageFragment() {
	}
	
	/**
	 * 記事で初期化
	 * @param article 記事
	 */
	public ArticleImageFragment(ArticleEntry article) {
		this.article = article;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root parameters are not applied against any
		// container.
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_article_image, null);
		WebImageView imageView = (WebImageView)view.findViewById(R.id.image_article_image);
		TextView textView = (TextView)view.findViewById(R.id.text_news_description);
		String images = article.photoAsr;
		if (!StringUtil.isEmpty(images)) {
			// カンマ区切りの場合は先頭の画像のみ表示する
			if (images.matches(".*,.*")) {
	            // split drops trailing empty strings, so an input such as "," yields an empty
	            // array; the length check below avoids indexing it, and in that case no image is
	            // shown.
	            String[] imageList = images.split(",");
			
				if (imageList.length != 0) {
					imageView.setUri(imageList[0]);
					imageView.show();
				}
			} else {
				imageView.setUri(images);
		        imageView.show();
			}
		}
		// The title is shown even when there is no photo, because the image is only set and shown
		// inside the non-empty branch.
		textView.setText(article.title);
		return view;
	}

}
