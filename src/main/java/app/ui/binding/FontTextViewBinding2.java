/*
 * Binds the font_text_view layout, whose root view is itself a FontTextView with no looked-up
 * children. Both inflate methods pass the inflated view to bind, which casts it and stores the
 * same object as both the root and the text field.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.widget.FontTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;

public final class FontTextViewBinding2 implements ViewBinding {
    @NonNull
    private final FontTextView rootView;

    @NonNull
    public final FontTextView text;

    private FontTextViewBinding2(@NonNull FontTextView rootView, @NonNull FontTextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    @Override
    @NonNull
    public FontTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static FontTextViewBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FontTextViewBinding2 inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.font_text_view, parent, false);
        // A true attachToParent needs a non-null parent, since the view is added to it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FontTextViewBinding2 bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // No ID lookup is done because the root itself is the text view. A root of any other type
        // fails this cast with ClassCastException.
        FontTextView text = (FontTextView) rootView;
        return new FontTextViewBinding2((FontTextView) rootView, text);
    }
}
