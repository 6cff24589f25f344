/*
 * Binds the round_image_item layout, whose root is a RelativeLayout, to nine public view fields.
 * bind looks up eight of them by id in a fixed order and uses the root itself as itemViewTop. The
 * first id that is not found ends the lookups and is reported in a NullPointerException. inflate
 * creates the tree and funnels it into the same bind, so both paths require the same views.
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

public final class RoundImageItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView itemCollect;

  @NonNull
  public final ImageView itemMore;

  @NonNull
  public final TextView itemSubtitle;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final RelativeLayout itemViewTop;

  /**
   * The view under iv_pic must be an XCRoundRectImageView, or the assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final XCRoundRectImageView ivPic;

  @NonNull
  public final RelativeLayout playOn;

  @NonNull
  public final ImageView playOnImage;

  /**
   * Typed as plain View, so any view class found at R.id.view is accepted.
   */
  @NonNull
  public final View view;

  private RoundImageItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView itemCollect,
      @NonNull ImageView itemMore, @NonNull TextView itemSubtitle, @NonNull TextView itemTitle,
      @NonNull RelativeLayout itemViewTop, @NonNull XCRoundRectImageView ivPic,
      @NonNull RelativeLayout playOn, @NonNull ImageView playOnImage, @NonNull View view) {
    this.rootView = rootView;
    this.itemCollect = itemCollect;
    this.itemMore = itemMore;
    this.itemSubtitle = itemSubtitle;
    this.itemTitle = itemTitle;
    this.itemViewTop = itemViewTop;
    this.ivPic = ivPic;
    this.playOn = playOn;
    this.playOnImage = playOnImage;
    this.view = view;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoundImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RoundImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so the inflater returns the new root rather than the parent; attaching,
    // when asked for, is done just below.
    View root = inflater.inflate(R.layout.round_image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundImageItemBinding bind(@NonNull View rootView) {
    // A lookup that finds no view breaks out with its id for the error below.
    int id;
    // id is set before every search, so a break leaves it naming the view that was not found.
    missingId: {
      id = R.id.item_collect;
      ImageView itemCollect = ViewBindings.findChildViewById(rootView, id);
      if (itemCollect == null) {
        break missingId;
      }

      id = R.id.item_more;
      ImageView itemMore = ViewBindings.findChildViewById(rootView, id);
      if (itemMore == null) {
        break missingId;
      }

      id = R.id.item_subtitle;
      TextView itemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtitle == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // No lookup and no id check: the root is cast and used directly, so itemViewTop and
      // getRoot() return the same RelativeLayout.
      RelativeLayout itemViewTop = (RelativeLayout) rootView;

      id = R.id.iv_pic;
      XCRoundRectImageView ivPic = ViewBindings.findChildViewById(rootView, id);
      if (ivPic == null) {
        break missingId;
      }

      id = R.id.play_on;
      RelativeLayout playOn = ViewBindings.findChildViewById(rootView, id);
      if (playOn == null) {
        break missingId;
      }

      id = R.id.play_on_image;
      ImageView playOnImage = ViewBindings.findChildViewById(rootView, id);
      if (playOnImage == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return below means all eight ids resolved.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, which matches both rootView and
      // itemViewTop.
      return new RoundImageItemBinding((RelativeLayout) rootView, itemCollect, itemMore,
          itemSubtitle, itemTitle, itemViewTop, ivPic, playOn, playOnImage, view);
    }
    // For example, if item_subtitle is missing, item_collect and item_more have passed and id
    // holds R.id.item_subtitle, whose full resource name completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
