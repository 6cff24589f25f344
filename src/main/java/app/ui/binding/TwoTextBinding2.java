/*
 * Ties the two_text layout to typed fields. bind finds the views with ids primary_text and
 * secondary_text under a LinearLayout root and keeps them as titleView and subtitleView, throwing
 * on the first that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class TwoTextBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  private TwoTextBinding2(@NonNull LinearLayout rootView, @NonNull TextView titleView,
      @NonNull TextView subtitleView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoTextBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoTextBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent contributes layout params only, and a true attachToParent needs it non-null for
    // addView.
    View root = inflater.inflate(R.layout.two_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoTextBinding2 bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Checked before secondary_text, so a layout lacking both reports primary_text.
      id = R.id.primary_text;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.secondary_text;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after both lookups succeed.
      return new TwoTextBinding2((LinearLayout) rootView, titleView, subtitleView);
    }
    // Reached through a break; the message carries the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
