/*
 * Binds a LinearLayout-rooted layout holding a ChipGroup, a MaterialButton, a RecyclerView, two
 * TextViews and a RelativeLayout. inflate builds the tree and hands it to bind, which resolves the
 * six children in a fixed order. bind constructs the binding only when all six are present, and
 * otherwise throws with the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ChipFilterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ChipGroup chipGroup;

    @NonNull
    public final MaterialButton actionButton;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final RecyclerView recycler;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final RelativeLayout container;

    /**
     * Private, so every instance comes out of bind after its checks.
     */
    private ChipFilterBinding(@NonNull LinearLayout root, @NonNull ChipGroup chipGroup,
            @NonNull MaterialButton actionButton, @NonNull TextView emptyText,
            @NonNull RecyclerView recycler, @NonNull TextView captionText,
            @NonNull RelativeLayout container) {
        this.root = root;
        this.chipGroup = chipGroup;
        this.actionButton = actionButton;
        this.emptyText = emptyText;
        this.recycler = recycler;
        this.captionText = captionText;
        this.container = container;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ChipFilterBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChipFilterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False is passed for attach so the returned view is this layout's root; the parent only
        // provides layout params.
        View root = inflater.inflate(2131558681, parent, false);
        // A true flag needs a non-null parent, since addView is called on it without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChipFilterBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            // id is updated before every lookup; e.g. if 2131363549 and 2131363550 resolve but
            // 2131363558 is missing, the break leaves id at 2131363558 and the message names it.
            id = 2131363549;
            ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, 2131363549);
            if (chipGroup == null) {
                break missingId;
            }

            id = 2131363550;
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, 2131363550);
            if (actionButton == null) {
                break missingId;
            }

            id = 2131363558;
            TextView emptyText = ViewBindings.findChildViewById(rootView, 2131363558);
            if (emptyText == null) {
                break missingId;
            }

            id = 2131363559;
            RecyclerView recycler = ViewBindings.findChildViewById(rootView, 2131363559);
            if (recycler == null) {
                break missingId;
            }

            id = 2131363563;
            TextView captionText = ViewBindings.findChildViewById(rootView, 2131363563);
            if (captionText == null) {
                break missingId;
            }

            id = 2131363564;
            RelativeLayout container = ViewBindings.findChildViewById(rootView, 2131363564);
            if (container == null) {
                break missingId;
            }

            // Cast happens after all lookups; a non-LinearLayout root throws ClassCastException
            // here.
            return new ChipFilterBinding((LinearLayout) rootView, chipGroup, actionButton, emptyText,
                    recycler, captionText, container);
        }
        // Only a break reaches this line, with id holding the failed lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
