/*
 * Binds the share_panel resource, whose root is a FrameLayout, to eleven final references. They
 * cover a header layout and text, a custom share content view, a list, an action row with text and
 * icon, a footer row with icon and title, and a refresh layout. Both inflate overloads create the
 * tree and end in bind, and bind is the only caller of the private constructor. So every binding
 * holds all eleven views, and a missing child aborts construction with an exception naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class SharePanelBinding implements ViewBinding {
  /**
   * Unlike the children, the root is private; getRoot returns it typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final ImageView footerIcon;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView footerTitle;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ListView listView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final ShareContentView shareView;

  /**
   * Takes twelve parameters: the root, then the children in the order bind finds them. Swapping
   * two of the same type, such as the two ImageViews, would still compile but mix up the fields.
   */
  private SharePanelBinding(@NonNull FrameLayout root, @NonNull TextView headerText,
      @NonNull ShareContentView shareView, @NonNull LinearLayout headerLayout,
      @NonNull ListView listView, @NonNull LinearLayout actionLayout,
      @NonNull TextView actionText, @NonNull ImageView actionIcon,
      @NonNull LinearLayout footerLayout, @NonNull ImageView footerIcon,
      @NonNull TextView footerTitle, @NonNull SmartRefreshLayout refreshLayout) {
    this.root = root;
    this.headerText = headerText;
    this.shareView = shareView;
    this.headerLayout = headerLayout;
    this.listView = listView;
    this.actionLayout = actionLayout;
    this.actionText = actionText;
    this.actionIcon = actionIcon;
    this.footerLayout = footerLayout;
    this.footerIcon = footerIcon;
    this.footerTitle = footerTitle;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static SharePanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the panel's own root because attachToRoot is false; the optional attach follows and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.share_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharePanelBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // The eleven lookups share this block, and the first null breaks out with id naming it. For
    // example, if headerText and shareView are found but headerLayout is not, id equals
    // R.id.headerLayout and listView onward are never looked up.
    missingId: {
      id = R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.shareView;
      ShareContentView shareView = ViewBindings.findChildViewById(rootView, id);
      if (shareView == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.actionLayout;
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.actionText;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.actionIcon;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.footerIcon;
      ImageView footerIcon = ViewBindings.findChildViewById(rootView, id);
      if (footerIcon == null) {
        break missingId;
      }

      id = R.id.footerTitle;
      TextView footerTitle = ViewBindings.findChildViewById(rootView, id);
      if (footerTitle == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // Casting the root requires the layout's top-level view to be a FrameLayout.
      return new SharePanelBinding((FrameLayout) rootView, headerText, shareView, headerLayout,
          listView, actionLayout, actionText, actionIcon, footerLayout, footerIcon, footerTitle,
          refreshLayout);
    }
    // getResourceName yields the full package:type/entry name for the failing id, which is
    // appended to the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
