/*
 * Binds the item_info layout, which is inflated directly into a caller-supplied parent instead of
 * into a standalone root. inflateInto adds the layout's views to the parent and then calls bind on
 * that parent, so the binding's root is the parent itself and the six required children are looked
 * up beneath it. bind checks the views in a fixed order and throws a NullPointerException naming
 * the first missing ID. bind can also be called on any view that already holds these children.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class ItemInfoBinding implements ViewBinding {
    /**
     * Typed as plain View because bind stores whatever view it is given without a cast; when the
     * instance comes from inflateInto, this is the parent ViewGroup.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final RelativeLayout body;

    @NonNull
    public final ImageView image;

    @NonNull
    public final LinearLayout leftLayout;

    @NonNull
    public final LinearLayout rightLayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    /**
     * Parameters follow bind's lookup order; the four same-typed pairs (two LinearLayouts, two
     * TextViews) are not checked by the compiler if swapped.
     */
    private ItemInfoBinding(@NonNull View rootView, @NonNull LinearLayout leftLayout, @NonNull LinearLayout rightLayout, @NonNull ImageView image, @NonNull RelativeLayout body, @NonNull TextView titleText, @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.image = image;
        this.body = body;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemInfoBinding bind(@NonNull View view) {
        // Same first-missing tracking as the other bindings: if left_layout, right_layout and
        // image exist but body does not, the message names body.
        int missingId = R.id.left_layout;
        LinearLayout leftLayout = ViewBindings.findChildViewById(view, R.id.left_layout);
        if (leftLayout != null) {
            missingId = R.id.right_layout;
            LinearLayout rightLayout = ViewBindings.findChildViewById(view, R.id.right_layout);
            if (rightLayout != null) {
                missingId = R.id.image;
                ImageView image = ViewBindings.findChildViewById(view, R.id.image);
                if (image != null) {
                    missingId = R.id.body;
                    RelativeLayout body = ViewBindings.findChildViewById(view, R.id.body);
                    if (body != null) {
                        missingId = R.id.info_title_text;
                        // The titleText field is looked up under info_title_text, so the field
                        // name and the layout ID differ; renaming either side must keep
                        // R.id.info_title_text here.
                        TextView titleText = ViewBindings.findChildViewById(view, R.id.info_title_text);
                        if (titleText != null) {
                            missingId = R.id.subtitle_text;
                            TextView subtitleText = ViewBindings.findChildViewById(view, R.id.subtitle_text);
                            if (subtitleText != null) {
                                // view is passed through uncast, so a root of any View type is
                                // accepted.
                                return new ItemInfoBinding(view, leftLayout, rightLayout, image, body, titleText, subtitleText);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @NonNull
    public static ItemInfoBinding inflateInto(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // The annotation is not enforced at runtime, so this check is what guards against a null
        // parent: it throws NullPointerException with the message parent before anything is
        // inflated.
        if (viewGroup != null) {
            // The two-argument inflate attaches the inflated content to viewGroup, so those views
            // become its children and bind finds them there.
            layoutInflater.inflate(R.layout.item_info, viewGroup);
            return bind(viewGroup);
        }
        throw new NullPointerException("parent");
    }
}
