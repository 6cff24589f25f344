/*
 * Binds a FrameLayout root that holds two LinearLayout columns, left and right. bind requires both
 * column IDs and reports whichever is missing first, checking left before right. inflate creates
 * the tree and defers to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TwoColumnBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final LinearLayout leftColumn;

  @NonNull
  public final LinearLayout rightColumn;

  private TwoColumnBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout leftColumn,
      @NonNull LinearLayout rightColumn) {
    this.root = rootView;
    this.leftColumn = leftColumn;
    this.rightColumn = rightColumn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static TwoColumnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoColumnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the inflated root its layout params without attaching it. addView attaches
    // it afterwards, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(2131560576, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoColumnBinding bind(@NonNull View rootView) {
    // Throws naming the first required child view that is missing.
    int id;
    // If both columns are absent, only left_column appears in the exception, because the first
    // break already leaves the block.
    missingId: {
      id = R.id.left_column;
      LinearLayout leftColumn = ViewBindings.findChildViewById(rootView, id);
      if (leftColumn == null) {
        break missingId;
      }

      id = R.id.right_column;
      LinearLayout rightColumn = ViewBindings.findChildViewById(rootView, id);
      if (rightColumn == null) {
        break missingId;
      }

      // The FrameLayout cast ties this binding to that root type; any other root throws
      // ClassCastException.
      return new TwoColumnBinding((FrameLayout) rootView, leftColumn, rightColumn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
