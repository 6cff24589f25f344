package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.utils.MediaStoreCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds the host weakly, so an open picker does not keep a finished activity or fragment alive.
 */
public final class Matisse {
    /**
     * The result handler compares against this value, so the picker must be started with the same
     * code; changing it in between breaks the match.
     */
    public static int REQUEST_CODE_CHOOSE = 106;
    private MediaStoreCompat mediaStoreCompat;
    private OnImageSelectListener onImageSelectListener;

    private final WeakReference<Activity> activityRef;
    private final WeakReference<Fragment> fragmentRef;

    private Matisse(Activity activity) {
        this(activity, null);
    }

    private Matisse(Fragment fragment) {
        this(fragment.getActivity(), fragment);
    }

    private Matisse(Activity activity, Fragment fragment) {
        activityRef = new WeakReference<Activity>(activity);
        fragmentRef = new WeakReference<Fragment>(fragment);
    }

    @Nullable
    Fragment getFragment() {
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    @Nullable
    Activity getActivity() {
        // May be null once the activity has been collected.
        return activityRef.get();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    /**
     * Start to choose media.
     *
     * @param mimeTypes MimeType set to select.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return choose(mimeTypes, true);
    }

    /**
     * Start to choose media.
     *
     * @param mimeTypes       MimeType set to select.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    /**
     * Obtain user selected media' path list in the starting Intent.
     *
     * @param result Result intent.
     * @return Path of user selected media.
     */
    public static List<String> obtainPathResult(Intent result) {
        return result.getStringArrayListExtra("extra_result_selection_path");
    }

    /**
     * Obtain user selected media's URI list in the starting Intent.
     * @param result Result intent.
     * @return Uri of user selected media.
     */
    public static List<Uri> obtainUriResult(Intent result) {
        return result.getParcelableArrayListExtra("extra_result_selection");
    }

    /**
     * The callback is held strongly until it is replaced.
     */
    public void setOnImageSelectListener(OnImageSelectListener callback){
        this.onImageSelectListener = callback;
    }

    //直接调用拍摄图片
    public void capture(Activity activity){
        mediaStoreCompat = new MediaStoreCompat(activity);
        CaptureStrategy captureStrategy = SelectionSpec.getInstance().captureStrategy;
        // Throws unless a capture strategy was configured beforehand.
        if (captureStrategy == null)
            throw new RuntimeException("Don't forget to set CaptureStrategy.");
        mediaStoreCompat.setCaptureStrategy(captureStrategy);
        // This request code must match the capture check in onActivityResult.
        mediaStoreCompat.dispatchCaptureIntent(activity, 24);
    }

    //必须交给它回调
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Cancelled or failed results return without notifying the callback.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == 24){
            // Reads mediaStoreCompat, which the earlier capture call set, so this must be the same
            // instance that started the capture.
            Uri uri = mediaStoreCompat.getCurrentPhotoUri();
            String path = mediaStoreCompat.getCurrentPhotoPath();
            List<Uri> selected = new ArrayList<>();
            selected.add(uri);
            List<String> selectedPath = new ArrayList<>();
            selectedPath.add(path);
            if(onImageSelectListener!=null)
                onImageSelectListener.onImageLoaded(selectedPath);
        }else if (requestCode == REQUEST_CODE_CHOOSE){
            // Without result data the callback is not called.
            if(data==null)
                return;

            List<String> selectedPath = data.getStringArrayListExtra("extra_result_selection_path");
            if(onImageSelectListener!=null)
                onImageSelectListener.onImageLoaded(selectedPath);
        }
    }
}
