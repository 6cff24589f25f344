/*
 * Ties one inflated layout to typed view references: a frame root holding a bottom menu, two
 * sliders, a custom projector canvas, a close icon, two text views and a voice row. inflate turns
 * the layout resource into a view tree and hands it to bind, which looks up each required child by
 * ID and builds the binding only once all are present. Callers then read the public fields or
 * getRoot. The root frame is stored twice, as rootView and as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptProjectorCanvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind through the private constructor, so every field is set once a
 * binding exists.
 */
public final class ExcerptProjectorBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout bottomMenu;

    @NonNull
    public final Slider brightnessBar;

    /**
     * Same object as rootView: bind passes the cast root for both, so no child lookup backs this
     * field.
     */
    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final ExcerptProjectorCanvas projectedCanvas;

    @NonNull
    public final TextView tvCurrent;

    @NonNull
    public final TextView tvTotal;

    @NonNull
    public final LinearLayout tvVoice;

    @NonNull
    public final Slider voiceBar;

    /**
     * Parameter order differs from field order, and each argument is assigned by name below, so
     * adding a view means changing this list and the call in bind in matching positions.
     */
    private ExcerptProjectorBinding(@NonNull FrameLayout frameLayout,
            @NonNull LinearLayout linearLayout, @NonNull Slider slider,
            @NonNull ExcerptProjectorCanvas excerptProjectorCanvas, @NonNull ImageView imageView,
            @NonNull TextView textView,
            @NonNull TextView textView2, @NonNull Slider slider2,
            @NonNull FrameLayout frameLayout2, @NonNull LinearLayout linearLayout2) {
        rootView = frameLayout;
        bottomMenu = linearLayout;
        brightnessBar = slider;
        projectedCanvas = excerptProjectorCanvas;
        ivClose = imageView;
        tvCurrent = textView;
        tvTotal = textView2;
        voiceBar = slider2;
        container = frameLayout2;
        tvVoice = linearLayout2;
    }

    @NonNull
    public static ExcerptProjectorBinding bind(@NonNull View view) {
        // i always holds the ID of the view being looked up, so when a lookup returns null the
        // throw below names the first missing view and the later views are never searched.
        int i = 2131363061;
        LinearLayout linearLayout = ViewBindings.findChildViewById(view, 2131363061);
        if (linearLayout != null) {
            i = 2131363062;
            Slider slider = ViewBindings.findChildViewById(view, 2131363062);
            if (slider != null) {
                i = 2131363063;
                ExcerptProjectorCanvas excerptProjectorCanvas = ViewBindings.findChildViewById(view, 2131363063);
                if (excerptProjectorCanvas != null) {
                    i = 2131363064;
                    ImageView imageView = ViewBindings.findChildViewById(view, 2131363064);
                    if (imageView != null) {
                        i = 2131363065;
                        TextView textView = ViewBindings.findChildViewById(view, 2131363065);
                        if (textView != null) {
                            i = 2131363066;
                            TextView textView2 = ViewBindings.findChildViewById(view, 2131363066);
                            if (textView2 != null) {
                                i = 2131363067;
                                Slider slider2 = ViewBindings.findChildViewById(view, 2131363067);
                                if (slider2 != null) {
                                    // The root is cast, not looked up, and only after seven
                                    // lookups pass; a root that is not a FrameLayout fails here
                                    // with ClassCastException.
                                    FrameLayout frameLayout = (FrameLayout) view;
                                    i = 2131363069;
                                    LinearLayout linearLayout2 = ViewBindings.findChildViewById(view, 2131363069);
                                    if (linearLayout2 != null) {
                                        // frameLayout is passed twice, filling both rootView and
                                        // container.
                                        return new ExcerptProjectorBinding(frameLayout, linearLayout, slider,
                                                excerptProjectorCanvas, imageView, textView, textView2,
                                                slider2, frameLayout, linearLayout2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID left in i into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static ExcerptProjectorBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ExcerptProjectorBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflation never attaches here, so the returned view is the layout root that bind expects
        // rather than the parent; the parent only supplies layout params, and addView attaches it
        // afterwards.
        View inflate = layoutInflater.inflate(2131558524, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
