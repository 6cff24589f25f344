/*
 * Binds the item_three_text layout, a LinearLayout root holding an ImageView and two TextViews.
 * bind looks up img, t_main_name and t_sub_name in that order. It builds the binding only when all
 * three are present and otherwise throws, naming the first absent id. Both inflate overloads end
 * in bind.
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

public final class ItemThreeTextBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final LinearLayout root;

  @androidx.annotation.NonNull
  public final ImageView imageView;

  @androidx.annotation.NonNull
  public final TextView textView;

  /**
   * Holds the view with id t_sub_name, while textView holds t_main_name.
   */
  @androidx.annotation.NonNull
  public final TextView textView2;

  private ItemThreeTextBinding(@androidx.annotation.NonNull LinearLayout root,
      @androidx.annotation.NonNull ImageView imageView, @androidx.annotation.NonNull TextView textView,
      @androidx.annotation.NonNull TextView textView2) {
    this.root = root;
    this.imageView = imageView;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @androidx.annotation.NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @androidx.annotation.NonNull
  public static ItemThreeTextBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ItemThreeTextBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly. Otherwise the parent is used only to give the root its layout params.
    View root = inflater.inflate(R.layout.item_three_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ItemThreeTextBinding bind(@androidx.annotation.NonNull View rootView) {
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

      id = R.id.t_sub_name;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // The root cast means the layout's top-level view must be a LinearLayout. A view of another
      // class throws ClassCastException here rather than a missing-id error.
      return new ItemThreeTextBinding((LinearLayout) rootView, imageView, textView, textView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
