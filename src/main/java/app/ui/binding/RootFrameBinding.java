/*
 * Inflates or wraps a root_frame layout whose only referenced view is its FrameLayout root, so
 * bind looks up no children and cannot fail on a missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.daltetec.com.xichuangzhu.R;

/** View binding for the root_frame layout. */
public final class RootFrameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  private RootFrameBinding(@NonNull FrameLayout rootView) {
    this.root = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static RootFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RootFrameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.root_frame, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RootFrameBinding bind(@NonNull View rootView) {
    // The only check bind makes is for a null rootView, which throws a NullPointerException with
    // the message rootView. A non-null root that is not a FrameLayout throws ClassCastException at
    // the cast below.
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }
    return new RootFrameBinding((FrameLayout) rootView);
  }
}
