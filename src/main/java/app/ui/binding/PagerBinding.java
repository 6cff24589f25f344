/*
 * Binds the pager layout, a RelativeLayout root with a LinearLayout, a ViewPager and an ImageView.
 * bind looks up container, pager and pager_imageView_close in that order. It returns the binding
 * only when all three exist and otherwise throws with the resource name of the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;

public final class PagerBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final RelativeLayout root;

  /**
   * Holds the LinearLayout whose id is container.
   */
  @androidx.annotation.NonNull
  public final LinearLayout linearLayout;

  @androidx.annotation.NonNull
  public final ViewPager viewPager;

  /**
   * Holds the view with id pager_imageView_close.
   */
  @androidx.annotation.NonNull
  public final ImageView imageView;

  private PagerBinding(@androidx.annotation.NonNull RelativeLayout root,
      @androidx.annotation.NonNull LinearLayout linearLayout,
      @androidx.annotation.NonNull ViewPager viewPager,
      @androidx.annotation.NonNull ImageView imageView) {
    this.root = root;
    this.linearLayout = linearLayout;
    this.viewPager = viewPager;
    this.imageView = imageView;
  }

  @Override
  @androidx.annotation.NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @androidx.annotation.NonNull
  public static PagerBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static PagerBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. With attach false, the inflater returns the
    // pager root itself, which addView attaches when asked, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static PagerBinding bind(@androidx.annotation.NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends the block with its id.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.pager_imageView_close;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // All three lookups succeeded. The root cast fails with ClassCastException if the layout's
      // top-level view is not a RelativeLayout.
      return new PagerBinding((RelativeLayout) rootView, linearLayout, viewPager, imageView);
    }
    // id still holds the last assigned value, for example R.id.pager when container exists but
    // pager does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
