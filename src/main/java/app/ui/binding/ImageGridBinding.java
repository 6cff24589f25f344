/*
 * Wraps a FrameLayout-rooted layout in a binding with eleven public view fields: seven ImageViews,
 * a LinearLayout, a RelativeLayout, a TextView and one FrameLayout. bind runs ten ID lookups in a
 * fixed chain and builds the binding only when all of them succeed. Otherwise it reports the first
 * missing ID. The eleventh field is not looked up: it is the root itself, so frameInner and
 * getRoot() return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageGridBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout body;

    @NonNull
    public final ImageView imageA;

    @NonNull
    public final ImageView imageB;

    @NonNull
    public final ImageView imageC;

    @NonNull
    public final ImageView imageD;

    @NonNull
    public final ImageView imageE;

    @NonNull
    public final ImageView imageF;

    @NonNull
    public final ImageView imageG;

    /**
     * Unlike the other fields, this is not a child found by ID; bind fills it with the root view
     * cast to FrameLayout.
     */
    @NonNull
    public final FrameLayout frameInner;

    @NonNull
    public final RelativeLayout panel;

    @NonNull
    public final TextView textLabel;

    /**
     * Parameter order follows the lookup order in bind (body, the four iv images, label, png,
     * quan, voice, then the root again as frameInner and voice_png), not the field order, so
     * positional arguments must be matched with care.
     */
    private ImageGridBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout body,
            @NonNull ImageView imageA, @NonNull ImageView imageB, @NonNull ImageView imageC,
            @NonNull ImageView imageD, @NonNull TextView textLabel, @NonNull ImageView imageE,
            @NonNull RelativeLayout panel, @NonNull ImageView imageF, @NonNull FrameLayout frameInner,
            @NonNull ImageView imageG) {
        this.rootView = rootView;
        this.body = body;
        this.imageA = imageA;
        this.imageB = imageB;
        this.imageC = imageC;
        this.imageD = imageD;
        this.imageE = imageE;
        this.imageF = imageF;
        this.imageG = imageG;
        this.frameInner = frameInner;
        this.panel = panel;
        this.textLabel = textLabel;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageGridBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageGridBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // When parent is non-null the inflater uses it only to build the root's layout parameters;
        // the view joins parent only through addView, so attachToParent must not be true with a
        // null parent.
        View root = inflater.inflate(2131558705, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageGridBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The chain runs body, iv, iv2, iv3, iv4, label_png, png, quan, voice, voice_png, and
            // each nested check runs only if the previous view was found. For example, with
            // everything present except png, id stays R.id.png and the lookups for quan, voice and
            // voice_png never run.
            id = R.id.body;
            LinearLayout body = ViewBindings.findChildViewById(rootView, id);
            if (body != null) {
                // imageA to imageD come from iv, iv2, iv3 and iv4 in that order; imageE is png,
                // imageF is voice and imageG is voice_png.
                id = R.id.iv;
                ImageView imageA = ViewBindings.findChildViewById(rootView, id);
                if (imageA != null) {
                    id = R.id.iv2;
                    ImageView imageB = ViewBindings.findChildViewById(rootView, id);
                    if (imageB != null) {
                        id = R.id.iv3;
                        ImageView imageC = ViewBindings.findChildViewById(rootView, id);
                        if (imageC != null) {
                            id = R.id.iv4;
                            ImageView imageD = ViewBindings.findChildViewById(rootView, id);
                            if (imageD != null) {
                                id = R.id.label_png;
                                TextView textLabel = ViewBindings.findChildViewById(rootView, id);
                                if (textLabel != null) {
                                    id = R.id.png;
                                    ImageView imageE = ViewBindings.findChildViewById(rootView, id);
                                    if (imageE != null) {
                                        id = R.id.quan;
                                        RelativeLayout panel = ViewBindings.findChildViewById(rootView, id);
                                        if (panel != null) {
                                            id = R.id.voice;
                                            ImageView imageF = ViewBindings.findChildViewById(rootView, id);
                                            if (imageF != null) {
                                                // No lookup or null check is needed, because this is
                                                // the root itself; the cast fails with a
                                                // ClassCastException if the layout root is not a
                                                // FrameLayout.
                                                FrameLayout frameInner = (FrameLayout) rootView;
                                                id = R.id.voice_png;
                                                ImageView imageG = ViewBindings.findChildViewById(rootView, id);
                                                if (imageG != null) {
                                                    // rootView is passed twice, as the private root and
                                                    // again as frameInner.
                                                    return new ImageGridBinding((FrameLayout) rootView, body,
                                                            imageA, imageB, imageC, imageD, textLabel, imageE,
                                                            panel, imageF, frameInner, imageG);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // Reached only by breaking out of the block, with id holding the first lookup that
        // returned null; the ID is turned into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
