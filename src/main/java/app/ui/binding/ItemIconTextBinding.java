/*
 * Binds the item_icon_text layout. inflate builds the view, then bind looks up the ImageView img
 * and the TextView t_main_name below the LinearLayout root and keeps them as public final fields.
 * The lookups run in that order and stop at the first absent id, which is reported by resource
 * name in a NullPointerException, so a partly bound instance is never returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class ItemIconTextBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final LinearLayout root;

  @androidx.annotation.NonNull
  public final ImageView imageView;

  @androidx.annotation.NonNull
  public final TextView textView;

  private ItemIconTextBinding(@androidx.annotation.NonNull LinearLayout root,
      @androidx.annotation.NonNull ImageView imageView,
      @androidx.annotation.NonNull TextView textView) {
    this.root = root;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Override
  @androidx.annotation.NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @androidx.annotation.NonNull
  public static ItemIconTextBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ItemIconTextBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is left to addView, so bind receives the
    // layout root rather than the parent.
    View root = inflater.inflate(R.layout.item_icon_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ItemIconTextBinding bind(@androidx.annotation.NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends the block with its id.
    int id;
    missingId: {
      id = R.id.img;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.t_main_name;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new ItemIconTextBinding((LinearLayout) rootView, imageView, textView);
    }
    // getResourceName gives the package:type/entry form. For example, if img is found but
    // t_main_name is not, id still holds R.id.t_main_name and the message ends with that entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
