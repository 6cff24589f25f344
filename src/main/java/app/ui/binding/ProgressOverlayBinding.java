/*
 * Binds an overlay layout rooted at a RelativeLayout with a progress bar, an icon and a message.
 * bind casts the root first, then finds the three children by id in order. It either returns a
 * binding holding all of them or throws naming the first missing id. The root is stored twice, as
 * the private root and as the public container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressOverlayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView messageText;

  private ProgressOverlayBinding(@NonNull RelativeLayout rootLayout,
      @NonNull RelativeLayout container, @NonNull ProgressBar progressBar,
      @NonNull ImageView iconView, @NonNull TextView messageText) {
    this.rootLayout = rootLayout;
    this.container = container;
    this.progressBar = progressBar;
    this.iconView = iconView;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ProgressOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated layout, not parent, since attach is false; the explicit addView below
    // does the attaching.
    View root = inflater.inflate(2131558719, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressOverlayBinding bind(@NonNull View rootView) {
    // The cast happens before any lookup, so a root of the wrong type fails with
    // ClassCastException even if every child exists.
    RelativeLayout container = (RelativeLayout) rootView;

    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // On a null lookup, control leaves this block with id set to that view's id, for example
    // 2131365350 when the progress bar is found but the icon is not.
    missingId: {
      id = 2131364579;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131365350;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131365637;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new ProgressOverlayBinding(container, container, progressBar, iconView, messageText);
    }
    // Resolves the id left by the failing lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
