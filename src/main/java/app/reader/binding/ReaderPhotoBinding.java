/*
 * Gives typed access to a ConstraintLayout-rooted view tree that holds a PhotoView. The
 * one-argument inflate delegates with no parent, and the three-argument form inflates R.layout.d.
 * Both end in bind, which is also the entry point for an already inflated view and throws when the
 * PhotoView id is missing.
 */
package app.reader.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.chrisbanes.photoview.PhotoView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import com.daltetec.com.xichuangzhu.R;

public final class ReaderPhotoBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * The same ConstraintLayout as the private root; bind passes one object for both.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final PhotoView photoView;

    private ReaderPhotoBinding(@NonNull ConstraintLayout root,
            @NonNull ConstraintLayout contentLayout,
            @NonNull PhotoView photoView) {
        this.rootLayout = root;
        this.contentLayout = contentLayout;
        this.photoView = photoView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ReaderPhotoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReaderPhotoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params only; the root joins it through addView, and only if
        // attachToParent is true.
        View root = inflater.inflate(R.layout.d, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReaderPhotoBinding bind(@NonNull View rootView) {
        ConstraintLayout root = (ConstraintLayout) rootView;
        int id = R.id.d;
        PhotoView photoView = (PhotoView) ViewBindings.findChildViewById(rootView, id);
        // A missing PhotoView aborts binding with a NullPointerException whose message ends in the
        // id's resource name.
        if (photoView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ReaderPhotoBinding(root, root, photoView);
    }
}
