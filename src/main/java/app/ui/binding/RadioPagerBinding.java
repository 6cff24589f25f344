/*
 * Binds a LinearLayout-rooted layout with a radio group, two radio buttons, a ViewPager and a
 * title. The inflate overloads build the tree and pass its root to bind. bind fetches the five
 * children by id in a fixed order and builds the binding only if none is missing. The binding only
 * holds references and wires no listeners between the radio buttons and the pager.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RadioPagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final RadioButton firstRadioButton;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final RadioButton secondRadioButton;

  @NonNull
  public final TextView titleText;

  /**
   * Only bind calls this constructor, after every lookup has returned non-null.
   */
  private RadioPagerBinding(@NonNull LinearLayout rootLayout,
      @NonNull RadioButton firstRadioButton, @NonNull RadioGroup radioGroup,
      @NonNull ViewPager viewPager, @NonNull RadioButton secondRadioButton,
      @NonNull TextView titleText) {
    this.rootLayout = rootLayout;
    this.firstRadioButton = firstRadioButton;
    this.radioGroup = radioGroup;
    this.viewPager = viewPager;
    this.secondRadioButton = secondRadioButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static RadioPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the return value is the inflated root, which bind requires; parent only
    // contributes layout params unless attachToParent adds the root to it below.
    View root = inflater.inflate(2131558558, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioPagerBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The order of lookups decides which id the error reports: with both radio buttons absent it
    // names 2131362086, because the first check breaks before the second runs.
    missingId: {
      id = 2131362086;
      RadioButton firstRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (firstRadioButton == null) {
        break missingId;
      }

      id = 2131362087;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = 2131362093;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = 2131362094;
      RadioButton secondRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (secondRadioButton == null) {
        break missingId;
      }

      // The view fetched as titleText uses the same id that other bindings in this package fetch
      // under different field names.
      id = 2131365661;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new RadioPagerBinding((LinearLayout) rootView, firstRadioButton, radioGroup, viewPager,
          secondRadioButton, titleText);
    }
    // getResourceName turns the failing id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
