/*
 * Wraps a LinearLayout-rooted layout pairing a ViewPager with a TabPageIndicator. inflate creates
 * the views and passes the root to bind. bind looks up the pager first and then the indicator, and
 * throws a NullPointerException naming whichever is missing first. A returned binding therefore
 * always has both.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TabPagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the androidx.viewpager ViewPager, not ViewPager2.
   */
  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final TabPageIndicator tabIndicator;

  private TabPagerBinding(@NonNull LinearLayout rootView, @NonNull ViewPager viewPager,
      @NonNull TabPageIndicator tabIndicator) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.tabIndicator = tabIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value for bind while the parent supplies
    // layout params. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(2131559161, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabPagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If the pager is missing, the indicator is never searched, and id still holds the pager's
      // value for the message.
      id = 2131363335;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = 2131363640;
      TabPageIndicator tabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tabIndicator == null) {
        break missingId;
      }

      // Requires a LinearLayout root; otherwise ClassCastException.
      return new TabPagerBinding((LinearLayout) rootView, viewPager, tabIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
