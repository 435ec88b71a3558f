package com.cyvitix.mini.task;

import android.os.AsyncTask;

import com.cyvitix.mini.cache.ExpiringCache;
import com.cyvitix.mini.error.ServiceException;
import com.cyvitix.mini.util.HttpClientUtil;

/**
 * URIの内容を取得し、変換した結果をキャッシュに入れるタスク.
 * The result is null when the fetch fails or the bytes cannot be parsed; nothing is cached then.
 */
public abstract class CachedHttpTask<T> extends AsyncTask<String, Void, T> {

	private final ExpiringCache<T> cache;

	/** キャッシュの有効期間(ミリ秒) */
	protected long cacheTtl;

	public CachedHttpTask(ExpiringCache<T> cache) {
		this.cache = cache;
	}

	/**
	 * 取得したバイト列を変換する. Runs on the background thread.
	 */
	protected abstract T parseBytes(byte[] bytes);

	@Override
	protected T doInBackground(String... uri) {
		try {
			T result = parseBytes(HttpClientUtil.getContentAsBytes(uri[0]));
			if (result != null) {
				cache.put(uri[0], result, cacheTtl);
			}
			return result;
		} catch (ServiceException e) {
			return null;
		}
	}
}
