/*
 * Binds a CoordinatorLayout-rooted view tree containing an R2WebView. It exposes only the web view
 * as a field and reaches the root through getRoot. inflate feeds R.layout.e into bind, which finds
 * the web view by id and throws if it is absent.
 */
package app.reader.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import org.readium.r2.navigator.R2WebView;
import com.daltetec.com.xichuangzhu.R;

public final class ReaderWebBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootLayout;

    @NonNull
    public final R2WebView webView;

    private ReaderWebBinding(@NonNull CoordinatorLayout root,
            @NonNull R2WebView webView) {
        this.rootLayout = root;
        this.webView = webView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ReaderWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReaderWebBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Giving parent without attaching sizes the root's layout params for it; the addView below
        // does the attaching.
        View root = inflater.inflate(R.layout.e, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReaderWebBinding bind(@NonNull View rootView) {
        int id = R.id.i;
        // The web view is looked up before the root is cast. A missing id is therefore reported as
        // a NullPointerException even when the root type is also wrong.
        R2WebView webView = (R2WebView) ViewBindings.findChildViewById(rootView, id);
        if (webView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ReaderWebBinding((CoordinatorLayout) rootView, webView);
    }
}
