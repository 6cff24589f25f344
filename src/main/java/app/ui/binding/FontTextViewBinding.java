/*
 * Wraps a view inflated from R.layout.pop_grid_item_file whose root is itself a FontTextView, so
 * getRoot and text return the same object. Both inflate overloads end in bind, which only casts
 * the root. A root of any other type fails there with ClassCastException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public final class FontTextViewBinding implements ViewBinding {
  @NonNull
  private final FontTextView rootView;

  /**
   * Same object as rootView, because this layout has no child views to look up.
   */
  @NonNull
  public final FontTextView text;

  private FontTextViewBinding(@NonNull FontTextView rootView, @NonNull FontTextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public FontTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FontTextViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout params
    // from parent. When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.pop_grid_item_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontTextViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FontTextView text = (FontTextView) rootView;

    return new FontTextViewBinding((FontTextView) rootView, text);
  }
}
