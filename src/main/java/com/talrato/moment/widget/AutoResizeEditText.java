package com.talrato.moment.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.talrato.moment.base.Logger;

/**
 * EditText that sets its text size to the largest size that fits its measured area, searched
 * between the minimum size and the requested size.
 */
public class AutoResizeEditText extends AppCompatEditText {
  /**
   * Interface for testing the fit of the text in given rectangle.
   */
  private interface SizeTester {
    /**
     * Tests the content fit in the available space.
     *
     * @param suggestedSize Size of text to be tested
     * @param availableSpace available space in which text must fit
     * @return an integer < 0 if text fits in the available space, but might be bigger </br>
     *         0 if text ends up with the exact available space </br>
     *         > 0 if text must be smaller
     */
    int testSize(int suggestedSize, RectF availableSpace);
  }

  private final RectF availableSpace = new RectF();
  private final SparseIntArray sizeCache = new SparseIntArray();
  private SizeTester sizeTester;
  private float textSize;
  private float minTextSize;
  private TextPaint textPaint;
  private int maxLines;
  private float lineSpacingMultiplier = 1.0f;
  private float lineSpacingExtra = 0.0f;
  private boolean sizeCacheEnabled = true;
  private boolean initialized = false;
  private int textWidth;

  public AutoResizeEditText(Context context) {
    this(context, null, 0);
  }

  public AutoResizeEditText(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AutoResizeEditText(
      final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);

    // Default lower limit is 12sp, converted to pixels.
    minTextSize =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

    textSize = getTextSize();
    // 0 means nothing set a line count during the superclass constructor; -1 then means no line
    // limit.
    if (maxLines == 0) {
      maxLines = -1;
    }

    sizeTester =
        new SizeTester() {
          final RectF bounds = new RectF();

          @Override
          @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
          public int testSize(final int suggestedSize, final RectF availableSpace) {
            textPaint.setTextSize(suggestedSize);
            String text = getText().toString();
            // Single line: font spacing by unwrapped text width. Multi-line: wrap to textWidth and
            // fail early when the line count exceeds maxLines.
            if (getMaxLines() == 1) {
              bounds.bottom = textPaint.getFontSpacing();
              bounds.right = textPaint.measureText(text);
            } else {
              StaticLayout layout = new StaticLayout(
                  text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
              Logger.debug("NLN", "Current Lines = " + Integer.toString(layout.getLineCount()));
              Logger.debug("NLN", "Max Lines = " + Integer.toString(getMaxLines()));
              if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                return 1;
              }
              bounds.bottom = layout.getHeight();
              int max = -1;
              for (int i = 0; i < layout.getLineCount(); i++) {
                if (max < layout.getLineWidth(i)) {
                  max = (int) layout.getLineWidth(i);
                }
              }
              bounds.right = max;
            }

            // Moving the bounds to the origin makes contains() compare sizes only. This tester
            // never returns 0.
            bounds.offsetTo(0, 0);
            if (availableSpace.contains(bounds)) {
              return -1;
            }

            return 1;
          }
        };

    // Set last, so resize calls made during the superclass constructor, before sizeTester exists,
    // return early.
    initialized = true;
  }

  @Override
  public void setTypeface(Typeface tf) {
    if (textPaint == null) {
      textPaint = new TextPaint(getPaint());
    }
    textPaint.setTypeface(tf);
    super.setTypeface(tf);
  }

  @Override
  public void setTextSize(final float size) {
    // A new requested size changes the upper search bound, so cached fits no longer apply.
    setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
  }

  @Override
  public void setMaxLines(final int maxLines) {
    super.setMaxLines(maxLines);
    this.maxLines = maxLines;
    refitText();
  }

  @Override
  public int getMaxLines() {
    return maxLines;
  }

  @Override
  public void setSingleLine() {
    super.setSingleLine();
    maxLines = 1;
    refitText();
  }

  @Override
  public void setSingleLine(final boolean singleLine) {
    super.setSingleLine(singleLine);

    if (singleLine) {
      maxLines = 1;
    } else {
      maxLines = -1;
    }

    refitText();
  }

