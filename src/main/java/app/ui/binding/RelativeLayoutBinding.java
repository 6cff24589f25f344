/*
 * Binds R.layout.dialog_animation, a RelativeLayout whose subtree holds twenty-six required views:
 * images, titles, a WaveLineView, a ScrollView, and several nested layouts and text views. inflate
 * creates the tree, optionally attaches it, and passes it to bind. bind looks up each id in a
 * fixed order and constructs the binding only after all twenty-six are found. The first absent id
 * ends the search with a NullPointerException naming it. A view that is present under an id but of
 * the wrong class fails with ClassCastException at its assignment.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.waveline.WaveLineView;

public final class RelativeLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * firstImage, waveLine, firstTitle, secondTitle and thirdImage map in order to
   * dialog_anim_image, dialog_anim_line, dialog_anim_text, dialog_anim_subtitle and
   * dialog_anim_annotation.
   */
  @NonNull
  public final ImageView firstImage;

  /**
   * The view under dialog_anim_line must be a WaveLineView or a subclass of it for bind to
   * succeed.
   */
  @NonNull
  public final WaveLineView waveLine;

  @NonNull
  public final TextView firstTitle;

  @NonNull
  public final TextView secondTitle;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final ScrollView scrollContent;

  /**
   * contentLayout through contentIcon map in order to dialog_anim_content_group,
   * dialog_anim_content_title, dialog_anim_content_title_under_line, dialog_anim_content_label and
   * dialog_anim_content_icon.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView contentTitle;

  @NonNull
  public final ImageView contentImage;

  @NonNull
  public final TextView contentLabel;

  @NonNull
  public final ImageView contentIcon;

  /**
   * footerLayout, footerText and footerImage map to dialog_anim_dialog_bottom_part,
   * dialog_anim_lv_voice and dialog_anim_arrow.
   */
  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final ImageView footerImage;

  /**
   * Maps to dialog_anim_content; the following frameText maps to tv_exp_tip.
   */
  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final TextView frameText;

  /**
   * The list fields map to dialog_anim_linear_card, dialog_anim_name and the three
   * dialog_anim_card ids, in declaration order.
   */
  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final TextView listSubtitle;

  @NonNull
  public final ImageView listImage;

  @NonNull
  public final TextView listLabel;

  /**
   * The bottom fields map to dialog_anim_bottom_part, tv_dialog_anim_feedback_sent,
   * dialog_anim_star_container, dialog_anim_star_label and iv_star_detail, in declaration order.
   */
  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final TextView bottomText;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final TextView bottomLabel;

  /**
   * bind requires the view under iv_star_detail to be a TextView.
   */
  @NonNull
  public final TextView bottomDetail;

  /**
   * Only stores references. Every argument comes from bind after its null check, so no field is
   * ever null.
   */
  private RelativeLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView firstImage,
      @NonNull WaveLineView waveLine, @NonNull TextView firstTitle, @NonNull TextView secondTitle,
      @NonNull ImageView thirdImage, @NonNull ScrollView scrollContent,
      @NonNull LinearLayout contentLayout, @NonNull TextView contentTitle,
      @NonNull ImageView contentImage, @NonNull TextView contentLabel,
      @NonNull ImageView contentIcon, @NonNull RelativeLayout footerLayout,
      @NonNull TextView footerText, @NonNull ImageView footerImage,
      @NonNull FrameLayout frameContainer, @NonNull TextView frameText,
      @NonNull LinearLayout listLayout, @NonNull TextView listTitle,
      @NonNull TextView listSubtitle, @NonNull ImageView listImage, @NonNull TextView listLabel,
      @NonNull RelativeLayout bottomLayout, @NonNull TextView bottomText,
      @NonNull LinearLayout bottomContainer, @NonNull TextView bottomLabel,
      @NonNull TextView bottomDetail) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.waveLine = waveLine;
    this.firstTitle = firstTitle;
    this.secondTitle = secondTitle;
    this.thirdImage = thirdImage;
    this.scrollContent = scrollContent;
    this.contentLayout = contentLayout;
    this.contentTitle = contentTitle;
    this.contentImage = contentImage;
    this.contentLabel = contentLabel;
    this.contentIcon = contentIcon;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
    this.footerImage = footerImage;
    this.frameContainer = frameContainer;
    this.frameText = frameText;
    this.listLayout = listLayout;
    this.listTitle = listTitle;
    this.listSubtitle = listSubtitle;
    this.listImage = listImage;
    this.listLabel = listLabel;
    this.bottomLayout = bottomLayout;
    this.bottomText = bottomText;
    this.bottomContainer = bottomContainer;
    this.bottomLabel = bottomLabel;
    this.bottomDetail = bottomDetail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attached separately through addView so the root can first take layout params from parent. A
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_animation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // Each step overwrites id before its lookup, so on a break id names exactly the view that was
    // missing; views found before it are discarded.
    missingId: {
      id = R.id.dialog_anim_image;
      // findChildViewById returns null when no view below rootView has the id, and its return type
      // is taken from the variable it is assigned to.
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.dialog_anim_line;
      WaveLineView waveLine = ViewBindings.findChildViewById(rootView, id);
      if (waveLine == null) {
        break missingId;
      }

      id = R.id.dialog_anim_text;
      TextView firstTitle = ViewBindings.findChildViewById(rootView, id);
      if (firstTitle == null) {
        break missingId;
      }

      id = R.id.dialog_anim_subtitle;
      TextView secondTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondTitle == null) {
        break missingId;
      }

      id = R.id.dialog_anim_annotation;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = R.id.dialog_anim_scroll_content_view;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      // If both dialog_anim_scroll_content_view and this id were absent, the message would name
      // the scroll view, because it is checked first. Reordering the lookups changes which id is
      // reported.
      id = R.id.dialog_anim_content_group;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.dialog_anim_content_title;
      TextView contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = R.id.dialog_anim_content_title_under_line;
      // Bound as an ImageView, so this id must resolve to an ImageView or a subclass of it.
      ImageView contentImage = ViewBindings.findChildViewById(rootView, id);
      if (contentImage == null) {
        break missingId;
      }

      id = R.id.dialog_anim_content_label;
      TextView contentLabel = ViewBindings.findChildViewById(rootView, id);
      if (contentLabel == null) {
        break missingId;
      }

      id = R.id.dialog_anim_content_icon;
      ImageView contentIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentIcon == null) {
        break missingId;
      }

      id = R.id.dialog_anim_dialog_bottom_part;
      RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // Bound as a TextView. A view of another class here fails with ClassCastException, not with
      // the missing-view error.
      id = R.id.dialog_anim_lv_voice;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.dialog_anim_arrow;
      ImageView footerImage = ViewBindings.findChildViewById(rootView, id);
      if (footerImage == null) {
        break missingId;
      }

      id = R.id.dialog_anim_content;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      // One of the ids without the dialog_anim prefix; lookup is by id alone, so the prefix plays
      // no part in matching.
      id = R.id.tv_exp_tip;
      TextView frameText = ViewBindings.findChildViewById(rootView, id);
      if (frameText == null) {
        break missingId;
      }

      id = R.id.dialog_anim_linear_card;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.dialog_anim_name;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.dialog_anim_card_subtitle;
      TextView listSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (listSubtitle == null) {
        break missingId;
      }

      id = R.id.dialog_anim_card_image;
      ImageView listImage = ViewBindings.findChildViewById(rootView, id);
      if (listImage == null) {
        break missingId;
      }

      id = R.id.dialog_anim_card_label;
      TextView listLabel = ViewBindings.findChildViewById(rootView, id);
      if (listLabel == null) {
        break missingId;
      }

      id = R.id.dialog_anim_bottom_part;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.tv_dialog_anim_feedback_sent;
      TextView bottomText = ViewBindings.findChildViewById(rootView, id);
      if (bottomText == null) {
        break missingId;
      }

      id = R.id.dialog_anim_star_container;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.dialog_anim_star_label;
      TextView bottomLabel = ViewBindings.findChildViewById(rootView, id);
      if (bottomLabel == null) {
        break missingId;
      }

      // The last check; passing it is the only way to reach the constructor call below.
      id = R.id.iv_star_detail;
      TextView bottomDetail = ViewBindings.findChildViewById(rootView, id);
      if (bottomDetail == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order. Several adjacent parameters
      // share a type, so a swap would still type-check and bind the wrong view.
      return new RelativeLayoutBinding((RelativeLayout) rootView, firstImage, waveLine, firstTitle,
          secondTitle, thirdImage, scrollContent, contentLayout, contentTitle, contentImage,
          contentLabel, contentIcon, footerLayout, footerText, footerImage, frameContainer,
          frameText, listLayout, listTitle, listSubtitle, listImage, listLabel, bottomLayout,
          bottomText, bottomContainer, bottomLabel, bottomDetail);
    }
    // Reached only through a break. getResourceName returns package:type/entry, and an id unknown
    // to the resources would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
