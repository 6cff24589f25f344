/*
 * Wraps a LinearLayout-rooted layout with a nested layout, three text views, an icon and an action
 * icon. The inflate overloads create the views and pass the root to bind. bind finds each child by
 * id in a fixed order and throws on the first one that is missing. footerLayout is never looked
 * up: it is the root cast to LinearLayout, so it and getRoot() return the same view.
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

public final class HeaderCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView thirdText;

  /**
   * Same object as rootView, set from the root in bind.
   */
  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ImageView actionIcon;

  private HeaderCardBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull TextView firstText,
      @NonNull TextView secondText, @NonNull ImageView icon, @NonNull TextView thirdText,
      @NonNull LinearLayout footerLayout, @NonNull ImageView actionIcon) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.firstText = firstText;
    this.secondText = secondText;
    this.icon = icon;
    this.thirdText = thirdText;
    this.footerLayout = footerLayout;
    this.actionIcon = actionIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, comes back and reaches bind.
    // With attachToParent true the parent must be non-null for addView.
    View root = inflater.inflate(2131559723, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderCardBinding bind(@NonNull View rootView) {
    // Each lookup assigns id before searching, so after a break id names the view that failed. For
    // example, if firstText is found but secondText is not, id keeps the value set just before the
    // secondText lookup, and the exception reports that resource.
    int id;
    missingId: {
      id = 2131364282;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131364701;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131364702;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = 2131364703;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131364704;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      // Not a lookup. A root that is not a LinearLayout throws ClassCastException here, and the
      // same cast is repeated for rootView below.
      LinearLayout footerLayout = (LinearLayout) rootView;

      id = 2131365040;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      return new HeaderCardBinding((LinearLayout) rootView, linearLayout, firstText, secondText,
          icon, thirdText, footerLayout, actionIcon);
    }
    // Reached only through a break; getResourceName turns the failed id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
