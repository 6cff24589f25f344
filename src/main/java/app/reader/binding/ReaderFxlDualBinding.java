/*
 * Inflates or wraps a fixed-layout view tree whose root is an R2FXLLayout holding two
 * R2BasicWebView children, and exposes them as typed fields. Both inflate overloads end in bind,
 * which looks up each child by resource id. If a child is absent, bind throws a
 * NullPointerException naming the id, so a returned binding has every field set.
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

public final class ReaderFxlDualBinding implements ViewBinding {
    @NonNull
    private final R2FXLLayout rootLayout;

    /**
     * Refers to the same object that getRoot returns, because bind passes the cast root in for
     * both fields.
     */
    @NonNull
    public final R2FXLLayout fxlLayout;

    @NonNull
    public final R2BasicWebView firstWebView;

    @NonNull
    public final R2BasicWebView secondWebView;

    private ReaderFxlDualBinding(@NonNull R2FXLLayout root,
            @NonNull R2FXLLayout fxlLayout,
            @NonNull R2BasicWebView firstWebView,
            @NonNull R2BasicWebView secondWebView) {
        this.rootLayout = root;
        this.fxlLayout = fxlLayout;
        this.firstWebView = firstWebView;
        this.secondWebView = secondWebView;
    }

    @Override
    @NonNull
    public R2FXLLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ReaderFxlDualBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReaderFxlDualBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent while leaving attach false lets the inflater build the root's layout
        // params from parent. Attaching happens only through the addView below, and only when
        // requested.
        View root = inflater.inflate(R.layout.a, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReaderFxlDualBinding bind(@NonNull View rootView) {
        int id = R.id.c;
        // A null result means the tree holds no view with this id. getResourceName then turns the
        // id into its resource name for the error message.
        R2BasicWebView firstWebView = (R2BasicWebView) ViewBindings.findChildViewById(rootView, id);
        if (firstWebView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        R2FXLLayout root = (R2FXLLayout) rootView;
        int secondId = R.id.h;
        R2BasicWebView secondWebView = (R2BasicWebView) ViewBindings.findChildViewById(rootView, secondId);
        if (secondWebView == null) {
            String missingId = rootView.getResources().getResourceName(secondId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast root fills both the private root and fxlLayout.
        return new ReaderFxlDualBinding(root, root, firstWebView, secondWebView);
    }
}
