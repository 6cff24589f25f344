/*
 * Horizontal tab bar built from a list of title strings. setTitles stores the list and
 * populateTabs rebuilds one TextView per title inside a single LinearLayout child, then
 * updateTabStyles applies padding, size, typeface and colour. onDraw paints an indicator under the
 * selected tab, an underline across the whole row and dividers between tabs. The selection changes
 * by a tab click, which notifies the listener, or by setTabIndex, and the selected index is kept
 * through instance state saving.
 */
package com.drarovex.sdk.search.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class SlidingTabStrip extends HorizontalScrollView {
  /**
   * The constructor reads index 0, the text size, from this array.
   */
  private static final int[] TEXT_ATTRS = new int[]{android.R.attr.textSize, android.R.attr.textColor};
  private final Paint rectPaint;
  private final Paint dividerPaint;
  /**
   * Index of the selected tab; onDraw reads the container child at this index, so it must stay
   * below tabCount whenever there are tabs.
   */
  private int selectedPosition = 0;
  /**
   * Blend weight between the selected tab and the next one; onDraw moves the indicator that share
   * of the way.
   */
  private float selectionOffset = 0.0F;
  private int indicatorColor = 0;
  private int underlineColor = -1;
  private int dividerColor = 0;
  private int selectedTextColor = -1;
  private int textColor = -1426063361;
  private boolean shouldExpand = false;
  private int scrollOffset = 52;
  private int indicatorHeight = 2;
  private int underlineHeight = 1;
  private int dividerPadding = 0;
  private int tabPaddingLeft = 0;
  private int tabPaddingRight = 32;
  private int indicatorStrokeWidth = 1;
  private int textSize = 14;
  private Typeface typeface = null;
  private int typefaceStyle = 0;
  /**
   * The child of this scroll view that holds the tabs in title order, so a child index equals a
   * tab position.
   */
  private LinearLayout tabsContainer;
  private List<String> titles;
  private Locale locale;
  /**
   * Set by populateTabs; styling and drawing loop to this count, not to the container's child
   * count.
   */
  private int tabCount;
  /**
   * Shared by all tabs: wrap-content width, or with shouldExpand zero width and weight 1, so the
   * tabs split the row evenly.
   */
  private LinearLayout.LayoutParams defaultTabLayoutParams;
  private LinearLayout.LayoutParams expandedTabLayoutParams;
  SlidingTabStrip.OnTabSelectedIndexListener listener;

  public SlidingTabStrip(Context context) {
    this(context, null);
  }

  public SlidingTabStrip(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Stretches the container to at least the viewport width so expanded tabs can fill it; drawing
    // stays enabled because onDraw paints the indicator.
    this.setFillViewport(true);
    this.setWillNotDraw(false);
    this.tabsContainer = new LinearLayout(context);
    this.tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
    this.tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    this.addView(this.tabsContainer);
    DisplayMetrics dm = this.getResources().getDisplayMetrics();
    // The field defaults are dp and sp and are converted to px here. Styled
    // values read afterwards are already px. Example: scrollOffset 52 at density 2.0 becomes 104.
    this.scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.scrollOffset, dm);
    this.indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.indicatorHeight, dm);
    this.underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.underlineHeight, dm);
    this.dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.dividerPadding, dm);
    this.tabPaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.tabPaddingLeft, dm);
    this.tabPaddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.tabPaddingRight, dm);
    this.indicatorStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.indicatorStrokeWidth, dm);
    this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.textSize, dm);
    // android:textSize, when set, replaces the converted sp default.
    TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
    this.textSize = a.getDimensionPixelSize(0, this.textSize);
    a.recycle();
    // Attributes missing from the style keep the defaults computed above.
    a = context.obtainStyledAttributes(attrs, SlidingTabStripStyleables.Styleable.SlidingTabStyleable.ATTRS);
    this.indicatorColor = a.getColor(SlidingTabStripStyleables.Styleable.SlidingTabStyleable.INDICATOR_COLOR, this.indicatorColor);
    this.underlineColor = a.getColor(SlidingTabStripStyleables.Styleable.SlidingTabStyleable.UNDERLINE_COLOR, this.underlineColor);
    this.dividerColor = a.getColor(SlidingTabStripStyleables.Styleable.SlidingTabStyleable.DIVIDER_COLOR, this.dividerColor);
    this.indicatorHeight = a.getDimensionPixelSize(SlidingTabStripStyleables.Styleable.SlidingTabStyleable.INDICATOR_HEIGHT, this.indicatorHeight);
    this.underlineHeight = a.getDimensionPixelSize(SlidingTabStripStyleables.Styleable.SlidingTabStyleable.UNDERLINE_HEIGHT, this.underlineHeight);
    this.dividerPadding = a.getDimensionPixelSize(SlidingTabStripStyleables.Styleable.SlidingTabStyleable.DIVIDER_PADDING, this.dividerPadding);
    this.tabPaddingLeft = a.getDimensionPixelSize(SlidingTabStripStyleables.Styleable.SlidingTabStyleable.TAB_PADDING_LEFT, this.tabPaddingLeft);
    this.tabPaddingRight = a.getDimensionPixelSize(SlidingTabStripStyleables.Styleable.SlidingTabStyleable.TAB_PADDING_RIGHT, this.tabPaddingRight);
    this.shouldExpand = a.getBoolean(SlidingTabStripStyleables.Styleable.SlidingTabStyleable.SHOULD_EXPAND, this.shouldExpand);
    this.scrollOffset = a.getDimensionPixelSize(SlidingTabStripStyleables.Styleable.SlidingTabStyleable.SCROLL_OFFSET, this.scrollOffset);
    a.recycle();
    this.rectPaint = new Paint();
    this.rectPaint.setAntiAlias(true);
    this.rectPaint.setStyle(Paint.Style.FILL);
    this.dividerPaint = new Paint();
    this.dividerPaint.setAntiAlias(true);
    // The divider width comes from indicatorStrokeWidth, which has no styled attribute.
    this.dividerPaint.setStrokeWidth(this.indicatorStrokeWidth);
    this.defaultTabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    this.expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
    if (this.locale == null) {
      this.locale = this.getResources().getConfiguration().locale;
    }
  }

  private void addTabView(final int position, View tabView) {
    tabView.setFocusable(true);
    tabView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A click on the tab already selected does nothing. The listener runs before
        // selectedPosition changes, so a setTabIndex call from inside it is then overwritten by
        // this click's position.
        if (SlidingTabStrip.this.selectedPosition != position) {
          if (listener != null) {
            listener.onTabSelected(position);
          }
          SlidingTabStrip.this.selectedPosition = position;
          SlidingTabStrip.this.requestLayout();
          SlidingTabStrip.this.updateTabStyles();
        }

      }
    });
    tabView.setPadding(this.tabPaddingLeft, 0, this.tabPaddingRight, 0);
    // shouldExpand is read here as each tab is added, so a later change affects only tabs built by
    // the next populateTabs.
    this.tabsContainer.addView(tabView, position, this.shouldExpand ? this.expandedTabLayoutParams : this.defaultTabLayoutParams);
  }

  private void addTextTab(int position, String title) {
    TextView textView = new TextView(this.getContext());
    textView.setText(title);
    textView.setGravity(Gravity.START);
    textView.setSingleLine();
    this.addTabView(position, textView);
  }

  /**
   * Restyles the first tabCount children; the size is applied in px because textSize already holds
   * px, and only the selected index gets selectedTextColor.
   */
  private void updateTabStyles() {
    for (int i = 0; i < this.tabCount; ++i) {
      View v = this.tabsContainer.getChildAt(i);
      v.setPadding(this.tabPaddingLeft, 0, this.tabPaddingRight, 0);
      if (v instanceof TextView) {
        TextView tab = (TextView) v;
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        tab.setTypeface(this.typeface, this.typefaceStyle);
        tab.setTextColor(this.selectedPosition == i ? this.selectedTextColor : this.textColor);
      }
    }

  }

  /**
   * titles must have been set first, or size() throws on null. selectedPosition is not reset here,
   * so it must still be below the new count before drawing.
   */
  public void populateTabs() {
    this.tabsContainer.removeAllViews();
    this.tabCount = this.titles.size();
    for (int i = 0; i < this.tabCount; ++i) {
      this.addTextTab(i, titles.get(i));
    }

    this.updateTabStyles();
  }

  public int getDividerColor() {
    return this.dividerColor;
  }

  public int getDividerPadding() {
    return this.dividerPadding;
  }

  public int getIndicatorColor() {
    return this.indicatorColor;
  }

  public int getIndicatorHeight() {
    return this.indicatorHeight;
  }

  public int getScrollOffset() {
    return this.scrollOffset;
  }

  public boolean getShouldExpand() {
    return this.shouldExpand;
  }

  public int getTabPaddingLeft() {
    return this.tabPaddingLeft;
  }

  public int getTabPaddingRight() {
    return this.tabPaddingRight;
  }


  public int getTextSize() {
    return this.textSize;
  }

  public int getUnderlineColor() {
    return this.underlineColor;
  }

  public int getUnderlineHeight() {
    return this.underlineHeight;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Nothing is drawn in the layout editor or with no tabs, since there would be no child to
    // read.
    if (!this.isInEditMode() && this.tabCount != 0) {
      int height = this.getHeight();
      this.rectPaint.setColor(this.indicatorColor);
      View currentTab = this.tabsContainer.getChildAt(this.selectedPosition);
      float lineLeft = currentTab.getLeft();
      float lineRight = currentTab.getRight();
      // The last tab has no next tab, so no blend. Example: offset 0.25, this tab's left 0 and the
      // next tab's left 200 give 0.25 * 200 + 0.75 * 0 = 50 as the indicator's left.
      if (this.selectionOffset > 0.0F && this.selectedPosition < this.tabCount - 1) {
        View nextTab = this.tabsContainer.getChildAt(this.selectedPosition + 1);
        float nextTabLeft = nextTab.getLeft();
        float nextTabRight = nextTab.getRight();
        lineLeft = this.selectionOffset * nextTabLeft + (1.0F - this.selectionOffset) * lineLeft;
        lineRight = this.selectionOffset * nextTabRight + (1.0F - this.selectionOffset) * lineRight;
      }

      canvas.drawRect(lineLeft, height - this.indicatorHeight, lineRight, height, this.rectPaint);
      // The underline is drawn after the indicator, so where both overlap its colour covers it;
      // with the default 2 dp indicator and 1 dp underline only the upper half of the indicator
      // shows its own colour.
      this.rectPaint.setColor(this.underlineColor);
      canvas.drawRect(0.0F, height - this.underlineHeight, this.tabsContainer.getWidth(), height, this.rectPaint);
      this.dividerPaint.setColor(this.dividerColor);
      // One divider at the right edge of each tab but the last, inset by dividerPadding at top and
      // bottom.
      for (int i = 0; i < this.tabCount - 1; ++i) {
        View tab = this.tabsContainer.getChildAt(i);
        canvas.drawLine(tab.getRight(), this.dividerPadding, tab.getRight(), height - this.dividerPadding, this.dividerPaint);
      }

    }
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // The cast expects the state built by onSaveInstanceState; only the selected index is restored
    // from it.
    SlidingTabStrip.SavedState savedState = (SlidingTabStrip.SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    this.selectedPosition = savedState.tabIndex;
    this.requestLayout();
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    SlidingTabStrip.SavedState savedState = new SlidingTabStrip.SavedState(superState);
    savedState.tabIndex = this.selectedPosition;
    return savedState;
  }

  /**
   * Setters that only affect onDraw just invalidate; those for tab padding, text size and typeface
   * restyle the existing tabs instead.
   */
  public void setDividerColor(int dividerColor) {
    this.dividerColor = dividerColor;
    this.invalidate();
  }

  /**
   * The resource id is resolved to a colour value before storing.
   */
  public void setDividerColorResource(int dividerColorResource) {
    this.dividerColor = this.getResources().getColor(dividerColorResource);
    this.invalidate();
  }

  public void setDividerPadding(int dividerPaddingPx) {
    this.dividerPadding = dividerPaddingPx;
    this.invalidate();
  }

  public void setIndicatorColor(int indicatorColor) {
    this.indicatorColor = indicatorColor;
    this.invalidate();
  }

  public void setIndicatorColorResource(int indicatorColorResource) {
    this.indicatorColor = this.getResources().getColor(indicatorColorResource);
    this.invalidate();
  }

  public void setIndicatorHeight(int indicatorLineHeightPx) {
    this.indicatorHeight = indicatorLineHeightPx;
    this.invalidate();
  }

  public void setOnTabSelectedIndexListener(SlidingTabStrip.OnTabSelectedIndexListener listener) {
    this.listener = listener;
  }

  public void setScrollOffset(int scrollOffsetPx) {
    this.scrollOffset = scrollOffsetPx;
    this.invalidate();
  }

  public void setShouldExpand(boolean shouldExpand) {
    this.shouldExpand = shouldExpand;
    this.requestLayout();
  }

  /**
   * Unlike a tab click, this applies even when the index is unchanged and does not call the
   * listener.
   */
  public void setTabIndex(int tabIndex, boolean isFromTab) {
    this.selectedPosition = tabIndex;
    this.requestLayout();
    this.updateTabStyles();
  }

  public void setTabPaddingLeft(int tabPaddingLeftPx) {
    this.tabPaddingLeft = tabPaddingLeftPx;
    this.updateTabStyles();
  }

  public void setTabPaddingRight(int tabPaddingRightPx) {
    this.tabPaddingRight = tabPaddingRightPx;
    this.updateTabStyles();
  }

  public void setTextSize(int textSizePx) {
    this.textSize = textSizePx;
    this.updateTabStyles();
  }

  /**
   * The list is kept and the tabs are rebuilt from it at once; a later change to the list shows
   * only after populateTabs.
   */
  public void setTitles(List<String> titles) {
    this.titles = titles;
    this.populateTabs();
  }

  public void setTypeface(Typeface typeface, int style) {
    this.typeface = typeface;
    this.typefaceStyle = style;
    this.updateTabStyles();
  }

  public void setUnderlineColor(int underlineColor) {
    this.underlineColor = underlineColor;
    this.invalidate();
  }

  public void setUnderlineColorResource(int underlineColorResource) {
    this.underlineColor = this.getResources().getColor(underlineColorResource);
    this.invalidate();
  }

  public void setUnderlineHeight(int underlineHeightPx) {
    this.underlineHeight = underlineHeightPx;
    this.invalidate();
  }

  /**
   * Receives the new index, only on tab clicks.
   */
  public interface OnTabSelectedIndexListener {
    void onTabSelected(int tabIndex);
  }

  /**
   * Carries the selected index on top of the superclass view state.
   */
  static class SavedState extends View.BaseSavedState {
    /**
     * Parcelable needs this static CREATOR to rebuild the state from a parcel.
     */
    public static final Parcelable.Creator<SlidingTabStrip.SavedState> CREATOR = new Parcelable.Creator<SlidingTabStrip.SavedState>() {
      @Override
      public SlidingTabStrip.SavedState createFromParcel(Parcel in) {
        return new SlidingTabStrip.SavedState(in);
      }

      @Override
      public SlidingTabStrip.SavedState[] newArray(int size) {
        return new SlidingTabStrip.SavedState[size];
      }
    };
    int tabIndex;

    public SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      // Read after the superclass fields, in the order writeToParcel writes them; both sides must
      // change together.
      this.tabIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(this.tabIndex);
    }
  }
}
