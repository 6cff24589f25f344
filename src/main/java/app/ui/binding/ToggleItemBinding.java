/*
 * Ties the toggle_item layout to typed fields. bind looks up a TextView, a ToggleButton and a
 * RelativeLayout under a LinearLayout root. It returns them as final fields, or throws a
 * NullPointerException naming the first id, in that order, that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class ToggleItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final ToggleButton toggleButton;

  /**
   * Holds the view with id toggle_layout; the field name does not match the id.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  private ToggleItemBinding(@NonNull LinearLayout rootView, @NonNull TextView labelView,
      @NonNull ToggleButton toggleButton, @NonNull RelativeLayout contentLayout) {
    this.rootView = rootView;
    this.labelView = labelView;
    this.toggleButton = toggleButton;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToggleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToggleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params; attachment, if requested, follows and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.toggle_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToggleItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // label_view is checked first, so it is the one reported when several ids are missing.
      id = R.id.label_view;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      // The id _toggle is looked up exactly as written, leading underscore included.
      id = R.id._toggle;
      ToggleButton toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      id = R.id.toggle_layout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // Reached only with all three views found; a root of another type throws ClassCastException
      // at the cast.
      return new ToggleItemBinding((LinearLayout) rootView, labelView, toggleButton, contentLayout);
    }
    // getResourceName turns the failing id left in id into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
