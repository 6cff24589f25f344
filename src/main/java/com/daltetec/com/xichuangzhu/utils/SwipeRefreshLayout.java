/*
 * Extends the AndroidX pull-to-refresh layout with a "load more" gesture at the end of a child
 * list. dispatchTouchEvent tracks raw Y from down to up. When the finger has moved at least 100 px
 * upward and the child cannot scroll further down, it marks loading and calls the OnLoadListener;
 * every event is still passed to the superclass. The scrollable child is found on first layout or
 * set through setChildView. The flags isLoading, noMoreData, canLoad and itemCountCheck gate the
 * gesture, and the caller must clear isLoading through setLoading after its load finishes, or no
 * further load starts.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    /**
     * The scrollable child used for the bottom and item-count checks; it may be a ListView, a
     * ScrollView or a RecyclerView.
     */
    private View listView;
    private OnLoadListener onLoadListener;
    private boolean isLoading = false;
    private int touchSlop;
    private boolean canLoad = true;
    private boolean itemCountCheck = true;
    /**
     * Set when the caller reports there is nothing more to load; setRefreshing and setChildView
     * clear it.
     */
    private boolean noMoreData = false;
    /**
     * touchLastY stays 0 until a move event arrives, which marks a gesture with no movement.
     */
    private int touchStartY, touchLastY;

    public interface OnLoadListener {
        void onLoad();
    }

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    private void getListView() {
        int childs = this.getChildCount();
        for (int i = 0; i < childs; i++) {
            final View childView = getChildAt(i);
            // If more than one child qualifies, the last one wins.
            if (childView instanceof ListView || childView instanceof ScrollView || childView instanceof RecyclerView) {
                this.listView = getChildAt(i);
            }
        }
        if(listView instanceof RecyclerView){
            // Only a RecyclerView gets this listener, and it replaces any touch listener set on it
            // earlier.
            listView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While isRefreshing() is true, touches on the RecyclerView are consumed here and
                    // never reach the list.
                    if(isRefreshing()){
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 检测RecyclerView是否滚动到底部
     */
    private boolean isRecyclerViewAtBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        
        // 获取可滚动范围和当前偏移量
        int scrollRange = recyclerView.computeVerticalScrollRange();
        int scrollOffset = recyclerView.computeVerticalScrollOffset();
        int extent = recyclerView.computeVerticalScrollExtent();
        
        // 如果可滚动范围 <= 扩展区域 + 偏移量，说明已经到底部
        return (scrollOffset + extent) >= scrollRange;
    }

    /**
     * Returns true when the check is turned off, when the child is neither a ListView nor a
     * RecyclerView, or when there are at least 10 items. A missing adapter throws inside the try
     * and yields false.
     */
    private boolean hasEnoughItems() {
        if (!itemCountCheck) {
            return true;
        }
        try {
            if (listView instanceof ListView) {
                ListView lv = (ListView) listView;
                ListAdapter adapter = lv.getAdapter();
                int count = adapter.getCount();
                return count >= 10;
            } else if (listView instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) listView;
                RecyclerView.Adapter adapter = rv.getAdapter();
                int count = adapter.getItemCount();
                return count >= 10;
            }
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // touchLastY is reset so that a tap with no movement never triggers a load.
                touchStartY = (int) ev.getRawY();
                touchLastY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                touchLastY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if(touchLastY > 0){
                    // Positive when the finger moved up. A touch down at 800 and a move to 650
                    // before release give 150, which passes the 100 px threshold.
                    int mode = touchStartY - touchLastY;
                    if (mode >= 100 && !isLoading
                            && !canChildScrollDown() && !noMoreData && hasEnoughItems() && canLoad && !this.isRefreshing()) {
                        // Marks loading and keeps noMoreData false before the listener runs, so
                        // further swipes are ignored until setLoading(false, ...) is called.
                        setLoading(true, false);
                        if (onLoadListener != null) {
                            onLoadListener.onLoad();
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The event always continues to the normal refresh handling, whether or not a load
        // started.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search runs on each layout only until a child is found; setChildView can set one
        // before that happens.
        if (null == this.listView) {
            getListView();
        }
    }

    public void setCanUp(boolean canUp) {
        this.canLoad = canUp;
    }

    public void setColors() {
        this.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    public void setEmpty(boolean b) {
        this.noMoreData = b;
    }

    /**
     * The second argument sets noMoreData, and passing true also shows the "暂无更多数据" toast.
     */
    public void setLoading(boolean loading, boolean b) {
        isLoading = loading;
        noMoreData = b;
        if (b) {
            ToastUtils.showMessage("暂无更多数据");
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener1) {
        onLoadListener = onLoadListener1;
    }

    @Override
    public void setRefreshing(boolean b) {
        this.noMoreData = false;
        if (b) {
            // Before the spinner shows, its end offset is set to 24 dp from the top, converted to
            // pixels.
            setProgressViewOffset(false, 0, CommonUtils2.dpToPx(getContext(), 24.0F));
        }
        super.setRefreshing(b);
    }

    public void setChildView(View view) {
        this.noMoreData = false;
        this.listView = view;
    }

    public boolean canChildScrollDown() {
        // With no child found this returns true, which blocks the load-more gesture.
        return null == this.listView || listView.canScrollVertically(1);
    }

    public void setLoadEnabled(boolean flag){
        this.itemCountCheck = flag;
    }
}
