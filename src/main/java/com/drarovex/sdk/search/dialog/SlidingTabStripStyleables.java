/*
 * Collects the resource ids of the SlidingTabStrip styleable under short names. ATTRS is the
 * attribute array to pass to obtainStyledAttributes, and each other constant is the index of one
 * attribute in the resulting TypedArray.
 */
package com.drarovex.sdk.search.dialog;

import com.daltetec.com.xichuangzhu.R;

/**
 * The styleable attributes of SlidingTabStrip (declare-styleable "SlidingTabStrip" in res/values).
 */
final class SlidingTabStripStyleables {
    /**
     * Holds constants only; the private constructors prevent instances.
     */
    private SlidingTabStripStyleables() {
    }

    static final class Styleable {
        private Styleable() {
        }

        static final class SlidingTabStyleable {
            /**
             * These values come from the generated R class, so renaming an attribute in the
             * declare-styleable resource needs the matching change here.
             */
            static final int[] ATTRS = R.styleable.SlidingTabStrip;
            static final int INDICATOR_COLOR = R.styleable.SlidingTabStrip_pstsIndicatorColor;
            static final int UNDERLINE_COLOR = R.styleable.SlidingTabStrip_pstsUnderlineColor;
            static final int DIVIDER_COLOR = R.styleable.SlidingTabStrip_pstsDividerColor;
            static final int INDICATOR_HEIGHT = R.styleable.SlidingTabStrip_pstsIndicatorHeight;
            static final int UNDERLINE_HEIGHT = R.styleable.SlidingTabStrip_pstsUnderlineHeight;
            static final int DIVIDER_PADDING = R.styleable.SlidingTabStrip_pstsDividerPadding;
            static final int TAB_PADDING_LEFT = R.styleable.SlidingTabStrip_pstsTabPaddingLeft;
            static final int TAB_PADDING_RIGHT = R.styleable.SlidingTabStrip_pstsTabPaddingRight;
            static final int SHOULD_EXPAND = R.styleable.SlidingTabStrip_pstsShouldExpand;
            static final int SCROLL_OFFSET = R.styleable.SlidingTabStrip_pstsScrollOffset;

            private SlidingTabStyleable() {
            }
        }
    }
}
