/*
 * Binds a LinearLayout-rooted layout that holds an index view, a RecyclerView, an inner
 * LinearLayout and a TextView. inflate creates the root and may attach it to a parent before bind
 * resolves the four children. bind throws if any child is missing, so every public field of a
 * returned binding is non-null.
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

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.ListViewIndex;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Each field refers to a view inside the tree returned by getRoot(), so the binding stays valid
 * only as long as that tree is in use.
 */
public final class IndexListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ListViewIndex indexView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView textView;

    /**
     * Argument order is indexView, recyclerView, container, textView, which matches the order of
     * the lookups in bind.
     */
    private IndexListBinding(@NonNull LinearLayout rootView, @NonNull ListViewIndex indexView,
            @NonNull RecyclerView recyclerView, @NonNull LinearLayout container,
            @NonNull TextView textView) {
        this.rootView = rootView;
        this.container = container;
        this.indexView = indexView;
        this.recyclerView = recyclerView;
        this.textView = textView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IndexListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IndexListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied afterwards through addView, so passing true with a null parent
        // fails there.
        View root = inflater.inflate(2131559141, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IndexListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This lookup uses a numeric ID literal rather than an R.id constant, but the handling
            // is the same: if the view is absent, this value is what gets reported.
            id = 2131363849;
            ListViewIndex indexView = ViewBindings.findChildViewById(rootView, id);
            if (indexView != null) {
                id = R.id.listView;
                // findChildViewById casts its result to the declared type, so a view with this ID
                // that is not a RecyclerView throws ClassCastException rather than the
                // missing-view error.
                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    id = R.id.search_contain;
                    LinearLayout container = ViewBindings.findChildViewById(rootView, id);
                    if (container != null) {
                        // textView is bound to R.id.title_bar and container to
                        // R.id.search_contain.
                        id = R.id.title_bar;
                        TextView textView = ViewBindings.findChildViewById(rootView, id);
                        if (textView != null) {
                            // The cast assumes the layout root is a LinearLayout.
                            return new IndexListBinding((LinearLayout) rootView, indexView,
                                    recyclerView, container, textView);
                        }
                    }
                }
            }
            break missingId;
        }
        // Only the first missing ID is named, even if later ones in the chain are also absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
