/*
 * Binds a large screen layout whose LinearLayout root contains several nested layouts, buttons, a
 * chip, a ViewPager2, a fragment container, many texts and icons, and an included row that has its
 * own binding. inflate builds the tree and passes it to bind, which looks up each child in a fixed
 * order, stops at the first absent one and throws naming its resource, and otherwise fills every
 * public field once through the private constructor. Nothing is reassigned after construction, so
 * callers read views from the fields and change the views themselves rather than the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;

public final class MainContentBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; it is the same object as footerLayout, so code that
   * styles or hides the footer acts on this binding's whole root.
   */
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final LinearLayout middleLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * The lookup result is cast to the Material Components Chip type, so the layout must declare a
   * Chip or a subclass at this id.
   */
  @NonNull
  public final Chip chip;

  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final MaterialButton tertiaryButton;

  /**
   * Holds a nested binding, not a View: the included child is found by its id under the root and
   * then passed to ImageTextRowBinding.bind, so its inner views are reached through this field.
   */
  @NonNull
  public final ImageTextRowBinding includedBar;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout panelLayout;

  @NonNull
  public final RelativeLayout overlayLayout;

  /**
   * Not looked up by id in bind; it is filled with the root LinearLayout, so it always equals
   * getRoot().
   */
  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Typed as plain View, so any widget under that id is accepted without a narrower cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final LinearLayout sideLayout;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final LinearLayout toolbarLayout;

  @NonNull
  public final LinearLayout badgeLayout;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView dateText;

  /**
   * Parameter order must match the argument list in bind exactly; several neighbours share a type,
   * such as the run of LinearLayouts and the six trailing TextViews, so a swapped pair still
   * compiles and silently binds the wrong views.
   */
  private MainContentBinding(@NonNull LinearLayout rootLayout, @NonNull ImageView backImage,
      @NonNull LinearLayout topLayout, @NonNull LinearLayout middleLayout,
      @NonNull LinearLayout bottomLayout, @NonNull Chip chip, @NonNull ImageView actionImage,
      @NonNull MaterialButton primaryButton, @NonNull MaterialButton secondaryButton,
      @NonNull MaterialButton tertiaryButton, @NonNull ImageTextRowBinding includedBar,
      @NonNull LinearLayout contentLayout, @NonNull LinearLayout panelLayout,
      @NonNull RelativeLayout overlayLayout, @NonNull LinearLayout footerLayout,
      @NonNull LinearLayout headerLayout, @NonNull ViewPager2 viewPager,
      @NonNull FrameLayout fragmentContainer, @NonNull View divider, @NonNull ImageView emptyImage,
      @NonNull LinearLayout sideLayout, @NonNull LinearLayout infoLayout,
      @NonNull TextView titleText, @NonNull ImageView leftIcon, @NonNull ImageView rightIcon,
      @NonNull ImageView closeIcon, @NonNull LinearLayout toolbarLayout,
      @NonNull LinearLayout badgeLayout, @NonNull TextView captionText,
      @NonNull TextView subtitleText, @NonNull TextView valueText, @NonNull TextView hintText,
      @NonNull TextView countText, @NonNull TextView dateText) {
    this.rootLayout = rootLayout;
    this.backImage = backImage;
    this.topLayout = topLayout;
    this.middleLayout = middleLayout;
    this.bottomLayout = bottomLayout;
    this.chip = chip;
    this.actionImage = actionImage;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
    this.includedBar = includedBar;
    this.contentLayout = contentLayout;
    this.panelLayout = panelLayout;
    this.overlayLayout = overlayLayout;
    this.footerLayout = footerLayout;
    this.headerLayout = headerLayout;
    this.viewPager = viewPager;
    this.fragmentContainer = fragmentContainer;
    this.divider = divider;
    this.emptyImage = emptyImage;
    this.sideLayout = sideLayout;
    this.infoLayout = infoLayout;
    this.titleText = titleText;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.closeIcon = closeIcon;
    this.toolbarLayout = toolbarLayout;
    this.badgeLayout = badgeLayout;
    this.captionText = captionText;
    this.subtitleText = subtitleText;
    this.valueText = valueText;
    this.hintText = hintText;
    this.countText = countText;
    this.dateText = dateText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * Convenience overload with no parent: the root gets no layout params from a parent and is left
   * unattached.
   */
  @NonNull
  public static MainContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's root rather than
    // parent; when attachToParent is true, parent must be non-null because addView is called on it
    // before binding.
    View root = inflater.inflate(2131558590, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainContentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before searching, so on a break the throw below reports the view
    // that was missing, not one found earlier. findChildViewById returns a generic type, so a view
    // of the wrong class under a correct id fails with ClassCastException at the assignment
    // instead of reaching this path.
    missingId: {
      id = 2131362316;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = 2131362336;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = 2131362337;
      LinearLayout middleLayout = ViewBindings.findChildViewById(rootView, id);
      if (middleLayout == null) {
        break missingId;
      }

      id = 2131362338;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = 2131362339;
      Chip chip = ViewBindings.findChildViewById(rootView, id);
      if (chip == null) {
        break missingId;
      }

      id = 2131362340;
      ImageView actionImage = ViewBindings.findChildViewById(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      id = 2131362342;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = 2131362344;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131362357;
      MaterialButton tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      id = 2131362387;
      // Looked up as a plain View because only its binding is kept; the resolved view is not
      // stored in a field of its own.
      View includedBar = ViewBindings.findChildViewById(rootView, id);
      if (includedBar == null) {
        break missingId;
      }
      // An exception from the nested bind is not caught here: it leaves this method directly
      // rather than through the missingId exit, and the lookups after it never run.
      ImageTextRowBinding binding_includedBar = ImageTextRowBinding.bind(includedBar);

      id = 2131362389;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362390;
      LinearLayout panelLayout = ViewBindings.findChildViewById(rootView, id);
      if (panelLayout == null) {
        break missingId;
      }

      id = 2131362391;
      RelativeLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      // The cast sits after thirteen lookups, so when one of those is missing the missing-view
      // error wins; a root that is not a LinearLayout only surfaces here as ClassCastException
      // once those all succeed.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // None of the remaining lookups depends on an earlier result, so their order only decides
      // which missing id is reported first when several are absent.
      id = 2131362816;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131362820;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = 2131362821;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = 2131362822;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131362823;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = 2131362824;
      LinearLayout sideLayout = ViewBindings.findChildViewById(rootView, id);
      if (sideLayout == null) {
        break missingId;
      }

      id = 2131363275;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = 2131363276;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363750;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = 2131363751;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = 2131363752;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = 2131363817;
      LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = 2131364608;
      LinearLayout badgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (badgeLayout == null) {
        break missingId;
      }

      id = 2131365661;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = 2131365868;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131365925;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = 2131365926;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131365927;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // dateText is the last of thirty-two id lookups; reaching the constructor means every one
      // returned non-null.
      id = 2131365939;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      // The root view is also handed in as footerLayout
      return new MainContentBinding(rootLayout, backImage, topLayout, middleLayout, bottomLayout,
          chip, actionImage, primaryButton, secondaryButton, tertiaryButton, binding_includedBar,
          contentLayout, panelLayout, overlayLayout, rootLayout, headerLayout, viewPager,
          fragmentContainer, divider, emptyImage, sideLayout, infoLayout, titleText, leftIcon,
          rightIcon, closeIcon, toolbarLayout, badgeLayout, captionText, subtitleText, valueText,
          hintText, countText, dateText);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message;
    // callers see a NullPointerException for any missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
