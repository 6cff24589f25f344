package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for an included item layout whose views are not bound: it holds the item's root only.
 */
public final class IncludedItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private IncludedItemBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludedItemBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new IncludedItemBinding(rootView);
    }
}
