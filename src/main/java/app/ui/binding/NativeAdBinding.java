/*
 * Binds the native_ad layout, whose root is a NativeView, to its button, content text, media view
 * and inner RelativeLayout. bind looks up button, content, mpmedia_ad and nativeLayout in that
 * order and throws, naming the first absent id. When all four are found, it casts the root and
 * returns the binding. Both inflate overloads end in bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeView;
import com.daltetec.com.xichuangzhu.R;

public final class NativeAdBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final NativeView root;

  @androidx.annotation.NonNull
  public final Button button;

  @androidx.annotation.NonNull
  public final TextView textView;

  @androidx.annotation.NonNull
  public final MediaView mediaView;

  @androidx.annotation.NonNull
  public final RelativeLayout relativeLayout;

  /**
   * Refers to the same object as root, since both are set from the one rootView passed to bind.
   */
  @androidx.annotation.NonNull
  public final NativeView nativeView;

  private NativeAdBinding(@androidx.annotation.NonNull NativeView root,
      @androidx.annotation.NonNull Button button, @androidx.annotation.NonNull TextView textView,
      @androidx.annotation.NonNull MediaView mediaView,
      @androidx.annotation.NonNull RelativeLayout relativeLayout,
      @androidx.annotation.NonNull NativeView nativeView) {
    this.root = root;
    this.button = button;
    this.textView = textView;
    this.mediaView = mediaView;
    this.relativeLayout = relativeLayout;
    this.nativeView = nativeView;
  }

  @Override
  @androidx.annotation.NonNull
  public NativeView getRoot() {
    return root;
  }

  @androidx.annotation.NonNull
  public static NativeAdBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static NativeAdBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.native_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static NativeAdBinding bind(@androidx.annotation.NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends the block with its id.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The id content is bound as a TextView. A child with that id of another view class fails
      // the cast on assignment with ClassCastException.
      id = R.id.content;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.mpmedia_ad;
      MediaView mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      id = R.id.nativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      // Taken from rootView itself rather than looked up, so unlike the four children it can never
      // be reported missing. A root that is not a NativeView fails this cast.
      NativeView nativeView = (NativeView) rootView;

      return new NativeAdBinding((NativeView) rootView, button, textView, mediaView, relativeLayout,
          nativeView);
    }
    // Reached only by a break, with id still holding the last id assigned. For example, it holds
    // R.id.mpmedia_ad when button and content were found but the media view was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
