/*
 * Wraps a LinearLayout-rooted layout that has one required RecyclerView. inflate creates the
 * layout and passes its root to bind, which finds the RecyclerView by id and builds the binding,
 * or throws a NullPointerException naming the missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerOnlyBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;

    private RecyclerOnlyBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @androidx.annotation.NonNull
    public static RecyclerOnlyBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Delegates with no parent, so the root is returned detached and without parent-derived
        // layout params.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static RecyclerOnlyBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        // Kept unattached so that the layout's own root is what gets bound. A true attachToParent
        // needs a non-null parent for addView.
        View root = inflater.inflate(2131559159, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static RecyclerOnlyBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        missingId: {
            id = 2131362423;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // Only reached when the RecyclerView exists. The root must be a LinearLayout, or the
            // cast throws ClassCastException.
            return new RecyclerOnlyBinding((LinearLayout) rootView, recyclerView);
        }
        // id still holds the RecyclerView's id, the only lookup that can fail.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
