/*
 * Exposes the views of a horizontally scrolling tab bar whose root is a HorizontalScrollView. It
 * holds a RelativeLayout, a FontTextView title, an icon, a divider and four LinearLayout rows.
 * inflate builds the tree, and bind resolves the children by ID in order, throwing a
 * NullPointerException with the resource name of the first one that is absent. The root is exposed
 * twice, through getRoot and through scrollView, and both point at the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.widget.FontTextView;

public final class TabBarBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final FontTextView titleView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout row;

  /**
   * Same object as rootView; bind assigns it from the root rather than from a lookup.
   */
  @NonNull
  public final HorizontalScrollView scrollView;

  /**
   * Typed as plain View, so any view class under this ID is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout row2;

  @NonNull
  public final LinearLayout row3;

  @NonNull
  public final LinearLayout row4;

  private TabBarBinding(@NonNull HorizontalScrollView rootView, @NonNull RelativeLayout container,
      @NonNull FontTextView titleView, @NonNull ImageView icon, @NonNull LinearLayout row,
      @NonNull HorizontalScrollView scrollView, @NonNull View divider, @NonNull LinearLayout row2,
      @NonNull LinearLayout row3, @NonNull LinearLayout row4) {
    this.rootView = rootView;
    this.container = container;
    this.titleView = titleView;
    this.icon = icon;
    this.row = row;
    this.scrollView = scrollView;
    this.divider = divider;
    this.row2 = row2;
    this.row3 = row3;
    this.row4 = row4;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TabBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent gives the root layout parameters suited to that parent even when
    // attachToParent is false.
    View root = inflater.inflate(2131560560, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131362110;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131362113;
      FontTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131362123;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131362747;
      LinearLayout row = ViewBindings.findChildViewById(rootView, id);
      if (row == null) {
        break missingId;
      }

      // findChildViewById scans only the root's descendants, so the root is cast directly instead.
      // This step sits between lookups and cannot itself take the missing-view path.
      HorizontalScrollView scrollView = (HorizontalScrollView) rootView;

      id = 2131364317;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131365276;
      LinearLayout row2 = ViewBindings.findChildViewById(rootView, id);
      if (row2 == null) {
        break missingId;
      }

      id = 2131366278;
      LinearLayout row3 = ViewBindings.findChildViewById(rootView, id);
      if (row3 == null) {
        break missingId;
      }

      id = 2131366328;
      LinearLayout row4 = ViewBindings.findChildViewById(rootView, id);
      if (row4 == null) {
        break missingId;
      }

      // The second cast targets the same type as the one above, so a wrongly typed root would
      // already have thrown there.
      return new TabBarBinding((HorizontalScrollView) rootView, container, titleView, icon, row,
          scrollView, divider, row2, row3, row4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
