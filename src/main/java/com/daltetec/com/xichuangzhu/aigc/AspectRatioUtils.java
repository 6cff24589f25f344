/*
 * Turns "width:height" ratio strings into pixel sizes for preview areas. resolveRatio picks an
 * explicit ratio or a per-type default, and parseRatio turns it into a height-per-width factor.
 * fitSize and computeSize multiply a width by that factor, and applyPreviewSize runs fitSize
 * against a view's parent after layout and writes only the resulting height.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.utils.DensityUtils;

/**
 * 预览区按比例计算尺寸的工具。
 */
public final class AspectRatioUtils {

    private AspectRatioUtils() {
    }

    /** 按 listType 给默认比例。 */
    public static String ratioForType(int listType) {
        if (listType == 2) return "16:9";
        if (listType == 3) return "16:9";
        return "1:1";
    }

    /** 比例 a:b → 高/宽比。 */
    public static float parseRatio(String ratio) {
        // Empty, malformed, non-numeric or non-positive input all fall back to 1, i.e. a square;
        // "16:9" gives 9 / 16 = 0.5625.
        if (TextUtils.isEmpty(ratio)) return 1f;
        // A full-width colon is normalised first, so "16：9" parses the same as "16:9".
        String[] p = ratio.trim().replace('：', ':').split(":");
        if (p.length != 2) return 1f;
        try {
            float a = Float.parseFloat(p[0].trim());
            float b = Float.parseFloat(p[1].trim());
            if (a <= 0 || b <= 0) return 1f;
            return b / a;
        } catch (NumberFormatException ignore) {
            return 1f;
        }
    }

    /** 计算预览图最终 px 尺寸；当高度超过 maxHeightPx 时按比例收缩。 */
    public static int[] fitSize(Context ctx, int targetWidthPx, String ratio, int maxHeightPx) {
        int w = Math.max(1, targetWidthPx);
        float rh = parseRatio(ratio);
        int h = Math.max(1, Math.round(w * rh));
        // Example: width 1000 with "9:16" gives a factor of 1.778 and a height of 1778; with a
        // 1200 px cap the height becomes 1200 and the width round(1200 / 1.778) = 675, keeping the
        // ratio.
        if (maxHeightPx > 0 && h > maxHeightPx) {
            h = maxHeightPx;
            w = Math.max(1, Math.round(maxHeightPx / rh));
        }
        return new int[]{w, h};
    }

    /**
     * 推断最终比例：
     * 优先使用显式传入的比例，否则按 listType 默认。
     */
    public static String resolveRatio(int listType, String explicit) {
        if (!TextUtils.isEmpty(explicit)) return explicit.trim();
        return ratioForType(listType);
    }

    /** 按宽度（dp）和比例返回 [w,h] 像素。 */
    public static int[] computeSize(Context ctx, int maxWidthDp, String ratio) {
        int max = DensityUtils.dp2px(ctx, Math.max(1, maxWidthDp));
        float rh = parseRatio(ratio);
        return new int[]{max, Math.max(1, Math.round(max * rh))};
    }

    /**
     * 按父容器实际宽度（扣除 padding）把 view 的高度锁成 ratio，宽度设为 MATCH_PARENT。
     */
    public static void applyPreviewSize(final View previewWrap, final String ratio, final int maxHeightDp) {
        if (previewWrap == null) return;
        final View parent = (View) previewWrap.getParent();
        if (parent == null) return;
        // Posted so it runs after layout, when the parent's width is known; if that width is still
        // 0, the screen width is used. Only the height from fitSize is applied, because the width
        // is forced to MATCH_PARENT.
        previewWrap.post(() -> {
            int parentW = parent.getWidth();
            if (parentW <= 0) parentW = previewWrap.getResources().getDisplayMetrics().widthPixels;
            int padH = parent.getPaddingLeft() + parent.getPaddingRight();
            int cardAvail = parentW - padH;
            int maxHpx = maxHeightDp > 0 ? DensityUtils.dp2px(previewWrap.getContext(), maxHeightDp) : 0;
            int[] sz = fitSize(previewWrap.getContext(), cardAvail, ratio, maxHpx);
            ViewGroup.LayoutParams lp = previewWrap.getLayoutParams();
            if (lp == null) return;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = sz[1];
            previewWrap.setLayoutParams(lp);
        });
    }
}
