/*
 * Fills a settings panel with four equal-width check toggles for author, dynasty, title and logo,
 * each bound to one preference key from whichever key array the caller passes. Each tap flips and
 * saves the setting inside TpCheckView, then runs the caller's onChanged callback so it can
 * redraw.
 */
package com.daltetec.com.xichuangzhu.vip.quotes;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;

/**
 * 三处配置面板的勾选项行：作者 / 朝代 / 标题 / logo
 */
public final class TpCheckRowBuilder {
    /**
     * Each array must keep the order author, dynasty, title, logo, since populateRows pairs index
     * i with the i-th label.
     */
    public static final String[] quoteTemplateKeys = {
            "quote_template_author",
            "quote_template_dynasty",
            "quote_template_title",
            "quote_template_logo",
    };

    public static final String[] excerptShareKeys = {
            "excerpt_share_meta_author",
            "excerpt_share_meta_dynasty",
            "excerpt_share_meta_title",
            "excerpt_share_meta_logo",
    };

    public static final String[] poetryShareKeys = {
            "poetry_share_author",
            "poetry_share_dynasty",
            "poetry_share_title",
            "poetry_share_logo",
    };

    private TpCheckRowBuilder() {
    }

    public static void populateRows(LinearLayout container, String[] keys, Runnable onChanged) {
        // With fewer than four keys the container is left as it was, visibility included. Clearing
        // before adding means repeated calls replace the rows rather than append.
        if (container == null || keys == null || keys.length < 4) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        addCheckRow(container, R.string.tp_setting_author, keys[0], onChanged);
        addCheckRow(container, R.string.tp_setting_dynasty, keys[1], onChanged);
        addCheckRow(container, R.string.tp_setting_title, keys[2], onChanged);
        addCheckRow(container, R.string.tp_setting_logo, keys[3], onChanged);
    }

    private static void addCheckRow(LinearLayout container, int labelRes, String key, Runnable onChanged) {
        final TpCheckView check = new TpCheckView(
                container.getContext(), container.getResources().getString(labelRes), key);
        check.setOnClickListener(v -> {
            check.toggle();
            if (onChanged != null) {
                onChanged.run();
            }
        });
        // Zero width with weight 1 splits the row evenly among the four checks.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.gravity = Gravity.CENTER;
        container.addView(check, params);
    }
}
