/*
 * Drives a SwipeRefreshLayout with synthetic touches on a plain child view and counts load
 * callbacks. A drag up of 200 px, from y=900 to y=700, fires one load. After setLoading(false,
 * false), a down and up at one point must not fire another.
 */
package com.daltetec.com.xichuangzhu.utils;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {

    /** An upward drag at the list's end loads more; a plain tap after it does not. */
    @Test
    public void tapAfterADragLoadsNothing() {
        SwipeRefreshLayout layout = new SwipeRefreshLayout(RuntimeEnvironment.getApplication());
        View list = new View(RuntimeEnvironment.getApplication());
        layout.addView(list);
        layout.setChildView(list);
        // A one-slot array lets the lambda bump the count.
        int[] loads = {0};
        layout.setOnLoadListener(() -> loads[0]++);
        touch(layout, MotionEvent.ACTION_DOWN, 900);
        touch(layout, MotionEvent.ACTION_MOVE, 700);
        touch(layout, MotionEvent.ACTION_UP, 700);
        assertEquals(1, loads[0]);
        layout.setLoading(false, false);
        touch(layout, MotionEvent.ACTION_DOWN, 1000);
        touch(layout, MotionEvent.ACTION_UP, 1000);
        assertEquals(1, loads[0]);
    }

    private static void touch(View view, int action, float y) {
        // Every event has zero times, x=100 and no meta state, so only the action and y vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }
}
