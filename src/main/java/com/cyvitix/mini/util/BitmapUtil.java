/*
 * Decodes bitmaps from resources, files, byte arrays, streams, content URIs and URLs, and resizes,
 * rotates, compresses and saves them. Every getBitmap overload decodes while holding the
 * BitmapUtil class lock, so decodes through these overloads run one at a time across threads. The
 * sized overloads decode at full size and then pass the result to resize. A decode failure comes
 * back as null rather than throwing.
 */
package com.cyvitix.mini.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utility class for Bitmap manipulation.
 */
public final class BitmapUtil {
	
	private BitmapUtil() {
		/* Do nothing */
	}
	
	public static Bitmap getBitmap(final Resources resources, final int resId) {
		synchronized (BitmapUtil.class) {
			return BitmapFactory.decodeResource(resources, resId);
		}
	}
	
    public static Bitmap getBitmap(final Resources resources, final int resId,
    		final int outWidth, final int outHeight) {
		synchronized (BitmapUtil.class) {
			// Options.outWidth/outHeight only report the decoded size, so the bitmap is scaled instead.
			final Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
			// Scaling to exactly outWidth by outHeight ignores the aspect ratio, so a 400x200
			// image asked for at 100x100 comes back square and squashed.
			return bitmap == null ? null : resize(bitmap, outWidth, outHeight);
		}
		
	}

	public static Bitmap getBitmap(final Resources resources, final int resId, final Options options) {
		synchronized (BitmapUtil.class) {
			// The decode fills the options passed in, so with inJustDecodeBounds set to true it
			// returns null but fills outWidth and outHeight.
			return BitmapFactory.decodeResource(resources, resId, options);
		}
	}

	public static Bitmap getBitmap(final String fileName) {
		synchronized (BitmapUtil.class) {
			return BitmapFactory.decodeFile(fileName);
		}
	}
	
	public static Bitmap getBitmap(final String fileName, final int outWidth, final int outHeight) {
		synchronized (BitmapUtil.class) {
			// Options.outWidth/outHeight only report the decoded size, so the bitmap is scaled instead.
			final Bitmap bitmap = BitmapFactory.decodeFile(fileName);
			return bitmap == null ? null : resize(bitmap, outWidth, outHeight);
		}
	}
	
	public static Bitmap getBitmap(final String fileName, final Options options) {
		synchronized (BitmapUtil.class) {
			return BitmapFactory.decodeFile(fileName, options);
		}
	}
	
	public static Bitmap getBitmap(final byte[] bitmapByte) {
		synchronized (BitmapUtil.class) {
			// A null array throws a NullPointerException at bitmapByte.length, before any
			// decoding.
			return BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
		}
	}
	
	public static Bitmap getBitmap(final byte[] bitmapByte, final int outWidth, final int outHeight) {
		synchronized (BitmapUtil.class) {
			// Options.outWidth/outHeight only report the decoded size, so the bitmap is scaled instead.
			final Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
			return bitmap == null ? null : resize(bitmap, outWidth, outHeight);
		}
	}
	
	public static Bitmap getBitmap(final byte[] bitmapByte, final Options options) {
		synchronized (BitmapUtil.class) {
			return BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, options);
		}
	}
	
    public static Bitmap getBitmap(final InputStream inputStream) {
		synchronized (BitmapUtil.class) {
			return BitmapFactory.decodeStream(inputStream);
		}
    }
    
	public static Bitmap getBitmap(final InputStream inputStream, final int outWidth, final int outHeight) {
		synchronized (BitmapUtil.class) {
			// Options.outWidth/outHeight only report the decoded size, so the bitmap is scaled instead.
			final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			return bitmap == null ? null : resize(bitmap, outWidth, outHeight);
		}
	}
	
	public static Bitmap getBitmap(final InputStream inputStream, final Options options) {
		synchronized (BitmapUtil.class) {
			// Passes null for outPadding, so any padding in the image is not reported.
			return BitmapFactory.decodeStream(inputStream, null, options);
		}
	}

	public static Bitmap resize(final Bitmap bitmap, final int width, final int height) {
		// The true flag turns on bilinear filtering, which smooths the scaled result.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
	
	public static Bitmap transform(final Bitmap bitmap, final int x, final int y, final int width, final int height,
									final float scaleWidth, final float scaleHeight, final float degrees) {
		final Matrix matrix = new Matrix();
		// Rotation is applied before scaling. With degrees 90 and both scales 1, a 100x50 region
		// becomes a 50x100 bitmap.
		matrix.postRotate(degrees);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
	}
	
	public static Bitmap rotate(final Bitmap bitmap, final float degrees) {
		// Uses the whole bitmap as the region with scale 1, so only the rotation changes it.
		return transform(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 1.0f, 1.0f, degrees);	
	}
	
	public static Bitmap getBitmapFromUri(final Context context, final Uri uri, final int inSampleSize) throws IOException {
		Bitmap bitmap = null;
		
		// オプションの作成
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// An inSampleSize of 4 decodes at a quarter of each dimension, which is one sixteenth of
		// the pixels. Values of 1 or less decode at full size.
		options.inSampleSize = inSampleSize;
		
		final ContentResolver contentResolver = context.getContentResolver();
		
		InputStream input = null;
		
		// bitmapを生成
		try {
			// A uri that cannot be opened throws a FileNotFoundException, which is swallowed so
			// the method returns null. Only a failing close escapes, as an IOException.
			input = contentResolver.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(input, null, options);
		} catch(FileNotFoundException e) {
		} finally {
			if (input != null) {
				input.close();
			}
		}
		
		// Null when the stream cannot be decoded as an image or the uri cannot be opened.
		return bitmap;
	}
	
	public static byte[] changeBitmapToData(final Bitmap bitmap) throws Exception{
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 80, so the bytes are lossy and transparency is lost.
		bitmap.compress(CompressFormat.JPEG, 80, outputStream);
		return outputStream.toByteArray();
	}
	
    public static boolean saveDataToStorage(final byte[] inputData, final String filename) throws Exception{
		FileOutputStream outputStream = null;
		try {
			// Any exception while opening or writing returns false, yet the finally block still
			// runs and can throw from close.
			outputStream = new FileOutputStream(filename);
			outputStream.write(inputData);
		} catch(Exception e){
			return false;
		}finally{
			if(outputStream != null){
				outputStream.close();
			}
		}	
		return true;
	}
	
	public static Bitmap getBitmapFromURL(final String urlString) {
		Bitmap bitmap;
		HttpURLConnection connection = null;
	    try {
	        final URL url = new URL(urlString);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        final InputStream input = connection.getInputStream();
	        // Any IOException from connecting or reading is printed and turned into a null result.
	        // The connection is disconnected in finally whether or not reading succeeded.
	        bitmap = BitmapFactory.decodeStream(input);
	        input.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	        bitmap = null;
	    } finally {
	        if (connection != null) {
	            connection.disconnect();
	        }
	    }
	    return bitmap;
	}

}