  @Override
  public void setLines(final int lines) {
    super.setLines(lines);
    maxLines = lines;
    refitText();
  }

  @Override
  public void setTextSize(final int unit, final float size) {
    Context context = getContext();
    Resources r;

    if (context == null) {
      r = Resources.getSystem();
    } else {
      r = context.getResources();
    }

    textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    sizeCache.clear();
    resizeText();
  }

  /**
   * Stored for the multi-line test layout only; a change does not trigger a refit.
   */
  @Override
  public void setLineSpacing(final float add, final float mult) {
    super.setLineSpacing(add, mult);
    lineSpacingMultiplier = mult;
    lineSpacingExtra = add;
  }

  /**
   * Set the lower text size limit and refit the text.
   */
  public void setMinTextSize(final float minTextSize) {
    this.minTextSize = minTextSize;
    refitText();
  }

  private void refitText() {
    if (initialized) {
      sizeCache.clear();
    }
    resizeText();
  }

  private void resizeText() {
    if (!initialized) {
      return;
    }
    // Search range is minTextSize to textSize - 1, in whole pixels.
    final int startSize = (int) minTextSize;
    final int heightLimit =
        getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
    textWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

    // Before measurement the width is 0, so nothing is fitted until onSizeChanged triggers a
    // refit.
    if (textWidth <= 0) {
      return;
    }

    availableSpace.right = textWidth;
    availableSpace.bottom = heightLimit;
    // Going through super skips the overrides above, so textSize stays the upper bound for later
    // fits.
    super.setTextSize(
        TypedValue.COMPLEX_UNIT_PX,
        cachedFitSize(startSize, (int) textSize, sizeTester, availableSpace));
  }

  /**
   * Enables or disables size caching. The cache is keyed by the text length.
   *
   * @param enable enable the size cache
   */
  public void setEnableSizeCache(final boolean enable) {
    sizeCacheEnabled = enable;
    sizeCache.clear();
    resizeText();
  }

  /**
   * Finds the text size that fits into the given rectangle, using the size
   * cache when it is enabled.
   *
   * @param start starting text size to test with.
   * @param end ending text size to test with.
   * @param sizeTester interface used to check if the text could be rendered
   *                   in the given rectangle with the provided text size.
   * @param availableSpace the rectangle into which the text must fit.
   * @return the desired text size to fit entirely into this rectangle.
   */
  private int cachedFitSize(final int start, final int end, final SizeTester sizeTester,
                            final RectF availableSpace) {
    if (!sizeCacheEnabled) {
      return binarySearchSize(start, end, sizeTester, availableSpace);
    }

    String text = getText().toString();
    // The key is text length only, so texts of equal length share one size. A stored 0 counts as
    // not cached.
    int key = text == null ? 0 : text.length();
    int size = sizeCache.get(key);

    if (size != 0) {
      return size;
    }

    size = binarySearchSize(start, end, sizeTester, availableSpace);
    sizeCache.put(key, size);
    return size;
  }

  private int binarySearchSize(final int start, final int end, final SizeTester sizeTester, final RectF availableSpace) {
    int lastBest = start;
    int lower = start;
    int upper = end - 1;
    int mid;
    int dir;
    while (lower <= upper) {
      // The unsigned shift keeps the midpoint non-negative even if the sum overflows.
      mid = (lower + upper) >>> 1;
      dir = sizeTester.testSize(mid, availableSpace);

      if (dir < 0) {
        lastBest = lower;
        lower = mid + 1;
      } else if (dir > 0) {
        upper = mid - 1;
        lastBest = Math.max(upper, start);
      } else {
        return mid;
      }
    }
    return lastBest;
  }

  @Override
  protected void onTextChanged(
      final CharSequence text, final int start, final int before, final int after) {
    super.onTextChanged(text, start, before, after);
    resizeText();
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    // The cache is cleared on every size change because cached sizes depend on the available area;
    // refitting happens only when width or height really changed.
    sizeCache.clear();
    super.onSizeChanged(w, h, oldw, oldh);

    if (w != oldw || h != oldh) {
      refitText();
    }
  }
}
