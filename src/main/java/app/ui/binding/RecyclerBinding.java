/*
 * Binds a layout with a LinearLayout root and one required RecyclerView child, found by resource
 * ID in bind. inflate creates the view tree, optionally attaches it to parent, then hands the root
 * to bind, which throws if the child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private RecyclerBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done below, not by the inflater, so inflate returns the new root. A null
        // parent with attachToParent true fails at addView.
        View root = inflater.inflate(2131558482, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to the error below.
        int id;
        // With a single lookup, id can only hold the RecyclerView's ID when the error is thrown.
        missingId: {
            id = 2131362423;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131362423);
            if (recyclerView == null) {
                break missingId;
            }

            // The cast to LinearLayout is not covered by the null check, so a root of another type
            // throws ClassCastException.
            return new RecyclerBinding((LinearLayout) rootView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
