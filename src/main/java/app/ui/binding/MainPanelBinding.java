/*
 * Binds the main_panel layout to thirty-two public, typed view fields plus a private LinearLayout
 * root. bind looks up thirty-one of the views by id in a fixed order. It stops at the first one
 * that is absent and throws with that view's resource name. The root itself is used as
 * relationLinear rather than looked up. inflate builds the tree and then calls bind, so both entry
 * points share the same checks. All fields are final, so callers read the views directly and an
 * instance never changes which views it holds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.NoScrollViewPager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, through the private constructor, which receives each view after
 * it has been checked for null.
 */
public final class MainPanelBinding implements ViewBinding {
  /**
   * Returned by getRoot. The same object is also exposed as relationLinear.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field receives the view found under its id. The declared type must match the class
   * of that view in the layout, or the typed assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final ImageView collectImg;

  @NonNull
  public final ImageView detailImg;

  @NonNull
  public final LinearLayout headerLinear;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final TextView headerView02;

  @NonNull
  public final FrameLayout mainFrame;

  @NonNull
  public final ImageView playBgImg;

  @NonNull
  public final LinearLayout playControlLinear;

  @NonNull
  public final ImageView playControlPlay;

  @NonNull
  public final ImageView playControlSkip;

  @NonNull
  public final LinearLayout playControlView;

  @NonNull
  public final TextView playLeftTime;

  @NonNull
  public final ImageView playModeImg;

  @NonNull
  public final ImageView playMoreImg;

  @NonNull
  public final LinearLayout playRelationLinear;

  @NonNull
  public final RelativeLayout playRelationWork;

  @NonNull
  public final ImageView playShareImg;

  @NonNull
  public final ImageView playShareImg02;

  @NonNull
  public final LinearLayout playVolumeControlLinear;

  @NonNull
  public final SeekBar playlistControlSeekbar;

  @NonNull
  public final ImageView playlistControlSpeed;

  @NonNull
  public final TextView playlistControlText;

  @NonNull
  public final TextView playlistTextCollect;

  /**
   * CircleImageView comes from the app's widget package and is looked up the same way as the
   * platform views.
   */
  @NonNull
  public final CircleImageView playlistUserImg;

  /**
   * Typed as NoScrollViewPager, so a layout that puts another class at playlist_view_pager fails
   * at the assignment in bind, not later when the field is used.
   */
  @NonNull
  public final NoScrollViewPager playlistViewPager;

  @NonNull
  public final CircleImageView relationImg;

  /**
   * Not a separate child: bind assigns the root itself here, so this field and getRoot() refer to
   * the same object.
   */
  @NonNull
  public final LinearLayout relationLinear;

  @NonNull
  public final ImageView relationMore;

  @NonNull
  public final ImageView relationPrice;

  @NonNull
  public final LinearLayout timeLinear;

  @NonNull
  public final TextView timeText;

