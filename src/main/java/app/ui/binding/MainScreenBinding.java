/*
 * Binds a screen layout with a RelativeLayout root to twenty-one typed child references, including
 * a NoScrollViewPager and several nested layouts. inflate loads the resource, attaches it only
 * when asked, and passes the root to bind. bind resolves each child by resource ID in a fixed
 * sequence. It either throws a NullPointerException naming the first missing ID or passes all the
 * views to the private constructor. The resulting object holds only final references, so its
 * fields stay valid for as long as that view tree is in use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.widget.NoScrollViewPager;

public final class MainScreenBinding implements ViewBinding {
  /**
   * The root is stored privately and returned by getRoot; rootContainer below is a separate
   * RelativeLayout found inside it, not the root itself.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView actionBackIcon;

  @NonNull
  public final TextView actionCount;

  @NonNull
  public final ImageButton actionMenu;

  @NonNull
  public final ImageView actionSearchIcon;

  @NonNull
  public final ImageView actionStarIcon;

  @NonNull
  public final ImageView actionViewIcon;

  @NonNull
  public final TextView actionViewText;

  @NonNull
  public final LinearLayout chatMsgList;

  @NonNull
  public final LinearLayout mainMenuGrid;

  @NonNull
  public final ImageView mainMenuIcon;

  @NonNull
  public final LinearLayout mainNavBar;

  @NonNull
  public final ImageView mainNavIcon;

  /**
   * Declared as NoScrollViewPager, so the view with this ID in the layout must be that class or a
   * subclass; otherwise the lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final NoScrollViewPager mainPager;

  @NonNull
  public final ImageView mainPagerIcon;

  @NonNull
  public final TextView mainPagerText;

  @NonNull
  public final FrameLayout nativeLayerMask;

  @NonNull
  public final LinearLayout nativeList;

  @NonNull
  public final RelativeLayout navBar;

  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final ImageView sidebarAvatar;

  @NonNull
  public final ImageView sidebarCover;

  /**
   * Parameter order here must match the argument order in bind. Many neighbouring parameters share
   * a type, so a swap would still compile but would wire the wrong view to a field.
   */
  private MainScreenBinding(@NonNull RelativeLayout rootView, @NonNull ImageView actionBackIcon,
      @NonNull TextView actionCount, @NonNull ImageButton actionMenu,
      @NonNull ImageView actionSearchIcon, @NonNull ImageView actionStarIcon,
      @NonNull ImageView actionViewIcon, @NonNull TextView actionViewText,
      @NonNull LinearLayout chatMsgList, @NonNull LinearLayout mainMenuGrid,
      @NonNull ImageView mainMenuIcon, @NonNull LinearLayout mainNavBar,
      @NonNull ImageView mainNavIcon, @NonNull NoScrollViewPager mainPager,
      @NonNull ImageView mainPagerIcon, @NonNull TextView mainPagerText,
      @NonNull FrameLayout nativeLayerMask, @NonNull LinearLayout nativeList,
      @NonNull RelativeLayout navBar, @NonNull RelativeLayout rootContainer,
      @NonNull ImageView sidebarAvatar, @NonNull ImageView sidebarCover) {
    this.rootView = rootView;
    this.actionBackIcon = actionBackIcon;
    this.actionCount = actionCount;
    this.actionMenu = actionMenu;
    this.actionSearchIcon = actionSearchIcon;
    this.actionStarIcon = actionStarIcon;
    this.actionViewIcon = actionViewIcon;
    this.actionViewText = actionViewText;
    this.chatMsgList = chatMsgList;
    this.mainMenuGrid = mainMenuGrid;
    this.mainMenuIcon = mainMenuIcon;
    this.mainNavBar = mainNavBar;
    this.mainNavIcon = mainNavIcon;
    this.mainPager = mainPager;
    this.mainPagerIcon = mainPagerIcon;
    this.mainPagerText = mainPagerText;
    this.nativeLayerMask = nativeLayerMask;
    this.nativeList = nativeList;
    this.navBar = navBar;
    this.rootContainer = rootContainer;
    this.sidebarAvatar = sidebarAvatar;
    this.sidebarCover = sidebarCover;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is created without layout parameters taken from a parent
    // and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is called on it. Because
    // attaching happens before bind, a failing bind still leaves the root in the parent.
    View root = inflater.inflate(2131558592, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block to the throw, with id naming the missing
    // view; the return inside the block is the only exit that skips the throw.
    missingId: {
      id = 2131362668;
      ImageView actionBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionBackIcon == null) {
        break missingId;
      }

      id = 2131362669;
      TextView actionCount = ViewBindings.findChildViewById(rootView, id);
      if (actionCount == null) {
        break missingId;
      }

      id = 2131363189;
      ImageButton actionMenu = ViewBindings.findChildViewById(rootView, id);
      if (actionMenu == null) {
        break missingId;
      }

      id = 2131363420;
      ImageView actionSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionSearchIcon == null) {
        break missingId;
      }

      id = 2131363622;
      ImageView actionStarIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionStarIcon == null) {
        break missingId;
      }

      id = 2131364322;
      ImageView actionViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionViewIcon == null) {
        break missingId;
      }

      id = 2131364323;
      TextView actionViewText = ViewBindings.findChildViewById(rootView, id);
      if (actionViewText == null) {
        break missingId;
      }

      id = 2131364406;
      LinearLayout chatMsgList = ViewBindings.findChildViewById(rootView, id);
      if (chatMsgList == null) {
        break missingId;
      }

      id = 2131364407;
      LinearLayout mainMenuGrid = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuGrid == null) {
        break missingId;
      }

      id = 2131364415;
      ImageView mainMenuIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuIcon == null) {
        break missingId;
      }

      id = 2131364420;
      LinearLayout mainNavBar = ViewBindings.findChildViewById(rootView, id);
      if (mainNavBar == null) {
        break missingId;
      }

      id = 2131364430;
      ImageView mainNavIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainNavIcon == null) {
        break missingId;
      }

      id = 2131364436;
      NoScrollViewPager mainPager = ViewBindings.findChildViewById(rootView, id);
      if (mainPager == null) {
        break missingId;
      }

      id = 2131364547;
      ImageView mainPagerIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainPagerIcon == null) {
        break missingId;
      }

      id = 2131364591;
      TextView mainPagerText = ViewBindings.findChildViewById(rootView, id);
      if (mainPagerText == null) {
        break missingId;
      }

      // Lookup order follows the field order, not the numeric order of the IDs. This ID is looked
      // up before the two smaller ones after it, so if nativeList and nativeLayerMask were both
      // absent, the error would name the mask.
      id = 2131364596;
      FrameLayout nativeLayerMask = ViewBindings.findChildViewById(rootView, id);
      if (nativeLayerMask == null) {
        break missingId;
      }

      id = 2131364594;
      LinearLayout nativeList = ViewBindings.findChildViewById(rootView, id);
      if (nativeList == null) {
        break missingId;
      }

      id = 2131364595;
      RelativeLayout navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = 2131364604;
      RelativeLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      id = 2131364616;
      ImageView sidebarAvatar = ViewBindings.findChildViewById(rootView, id);
      if (sidebarAvatar == null) {
        break missingId;
      }

      // sidebarCover is the last view checked, so a layout missing only this view still runs all
      // twenty earlier lookups before failing.
      id = 2131365151;
      ImageView sidebarCover = ViewBindings.findChildViewById(rootView, id);
      if (sidebarCover == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only once all twenty-one children are found, so a wrong root
      // type shows up as ClassCastException here rather than as a missing-view error.
      return new MainScreenBinding((RelativeLayout) rootView, actionBackIcon, actionCount,
          actionMenu, actionSearchIcon, actionStarIcon, actionViewIcon, actionViewText, chatMsgList,
          mainMenuGrid, mainMenuIcon, mainNavBar, mainNavIcon, mainPager, mainPagerIcon,
          mainPagerText, nativeLayerMask, nativeList, navBar, rootContainer, sidebarAvatar,
          sidebarCover);
    }
    // getResourceName converts the failing integer ID into its full resource name for the message,
    // and throws Resources.NotFoundException if the ID does not belong to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
