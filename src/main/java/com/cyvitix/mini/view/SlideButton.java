/*
 * Draws an on/off switch as two background drawables split at a slider's center, with optional
 * labels, and moves the slider by taps, drags or animated Scroller runs. mSliderPosition is the
 * slider's left edge: 0 when checked and mWidth - mSliderWidth when unchecked. setChecked,
 * onMeasure and onTouchEvent write it, while draw reads the Scroller's current x until a run
 * finishes. Because draw asks for no further frames, a Handler runnable invalidates the view every
 * mInterval milliseconds while it is attached. Construction throws unless the three required
 * drawable attributes are set.
 */
package com.cyvitix.mini.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.Scroller;

import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.util.ViewUtil;

@TargetApi(4)
public class SlideButton extends CompoundButton {

  /**
   * Touch modes. TOUCHED is a press outside the slider, which toggles on release. TOUCHED_SLIDER
   * is a press on the slider, and any move turns it into DRAGGING.
   */
  private static final int NONE = 0;
  private static final int TOUCHED = 1;
  private static final int TOUCHED_SLIDER = 2;
  private static final int DRAGGING = 3;

  int mMode = NONE;

  Context mContext;
  int mWidth;
  int mHeight;
  float mPrevX = 0;
  /**
   * Slider width in pixels, not taken from the slider drawable. Both end positions, the touch hit
   * test and isSliderState depend on it.
   */
  int mSliderWidth = 40;
  Drawable mOnBackgroundDrawable;
  Drawable mOffBackgroundDrawable;
  Drawable mSliderDrawable;
  Drawable mDraggedSliderDrawable;
  Rect mOnBackgroundRect;
  Rect mOffBackgroundRect;
  Rect mSliderRect;
  Rect mDraggedSliderRect;
  Scroller mScroller;
  int mSliderPosition;
  /**
   * Label size in pixels: 24 without a textSize attribute, otherwise the value parsed in init.
   */
  float mTextSize = 24;
  Paint mOnTextPaint;
  String mOnText;
  int mOnTextWidth;
  int mOnTextHeight;
  Paint mOffTextPaint;
  String mOffText;
  int mOffTextWidth;
  Paint mOnCheckedTextPaint;
  Paint mOffCheckedTextPaint;
  boolean mIsTextOnTop = true;
  private int mInterval = 20;
  private final Handler mHandler = new Handler();
  /** Repeats invalidate while the view is attached; see init. */
  private Runnable mStatusChecker;

