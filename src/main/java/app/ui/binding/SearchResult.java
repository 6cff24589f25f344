/*
 * Binds R.layout.image_list_panel: a LinearLayout root with four views wrapped as
 * ImageTextItemBinding, one wrapped as SingleTextBinding4, and eleven plain views. inflate builds
 * the tree and passes it to bind. bind finds each view by id in declaration order, and it wraps
 * each of the five special views in its own binding type before moving on. The result holds those
 * nested bindings rather than the raw views, so callers reach their children through fields such
 * as firstCard. A missing id aborts the search and is reported by resource name.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchResult implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding built from the view with id first_card. The three card fields below follow the
   * same pattern with their own ids.
   */
  @NonNull
  public final ImageTextItemBinding firstCard;

  @NonNull
  public final ImageTextItemBinding secondCard;

  @NonNull
  public final ImageTextItemBinding thirdCard;

  @NonNull
  public final ImageTextItemBinding fourthCard;

  /**
   * Built with SingleTextBinding4.bind from the view with id control_panel, not with
   * ImageTextItemBinding like the four cards.
   */
  @NonNull
  public final SingleTextBinding4 controlPanel;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final LinearLayout sectionOne;

  @NonNull
  public final LinearLayout sectionTwo;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final FrameLayout overlayTwo;

  @NonNull
  public final FrameLayout overlayThree;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final LinearLayout rowOne;

  @NonNull
  public final LinearLayout rowTwo;

  @NonNull
  public final ViewPager2 mediaPager;

  @NonNull
  public final VideoView videoPlayer;

  private SearchResult(@NonNull LinearLayout rootView, @NonNull ImageTextItemBinding firstCard,
      @NonNull ImageTextItemBinding secondCard, @NonNull ImageTextItemBinding thirdCard,
      @NonNull ImageTextItemBinding fourthCard, @NonNull SingleTextBinding4 controlPanel,
      @NonNull FrameLayout loadingContainer, @NonNull LinearLayout sectionOne,
      @NonNull LinearLayout sectionTwo, @NonNull FrameLayout overlayFrame,
      @NonNull FrameLayout overlayTwo, @NonNull FrameLayout overlayThree,
      @NonNull ImageView coverImage, @NonNull LinearLayout rowOne,
      @NonNull LinearLayout rowTwo, @NonNull ViewPager2 mediaPager,
      @NonNull VideoView videoPlayer) {
    this.rootView = rootView;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
    this.thirdCard = thirdCard;
    this.fourthCard = fourthCard;
    this.controlPanel = controlPanel;
    this.loadingContainer = loadingContainer;
    this.sectionOne = sectionOne;
    this.sectionTwo = sectionTwo;
    this.overlayFrame = overlayFrame;
    this.overlayTwo = overlayTwo;
    this.overlayThree = overlayThree;
    this.coverImage = coverImage;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.mediaPager = mediaPager;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResult inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResult inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params for that parent.
    // addView below attaches it, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.image_list_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResult bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      View firstCard;
      // The id is set in its own statement before the lookup, so a break leaves it naming
      // first_card. The nested binding is created only after the null check, so its bind never
      // receives null.
      id = R.id.first_card;
      firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }
      // The nested bind runs before the next lookup. Any exception it throws therefore surfaces
      // before later ids such as second_card are checked.
      ImageTextItemBinding binding_firstCard = ImageTextItemBinding.bind(firstCard);

      View secondCard;
      id = R.id.second_card;
      secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }
      ImageTextItemBinding binding_secondCard = ImageTextItemBinding.bind(secondCard);

      View thirdCard;
      id = R.id.third_card;
      thirdCard = ViewBindings.findChildViewById(rootView, id);
      if (thirdCard == null) {
        break missingId;
      }
      ImageTextItemBinding binding_thirdCard = ImageTextItemBinding.bind(thirdCard);

      View fourthCard;
      id = R.id.fourth_card;
      fourthCard = ViewBindings.findChildViewById(rootView, id);
      if (fourthCard == null) {
        break missingId;
      }
      ImageTextItemBinding binding_fourthCard = ImageTextItemBinding.bind(fourthCard);

      View controlPanel;
      id = R.id.control_panel;
      controlPanel = ViewBindings.findChildViewById(rootView, id);
      if (controlPanel == null) {
        break missingId;
      }
      SingleTextBinding4 binding_controlPanel = SingleTextBinding4.bind(controlPanel);

      // From here on, each lookup assigns id inside the call. The cast to each declared type comes
      // from the assignment, so a view of another class under the id throws ClassCastException.
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id = R.id.loading_container);
      if (loadingContainer == null) {
        break missingId;
      }

      LinearLayout sectionOne = ViewBindings.findChildViewById(rootView, id = R.id.section_one);
      if (sectionOne == null) {
        break missingId;
      }

      LinearLayout sectionTwo = ViewBindings.findChildViewById(rootView, id = R.id.section_two);
      if (sectionTwo == null) {
        break missingId;
      }

      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id = R.id.overlay_frame);
      if (overlayFrame == null) {
        break missingId;
      }

      FrameLayout overlayTwo = ViewBindings.findChildViewById(rootView, id = R.id.overlay_two);
      if (overlayTwo == null) {
        break missingId;
      }

      FrameLayout overlayThree = ViewBindings.findChildViewById(rootView, id = R.id.overlay_three);
      if (overlayThree == null) {
        break missingId;
      }

      ImageView coverImage = ViewBindings.findChildViewById(rootView, id = R.id.cover_image);
      if (coverImage == null) {
        break missingId;
      }

      LinearLayout rowOne = ViewBindings.findChildViewById(rootView, id = R.id.row_one);
      if (rowOne == null) {
        break missingId;
      }

      LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id = R.id.row_two);
      if (rowTwo == null) {
        break missingId;
      }

      // ViewPager2 and VideoView are found like any other view. No adapter or video source is set
      // here.
      ViewPager2 mediaPager = ViewBindings.findChildViewById(rootView, id = R.id.media_pager);
      if (mediaPager == null) {
        break missingId;
      }

      VideoView videoPlayer = ViewBindings.findChildViewById(rootView, id = R.id.video_player);
      if (videoPlayer == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all sixteen lookups have passed.
      return new SearchResult((LinearLayout) rootView, binding_firstCard, binding_secondCard,
          binding_thirdCard, binding_fourthCard, binding_controlPanel, loadingContainer, sectionOne,
          sectionTwo, overlayFrame, overlayTwo, overlayThree, coverImage, rowOne, rowTwo,
          mediaPager, videoPlayer);
    }
    // For example, if every view up to overlay_two exists but overlay_three does not, id holds
    // R.id.overlay_three and the message names <package>:id/overlay_three.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
