/*
 * Inflates or wraps the custom_list layout and exposes its LinearLayout root and the
 * CustomListView found by id. The inflate overloads inflate without attaching, optionally add the
 * view to the parent, and pass it to bind. bind either returns a binding whose fields are all
 * non-null or throws with the missing id's name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CustomListView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CustomListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final CustomListView customListView;

  private CustomListBinding(@NonNull LinearLayout root, @NonNull CustomListView customListView) {
    this.root = root;
    this.customListView = customListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static CustomListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself instead of parent, so bind
    // receives the view it must cast.
    View root = inflater.inflate(R.layout.custom_list, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.custom_list_view;
      CustomListView customListView = ViewBindings.findChildViewById(rootView, id);
      if (customListView == null) {
        break missingId;
      }

      return new CustomListBinding((LinearLayout) rootView, customListView);
    }
    // id still holds the lookup that failed, so the message names custom_list_view by its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
