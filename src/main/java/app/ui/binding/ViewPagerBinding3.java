/*
 * Wraps R.layout.activity_viewpager, a LinearLayout root with a title text, back and search
 * layouts, a text view, a ViewPager and a LinearLayout held as tabLayout. The inflate overloads
 * build the tree and pass it to bind. bind resolves the six children by id in order, then either
 * returns a binding or throws a NullPointerException naming the first id it could not find. All
 * fields are final and assigned once, so each binding always refers to the tree it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewPagerBinding3 implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RelativeLayout backLayout;

  @NonNull
  public final RelativeLayout searchLayout;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Filled from the pagerSlidingTabStrip id and typed as LinearLayout, so the view at that id must
   * be a LinearLayout or a subclass of it.
   */
  @NonNull
  public final LinearLayout tabLayout;

  private ViewPagerBinding3(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @NonNull RelativeLayout backLayout, @NonNull RelativeLayout searchLayout,
      @NonNull TextView emptyText, @NonNull ViewPager viewPager,
      @NonNull LinearLayout tabLayout) {
    this.root = rootView;
    this.titleText = titleText;
    this.backLayout = backLayout;
    this.searchLayout = searchLayout;
    this.emptyText = emptyText;
    this.viewPager = viewPager;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ViewPagerBinding3 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPagerBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root; parent is used only to build layout params.
    View root = inflater.inflate(R.layout.activity_viewpager, parent, false);
    // A null parent with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagerBinding3 bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the missing id for the error message.
    int id;
    missingId: {
      // The id is stored before each search so that a break reports it; with the ViewPager absent,
      // the first four lookups pass and the message names viewpager_viewpager.
      id = R.id.viewpager_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.viewpager_back_layout;
      RelativeLayout backLayout = ViewBindings.findChildViewById(rootView, id);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.viewpager_search_layout;
      RelativeLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.viewpager_empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.viewpager_viewpager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The only id here without the viewpager_ prefix, so renaming layout ids must keep this one
      // in step.
      id = R.id.pagerSlidingTabStrip;
      LinearLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ViewPagerBinding3((LinearLayout) rootView, titleText, backLayout, searchLayout,
          emptyText, viewPager, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
