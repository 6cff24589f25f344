/*
 * Binds R.layout.vertical_list_card: a LinearLayout root holding an ImageView thumbnail, a
 * LinearLayout footer and a RecyclerView. inflate creates the tree and passes it to bind. bind
 * looks up the three views in that order and returns a binding only if all of them exist;
 * otherwise it throws with the resource name of the first missing id.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final RecyclerView recyclerList;

  private RecyclerCardBinding(@NonNull LinearLayout rootView, @NonNull ImageView thumbnail,
      @NonNull LinearLayout footer, @NonNull RecyclerView recyclerList) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.footer = footer;
    this.recyclerList = recyclerList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching the root. The manual addView below needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.vertical_list_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerCardBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id = R.id.thumbnail);
      if (thumbnail == null) {
        break missingId;
      }

      LinearLayout footer = ViewBindings.findChildViewById(rootView, id = R.id.footer);
      if (footer == null) {
        break missingId;
      }

      // The RecyclerView is only located here. This binding sets no adapter or layout manager on
      // recyclerList, so that is left to the caller.
      RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id = R.id.recycler_list);
      if (recyclerList == null) {
        break missingId;
      }

      return new RecyclerCardBinding((LinearLayout) rootView, thumbnail, footer, recyclerList);
    }
    // getResourceName turns the int id into its full name. For example, a missing footer gives
    // <package>:id/footer in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
