package com.cyvitix.mini.util;

import com.cyvitix.mini.error.HttpStatusException;
import com.cyvitix.mini.error.ServiceException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * HTTPによる通信に関するユーティリティクラスです.
 * 
 */
public final class HttpClientUtil {

	/**
	 * HTTPリクエストのコネクションタイムアウト値 （単位はミリ秒）.
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 3;

	/**
	 * HTTPリクエストのタイムアウト値（ソケットの待ち時間，単位はミリ秒）.
	 */
	private static final int SO_TIMEOUT = 1000 * 10;

	private static final String GZIP = "gzip";

	private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";

	private static final String CONTENT_ENCODING_HEADER = "Content-Encoding";

	/** スレッドローカルの {@link HttpClient}. */
	private static ThreadLocal<HttpClient> sHttpClientLocal = new ThreadLocal<HttpClient>();

	/** HTTPリクエストに使う {@link HttpClient} のインスタンス. */
	private static final DefaultHttpClient HTTP_CLIENT;
	static {
		// HttpParamsインスタンス作成
		final BasicHttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		// Pooled connections are not checked for staleness before reuse, so one the server has
		// closed is only detected when the request is sent.
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		// Gives a 3000 ms limit to connect and 10000 ms to wait on each socket read.
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);

		// Redirects are followed automatically, so the status check sees the final response.
		HttpClientParams.setRedirecting(httpParams, true);

