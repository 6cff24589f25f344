/*
 * Binds a search layout whose LinearLayout root holds an ImageView, a custom AutoClearEditText
 * input, a ListView and a TextView. inflate builds the tree and bind looks up the four children by
 * id in a fixed order, failing at the first missing one with its resource name; the resulting
 * holder keeps final references to each.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.widget.AutoClearEditText;

public final class SearchListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final ImageView clearIcon;

  /**
   * Typed as the custom AutoClearEditText, so the layout must declare that class or a subclass at
   * this id, or bind fails with ClassCastException.
   */
  @NonNull
  public final AutoClearEditText searchInput;

  @NonNull
  public final ListView resultList;

  @NonNull
  public final TextView emptyText;

  private SearchListBinding(@NonNull LinearLayout rootLayout, @NonNull ImageView clearIcon,
      @NonNull AutoClearEditText searchInput, @NonNull ListView resultList,
      @NonNull TextView emptyText) {
    this.rootLayout = rootLayout;
    this.clearIcon = clearIcon;
    this.searchInput = searchInput;
    this.resultList = resultList;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static SearchListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true; otherwise only the returned root exists
    // and the caller must add it.
    View root = inflater.inflate(2131558644, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchListBinding bind(@NonNull View rootView) {
    int id;
    // The ids are tried clear icon, input, list, text; if the input and list are both absent the
    // message names only the input, because the first null lookup ends the search.
    missingId: {
      id = 2131365163;
      ImageView clearIcon = ViewBindings.findChildViewById(rootView, id);
      if (clearIcon == null) {
        break missingId;
      }

      id = 2131365167;
      AutoClearEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = 2131365186;
      ListView resultList = ViewBindings.findChildViewById(rootView, id);
      if (resultList == null) {
        break missingId;
      }

      id = 2131365208;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      return new SearchListBinding((LinearLayout) rootView, clearIcon, searchInput, resultList,
          emptyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
