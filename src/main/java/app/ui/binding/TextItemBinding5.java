/*
 * Wraps R.layout.text_item, a LinearLayout root with two TextViews and three of the app's
 * FontTextViews. inflate creates the tree and hands it to bind. bind resolves the five children by
 * id in a fixed order and throws a NullPointerException naming the first id that is absent.
 * Instances are therefore built only through bind, with every child reference present and final.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextItemBinding5 implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView titleText;

  /**
   * Looked up with the FontTextView type; a view of another type at this id fails with
   * ClassCastException when the lookup result is assigned.
   */
  @NonNull
  public final FontTextView subtitleText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final FontTextView contentText;

  @NonNull
  public final FontTextView footerText;

  private TextItemBinding5(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @NonNull FontTextView subtitleText, @NonNull TextView dateText,
      @NonNull FontTextView contentText, @NonNull FontTextView footerText) {
    this.root = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.dateText = dateText;
    this.contentText = contentText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static TextItemBinding5 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextItemBinding5 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; parent only provides layout params, and attachment is handled on the next
    // lines.
    View root = inflater.inflate(R.layout.text_item, parent, false);
    // attachToParent requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextItemBinding5 bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the missing id for the error message.
    int id;
    missingId: {
      // The id is stored before each search so that a break keeps it; with only the date text
      // absent, title and subtitle are found and the message names text_item_date_text.
      id = R.id.text_item_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.text_item_subtitle_text;
      FontTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.text_item_date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.text_item_content_text;
      FontTextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.text_item_footer_text;
      FontTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; a root that is not a LinearLayout fails the
      // cast with ClassCastException.
      return new TextItemBinding5((LinearLayout) rootView, titleText, subtitleText, dateText,
          contentText, footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
