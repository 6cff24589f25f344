/*
 * Wraps the view tree of R.layout.dialog_single_content, whose root must be a FrameLayout, and
 * exposes that root twice: through getRoot and through the public container field. Both inflate
 * overloads end in bind, which checks for null and then casts.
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

public final class ContainerBinding6 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the same object as rootView, because bind passes the one cast root for both
   * constructor arguments.
   */
  @NonNull
  public final FrameLayout container;

  private ContainerBinding6(@NonNull FrameLayout rootView, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContainerBinding6 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContainerBinding6 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_single_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContainerBinding6 bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so this explicit check is needed.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout container = (FrameLayout) rootView;
    return new ContainerBinding6((FrameLayout) rootView, container);
  }
}
