package com.daltetec.com.xichuangzhu.post;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the full-screen pager of posts opens (no posts are handed to it, so its list is empty).
 */
@RunWith(RobolectricTestRunner.class)
public class PostSlipperActivityTest {

    @Test
    public void opensWithAnEmptyPager() {
        PostSlipperActivity page = Robolectric.buildActivity(PostSlipperActivity.class).setup().visible().get();
        RecyclerView pager = page.findViewById(R.id.rv);
        assertEquals(0, pager.getAdapter().getItemCount());
    }
}
