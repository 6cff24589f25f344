/*
 * Gives typed access to the image, list and text children of one inflated layout whose root is a
 * LinearLayout. The inflate overloads build the view tree and pass it to bind, or a caller can
 * pass an existing view to bind directly. bind resolves all three children before it constructs
 * anything, so an instance exists only when every child was found.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListHeaderBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView interactErrorImage;

  @NonNull
  public final RecyclerView interactRecycler;

  @NonNull
  public final TextView textView174;

  private ListHeaderBinding2(@NonNull LinearLayout rootView, @NonNull ImageView interactErrorImage,
      @NonNull RecyclerView interactRecycler, @NonNull TextView textView174) {
    this.rootView = rootView;
    this.interactErrorImage = interactErrorImage;
    this.interactRecycler = interactRecycler;
    this.textView174 = textView174;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListHeaderBinding2 inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container, and the caller must add
    // it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListHeaderBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToParent is false lets the inflater derive the root's layout
    // params from that parent, and leaves attaching to the explicit addView below.
    View root = inflater.inflate(2131558600, parent, false);
    // A true flag needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListHeaderBinding2 bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID that
    // failed, which skips the constructor and goes straight to the exception.
    missingId: {
      id = 2131362352;
      ImageView interactErrorImage = ViewBindings.findChildViewById(rootView, id);
      if (interactErrorImage == null) {
        break missingId;
      }

      id = 2131363903;
      RecyclerView interactRecycler = ViewBindings.findChildViewById(rootView, id);
      if (interactRecycler == null) {
        break missingId;
      }

      id = 2131365661;
      TextView textView174 = ViewBindings.findChildViewById(rootView, id);
      if (textView174 == null) {
        break missingId;
      }

      return new ListHeaderBinding2((LinearLayout) rootView, interactErrorImage, interactRecycler,
          textView174);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
