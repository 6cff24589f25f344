package xyz.lorvavo.skinsprite.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import xyz.lorvavo.skinsprite.skin.DayNightSkinnable;

/**
 * An activity that switches between day and night in place: the new mode goes to the
 * activity's AppCompat delegate, then every DayNightSkinnable view redraws its colours.
 */
public class SkinnableActivity extends AppCompatActivity {

    /** mode: an AppCompatDelegate night mode (MODE_NIGHT_NO, MODE_NIGHT_YES, MODE_NIGHT_FOLLOW_SYSTEM). */
    public void setDayNightMode(int mode) {
        getDelegate().setLocalNightMode(mode);
        applyDayNightForView(getWindow().getDecorView());
    }

    /** Every DayNightSkinnable view in the tree under view redraws its colours. */
    protected void applyDayNightForView(View view) {
        if (view instanceof DayNightSkinnable) {
            ((DayNightSkinnable) view).applyDayNight();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyDayNightForView(group.getChildAt(i));
            }
        }
    }
}
