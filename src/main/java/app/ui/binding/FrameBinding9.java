/*
 * Wraps the view_item_local_low layout, whose root must be a FrameLayout. No child views are
 * looked up by id, so getRoot is the only view the binding exposes.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;

import androidx.viewbinding.ViewBinding;

public final class FrameBinding9 implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  private FrameBinding9(@NonNull FrameLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static FrameBinding9 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameBinding9 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching returns the layout root, not parent, which is what bind casts.
    View root = inflater.inflate(R.layout.view_item_local_low, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameBinding9 bind(@NonNull View rootView) {
    // No lookup dereferences rootView here, so without this check a null would pass the cast and
    // yield a binding with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FrameBinding9((FrameLayout) rootView);
  }
}
