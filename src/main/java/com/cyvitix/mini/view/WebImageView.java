/*
 * Shows an image fetched by URI inside a ViewSwitcher that holds one ImageView. show clears the
 * view, then either displays a cached bitmap at once or starts a LoadTask. The task's bytes go
 * through ImageConverter.onPreCache, and its result goes through onPreShow before setResultImage
 * displays it. All instances share one memory cache, unless the cache attribute is "file", which
 * gives a view its own FileCache. mTask and mIsDisplayed together decide whether becoming visible
 * starts a new load.
 */
package com.cyvitix.mini.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.cyvitix.mini.activity.GalleryActivity;
import com.cyvitix.mini.cache.ExpiringCache;
import com.cyvitix.mini.cache.FileCache;
import com.cyvitix.mini.cache.MemoryCache;
import com.cyvitix.mini.task.CachedHttpTask;
import com.cyvitix.mini.util.BitmapUtil;

import java.util.concurrent.RejectedExecutionException;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * setUriで指定したURIの画像を表示する。maxImageWidthを超えるサイズの場合、maxImageWidthにリサイズする
 */
public class WebImageView extends ViewSwitcher {
  /**
   * Static, so every view that uses the memory cache shares its URI-keyed entries.
   */
  private static final ExpiringCache<Bitmap> sMemoryCache = new MemoryCache<Bitmap>();

  /** デコード時の画像幅の最大値 */
  public int maxImageWidth = 480;
  ImageView mImageView;
  String mUri;
  private ExpiringCache<Bitmap> mCache;
  int mDefaultImageId = 0;
  Context mContext;
  long mMaxAge = 21600000L; // 6時間
  /**
   * Set once an image or the default image is shown. onVisibilityChanged reloads only while it is
   * false.
   */
  boolean mIsDisplayed = false;

  private OnLoadListener mOnLoadListener;

  LoadTask mTask;

  ImageConverter mImageConverter;

  /**
   * Only the value "true" turns on pinch zoom in setResultImage.
   */
  String pinchName;

  /**
   * 画像の変換処理を提供するクラス
   */
  public static class ImageConverter {

    WebImageView mWebImageView;

    public ImageConverter(WebImageView webImageView) {
      super();
      this.mWebImageView = webImageView;
    }

    public Bitmap onPreCache(byte[] imageBytes) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.RGB_565; // 一度に大きなデータを読み込むとOOMになるので緩和
      options.inPurgeable = true; // OOM対象
      Bitmap img = BitmapUtil.getBitmap(imageBytes, options);
      // The source size comes from options after BitmapUtil.getBitmap, and only images wider than
      // maxImageWidth are scaled.
      int imgWidth = options.outWidth;
      int imgHeight = options.outHeight;
      // maxImageWidthを超える場合はリサイズ
      if(imgWidth > mWebImageView.maxImageWidth) {
        // The aspect ratio is kept. Example: 1200x900 with a limit of 480 gives 900 * 480 / 1200 =
        // 360, so 480x360.
        int resizedHeight = imgHeight * mWebImageView.maxImageWidth / imgWidth;
        img = BitmapUtil.resize(img, mWebImageView.maxImageWidth, resizedHeight);
      }

      return img;
    }

