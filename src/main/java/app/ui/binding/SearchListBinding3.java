/*
 * Wraps R.layout.search_list, a LinearLayout root holding a header layout, a back image, a
 * RecyclerView, a SmartRefreshLayout and an EditText. Both inflate overloads inflate the layout
 * and pass it to bind. bind looks up the five children by id in order and, if any lookup returns
 * null, throws a NullPointerException naming that id. A binding is therefore created only when all
 * five children are present, and it holds final references to them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchListBinding3 implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A SmartRefreshLayout from the scwang library, found by id in the same way as the platform
   * views.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final EditText searchInput;

  private SearchListBinding3(@NonNull LinearLayout rootView, @NonNull LinearLayout headerLayout,
      @NonNull ImageView backImage, @NonNull RecyclerView recyclerView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull EditText searchInput) {
    this.root = rootView;
    this.headerLayout = headerLayout;
    this.backImage = backImage;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.searchInput = searchInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchListBinding3 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchListBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching the root itself; parent is used only for layout
    // params.
    View root = inflater.inflate(R.layout.search_list, parent, false);
    // A null parent with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchListBinding3 bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the missing id for the error message.
    int id;
    missingId: {
      // Storing the id before the search lets a break report it; if the search input is missing,
      // the first four lookups pass and the message names search_searchinput.
      id = R.id.search_header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.search_back_image;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.search_recyclerview;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_refresh;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.search_searchinput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new SearchListBinding3((LinearLayout) rootView, headerLayout, backImage, recyclerView,
          refreshLayout, searchInput);
    }
    // Built only after a break, so id always holds the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
