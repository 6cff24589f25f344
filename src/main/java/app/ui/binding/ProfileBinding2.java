/*
 * Binds the profile2 layout in the same way: inflate expands R.layout.profile2 and passes the root
 * to bind. bind fetches each required child by id into a public final field and throws if any is
 * absent. The constructor is private and fed only from bind, and getRoot returns the
 * RelativeLayout root. Every view is required, including the EditText, the LottieAnimationView and
 * the RecyclerView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

public final class ProfileBinding2 implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  /**
   * The view at R.id.avatar_image must be this widget class or a subclass, or the implicit cast in
   * bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView avatarImage;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final ImageView clearIcon;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ImageView likeIcon;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LottieAnimationView loadingAnimation;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView sendIcon;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final ImageView moreIcon;

  @NonNull
  public final EditText inputText;

  @NonNull
  public final ImageView searchIcon;

  /**
   * Parameter order follows bind's lookup order, not the order in which the fields are declared.
   * Fields are assigned by name, so the two orders may differ. The call in bind must still match
   * this list, and with six ImageView and four TextView parameters a swap compiles silently.
   */
  private ProfileBinding2(@NonNull RelativeLayout root, @NonNull CircleImageView avatarImage,
      @NonNull EditText inputText, @NonNull ImageView searchIcon, @NonNull ImageView clearIcon,
      @NonNull ImageView sendIcon, @NonNull ImageView shareIcon, @NonNull ImageView likeIcon,
      @NonNull ImageView moreIcon, @NonNull LottieAnimationView loadingAnimation,
      @NonNull RecyclerView list, @NonNull RelativeLayout headerLayout,
      @NonNull RelativeLayout footerLayout, @NonNull TextView nameText, @NonNull TextView dateText,
      @NonNull TextView countText, @NonNull TextView contentText) {
    this.root = root;
    this.avatarImage = avatarImage;
    this.headerLayout = headerLayout;
    this.footerLayout = footerLayout;
    this.clearIcon = clearIcon;
    this.contentText = contentText;
    this.countText = countText;
    this.dateText = dateText;
    this.likeIcon = likeIcon;
    this.list = list;
    this.loadingAnimation = loadingAnimation;
    this.nameText = nameText;
    this.sendIcon = sendIcon;
    this.shareIcon = shareIcon;
    this.moreIcon = moreIcon;
    this.inputText = inputText;
    this.searchIcon = searchIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProfileBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams without attaching, so the new root, not parent, reaches
    // bind. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.profile2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileBinding2 bind(@NonNull View rootView) {
    // On the first missing view, its id is kept and the block is left to throw below.
    int id;
    // These ids have no post_ prefix, e.g. R.id.more_icon and R.id.date_text, unlike the ids in
    // the post detail binding. Example: if list and content_text are both absent, the error names
    // list, because it is checked first.
    missingId: {
      CircleImageView avatarImage = ViewBindings.findChildViewById(rootView, R.id.avatar_image);
      if (avatarImage == null) {
        id = R.id.avatar_image;
        break missingId;
      }

      EditText inputText = ViewBindings.findChildViewById(rootView, R.id.input_text);
      if (inputText == null) {
        id = R.id.input_text;
        break missingId;
      }

      ImageView searchIcon = ViewBindings.findChildViewById(rootView, R.id.search_icon);
      if (searchIcon == null) {
        id = R.id.search_icon;
        break missingId;
      }

      ImageView clearIcon = ViewBindings.findChildViewById(rootView, R.id.clear_icon);
      if (clearIcon == null) {
        id = R.id.clear_icon;
        break missingId;
      }

      ImageView sendIcon = ViewBindings.findChildViewById(rootView, R.id.send_icon);
      if (sendIcon == null) {
        id = R.id.send_icon;
        break missingId;
      }

      ImageView shareIcon = ViewBindings.findChildViewById(rootView, R.id.share_icon);
      if (shareIcon == null) {
        id = R.id.share_icon;
        break missingId;
      }

      ImageView likeIcon = ViewBindings.findChildViewById(rootView, R.id.like_icon);
      if (likeIcon == null) {
        id = R.id.like_icon;
        break missingId;
      }

      ImageView moreIcon = ViewBindings.findChildViewById(rootView, R.id.more_icon);
      if (moreIcon == null) {
        id = R.id.more_icon;
        break missingId;
      }

      LottieAnimationView loadingAnimation = ViewBindings.findChildViewById(rootView, R.id.loading_animation);
      if (loadingAnimation == null) {
        id = R.id.loading_animation;
        break missingId;
      }

      RecyclerView list = ViewBindings.findChildViewById(rootView, R.id.list);
      if (list == null) {
        id = R.id.list;
        break missingId;
      }

      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, R.id.header_layout);
      if (headerLayout == null) {
        id = R.id.header_layout;
        break missingId;
      }

      RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout);
      if (footerLayout == null) {
        id = R.id.footer_layout;
        break missingId;
      }

      TextView nameText = ViewBindings.findChildViewById(rootView, R.id.name_text);
      if (nameText == null) {
        id = R.id.name_text;
        break missingId;
      }

      TextView dateText = ViewBindings.findChildViewById(rootView, R.id.date_text);
      if (dateText == null) {
        id = R.id.date_text;
        break missingId;
      }

      TextView countText = ViewBindings.findChildViewById(rootView, R.id.count_text);
      if (countText == null) {
        id = R.id.count_text;
        break missingId;
      }

      TextView contentText = ViewBindings.findChildViewById(rootView, R.id.content_text);
      if (contentText == null) {
        id = R.id.content_text;
        break missingId;
      }

      // Runs only when all lookups succeeded. The cast requires a RelativeLayout root, and any
      // other class fails with ClassCastException.
      return new ProfileBinding2((RelativeLayout) rootView, avatarImage, inputText, searchIcon,
          clearIcon, sendIcon, shareIcon, likeIcon, moreIcon, loadingAnimation, list,
          headerLayout, footerLayout, nameText, dateText, countText, contentText);
    }
    // This local String shares its name with the block label; Java keeps labels and variables in
    // separate namespaces, so the name here refers only to the resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
