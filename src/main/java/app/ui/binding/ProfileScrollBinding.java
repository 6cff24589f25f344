/*
 * Inflates or wraps the profile_scroll view tree and holds typed references to its ScrollView root
 * and ten public views, among them header text, background and avatar images, info layout, tab
 * scroller and name text. Both inflate overloads route through bind, which looks up nine child ids
 * in a fixed order. It throws a NullPointerException naming the first id that has no matching
 * view. The contentScroll field is not looked up at all but taken from the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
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
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

/** View binding for the profile_scroll layout. */
public final class ProfileScrollBinding implements ViewBinding {
  @NonNull
  private final ScrollView root;

  @NonNull
  public final TextView headerText;

  /**
   * Same instance as the private root, so scrolling this scrolls the layout's top view.
   */
  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final RelativeLayout infoLayout;

  @NonNull
  public final HorizontalScrollView tabScroll;

  @NonNull
  public final LinearLayout tagsLayout;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final CircleImageView avatarImage;

  @NonNull
  public final FontTextView nameText;

  private ProfileScrollBinding(@NonNull ScrollView root, @NonNull TextView headerText,
      @NonNull ScrollView contentScroll, @NonNull LinearLayout bodyLayout,
      @NonNull ImageView backgroundImage, @NonNull RelativeLayout infoLayout,
      @NonNull HorizontalScrollView tabScroll, @NonNull LinearLayout tagsLayout,
      @NonNull LinearLayout actionsLayout, @NonNull CircleImageView avatarImage,
      @NonNull FontTextView nameText) {
    this.root = root;
    this.headerText = headerText;
    this.contentScroll = contentScroll;
    this.bodyLayout = bodyLayout;
    this.backgroundImage = backgroundImage;
    this.infoLayout = infoLayout;
    this.tabScroll = tabScroll;
    this.tagsLayout = tagsLayout;
    this.actionsLayout = actionsLayout;
    this.avatarImage = avatarImage;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static ProfileScrollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params for the ScrollView root without attaching it; addView below
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.profile_scroll, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileScrollBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // The root cast comes after the header_text lookup, so a missing header_text is reported
      // before a wrong root type. A root that is not a ScrollView throws ClassCastException here,
      // and none of the later ids are checked.
      ScrollView contentScroll = (ScrollView) rootView;

      id = R.id.body_layout;
      LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      // From here on the ids use camel-case resource names while the first two use underscores;
      // bind refers to each exactly by its declared name.
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.infoLayout;
      RelativeLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.tabScroll;
      HorizontalScrollView tabScroll = ViewBindings.findChildViewById(rootView, id);
      if (tabScroll == null) {
        break missingId;
      }

      id = R.id.tagsLayout;
      LinearLayout tagsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagsLayout == null) {
        break missingId;
      }

      id = R.id.actionsLayout;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = R.id.avatarImage;
      CircleImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.nameText;
      FontTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // rootView is cast a second time for root, so root and contentScroll refer to one object.
      return new ProfileScrollBinding((ScrollView) rootView, headerText, contentScroll, bodyLayout,
          backgroundImage, infoLayout, tabScroll, tagsLayout, actionsLayout, avatarImage, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
