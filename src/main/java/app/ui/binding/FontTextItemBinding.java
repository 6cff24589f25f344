/*
 * Wraps the font_text_item layout in an object with typed references to nine of its views. Callers
 * either call inflate, which builds the view tree and passes its root to bind, or pass an existing
 * tree straight to bind. bind looks up each child by id in a fixed order and builds the object
 * only when all nine are found. The first id that is not found stops the search and raises an
 * error naming that id. Every field is final, so an instance keeps the same views for its whole
 * life.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, because the constructor is private. The root LinearLayout is kept
 * privately and handed out through getRoot.
 */
public final class FontTextItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is filled from the matching lookup in bind, so it is never null once
   * an instance exists.
   */
  @NonNull
  public final FontTextView animeGalleryTextName;

  @NonNull
  public final ImageView playImage;

  @NonNull
  public final ImageView playShareImg;

  @NonNull
  public final LinearLayout playTextView02;

  @NonNull
  public final FontTextView playTextView02View;

  @NonNull
  public final ImageView playlistTextMore;

  @NonNull
  public final RelativeLayout playlistTextView;

  @NonNull
  public final FontTextView playlistTextZhu;

  @NonNull
  public final FontTextView relationTextReward;

  private FontTextItemBinding(@NonNull LinearLayout rootView,
      @NonNull FontTextView animeGalleryTextName, @NonNull ImageView playImage,
      @NonNull ImageView playShareImg, @NonNull LinearLayout playTextView02,
      @NonNull FontTextView playTextView02View, @NonNull ImageView playlistTextMore,
      @NonNull RelativeLayout playlistTextView, @NonNull FontTextView playlistTextZhu,
      @NonNull FontTextView relationTextReward) {
    this.rootView = rootView;
    this.animeGalleryTextName = animeGalleryTextName;
    this.playImage = playImage;
    this.playShareImg = playShareImg;
    this.playTextView02 = playTextView02;
    this.playTextView02View = playTextView02View;
    this.playlistTextMore = playlistTextMore;
    this.playlistTextView = playlistTextView;
    this.playlistTextZhu = playlistTextZhu;
    this.relationTextReward = relationTextReward;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the new root is not attached to a container and gets no layout
   * params from one.
   */
  @NonNull
  public static FontTextItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent may be true only with a non-null parent; with true and a null parent,
   * parent.addView throws NullPointerException.
   */
  @NonNull
  public static FontTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in this call so that the inflater returns the new root rather than
    // the parent, which keeps bind working on the right view. The parent only supplies layout
    // params here.
    View root = inflater.inflate(R.layout.font_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontTextItemBinding bind(@NonNull View rootView) {
    // A lookup that finds no view breaks out with its id for the error below.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error code.
    // id is set before each lookup, so after a jump it names the view that was being sought.
    missingId: {
      id = R.id.anime_gallery_text_name;
      FontTextView animeGalleryTextName = ViewBindings.findChildViewById(rootView, id);
      if (animeGalleryTextName == null) {
        break missingId;
      }

      id = R.id.play_image;
      ImageView playImage = ViewBindings.findChildViewById(rootView, id);
      if (playImage == null) {
        break missingId;
      }

      id = R.id.play_share_icon;
      ImageView playShareImg = ViewBindings.findChildViewById(rootView, id);
      if (playShareImg == null) {
        break missingId;
      }

      id = R.id.play_text_view_02;
      LinearLayout playTextView02 = ViewBindings.findChildViewById(rootView, id);
      if (playTextView02 == null) {
        break missingId;
      }

      id = R.id.play_text_view_02_view;
      FontTextView playTextView02View = ViewBindings.findChildViewById(rootView, id);
      if (playTextView02View == null) {
        break missingId;
      }

      id = R.id.playlist_text_more;
      ImageView playlistTextMore = ViewBindings.findChildViewById(rootView, id);
      if (playlistTextMore == null) {
        break missingId;
      }

      id = R.id.playlist_text_view;
      RelativeLayout playlistTextView = ViewBindings.findChildViewById(rootView, id);
      if (playlistTextView == null) {
        break missingId;
      }

      id = R.id.playlist_text_zhu;
      FontTextView playlistTextZhu = ViewBindings.findChildViewById(rootView, id);
      if (playlistTextZhu == null) {
        break missingId;
      }

      id = R.id.relation_text_reward;
      FontTextView relationTextReward = ViewBindings.findChildViewById(rootView, id);
      if (relationTextReward == null) {
        break missingId;
      }

      // The cast requires the root of the tree to be a LinearLayout; any other root type fails
      // here with ClassCastException.
      return new FontTextItemBinding((LinearLayout) rootView, animeGalleryTextName, playImage,
          playShareImg, playTextView02, playTextView02View, playlistTextMore, playlistTextView,
          playlistTextZhu, relationTextReward);
    }
    // Reached only through a break. For example, if play_image is absent, the first lookup has
    // passed and id still holds R.id.play_image, so the message ends with that id's full resource
    // name. The views after it are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
