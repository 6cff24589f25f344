/*
 * Rebuilds a horizontal row of paper-background swatches and reports taps by slot number. build
 * keeps the layout's first child and removes the rest. It wires the optional none view to slot -1
 * and appends one image cell per paper image from ReaderPrefs, each calling onPick with its own
 * index. The returned list holds the none view first when one is given, then each swatch ImageView
 * in slot order.
 */
package app.reader.prefs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class SwatchRowBuilder {

    public interface PickListener {
        void onPick(int slot);
    }

    private SwatchRowBuilder() {
    }

    public static List<View> build(LinearLayout layout, View none, PickListener listener) {
        List<View> swatches = new ArrayList<>();
        if (layout == null) {
            return swatches;
        }

        Context context = layout.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 2.0 a cell is 128 px wide with a 16 px end margin.
        int width = Math.round(64 * density);
        int margin = Math.round(8 * density);

        // Removing from the end keeps the first child, so calling build again replaces the old
        // swatches instead of adding more.
        while (layout.getChildCount() > 1) {
            layout.removeViewAt(layout.getChildCount() - 1);
        }

        if (none != null) {
            // listener is called on every tap, so it must be non-null whenever any swatch exists.
            none.setOnClickListener(v -> listener.onPick(-1));
            swatches.add(none);
        }

        for (int i = 0; i < ReaderPrefs.getPaperImageCount(); i++) {
            int resId = ReaderPrefs.getBannerId(context, i);
            FrameLayout cell = new FrameLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMarginEnd(margin);

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A zero resource id leaves the cell blank but still clickable for its slot.
            if (resId != 0) {
                imageView.setImageResource(resId);
            }

            cell.addView(imageView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            final int slot = i;
            imageView.setOnClickListener(v -> listener.onPick(slot));

            layout.addView(cell, params);
            swatches.add(imageView);
        }
        return swatches;
    }
}
