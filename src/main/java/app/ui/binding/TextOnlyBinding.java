/*
 * Wraps a layout whose root is itself a TextView, so there are no children to look up. bind only
 * checks the view for null and casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;

public final class TextOnlyBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private TextOnlyBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TextOnlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflate so the TextView root is returned. A non-null parent is needed
    // when attachToParent is true.
    View root = inflater.inflate(2131558459, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextOnlyBinding bind(@NonNull View rootView) {
    // This is the only failure check here. It throws a NullPointerException with the message
    // "rootView" instead of a missing-id message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-TextView root throws ClassCastException.
    return new TextOnlyBinding((TextView) rootView);
  }
}
