/*
 * Builds a typed handle over a fixed-layout view tree with an R2FXLLayout root and a single
 * R2BasicWebView child. Callers either inflate R.layout.b, optionally adding it to a parent, or
 * hand an existing root to bind. Both paths end in bind, which casts the root and requires the web
 * view to be present.
 */
package app.reader.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import org.readium.r2.navigator.R2BasicWebView;
import org.readium.r2.navigator.epub.fxl.R2FXLLayout;
import com.daltetec.com.xichuangzhu.R;

public final class ReaderFxlSingleBinding implements ViewBinding {
    @NonNull
    private final R2FXLLayout rootLayout;

    /**
     * Same object as the root; bind hands the cast root in for both fields.
     */
    @NonNull
    public final R2FXLLayout fxlLayout;

    @NonNull
    public final R2BasicWebView webView;

    private ReaderFxlSingleBinding(@NonNull R2FXLLayout root,
            @NonNull R2FXLLayout fxlLayout,
            @NonNull R2BasicWebView webView) {
        this.rootLayout = root;
        this.fxlLayout = fxlLayout;
        this.webView = webView;
    }

    @Override
    @NonNull
    public R2FXLLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ReaderFxlSingleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReaderFxlSingleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is given only so the root gets matching layout params. It is added to the
        // parent afterwards, and only when attachToParent is true.
        View root = inflater.inflate(R.layout.b, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReaderFxlSingleBinding bind(@NonNull View rootView) {
        R2FXLLayout root = (R2FXLLayout) rootView;
        int id = R.id.j;
        R2BasicWebView webView = (R2BasicWebView) ViewBindings.findChildViewById(rootView, id);
        // If the id is absent, the call stops here with an exception carrying its resource name,
        // so no partly filled binding is ever created.
        if (webView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ReaderFxlSingleBinding(root, root, webView);
    }
}
