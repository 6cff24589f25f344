package com.daltetec.com.xichuangzhu.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * FlowLayout (tag rows of the poem page, colour palettes): children wrap to a new row when the
 * next one does not fit, and a tapped item reports the index it was added with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowLayoutTest {

    @Test
    public void wrapsRowsAndReportsTappedIndex() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        List<Integer> clicked = new ArrayList<>();
        flow.setOnItemClick(clicked::add);
        View[] items = new View[3];
        for (int i = 0; i < 3; i++) {
            items[i] = new View(flow.getContext());
            items[i].setLayoutParams(new FlowLayout.LayoutParams(40, 20));
            flow.addItemView(items[i], i);
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());

        // Two 40 px items fit in 100 px; the third starts the second row.
        assertEquals(40, flow.getMeasuredHeight());
        assertEquals(40, items[1].getLeft());
        assertEquals(0, items[2].getLeft());
        assertEquals(20, items[2].getTop());

        items[2].performClick();
        assertEquals(List.of(2), clicked);
    }
}
