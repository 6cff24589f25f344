/*
 * Wraps the FrameLayout root of the widget_layout resource; no child views are looked up, so bind
 * only checks the root and casts it.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;

public final class FrameBinding8 implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  private FrameBinding8(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameBinding8 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameBinding8 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameBinding8 bind(@NonNull View rootView) {
    // This is the only check bind makes, because there are no child ids to verify; a root that is
    // not a FrameLayout fails at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FrameBinding8((FrameLayout) rootView);
  }
}
