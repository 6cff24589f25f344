/*
 * Feeds a text character by character into two caller-owned lists in pages of 50, and sets up
 * color swatches and short show/hide animations for views. loadCurrentPage cleans the text and
 * fills the lists up to the current page. Each loadNextPage call then appends one more page and
 * notifies the listener. populateColorPickers builds swatch rows from the ColorItem palettes and
 * routes taps to the OnWordSelectListener. The animation helpers move views by relative 100 px
 * steps, so hide and show calls must pair up to bring a view back to its start offset.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;

import java.util.List;
import java.util.regex.Pattern;

public class TextPager {

    private OnWordSelectListener listener;
    private String text;
    /**
     * 1-based count of loaded pages: loadCurrentPage fills up to this page and loadNextPage
     * advances it by one.
     */
    private int pageNumber = 1;
    private int charsPerPage = 50;

    public TextPager(OnWordSelectListener listener, String text) {
        this.listener = listener;
        this.text = text;
    }

    /**
     * Fades to transparent over 100 ms and sets GONE only when the fade ends; a cancelled fade
     * leaves visibility as it was. The listener is cleared on end so a later animation on the same
     * animator does not rerun this end action.
     */
    public void fadeOutAndHide(final View view) {
        final ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.setDuration(100L).alpha(0.0f).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationCancel(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
                view.setVisibility(View.GONE);
                animator.setListener(null);
            }

            @Override
            public void onAnimationStart(View view) {
            }
        }).start();
    }

    /**
     * The dark palette fills flowLayout and the light palette fills flowLayout2. Taps on
     * flowLayout report the dark item through onLightColorSelected, and taps on flowLayout2 report
     * the light item through onDarkColorSelected. The tap position indexes the captured palette
     * list directly, matching the index each view was added with.
     */
    public void populateColorPickers(Context context, FlowLayout flowLayout, FlowLayout flowLayout2) {
        final List<ColorItem> darkPalette = ColorItem.getDarkPalette();
        for (int i = 0; i < darkPalette.size(); i++) {
            ColorItem colorItem = darkPalette.get(i);
            View itemView = LayoutInflater.from(context).inflate(R.layout.paint_color_item, flowLayout, false);
            FrameLayout frameLayout = itemView.findViewById(R.id.color_item_layout);
            ImageView imageView = itemView.findViewById(R.id.iv_mask);
            // The -1 entry gets the fixed paint_color_item fill and a visible mask image, while
            // other entries show their own color with the mask hidden. mutate() gives this swatch
            // its own drawable state, so recoloring does not leak into other views sharing the
            // background.
            if (colorItem.getColor() == -1) {
                ((GradientDrawable) frameLayout.getBackground().mutate()).setColor(context.getResources().getColor(R.color.paint_color_item));
                imageView.setImageResource(R.color.write_bg);
            } else {
                ((GradientDrawable) frameLayout.getBackground().mutate()).setColor(colorItem.getColor());
                imageView.setVisibility(View.GONE);
            }
            flowLayout.addItemView(itemView, i);
        }
        flowLayout.setOnItemClick(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (TextPager.this.listener != null) {
                    TextPager.this.listener.onLightColorSelected(darkPalette.get(position));
                }
            }
        });
        final List<ColorItem> lightPalette = ColorItem.getLightPalette();
        for (int i = 0; i < lightPalette.size(); i++) {
            ColorItem colorItem = lightPalette.get(i);
            View itemView = LayoutInflater.from(context).inflate(R.layout.brush_color_item, flowLayout2, false);
            FrameLayout frameLayout = itemView.findViewById(R.id.color_item_layout);
            ImageView imageView = itemView.findViewById(R.id.iv_mask);
            if (colorItem.getColor() == -1) {
                frameLayout.setBackgroundColor(context.getResources().getColor(R.color.paint_color_item));
                imageView.setImageResource(R.color.write_bg);
            } else {
                frameLayout.setBackgroundColor(colorItem.getColor());
                imageView.setVisibility(View.GONE);
            }
            flowLayout2.addItemView(itemView, i);
        }
        flowLayout2.setOnItemClick(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (TextPager.this.listener != null) {
                    TextPager.this.listener.onDarkColorSelected(lightPalette.get(position));
                }
            }
        });
    }

    public void loadNextPage(List<String> list, List<String> list2) {
        LogUtils.e("more----" + this.pageNumber);
        // Runs only while characters remain past the loaded pages. With 120 characters, the first
        // call moves to page 2 and loads indices 50–99, and the next moves to page 3 and loads
        // 100–119 with the end clamped. A further call does nothing because 150 ≥ 120.
        // loadCurrentPage must run first so the indices refer to the cleaned text.
        if (this.charsPerPage * this.pageNumber < this.text.length()) {
            this.pageNumber = ++this.pageNumber;
            int end = this.charsPerPage * this.pageNumber;
            if (this.text != null && this.text.length() > 0) {
                if (end >= this.text.length()) {
                    end = this.text.length();
                }
                for (int i = (this.pageNumber - 1) * this.charsPerPage; i < end; i = i + 1) {
                    String substring = this.text.substring(i, i + 1);
                    if (CommonUtils2.containsSpecialChars(substring) && list2.size() > 0) {
                        String str = list2.get(list2.size() - 1);
                        if (str.contains("-")) {
                            list2.set(list2.size() - 1, str + substring);
                        } else {
                            list2.set(list2.size() - 1, str + "-" + substring);
                        }
                    } else {
                        list2.add(substring);
                        list.add(substring);
                    }
                    // Fires once per processed character, whether it was merged or added.
                    if (this.listener != null) {
                        this.listener.onTextChanged();
                    }
                }
            }
        }
    }

    public void loadCurrentPage(List<String> list, List<String> list2) {
        // Empty or null text is replaced with a fixed default string so the lists get some
        // content.
        if (TextUtils.isEmpty(this.text)) {
            this.text = "西窗烛";
        }
        try {
            // Removes every whitespace character (\s also covers tabs and line breaks), so page
            // indices count only visible characters. If the regex throws, the text stays as it
            // was.
            this.text = Pattern.compile("\\s*|\t|\r|\n").matcher(this.text).replaceAll("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.text != null && this.text.length() > 0) {
            int end = this.charsPerPage * this.pageNumber;
            if (end >= this.text.length()) {
                end = this.text.length();
            }
            for (int i = 0; i < end; i++) {
                String substring = this.text.substring(i, i + 1);
                // A character flagged by containsSpecialChars is glued to the last list2 entry
                // instead of getting its own; only the first glue adds a "-". For example, a last
                // entry "A" followed by flagged "x" then "y" becomes "A-x", then "A-xy". Merged
                // characters never enter list, and when list2 is empty a flagged character goes
                // into both lists.
                if (CommonUtils2.containsSpecialChars(substring) && list2.size() > 0) {
                    String str = list2.get(list2.size() - 1);
                    if (str.contains("-")) {
                        list2.set(list2.size() - 1, str + substring);
                    } else {
                        list2.set(list2.size() - 1, str + "-" + substring);
                    }
                } else {
                    list2.add(substring);
                    list.add(substring);
                }
            }
        }
    }

    /**
     * Sets VISIBLE only when the fade ends, so a GONE view stays hidden during the fade and then
     * appears at full opacity.
     */
    public void fadeIn(final View view) {
        final ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.setDuration(100L).alpha(1.0f).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationCancel(View view2) {
            }

            @Override
            public void onAnimationEnd(View view2) {
                view2.setVisibility(View.VISIBLE);
                animator.setListener(null);
            }

            @Override
            public void onAnimationStart(View view2) {
            }
        }).start();
    }

    /**
     * Moves the view up 100 px from its current offset while fading to half opacity, then sets
     * GONE; slideInRight's +100 px move undoes the offset.
     */
    public void slideOutAndHide(final View view) {
        final ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.setDuration(100L).translationYBy(-100.0f).alpha(0.5f).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationCancel(View view2) {
            }

            @Override
            public void onAnimationEnd(View view2) {
                view2.setVisibility(View.GONE);
                animator.setListener(null);
            }

            @Override
            public void onAnimationStart(View view2) {
            }
        }).start();
    }

    /**
     * Only shifts the view up 100 px; it neither fades nor hides it.
     */
    public void slideOutLeft(View view) {
        ViewCompat.animate(view).setDuration(100L).translationYBy(-100.0f).start();
    }

    /**
     * The view becomes visible at once, then moves down 100 px while fading to full opacity.
     */
    public void slideInRight(View view) {
        ViewCompat.animate(view).setDuration(100L).translationYBy(100.0f).alpha(1.0f).start();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * If view is showing, it is slid out and the others are left alone. Otherwise any visible
     * view2 or view3 is slid out first and view slides in, leaving view as the only one of the
     * three shown.
     */
    public void switchVisibleView(View view, View view2, View view3) {
        if (view.getVisibility() == View.VISIBLE) {
            slideOutAndHide(view);
            return;
        }
        if (view2.getVisibility() == View.VISIBLE) {
            slideOutAndHide(view2);
        }
        if (view3.getVisibility() == View.VISIBLE) {
            slideOutAndHide(view3);
        }
        slideInRight(view);
    }
}
