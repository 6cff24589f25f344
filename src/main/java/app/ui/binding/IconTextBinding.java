/*
 * Binds the icon_text layout, a LinearLayout root that holds an image view and a text view. bind
 * finds icon_img and then icon_text by id. If either is missing it throws with that view's
 * resource name; otherwise it wraps the root and both children in a new instance. inflate builds
 * the tree and passes it to the same bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IconTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconImg;

  @NonNull
  public final TextView iconText;

  private IconTextBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconImg,
      @NonNull TextView iconText) {
    this.rootView = rootView;
    this.iconImg = iconImg;
    this.iconText = iconText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is always false here so the inflater returns the new root, which bind needs; the
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.icon_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconTextBinding bind(@NonNull View rootView) {
    // A lookup that finds no view breaks out with its id for the error below.
    int id;
    // id is updated before each lookup, so after a break it holds the id that was not found. For
    // example, a layout with icon_img but no icon_text passes the first check and breaks with id
    // equal to R.id.icon_text.
    missingId: {
      id = R.id.icon_img;
      ImageView iconImg = ViewBindings.findChildViewById(rootView, id);
      if (iconImg == null) {
        break missingId;
      }

      id = R.id.icon_text;
      TextView iconText = ViewBindings.findChildViewById(rootView, id);
      if (iconText == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, which also matches the type that getRoot
      // returns.
      return new IconTextBinding((LinearLayout) rootView, iconImg, iconText);
    }
    // Turns the numeric id into its full resource name so that the error message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
