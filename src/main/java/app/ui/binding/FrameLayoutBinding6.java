/*
 * Wraps a layout whose FrameLayout root has no child views to bind, so bind only checks and casts
 * the root, and inflate loads the resource before delegating to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class FrameLayoutBinding6 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FrameLayoutBinding6(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameLayoutBinding6 bind(@NonNull View rootView) {
    // The explicit check throws a NullPointerException with the message rootView, and a root that
    // is not a FrameLayout fails with ClassCastException on the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FrameLayoutBinding6((FrameLayout) rootView);
  }

  @NonNull
  public static FrameLayoutBinding6 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameLayoutBinding6 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131560641, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
