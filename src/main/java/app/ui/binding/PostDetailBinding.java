/*
 * Wraps the post_detail layout: inflate expands R.layout.post_detail, may add the result to a
 * parent, and hands the root to bind. bind looks up each required child by id and stores it in a
 * public final field, so callers reach views through fields and the whole tree through getRoot.
 * The constructor is private and called only from bind, so every instance has passed all the
 * lookups. Field names do not always match the layout ids. The views are fixed once bound and no
 * other state is kept.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.jzvd.JZVideoPlayerStandard;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.PostImageView;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

public final class PostDetailBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to RelativeLayout, so getRoot returns exactly the tree that
   * inflate produced or that the caller supplied.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final LinearLayout authorLayout;

  /**
   * Bound from R.id.post_date_text, not from an id named after the field.
   */
  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView sourceText;

  @NonNull
  public final TextView likeCountText;

  @NonNull
  public final TextView commentCountText;

  @NonNull
  public final FlowLayout tagLayout;

  /**
   * Bound from R.id.post_content_text.
   */
  @NonNull
  public final TextView contentText;

  /**
   * Bound from R.id.post_avatar_image.
   */
  @NonNull
  public final ImageView avatarImage;

  /**
   * The view at R.id.cover_image must be this widget class or a subclass. findChildViewById is
   * generic, so the assignment in bind casts implicitly, and a plain ImageView there fails with
   * ClassCastException during binding.
   */
  @NonNull
  public final XCRoundRectImageView coverImage;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final LinearLayout likeLayout;

  @NonNull
  public final TextView likeText;

  @NonNull
  public final LinearLayout commentLayout;

  @NonNull
  public final LinearLayout shareLayout;

  @NonNull
  public final LinearLayout favoriteLayout;

  @NonNull
  public final TextView favoriteText;

  @NonNull
  public final JZVideoPlayerStandard videoPlayer;

  @NonNull
  public final PostImageView postImage;

  @NonNull
  public final TextView replyText;

  @NonNull
  public final TextView moreText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final RecyclerView commentList;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * Typed as plain View, so any view class placed at R.id.divider satisfies bind.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView reportText;

  @NonNull
  public final LinearLayout tipLayout;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TextView timeText;

  /**
   * Bound from R.id.post_more_icon.
   */
  @NonNull
  public final ImageView moreIcon;

  @NonNull
  public final TextView nicknameText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ShareContentView shareView;

  @NonNull
  public final RelativeLayout shareContainer;

  @NonNull
  public final TextView qrText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView signText;

  @NonNull
  public final LinearLayout qrLayout;

  @NonNull
  public final RelativeLayout footerContainer;

  /**
   * Stores references without checking them, relying on bind to have rejected every null first.
   * Many parameters share the types TextView and LinearLayout. If two are swapped in the call
   * inside bind, the code still compiles but the fields point at the wrong views, so the argument
   * list must follow this parameter order exactly.
   */
  private PostDetailBinding(@NonNull RelativeLayout root, @NonNull TextView authorText,
      @NonNull LinearLayout authorLayout, @NonNull TextView dateText, @NonNull TextView sourceText,
      @NonNull TextView likeCountText, @NonNull TextView commentCountText,
      @NonNull FlowLayout tagLayout, @NonNull TextView contentText, @NonNull ImageView avatarImage,
      @NonNull XCRoundRectImageView coverImage, @NonNull ImageView playIcon,
      @NonNull TextView titleText, @NonNull LinearLayout actionLayout,
      @NonNull LinearLayout likeLayout, @NonNull TextView likeText,
      @NonNull LinearLayout commentLayout, @NonNull LinearLayout shareLayout,
      @NonNull LinearLayout favoriteLayout, @NonNull TextView favoriteText,
      @NonNull JZVideoPlayerStandard videoPlayer, @NonNull PostImageView postImage,
      @NonNull TextView replyText, @NonNull TextView moreText, @NonNull TextView footerText,
      @NonNull TextView infoText, @NonNull TextView statusText, @NonNull RecyclerView commentList,
      @NonNull TextView emptyText, @NonNull LinearLayout bottomLayout, @NonNull View divider,
      @NonNull TextView reportText, @NonNull LinearLayout tipLayout, @NonNull TextView tipText,
      @NonNull TextView timeText, @NonNull ImageView moreIcon, @NonNull TextView nicknameText,
      @NonNull TextView descriptionText, @NonNull ShareContentView shareView,
      @NonNull RelativeLayout shareContainer, @NonNull TextView qrText, @NonNull TextView hintText,
      @NonNull TextView signText, @NonNull LinearLayout qrLayout,
      @NonNull RelativeLayout footerContainer) {
    this.root = root;
    this.authorText = authorText;
    this.authorLayout = authorLayout;
    this.dateText = dateText;
    this.sourceText = sourceText;
    this.likeCountText = likeCountText;
    this.commentCountText = commentCountText;
    this.tagLayout = tagLayout;
    this.contentText = contentText;
    this.avatarImage = avatarImage;
    this.coverImage = coverImage;
    this.playIcon = playIcon;
    this.titleText = titleText;
    this.actionLayout = actionLayout;
    this.likeLayout = likeLayout;
    this.likeText = likeText;
    this.commentLayout = commentLayout;
    this.shareLayout = shareLayout;
    this.favoriteLayout = favoriteLayout;
    this.favoriteText = favoriteText;
    this.videoPlayer = videoPlayer;
    this.postImage = postImage;
    this.replyText = replyText;
    this.moreText = moreText;
    this.footerText = footerText;
    this.infoText = infoText;
    this.statusText = statusText;
    this.commentList = commentList;
    this.emptyText = emptyText;
    this.bottomLayout = bottomLayout;
    this.divider = divider;
    this.reportText = reportText;
    this.tipLayout = tipLayout;
    this.tipText = tipText;
    this.timeText = timeText;
    this.moreIcon = moreIcon;
    this.nicknameText = nicknameText;
    this.descriptionText = descriptionText;
    this.shareView = shareView;
    this.shareContainer = shareContainer;
    this.qrText = qrText;
    this.hintText = hintText;
    this.signText = signText;
    this.qrLayout = qrLayout;
    this.footerContainer = footerContainer;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, so callers can use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Builds a detached tree with no parent. The root's layout attributes then have no container to
   * supply LayoutParams, and the caller must add getRoot() to a parent itself.
   */
  @NonNull
  public static PostDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PostDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent supply LayoutParams for the root. With
    // true, the inflater would return parent instead of the new root, and the RelativeLayout cast
    // in bind would then apply to the wrong view.
    View root = inflater.inflate(R.layout.post_detail, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a lookup fails the exception is thrown with the root already
    // attached to parent.
    return bind(root);
  }

  /**
   * Each id is searched among the descendants of rootView in a fixed order, stopping at the first
   * one missing. rootView must be a RelativeLayout, but that is checked only by the cast at
   * construction, after all lookups succeed.
   */
  @NonNull
  public static PostDetailBinding bind(@NonNull View rootView) {
    // On the first missing view, its id is kept and the block is left to throw below.
    int id;
    // The labeled block ends in a return, so the code after it runs only through a break, and each
    // break assigns id first. Example: if author_text exists but post_date_text and tip_text are
    // both absent, the checks pass author_text and author_layout, stop at post_date_text, and the
    // error names only that id.
    missingId: {
      TextView authorText = ViewBindings.findChildViewById(rootView, R.id.author_text);
      if (authorText == null) {
        id = R.id.author_text;
        break missingId;
      }

      LinearLayout authorLayout = ViewBindings.findChildViewById(rootView, R.id.author_layout);
      if (authorLayout == null) {
        id = R.id.author_layout;
        break missingId;
      }

      TextView dateText = ViewBindings.findChildViewById(rootView, R.id.post_date_text);
      if (dateText == null) {
        id = R.id.post_date_text;
        break missingId;
      }

      TextView sourceText = ViewBindings.findChildViewById(rootView, R.id.source_text);
      if (sourceText == null) {
        id = R.id.source_text;
        break missingId;
      }

      TextView likeCountText = ViewBindings.findChildViewById(rootView, R.id.like_count_text);
      if (likeCountText == null) {
        id = R.id.like_count_text;
        break missingId;
      }

      TextView commentCountText = ViewBindings.findChildViewById(rootView, R.id.comment_count_text);
      if (commentCountText == null) {
        id = R.id.comment_count_text;
        break missingId;
      }

      FlowLayout tagLayout = ViewBindings.findChildViewById(rootView, R.id.tag_layout);
      if (tagLayout == null) {
        id = R.id.tag_layout;
        break missingId;
      }

      TextView contentText = ViewBindings.findChildViewById(rootView, R.id.post_content_text);
      if (contentText == null) {
        id = R.id.post_content_text;
        break missingId;
      }

      ImageView avatarImage = ViewBindings.findChildViewById(rootView, R.id.post_avatar_image);
      if (avatarImage == null) {
        id = R.id.post_avatar_image;
        break missingId;
      }

      XCRoundRectImageView coverImage = ViewBindings.findChildViewById(rootView, R.id.cover_image);
      if (coverImage == null) {
        id = R.id.cover_image;
        break missingId;
      }

      ImageView playIcon = ViewBindings.findChildViewById(rootView, R.id.play_icon);
      if (playIcon == null) {
        id = R.id.play_icon;
        break missingId;
      }

      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text);
      if (titleText == null) {
        id = R.id.title_text;
        break missingId;
      }

      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, R.id.action_layout);
      if (actionLayout == null) {
        id = R.id.action_layout;
        break missingId;
      }

      LinearLayout likeLayout = ViewBindings.findChildViewById(rootView, R.id.like_layout);
      if (likeLayout == null) {
        id = R.id.like_layout;
        break missingId;
      }

      TextView likeText = ViewBindings.findChildViewById(rootView, R.id.like_text);
      if (likeText == null) {
        id = R.id.like_text;
        break missingId;
      }

      LinearLayout commentLayout = ViewBindings.findChildViewById(rootView, R.id.comment_layout);
      if (commentLayout == null) {
        id = R.id.comment_layout;
        break missingId;
      }

      LinearLayout shareLayout = ViewBindings.findChildViewById(rootView, R.id.share_layout);
      if (shareLayout == null) {
        id = R.id.share_layout;
        break missingId;
      }

      LinearLayout favoriteLayout = ViewBindings.findChildViewById(rootView, R.id.favorite_layout);
      if (favoriteLayout == null) {
        id = R.id.favorite_layout;
        break missingId;
      }

      TextView favoriteText = ViewBindings.findChildViewById(rootView, R.id.favorite_text);
      if (favoriteText == null) {
        id = R.id.favorite_text;
        break missingId;
      }

      JZVideoPlayerStandard videoPlayer = ViewBindings.findChildViewById(rootView, R.id.video_player);
      if (videoPlayer == null) {
        id = R.id.video_player;
        break missingId;
      }

      PostImageView postImage = ViewBindings.findChildViewById(rootView, R.id.post_image);
      if (postImage == null) {
        id = R.id.post_image;
        break missingId;
      }

      TextView replyText = ViewBindings.findChildViewById(rootView, R.id.reply_text);
      if (replyText == null) {
        id = R.id.reply_text;
        break missingId;
      }

      TextView moreText = ViewBindings.findChildViewById(rootView, R.id.more_text);
      if (moreText == null) {
        id = R.id.more_text;
        break missingId;
      }

      TextView footerText = ViewBindings.findChildViewById(rootView, R.id.footer_text);
      if (footerText == null) {
        id = R.id.footer_text;
        break missingId;
      }

      TextView infoText = ViewBindings.findChildViewById(rootView, R.id.info_text);
      if (infoText == null) {
        id = R.id.info_text;
        break missingId;
      }

      TextView statusText = ViewBindings.findChildViewById(rootView, R.id.status_text);
      if (statusText == null) {
        id = R.id.status_text;
        break missingId;
      }

      RecyclerView commentList = ViewBindings.findChildViewById(rootView, R.id.comment_list);
      if (commentList == null) {
        id = R.id.comment_list;
        break missingId;
      }

      TextView emptyText = ViewBindings.findChildViewById(rootView, R.id.empty_text);
      if (emptyText == null) {
        id = R.id.empty_text;
        break missingId;
      }

      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, R.id.bottom_layout);
      if (bottomLayout == null) {
        id = R.id.bottom_layout;
        break missingId;
      }

      View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
      if (divider == null) {
        id = R.id.divider;
        break missingId;
      }

      TextView reportText = ViewBindings.findChildViewById(rootView, R.id.report_text);
      if (reportText == null) {
        id = R.id.report_text;
        break missingId;
      }

      LinearLayout tipLayout = ViewBindings.findChildViewById(rootView, R.id.tip_layout);
      if (tipLayout == null) {
        id = R.id.tip_layout;
        break missingId;
      }

      TextView tipText = ViewBindings.findChildViewById(rootView, R.id.tip_text);
      if (tipText == null) {
        id = R.id.tip_text;
        break missingId;
      }

      TextView timeText = ViewBindings.findChildViewById(rootView, R.id.time_text);
      if (timeText == null) {
        id = R.id.time_text;
        break missingId;
      }

      ImageView moreIcon = ViewBindings.findChildViewById(rootView, R.id.post_more_icon);
      if (moreIcon == null) {
        id = R.id.post_more_icon;
        break missingId;
      }

      TextView nicknameText = ViewBindings.findChildViewById(rootView, R.id.nickname_text);
      if (nicknameText == null) {
        id = R.id.nickname_text;
        break missingId;
      }

      TextView descriptionText = ViewBindings.findChildViewById(rootView, R.id.description_text);
      if (descriptionText == null) {
        id = R.id.description_text;
        break missingId;
      }

      ShareContentView shareView = ViewBindings.findChildViewById(rootView, R.id.share_view);
      if (shareView == null) {
        id = R.id.share_view;
        break missingId;
      }

      RelativeLayout shareContainer = ViewBindings.findChildViewById(rootView, R.id.share_container);
      if (shareContainer == null) {
        id = R.id.share_container;
        break missingId;
      }

      TextView qrText = ViewBindings.findChildViewById(rootView, R.id.qr_text);
      if (qrText == null) {
        id = R.id.qr_text;
        break missingId;
      }

      TextView hintText = ViewBindings.findChildViewById(rootView, R.id.hint_text);
      if (hintText == null) {
        id = R.id.hint_text;
        break missingId;
      }

      TextView signText = ViewBindings.findChildViewById(rootView, R.id.sign_text);
      if (signText == null) {
        id = R.id.sign_text;
        break missingId;
      }

      LinearLayout qrLayout = ViewBindings.findChildViewById(rootView, R.id.qr_layout);
      if (qrLayout == null) {
        id = R.id.qr_layout;
        break missingId;
      }

      RelativeLayout footerContainer = ViewBindings.findChildViewById(rootView, R.id.footer_container);
      if (footerContainer == null) {
        id = R.id.footer_container;
        break missingId;
      }

      // Reached only when every lookup returned non-null. A root of another class fails here with
      // ClassCastException instead of the missing-view message.
      return new PostDetailBinding((RelativeLayout) rootView, authorText, authorLayout, dateText,
          sourceText, likeCountText, commentCountText, tagLayout, contentText, avatarImage,
          coverImage, playIcon, titleText, actionLayout, likeLayout, likeText, commentLayout,
          shareLayout, favoriteLayout, favoriteText, videoPlayer, postImage, replyText, moreText,
          footerText, infoText, statusText, commentList, emptyText, bottomLayout, divider,
          reportText, tipLayout, tipText, timeText, moreIcon, nicknameText, descriptionText,
          shareView, shareContainer, qrText, hintText, signText, qrLayout, footerContainer);
    }
    // getResourceName turns the int id into its full name in the form package:id/post_date_text,
    // so the message shows a readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Propagates unchanged through both inflate overloads, so callers of either see this
    // NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
