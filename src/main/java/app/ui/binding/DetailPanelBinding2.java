/*
 * Binds one inflated layout with a LinearLayout root to typed references for fifteen of its child
 * views, so callers reach them as fields instead of doing repeated lookups. Both inflate overloads
 * load the layout resource and hand the new root to bind. bind finds every child by resource ID
 * and throws a NullPointerException naming the first ID it cannot find; if all are found, it
 * builds the binding through the private constructor. The instance holds only final view
 * references, so each binding stays tied to the single view tree it was built from.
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

public final class DetailPanelBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final TextView detailBadge;

  @NonNull
  public final TextView detailFooter;

  @NonNull
  public final ImageView detailThumb;

  @NonNull
  public final TextView detailLabel;

  @NonNull
  public final ImageView detailView;

  @NonNull
  public final ImageView headerSymbol;

  @NonNull
  public final LinearLayout detailRow;

  @NonNull
  public final LinearLayout mainHeader;

  @NonNull
  public final ImageView typeIcon;

  @NonNull
  public final RelativeLayout detailHeader;

  @NonNull
  public final TextView detailNum;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final FrameLayout detailContainer;

  @NonNull
  public final TextView detailTitle;

  /**
   * Private so that every instance comes out of bind, which has already checked each argument; the
   * constructor itself only stores the references.
   */
  private DetailPanelBinding2(@NonNull LinearLayout rootView, @NonNull LinearLayout actionRow,
      @NonNull TextView detailBadge, @NonNull TextView detailFooter,
      @NonNull ImageView detailThumb, @NonNull TextView detailLabel,
      @NonNull ImageView detailView, @NonNull ImageView headerSymbol,
      @NonNull LinearLayout detailRow, @NonNull LinearLayout mainHeader,
      @NonNull ImageView typeIcon, @NonNull RelativeLayout detailHeader,
      @NonNull TextView detailNum, @NonNull ImageView statusIcon,
      @NonNull FrameLayout detailContainer, @NonNull TextView detailTitle) {
    this.rootView = rootView;
    this.actionRow = actionRow;
    this.detailBadge = detailBadge;
    this.detailFooter = detailFooter;
    this.detailThumb = detailThumb;
    this.detailLabel = detailLabel;
    this.detailView = detailView;
    this.headerSymbol = headerSymbol;
    this.detailRow = detailRow;
    this.mainHeader = mainHeader;
    this.typeIcon = typeIcon;
    this.detailHeader = detailHeader;
    this.detailNum = detailNum;
    this.statusIcon = statusIcon;
    this.detailContainer = detailContainer;
    this.detailTitle = detailTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Use this form for a free-standing view: with no parent, the inflater has no container to take
   * layout parameters from, and the view is not attached anywhere.
   */
  @NonNull
  public static DetailPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailPanelBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even though attachment is always false here, so the inflater can build
    // layout parameters that suit the parent; attaching is a separate step just below.
    View root = inflater.inflate(2131558699, parent, false);
    // When attachToParent is true the parent must be non-null, otherwise addView throws a
    // NullPointerException. The view is added before bind runs, so if bind throws, the root stays
    // attached to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailPanelBinding2 bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A failed lookup leaves this labeled block with id still set to the ID just tried; only the
    // return at the end of the block avoids the throw below.
    missingId: {
      id = 2131364109;
      // findChildViewById searches below the root, not the root itself. Its generic result takes
      // the type of the variable, so a view of another class under this ID fails with
      // ClassCastException rather than returning null.
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = 2131364643;
      TextView detailBadge = ViewBindings.findChildViewById(rootView, id);
      if (detailBadge == null) {
        break missingId;
      }

      id = 2131366246;
      TextView detailFooter = ViewBindings.findChildViewById(rootView, id);
      if (detailFooter == null) {
        break missingId;
      }

      id = 2131366247;
      ImageView detailThumb = ViewBindings.findChildViewById(rootView, id);
      if (detailThumb == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so when several views are absent only the first in the
      // sequence is reported; for example, if detailLabel and detailTitle are both missing, the
      // message names the label's ID.
      id = 2131366252;
      TextView detailLabel = ViewBindings.findChildViewById(rootView, id);
      if (detailLabel == null) {
        break missingId;
      }

      id = 2131366254;
      ImageView detailView = ViewBindings.findChildViewById(rootView, id);
      if (detailView == null) {
        break missingId;
      }

      id = 2131366257;
      ImageView headerSymbol = ViewBindings.findChildViewById(rootView, id);
      if (headerSymbol == null) {
        break missingId;
      }

      id = 2131366258;
      LinearLayout detailRow = ViewBindings.findChildViewById(rootView, id);
      if (detailRow == null) {
        break missingId;
      }

      id = 2131366259;
      LinearLayout mainHeader = ViewBindings.findChildViewById(rootView, id);
      if (mainHeader == null) {
        break missingId;
      }

      id = 2131366264;
      ImageView typeIcon = ViewBindings.findChildViewById(rootView, id);
      if (typeIcon == null) {
        break missingId;
      }

      id = 2131366265;
      RelativeLayout detailHeader = ViewBindings.findChildViewById(rootView, id);
      if (detailHeader == null) {
        break missingId;
      }

      id = 2131366269;
      TextView detailNum = ViewBindings.findChildViewById(rootView, id);
      if (detailNum == null) {
        break missingId;
      }

      id = 2131366270;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = 2131366271;
      FrameLayout detailContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailContainer == null) {
        break missingId;
      }

      id = 2131366312;
      TextView detailTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      // The root cast runs only after all fifteen lookups succeed, so a layout whose root is not a
      // LinearLayout fails here with ClassCastException instead of the missing-view error.
      return new DetailPanelBinding2((LinearLayout) rootView, actionRow, detailBadge,
          detailFooter, detailThumb, detailLabel, detailView, headerSymbol, detailRow,
          mainHeader, typeIcon, detailHeader, detailNum, statusIcon, detailContainer,
          detailTitle);
    }
    // getResourceName turns the integer ID into its full resource name for the message, and throws
    // Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
