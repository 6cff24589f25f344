/*
 * Binds a LinearLayout root holding two RecyclerViews, looked up as first_list and then
 * second_list. Both inflate overloads end in bind, which returns a binding only when both lists
 * exist below the given root. Otherwise it throws NullPointerException naming the first id that
 * was not found.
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

import com.daltetec.com.xichuangzhu.R;

public final class DualListBinding implements ViewBinding {
    
    @NonNull
    private final LinearLayout root;
    
    @NonNull
    public final RecyclerView firstList;
    
    @NonNull
    public final RecyclerView secondList;
    
    /**
     * Reached only from bind, after both lists were found.
     */
    private DualListBinding(@NonNull LinearLayout root, @NonNull RecyclerView firstList,
            @NonNull RecyclerView secondList) {
        this.root = root;
        this.firstList = firstList;
        this.secondList = secondList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DualListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DualListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the call returns the inflated view itself; the parent,
        // when present, only shapes its layout params, and addView below attaches it.
        View root = inflater.inflate(2131558400, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DualListBinding bind(@NonNull View rootView) {
        // Every child is required; id keeps the last one looked up for the error message.
        int id;
        missingId: {
            id = R.id.first_list;
            RecyclerView firstList = ViewBindings.findChildViewById(rootView, id);
            // If first_list is absent the second lookup never runs, so the error names first_list
            // even when both lists are missing.
            if (firstList == null) {
                break missingId;
            }

            id = R.id.second_list;
            RecyclerView secondList = ViewBindings.findChildViewById(rootView, id);
            if (secondList == null) {
                break missingId;
            }

            // Casting to LinearLayout fails with ClassCastException if the root is of another
            // type.
            return new DualListBinding((LinearLayout) rootView, firstList, secondList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
