/*
 * Binds a layout whose LinearLayout root holds a BottomNavigationView and a NavigationRailView,
 * plus a NoScrollViewPager, a FrameLayout, a divider View and another LinearLayout. inflate
 * creates the view tree, optionally attaches it, and passes the root to bind. bind resolves the
 * six children by id in a fixed order and stops at the first one that is absent. Callers get one
 * object whose public final fields all point into the same tree, with the root reachable through
 * getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigationrail.NavigationRailView;
import com.daltetec.com.xichuangzhu.widget.NoScrollViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout toolbarRow;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final NoScrollViewPager pager;

  @NonNull
  public final LinearLayout contentRow;

  @NonNull
  public final NavigationRailView railNav;

  private MainBinding(@NonNull LinearLayout root, @NonNull BottomNavigationView bottomNav,
      @NonNull View divider, @NonNull LinearLayout toolbarRow, @NonNull FrameLayout container,
      @NonNull NoScrollViewPager pager, @NonNull LinearLayout contentRow,
      @NonNull NavigationRailView railNav) {
    this.root = root;
    this.bottomNav = bottomNav;
    this.divider = divider;
    this.toolbarRow = toolbarRow;
    this.container = container;
    this.pager = pager;
    this.contentRow = contentRow;
    this.railNav = railNav;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the root LayoutParams from that parent but
    // leaves the attaching to the explicit addView below. That addView needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(2131558548, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = 2131362255;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = 2131363056;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131363531;
      LinearLayout toolbarRow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRow == null) {
        break missingId;
      }

      id = 2131363532;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The pager is resolved after toolbarRow and container even though its id is numerically
      // lower. The order of checks only matters for which id the error names when more than one
      // child is missing.
      id = 2131363530;
      NoScrollViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // contentRow is rootView cast again, the same object as root, so it needs no lookup and is
      // never reported as missing.
      LinearLayout contentRow = (LinearLayout) rootView;

      id = 2131364296;
      NavigationRailView railNav = ViewBindings.findChildViewById(rootView, id);
      if (railNav == null) {
        break missingId;
      }

      return new MainBinding((LinearLayout) rootView, bottomNav, divider, toolbarRow, container,
          pager, contentRow, railNav);
    }
    // Only the first missing id is reported, because the break leaves the block at once and later
    // children are never checked. getResourceName turns that id into its package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
