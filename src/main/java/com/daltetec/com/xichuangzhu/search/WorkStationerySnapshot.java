/*
 * Draws a work's stationery template off-screen into a bitmap that matches the page size the PDF
 * renderer uses. stationeryStyle chooses one of four template views. Hover chrome is hidden and
 * every TextView is tinted with the ink colour. The view is then sized to the page, measured and
 * laid out without being attached, and its share view is drawn onto an ARGB_8888 canvas.
 * PoemShareLayout's scale is set for the whole call and cleared in the finally block.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.vip.shareviews.BaseTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PClassicalTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PNoteTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PoemShareLayout;
import com.daltetec.com.xichuangzhu.vip.shareviews.PoetryDividerTemplateH;
import com.daltetec.com.xichuangzhu.vip.shareviews.PoetryDividerTemplateV;

/**
 * Renders the same stationery / template views as the vip share cards into a bitmap.
 */
final class WorkStationerySnapshot {

    private WorkStationerySnapshot() {
    }

    /**
     * Returns null for null input, a zero-sized result or any RuntimeException while building or
     * drawing; otherwise returns a new bitmap that the caller owns.
     */
    @Nullable
    static Bitmap render(Context context, Works works, WorkPdfExporter.Options options) {
        if (context == null || works == null || options == null) {
            return null;
        }
        // Set before any template is constructed, and cleared in finally on every exit from the
        // try, including the early null return.
        PoemShareLayout.setScale(WorkExportRenderer.fontScale(options));
        try {
            View root;
            int style = options.stationeryStyle;
            // Any style other than the three named values falls back to PClassicalTemplate.
            if (style == WorkPdfExporter.STATIONERY_V) {
                root = new PNoteTemplate(context, works, false, false);
            } else if (style == WorkPdfExporter.STATIONERY_H_LINE) {
                root = new PoetryDividerTemplateH(context, works, true);
            } else if (style == WorkPdfExporter.STATIONERY_V_LINE) {
                root = new PoetryDividerTemplateV(context, works, false);
            } else {
                root = new PClassicalTemplate(context, works);
            }
            hideChrome(root);
            // Forces full opacity, so for example 0x00112233 becomes 0xFF112233.
            int sampleColor = options.inkColor | 0xFF000000;
            applyInk(root, sampleColor);
            int[] pageSize = WorkExportRenderer.pageSize(options);
            // Each template's sizing call returns the width to measure with; any other view gets
            // the page width minus 96, but never less than 1.
            int contentW;
            if (root instanceof PoetryDividerTemplateH) {
                contentW = ((PoetryDividerTemplateH) root).setContentWidth(pageSize[0]);
            } else if (root instanceof PClassicalTemplate) {
                contentW = ((PClassicalTemplate) root).setContentWidth(pageSize[0]);
            } else if (root instanceof PNoteTemplate) {
                contentW = ((PNoteTemplate) root).applySize(pageSize[0], pageSize[1]);
            } else if (root instanceof PoetryDividerTemplateV) {
                contentW = ((PoetryDividerTemplateV) root).applyExportSize(pageSize[0], pageSize[1]);
            } else {
                contentW = Math.max(1, pageSize[0] - 96);
            }
            // Vertical styles are measured with an unspecified width so they can grow sideways;
            // the others get exactly contentW. The height is always unspecified.
            boolean wrapHeight = style == WorkPdfExporter.STATIONERY_V
                    || style == WorkPdfExporter.STATIONERY_V_LINE;
            int widthSpec = wrapHeight
                    ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    : View.MeasureSpec.makeMeasureSpec(contentW, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            layoutTemplate(root, widthSpec, heightSpec, contentW, wrapHeight);
            // The note template is measured and laid out a second time after
            // syncHeightsAndRelayout, so the bitmap reflects the synced heights.
            if (root instanceof PNoteTemplate) {
                PNoteTemplate note = (PNoteTemplate) root;
                note.syncHeightsAndRelayout();
                layoutTemplate(root, widthSpec, heightSpec, contentW, wrapHeight);
            }
            // Ink is applied once more after layout.
            applyInk(root, sampleColor);

            // The bitmap size prefers the laid-out size and falls back to the measured size; a
            // zero width or height in both gives null.
            View target = shareTarget(root);
            int width = target.getWidth() > 0 ? target.getWidth() : target.getMeasuredWidth();
            int height = target.getHeight() > 0 ? target.getHeight() : target.getMeasuredHeight();
            if (width <= 0 || height <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            target.draw(canvas);
            return bitmap;
        } catch (RuntimeException ignored) {
            return null;
        } finally {
            PoemShareLayout.clearScale();
        }
    }

    /**
     * Hides the hoverShareView if present so it is not drawn into the bitmap.
     */
    private static void hideChrome(View root) {
        View chrome = root.findViewById(R.id.hoverShareView);
        if (chrome != null) {
            chrome.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out at no less than contentW wide and at least 1 tall. For example, a measured width of
     * 300 with contentW 500 is laid out 500 wide.
     */
    private static void layoutTemplate(View root, int widthSpec, int heightSpec,
                                       int contentW, boolean wrapHeight) {
        root.measure(widthSpec, heightSpec);
        int w = Math.max(root.getMeasuredWidth(), contentW);
        int h = Math.max(root.getMeasuredHeight(), 1);
        root.layout(0, 0, w, h);
    }

    /**
     * For a BaseTemplate, draws its share view; if that view is a HorizontalScrollView, draws its
     * first child so the full content is captured rather than the visible viewport. Otherwise the
     * root itself is drawn.
     */
    private static View shareTarget(View root) {
        if (root instanceof BaseTemplate) {
            View target = ((BaseTemplate) root).getShareView();
            if (target instanceof HorizontalScrollView) {
                ViewGroup scroll = (ViewGroup) target;
                if (scroll.getChildCount() > 0) {
                    return scroll.getChildAt(0);
                }
            }
            if (target != null) {
                return target;
            }
        }
        return root;
    }

    /**
     * Walks the view tree depth-first and sets the text colour of every TextView, including the
     * root.
     */
    private static void applyInk(View root, int color) {
        if (root instanceof TextView) {
            ((TextView) root).setTextColor(color);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyInk(group.getChildAt(i), color);
            }
        }
    }
}
