/*
 * Wraps the container layout, exposing its one content_layout child beside the LinearLayout root.
 * inflate builds the tree and passes it to bind, which can also be used on an already inflated
 * view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class ContainerBinding7 implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final LinearLayout contentLayout;

    private ContainerBinding7(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull LinearLayout contentLayout) {
        this.root = root;
        this.contentLayout = contentLayout;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static ContainerBinding7 inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ContainerBinding7 inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is given only so its layout params shape the root; attaching is done separately
        // below and needs a non-null parent.
        View root = inflater.inflate(R.layout.container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ContainerBinding7 bind(@androidx.annotation.NonNull View rootView) {
        // With a single child there is no labeled block: the id is repeated in the error path
        // instead of being tracked in a variable.
        LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout);
        if (contentLayout == null) {
            String missingId = rootView.getResources().getResourceName(R.id.content_layout);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast happens after the lookup, so a root that is not a LinearLayout throws
        // ClassCastException rather than the missing-view exception.
        return new ContainerBinding7((LinearLayout) rootView, contentLayout);
    }
}
