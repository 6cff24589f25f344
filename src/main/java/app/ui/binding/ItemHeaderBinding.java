/*
 * Binds one layout whose LinearLayout root contains a FrameLayout and two TextViews. inflate loads
 * the layout, optionally adds it to a parent, and calls bind. bind fetches each child by id and
 * throws an exception naming the id if one is absent. The result exposes the children as public
 * final fields and never reassigns them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  private ItemHeaderBinding(@NonNull LinearLayout root, @NonNull LinearLayout headerRow,
      @NonNull FrameLayout frame, @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.root = root;
    this.headerRow = headerRow;
    this.frame = frame;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies LayoutParams here, and adding happens below. A null
    // parent is therefore valid as long as attachToParent is false.
    View root = inflater.inflate(2131558493, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeaderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      // headerRow is the root itself, cast rather than looked up, so it is the same object as root
      // and cannot trigger the missing-view error. A root that is not a LinearLayout throws
      // ClassCastException here, before any lookup runs.
      LinearLayout headerRow = (LinearLayout) rootView;

      id = 2131362660;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = 2131362661;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362663;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new ItemHeaderBinding((LinearLayout) rootView, headerRow, frame, titleText,
          subtitleText);
    }
    // id still holds the lookup that failed. For example, if frame is found but titleText is not,
    // the message names the second id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
