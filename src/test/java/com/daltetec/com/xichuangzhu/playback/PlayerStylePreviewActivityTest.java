package com.daltetec.com.xichuangzhu.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: the player style preview (opened from the speech settings sheet by
 * PlayerStylePreviewActivity.start) shows the current style; applying a free style saves it and
 * closes; a premium style is refused to a user who is not a premium member.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStylePreviewActivityTest {

    private ActivityController<PlayerStylePreviewActivity> open() {
        return Robolectric.buildActivity(PlayerStylePreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerStylePreviewActivity.class)).setup();
    }

    @Test
    public void showsTheCurrentStyleAndAppliesAFreeOne() throws Exception {
        ActivityController<PlayerStylePreviewActivity> c = open();
        PlayerStylePreviewActivity activity = c.get();
        TextView subtitle = activity.findViewById(R.id.subtitle_view);
        Screens.waitFor(() -> subtitle.getText().length() > 0);
        assertEquals("旋转的光盘封面", subtitle.getText().toString());
        // the disc style's card shows its spinning cover, not the record player of the record styles
        ViewPager2 pager = activity.findViewById(R.id.style_pager);
        View card = ((androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0))
                .findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        assertTrue(card.findViewById(R.id.disc_cover).isShown());
        assertFalse(card.findViewById(R.id.record_view).isShown());

        ((ViewPager2) activity.findViewById(R.id.style_pager)).setCurrentItem(2, false);
        Screens.waitFor(() -> "卡片式播放页".equals(subtitle.getText().toString()));
        assertEquals("卡片式播放页", subtitle.getText().toString());
        // the card style's title is drawn in a colour that reads on its card (light on the dark default card)
        View cardPage = ((androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(2).itemView;
        double text = androidx.core.graphics.ColorUtils.calculateLuminance(((TextView) cardPage.findViewById(R.id.title_label)).getCurrentTextColor());
        double ground = androidx.core.graphics.ColorUtils.calculateLuminance(
                ((androidx.cardview.widget.CardView) cardPage.findViewById(R.id.style_card)).getCardBackgroundColor().getDefaultColor());
        assertTrue("title " + text + " on card " + ground, Math.abs(text - ground) > 0.4);
        activity.findViewById(R.id.apply_button).performClick();
        assertEquals(2, PlayerStyleUtils.getStyle(activity));
        assertTrue(activity.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void aPremiumStyleIsNotAppliedForANonMember() {
        ActivityController<PlayerStylePreviewActivity> c = open();
        PlayerStylePreviewActivity activity = c.get();
        ((ViewPager2) activity.findViewById(R.id.style_pager)).setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.apply_button).performClick();
        assertEquals(PlayerStyleUtils.DEFAULT_STYLE, PlayerStyleUtils.getStyle(activity));
        assertFalse(activity.isFinishing());
        c.pause().stop().destroy();
    }
}
