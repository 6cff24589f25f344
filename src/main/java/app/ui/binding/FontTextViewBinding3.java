/*
 * Wraps a layout whose root view is the only bound view: inflate builds it, then bind casts the
 * root to FontTextView and stores that one object as both the root and textView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.widget.FontTextView;

import androidx.viewbinding.ViewBinding;

public final class FontTextViewBinding3 implements ViewBinding {
  @NonNull
  private final FontTextView rootView;

  @NonNull
  public final FontTextView textView;

  private FontTextViewBinding3(@NonNull FontTextView rootView, @NonNull FontTextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public FontTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FontTextViewBinding3 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontTextViewBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so inflate returns this layout's root rather than parent; the addView
    // below attaches it only on request and needs parent to be non-null.
    View root = inflater.inflate(2131559086, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontTextViewBinding3 bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    FontTextView textView = (FontTextView) rootView;

    return new FontTextViewBinding3((FontTextView) rootView, textView);
  }
}
