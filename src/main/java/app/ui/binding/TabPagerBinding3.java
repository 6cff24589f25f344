/*
 * Binds a LinearLayout-rooted layout holding four image views, two inner LinearLayouts, a
 * RelativeLayout, a TextView, a TabPageIndicator and a ViewPager. inflate builds the tree and
 * passes its root to bind, which looks up all ten children by id in one fixed sequence. The
 * binding is built only when every lookup succeeds; the first missing view ends the sequence and
 * is reported by name. The fields are references only, so linking the indicator to the pager is
 * left to callers.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TabPagerBinding3 implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final TabPageIndicator tabIndicator;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final RelativeLayout overlayLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Private and reached only from bind, so all eleven arguments are non-null, and rootLayout is
   * the bound view itself.
   */
  private TabPagerBinding3(@NonNull LinearLayout rootLayout, @NonNull ImageView leftIcon,
      @NonNull LinearLayout headerLayout, @NonNull ViewPager viewPager,
      @NonNull TabPageIndicator tabIndicator, @NonNull ImageView shareIcon,
      @NonNull ImageView searchIcon, @NonNull ImageView menuIcon,
      @NonNull LinearLayout footerLayout, @NonNull RelativeLayout overlayLayout,
      @NonNull TextView titleText) {
    this.rootLayout = rootLayout;
    this.leftIcon = leftIcon;
    this.headerLayout = headerLayout;
    this.viewPager = viewPager;
    this.tabIndicator = tabIndicator;
    this.shareIcon = shareIcon;
    this.searchIcon = searchIcon;
    this.menuIcon = menuIcon;
    this.footerLayout = footerLayout;
    this.overlayLayout = overlayLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static TabPagerBinding3 inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabPagerBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so inflate returns the new root rather than parent, and bind must receive
    // that root; addView below attaches it when asked and needs parent to be non-null.
    View root = inflater.inflate(2131559153, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabPagerBinding3 bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Ten lookups run in the listed order, and a null at any step breaks out with id holding that
    // step's id; for instance, a missing ViewPager reports 2131363334 and the seven later lookups
    // are skipped.
    missingId: {
      id = 2131362643;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = 2131362759;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131363334;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = 2131363640;
      TabPageIndicator tabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tabIndicator == null) {
        break missingId;
      }

      id = 2131363707;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = 2131363733;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = 2131363768;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = 2131364011;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131365049;
      RelativeLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      id = 2131365940;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all ten lookups; casting the root to LinearLayout throws
      // ClassCastException if the layout root is another type.
      return new TabPagerBinding3((LinearLayout) rootView, leftIcon, headerLayout, viewPager,
          tabIndicator, shareIcon, searchIcon, menuIcon, footerLayout, overlayLayout, titleText);
    }
    // Turns the id left by the failing step into its resource name so the exception identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
