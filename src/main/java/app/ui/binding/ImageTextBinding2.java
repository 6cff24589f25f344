/*
 * Maps the image_text layout, a LinearLayout root with an ImageView and a TextView, to typed
 * fields. inflate creates the views, and bind resolves the icon first and then the label, throwing
 * when either is absent. Callers therefore receive a binding only when both exist.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView label;

    private ImageTextBinding2(@NonNull LinearLayout rootView, @NonNull ImageView icon,
                              @NonNull TextView label) {
        this.rootView = rootView;
        this.icon = icon;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageTextBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageTextBinding2 inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.image_text, parent, false);
        // Attaching requires a non-null parent because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageTextBinding2 bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after a failure it identifies the view that was
        // not found.
        int id;
        missingId: {
            id = R.id.image_icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon != null) {
                id = R.id.image_label;
                TextView label = ViewBindings.findChildViewById(rootView, id);
                if (label != null) {
                    return new ImageTextBinding2((LinearLayout) rootView, icon, label);
                }
                break missingId;
            }
        }
        // For example, a layout with image_icon but no image_label ends here with id equal to
        // R.id.image_label. getResourceName turns that ID into the readable name used in the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
