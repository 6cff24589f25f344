package com.daltetec.com.xichuangzhu.handpractice;

import static com.daltetec.com.xichuangzhu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.utils.AppConstants;

import com.daltetec.com.xichuangzhu.brush.BrushActivity;
import com.daltetec.com.xichuangzhu.utils.ActivityLauncher;
import com.daltetec.com.xichuangzhu.utils.GlMaxTextureSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Jobs of hand practice and brush drawing: the writing screen as a work page opens it
 * (ActivityLauncher.openHandWriting with the text), the tablet screen and its two modes, and the
 * brush screen's width bar and its 清空. Their pen views ask OpenGL for the largest texture, which
 * Robolectric has no driver for: the shadow below answers that query.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HandPracticeTest.ShadowGlMaxTextureSize.class,
        instrumentedPackages = "com.daltetec.com.xichuangzhu.utils.GlMaxTextureSize")
public class HandPracticeTest {

    @Implements(GlMaxTextureSize.class)
    public static class ShadowGlMaxTextureSize {
        @Implementation
        protected static int getMaxTextureSize() {
            return 4096;
        }
    }

    @Test
    public void workTextOpensInTheWritingScreen() {
        Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityLauncher.openHandWriting(caller, "床前明月光", true);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(HandWritingActivity.class.getName(), intent.getComponent().getClassName());
        Activity writing = Robolectric.buildActivity(HandWritingActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the text is paged into characters: the character strip holds them, the first is 床 (the strip itself is
        // shown to members only, so its first row is bound here rather than read off the screen)
        RecyclerView strip = writing.findViewById(R.id.poem_recycler);
        RecyclerView.Adapter adapter = strip.getAdapter();
        assertEquals(5, adapter.getItemCount());
        RecyclerView.ViewHolder first = adapter.createViewHolder(strip, adapter.getItemViewType(0));
        adapter.bindViewHolder(first, 0);
        TextView hanzi = first.itemView.findViewById(R.id.font_item_hanzi);
        assertEquals("床", hanzi.getText().toString());
        Screens.tapWord(writing.getWindow().getDecorView(), "返回");
        assertTrue(writing.isFinishing());
    }

    /** The tablet screen leaves by its word in either mode it opens in: 关闭 (整篇) and 返回 (单字). */
    @Test
    public void tabletScreenClosesByItsWord() {
        for (String word : new String[]{"关闭", "返回"}) {
            AppConstants.adIndex = word.equals("关闭") ? 0 : 1;
            TabletWriteActivity tablet = Robolectric.buildActivity(TabletWriteActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    TabletWriteActivity.class).putExtra("text", "床前明月光").putExtra("isPoetry", true)).setup().visible().get();
            Screens.tapWord(tablet.getWindow().getDecorView(), word);
            assertTrue(word, tablet.isFinishing());
        }
    }

    @Test
    public void tabletScreenSwitchesBetweenItsModes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabletWriteActivity.class)
                .putExtra("text", "床前明月光").putExtra("isPoetry", true);
        TabletWriteActivity tablet = Robolectric.buildActivity(TabletWriteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tablet.switchFragment(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tablet.getSupportFragmentManager().findFragmentByTag("full") instanceof TabletWriteFragment);
        tablet.switchFragment(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tablet.getSupportFragmentManager().findFragmentByTag("single") instanceof HandWriteFragment);
        assertTrue(tablet.getSupportFragmentManager().findFragmentByTag("full").isHidden());
    }

    @Test
    public void brushWidthButtonShowsItsBar() {
        // as the writing screen opens it for a brush picture (NormalWriteActivity: a plain intent)
        Activity brush = Robolectric.buildActivity(BrushActivity.class).setup().visible().get();
        brush.findViewById(R.id.width_set).performClick();
        assertTrue(text(brush), text(brush).contains("笔画宽度"));
        assertTrue(brush.findViewById(R.id.seekbar_set).getHeight() > 0);
    }

    @Test
    public void brushClearWipesTheDrawing() {
        Activity brush = Robolectric.buildActivity(BrushActivity.class).setup().visible().get();
        NewDrawPenView pen = brush.findViewById(R.id.pen_view);
        pen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 200, 0));
        assertTrue(pen.getHasDraw());
        Screens.tapWord(brush.getWindow().getDecorView(), "清空");
        pen.draw(new Canvas(Bitmap.createBitmap(pen.getWidth(), pen.getHeight(), Bitmap.Config.ARGB_8888)));
        assertFalse(pen.getHasDraw());
    }

    /** The tablet screen rebuilt from saved state (a rotation) keeps the one mode it showed, not a second one over it. */
    @Test
    public void tabletScreenRecreatedKeepsOneMode() {
        AppConstants.adIndex = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabletWriteActivity.class)
                .putExtra("text", "床前明月光").putExtra("isPoetry", true);
        org.robolectric.android.controller.ActivityController<TabletWriteActivity> controller =
                Robolectric.buildActivity(TabletWriteActivity.class, intent).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        TabletWriteActivity tablet = controller.get();
        assertEquals(1, tablet.getSupportFragmentManager().getFragments().size());
        tablet.switchFragment(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tablet.getSupportFragmentManager().getFragments().size());
        assertTrue(tablet.getSupportFragmentManager().findFragmentByTag("full").isHidden());
    }

    /** Each swatch of the writing screen's pen colour menu shows its own colour (black first, orange last). */
    @Test
    public void penColourSwatchesShowTheirOwnColours() {
        Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityLauncher.openHandWriting(caller, "床前明月光", true);
        Activity writing = Robolectric.buildActivity(HandWritingActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        android.view.ViewGroup flow = writing.findViewById(R.id.pen_color_flow);
        assertEquals(0xFF000000, swatchColour(flow.getChildAt(0)));
        assertEquals(-755325, swatchColour(flow.getChildAt(flow.getChildCount() - 1)));
    }

    private static int swatchColour(android.view.View item) {
        android.graphics.drawable.GradientDrawable dot = (android.graphics.drawable.GradientDrawable)
                item.findViewById(R.id.color_item_layout).getBackground();
        return dot.getColor().getDefaultColor();
    }
}
