/*
 * Holds the colour as an hsv array plus a separate alpha. Each slider's listener writes one
 * channel and calls updatePreview, which rebuilds the colour through getColor for the swatch and
 * hex text. The positive button reads the same getColor and passes it to whichever listeners were
 * supplied. Each of the two builders fills one listener and leaves the other null.
 */
package com.daltetec.com.xichuangzhu.brush.colorutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Colour picker: hue, saturation and brightness sliders (and alpha when enabled), a preview with
 * the hex value, and an OK button that reports the chosen colour. Built by ColorPickerBuilder
 * (reports to ColorPickListener) or Builder (reports to ColorChangeListener).
 */
public class ColorPickerDialog extends AlertDialog {

    public interface ColorPickListener {
        void onColorPicked(int color);
    }

    public interface ColorChangeListener {
        void onColorChanged(int color);
    }

    /**
     * Hue in degrees; saturation and value from 0 to 1. Sliders 0, 1 and 2 write these slots.
     */
    private final float[] hsv = new float[3];
    private int alpha;
    private View preview;
    private TextView hexText;

    ColorPickerDialog(Context context, int initialColor, boolean alphaEnabled, boolean hexEnabled,
                      final ColorPickListener pickListener, final ColorChangeListener changeListener) {
        super(context);
        Color.colorToHSV(initialColor, hsv);
        // With alpha off it is fixed at 255, so the result is always opaque, whatever alpha the
        // initial colour held.
        alpha = alphaEnabled ? Color.alpha(initialColor) : 255;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        // The swatch spans the width and is three times the 16dp padding, 48dp, tall.
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        hexText = new TextView(context);
        hexText.setVisibility(hexEnabled ? View.VISIBLE : View.GONE);
        root.addView(hexText);
        // Slider positions are truncated ints. A saturation of 0.567 shows at 56, but hsv keeps
        // 0.567 until that bar is moved.
        addSlider(root, 360, (int) hsv[0], 0);
        addSlider(root, 100, (int) (hsv[1] * 100), 1);
        addSlider(root, 100, (int) (hsv[2] * 100), 2);
        if (alphaEnabled) {
            // Channel 3 exists only with alpha on; otherwise alpha keeps its constructor value.
            addSlider(root, 255, alpha, 3);
        }
        setView(root);
        // A null listener still closes the dialog without reporting anything.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int color = getColor();
                if (pickListener != null) {
                    pickListener.onColorPicked(color);
                }
                if (changeListener != null) {
                    changeListener.onColorChanged(color);
                }
            }
        });
        // setProgress ran before each slider's listener was attached, so nothing has drawn the
        // preview yet; this first call does.
        updatePreview();
    }

    private void addSlider(LinearLayout root, int max, int progress, final int channel) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (channel == 0) {
                    // Keeps hue below 360, the top of the bar's 0 to 360 range.
                    hsv[0] = Math.min(value, 359);
                } else if (channel == 3) {
                    alpha = value;
                } else {
                    // Saturation and value map from 0..100 to 0..1, so 75 gives 0.75.
                    hsv[channel] = value / 100f;
                }
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(bar);
    }

    public int getColor() {
        // Combines the current alpha and hsv with nothing cached, so the result always follows the
        // latest slider positions.
        return Color.HSVToColor(alpha, hsv);
    }

    private void updatePreview() {
        int color = getColor();
        preview.setBackgroundColor(color);
        // Eight hex digits in ARGB order, so opaque red shows #FFFF0000.
        hexText.setText(String.format("#%08X", color));
    }

    public static class ColorPickerBuilder {
        private final Context context;
        private final int color;
        private boolean alphaEnabled = true;
        private boolean hexEnabled = true;
        private ColorPickListener listener;

        public ColorPickerBuilder(Context context, int color) {
            this.context = context;
            this.color = color;
        }

        public ColorPickerBuilder setAlphaEnabled(boolean enabled) {
            alphaEnabled = enabled;
            return this;
        }

        public ColorPickerBuilder setHexValueEnabled(boolean enabled) {
            hexEnabled = enabled;
            return this;
        }

        public ColorPickerBuilder setOnColorPickListener(ColorPickListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorPickerDialog build() {
            // Alpha and hex are on unless turned off, and only the pick listener is passed.
            return new ColorPickerDialog(context, color, alphaEnabled, hexEnabled, listener, null);
        }
    }

    public static class Builder {
        private final Context context;
        private final int color;
        private boolean showAlpha = true;
        private ColorChangeListener listener;

        public Builder(Context context, int color) {
            this.context = context;
            this.color = color;
        }

        public Builder setShowAlpha(boolean show) {
            showAlpha = show;
            return this;
        }

        public Builder setOnColorChangeListener(ColorChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorPickerDialog create() {
            // The hex text is always shown here, and only the change listener is passed.
            return new ColorPickerDialog(context, color, showAlpha, true, null, listener);
        }
    }
}
