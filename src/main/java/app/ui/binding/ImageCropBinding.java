/*
 * Binds a RelativeLayout-rooted layout that holds two ImageViews, a CropView and a
 * FrameOverlayView, exposing each as a final field. inflate builds the tree and delegates to bind.
 * bind resolves the four children in a fixed order and either returns a fully populated binding or
 * throws, so no field is null after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltetec.com.xichuangzhu.bdsdk.crop.CropView;
import com.daltetec.com.xichuangzhu.bdsdk.crop.FrameOverlayView;

public final class ImageCropBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final RelativeLayout root;

    @androidx.annotation.NonNull
    public final ImageView previewImage;

    @androidx.annotation.NonNull
    public final ImageView sourceImage;

    @androidx.annotation.NonNull
    public final CropView cropView;

    @androidx.annotation.NonNull
    public final FrameOverlayView frameOverlay;

    private ImageCropBinding(@androidx.annotation.NonNull RelativeLayout root, @androidx.annotation.NonNull ImageView previewImage,
            @androidx.annotation.NonNull ImageView sourceImage, @androidx.annotation.NonNull CropView cropView,
            @androidx.annotation.NonNull FrameOverlayView frameOverlay) {
        this.root = root;
        this.previewImage = previewImage;
        this.sourceImage = sourceImage;
        this.cropView = cropView;
        this.frameOverlay = frameOverlay;
    }

    @Override
    @androidx.annotation.NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static ImageCropBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // The parentless overload gives the root no layout parameters from a parent.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ImageCropBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here and adding the view by hand means the returned view is the layout
        // root, not the parent, so bind searches the right subtree.
        View root = inflater.inflate(2131558506, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ImageCropBinding bind(@androidx.annotation.NonNull View rootView) {
        // A missing child breaks out with its id for the error below.
        int id;
        // Lookups run previewImage, sourceImage, cropView, frameOverlay; when several are absent,
        // the first in this order is the one reported.
        missingId: {
            id = 2131362399;
            ImageView previewImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (previewImage == null) {
                break missingId;
            }

            id = 2131362733;
            ImageView sourceImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (sourceImage == null) {
                break missingId;
            }

            id = 2131362794;
            CropView cropView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (cropView == null) {
                break missingId;
            }

            id = 2131364396;
            FrameOverlayView frameOverlay = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (frameOverlay == null) {
                break missingId;
            }

            // The root itself is not looked up but cast, so a root that is not a RelativeLayout
            // throws ClassCastException instead of the missing-view error.
            return new ImageCropBinding((RelativeLayout) rootView, previewImage, sourceImage,
                    cropView, frameOverlay);
        }
        // Resolves the integer id to its resource name, in package:type/entry form, so the message
        // names the view; an id unknown to the resources throws from getResourceName instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
