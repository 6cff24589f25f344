/*
 * Binds the editor_layout resource, whose root is a LinearLayout, to final typed references for
 * eleven of its children, including two text-input layouts with their edit fields, a cover image,
 * a progress indicator and a scroll view. Both inflate overloads build the tree and end in bind,
 * and bind is the only caller of the private constructor. So a binding only exists once every
 * child has been found, and an absent child stops construction with an exception naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

public final class EditorLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final XCRoundRectImageView coverImage;

  @NonNull
  public final TextInputEditText descriptionInput;

  @NonNull
  public final TextInputLayout descriptionLayout;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextInputEditText titleInput;

  @NonNull
  public final TextInputLayout titleLayout;

  @NonNull
  public final TextView titleView;

  /**
   * Parameters follow the order in which bind looks the children up, not the field declaration
   * order, so adding a view means changing both the lookup and this argument list.
   */
  private EditorLayoutBinding(@NonNull LinearLayout root, @NonNull TextView actionText,
      @NonNull XCRoundRectImageView coverImage, @NonNull LinearLayout contentLayout,
      @NonNull TextView subtitleView, @NonNull TextInputEditText descriptionInput,
      @NonNull NestedScrollView scrollView, @NonNull LinearProgressIndicator progressBar,
      @NonNull TextInputEditText titleInput, @NonNull TextInputLayout descriptionLayout,
      @NonNull TextInputLayout titleLayout, @NonNull TextView titleView) {
    this.root = root;
    this.actionText = actionText;
    this.coverImage = coverImage;
    this.contentLayout = contentLayout;
    this.subtitleView = subtitleView;
    this.descriptionInput = descriptionInput;
    this.scrollView = scrollView;
    this.progressBar = progressBar;
    this.titleInput = titleInput;
    this.descriptionLayout = descriptionLayout;
    this.titleLayout = titleLayout;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static EditorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root rather than the parent,
    // while a non-null parent still supplies matching layout params. Attaching is done separately,
    // so bind always receives the layout root.
    View root = inflater.inflate(R.layout.editor_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Each failed lookup breaks out of this block past the return, with id still holding the ID
    // just tried. For example, if editorActionText is found but coverImage is not, id is
    // R.id.coverImage when control reaches the throw.
    missingId: {
      id = R.id.editorActionText;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.coverImage;
      XCRoundRectImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.editorContentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.editorSubtitleView;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.descriptionInput;
      TextInputEditText descriptionInput = ViewBindings.findChildViewById(rootView, id);
      if (descriptionInput == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.titleInput;
      TextInputEditText titleInput = ViewBindings.findChildViewById(rootView, id);
      if (titleInput == null) {
        break missingId;
      }

      id = R.id.descriptionLayout;
      TextInputLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      TextInputLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.editorTitleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root fails here with a
      // ClassCastException rather than the missing-view message.
      return new EditorLayoutBinding((LinearLayout) rootView, actionText, coverImage,
          contentLayout, subtitleView, descriptionInput, scrollView, progressBar, titleInput,
          descriptionLayout, titleLayout, titleView);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so in the
    // example above the message ends in id/coverImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