		// スキーム設定
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// コネクションマネージャ作成
		final ThreadSafeClientConnManager clientConnMgr = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		// The thread-safe connection manager lets this single shared client serve requests from
		// several threads at once.
		HTTP_CLIENT = new DefaultHttpClient(clientConnMgr, httpParams);
	}

	private HttpClientUtil() {
		super();
	}

	/**
	 * 指定された {@link HttpClient} をスレッドローカルに保存します.
	 * 
	 * @param httpClient HTTPクライアント. <code>null</code> の場合には、デフォルトの {@link HttpClient} を利用します
	 */
	public static void setHttpClient(HttpClient httpClient) {
		// The override is per thread. Passing null clears it, so getHttpClient falls back to the
		// shared client.
		if (httpClient == null) {
			sHttpClientLocal.remove();
		} else {
			sHttpClientLocal.set(httpClient);
		}
	}

	/**
	 * http通信に使う {@link HttpClient} オブジェクトのインスタンスを返します.
	 * 
	 * @return {@link HttpClient} オブジェクトのインスタンス
	 */
	public static HttpClient getHttpClient() {
		final HttpClient httpClient = sHttpClientLocal.get();
		return httpClient == null ? HTTP_CLIENT : httpClient;
	}

	/**
	 * 指定されたリクエストを送信し、指定された {@link OutputStream} へコンテンツを書き出します.
	 * 
	 * @param uri アクセス先のURI
	 * @param out 出力先の {@link OutputStream}
	 * @throws ServiceException HTTP通信でエラーが発生した場合
	 */
	public static void toStream(String uri, OutputStream out) throws ServiceException {
		toStream(uri, out, null);
	}

	/**
	 * 指定されたリクエストを送信し、指定された {@link OutputStream} へコンテンツを書き出します.
	 * 
	 * @param uri アクセス先のURI
	 * @param out 出力先の {@link OutputStream}
	 * @param listener HTTP通信で使う {@link OnHttpClientListener}. <code>null</code> の場合、{@link OnGetRequestListener} が使用されます
	 * @throws ServiceException HTTP通信でエラーが発生した場合
	 */
	public static void toStream(String uri, OutputStream out, OnHttpClientListener listener) throws ServiceException {

		HttpUriRequest req = null;
		InputStream is = null;

		// A null listener means a plain GET that accepts only 200 and understands gzip.
		if (listener == null) {
			listener = new OnGetRequestListener();
		}
		try {
			req = listener.onCreateRequest(uri);

			// 通信実行
			final HttpResponse res = getHttpClient().execute(req);

			// ステータスコードチェック
			if (!listener.onStatusCheck(res.getStatusLine())) {
				// ステータスコードチェックエラー
				throw new HttpStatusException(uri, res.getStatusLine().getStatusCode(), res.getStatusLine().getReasonPhrase());
			}

			is = listener.onCreateResponseStream(res);
			// out is written and flushed but never closed; the caller owns it.
			IOUtil.copy(is, out);
			// Marks the body as fully read so the connection can go back to the pool.
			res.getEntity().consumeContent();
		} catch (ServiceException e) {
			// Aborting drops the connection, so a half-read response is never returned to the
			// pool.
			if (req != null) {
				// 通信を中断する
				req.abort();
			}
			// ServiceException and its subtypes are rethrown as they are so callers can tell them
			// apart; anything else is wrapped with the URI below.
			throw e;
		} catch (final Exception e) {
			if (req != null) {
				// 通信を中断する
				req.abort();
			}
			throw new ServiceException("Failed to access " + uri, e);
		} finally {
			// InputStreamをクローズ
			IOUtil.closeQuietly(is);
		}
	}

	/**
	 * 指定されたURIのWebページから byte 型配列を取得します.
	 * 
	 * @param uri URI
	 * @return byte配列
	 * @throws ServiceException HTTP通信でエラーとなった場合など
	 */
	public static byte[] getContentAsBytes(String uri) throws ServiceException {
		return getContentAsBytes(uri, null);
	}

	/**
	 * 指定されたURIのWebページから byte 型配列を取得します.
	 * 
	 * @param uri URI
	 * @param listener HTTP通信で使う {@link OnHttpClientListener}. <code>null</code> の場合、{@link OnGetRequestListener} が使用されます
	 * @return byte配列
	 * @throws ServiceException HTTP通信でエラーとなった場合など
	 */
	public static byte[] getContentAsBytes(String uri, OnHttpClientListener listener) throws ServiceException {
		ByteArrayOutputStream bytes = null;
		try {
			// The whole body is held in memory. The buffer starts at 4096 bytes and grows as
			// needed.
			bytes = new ByteArrayOutputStream(4096);
			toStream(uri, bytes, listener);
			return bytes.toByteArray();
		} finally {
			IOUtil.closeQuietly(bytes);
		}
	}

	/**
	 * 指定されたURIのWebページから指定された文字コードでの文字列を取得します.
	 * 
	 * @param uri URI
	 * @param charsetName 文字コードの名前
	 * @return 取得されたWebページの文字列
	 * @throws ServiceException HTTP通信でエラーとなった場合，または文字列に変換した時にエラーとなった場合
	 */
	public static String getContentAsString(String uri, String charsetName) throws ServiceException {
		return getContentAsString(uri, charsetName, null);
	}

	/**
	 * 指定されたURIのWebページから指定された文字コードでの文字列を取得します.
	 * 
	 * @param uri URI
	 * @param charsetName 文字コードの名前
	 * @param listener HTTP通信で使う {@link OnHttpClientListener}. <code>null</code> の場合、{@link OnGetRequestListener} が使用されます
	 * @return 取得されたWebページの文字列
	 * @throws ServiceException HTTP通信でエラーとなった場合，または文字列に変換した時にエラーとなった場合
	 */
	public static String getContentAsString(String uri, String charsetName, OnHttpClientListener listener) throws ServiceException {
		// Decoding starts only after the full download, so an unknown charset fails after the
		// network call.
		final byte[] bytes = getContentAsBytes(uri, listener);
		try {
			return new String(bytes, charsetName);
		} catch (final UnsupportedEncodingException e) {
			throw new ServiceException("Unsupported encoding: " + charsetName, e);
		}
	}

	/**
	 * HTTPリクエストをする際の {@link OnHttpClientListener} です.
	 * 
	 */
	public interface OnHttpClientListener {

		/**
		 * 通信が実行される前のリクエストを生成するコールバックです.
		 * 
		 * @param uri リクエスト先のURI
		 * @return 指定されたURIに対するリクエスト
		 */
		HttpUriRequest onCreateRequest(String uri);

		/**
		 * 通信のレスポンス結果で返ってきた {@link StatusLine} をチェックするコールバックです.
		 * 
		 * @param statusLine レスポンス結果の {@link StatusLine}
		 * @return 正常な値として受け付ける場合には <code>true</code>
		 */
		boolean onStatusCheck(StatusLine statusLine);

		/**
		 * レスポンスからコンテンツボディを読み出すためのコールバックです.<br>
		 * {@link HttpClient} の通信に応じて返ってくるコンテンツボディに対して、gzipなどの圧縮形式になっている場合に対応します.
		 * 
		 * @param response 通信結果の {@link HttpResponse}
		 * @return コンテンツボディの {@link InputStream}
		 * @throws IOException 入出力処理で Exception が発生した場合
		 */
		InputStream onCreateResponseStream(HttpResponse response) throws IOException;
	}

	/**
	 * HTTPのGETリクエストをする際の {@link OnHttpClientListener} です.
	 * 
	 */
	public static class OnGetRequestListener implements OnHttpClientListener {

		@Override
		public HttpUriRequest onCreateRequest(String uri) {
			final HttpGet get = new HttpGet(uri);
			// Asks for gzip. onCreateResponseStream unwraps it only when the response header says
			// gzip.
			get.addHeader(ACCEPT_ENCODING_HEADER, GZIP);
			return get;
		}

		@Override
		public boolean onStatusCheck(StatusLine statusLine) {
			// Only 200 counts as success; any other code, including other 2xx codes, leads to
			// HttpStatusException.
			return statusLine.getStatusCode() == HttpStatus.SC_OK;
		}

		@Override
		public InputStream onCreateResponseStream(HttpResponse res) throws IOException {
			// gzip対応 : レスポンスヘッダー
			final Header ce = res.getFirstHeader(CONTENT_ENCODING_HEADER);
			// Only the first Content-Encoding header is read, compared case-insensitively; any
			// other encoding is passed through undecoded.
			final boolean gzipping = ce != null && ce.getValue().equalsIgnoreCase(GZIP);
			// レスポンスストリーム取得
			final HttpEntity ent = res.getEntity();
			final InputStream is = ent.getContent();

			// A GZIPInputStream reads the gzip header while it is being built, so a bad gzip body
			// fails here as an IOException.
			return new BufferedInputStream(gzipping ? new GZIPInputStream(is) : is, 8192);
		}
	}

	/**
	 * HTTPのPOSTリクエストをする際の {@link OnHttpClientListener} です.
	 * 
	 */
	public static class OnPostRequestListener implements OnHttpClientListener {

		/**
		 * Stays null when the map constructor gets no parameters; the POST is then sent without a
		 * body.
		 */
		protected HttpEntity mEntity;

		/**
		 * 指定されたPOSTパラメタを使う {@link OnPostRequestListener} のインスタンスを生成します.
		 * 
		 * @param params POSTパラメタ
		 * @throws ServiceException URLエンコードに失敗した場合など
		 */
		public OnPostRequestListener(Map<String, String> params) throws ServiceException {
			if (params != null && !params.isEmpty()) {
				final List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				for (final Map.Entry<String, String> entry : params.entrySet()) {
					paramList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				try {
					// Form values are encoded as SJIS, not as the UTF-8 content charset set on the
					// shared client.
					mEntity = new UrlEncodedFormEntity(paramList, "SJIS");
				} catch (final UnsupportedEncodingException e) {
					throw new ServiceException(e);
				}
			}
		}

		/**
		 * 指定されたPOSTパラメタを使う {@link OnPostRequestListener} のインスタンスを生成します.
		 * 
		 * @param params POSTパラメタの文字列
		 * @param files ファイル部分の名前と {@link File} のマップ.
		 * @throws ServiceException URLエンコードに失敗した場合など
		 */
		public OnPostRequestListener(Map<String, String> params, Map<String, File> files) throws ServiceException {
			// マルチパートエンティティを生成する
			final MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// パラメタ追加
			if (params != null && !params.isEmpty()) {
				// Text parts use the same SJIS charset as the form-encoded constructor.
				final Charset charset = Charset.forName("SJIS");
				for (final Map.Entry<String, String> entry : params.entrySet()) {
					try {
						multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), charset));
					} catch (final UnsupportedEncodingException e) {
						throw new ServiceException(e);
					}
				}
			}
			// ファイルを追加
			if (files != null && !files.isEmpty()) {
				for (final Map.Entry<String, File> entry : files.entrySet()) {
					// Every file part is labelled image/jpeg, whatever the file actually holds.
					multipartEntity.addPart(entry.getKey(), new FileBody(entry.getValue(), "image/jpeg"));
				}
			}
			// Always set, so this constructor sends a multipart body even with no parameters and
			// no files.
			mEntity = multipartEntity;
		}

		@Override
		public HttpUriRequest onCreateRequest(String uri) {
			final HttpPost post = new HttpPost(uri);
			if (mEntity != null) {
				post.setEntity(mEntity);
			}
			// Asks for gzip here too; onCreateResponseStream below unwraps it only when the
			// response says so.
			post.addHeader(ACCEPT_ENCODING_HEADER, GZIP);
			return post;
		}

		@Override
		public boolean onStatusCheck(StatusLine statusLine) {
			return statusLine.getStatusCode() == HttpStatus.SC_OK;
		}

		@Override
		public InputStream onCreateResponseStream(HttpResponse res) throws IOException {
			// gzip対応 : レスポンスヘッダー
			final Header ce = res.getFirstHeader(CONTENT_ENCODING_HEADER);
			final boolean gzipping = ce != null && ce.getValue().equalsIgnoreCase(GZIP);
			// レスポンスストリーム取得
			final InputStream is = res.getEntity().getContent();

			return new BufferedInputStream(gzipping ? new GZIPInputStream(is) : is, 8192);
		}
	}
}
