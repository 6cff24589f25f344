/*
 * Binds item_square, a LinearLayout holding a SquareImageView and a title TextView, so one such
 * item can be inflated or wrapped and both children reached without further lookups. bind checks
 * square_image, then title_text, and builds the binding only if both exist. Otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.search.SquareImageView;

public final class ItemSquareBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final SquareImageView squareImage;

    @NonNull
    public final TextView titleText;

    private ItemSquareBinding(@NonNull LinearLayout root, @NonNull SquareImageView squareImage,
            @NonNull TextView titleText) {
        this.root = root;
        this.squareImage = squareImage;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemSquareBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSquareBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout params for that parent.
        // The view is added separately only when attachToParent is true, which then requires
        // parent to be non-null.
        View root = inflater.inflate(R.layout.item_square, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSquareBinding bind(@NonNull View rootView) {
        int id;
        // The lookup order decides the error. If both children are absent, the message names
        // square_image, because the block breaks on the first miss while id still holds that ID.
        missingId: {
            id = R.id.square_image;
            SquareImageView squareImage = ViewBindings.findChildViewById(rootView, id);
            if (squareImage == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new ItemSquareBinding((LinearLayout) rootView, squareImage, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
