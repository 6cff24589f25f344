/*
 * Ties the content_layout layout to typed fields. inflate creates the tree and passes its root to
 * bind. bind resolves eleven child views by id, five of them FontTextView, and returns a holder of
 * final references or throws with the name of the first id not found. The root is cast to
 * LinearLayout only after every lookup has succeeded.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

/**
 * Instances come only from bind, through the private constructor, so every public field refers to
 * a view that was found.
 */
public final class ContentLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FontTextView titleView;

  @NonNull
  public final TextView dateView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FontTextView subtitleView;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout actionPanel;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout footerPanel;

  @NonNull
  public final FontTextView nameView;

  @NonNull
  public final FontTextView countView;

  private ContentLayoutBinding(@NonNull LinearLayout rootView, @NonNull FontTextView titleView,
      @NonNull TextView dateView, @NonNull LinearLayout container,
      @NonNull FontTextView subtitleView, @NonNull LinearLayout leftPanel,
      @NonNull ImageView iconView, @NonNull LinearLayout actionPanel,
      @NonNull ImageView imageView, @NonNull LinearLayout footerPanel,
      @NonNull FontTextView nameView, @NonNull FontTextView countView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.dateView = dateView;
    this.container = container;
    this.subtitleView = subtitleView;
    this.leftPanel = leftPanel;
    this.iconView = iconView;
    this.actionPanel = actionPanel;
    this.imageView = imageView;
    this.footerPanel = footerPanel;
    this.nameView = nameView;
    this.countView = countView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Each assignment to id comes before its lookup, so the value left after a break is the
      // failing id.
      id = R.id.title_view;
      FontTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.date_view;
      TextView dateView = ViewBindings.findChildViewById(rootView, id);
      if (dateView == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      FontTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.left_panel;
      LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.action_panel;
      LinearLayout actionPanel = ViewBindings.findChildViewById(rootView, id);
      if (actionPanel == null) {
        break missingId;
      }

      // The id imageView is written in camelCase, unlike the other ids here; look for it under
      // that exact name.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.footer_panel;
      LinearLayout footerPanel = ViewBindings.findChildViewById(rootView, id);
      if (footerPanel == null) {
        break missingId;
      }

      id = R.id.name_view;
      FontTextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.count_view;
      FontTextView countView = ViewBindings.findChildViewById(rootView, id);
      if (countView == null) {
        break missingId;
      }

      // Reached only when all eleven views are non-null. A root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new ContentLayoutBinding((LinearLayout) rootView, titleView, dateView, container,
          subtitleView, leftPanel, iconView, actionPanel, imageView, footerPanel, nameView,
          countView);
    }
    // getResourceName converts the stored id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
