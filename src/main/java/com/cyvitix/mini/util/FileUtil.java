package com.cyvitix.mini.util;

import com.cyvitix.mini.error.ConnectionException;
import com.cyvitix.mini.error.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link File} に対するユーティリティメソッドを提供するためのクラスです.
 * 
 */
public final class FileUtil {

	private FileUtil() {
		super();
	}

	/**
	 * 指定された {@link File} から読み込んだバイト列を返します.
	 * 
	 * @param file バイト列に変換する {@link File}
	 * @return バイト列
	 * @throws ServiceException {@link File} に対して行った処理で {@link IOException} が発生した場合
	 */
	public static byte[] getBytes(File file) throws ServiceException {
		// Declared outside the try so the finally block can close whatever was opened; a stream
		// left null by a failed open is skipped by closeQuietly.
		InputStream is = null;
		ByteArrayOutputStream bo = null;
		try {
			is = new FileInputStream(file);
			bo = new ByteArrayOutputStream(4096);
			IOUtil.copy(is, bo);
			bo.flush();
			return bo.toByteArray();
		} catch (final IOException ioe) {
			// Mainly reached when the file cannot be opened (FileNotFoundException), so a local
			// file error surfaces as ConnectionException; copy failures arrive as ServiceException
			// and pass through unchanged.
			throw new ConnectionException(ioe);
		} finally {
			IOUtil.closeQuietly(is);
			IOUtil.closeQuietly(bo);
		}
	}

	/**
	 * 指定された {@link File} から、指定された文字コードで文字列を生成します.
	 * 
	 * @param file 文字列に変換する {@link File}
	 * @param charsetName 文字コードの名前
	 * @return 生成された文字列
	 * @throws ServiceException 文字列の生成で {@link IOException} が発生した場合
	 */
	public static String getString(File file, String charsetName) throws ServiceException {
		try {
			// An unknown charsetName raises UnsupportedEncodingException, an IOException, so it is
			// also reported as ConnectionException.
			return new String(getBytes(file), charsetName);
		} catch (final IOException ioe) {
			throw new ConnectionException(ioe);
		}
	}

	/**
	 * 指定された {@link File} に、指定された {@link InputStream} から読み込んだバイト列を書き込みます.
	 * 
	 * @param is バイト列の入力元
	 * @param file バイト列の出力先
	 * @throws ServiceException {@link File} に対して行った処理で {@link IOException} が発生した場合
	 */
	public static void write(InputStream is, File file) throws ServiceException {
		FileOutputStream out = null;
		try {
			// Replaces any existing content rather than appending. The input stream is not closed
			// here; the caller owns it.
			out = new FileOutputStream(file);
			IOUtil.copy(is, out);
			out.flush();
		} catch (final IOException ioe) {
			throw new ConnectionException(ioe);
		} finally {
			IOUtil.closeQuietly(out);
		}
	}

	/**
	 * 指定された {@link File} に、指定されたバイト列を書き込みます.
	 * 
	 * @param bytes バイト列
	 * @param file 出力先の {@link File}
	 * @throws ServiceException {@link File} に対して行った処理で {@link IOException} が発生した場合
	 */
	public static void write(byte[] bytes, File file) throws ServiceException {
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(bytes);
			write(bais, file);
		} finally {
			IOUtil.closeQuietly(bais);
		}
	}

	/**
	 * 指定された {@link File} に、指定された文字列を 指定された文字コードのとおりに変換して書き込みます.
	 * 
	 * @param s 文字列
	 * @param charsetName 文字コードの文字列表記
	 * @param file 出力先の {@link File}
	 * @throws ServiceException {@link File} に対して行った処理で {@link IOException} が発生した場合. または文字コードの変換に失敗した場合
	 */
	public static void write(String s, String charsetName, File file) throws ServiceException {
		try {
			// Encoding happens before the file is opened, so an unknown charset leaves the file
			// untouched.
			final byte[] bytes = s.getBytes(charsetName);
			write(bytes, file);
		} catch (final IOException ioe) {
			throw new ConnectionException(ioe);
		}
	}
}
