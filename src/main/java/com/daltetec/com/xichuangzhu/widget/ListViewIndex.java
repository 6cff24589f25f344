/*
 * Draws a vertical strip of index labels and reports which label a finger is over. setItems and
 * onSizeChanged take one eighth of the height as a top margin and split what is left evenly among
 * the items. onDraw centers each label horizontally and records a full-width touch Rect for it in
 * labelRects. dispatchTouchEvent searches those rects on down and move events and tells the
 * OnIndexTouchListener the label and its list position.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListViewIndex extends View {
    private Paint paint;
    private List<IndexItem> items;
    /**
     * Rect equality is by coordinates, so redrawing with the same geometry overwrites entries
     * instead of adding new ones.
     */
    private Map<Rect, String> labelRects;
    private float indexTextHeight;
    private float indexGap;

    private float viewHeight;
    private float itemHeight;
    private int topMargin = 0;

    public ListViewIndex(Context context) {
        super(context);
        this.initView();
    }

    public ListViewIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public ListViewIndex(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListViewIndex(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView();
    }

    private void initView() {
        LogUtils.e("ListViewIndex：init");
        items = new ArrayList<IndexItem>();
        labelRects = new HashMap<Rect, String>();

        paint = new Paint();
        paint.setAntiAlias(true);

        Typeface font = Typeface.DEFAULT_BOLD;
        paint.setTypeface(font);

        paint.setColor(Color.parseColor("#0c80ff"));
        // Sizes scale with screen density: at density 3 the text is 33px and the gap 36px.
        paint.setTextSize(11 * getResources().getDisplayMetrics().density);
        indexTextHeight = (float) measureTextHeight(paint.getTextSize());
        indexGap = 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * Returns descent minus ascent, rounded up, for a fresh Paint at the given size, not for the
     * bold paint used to draw.
     */
    public int measureTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    /**
     * Before the first layout viewHeight is 0, so margin and item height come out 0 here;
     * onSizeChanged later recomputes both from the current items.
     */
    public void setItems(List<IndexItem> items) {
        this.items = items;
        topMargin = (int) (viewHeight / 8.0f);
        // Example: an 800px view gives topMargin 100, and 20 items share the middle 600px, so
        // itemHeight is 30.
        itemHeight = (viewHeight - topMargin * 2) / items.size();
        // Drops touch areas from the previous list; onDraw rebuilds them on the next draw.
        labelRects.clear();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int indexStartLocation = topMargin;
        int index = 0;
        for (IndexItem item : items) {
            String label = item.getText();
            float xPos = (getMeasuredWidth() - paint.measureText(label, 0, label.length())) / 2;

            // The baseline sits 10px below each slot's start: with topMargin 100 and itemHeight
            // 30, index 2 is drawn at y 170.
            float yPos = indexStartLocation + index * itemHeight + 10;
            canvas.drawText(label, xPos, yPos, paint);
            // 记录该索引的触摸区域
            Rect rect = new Rect(
                    0,
                    (int) (indexStartLocation + index * itemHeight - itemHeight),
                    getMeasuredWidth(),
                    (int) (indexStartLocation + index * itemHeight));
            labelRects.put(rect, label);
            index++;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
        topMargin = (int) (viewHeight / 8.0f);
        itemHeight = (viewHeight - topMargin * 2) / items.size();
        labelRects.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * super is not called, so onTouchEvent is never reached from here, and returning true consumes
     * every event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float x1 = ev.getX();
                float y1 = ev.getY();
                Set<Rect> set = labelRects.keySet();
                // Each rect containing the point fires the listener, and it fires again on every
                // move event, even inside the same label.
                for (Rect rect : set) {
                    // 判断是否触摸了该索引
                    if (rect.contains((int) x1, (int) y1)) {
                        String sectionLabel = labelRects.get(rect);
                        int selectedPosition = 0;
                        // If several items share the label, the last one's position wins; if none
                        // match, 0 is reported.
                        for (IndexItem item : items) {
                            if (item.getText().equals(sectionLabel)) {
                                selectedPosition = item.getPosition();
                            }
                        }
                        if (null != indexListener) {
                            indexListener.onLetterSelected(sectionLabel);
                            indexListener.onPositionSelected(selectedPosition);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return true;
    }

    private OnIndexTouchListener indexListener;

    public void setOnIndexTouchListener(OnIndexTouchListener listener) {
        this.indexListener = listener;
    }

    public interface OnIndexTouchListener {
        void onLetterSelected(String letter);

        void onPositionSelected(int section);
    }

    /**
     * Pairs a drawn label with the int passed to onPositionSelected when that label is touched.
     */
    public static class IndexItem {
        private String text;
        private int position;

        public IndexItem(String text, int position) {
            this.text = text;
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public String getText() {
            return text;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
