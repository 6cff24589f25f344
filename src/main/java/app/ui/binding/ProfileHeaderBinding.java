/*
 * Binds a profile header under a LinearLayout root: a circular avatar, a divider, a body container
 * and a name text. The root is also exposed as the container field. bind looks up the four child
 * IDs in order and throws naming the first missing one. inflate creates the tree and routes it
 * through bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProfileHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout bodyContainer;

  /**
   * This holds the same object that getRoot returns, not a separate child view.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView nameText;

  private ProfileHeaderBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView avatar,
      @NonNull View divider, @NonNull LinearLayout bodyContainer,
      @NonNull LinearLayout container, @NonNull TextView nameText) {
    this.root = rootView;
    this.avatar = avatar;
    this.divider = divider;
    this.bodyContainer = bodyContainer;
    this.container = container;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by addView and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(2131559654, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileHeaderBinding bind(@NonNull View rootView) {
    // Throws naming the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.avatar;
      CircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.body_container;
      LinearLayout bodyContainer = ViewBindings.findChildViewById(rootView, id);
      if (bodyContainer == null) {
        break missingId;
      }

      // The root layout doubles as the container view.
      LinearLayout container = (LinearLayout) rootView;

      // The container needs no lookup, so id stays R.id.body_container up to this assignment. The
      // name text is the last view that can be reported missing.
      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // rootView has already been cast once for container, before the name lookup, so a root that
      // is not a LinearLayout throws ClassCastException before name_text is checked.
      return new ProfileHeaderBinding((LinearLayout) rootView, avatar, divider, bodyContainer,
          container, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
