/*
 * Wraps the image_text layout, giving typed access to one ImageView and one TextView under a
 * LinearLayout root. inflate creates the tree and passes it to bind; bind looks up the image
 * first, then the text, and throws naming the first id it cannot find, so it never returns a
 * binding with a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class ImageTextBinding4 implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final ImageView imageView;

    @androidx.annotation.NonNull
    public final TextView textView;

    private ImageTextBinding4(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull ImageView imageView, @androidx.annotation.NonNull TextView textView) {
        this.root = root;
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static ImageTextBinding4 inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ImageTextBinding4 inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached and then added with addView when requested, so bind gets
        // the layout root and not the parent; attachToParent true with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.image_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ImageTextBinding4 bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // id tracks the lookup in progress: if imageView is missing, the error names imageView and
        // textView is never searched.
        missingId:
        {
            ImageView imageView;
            id = R.id.imageView;
            imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            TextView textView;
            id = R.id.textView;
            textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // Cast after both lookups; a root that is not a LinearLayout throws
            // ClassCastException.
            return new ImageTextBinding4((LinearLayout) rootView, imageView, textView);
        }

        // Missing identifier.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
