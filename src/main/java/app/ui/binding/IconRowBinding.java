/*
 * Builds a typed holder for a row layout that has a title, three image views and a subtitle under
 * a RelativeLayout root. The one-argument inflate delegates with no parent, and the three-argument
 * form inflates and optionally attaches. Both end in bind, which resolves every child before
 * constructing the object. If any lookup returns null, construction never happens and a
 * NullPointerException naming that ID's resource is thrown.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IconRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final TextView subtitle;

  private IconRowBinding(@NonNull RelativeLayout rootView, @NonNull TextView title,
      @NonNull ImageView icon1, @NonNull ImageView icon2, @NonNull ImageView icon3,
      @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.title = title;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // When parent is null, as in the one-argument overload, the root's own layout attributes are
    // not turned into layout parameters.
    View root = inflater.inflate(2131559782, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconRowBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump straight to the error path while id still
    // holds the ID that failed. Reaching the return means all five views were found.
    missingId: {
      id = 2131361889;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131362370;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = 2131362371;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = 2131362372;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = 2131365661;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      return new IconRowBinding((RelativeLayout) rootView, title, icon1, icon2, icon3, subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
