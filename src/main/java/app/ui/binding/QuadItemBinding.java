/*
 * Binds a linear layout that holds four included sub-layouts, and wraps each one with
 * IncludedItemBinding.bind as soon as it is found. inflate creates the tree and passes it to bind.
 * bind resolves the four included roots in order and builds this binding only when all of them
 * exist; otherwise it throws with the name of the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for a linear layout holding four included items, each bound with
 * {@link IncludedItemBinding}. The root layout is also exposed as {@code container}.
 */
public final class QuadItemBinding implements ViewBinding {

    /**
     * Same object as container, because both come from the single cast in bind.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final IncludedItemBinding firstItem;

    @NonNull
    public final IncludedItemBinding secondItem;

    @NonNull
    public final IncludedItemBinding thirdItem;

    @NonNull
    public final IncludedItemBinding fourthItem;

    private QuadItemBinding(@NonNull LinearLayout root, @NonNull LinearLayout container,
            @NonNull IncludedItemBinding firstItem, @NonNull IncludedItemBinding secondItem,
            @NonNull IncludedItemBinding thirdItem, @NonNull IncludedItemBinding fourthItem) {
        this.root = root;
        this.container = container;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.thirdItem = thirdItem;
        this.fourthItem = fourthItem;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static QuadItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QuadItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only provides layout parameters here. The view is attached afterwards only
        // when requested, and a non-null parent is needed in that case.
        View root = inflater.inflate(2131559088, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QuadItemBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException even when all four children exist.
        LinearLayout container = (LinearLayout) rootView;
        // Reassigned before each lookup, so the final throw names the first included view that was
        // absent; for example, the third one when the first two were found.
        int id = 2131363675;
        View firstView = ViewBindings.findChildViewById(rootView, id);
        if (firstView != null) {
            // Each nested binding is created right after its view is found and before the next
            // lookup. Any exception from IncludedItemBinding.bind therefore surfaces before the
            // later IDs are checked.
            IncludedItemBinding firstItem = IncludedItemBinding.bind(firstView);
            id = 2131363676;
            View secondView = ViewBindings.findChildViewById(rootView, id);
            if (secondView != null) {
                IncludedItemBinding secondItem = IncludedItemBinding.bind(secondView);
                id = 2131363677;
                View thirdView = ViewBindings.findChildViewById(rootView, id);
                if (thirdView != null) {
                    IncludedItemBinding thirdItem = IncludedItemBinding.bind(thirdView);
                    id = 2131363678;
                    View fourthView = ViewBindings.findChildViewById(rootView, id);
                    if (fourthView != null) {
                        IncludedItemBinding fourthItem = IncludedItemBinding.bind(fourthView);
                        return new QuadItemBinding(container, container, firstItem, secondItem, thirdItem,
                                fourthItem);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
