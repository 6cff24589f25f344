/*
 * Binds the toolbar_icons resource, a LinearLayout root holding four ImageViews and two TextViews,
 * to final fields. The root is exposed twice, through getRoot and as iconsLayout, while the six
 * children are found by ID in a fixed order. Inflation always ends in bind, so a binding exists
 * only when all six children are present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class ToolbarIconsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout iconsLayout;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final ImageView fourthIcon;

  @NonNull
  public final TextView secondLabel;

  /**
   * iconsLayout and root receive the same object from bind, so changes through either field affect
   * one view.
   */
  private ToolbarIconsBinding(@NonNull LinearLayout root, @NonNull LinearLayout iconsLayout,
      @NonNull ImageView firstIcon, @NonNull TextView firstLabel,
      @NonNull ImageView secondIcon, @NonNull ImageView thirdIcon,
      @NonNull ImageView fourthIcon, @NonNull TextView secondLabel) {
    this.root = root;
    this.iconsLayout = iconsLayout;
    this.firstIcon = firstIcon;
    this.firstLabel = firstLabel;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.fourthIcon = fourthIcon;
    this.secondLabel = secondLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ToolbarIconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached yields the layout root; attaching then happens only when requested, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.toolbar_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarIconsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // On the first null lookup, control leaves this block with id holding that child's ID. For
    // example, with firstIcon and firstLabel found but secondIcon absent, the exception names
    // secondIcon, and thirdIcon, fourthIcon and secondLabel are never searched.
    missingId: {
      // The root view itself is also exposed as the icons layout.
      LinearLayout iconsLayout = (LinearLayout) rootView;

      id = R.id.firstIcon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.firstLabel;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.secondIcon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.thirdIcon;
      ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = R.id.fourthIcon;
      ImageView fourthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fourthIcon == null) {
        break missingId;
      }

      id = R.id.secondLabel;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      // A non-LinearLayout root already failed when iconsLayout was cast, before any lookup, so by
      // here this cast cannot fail.
      return new ToolbarIconsBinding((LinearLayout) rootView, iconsLayout, firstIcon, firstLabel,
          secondIcon, thirdIcon, fourthIcon, secondLabel);
    }
    // id is always assigned here, because a break only follows an assignment, and a failing
    // iconsLayout cast throws instead of breaking.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
