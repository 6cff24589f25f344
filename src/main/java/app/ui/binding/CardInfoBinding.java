/*
 * Holds typed references to the views of the card_info_layout resource: a LinearLayout root with a
 * header text, seven RelativeLayout rows, summary and footer LinearLayouts, and four label and
 * four value TextViews. Both inflate overloads build the view tree from that layout and hand its
 * root to bind. bind looks up each child by id in a fixed order and constructs the holder only
 * when every lookup succeeds. Callers then reach views through the public final fields and the
 * tree through getRoot, and the fields never change after construction.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so instances come only from bind, either directly or through
 * inflate.
 */
public final class CardInfoBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind casts its argument to LinearLayout only after every child
   * lookup has passed, so a layout whose outermost element is another class fails there with
   * ClassCastException.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView headerText;

  @NonNull public final RelativeLayout rowOne;

  @NonNull public final RelativeLayout rowTwo;

  @NonNull public final RelativeLayout rowThree;

  @NonNull public final RelativeLayout rowFour;

  @NonNull public final RelativeLayout rowFive;

  @NonNull public final RelativeLayout rowSix;

  @NonNull public final RelativeLayout rowSeven;

  @NonNull public final LinearLayout summarySection;

  @NonNull public final TextView labelOne;

  @NonNull public final TextView labelTwo;

  @NonNull public final TextView labelThree;

  @NonNull public final TextView labelFour;

  @NonNull public final LinearLayout footerSection;

  @NonNull public final TextView valueOne;

  @NonNull public final TextView valueTwo;

  @NonNull public final TextView valueThree;

  @NonNull public final TextView valueFour;

  /**
   * Stores references that bind has already checked for null and does no checks of its own, so the
   * parameter order must match the assignments one for one.
   */
  private CardInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView headerText,
      @NonNull RelativeLayout rowOne, @NonNull RelativeLayout rowTwo,
      @NonNull RelativeLayout rowThree, @NonNull RelativeLayout rowFour,
      @NonNull RelativeLayout rowFive, @NonNull RelativeLayout rowSix,
      @NonNull RelativeLayout rowSeven, @NonNull LinearLayout summarySection,
      @NonNull TextView labelOne, @NonNull TextView labelTwo, @NonNull TextView labelThree,
      @NonNull TextView labelFour, @NonNull LinearLayout footerSection,
      @NonNull TextView valueOne, @NonNull TextView valueTwo, @NonNull TextView valueThree,
      @NonNull TextView valueFour) {
    this.rootView = rootView;
    this.headerText = headerText;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.rowFour = rowFour;
    this.rowFive = rowFive;
    this.rowSix = rowSix;
    this.rowSeven = rowSeven;
    this.summarySection = summarySection;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.footerSection = footerSection;
    this.valueOne = valueOne;
    this.valueTwo = valueTwo;
    this.valueThree = valueThree;
    this.valueFour = valueFour;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false give a detached root whose layout params are not resolved against
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root itself, and a given parent only
    // shapes its layout params; attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.card_info_layout, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the first missing view.
    int id;
    // A failed lookup breaks out with id still set to the failing view's id, and the success path
    // returns from inside, so the code after the block runs only on failure. For example, if
    // headerText and rowOne are found but rowTwo is absent, id equals R.id.rowTwo at the break,
    // the message names it, and later views are never looked up.
    missingId: {
      id = R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.rowOne;
      RelativeLayout rowOne = ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = R.id.rowTwo;
      RelativeLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = R.id.rowThree;
      RelativeLayout rowThree = ViewBindings.findChildViewById(rootView, id);
      if (rowThree == null) {
        break missingId;
      }

      id = R.id.rowFour;
      RelativeLayout rowFour = ViewBindings.findChildViewById(rootView, id);
      if (rowFour == null) {
        break missingId;
      }

      id = R.id.rowFive;
      RelativeLayout rowFive = ViewBindings.findChildViewById(rootView, id);
      if (rowFive == null) {
        break missingId;
      }

      id = R.id.rowSix;
      RelativeLayout rowSix = ViewBindings.findChildViewById(rootView, id);
      if (rowSix == null) {
        break missingId;
      }

      id = R.id.rowSeven;
      RelativeLayout rowSeven = ViewBindings.findChildViewById(rootView, id);
      if (rowSeven == null) {
        break missingId;
      }

      id = R.id.summarySection;
      LinearLayout summarySection = ViewBindings.findChildViewById(rootView, id);
      if (summarySection == null) {
        break missingId;
      }

      id = R.id.labelOne;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.labelTwo;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.labelThree;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.labelFour;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.footerSection;
      LinearLayout footerSection = ViewBindings.findChildViewById(rootView, id);
      if (footerSection == null) {
        break missingId;
      }

      id = R.id.valueOne;
      TextView valueOne = ViewBindings.findChildViewById(rootView, id);
      if (valueOne == null) {
        break missingId;
      }

      id = R.id.valueTwo;
      TextView valueTwo = ViewBindings.findChildViewById(rootView, id);
      if (valueTwo == null) {
        break missingId;
      }

      id = R.id.valueThree;
      TextView valueThree = ViewBindings.findChildViewById(rootView, id);
      if (valueThree == null) {
        break missingId;
      }

      id = R.id.valueFour;
      TextView valueFour = ViewBindings.findChildViewById(rootView, id);
      if (valueFour == null) {
        break missingId;
      }

      // Reached only when all eighteen child lookups returned non-null.
      return new CardInfoBinding((LinearLayout) rootView, headerText, rowOne, rowTwo, rowThree,
          rowFour, rowFive, rowSix, rowSeven, summarySection, labelOne, labelTwo, labelThree,
          labelFour, footerSection, valueOne, valueTwo, valueThree, valueFour);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a partly bound holder.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
