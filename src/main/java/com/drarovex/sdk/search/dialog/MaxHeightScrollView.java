/*
 * ScrollView whose measured height can be capped at maxHeight pixels; the default of -1, like any
 * value not above zero, leaves the parent's height spec untouched.
 */
package com.drarovex.sdk.search.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {
  private int maxHeight = -1;

  public MaxHeightScrollView(Context context) {
    super(context);
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public int getMaxHeight() {
    return this.maxHeight;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int mHeightMeasureSpec = heightMeasureSpec;
    // The cap replaces the parent's spec with AT_MOST, so the view may be measured up to maxHeight
    // even where the parent offered a different bound.
    if (this.maxHeight > 0) {
      mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.AT_MOST);
    }

    super.onMeasure(widthMeasureSpec, mHeightMeasureSpec);
  }

  public void setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
  }

  /**
   * Takes dp and stores truncated px: 101 at density 1.5 gives 151.
   */
  public void setMaxHeightDensity(int maxHeight) {
    DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
    float density = displayMetrics.density;
    this.maxHeight = (int) (maxHeight * density);
  }
}
