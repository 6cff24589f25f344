/*
 * Holds only the FrameLayout root of one layout. inflate loads the layout resource and hands its
 * root to bind, which checks it for null, casts it and keeps it so getRoot can return it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class FrameContainerBinding4 implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  private FrameContainerBinding4(@NonNull FrameLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static FrameContainerBinding4 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameContainerBinding4 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the parent build LayoutParams for the
    // root. attachToParent true then needs a non-null parent for addView.
    View root = inflater.inflate(2131560650, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameContainerBinding4 bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class fails this cast with a ClassCastException, not with the named null
    // error above.
    return new FrameContainerBinding4((FrameLayout) rootView);
  }
}
