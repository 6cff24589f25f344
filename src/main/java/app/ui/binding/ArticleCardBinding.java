/*
 * Wraps the view tree inflated from R.layout.article_card and holds typed references to its root
 * and five required children. Either inflate overload inflates the layout and passes the result to
 * bind. bind looks up the children by id in a fixed order, then either builds an instance or
 * throws an exception naming the first id it could not find. All fields are final and set once in
 * the private constructor, so a binding stays tied to the one view tree it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ArticleCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  /**
   * Same object as root, because bind casts the root view to RelativeLayout for both fields.
   */
  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final XCRoundRectImageView avatarImage;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final ImageView moreImage;

  private ArticleCardBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout layout,
      @NonNull TextView titleText, @NonNull XCRoundRectImageView avatarImage,
      @NonNull TextView nameText, @NonNull TextView timeText, @NonNull ImageView moreImage) {
    this.root = rootView;
    this.layout = layout;
    this.titleText = titleText;
    this.avatarImage = avatarImage;
    this.nameText = nameText;
    this.timeText = timeText;
    this.moreImage = moreImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ArticleCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout's root gets no parent layout params until something
    // adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the inflater use parent only to build layout params; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.article_card, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleCardBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the missing id for the error message.
    int id;
    missingId: {
      // Throws ClassCastException if the root of the given tree is not a RelativeLayout.
      RelativeLayout layout = (RelativeLayout) rootView;

      // id is assigned before each lookup so that a break carries the id that failed; if only the
      // name text is absent, the title and avatar lookups pass and the exception names the
      // name-text resource.
      id = R.id.article_card_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.article_card_avatar_image;
      XCRoundRectImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.article_card_name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.article_card_time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.article_card_more_image;
      ImageView moreImage = ViewBindings.findChildViewById(rootView, id);
      if (moreImage == null) {
        break missingId;
      }

      return new ArticleCardBinding((RelativeLayout) rootView, layout, titleText, avatarImage,
          nameText, timeText, moreImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
