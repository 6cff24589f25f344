/*
 * Binds the recycler_constraint layout: a ConstraintLayout root containing a title TextView, an
 * inner ConstraintLayout, a subtitle TextView, a RecyclerView and a footer TextView, exposed as
 * typed fields. inflate builds the tree and passes it to bind. bind looks up the five children in
 * a fixed order and builds the binding only when all are present. The first ID that cannot be
 * found is turned into a resource name and thrown in a NullPointerException.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerConstraintBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final TextView footer;

    private RecyclerConstraintBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull TextView titleView,
                                      @NonNull ConstraintLayout contentLayout,
                                      @NonNull TextView subtitle, @NonNull RecyclerView list,
                                      @NonNull TextView footer) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.contentLayout = contentLayout;
        this.subtitle = subtitle;
        this.list = list;
        this.footer = footer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerConstraintBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerConstraintBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // The parent is used for the root's layout parameters only. Attaching, when requested, is
        // done by addView and needs a non-null parent.
        View root = inflater.inflate(R.layout.recycler_constraint, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerConstraintBinding bind(@NonNull View rootView) {
        int id;
        // id is set before every lookup, so after any break it holds the ID of the child that was
        // missing.
        missingId: {
            id = R.id.title_view;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                id = R.id.content_layout;
                // The inner content_layout is looked up as a ConstraintLayout, separate from the
                // root that is cast below.
                ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                if (contentLayout != null) {
                    id = R.id.content_subtitle;
                    TextView subtitle = ViewBindings.findChildViewById(rootView, id);
                    if (subtitle != null) {
                        id = R.id.list;
                        RecyclerView list = ViewBindings.findChildViewById(rootView, id);
                        if (list != null) {
                            id = R.id.footer;
                            TextView footer = ViewBindings.findChildViewById(rootView, id);
                            if (footer != null) {
                                // Casting the root to ConstraintLayout assumes the layout's root
                                // type; another type throws ClassCastException.
                                return new RecyclerConstraintBinding((ConstraintLayout) rootView, titleView,
                                        contentLayout, subtitle, list, footer);
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        // For example, if title_view and content_layout exist but content_subtitle does not, id is
        // R.id.content_subtitle and neither list nor footer is looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
