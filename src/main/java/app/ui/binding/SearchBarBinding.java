/*
 * Wraps a LinearLayout-rooted layout with two icons, an EditText, nested layouts, a FrameLayout
 * and a TextView. inflate creates the views and passes the root to bind. bind finds each child by
 * id in a fixed order and throws a NullPointerException naming the first one missing. footerLayout
 * is the root cast to LinearLayout, not a looked-up child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RelativeLayout headerLayout;

  /**
   * Same object as rootView; see the cast in bind.
   */
  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView textView;

  private SearchBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView leftIcon,
      @NonNull ImageView rightIcon, @NonNull EditText searchInput,
      @NonNull LinearLayout contentLayout, @NonNull RelativeLayout headerLayout,
      @NonNull LinearLayout footerLayout, @NonNull FrameLayout frameLayout,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.searchInput = searchInput;
    this.contentLayout = contentLayout;
    this.headerLayout = headerLayout;
    this.footerLayout = footerLayout;
    this.frameLayout = frameLayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root itself, which bind needs; if the parent
    // were attached here, inflate would return the parent instead. Attaching below requires parent
    // to be non-null.
    View root = inflater.inflate(2131559576, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBarBinding bind(@NonNull View rootView) {
    // Tracks the id being searched. Because it is reassigned just before each lookup, the value
    // left after a break is the one that failed.
    int id;
    missingId: {
      id = 2131365153;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = 2131365163;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = 2131365167;
      // The generic result is cast to EditText on assignment, so a view of another type with this
      // id throws ClassCastException.
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = 2131365174;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131365175;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // Taken from the root between two lookups. It fails with ClassCastException if the root is
      // not a LinearLayout, before frameLayout and textView are searched.
      LinearLayout footerLayout = (LinearLayout) rootView;

      id = 2131365190;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131365192;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new SearchBarBinding((LinearLayout) rootView, leftIcon, rightIcon, searchInput,
          contentLayout, headerLayout, footerLayout, frameLayout, textView);
    }
    // Only reached via break; turns the failed id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
