/*
 * Binds a header layout with a LinearLayout root to a material TabLayout, a CircleImageView and
 * two TextViews. inflate loads the resource and delegates to bind. bind resolves the four children
 * in a fixed order and throws a NullPointerException naming the first missing ID before any
 * binding is built.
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

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

public final class TabHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout headerTabs;

  /**
   * Declared as CircleImageView, so the view with this ID must be that class or a subclass;
   * otherwise the assignment in bind fails with ClassCastException rather than reporting a missing
   * view.
   */
  @NonNull
  public final CircleImageView headerAvatar;

  @NonNull
  public final TextView headerSubtitle;

  @NonNull
  public final TextView headerTitle;

  private TabHeaderBinding(@NonNull LinearLayout rootView, @NonNull TabLayout headerTabs,
      @NonNull CircleImageView headerAvatar, @NonNull TextView headerSubtitle,
      @NonNull TextView headerTitle) {
    this.rootView = rootView;
    this.headerTabs = headerTabs;
    this.headerAvatar = headerAvatar;
    this.headerSubtitle = headerSubtitle;
    this.headerTitle = headerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters during inflation; with attachToParent true and a
    // null parent, addView throws a NullPointerException.
    View root = inflater.inflate(2131558484, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabHeaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Any null lookup breaks out of this block to the throw, and id still holds the ID just tried.
    // For example, if only headerSubtitle is missing, the tabs and avatar were found and the
    // message names the subtitle's ID.
    missingId: {
      id = 2131362433;
      TabLayout headerTabs = ViewBindings.findChildViewById(rootView, id);
      if (headerTabs == null) {
        break missingId;
      }

      id = 2131363616;
      CircleImageView headerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (headerAvatar == null) {
        break missingId;
      }

      id = 2131365869;
      TextView headerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (headerSubtitle == null) {
        break missingId;
      }

      id = 2131365937;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout runs after all four lookups, so a different root type throws
      // ClassCastException here.
      return new TabHeaderBinding((LinearLayout) rootView, headerTabs, headerAvatar,
          headerSubtitle, headerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
