/*
 * Binds a layout with a LinearLayout root to a header RelativeLayout, a TabPageIndicator and an
 * androidx ViewPager. inflate loads the resource and passes the new root to bind. bind resolves
 * the three children in order and throws a NullPointerException naming the first missing ID; the
 * binding itself only stores the references it found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;

public final class TabPagerBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TabPageIndicator indicator;

  @NonNull
  public final ViewPager pager;

  private TabPagerBinding2(@NonNull LinearLayout rootView, @NonNull RelativeLayout headerLayout,
      @NonNull TabPageIndicator indicator, @NonNull ViewPager pager) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.indicator = indicator;
    this.pager = pager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabPagerBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabPagerBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the parent supply layout parameters; the
    // attach step below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(2131558646, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabPagerBinding2 bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // The header is checked before the indicator and the pager, so when several are absent the
    // header's ID is the one reported. A view found with the wrong class throws ClassCastException
    // instead.
    missingId: {
      id = 2131363610;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131365231;
      TabPageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = 2131365232;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The root cast comes last, after all three children are resolved, so a wrong root type is
      // reported only for a layout whose children are all present.
      return new TabPagerBinding2((LinearLayout) rootView, headerLayout, indicator, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