    /**
     * Returns the bitmap unchanged. A subclass passed to setImageConverter can override it.
     */
    public Bitmap onPreShow(Bitmap cached) {
      return cached;
    }

  }

  /**
   * 非同期でURIを読み込んでsetResultImageを呼び出すクラス
   */
  static final class LoadTask extends CachedHttpTask<Bitmap> {

    WebImageView view;

    @Override
    protected final Bitmap parseBytes(byte[] bytes) {
      // show always creates a converter before it starts a task, so view.mImageConverter is set
      // here.
      return view.mImageConverter.onPreCache(bytes);
    }

    @Override
    protected final void onPostExecute(Bitmap result) {
      // A null result still reaches setResultImage, which then shows the default image.
      result = view.mImageConverter.onPreShow(result);
      view.setResultImage(result, false);
    }

    LoadTask(ExpiringCache<Bitmap> pCache, WebImageView pView) {
      super(pCache);
      view = pView;
      // The TTL is copied when the task is built, so setMaxAge affects only later loads.
      cacheTtl = view.mMaxAge;
    }
  }

  public WebImageView(Context aContext) {
    super(aContext);
    mImageView = new ImageView(aContext);
    // Without attributes this view always uses the shared memory cache and no pinch zoom.
    mCache = sMemoryCache;
    init(aContext);
  }

  public WebImageView(Context aContext, AttributeSet aAttrs) {
    super(aContext, aAttrs);
    // loadAttrs runs before the ImageView exists and sets only the cache, the pinch name and the
    // default image id.
    loadAttrs(aContext, aAttrs);
    mImageView = new ImageView(aContext, aAttrs);
    init(aContext);
  }

  protected void loadAttrs(Context pContext, AttributeSet pAttrs) {
    final String cacheType = pAttrs.getAttributeValue(null, "cache");
    pinchName = pAttrs.getAttributeValue(null, "pinch");
    if("file".equals(cacheType)) {
      // JPEG is used unless compressFormat is "png", and quality is 100 when not given.
      Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
      if("png".equals(pAttrs.getAttributeValue(null, "compressFormat"))) {
        format = Bitmap.CompressFormat.PNG;
      }
      int quality = pAttrs.getAttributeIntValue(null, "quality", 100);
      mCache = new FileCache<Bitmap>(pContext, new FileCache.BitmapFileCodec(format, quality));
    } else {
      mCache = sMemoryCache;
    }
    final int defaultImageId = pAttrs.getAttributeResourceValue(null, "defaultImageId", 0);
    if(defaultImageId != 0) {
      mDefaultImageId = defaultImageId;
    }
  }

  protected void init(Context context) {
    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    mImageView.setLayoutParams(fl);
    addView(mImageView);
  }

  public void show(Context context) {
    this.mContext = context;
    show();
  }

  public void show() {
    // Clearing first cancels any load still running for the previous URI and resets mIsDisplayed.
    clearImage();

    // Created only when missing, so a converter given to setImageConverter is kept.
    if(mImageConverter == null) {
      mImageConverter = new ImageConverter(this);
    }

    if(mUri != null) {
      Bitmap bmp = mCache.get(mUri);
      if(bmp == null) {
        try {
          mTask = new LoadTask(mCache, this);
          mTask.execute(mUri); // キャッシュから読み込めなかった場合はURLから読み込む
        } catch(RejectedExecutionException e) {
          // エラーが発生した場合、1秒待って再取得
          Runnable runnable = new Runnable() {

            @Override
            public void run() {
              show(); // 再度拒否された場合も、ここでまた1秒後に再取得する
            }
          };
          // UIスレッドで実行
          postDelayed(runnable, 1000);
        }
      } else {
        // A cache hit is shown synchronously and marked as cached, so no in-animation is used.
        setResultImage(bmp, true);
        mIsDisplayed = true;
      }
    } else {
      // Image 切り替え準備
      showDefaultImage();
      mIsDisplayed = true;
    }
  }

  @SuppressWarnings("deprecation")
  void setResultImage(final Bitmap bitmap, boolean isCached) {
    // On null, mIsDisplayed stays false, so becoming visible again can retry the load.
    if(bitmap == null) {
      showDefaultImage();
    } else {

      if(isCached) {
        // With pinch zoom, a PhotoViewAttacher wraps the ImageView after the bitmap is set. Taps
        // toggle the action bar only when mContext, set by show(Context), is a GalleryActivity.
        if(pinchName != null && "true".equals(pinchName)) {
          PhotoViewAttacher attacher = new PhotoViewAttacher(mImageView);
          mImageView.setImageBitmap(bitmap);
          attacher.update();

          if (mContext != null && mContext instanceof GalleryActivity) {
            final GalleryActivity activity = (GalleryActivity) mContext;
            attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
              @Override public void onViewTap(View view, float x, float y) {
                activity.toggleActionBar();
              }
            });
          }
        } else {
          mImageView.setImageBitmap(bitmap);
        }
      } else {
        if(pinchName != null && "true".equals(pinchName)) {
          PhotoViewAttacher attacher = new PhotoViewAttacher(mImageView);
          mImageView.setImageBitmap(bitmap);
          attacher.update();

          if (mContext != null && mContext instanceof GalleryActivity) {
            final GalleryActivity activity = (GalleryActivity) mContext;
            attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
              @Override public void onViewTap(View view, float x, float y) {
                activity.toggleActionBar();
              }
            });
          }
        } else {
          mImageView.setImageBitmap(bitmap);
        }
      }

      mIsDisplayed = true;
    }

    // A cache hit clears the in-animation; otherwise the current one is set again unchanged.
    if(isCached) {
      setInAnimation(null);
    } else {
      setInAnimation(getInAnimation());
    }
    mTask = null; // タスクをクリアしておき、次回も実行できるようにする
    // The listener hears every result, including a null bitmap.
    if(mOnLoadListener != null) {
      mOnLoadListener.onLoad(bitmap);
    }
  }

  private void showDefaultImage() {
    // With no default id, or one whose resource is missing, the image is cleared.
    if(mDefaultImageId == 0) {
      mImageView.setImageBitmap(null);
    } else {
      try {
        mImageView.setImageDrawable(getResources().getDrawable(mDefaultImageId));
      } catch(Resources.NotFoundException ignore) { // リソースが見つからなければクリア
        mImageView.setImageBitmap(null);
      }
    }
  }

  private void clearImage() {
    mImageView.setImageBitmap(null);
    // 非同期の場合、キャンセルしておく
    if(mTask != null) {
      mTask.cancel(true);
      mTask = null;
    }
    mIsDisplayed = false;

  }

  public void setUri(String aUri) {
    // Only stores the URI; show must be called to load it.
    mUri = aUri;
  }

  public String getUri() {
    return mUri;
  }

  public void setDefaultImageId(int defaultImageId) {
    this.mDefaultImageId = defaultImageId;
  }

  public void setOnLoadListener(OnLoadListener aOnLoadListener) {
    mOnLoadListener = aOnLoadListener;
  }

  public void setMaxAge(long aMaxAge) {
    mMaxAge = aMaxAge;
  }

  public void setMaxImageWidth(int maxImageWidth) {
    this.maxImageWidth = maxImageWidth;
  }

  /**
   * キャッシュを返す
   */
  public ExpiringCache<Bitmap> getCache() {
    return mCache;
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    if(visibility == View.VISIBLE) {
      // Loads only while nothing is shown and no task is pending, so repeated visibility changes
      // do not start duplicate loads.
      if(!mIsDisplayed && mTask == null) {
        show();
      }
    }
  }

  public void setImageConverter(ImageConverter aImageConverter) {
    mImageConverter = aImageConverter;
  }

  public interface OnLoadListener {
    public void onLoad(Bitmap aBitmap);
  }
}
