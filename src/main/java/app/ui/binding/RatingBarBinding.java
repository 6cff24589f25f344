/*
 * Binds R.layout.horizontal_star_rating: a RelativeLayout root that contains a RelativeLayout
 * container, five star ImageViews and two TextViews. inflate builds the tree and passes it to
 * bind. bind fetches the eight views in a fixed order and constructs the binding only once all of
 * them are found. The first absent id stops the search and becomes a NullPointerException message,
 * so later ids are never checked in that call.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RatingBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by id through ViewBindings.findChildViewById, which searches the root's children rather
   * than the root itself. So this is a separate view from rootView.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView ratingStar1;

  @NonNull
  public final ImageView ratingStar2;

  @NonNull
  public final ImageView ratingStar3;

  @NonNull
  public final ImageView ratingStar4;

  @NonNull
  public final ImageView ratingStar5;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final TextView countText;

  private RatingBarBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull ImageView ratingStar1,
      @NonNull ImageView ratingStar2, @NonNull ImageView ratingStar3,
      @NonNull ImageView ratingStar4, @NonNull ImageView ratingStar5,
      @NonNull TextView ratingText, @NonNull TextView countText) {
    this.rootView = rootView;
    this.container = container;
    this.ratingStar1 = ratingStar1;
    this.ratingStar2 = ratingStar2;
    this.ratingStar3 = ratingStar3;
    this.ratingStar4 = ratingStar4;
    this.ratingStar5 = ratingStar5;
    this.ratingText = ratingText;
    this.countText = countText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RatingBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RatingBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for that
    // parent. Attaching happens by hand below, which needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.horizontal_star_rating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RatingBarBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Each lookup assigns id before searching, so a break always leaves id naming the view just
      // looked for. The result type is inferred from the assignment, so a view of another class
      // under that id throws ClassCastException instead of returning null.
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id = R.id.container);
      if (container == null) {
        break missingId;
      }

      ImageView ratingStar1 = ViewBindings.findChildViewById(rootView, id = R.id.rating_star_1);
      if (ratingStar1 == null) {
        break missingId;
      }

      ImageView ratingStar2 = ViewBindings.findChildViewById(rootView, id = R.id.rating_star_2);
      if (ratingStar2 == null) {
        break missingId;
      }

      ImageView ratingStar3 = ViewBindings.findChildViewById(rootView, id = R.id.rating_star_3);
      if (ratingStar3 == null) {
        break missingId;
      }

      ImageView ratingStar4 = ViewBindings.findChildViewById(rootView, id = R.id.rating_star_4);
      if (ratingStar4 == null) {
        break missingId;
      }

      ImageView ratingStar5 = ViewBindings.findChildViewById(rootView, id = R.id.rating_star_5);
      if (ratingStar5 == null) {
        break missingId;
      }

      TextView ratingText = ViewBindings.findChildViewById(rootView, id = R.id.rating_text);
      if (ratingText == null) {
        break missingId;
      }

      TextView countText = ViewBindings.findChildViewById(rootView, id = R.id.count_text);
      if (countText == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here. A layout whose root is another type
      // therefore fails with ClassCastException after all eight lookups succeed.
      return new RatingBarBinding((RelativeLayout) rootView, container, ratingStar1, ratingStar2,
          ratingStar3, ratingStar4, ratingStar5, ratingText, countText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
