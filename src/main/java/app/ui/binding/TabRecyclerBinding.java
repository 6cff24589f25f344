/*
 * Gives typed access to a text view, a HeadTabView_Round, an image and a RecyclerView inside a
 * LinearLayout-rooted layout. The inflate overloads build the tree and call bind, which resolves
 * the four children in order and constructs the object only when all of them exist. Otherwise it
 * throws a NullPointerException that names the first missing child.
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

import com.daltetec.com.xichuangzhu.widget.HeadTabView_Round;

public final class TabRecyclerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textView173;

  /**
   * A project widget that bind locates like any View; a different view class under this ID throws
   * a ClassCastException at the assignment.
   */
  @NonNull
  public final HeadTabView_Round densityTabView;

  @NonNull
  public final ImageView img;

  @NonNull
  public final RecyclerView searchResultRecycler;

  private TabRecyclerBinding(@NonNull LinearLayout rootView, @NonNull TextView textView173,
      @NonNull HeadTabView_Round densityTabView, @NonNull ImageView img,
      @NonNull RecyclerView searchResultRecycler) {
    this.rootView = rootView;
    this.textView173 = textView173;
    this.densityTabView = densityTabView;
    this.img = img;
    this.searchResultRecycler = searchResultRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the caller must place the returned root in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent while attachToParent is false yields layout params derived from
    // that parent, and the addView below performs the actual attach.
    View root = inflater.inflate(2131558492, parent, false);
    // A true flag requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabRecyclerBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Each break leaves id holding the ID of the lookup that returned null. For example, if img is
    // missing, id is 2131364856 when control leaves the block.
    missingId: {
      id = 2131362944;
      TextView textView173 = ViewBindings.findChildViewById(rootView, id);
      if (textView173 == null) {
        break missingId;
      }

      id = 2131363788;
      HeadTabView_Round densityTabView = ViewBindings.findChildViewById(rootView, id);
      if (densityTabView == null) {
        break missingId;
      }

      id = 2131364856;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = 2131364990;
      RecyclerView searchResultRecycler = ViewBindings.findChildViewById(rootView, id);
      if (searchResultRecycler == null) {
        break missingId;
      }

      return new TabRecyclerBinding((LinearLayout) rootView, textView173, densityTabView, img,
          searchResultRecycler);
    }
    // Converts that id to its resource name so the exception identifies which child is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
