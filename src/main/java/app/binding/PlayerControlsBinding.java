/*
 * Looks up and holds typed references to the views of the player_controls layout that this class
 * requires. A caller either inflates the layout through one of the inflate methods, which hand the
 * inflated root to bind, or passes an already inflated root straight to bind. bind fetches each
 * child by id in a fixed order and throws on the first one it cannot find, so a constructed
 * instance has every field set. The fields are final and the class keeps no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class PlayerControlsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it with the root view passed to it, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootLayout;

  /**
   * bind passes the same root view here as for rootLayout, so contentLayout and getRoot() are one
   * object, not a child of the root.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final View dividerView;

  @NonNull
  public final LinearLayout controlsRow;

  @NonNull
  public final LinearLayout progressRow;

  @NonNull
  public final LinearLayout volumeRow;

  @NonNull
  public final LinearLayout speedRow;

  @NonNull
  public final LinearLayout loopRow;

  @NonNull
  public final LinearLayout shuffleRow;

  /**
   * The play and pause icons are both required and held together; nothing in this class chooses
   * which of them is visible.
   */
  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ImageView pauseIcon;

  @NonNull
  public final View leftSpacer;

  @NonNull
  public final View rightSpacer;

  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final ImageView nextIcon;

  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final LinearLayout timeRow;

  @NonNull
  public final TextView elapsedText;

  @NonNull
  public final FrameLayout artworkFrame;

  /**
   * One of four SeekBar fields, with speedSeekBar, volumeSeekBar and brightnessSeekBar; this class
   * sets no range or progress on any of them, so their limits are whatever the inflated views
   * carry.
   */
  @NonNull
  public final SeekBar progressSeekBar;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView prevIcon;

  @NonNull
  public final LinearLayout volumeLayout;

  @NonNull
  public final ImageView volumeIcon;

  @NonNull
  public final TextView volumeLabel;

  @NonNull
  public final LinearLayout speedLayout;

  @NonNull
  public final ImageView speedIcon;

  @NonNull
  public final TextView speedLabel;

  @NonNull
  public final SeekBar speedSeekBar;

  @NonNull
  public final TextView speedValueText;

  @NonNull
  public final TextView loopLabel;

  @NonNull
  public final TextView shuffleLabel;

  @NonNull
  public final SeekBar volumeSeekBar;

  @NonNull
  public final TextView subtitleText;

  /**
   * Typed as the AppCompat SwitchCompat, so the view under auto_play_switch must be that class or
   * a subclass; a platform Switch there would fail the cast in bind.
   */
  @NonNull
  public final SwitchCompat autoPlaySwitch;

  @NonNull
  public final LinearLayout autoPlayRow;

  @NonNull
  public final SeekBar brightnessSeekBar;

  private PlayerControlsBinding(@NonNull LinearLayout rootLayout,
      @NonNull LinearLayout contentLayout, @NonNull View dividerView,
      @NonNull LinearLayout controlsRow, @NonNull LinearLayout progressRow,
      @NonNull LinearLayout volumeRow, @NonNull LinearLayout speedRow,
      @NonNull LinearLayout loopRow, @NonNull LinearLayout shuffleRow,
      @NonNull ImageView playIcon, @NonNull ImageView pauseIcon, @NonNull View leftSpacer,
      @NonNull View rightSpacer, @NonNull View bottomSpacer, @NonNull ImageView nextIcon,
      @NonNull View topDivider, @NonNull View bottomDivider, @NonNull LinearLayout timeRow,
      @NonNull TextView elapsedText, @NonNull FrameLayout artworkFrame,
      @NonNull SeekBar progressSeekBar, @NonNull TextView durationText,
      @NonNull TextView titleText, @NonNull ImageView prevIcon,
      @NonNull LinearLayout volumeLayout, @NonNull ImageView volumeIcon,
      @NonNull TextView volumeLabel, @NonNull LinearLayout speedLayout,
      @NonNull ImageView speedIcon, @NonNull TextView speedLabel,
      @NonNull SeekBar speedSeekBar, @NonNull TextView speedValueText,
      @NonNull TextView loopLabel, @NonNull TextView shuffleLabel,
      @NonNull SeekBar volumeSeekBar, @NonNull TextView subtitleText,
      @NonNull SwitchCompat autoPlaySwitch, @NonNull LinearLayout autoPlayRow,
      @NonNull SeekBar brightnessSeekBar) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.dividerView = dividerView;
    this.controlsRow = controlsRow;
    this.progressRow = progressRow;
    this.volumeRow = volumeRow;
    this.speedRow = speedRow;
    this.loopRow = loopRow;
    this.shuffleRow = shuffleRow;
    this.playIcon = playIcon;
    this.pauseIcon = pauseIcon;
    this.leftSpacer = leftSpacer;
    this.rightSpacer = rightSpacer;
    this.bottomSpacer = bottomSpacer;
    this.nextIcon = nextIcon;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
    this.timeRow = timeRow;
    this.elapsedText = elapsedText;
    this.artworkFrame = artworkFrame;
    this.progressSeekBar = progressSeekBar;
    this.durationText = durationText;
    this.titleText = titleText;
    this.prevIcon = prevIcon;
    this.volumeLayout = volumeLayout;
    this.volumeIcon = volumeIcon;
    this.volumeLabel = volumeLabel;
    this.speedLayout = speedLayout;
    this.speedIcon = speedIcon;
    this.speedLabel = speedLabel;
    this.speedSeekBar = speedSeekBar;
    this.speedValueText = speedValueText;
    this.loopLabel = loopLabel;
    this.shuffleLabel = shuffleLabel;
    this.volumeSeekBar = volumeSeekBar;
    this.subtitleText = subtitleText;
    this.autoPlaySwitch = autoPlaySwitch;
    this.autoPlayRow = autoPlayRow;
    this.brightnessSeekBar = brightnessSeekBar;
  }

  /**
   * Returns the root view given to bind, which is also contentLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes have no container to be resolved
   * against and nothing is attached; the caller adds the root to a container itself.
   */
  @NonNull
  public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is used to build layout parameters for the root; the view is attached to it
   * only when attachToParent is true.
   */
  @NonNull
  public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than parent, which is what
    // bind needs; attaching then happens by hand below.
    View root = inflater.inflate(R.layout.player_controls, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each required child of rootView by id and returns a binding, or throws naming the
   * first id that is not found.
   */
  @NonNull
  public static PlayerControlsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed.
    int id;
    // Each failed lookup breaks out of this block to the throw below; only the path where every
    // lookup succeeds reaches the return inside it.
    missingId: {
      // Throws ClassCastException, not the missing-view exception, when rootView is not a
      // LinearLayout.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // Each step stores the id before looking it up, so the order of these steps decides which id
      // is reported when several are missing. For example, if both loop_row and title_text are
      // absent, loop_row is checked first and is the one named.
      id = R.id.divider_view;
      // findChildViewById searches the views below rootView, not rootView itself, and its result
      // is cast to the declared type on assignment, so a view of the wrong class under a known id
      // throws ClassCastException here.
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.controls_row;
      LinearLayout controlsRow = ViewBindings.findChildViewById(rootView, id);
      if (controlsRow == null) {
        break missingId;
      }

      id = R.id.progress_row;
      LinearLayout progressRow = ViewBindings.findChildViewById(rootView, id);
      if (progressRow == null) {
        break missingId;
      }

      id = R.id.volume_row;
      LinearLayout volumeRow = ViewBindings.findChildViewById(rootView, id);
      if (volumeRow == null) {
        break missingId;
      }

      id = R.id.speed_row;
      LinearLayout speedRow = ViewBindings.findChildViewById(rootView, id);
      if (speedRow == null) {
        break missingId;
      }

      id = R.id.loop_row;
      LinearLayout loopRow = ViewBindings.findChildViewById(rootView, id);
      if (loopRow == null) {
        break missingId;
      }

      id = R.id.shuffle_row;
      LinearLayout shuffleRow = ViewBindings.findChildViewById(rootView, id);
      if (shuffleRow == null) {
        break missingId;
      }

      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.pause_icon;
      ImageView pauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (pauseIcon == null) {
        break missingId;
      }

      id = R.id.left_spacer;
      View leftSpacer = ViewBindings.findChildViewById(rootView, id);
      if (leftSpacer == null) {
        break missingId;
      }

      id = R.id.right_spacer;
      View rightSpacer = ViewBindings.findChildViewById(rootView, id);
      if (rightSpacer == null) {
        break missingId;
      }

      id = R.id.bottom_spacer;
      View bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
        break missingId;
      }

      id = R.id.next_icon;
      ImageView nextIcon = ViewBindings.findChildViewById(rootView, id);
      if (nextIcon == null) {
        break missingId;
      }

      id = R.id.top_divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.time_row;
      LinearLayout timeRow = ViewBindings.findChildViewById(rootView, id);
      if (timeRow == null) {
        break missingId;
      }

      id = R.id.elapsed_text;
      TextView elapsedText = ViewBindings.findChildViewById(rootView, id);
      if (elapsedText == null) {
        break missingId;
      }

      id = R.id.artwork_frame;
      FrameLayout artworkFrame = ViewBindings.findChildViewById(rootView, id);
      if (artworkFrame == null) {
        break missingId;
      }

      id = R.id.progress_seek_bar;
      SeekBar progressSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (progressSeekBar == null) {
        break missingId;
      }

      id = R.id.duration_text;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.prev_icon;
      ImageView prevIcon = ViewBindings.findChildViewById(rootView, id);
      if (prevIcon == null) {
        break missingId;
      }

      id = R.id.volume_layout;
      LinearLayout volumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (volumeLayout == null) {
        break missingId;
      }

      id = R.id.volume_icon;
      ImageView volumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (volumeIcon == null) {
        break missingId;
      }

      id = R.id.volume_label;
      TextView volumeLabel = ViewBindings.findChildViewById(rootView, id);
      if (volumeLabel == null) {
        break missingId;
      }

      id = R.id.speed_layout;
      LinearLayout speedLayout = ViewBindings.findChildViewById(rootView, id);
      if (speedLayout == null) {
        break missingId;
      }

      id = R.id.speed_icon;
      ImageView speedIcon = ViewBindings.findChildViewById(rootView, id);
      if (speedIcon == null) {
        break missingId;
      }

      id = R.id.speed_label;
      TextView speedLabel = ViewBindings.findChildViewById(rootView, id);
      if (speedLabel == null) {
        break missingId;
      }

      id = R.id.speed_seek_bar;
      SeekBar speedSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (speedSeekBar == null) {
        break missingId;
      }

      id = R.id.speed_value_text;
      TextView speedValueText = ViewBindings.findChildViewById(rootView, id);
      if (speedValueText == null) {
        break missingId;
      }

      id = R.id.loop_label;
      TextView loopLabel = ViewBindings.findChildViewById(rootView, id);
      if (loopLabel == null) {
        break missingId;
      }

      id = R.id.shuffle_label;
      TextView shuffleLabel = ViewBindings.findChildViewById(rootView, id);
      if (shuffleLabel == null) {
        break missingId;
      }

      id = R.id.volume_seek_bar;
      SeekBar volumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekBar == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.auto_play_switch;
      SwitchCompat autoPlaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoPlaySwitch == null) {
        break missingId;
      }

      // Checked after auto_play_switch, so when both are missing the switch is the one reported.
      id = R.id.auto_play_row;
      LinearLayout autoPlayRow = ViewBindings.findChildViewById(rootView, id);
      if (autoPlayRow == null) {
        break missingId;
      }

      id = R.id.brightness_seek_bar;
      SeekBar brightnessSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (brightnessSeekBar == null) {
        break missingId;
      }

      // rootView is passed twice: once for the private root and once for contentLayout.
      return new PlayerControlsBinding((LinearLayout) rootView, rootLayout, dividerView,
          controlsRow, progressRow, volumeRow, speedRow, loopRow, shuffleRow, playIcon, pauseIcon,
          leftSpacer, rightSpacer, bottomSpacer, nextIcon, topDivider, bottomDivider, timeRow,
          elapsedText, artworkFrame, progressSeekBar, durationText, titleText, prevIcon,
          volumeLayout, volumeIcon, volumeLabel, speedLayout, speedIcon, speedLabel, speedSeekBar,
          speedValueText, loopLabel, shuffleLabel, volumeSeekBar, subtitleText, autoPlaySwitch,
          autoPlayRow, brightnessSeekBar);
    }
    // getResourceName turns the failed id into its full package:type/entry name; the label and
    // this local share the name missingId, which Java allows because labels live in their own
    // namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view's resource name is appended to the message, so the caller sees which view
    // is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
