/*
 * Wraps the view tree of R.layout.recycler_list, a LinearLayout root with a MaterialButton, a
 * RecyclerView, two text views and a RelativeLayout. inflate builds the tree and passes it to
 * bind. bind fetches the five children by id in turn and throws a NullPointerException naming the
 * first missing one, so a returned binding never holds a null child. Instances come only from
 * inflate or bind, because the constructor is private.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.daltetec.com.xichuangzhu.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerListBinding3 implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Bound from the show_more_button id, not from an id matching the field name.
   */
  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final TextView hintText;

  private RecyclerListBinding3(@NonNull LinearLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull RecyclerView recyclerView,
      @NonNull TextView emptyText, @NonNull RelativeLayout bottomLayout,
      @NonNull TextView hintText) {
    this.root = rootView;
    this.actionButton = actionButton;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
    this.bottomLayout = bottomLayout;
    this.hintText = hintText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static RecyclerListBinding3 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerListBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only shapes layout params; attaching happens next
    // when requested.
    View root = inflater.inflate(R.layout.recycler_list, parent, false);
    // attachToParent with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerListBinding3 bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the missing id for the error message.
    int id;
    missingId: {
      // The id is stored before each search so the code after the block can report which lookup
      // failed; with the recycler view absent, the button is found and the message names
      // recyclerview.
      id = R.id.show_more_button;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new RecyclerListBinding3((LinearLayout) rootView, actionButton, recyclerView,
          emptyText, bottomLayout, hintText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
