package com.cyvitix.mini.util;

import android.database.Cursor;

import com.cyvitix.mini.error.ConnectionException;
import com.cyvitix.mini.error.ServiceException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * I/Oに関するユーティリティクラスです.
 * 
 */
public final class IOUtil {

	/**
	 * I/O処理に使うバッファサイズ（単位はバイト）.
	 */
	protected static final int IO_BUFFER_SIZE = 4096;

	private IOUtil() {
		super();
	}

	/**
	 * 指定された {@link Cursor} をクローズします. クローズ操作中に {@link Exception} が発生した場合には無視します.
	 * 
	 * @param closeable クローズする {@link Cursor}
	 */
	public static void closeQuietly(Cursor closeable) {
		// Catches any Exception, unlike the Closeable overload, which lets runtime exceptions
		// through.
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (final Exception ignore) {
			// ignore
		}
	}

	/**
	 * 指定された {@link Closeable} をクローズします. クローズ操作中に {@link IOException} が発生した場合には無視します.
	 * 
	 * @param closeable クローズする {@link Closeable}
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (final IOException ignore) {
			// ignore
		}
	}

	/**
	 * 指定された {@link InputStream} から {@link OutputStream} へ全てのデータをコピーします.
	 * 
	 * @param in 入力元 {@link InputStream}
	 * @param out 出力先の {@link OutputStream}
	 * @throws ServiceException 入出力処理中に {@link IOException} が発生した場合
	 */
	public static void copy(InputStream in, OutputStream out) throws ServiceException {

		// BufferedOutputStream の作成
		final BufferedOutputStream bos = (out instanceof BufferedOutputStream) ? (BufferedOutputStream) out : new BufferedOutputStream(out, IO_BUFFER_SIZE);

		// Copies in 4096-byte chunks. out is wrapped in a buffer unless it already is one; the
		// wrapper is flushed but never closed, so out stays open.
		final byte[] b = new byte[IO_BUFFER_SIZE];
		int count;
		try {
			// Reads until end of stream; in is not closed here.
			while ((count = in.read(b)) != -1) {
				bos.write(b, 0, count);
			}
			// Without this flush up to 4096 bytes could stay in the wrapper and never reach out.
			bos.flush();
		} catch (final IOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * {@link InputStream} から byte 型配列を生成します.
	 * 
	 * @param is 生成元の {@link InputStream}
	 * @return 生成された byte型配列
	 * @throws ServiceException 変換中にI/O例外が発生した場合
	 */
	public static byte[] getBytes(InputStream is) throws ServiceException {
		final ByteArrayOutputStream bo = new ByteArrayOutputStream(IO_BUFFER_SIZE);
		try {
			copy(is, bo);
			bo.flush();
			return bo.toByteArray();
		} catch (final IOException ioe) {
			// Only reachable from flush or close on the byte array stream; copy failures arrive as
			// ServiceException.
			throw new ServiceException(ioe);
		} finally {
			closeQuietly(bo);
		}
	}

	/**
	 * 指定された {@link InputStream} から、指定された文字コードで文字列を生成します.
	 * 
	 * @param is 文字列に変換する {@link InputStream}
	 * @param charsetName 文字コードの名前
	 * @return 生成された文字列
	 * @throws ServiceException 文字列の生成で {@link IOException} が発生した場合
	 */
	public static String getString(InputStream is, String charsetName) throws ServiceException {
		try {
			// An unknown charset raises UnsupportedEncodingException and is reported as
			// ConnectionException.
			return new String(getBytes(is), charsetName);
		} catch (final IOException ioe) {
			throw new ConnectionException(ioe);
		}
	}
}
