/*
 * Wraps a list layout into final fields: a RecyclerView and two labels under a LinearLayout root.
 * inflate builds the tree from a layout resource and delegates to bind. bind resolves the three
 * children in order and throws with the resource name of the first one that is missing.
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

/**
 * View binding for a linear layout holding a {@link RecyclerView} and two text labels.
 */
public final class RecyclerListBinding6 implements ViewBinding {

    @NonNull
    private final LinearLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final TextView countText;

    private RecyclerListBinding6(@NonNull LinearLayout root, @NonNull RecyclerView recyclerView,
            @NonNull TextView emptyText, @NonNull TextView countText) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
        this.countText = countText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static RecyclerListBinding6 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerListBinding6 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies only layout parameters during inflation. Attaching is a separate
        // addView, done only when asked, and it needs a non-null parent then.
        View root = inflater.inflate(2131558453, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerListBinding6 bind(@NonNull View rootView) {
        // Holds the ID of the current lookup. If the RecyclerView is found but the first label is
        // not, id stays at that label and the count label is never looked up.
        int id;
        id = 2131364991;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView != null) {
            id = 2131365659;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText != null) {
                id = 2131365661;
                TextView countText = ViewBindings.findChildViewById(rootView, id);
                if (countText != null) {
                    // The root is cast only after all three children are found, so a root that is
                    // not a LinearLayout throws ClassCastException at this point.
                    return new RecyclerListBinding6((LinearLayout) rootView, recyclerView, emptyText,
                            countText);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
