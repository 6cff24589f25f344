/*
 * Binds a FrameLayout-rooted layout with ten required descendants: three TextViews, an icon, two
 * plain-View dividers, a RecyclerView and three LinearLayout panels. inflate creates the tree and
 * passes its root to bind, which resolves each descendant by id and builds the binding only when
 * all are found. The root doubles as frameContainer, so getRoot() and frameContainer return the
 * same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ListPanelBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final FrameLayout root;

    @androidx.annotation.NonNull
    public final View bottomDivider;

    @androidx.annotation.NonNull
    public final LinearLayout centerPanel;

    @androidx.annotation.NonNull
    public final View dividerView;

    @androidx.annotation.NonNull
    public final TextView emptyView;

    @androidx.annotation.NonNull
    public final FrameLayout frameContainer;

    @androidx.annotation.NonNull
    public final ImageView iconView;

    @androidx.annotation.NonNull
    public final LinearLayout leftPanel;

    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;

    @androidx.annotation.NonNull
    public final LinearLayout rightPanel;

    @androidx.annotation.NonNull
    public final TextView subtitleView;

    @androidx.annotation.NonNull
    public final TextView titleView;

    /**
     * Private, so bind is the only way to create an instance, and every field is checked non-null
     * first.
     */
    private ListPanelBinding(@androidx.annotation.NonNull FrameLayout root, @androidx.annotation.NonNull View bottomDivider,
            @androidx.annotation.NonNull LinearLayout centerPanel, @androidx.annotation.NonNull View dividerView,
            @androidx.annotation.NonNull TextView emptyView, @androidx.annotation.NonNull FrameLayout frameContainer,
            @androidx.annotation.NonNull ImageView iconView, @androidx.annotation.NonNull LinearLayout leftPanel,
            @androidx.annotation.NonNull RecyclerView recyclerView, @androidx.annotation.NonNull LinearLayout rightPanel,
            @androidx.annotation.NonNull TextView subtitleView, @androidx.annotation.NonNull TextView titleView) {
        this.root = root;
        this.bottomDivider = bottomDivider;
        this.centerPanel = centerPanel;
        this.dividerView = dividerView;
        this.emptyView = emptyView;
        this.frameContainer = frameContainer;
        this.iconView = iconView;
        this.leftPanel = leftPanel;
        this.recyclerView = recyclerView;
        this.rightPanel = rightPanel;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }

    @Override
    @androidx.annotation.NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static ListPanelBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Shortcut for inflating with no parent and no attachment; the result has no
        // parent-derived layout parameters until it is added somewhere.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ListPanelBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the call returns the inflated root itself; attaching
        // afterwards via addView keeps bind pointed at that root rather than at parent.
        // attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(2131559089, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ListPanelBinding bind(@androidx.annotation.NonNull View rootView) {
        // A missing child breaks out with its id for the error below.
        int id;
        // Ids are checked in the order below, from titleView to rightPanel; the first missing one
        // stops the search, so a layout lacking both iconView and emptyView reports only iconView.
        missingId: {
            id = 2131362271;
            TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = 2131362272;
            TextView subtitleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = 2131362273;
            ImageView iconView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = 2131362274;
            // Typed as plain View, so any view class with this id satisfies the check; the same
            // holds for bottomDivider.
            View dividerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = 2131362275;
            TextView emptyView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = 2131362276;
            // Assigning to the typed local performs an unchecked cast, so a view of the wrong
            // class under this id fails here with ClassCastException, not with the missing-view
            // message.
            RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = 2131362277;
            View bottomDivider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = 2131362279;
            LinearLayout leftPanel = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (leftPanel == null) {
                break missingId;
            }

            id = 2131362280;
            LinearLayout centerPanel = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (centerPanel == null) {
                break missingId;
            }

            id = 2131362281;
            LinearLayout rightPanel = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (rightPanel == null) {
                break missingId;
            }

            // The root is reused rather than searched for, because findChildViewById examines only
            // the children of rootView and their descendants.
            FrameLayout frameContainer = (FrameLayout) rootView;

            // Both the root argument and frameContainer receive the same FrameLayout; a root of
            // another type has already thrown ClassCastException at the cast on the line above.
            return new ListPanelBinding((FrameLayout) rootView, bottomDivider, centerPanel,
                    dividerView, emptyView, frameContainer, iconView, leftPanel, recyclerView,
                    rightPanel, subtitleView, titleView);
        }
        // Reached only through a break, with id holding the value that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
