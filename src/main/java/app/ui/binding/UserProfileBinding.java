/*
 * Exposes, as public final fields, the views of a layout with a LinearLayout root: seven
 * TextViews, a CircleImageView, an ImageView and six LinearLayouts. inflate loads the layout and
 * calls bind. bind resolves fourteen children by id in a fixed sequence and builds the binding
 * only when all of them are present. The first gap ends the sequence with an exception naming that
 * id. One field, avatarRow, is not a child at all but the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.widget.CircleImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UserProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final LinearLayout bioRow;

  @NonNull
  public final TextView bioText;

  @NonNull
  public final LinearLayout followRow;

  @NonNull
  public final LinearLayout statsRow;

  @NonNull
  public final TextView followersText;

  @NonNull
  public final LinearLayout badgeRow;

  @NonNull
  public final TextView badgeText;

  @NonNull
  public final LinearLayout avatarRow;

  @NonNull
  public final CircleImageView avatarImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final ImageView icon;

  /**
   * The constructor is private, so only bind creates instances, and it does so after every view
   * has been checked for null.
   */
  private UserProfileBinding(@NonNull LinearLayout root, @NonNull LinearLayout headerRow,
      @NonNull TextView nameText, @NonNull LinearLayout bioRow, @NonNull TextView bioText,
      @NonNull LinearLayout followRow, @NonNull LinearLayout statsRow,
      @NonNull TextView followersText, @NonNull LinearLayout badgeRow,
      @NonNull TextView badgeText, @NonNull LinearLayout avatarRow,
      @NonNull CircleImageView avatarImage, @NonNull TextView titleText,
      @NonNull TextView dateText, @NonNull TextView countText, @NonNull ImageView icon) {
    this.root = root;
    this.headerRow = headerRow;
    this.nameText = nameText;
    this.bioRow = bioRow;
    this.bioText = bioText;
    this.followRow = followRow;
    this.statsRow = statsRow;
    this.followersText = followersText;
    this.badgeRow = badgeRow;
    this.badgeText = badgeText;
    this.avatarRow = avatarRow;
    this.avatarImage = avatarImage;
    this.titleText = titleText;
    this.dateText = dateText;
    this.countText = countText;
    this.icon = icon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static UserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build LayoutParams from, so the root's
    // layout_ attributes are not turned into LayoutParams yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root that parent's LayoutParams.
    // The explicit addView below runs only for attachToParent and needs a non-null parent.
    View root = inflater.inflate(2131560594, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id lives outside the labeled block, so after a break the code below can still read the last
    // id that was tried.
    missingId: {
      id = 2131362088;
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = 2131362090;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = 2131363191;
      LinearLayout bioRow = ViewBindings.findChildViewById(rootView, id);
      if (bioRow == null) {
        break missingId;
      }

      id = 2131363192;
      TextView bioText = ViewBindings.findChildViewById(rootView, id);
      if (bioText == null) {
        break missingId;
      }

      id = 2131363643;
      LinearLayout followRow = ViewBindings.findChildViewById(rootView, id);
      if (followRow == null) {
        break missingId;
      }

      id = 2131363883;
      LinearLayout statsRow = ViewBindings.findChildViewById(rootView, id);
      if (statsRow == null) {
        break missingId;
      }

      id = 2131363884;
      TextView followersText = ViewBindings.findChildViewById(rootView, id);
      if (followersText == null) {
        break missingId;
      }

      id = 2131364582;
      LinearLayout badgeRow = ViewBindings.findChildViewById(rootView, id);
      if (badgeRow == null) {
        break missingId;
      }

      id = 2131364629;
      TextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      // avatarRow is not looked up. It is rootView cast, the same object as root, so it is never
      // named in the missing-view error. A root of another class throws ClassCastException here
      // instead.
      LinearLayout avatarRow = (LinearLayout) rootView;

      id = 2131366080;
      CircleImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = 2131366083;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131366089;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = 2131366091;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = 2131366094;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // All fourteen lookups succeeded, so every field is non-null. root and avatarRow receive the
      // same view.
      return new UserProfileBinding((LinearLayout) rootView, headerRow, nameText, bioRow, bioText,
          followRow, statsRow, followersText, badgeRow, badgeText, avatarRow, avatarImage,
          titleText, dateText, countText, icon);
    }
    // For example, if every view through avatarImage is found but titleText is missing, id was
    // last set to titleText's id, so the message names that resource and dateText, countText and
    // icon are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
