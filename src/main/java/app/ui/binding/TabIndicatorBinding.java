/*
 * Ties the tab_indicator layout to typed fields. bind finds a TabPageIndicator, a TextView and a
 * ViewPager under a LinearLayout root and returns them in a holder, or throws naming the first
 * missing id. Nothing here connects the indicator to the pager; the class only holds the
 * references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;

public final class TabIndicatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Of type TabPageIndicator, which is declared in this app, so bind needs that exact view class
   * under id tab_indicator.
   */
  @NonNull
  public final TabPageIndicator tabIndicator;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ViewPager viewPager;

  private TabIndicatorBinding(@NonNull LinearLayout rootView,
      @NonNull TabPageIndicator tabIndicator, @NonNull TextView titleView,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tabIndicator = tabIndicator;
    this.titleView = titleView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for layout params only; attaching below keeps root as the bound
    // view.
    View root = inflater.inflate(R.layout.tab_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabIndicatorBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.tab_indicator;
      TabPageIndicator tabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tabIndicator == null) {
        break missingId;
      }

      // The field titleView is filled from id header_title, not from an id named after the field.
      id = R.id.header_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The pager's id is tab_view_pager, checked last, so it is reported only if the first two
      // views exist.
      id = R.id.tab_view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all three lookups succeed.
      return new TabIndicatorBinding((LinearLayout) rootView, tabIndicator, titleView, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
