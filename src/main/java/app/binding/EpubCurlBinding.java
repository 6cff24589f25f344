/*
 * Wraps the epub_curl layout, whose root is an EpubCurlHost, and exposes that root plus a required
 * EpubCurlView and FragmentContainerView. The inflate overloads build the tree and pass it to
 * bind, which finds both children by id and either builds the binding or throws naming the first
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gallelio.readium.EpubCurlHost;
import com.gallelio.readium.EpubCurlView;

import com.daltetec.com.xichuangzhu.R;

public final class EpubCurlBinding implements ViewBinding {
  @NonNull
  private final EpubCurlHost root;

  /**
   * Refers to the same view as root; bind fills both from rootView.
   */
  @NonNull
  public final EpubCurlHost host;

  @NonNull
  public final EpubCurlView curlView;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  private EpubCurlBinding(@NonNull EpubCurlHost root, @NonNull EpubCurlHost host,
      @NonNull EpubCurlView curlView, @NonNull FragmentContainerView fragmentContainer) {
    this.root = root;
    this.host = host;
    this.curlView = curlView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public EpubCurlHost getRoot() {
    return root;
  }

  @NonNull
  public static EpubCurlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpubCurlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below, not by the inflater, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.epub_curl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpubCurlBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one reported in the exception.
    int id;
    missingId: {
      // This cast runs before any id is assigned, so a root that is not an EpubCurlHost fails with
      // ClassCastException, never with the missing-view message.
      EpubCurlHost host = (EpubCurlHost) rootView;

      id = R.id.curlView;
      EpubCurlView curlView = ViewBindings.findChildViewById(rootView, id);
      if (curlView == null) {
        break missingId;
      }

      id = R.id.epubFragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new EpubCurlBinding((EpubCurlHost) rootView, host, curlView, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
