/*
 * Binds a form layout rooted at a LinearLayout and exposes eight child views as final fields.
 * Either inflate overload builds the layout and passes its root to bind. bind looks up each child
 * by id in a fixed order and builds the binding only when all of them are found. The first missing
 * child stops the lookup and is reported by resource name, so callers get either a complete
 * binding or an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FormProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final RelativeLayout topContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RelativeLayout bottomContainer;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearProgressIndicator progressIndicator;

  @NonNull
  public final TextInputEditText inputEditText;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final TextView countText;

  /**
   * Private so instances come only from bind, which passes only non-null views.
   */
  private FormProgressBinding(@NonNull LinearLayout rootLayout,
      @NonNull RelativeLayout topContainer, @NonNull TextView titleText,
      @NonNull RelativeLayout bottomContainer, @NonNull NestedScrollView scrollView,
      @NonNull LinearProgressIndicator progressIndicator,
      @NonNull TextInputEditText inputEditText, @NonNull TextInputLayout inputLayout,
      @NonNull TextView countText) {
    this.rootLayout = rootLayout;
    this.topContainer = topContainer;
    this.titleText = titleText;
    this.bottomContainer = bottomContainer;
    this.scrollView = scrollView;
    this.progressIndicator = progressIndicator;
    this.inputEditText = inputEditText;
    this.inputLayout = inputLayout;
    this.countText = countText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FormProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a parent, so the root gets no layout params from a
    // container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets parent supply layout params while inflate still
    // returns the inflated root rather than parent; attaching happens explicitly next and requires
    // parent to be non-null.
    View root = inflater.inflate(2131558503, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormProgressBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each lookup breaks out of this block on null and skips the constructor; for example, if
    // 2131364555 is found but 2131364556 is not, id is still 2131364556 when control reaches the
    // error below.
    missingId: {
      id = 2131364555;
      RelativeLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = 2131364556;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131364562;
      RelativeLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = 2131364569;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131364573;
      LinearProgressIndicator progressIndicator =
          ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = 2131364576;
      TextInputEditText inputEditText =
          ViewBindings.findChildViewById(rootView, id);
      if (inputEditText == null) {
        break missingId;
      }

      id = 2131365629;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = 2131365661;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast assumes the root is a LinearLayout
      // and throws ClassCastException otherwise.
      return new FormProgressBinding((LinearLayout) rootView, topContainer, titleText,
          bottomContainer, scrollView, progressIndicator, inputEditText, inputLayout, countText);
    }
    // getResourceName converts the numeric id into its package:type/entry name for the message,
    // and it throws its own exception if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
