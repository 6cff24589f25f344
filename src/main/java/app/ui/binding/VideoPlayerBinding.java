/*
 * Wraps R.layout.video_player, a LinearLayout root holding eleven required children: images, text
 * views, two RelativeLayouts, a SeekBar, a ProgressBar and a VideoView. Both inflate overloads
 * inflate the layout and pass the tree to bind. bind looks up the children one by one in
 * declaration order and stops at the first null, throwing a NullPointerException that names that
 * id. A successful bind passes all eleven references to the private constructor, so every field of
 * a returned binding is non-null and fixed for the binding's lifetime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final RelativeLayout controlsLayout;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageView playImage;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final ImageView nextImage;

  @NonNull
  public final ImageView prevImage;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final RelativeLayout bottomLayout;

  private VideoPlayerBinding(@NonNull LinearLayout rootView, @NonNull ImageView coverImage,
      @NonNull TextView titleText, @NonNull TextView durationText,
      @NonNull RelativeLayout controlsLayout, @NonNull SeekBar seekBar,
      @NonNull ImageView playImage, @NonNull ProgressBar loadingBar,
      @NonNull ImageView nextImage, @NonNull ImageView prevImage,
      @NonNull VideoView videoView, @NonNull RelativeLayout bottomLayout) {
    this.root = rootView;
    this.coverImage = coverImage;
    this.titleText = titleText;
    this.durationText = durationText;
    this.controlsLayout = controlsLayout;
    this.seekBar = seekBar;
    this.playImage = playImage;
    this.loadingBar = loadingBar;
    this.nextImage = nextImage;
    this.prevImage = prevImage;
    this.videoView = videoView;
    this.bottomLayout = bottomLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent contributes only layout params, and the root
    // is added below when requested.
    View root = inflater.inflate(R.layout.video_player, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayerBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the missing id for the error message.
    int id;
    missingId: {
      // Each lookup stores its id first so a break leaves the failing id for the message; if the
      // seek bar is missing, the four lookups before it succeed and the exception names seekbar,
      // so the later views are never searched.
      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.duration_text;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.controls_layout;
      RelativeLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.play_image;
      ImageView playImage = ViewBindings.findChildViewById(rootView, id);
      if (playImage == null) {
        break missingId;
      }

      id = R.id.loading_bar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.next_image;
      ImageView nextImage = ViewBindings.findChildViewById(rootView, id);
      if (nextImage == null) {
        break missingId;
      }

      id = R.id.prev_image;
      ImageView prevImage = ViewBindings.findChildViewById(rootView, id);
      if (prevImage == null) {
        break missingId;
      }

      id = R.id.video_view;
      // Like the other children, the VideoView is only located here; the binding does not
      // configure it.
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.video_bottom_layout;
      // Bound from video_bottom_layout, whose name differs from that of the field it fills.
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new VideoPlayerBinding((LinearLayout) rootView, coverImage, titleText, durationText,
          controlsLayout, seekBar, playImage, loadingBar, nextImage, prevImage, videoView,
          bottomLayout);
    }
    // getResourceName converts the numeric id into its readable resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
