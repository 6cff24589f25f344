/*
 * A horizontal icon-and-label toggle whose checked state is persisted as a boolean preference
 * under its key. The constructor must load the saved state before buildViews, which shows the
 * matching icon, and only then build the spoken description. The icon and label are hidden from
 * accessibility so the whole row is announced once as label plus state.
 */
package com.daltetec.com.xichuangzhu.vip.quotes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class TpCheckView extends LinearLayout {
    private boolean checked;
    private ImageView icon;
    private TextView label;
    private String text;
    private String key;

    public TpCheckView(Context context, String text, String key) {
        super(context);
        this.text = text;
        this.key = key;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        setMinimumHeight(ScreenUtils.dpToPx(context, 48.0f));
        int padding = ScreenUtils.dpToPx(context, 4.0f);
        setPadding(0, padding, 0, padding);
        loadChecked();
        buildViews();
        updateDescription();
    }

    /**
     * Only decides the default in loadChecked: the six listed dynasty and title keys start
     * unchecked until saved, and every other key, poetry_share_dynasty among them, starts checked.
     */
    public static boolean isToggleable(String key) {
        return !"quote_template_dynasty".equals(key)
                && !"quote_template_title".equals(key)
                && !"excerpt_share_meta_dynasty".equals(key)
                && !"excerpt_share_meta_title".equals(key)
                && !"poetry_calendar_meta_dynasty".equals(key)
                && !"poetry_calendar_meta_title".equals(key);
    }

    private void loadChecked() {
        checked = AppPrefs.getBooleanWithDefault(getContext(), key, isToggleable(key));
    }

    private void buildViews() {
        icon = new ImageView(getContext());
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Must run after icon is created, since setChecked sets its image; label does not exist
        // yet at this point.
        setChecked(checked);
        label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(13.0f);
        label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        LayoutParams iconParams = new LayoutParams(ScreenUtils.dpToPx(getContext(), 16.0f), ScreenUtils.dpToPx(getContext(), 16.0f));
        // Margin of 10 raw pixels, unlike the dp-based icon size.
        iconParams.rightMargin = 10;
        addView(icon, iconParams);
        addView(label);
    }

    private void updateDescription() {
        String state = getResources().getString(checked ? R.string.tp_check_enabled : R.string.tp_check_disabled);
        setContentDescription(text + "，" + state);
    }

    /**
     * Flips, saves the new value under key, then refreshes the description; setChecked alone does
     * neither of the last two.
     */
    public void toggle() {
        setChecked(!getChecked());
        AppPrefs.putBoolean(getContext(), key, getChecked());
        updateDescription();
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            icon.setImageResource(R.drawable.tp_choose_on);
        } else {
            icon.setImageResource(R.drawable.tp_choose_off);
        }
    }
}
