/*
 * Gives typed access to thirteen required children of a LinearLayout-rooted layout: text views,
 * three FontTextViews each paired with a LinearLayout, a ToggleButton, further LinearLayouts and
 * an ImageView. The inflate overloads build the tree and delegate to bind, which finds each child
 * by ID in a fixed sequence and constructs the object only after all thirteen are found. The
 * fields are final and set once in the private constructor, so a binding always refers to the
 * views of a single tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.widget.FontTextView;

public final class SettingsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authors;

  /**
   * FontTextView is looked up like any other View; the cast to it happens when bind assigns the
   * generic result, so a view of another class under this ID throws a ClassCastException.
   */
  @NonNull
  public final FontTextView first;

  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final FontTextView second;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final FontTextView third;

  @NonNull
  public final LinearLayout thirdLayout;

  /**
   * bind only locates this ToggleButton; it sets no listener and does not read or change its
   * checked state.
   */
  @NonNull
  public final ToggleButton genius;

  @NonNull
  public final TextView number;

  @NonNull
  public final TextView zhang;

  @NonNull
  public final LinearLayout item;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView imageView6;

  /**
   * Private so that only bind can create an instance, after bind has confirmed that every argument
   * is non-null.
   */
  private SettingsItemBinding(@NonNull LinearLayout rootView, @NonNull TextView authors,
      @NonNull FontTextView first, @NonNull LinearLayout firstLayout,
      @NonNull FontTextView second, @NonNull LinearLayout secondLayout,
      @NonNull FontTextView third, @NonNull LinearLayout thirdLayout,
      @NonNull ToggleButton genius, @NonNull TextView number, @NonNull TextView zhang,
      @NonNull LinearLayout item, @NonNull LinearLayout contentLayout,
      @NonNull ImageView imageView6) {
    this.rootView = rootView;
    this.authors = authors;
    this.first = first;
    this.firstLayout = firstLayout;
    this.second = second;
    this.secondLayout = secondLayout;
    this.third = third;
    this.thirdLayout = thirdLayout;
    this.genius = genius;
    this.number = number;
    this.zhang = zhang;
    this.item = item;
    this.contentLayout = contentLayout;
    this.imageView6 = imageView6;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root has no container layout params until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachment happens through addView so the same
    // root can then be passed to bind.
    View root = inflater.inflate(2131558654, parent, false);
    // A true flag with a null parent fails at this addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // A missing child breaks out of this block with id still set to its ID, so the constructor is
    // skipped and the code after the block reports that ID.
    missingId: {
      id = 2131362163;
      TextView authors = ViewBindings.findChildViewById(rootView, id);
      if (authors == null) {
        break missingId;
      }

      // The FontTextView and LinearLayout pairs are checked in turn, each text view before its
      // layout, so if both first and firstLayout are missing, the error names first.
      id = 2131362771;
      FontTextView first = ViewBindings.findChildViewById(rootView, id);
      if (first == null) {
        break missingId;
      }

      id = 2131362772;
      LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = 2131362773;
      FontTextView second = ViewBindings.findChildViewById(rootView, id);
      if (second == null) {
        break missingId;
      }

      id = 2131362774;
      LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = 2131362775;
      FontTextView third = ViewBindings.findChildViewById(rootView, id);
      if (third == null) {
        break missingId;
      }

      id = 2131362776;
      LinearLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLayout == null) {
        break missingId;
      }

      id = 2131363535;
      ToggleButton genius = ViewBindings.findChildViewById(rootView, id);
      if (genius == null) {
        break missingId;
      }

      id = 2131363856;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = 2131363857;
      TextView zhang = ViewBindings.findChildViewById(rootView, id);
      if (zhang == null) {
        break missingId;
      }

      id = 2131365269;
      LinearLayout item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = 2131365390;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131365392;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed; a root that is not a LinearLayout still
      // fails here at the cast.
      return new SettingsItemBinding((LinearLayout) rootView, authors, first, firstLayout, second,
          secondLayout, third, thirdLayout, genius, number, zhang, item, contentLayout, imageView6);
    }
    // getResourceName turns the failing ID into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
