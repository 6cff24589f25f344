package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;

import h1.b_2;
import h1.c_2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Layout resource: res/layout/simple_fragment_container.xml
 *
 * Standard ViewBinding-generated class for a simple layout.
 */
public final class ContainerBinding implements b_2 {
    @NonNull
    private final LinearLayout root;

    /**
     * View ID: simple_container
     */
    @NonNull
    public final LinearLayout content;

    /**
     * root is the view given to bind(); content is the one looked up by simple_container.
     */
    private ContainerBinding(@NonNull LinearLayout root, @NonNull LinearLayout content) {
        this.root = root;
        this.content = content;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return ContainerBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static ContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent gives layout params only; attaching, if asked, is done below and needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.simple_fragment_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ContainerBinding.bind(root);
    }

    @NonNull
    public static ContainerBinding bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks here with id set, and the thrown message names that resource.
        missingId: {
            id = R.id.simple_container;
            LinearLayout content = (LinearLayout) c_2.a(rootView, id);
            if (content == null) {
                break missingId;
            }

            // rootView must be a LinearLayout or this cast throws ClassCastException.
            return new ContainerBinding((LinearLayout) rootView, content);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
