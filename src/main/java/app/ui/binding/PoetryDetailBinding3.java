/*
 * Binds the poetry_detail_content layout, whose root is a NestedScrollView, to typed fields for
 * twenty child views found by id. The inflate overloads inflate without attaching, optionally add
 * the result to the parent, and pass it to bind. bind searches for the children one by one in a
 * fixed order; the first missing one stops the search and raises NullPointerException with its
 * resource name, otherwise all twenty are passed to the private constructor. A returned binding
 * therefore never holds a null field, and fields do not change after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.daltetec.com.xichuangzhu.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PoetryDetailBinding3 implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and handed out only through getRoot.
   */
  @NonNull
  private final NestedScrollView root;

  @NonNull
  public final RelativeLayout layoutTop;

  @NonNull
  public final LinearLayout layoutAuthor;

  @NonNull
  public final LinearLayout layoutDynasty;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final ImageView imageAuthor;

  @NonNull
  public final TextView textContent;

  @NonNull
  public final ImageView imageShare;

  @NonNull
  public final ImageView imageFavorite;

  @NonNull
  public final LinearLayout layoutTags;

  @NonNull
  public final LinearLayout layoutNotes;

  @NonNull
  public final RelativeLayout layoutAppreciation;

  @NonNull
  public final ImageView imageCover;

  @NonNull
  public final TextView textComments;

  @NonNull
  public final RelativeLayout layoutBottom;

  @NonNull
  public final LinearLayout layoutLeft;

  @NonNull
  public final LinearLayout layoutRight;

  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final ImageView imageLike;

  @NonNull
  public final LinearLayout layoutExtra;

  @NonNull
  public final LinearLayout layoutMore;

  /**
   * Only bind calls this constructor. It takes nine LinearLayout, five ImageView, three TextView
   * and three RelativeLayout arguments, so reordering same-typed arguments in the call would still
   * compile but attach fields to the wrong views.
   */
  private PoetryDetailBinding3(@NonNull NestedScrollView root, @NonNull RelativeLayout layoutTop,
      @NonNull LinearLayout layoutAuthor, @NonNull LinearLayout layoutDynasty,
      @NonNull TextView textTitle, @NonNull ImageView imageAuthor,
      @NonNull TextView textContent, @NonNull ImageView imageShare,
      @NonNull ImageView imageFavorite, @NonNull LinearLayout layoutTags,
      @NonNull LinearLayout layoutNotes, @NonNull RelativeLayout layoutAppreciation,
      @NonNull ImageView imageCover, @NonNull TextView textComments,
      @NonNull RelativeLayout layoutBottom, @NonNull LinearLayout layoutLeft,
      @NonNull LinearLayout layoutRight, @NonNull LinearLayout layoutFooter,
      @NonNull ImageView imageLike, @NonNull LinearLayout layoutExtra,
      @NonNull LinearLayout layoutMore) {
    this.root = root;
    this.layoutTop = layoutTop;
    this.layoutAuthor = layoutAuthor;
    this.layoutDynasty = layoutDynasty;
    this.textTitle = textTitle;
    this.imageAuthor = imageAuthor;
    this.textContent = textContent;
    this.imageShare = imageShare;
    this.imageFavorite = imageFavorite;
    this.layoutTags = layoutTags;
    this.layoutNotes = layoutNotes;
    this.layoutAppreciation = layoutAppreciation;
    this.imageCover = imageCover;
    this.textComments = textComments;
    this.layoutBottom = layoutBottom;
    this.layoutLeft = layoutLeft;
    this.layoutRight = layoutRight;
    this.layoutFooter = layoutFooter;
    this.imageLike = imageLike;
    this.layoutExtra = layoutExtra;
    this.layoutMore = layoutMore;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static PoetryDetailBinding3 inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container until a caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoetryDetailBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root instead of parent, which bind must
    // cast; a non-null parent only supplies layout params here.
    View root = inflater.inflate(R.layout.poetry_detail_content, parent, false);
    // attachToParent true requires a non-null parent, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoetryDetailBinding3 bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block, skipping construction and falling through
    // to the throw after it.
    missingId: {
      id = R.id.layout_top;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when no view with that id exists.
      RelativeLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.layout_author;
      LinearLayout layoutAuthor = ViewBindings.findChildViewById(rootView, id);
      if (layoutAuthor == null) {
        break missingId;
      }

      id = R.id.layout_dynasty;
      LinearLayout layoutDynasty = ViewBindings.findChildViewById(rootView, id);
      if (layoutDynasty == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.image_author;
      ImageView imageAuthor = ViewBindings.findChildViewById(rootView, id);
      if (imageAuthor == null) {
        break missingId;
      }

      id = R.id.text_content;
      TextView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      id = R.id.image_share;
      ImageView imageShare = ViewBindings.findChildViewById(rootView, id);
      if (imageShare == null) {
        break missingId;
      }

      id = R.id.image_favorite;
      ImageView imageFavorite = ViewBindings.findChildViewById(rootView, id);
      if (imageFavorite == null) {
        break missingId;
      }

      id = R.id.layout_tags;
      LinearLayout layoutTags = ViewBindings.findChildViewById(rootView, id);
      if (layoutTags == null) {
        break missingId;
      }

      id = R.id.layout_notes;
      LinearLayout layoutNotes = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotes == null) {
        break missingId;
      }

      id = R.id.layout_appreciation;
      RelativeLayout layoutAppreciation = ViewBindings.findChildViewById(rootView, id);
      if (layoutAppreciation == null) {
        break missingId;
      }

      id = R.id.image_cover;
      ImageView imageCover = ViewBindings.findChildViewById(rootView, id);
      if (imageCover == null) {
        break missingId;
      }

      id = R.id.text_comments;
      TextView textComments = ViewBindings.findChildViewById(rootView, id);
      if (textComments == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      RelativeLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layout_left;
      LinearLayout layoutLeft = ViewBindings.findChildViewById(rootView, id);
      if (layoutLeft == null) {
        break missingId;
      }

      id = R.id.layout_right;
      LinearLayout layoutRight = ViewBindings.findChildViewById(rootView, id);
      if (layoutRight == null) {
        break missingId;
      }

      id = R.id.layout_footer;
      LinearLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = R.id.image_like;
      ImageView imageLike = ViewBindings.findChildViewById(rootView, id);
      if (imageLike == null) {
        break missingId;
      }

      id = R.id.layout_extra;
      LinearLayout layoutExtra = ViewBindings.findChildViewById(rootView, id);
      if (layoutExtra == null) {
        break missingId;
      }

      // If this last lookup succeeds all twenty children are present, and only the root cast below
      // can still fail.
      id = R.id.layout_more;
      LinearLayout layoutMore = ViewBindings.findChildViewById(rootView, id);
      if (layoutMore == null) {
        break missingId;
      }

      // The root must be a NestedScrollView; any other root type raises ClassCastException.
      return new PoetryDetailBinding3((NestedScrollView) rootView, layoutTop, layoutAuthor,
          layoutDynasty, textTitle, imageAuthor, textContent, imageShare, imageFavorite, layoutTags,
          layoutNotes, layoutAppreciation, imageCover, textComments, layoutBottom, layoutLeft,
          layoutRight, layoutFooter, imageLike, layoutExtra, layoutMore);
    }
    // id keeps the value assigned just before the failing lookup; for example, if image_cover were
    // absent, the first eleven lookups would pass and the message would end with the full resource
    // name of image_cover rather than any later id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
