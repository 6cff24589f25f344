/*
 * Binds the player2 layout, whose root is a BackgourndAnimationRelativeLayout, to twenty-four
 * typed fields. inflate builds the view tree and passes its root to bind. bind looks up
 * twenty-three children by resource ID in a fixed order and takes backgroundLayout from the root
 * itself, so only a complete tree produces an instance. A missing child throws a
 * NullPointerException that names it. Several fields are bound to IDs whose names differ from the
 * field names, so the mapping in bind, not the field name, tells which view a field refers to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.BackgourndAnimationRelativeLayout;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.MyScrollView;

public final class PlayerBinding2 implements ViewBinding {
  @NonNull
  private final BackgourndAnimationRelativeLayout root;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final TextView artistText;

  @NonNull
  public final RelativeLayout controlsLayout;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final FrameLayout coverFrame;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final TextView lyricText;

  /**
   * A RelativeLayout bound to share_iv, while shareIcon is the ImageView at share_icon.
   */
  @NonNull
  public final RelativeLayout shareLayout;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final RelativeLayout moreLayout;

  @NonNull
  public final ImageView prevIcon;

  @NonNull
  public final ImageView nextIcon;

  @NonNull
  public final RecyclerView playlistView;

  /**
   * Not looked up: bind assigns it the root view cast to its type.
   */
  @NonNull
  public final BackgourndAnimationRelativeLayout backgroundLayout;

  @NonNull
  public final MyScrollView scrollView;

  @NonNull
  public final SeekBar progressBar;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView elapsedText;

  @NonNull
  public final TextView lyricTitleText;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final CircleImageView coverImage;

  /**
   * Private and reached only from bind, which passes the root twice, as root and as
   * backgroundLayout.
   */
  private PlayerBinding2(@NonNull BackgourndAnimationRelativeLayout root,
      @NonNull AppBarLayout appBar, @NonNull TextView titleText, @NonNull ImageView backIcon,
      @NonNull TextView artistText, @NonNull RelativeLayout controlsLayout,
      @NonNull TextView timeText, @NonNull FrameLayout coverFrame,
      @NonNull ImageView favoriteIcon, @NonNull TextView lyricText,
      @NonNull RelativeLayout shareLayout, @NonNull ImageView shareIcon,
      @NonNull RelativeLayout moreLayout, @NonNull ImageView prevIcon,
      @NonNull ImageView nextIcon, @NonNull RecyclerView playlistView,
      @NonNull BackgourndAnimationRelativeLayout backgroundLayout,
      @NonNull MyScrollView scrollView, @NonNull SeekBar progressBar,
      @NonNull ImageView playIcon, @NonNull TextView durationText,
      @NonNull TextView elapsedText, @NonNull TextView lyricTitleText,
      @NonNull TextView authorText, @NonNull CircleImageView coverImage) {
    this.root = root;
    this.appBar = appBar;
    this.titleText = titleText;
    this.backIcon = backIcon;
    this.artistText = artistText;
    this.controlsLayout = controlsLayout;
    this.timeText = timeText;
    this.coverFrame = coverFrame;
    this.favoriteIcon = favoriteIcon;
    this.lyricText = lyricText;
    this.shareLayout = shareLayout;
    this.shareIcon = shareIcon;
    this.moreLayout = moreLayout;
    this.prevIcon = prevIcon;
    this.nextIcon = nextIcon;
    this.playlistView = playlistView;
    this.backgroundLayout = backgroundLayout;
    this.scrollView = scrollView;
    this.progressBar = progressBar;
    this.playIcon = playIcon;
    this.durationText = durationText;
    this.elapsedText = elapsedText;
    this.lyricTitleText = lyricTitleText;
    this.authorText = authorText;
    this.coverImage = coverImage;
  }

  /**
   * Narrows the ViewBinding return type to the custom root class so callers can use its methods
   * without a cast.
   */
  @Override
  @NonNull
  public BackgourndAnimationRelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflates with a null parent, so the root's XML layout params are not applied until it is
   * placed in a container.
   */
  @NonNull
  public static PlayerBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater returning the player2 root rather than parent, which bind needs to
    // cast to BackgourndAnimationRelativeLayout.
    View root = inflater.inflate(R.layout.player2, parent, false);
    // Requires a non-null parent when true. Because attaching comes first, a failed bind leaves
    // the root already added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a BackgourndAnimationRelativeLayout, and the cast comes midway through the
   * lookups, so a wrong root type throws ClassCastException only after the first fifteen children
   * are found.
   */
  @NonNull
  public static PlayerBinding2 bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // id holds the ID of the lookup in progress, so after a break it names the missing view; a
    // full pass returns from inside the block.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.play_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.back_icon;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.play_author;
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      id = R.id.controls_layout;
      RelativeLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.play_time;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.cover_fl;
      FrameLayout coverFrame = ViewBindings.findChildViewById(rootView, id);
      if (coverFrame == null) {
        break missingId;
      }

      // favoriteIcon is the view with the ID love_icon.
      id = R.id.love_icon;
      ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.lyric_text;
      TextView lyricText = ViewBindings.findChildViewById(rootView, id);
      if (lyricText == null) {
        break missingId;
      }

      id = R.id.share_iv;
      RelativeLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.share_icon;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.more_iv;
      RelativeLayout moreLayout = ViewBindings.findChildViewById(rootView, id);
      if (moreLayout == null) {
        break missingId;
      }

      // prevIcon comes from back_icon_iv, not back_icon, which was already assigned to backIcon,
      // so the two fields are distinct views.
      id = R.id.back_icon_iv;
      ImageView prevIcon = ViewBindings.findChildViewById(rootView, id);
      if (prevIcon == null) {
        break missingId;
      }

      id = R.id.next_icon_iv;
      ImageView nextIcon = ViewBindings.findChildViewById(rootView, id);
      if (nextIcon == null) {
        break missingId;
      }

      id = R.id.list_play;
      RecyclerView playlistView = ViewBindings.findChildViewById(rootView, id);
      if (playlistView == null) {
        break missingId;
      }

      // The root itself serves as backgroundLayout and is not searched for among the children.
      BackgourndAnimationRelativeLayout backgroundLayout = (BackgourndAnimationRelativeLayout) rootView;

      id = R.id.myScrollView;
      MyScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.play_sb;
      SeekBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.play_pause_iv;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      // durationText and elapsedText come from total_time and already_time respectively;
      // progressBar comes from play_sb.
      id = R.id.total_time;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.already_time;
      TextView elapsedText = ViewBindings.findChildViewById(rootView, id);
      if (elapsedText == null) {
        break missingId;
      }

      id = R.id.lyric_title;
      TextView lyricTitleText = ViewBindings.findChildViewById(rootView, id);
      if (lyricTitleText == null) {
        break missingId;
      }

      id = R.id.lyric_author;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      // The view at play_civ must be a CircleImageView; a different type there fails with
      // ClassCastException at this assignment instead of with the missing-view message.
      id = R.id.play_civ;
      CircleImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      // The root cast is repeated here, so root and backgroundLayout end up as one object.
      return new PlayerBinding2((BackgourndAnimationRelativeLayout) rootView, appBar, titleText,
          backIcon, artistText, controlsLayout, timeText, coverFrame, favoriteIcon, lyricText,
          shareLayout, shareIcon, moreLayout, prevIcon, nextIcon, playlistView, backgroundLayout,
          scrollView, progressBar, playIcon, durationText, elapsedText, lyricTitleText, authorText,
          coverImage);
    }
    // Example: with list_play missing, the root cast is never reached and id is R.id.list_play, so
    // the message ends with the full package:id/list_play resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
