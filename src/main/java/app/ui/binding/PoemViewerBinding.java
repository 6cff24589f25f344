/*
 * Wraps a LinearLayout-rooted screen layout. It holds a RelativeLayout, a Chip, four image views,
 * a nested LinearLayout, a ViewPager2, a QuotePager and a FrameLayout. inflate builds the tree and
 * passes the root to bind. bind resolves nine children by id in order and throws on the first one
 * missing. bottomLayout is not a child: it is the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.chip.Chip;
import com.daltetec.com.xichuangzhu.poetry.QuotePager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PoemViewerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final Chip chip;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ImageView fourthImage;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final QuotePager quotePager;

  @NonNull
  public final FrameLayout frameLayout;

  /**
   * Same view as rootView; bind assigns it from the root rather than searching for it.
   */
  @NonNull
  public final LinearLayout bottomLayout;

  private PoemViewerBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout relativeLayout, @NonNull Chip chip, @NonNull ImageView firstImage,
      @NonNull ImageView secondImage, @NonNull ImageView thirdImage,
      @NonNull LinearLayout footerLayout, @NonNull ImageView fourthImage,
      @NonNull ViewPager2 viewPager, @NonNull QuotePager quotePager,
      @NonNull FrameLayout frameLayout, @NonNull LinearLayout bottomLayout) {
    this.rootView = rootView;
    this.relativeLayout = relativeLayout;
    this.chip = chip;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.footerLayout = footerLayout;
    this.fourthImage = fourthImage;
    this.viewPager = viewPager;
    this.quotePager = quotePager;
    this.frameLayout = frameLayout;
    this.bottomLayout = bottomLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoemViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoemViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the inflated root instead of the parent, and
    // bind receives the layout it expects. Attaching happens on the next lines and needs a
    // non-null parent.
    View root = inflater.inflate(2131558618, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoemViewerBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup. After a break it still identifies the view that was not
    // found; for example, a missing viewPager leaves it at the value set just before that lookup.
    int id;
    missingId: {
      id = 2131362080;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = 2131362339;
      Chip chip = ViewBindings.findChildViewById(rootView, id);
      if (chip == null) {
        break missingId;
      }

      id = 2131362349;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = 2131362367;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = 2131363623;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = 2131363984;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131364760;
      ImageView fourthImage = ViewBindings.findChildViewById(rootView, id);
      if (fourthImage == null) {
        break missingId;
      }

      id = 2131364818;
      // findChildViewById is generic, so the assignment casts the result. A view with this id but
      // a different class throws ClassCastException rather than being reported as missing.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = 2131364829;
      QuotePager quotePager = ViewBindings.findChildViewById(rootView, id);
      if (quotePager == null) {
        break missingId;
      }

      id = 2131364831;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // Cast from the root, not found by id. This makes bottomLayout and getRoot() the same
      // object, while footerLayout above is a separate child found by its own id.
      LinearLayout bottomLayout = (LinearLayout) rootView;

      return new PoemViewerBinding((LinearLayout) rootView, relativeLayout, chip, firstImage,
          secondImage, thirdImage, footerLayout, fourthImage, viewPager, quotePager, frameLayout,
          bottomLayout);
    }
    // Reached only after a failed lookup; the message carries the resource name of the id that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
