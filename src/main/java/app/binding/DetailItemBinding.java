/*
 * Holds typed references to the LinearLayout root of the detail_item layout and six required child
 * views, so callers reach them without repeated id lookups. Either inflate overload builds the
 * view tree and hands it to bind, which looks up every child by id and then either constructs the
 * binding or throws. All fields are final and set once in the private constructor, so a binding
 * only exists when all six views were found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class DetailItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView subtitleText;

  private DetailItemBinding(@NonNull LinearLayout root, @NonNull LinearLayout headerLayout,
      @NonNull TextView labelText, @NonNull View dividerView, @NonNull ImageView iconImage,
      @NonNull TextView valueText, @NonNull TextView subtitleText) {
    this.root = root;
    this.headerLayout = headerLayout;
    this.labelText = labelText;
    this.dividerView = dividerView;
    this.iconImage = iconImage;
    this.valueText = valueText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // always left false here and done by addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.detail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one reported in the exception.
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the first missing view in
    // this order; for example, with headerLayout present but labelText absent, labelText is
    // reported.
    missingId: {
      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The cast assumes the root of the inflated layout is a LinearLayout; another root type
      // throws ClassCastException here rather than the missing-view exception.
      return new DetailItemBinding((LinearLayout) rootView, headerLayout, labelText, dividerView,
          iconImage, valueText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
