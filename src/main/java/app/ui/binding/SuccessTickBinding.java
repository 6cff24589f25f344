/*
 * Binds the success_tick_activity layout: a LinearLayout root with two divider Views, a
 * FrameLayout container, a SuccessTickView from the app's own widget package and a message
 * TextView. inflate builds the tree and passes its root to bind, which looks the five views up in
 * order and returns a binding or throws a NullPointerException naming the first ID not found. The
 * dividers are typed as plain View, so a view of any type with those IDs is accepted.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.SuccessTickView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SuccessTickBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Looked up under tick_container, not under an ID named container.
     */
    @NonNull
    public final FrameLayout container;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final View bottomDivider;

    @NonNull
    public final SuccessTickView tickView;

    @NonNull
    public final View topDivider;

    /**
     * Parameters follow bind's lookup order; topDivider and bottomDivider share the type View, so
     * swapping them would go unnoticed by the compiler.
     */
    private SuccessTickBinding(@NonNull LinearLayout rootView, @NonNull View topDivider, @NonNull View bottomDivider, @NonNull FrameLayout container, @NonNull SuccessTickView tickView, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
        this.container = container;
        this.tickView = tickView;
        this.messageText = messageText;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SuccessTickBinding bind(@NonNull View view) {
        // With both dividers present but tick_container absent, missingId is R.id.tick_container
        // and the message names it.
        int missingId = R.id.top_divider;
        View topDivider = ViewBindings.findChildViewById(view, R.id.top_divider);
        if (topDivider != null) {
            missingId = R.id.bottom_divider;
            View bottomDivider = ViewBindings.findChildViewById(view, R.id.bottom_divider);
            if (bottomDivider != null) {
                missingId = R.id.tick_container;
                FrameLayout container = ViewBindings.findChildViewById(view, R.id.tick_container);
                if (container != null) {
                    // This ID is written tickView in camelCase, unlike the underscored IDs around
                    // it, so the layout must declare exactly that name for the lookup to match.
                    missingId = R.id.tickView;
                    // A view with this ID that is not a SuccessTickView fails with
                    // ClassCastException at this assignment instead of reaching the
                    // NullPointerException below.
                    SuccessTickView tickView = ViewBindings.findChildViewById(view, R.id.tickView);
                    if (tickView != null) {
                        missingId = R.id.message_text;
                        TextView messageText = ViewBindings.findChildViewById(view, R.id.message_text);
                        if (messageText != null) {
                            return new SuccessTickBinding((LinearLayout) view, topDivider, bottomDivider, container, tickView, messageText);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @NonNull
    public static SuccessTickBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static SuccessTickBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflates against viewGroup for layout params without attaching; addView below attaches
        // the root only when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.success_tick_activity, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
