/*
 * Inflates plain_loading straight into a given parent and binds that parent as the root. There are
 * no child views to look up, so the binding holds only the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.daltetec.com.xichuangzhu.R;

public final class PlainViewBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private PlainViewBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PlainViewBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the new views to parent, so the parent, rather than
        // the layout's own top view, becomes the binding's root.
        inflater.inflate(R.layout.plain_loading, parent);
        return bind(parent);
    }

    @NonNull
    public static PlainViewBinding bind(@NonNull View rootView) {
        // No lookup would otherwise touch the view, so a null root is rejected explicitly.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new PlainViewBinding(rootView);
    }
}
