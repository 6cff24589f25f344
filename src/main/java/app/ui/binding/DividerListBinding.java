/*
 * Binds a LinearLayout root holding a plain View, a RecyclerView and a TextView. bind resolves
 * these three by id and reuses the root itself as contentLayout, so contentLayout and getRoot()
 * return the same object. Any missing child aborts with a NullPointerException that names its id.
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

public final class DividerListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final View dividerView;

    /**
     * Not found by id; it is the same instance as root, so changing its children or params changes
     * the root.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final RecyclerView recycler;

    @NonNull
    public final TextView emptyText;

    private DividerListBinding(@NonNull LinearLayout root, @NonNull View dividerView,
            @NonNull LinearLayout contentLayout, @NonNull RecyclerView recycler,
            @NonNull TextView emptyText) {
        this.root = root;
        this.dividerView = dividerView;
        this.contentLayout = contentLayout;
        this.recycler = recycler;
        this.emptyText = emptyText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DividerListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DividerListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is passed as false; a true attachToParent with a null parent fails at addView
        // below.
        View root = inflater.inflate(2131558736, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DividerListBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            // If 2131362199 resolves but 2131362215 does not, id is 2131362215 when the break
            // reaches the throw.
            id = 2131362199;
            View dividerView = ViewBindings.findChildViewById(rootView, 2131362199);
            if (dividerView == null) {
                break missingId;
            }

            // The root layout doubles as the content layout.
            LinearLayout result = ((LinearLayout) rootView);
            // The root cast just above runs before this lookup, so a root of the wrong type throws
            // ClassCastException before the list and text lookups are tried.
            id = 2131362215;
            RecyclerView recycler = ViewBindings.findChildViewById(rootView, 2131362215);
            if (recycler == null) {
                break missingId;
            }

            id = 2131365429;
            TextView emptyText = ViewBindings.findChildViewById(rootView, 2131365429);
            if (emptyText == null) {
                break missingId;
            }

            // result goes in twice, as root and as contentLayout, which is what makes the two
            // fields identical.
            return new DividerListBinding(result, dividerView, result, recycler, emptyText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