  /**
   * Only stores references and performs no checks, so every argument must come from bind's
   * successful lookups.
   */
  private MainPanelBinding(@NonNull LinearLayout rootView, @NonNull ImageView collectImg,
      @NonNull ImageView detailImg, @NonNull LinearLayout headerLinear,
      @NonNull TextView headerText, @NonNull RelativeLayout headerView,
      @NonNull TextView headerView02, @NonNull FrameLayout mainFrame, @NonNull ImageView playBgImg,
      @NonNull LinearLayout playControlLinear, @NonNull ImageView playControlPlay,
      @NonNull ImageView playControlSkip, @NonNull LinearLayout playControlView,
      @NonNull TextView playLeftTime, @NonNull ImageView playModeImg,
      @NonNull ImageView playMoreImg, @NonNull LinearLayout playRelationLinear,
      @NonNull RelativeLayout playRelationWork, @NonNull ImageView playShareImg,
      @NonNull ImageView playShareImg02, @NonNull LinearLayout playVolumeControlLinear,
      @NonNull SeekBar playlistControlSeekbar, @NonNull ImageView playlistControlSpeed,
      @NonNull TextView playlistControlText, @NonNull TextView playlistTextCollect,
      @NonNull CircleImageView playlistUserImg, @NonNull NoScrollViewPager playlistViewPager,
      @NonNull CircleImageView relationImg, @NonNull LinearLayout relationLinear,
      @NonNull ImageView relationMore, @NonNull ImageView relationPrice,
      @NonNull LinearLayout timeLinear, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.collectImg = collectImg;
    this.detailImg = detailImg;
    this.headerLinear = headerLinear;
    this.headerText = headerText;
    this.headerView = headerView;
    this.headerView02 = headerView02;
    this.mainFrame = mainFrame;
    this.playBgImg = playBgImg;
    this.playControlLinear = playControlLinear;
    this.playControlPlay = playControlPlay;
    this.playControlSkip = playControlSkip;
    this.playControlView = playControlView;
    this.playLeftTime = playLeftTime;
    this.playModeImg = playModeImg;
    this.playMoreImg = playMoreImg;
    this.playRelationLinear = playRelationLinear;
    this.playRelationWork = playRelationWork;
    this.playShareImg = playShareImg;
    this.playShareImg02 = playShareImg02;
    this.playVolumeControlLinear = playVolumeControlLinear;
    this.playlistControlSeekbar = playlistControlSeekbar;
    this.playlistControlSpeed = playlistControlSpeed;
    this.playlistControlText = playlistControlText;
    this.playlistTextCollect = playlistTextCollect;
    this.playlistUserImg = playlistUserImg;
    this.playlistViewPager = playlistViewPager;
    this.relationImg = relationImg;
    this.relationLinear = relationLinear;
    this.relationMore = relationMore;
    this.relationPrice = relationPrice;
    this.timeLinear = timeLinear;
    this.timeText = timeText;
  }