  public SlideButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public SlideButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context ctx, AttributeSet attrs) {
    mContext = ctx;
    Resources res = mContext.getResources();
    // The three ids read with a null namespace are required, and a missing one throws.
    int offBackgroundId = attrs.getAttributeResourceValue(null, "offBackgroundResId", 0);
    if(offBackgroundId == 0) {
      throw new IllegalStateException("offBackgroundResId is not set.");
    }
    mOffBackgroundDrawable = res.getDrawable(offBackgroundId);
    int onBackgroundResId = attrs.getAttributeResourceValue(null, "onBackgroundResId", 0);
    if(onBackgroundResId == 0) {
      throw new IllegalStateException("onBackgroundResId is not set.");
    }
    mOnBackgroundDrawable = res.getDrawable(onBackgroundResId);
    int sliderResId = attrs.getAttributeResourceValue(null, "sliderResId", 0);
    if(sliderResId == 0) {
      throw new IllegalStateException("sliderResId is not set.");
    }
    mSliderDrawable = res.getDrawable(sliderResId);
    int draggedSliderResId = attrs.getAttributeResourceValue(null, "draggedSliderResId", 0);
    // Without draggedSliderResId the dragged slider reuses the normal drawable, so dragging looks
    // the same.
    if(draggedSliderResId != 0) {
      mDraggedSliderDrawable = res.getDrawable(draggedSliderResId);
    } else {
      mDraggedSliderDrawable = mSliderDrawable;
    }
    mIsTextOnTop = ViewUtil.getAttributeBoolean(res, attrs, null, "drawTextOnTop", true);

    // These rects are reshaped on every draw. Only left, right and bottom are set there, so each
    // top keeps the drawable's initial bounds.
    mOnBackgroundRect = mOnBackgroundDrawable.getBounds();
    mOffBackgroundRect = mOffBackgroundDrawable.getBounds();
    mSliderRect = mSliderDrawable.getBounds();
    mDraggedSliderRect = mDraggedSliderDrawable.getBounds();

    final String textSizeValue = ViewUtil.getAttributeString(res, attrs, null, "textSize");
    if(StringUtil.isNotBlank(textSizeValue)) {
      Resources resources;
      if(getContext() == null) {
        resources = Resources.getSystem();
      } else {
        resources = getContext().getResources();
      }

      // The suffix is stripped and converted. With no suffix the number is used as raw pixels. Any
      // other suffix, for example "12mm", stays in the string, so parseFloat throws
      // NumberFormatException.
      int unit = -1;
      String tmpValue = textSizeValue;
      if(tmpValue.endsWith("px")) {
        unit = TypedValue.COMPLEX_UNIT_PX;
        tmpValue = tmpValue.replace("px", "");
      } else if(tmpValue.endsWith("sp")) {
        unit = TypedValue.COMPLEX_UNIT_SP;
        tmpValue = tmpValue.replace("sp", "");
      } else if(tmpValue.endsWith("pt")) {
        unit = TypedValue.COMPLEX_UNIT_PT;
        tmpValue = tmpValue.replace("pt", "");
      } else if(tmpValue.endsWith("dip")) {
        unit = TypedValue.COMPLEX_UNIT_DIP;
        tmpValue = tmpValue.replace("dip", "");
      } else if(tmpValue.endsWith("dp")) {
        unit = TypedValue.COMPLEX_UNIT_DIP;
        tmpValue = tmpValue.replace("dp", "");
      }

      // Example: "12dp" becomes 12, and with density 2 applyDimension gives 24 pixels. "18" stays
      // 18 pixels.
      mTextSize = Float.parseFloat(tmpValue);
      if(unit != -1) {
        mTextSize = TypedValue.applyDimension(unit, mTextSize, resources.getDisplayMetrics());
      }
    } else {
      mTextSize = 24;
    }

    mOffText = ViewUtil.getAttributeString(res, attrs, null, "offText");
    if(mOffText != null) {
      mOffTextPaint = new Paint();
      mOffTextPaint.setAntiAlias(true);
      mOffTextPaint.setTextSize(mTextSize);
      mOffTextPaint.setColor(ViewUtil.getAttributeColor(res, attrs, null, "offTextColor", -1));
      // Half the measured width, so drawText can center the label on three quarters of the view
      // width.
      mOffTextWidth = (int)(mOffTextPaint.measureText(mOffText) / 2);

      mOffCheckedTextPaint = new Paint();
      mOffCheckedTextPaint.setAntiAlias(true);
      mOffCheckedTextPaint.setTextSize(mTextSize);
      mOffCheckedTextPaint.setColor(ViewUtil.getAttributeColor(res, attrs, null, "offCheckedTextColor", -1));
    }
    mOnText = ViewUtil.getAttributeString(res, attrs, null, "onText");
    if(mOnText != null) {
      mOnTextPaint = new Paint();
      mOnTextPaint.setAntiAlias(true);
      mOnTextPaint.setTextSize(mTextSize);
      mOnTextPaint.setColor(ViewUtil.getAttributeColor(res, attrs, null, "onTextColor", -1));
      mOnTextWidth = (int)(mOnTextPaint.measureText(mOnText) / 2);

      Paint.FontMetrics fontMetrics = mOnTextPaint.getFontMetrics();
      // Example: ascent -20 and descent 5 give (int)(-7.5) = -7, so drawText places the baseline 7
      // pixels below the vertical middle.
      mOnTextHeight = (int)((fontMetrics.descent + fontMetrics.ascent) / 2);

      mOnCheckedTextPaint = new Paint();
      mOnCheckedTextPaint.setAntiAlias(true);
      mOnCheckedTextPaint.setTextSize(mTextSize);
      mOnCheckedTextPaint.setColor(ViewUtil.getAttributeColor(res, attrs, null, "onCheckedTextColor", -1));
    }

    mScroller = new Scroller(mContext);
    // mWidth is still 0 here, so the real end position is set later by onMeasure. forceFinished
    // makes the first draw show the final position without animating.
    setChecked(isChecked());
    mScroller.forceFinished(true);

    // draw never requests another frame, so this repeating invalidate is what moves the Scroller
    // animation forward. mInterval is read on each repost, so setInterval takes effect on the next
    // tick. It stops when the view is detached and starts again when it is attached.
    mStatusChecker = new Runnable() {

      @Override
      public void run() {
        if(mHandler != null) {
          SlideButton.this.invalidate();
          mHandler.postDelayed(this, mInterval);
        }
      }
    };

    mHandler.postDelayed(mStatusChecker, mInterval);

  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Removing first keeps a single repeating chain, because init already posted one and the view
    // can be attached again.
    mHandler.removeCallbacks(mStatusChecker);
    mHandler.postDelayed(mStatusChecker, mInterval);
  }

  @Override
  protected void onDetachedFromWindow() {
    mHandler.removeCallbacks(mStatusChecker);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Measuring snaps the slider to the end that matches the checked state, so a size change drops
    // any partly dragged position.
    mHeight = getMeasuredHeight();
    mWidth = getMeasuredWidth();
    if(isChecked()) {
      mSliderPosition = 0;
    } else {
      mSliderPosition = mWidth - mSliderWidth;
    }
  }

  @Override
  public void draw(Canvas canvas) {
    int sliderPosition;
    // During a Scroller run its current x is drawn, while mSliderPosition already holds the end
    // point.
    if(mScroller.isFinished()) {
      sliderPosition = mSliderPosition;
    } else {
      mScroller.computeScrollOffset();
      sliderPosition = mScroller.getCurrX();
    }

    // The split point is the slider center: the on background ends there and the off background
    // runs from it to mWidth. Example: slider width 40 at position 60 gives center 80.
    int center = sliderPosition + (mSliderWidth / 2);
    mOnBackgroundRect.right = center;
    mOnBackgroundRect.bottom = mHeight;

    mOffBackgroundRect.left = center;
    mOffBackgroundRect.bottom = mHeight;
    mOffBackgroundRect.right = mWidth;

    // The off part is drawn first and the on part over it.
    mOffBackgroundDrawable.draw(canvas);
    mOnBackgroundDrawable.draw(canvas);

    // When mIsTextOnTop is set, the labels are drawn after the slider so it cannot cover them.
    if(mIsTextOnTop) {
      drawSlider(canvas, sliderPosition);
      drawText(canvas);
    } else {
      drawText(canvas);
      drawSlider(canvas, sliderPosition);
    }
  }

  private void drawSlider(Canvas canvas, int sliderPosition) {
    // The dragged drawable is used only in DRAGGING mode, so the normal look returns as soon as
    // the touch ends.
    if(mMode == DRAGGING) {
      mDraggedSliderRect.left = sliderPosition;
      mDraggedSliderRect.bottom = mHeight;
      mDraggedSliderRect.right = sliderPosition + mSliderWidth;
      mDraggedSliderDrawable.draw(canvas);
    } else {
      mSliderRect.left = sliderPosition;
      mSliderRect.bottom = mHeight;
      mSliderRect.right = sliderPosition + mSliderWidth;
      mSliderDrawable.draw(canvas);
    }
  }

  private void drawText(Canvas canvas) {
    // While the slider is in the left half, the on label uses its checked paint and the off label
    // its plain paint; otherwise each label swaps to its other paint.
    boolean sliderState = isSliderState();
    if(mOnText != null) {
      // The labels are centered at one and three quarters of the width, and both use the vertical
      // offset taken from the on label's font metrics.
      canvas.drawText(mOnText, ((mWidth / 4) - mOnTextWidth), (mHeight / 2) - mOnTextHeight, sliderState ? mOnCheckedTextPaint : mOnTextPaint);
    }
    if(mOffText != null) {
      canvas.drawText(mOffText, (3 * mWidth / 4) - mOffTextWidth, (mHeight / 2) - mOnTextHeight, sliderState ? mOffTextPaint : mOffCheckedTextPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch(event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        mPrevX = event.getX();
        // Only a press strictly inside the slider's current span counts; its edge pixels do not.
        if(mSliderPosition < mPrevX && mPrevX < mSliderPosition + mSliderWidth) {
          mMode = TOUCHED_SLIDER;
        } else {
          mMode = TOUCHED;
        }
        break;

      case MotionEvent.ACTION_UP:
      // A cancel settles a drag the same way as a release, but toggles nothing on a tap.
      case MotionEvent.ACTION_CANCEL:
        switch(mMode) {
          case TOUCHED:
          case TOUCHED_SLIDER:
            // A tap toggles only on a real release.
            if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
              setChecked(!isChecked());
            }
            break;
          case DRAGGING:
            // After a drag the state follows the side where the slider was released, and
            // setChecked then animates it the rest of the way.
            if(isSliderState()) {
              setChecked(true);
            } else {
              setChecked(false);
            }
            break;
          default:
            // do nothing
        }
        mMode = NONE;
        break;
      case MotionEvent.ACTION_MOVE:
        // A press that began off the slider never drags. Any other move, even one with no prior
        // press, switches to dragging.
        if(mMode != TOUCHED) {
          mMode = DRAGGING;
          // Stopping the run keeps draw from showing the Scroller position instead of the
          // finger's.
          if(!mScroller.isFinished()) {
            mScroller.abortAnimation();
          }

          float currentX = event.getX();
          float distance = currentX - mPrevX;
          mPrevX = currentX;
          // The int cast drops each event's fractional movement. The result is clamped to
          // 0..mWidth - mSliderWidth. Example: width 200, slider 40, position 150 moved by +30
          // gives 180, cut to 160.
          mSliderPosition = (int)(mSliderPosition + distance);
          if(mSliderPosition < 0) {
            mSliderPosition = 0;
            break;
          }
          int maxWidth = mWidth - mSliderWidth;
          if(mSliderPosition > maxWidth) {
            mSliderPosition = maxWidth;
            break;
          }
        }
        break;
    }
    // Returning true for every action keeps the following MOVE and UP events coming to this view.
    return true;
  }

  private boolean isSliderState() {
    // True when the slider center is left of the middle. Example: width 200, slider 40: position
    // 79 gives 198 < 200, so true; position 80 gives 200, so false.
    return (mSliderPosition * 2 + mSliderWidth) < mWidth;
  }

  /**
   * With scroll false the run is finished at once, so the next draw jumps straight to the end.
   */
  public void setChecked(boolean checked, boolean scroll) {
    setChecked(checked);
    if(!scroll) {
      mScroller.forceFinished(true);
    }
  }

  @Override
  public void setChecked(boolean checked) {
    super.setChecked(checked);
    // setChecked can run during superclass construction, before init creates mScroller.
    if(mScroller != null) {
      if(!mScroller.isFinished()) {
        mScroller.abortAnimation();
      }
      if(checked) {
        // The run starts at the current offset and ends at 0 or at mWidth - mSliderWidth. Example:
        // width 200, slider 40, unchecking at 30 scrolls by 130 to 160. mSliderPosition takes the
        // final x at once, so touches and isSliderState see the target while draw still animates.
        mScroller.startScroll(mSliderPosition, 0, 0 - mSliderPosition, 0);
      } else {
        mScroller.startScroll(mSliderPosition, 0, mWidth - mSliderWidth - mSliderPosition, 0);
      }
      mScroller.computeScrollOffset();
      mSliderPosition = mScroller.getFinalX();
    }
  }

  public void setTextOnTop(boolean isTextOnTop) {
    mIsTextOnTop = isTextOnTop;
  }

  /**
   * The current mSliderPosition is not recomputed until onMeasure or setChecked runs.
   */
  public void setSliderWidth(int sliderWidth) {
    mSliderWidth = sliderWidth;
  }

  public void setInterval(int interval) {
    mInterval = interval;
  }
}
