/*
 * Binds a LinearLayout whose two Material Slider children, under the flip_screen_settings_start
 * and flip_screen_settings_end ids, become startSlider and endSlider. inflate creates the tree and
 * calls bind, which requires both sliders and throws, naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.slider.Slider;
import com.daltetec.com.xichuangzhu.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SliderPairBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final Slider startSlider;

    @NonNull
    public final Slider endSlider;

    private SliderPairBinding(@NonNull LinearLayout root, @NonNull Slider startSlider, @NonNull Slider endSlider) {
        this.root = root;
        this.startSlider = startSlider;
        this.endSlider = endSlider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SliderPairBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so the root is neither attached nor given layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SliderPairBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach, so it returns the root rather than the parent. A true
        // attachToParent then needs a non-null parent.
        View root = inflater.inflate(2131559096, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SliderPairBinding bind(@NonNull View rootView) {
        // id holds the first required view that is missing
        int id;
        missingId: {
            // The start slider is checked first, so if both are absent the error names
            // flip_screen_settings_start.
            id = R.id.flip_screen_settings_start;
            Slider startSlider = ViewBindings.findChildViewById(rootView, id);
            if (startSlider == null) {
                break missingId;
            }

            id = R.id.flip_screen_settings_end;
            // The generic lookup casts at this assignment, so a view of another class under this
            // id throws ClassCastException instead of the missing-view error.
            Slider endSlider = ViewBindings.findChildViewById(rootView, id);
            if (endSlider == null) {
                break missingId;
            }

            // Reached only with both sliders found. A root that is not a LinearLayout fails this
            // cast.
            return new SliderPairBinding((LinearLayout) rootView, startSlider, endSlider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
