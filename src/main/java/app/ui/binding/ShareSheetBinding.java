/*
 * Binds R.layout.share_sheet_container, a FrameLayout root with fourteen required descendants.
 * These are FontTextView text views, an icon, layout rows and panels, plain divider views, a
 * NormalDividerView and a HorizontalScrollView. inflate creates the tree and passes it to bind.
 * bind fetches each view by id in declaration order and constructs the binding only after all
 * fourteen are found. The first missing id ends the search and becomes the text of a
 * NullPointerException.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.vip.shareviews.NormalDividerView;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ShareSheetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FontTextView titleText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final RelativeLayout actionRow;

  /**
   * Typed as plain View, so a view of any class under id divider is accepted. topDivider and
   * bottomDivider below work the same way.
   */
  @NonNull
  public final View divider;

  /**
   * Unlike the three View-typed dividers, the view under id separator must be a NormalDividerView,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final NormalDividerView separator;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final FontTextView subtitleText;

  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  /**
   * Only the HorizontalScrollView is bound here. leftPanel, centerPanel and rightPanel are looked
   * up separately by id from the root, whatever their nesting.
   */
  @NonNull
  public final HorizontalScrollView tabScroll;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final LinearLayout centerPanel;

  @NonNull
  public final LinearLayout rightPanel;

  @NonNull
  public final FontTextView footerText;

  private ShareSheetBinding(@NonNull FrameLayout rootView, @NonNull FontTextView titleText,
      @NonNull ImageView iconImage, @NonNull RelativeLayout actionRow,
      @NonNull View divider, @NonNull NormalDividerView separator,
      @NonNull LinearLayout buttonRow, @NonNull FontTextView subtitleText,
      @NonNull View topDivider, @NonNull View bottomDivider,
      @NonNull HorizontalScrollView tabScroll, @NonNull LinearLayout leftPanel,
      @NonNull LinearLayout centerPanel, @NonNull LinearLayout rightPanel,
      @NonNull FontTextView footerText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.actionRow = actionRow;
    this.divider = divider;
    this.separator = separator;
    this.buttonRow = buttonRow;
    this.subtitleText = subtitleText;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
    this.tabScroll = tabScroll;
    this.leftPanel = leftPanel;
    this.centerPanel = centerPanel;
    this.rightPanel = rightPanel;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for that
    // parent. Attaching is done by hand below, which needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.share_sheet_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareSheetBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Each lookup sets id inside the call before searching, so any break leaves id on the view
      // just sought. findChildViewById searches the root's children and their subtrees, never the
      // root itself.
      FontTextView titleText = ViewBindings.findChildViewById(rootView, id = R.id.title_text);
      if (titleText == null) {
        break missingId;
      }

      ImageView iconImage = ViewBindings.findChildViewById(rootView, id = R.id.icon_image);
      if (iconImage == null) {
        break missingId;
      }

      RelativeLayout actionRow = ViewBindings.findChildViewById(rootView, id = R.id.action_row);
      if (actionRow == null) {
        break missingId;
      }

      View divider = ViewBindings.findChildViewById(rootView, id = R.id.divider);
      if (divider == null) {
        break missingId;
      }

      NormalDividerView separator = ViewBindings.findChildViewById(rootView, id = R.id.separator);
      if (separator == null) {
        break missingId;
      }

      // actionRow and buttonRow use different layout classes, RelativeLayout and LinearLayout, and
      // each assignment enforces its own type.
      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id = R.id.button_row);
      if (buttonRow == null) {
        break missingId;
      }

      FontTextView subtitleText = ViewBindings.findChildViewById(rootView, id = R.id.subtitle_text);
      if (subtitleText == null) {
        break missingId;
      }

      View topDivider = ViewBindings.findChildViewById(rootView, id = R.id.top_divider);
      if (topDivider == null) {
        break missingId;
      }

      View bottomDivider = ViewBindings.findChildViewById(rootView, id = R.id.bottom_divider);
      if (bottomDivider == null) {
        break missingId;
      }

      HorizontalScrollView tabScroll = ViewBindings.findChildViewById(rootView, id = R.id.tab_scroll);
      if (tabScroll == null) {
        break missingId;
      }

      LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id = R.id.left_panel);
      if (leftPanel == null) {
        break missingId;
      }

      LinearLayout centerPanel = ViewBindings.findChildViewById(rootView, id = R.id.center_panel);
      if (centerPanel == null) {
        break missingId;
      }

      LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id = R.id.right_panel);
      if (rightPanel == null) {
        break missingId;
      }

      FontTextView footerText = ViewBindings.findChildViewById(rootView, id = R.id.footer_text);
      if (footerText == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all fourteen lookups. A wrong root type is
      // therefore reported as ClassCastException rather than as a missing id.
      return new ShareSheetBinding((FrameLayout) rootView, titleText, iconImage, actionRow, divider,
          separator, buttonRow, subtitleText, topDivider, bottomDivider, tabScroll, leftPanel,
          centerPanel, rightPanel, footerText);
    }
    // For example, if subtitle_text is absent, id holds R.id.subtitle_text, and top_divider and
    // the later ids are never looked up in that call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
