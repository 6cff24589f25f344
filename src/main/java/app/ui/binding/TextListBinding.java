/*
 * Binds a LinearLayout-rooted layout with two required children, a TextView and a RecyclerView.
 * bind looks them up in that order and builds the binding only when both are found. If one is
 * missing it throws, naming the resource of the first absent ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class TextListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView textView;

    /**
     * The argument order (textView, then recyclerView) follows the lookups in bind, not the field
     * order.
     */
    private TextListBinding(@NonNull LinearLayout rootView, @NonNull TextView textView,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.textView = textView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent without attaching; addView follows only when attachToParent is
        // true, and it needs a non-null parent.
        View root = inflater.inflate(2131559194, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // textView is bound to R.id.commnet_dig and recyclerView to R.id.text_list; if the
            // first is missing, the second is never looked up.
            id = R.id.commnet_dig;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView != null) {
                id = R.id.text_list;
                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    // The cast requires the layout root to be a LinearLayout.
                    return new TextListBinding((LinearLayout) rootView, textView, recyclerView);
                }
            }
            break missingId;
        }
        // Here id is whichever of the two IDs returned null, and its resource name goes into the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
