/*
 * Binds the tabs_layout view tree: inflate builds it, bind casts the root and looks up four
 * children by resource ID, and the private constructor stores them. The root serves as both the
 * value of getRoot and the container field. A missing child stops binding with a
 * NullPointerException that names its ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.NoScrollViewPager;

public final class TabsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Refers to the root view itself, not a separate child.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RadioButton leftRadio;

  @NonNull
  public final RadioButton rightRadio;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final NoScrollViewPager viewPager;

  private TabsLayoutBinding(@NonNull LinearLayout root, @NonNull LinearLayout container,
      @NonNull RadioButton leftRadio, @NonNull RadioButton rightRadio,
      @NonNull RadioGroup radioGroup, @NonNull NoScrollViewPager viewPager) {
    this.root = root;
    this.container = container;
    this.leftRadio = leftRadio;
    this.rightRadio = rightRadio;
    this.radioGroup = radioGroup;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static TabsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so XML layout params on the root are not applied at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next lines, so the inflater returns the layout root; attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.tabs_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabsLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when every child is present.
      LinearLayout root = (LinearLayout) rootView;
      id = R.id.left_radio;
      RadioButton leftRadio = ViewBindings.findChildViewById(rootView, id);
      if (leftRadio == null) {
        break missingId;
      }

      id = R.id.right_radio;
      RadioButton rightRadio = ViewBindings.findChildViewById(rootView, id);
      if (rightRadio == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.view_pager;
      NoScrollViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The same root goes in twice, as root and as container.
      return new TabsLayoutBinding((LinearLayout) rootView, root, leftRadio, rightRadio,
          radioGroup, viewPager);
    }
    // Example: with left_radio found and right_radio absent, id is R.id.right_radio and its full
    // resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
