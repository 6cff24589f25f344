/*
 * Styles Material bottom sheet dialogs by finding the sheet view inside the dialog through the
 * library's design_bottom_sheet id. setBackground paints the sheet either transparent or in a
 * colour with 16dp rounded top corners. setDefaultBackground feeds it the bg colour resource.
 * setupFixedBottomSheet sizes the sheet to its content, expands it, blocks dragging and then
 * applies the default background. Each method returns without effect when the dialog or its sheet
 * view is null.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.daltetec.com.xichuangzhu.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The look of the app's bottom sheets: the sheet's background (the theme's bg colour with
 * rounded top corners by default), and a sheet that opens fully and cannot be dragged away.
 */
public class BottomSheetUtils {

    /**
     * Gives null both for a null dialog and for a sheet view that cannot be found, so callers test
     * a single value.
     */
    private static View sheetOf(BottomSheetDialog dialog) {
        return dialog == null ? null : dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
    }

    public static void setBackground(BottomSheetDialog dialog, int color) {
        View sheet = sheetOf(dialog);
        if (sheet == null) {
            return;
        }
        if (color == Color.TRANSPARENT) {
            sheet.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        // 16dp in pixels, e.g. 48 on a screen of density 3.
        float radius = 16 * sheet.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        // The array holds x/y radius pairs for top-left, top-right, bottom-right and bottom-left,
        // so only the two top corners are rounded.
        bg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        sheet.setBackground(bg);
    }

    public static void setDefaultBackground(BottomSheetDialog dialog) {
        if (dialog == null) {
            return;
        }
        setBackground(dialog, ContextCompat.getColor(dialog.getContext(), R.color.bg));
    }

    public static void setupFixedBottomSheet(BottomSheetDialog dialog) {
        View sheet = sheetOf(dialog);
        if (sheet == null) {
            return;
        }
        ViewGroup.LayoutParams lp = sheet.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sheet.setLayoutParams(lp);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
        // Skipping the collapsed state and turning off dragging keeps the sheet fully expanded:
        // the user cannot pull it to a half-open state or swipe it away.
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(false);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        setDefaultBackground(dialog);
    }
}