  /**
   * Returns the LinearLayout that bind received, the same object as relationLinear.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is neither attached to a container nor given layout
   * params from one.
   */
  @NonNull
  public static MainPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent,
   * parent.addView throws NullPointerException.
   */
  @NonNull
  public static MainPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in this call because the inflater would otherwise return the parent,
    // and bind would then cast and search the parent instead of the new root.
    View root = inflater.inflate(R.layout.main_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainPanelBinding bind(@NonNull View rootView) {
    // A lookup that finds no view breaks out with its id for the error below.
    int id;
    // The labeled block holds every lookup, and a break skips the return and falls to the error
    // code after the block. id is assigned before the first search, so Java treats it as
    // definitely assigned when the block exits.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss. For example, a layout missing
      // both collect_img and time_text reports only collect_img.
      id = R.id.collect_img;
      ImageView collectImg = ViewBindings.findChildViewById(rootView, id);
      if (collectImg == null) {
        break missingId;
      }

      id = R.id.detail_img;
      ImageView detailImg = ViewBindings.findChildViewById(rootView, id);
      if (detailImg == null) {
        break missingId;
      }

      id = R.id.header_linear;
      LinearLayout headerLinear = ViewBindings.findChildViewById(rootView, id);
      if (headerLinear == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.header_view;
      RelativeLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.header_view_02;
      TextView headerView02 = ViewBindings.findChildViewById(rootView, id);
      if (headerView02 == null) {
        break missingId;
      }

      id = R.id.main_frame;
      FrameLayout mainFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainFrame == null) {
        break missingId;
      }

      id = R.id.play_bg_img;
      ImageView playBgImg = ViewBindings.findChildViewById(rootView, id);
      if (playBgImg == null) {
        break missingId;
      }

      id = R.id.play_control_linear;
      LinearLayout playControlLinear = ViewBindings.findChildViewById(rootView, id);
      if (playControlLinear == null) {
        break missingId;
      }

      id = R.id.play_control_play;
      ImageView playControlPlay = ViewBindings.findChildViewById(rootView, id);
      if (playControlPlay == null) {
        break missingId;
      }

      id = R.id.play_control_skip;
      ImageView playControlSkip = ViewBindings.findChildViewById(rootView, id);
      if (playControlSkip == null) {
        break missingId;
      }

      id = R.id.play_control_view;
      LinearLayout playControlView = ViewBindings.findChildViewById(rootView, id);
      if (playControlView == null) {
        break missingId;
      }

      id = R.id.play_left_time;
      TextView playLeftTime = ViewBindings.findChildViewById(rootView, id);
      if (playLeftTime == null) {
        break missingId;
      }

      id = R.id.play_mode_img;
      ImageView playModeImg = ViewBindings.findChildViewById(rootView, id);
      if (playModeImg == null) {
        break missingId;
      }

      id = R.id.play_more_img;
      ImageView playMoreImg = ViewBindings.findChildViewById(rootView, id);
      if (playMoreImg == null) {
        break missingId;
      }

      id = R.id.play_relation_linear;
      LinearLayout playRelationLinear = ViewBindings.findChildViewById(rootView, id);
      if (playRelationLinear == null) {
        break missingId;
      }

      id = R.id.play_relation_work;
      RelativeLayout playRelationWork = ViewBindings.findChildViewById(rootView, id);
      if (playRelationWork == null) {
        break missingId;
      }

      id = R.id.play_share_img;
      ImageView playShareImg = ViewBindings.findChildViewById(rootView, id);
      if (playShareImg == null) {
        break missingId;
      }

      // play_share_img and play_share_img_02 are separate ids, checked independently, and both
      // must be present.
      id = R.id.play_share_img_02;
      ImageView playShareImg02 = ViewBindings.findChildViewById(rootView, id);
      if (playShareImg02 == null) {
        break missingId;
      }

      id = R.id.play_volume_control_linear;
      LinearLayout playVolumeControlLinear = ViewBindings.findChildViewById(rootView, id);
      if (playVolumeControlLinear == null) {
        break missingId;
      }

      // A break at this point means the twenty earlier views were all found.
      id = R.id.playlist_control_seekbar;
      SeekBar playlistControlSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (playlistControlSeekbar == null) {
        break missingId;
      }

      id = R.id.playlist_control_speed;
      ImageView playlistControlSpeed = ViewBindings.findChildViewById(rootView, id);
      if (playlistControlSpeed == null) {
        break missingId;
      }

      id = R.id.playlist_control_text;
      TextView playlistControlText = ViewBindings.findChildViewById(rootView, id);
      if (playlistControlText == null) {
        break missingId;
      }

      id = R.id.playlist_text_collect;
      TextView playlistTextCollect = ViewBindings.findChildViewById(rootView, id);
      if (playlistTextCollect == null) {
        break missingId;
      }

      id = R.id.playlist_user_img;
      CircleImageView playlistUserImg = ViewBindings.findChildViewById(rootView, id);
      if (playlistUserImg == null) {
        break missingId;
      }

      id = R.id.playlist_view_pager;
      NoScrollViewPager playlistViewPager = ViewBindings.findChildViewById(rootView, id);
      if (playlistViewPager == null) {
        break missingId;
      }

      id = R.id.relation_img;
      CircleImageView relationImg = ViewBindings.findChildViewById(rootView, id);
      if (relationImg == null) {
        break missingId;
      }

      // Taken from the root with no lookup, since findChildViewById searches only beneath the
      // root. No id is checked, and id keeps R.id.relation_img until the next assignment. The cast
      // requires the root to be a LinearLayout.
      LinearLayout relationLinear = (LinearLayout) rootView;

      id = R.id.relation_more;
      ImageView relationMore = ViewBindings.findChildViewById(rootView, id);
      if (relationMore == null) {
        break missingId;
      }

      id = R.id.relation_price;
      ImageView relationPrice = ViewBindings.findChildViewById(rootView, id);
      if (relationPrice == null) {
        break missingId;
      }

      id = R.id.time_linear;
      LinearLayout timeLinear = ViewBindings.findChildViewById(rootView, id);
      if (timeLinear == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // Reached only when all thirty-one lookups found a view. The root is cast again for the
      // rootView field, giving the same object as relationLinear.
      return new MainPanelBinding((LinearLayout) rootView, collectImg, detailImg, headerLinear,
          headerText, headerView, headerView02, mainFrame, playBgImg, playControlLinear,
          playControlPlay, playControlSkip, playControlView, playLeftTime, playModeImg, playMoreImg,
          playRelationLinear, playRelationWork, playShareImg, playShareImg02, playVolumeControlLinear,
          playlistControlSeekbar, playlistControlSpeed, playlistControlText, playlistTextCollect,
          playlistUserImg, playlistViewPager, relationImg, relationLinear, relationMore,
          relationPrice, timeLinear, timeText);
    }
    // Runs only after a break. For example, if play_left_time is missing, the first twelve lookups
    // have passed and id holds R.id.play_left_time, whose full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so a caller never gets a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
