/*
 * Holds the two named children of the flow_layout layout, a FlowLayout and a TextView under a
 * LinearLayout root, as typed fields. Both inflate methods end in bind, which finds the children
 * by ID in a fixed order and throws on the first one it cannot find.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.widget.FlowLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FlowLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FlowLayout flowLayout;

    @NonNull
    public final TextView label;

    private FlowLayoutBinding(@NonNull LinearLayout rootView, @NonNull FlowLayout flowLayout,
                              @NonNull TextView label) {
        this.rootView = rootView;
        this.flowLayout = flowLayout;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FlowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FlowLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can take layout parameters from it. Attaching
        // happens below, and only when asked; in that case parent must not be null.
        View root = inflater.inflate(R.layout.flow_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FlowLayoutBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after a failed check it still identifies the
        // view that was not found.
        int id;
        missingId: {
            id = R.id.flow_layout;
            FlowLayout flowLayout = ViewBindings.findChildViewById(rootView, id);
            if (flowLayout != null) {
                id = R.id.flow_label;
                TextView label = ViewBindings.findChildViewById(rootView, id);
                if (label != null) {
                    return new FlowLayoutBinding((LinearLayout) rootView, flowLayout, label);
                }
                break missingId;
            }
        }
        // When flow_layout is present but flow_label is not, id holds R.id.flow_label here, so the
        // exception names the label rather than the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
