/*
 * Lets an activity pick images from the gallery, or take one with the camera, and hands local file
 * paths back through OnImagesSelectedListener. open starts with the system photo picker. When a
 * launch throws ActivityNotFoundException, it falls back to ACTION_OPEN_DOCUMENT and then to an
 * ACTION_GET_CONTENT chooser. The result launcher is registered in the constructor, so an instance
 * must be created before the activity reaches STARTED, as the AndroidX result API requires. Picked
 * URIs are copied into the sandbox by SandboxFileUtils on a background thread. The listener is
 * then called on the UI thread with the paths that copied.
 */
package com.daltetec.com.xichuangzhu.picturer;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.valdafen.commonlib.utils.PermissionRequest;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ImagePickerLauncher {
    /**
     * The modes record which step of the fallback chain an intent came from, so launchWithFallback
     * knows what to try next.
     */
    private static final int MODE_PHOTO_PICKER = 0;
    private static final int MODE_DOCUMENT = 1;
    private static final int MODE_CONTENT = 2;

    private final Activity activity;
    private final ActivityResultLauncher<Intent> pickerLauncher;
    private OnImagesSelectedListener listener;
    /**
     * Upper bound on returned images. open keeps it at least 1, and onPickResult truncates to it,
     * because the fallback intents only ask for multiple items and carry no count.
     */
    private int maxCount = 1;

    public interface OnImagesSelectedListener {
        void onImagesSelected(List<String> paths);
    }

    public ImagePickerLauncher(Activity activity) {
        // Only ComponentActivity offers registerForActivityResult, so any other Activity is
        // rejected at construction.
        if (!(activity instanceof ComponentActivity)) {
            throw new IllegalArgumentException("选图需要 ComponentActivity");
        }
        this.activity = activity;
        this.pickerLauncher = ((ComponentActivity) activity).registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onPickResult);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setListener(OnImagesSelectedListener listener) {
        this.listener = listener;
    }

    public void open(int maxCount) {
        // Non-positive counts are clamped, e.g. open(0) or open(-3) picks a single image.
        this.maxCount = Math.max(1, maxCount);
        // On devices without the photo picker, the chain starts at the document intent instead.
        if (androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(activity)) {
            launchWithFallback(buildPickerIntent(this.maxCount), MODE_PHOTO_PICKER);
        } else {
            launchWithFallback(buildDocumentIntent(this.maxCount), MODE_DOCUMENT);
        }
    }

    /**
     * Requests the camera permission first. Only when it is granted does PictureSelector open the
     * camera. The capture is copied into the sandbox, and its available path goes to the listener.
     */
    public void openCamera2() {
        PermissionRequest permissionRequest = new PermissionRequest(activity);
        permissionRequest.setObserver(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean granted) {
                if (!granted) {
                    ToastUtils.showMessage("请开启手机拍照权限");
                    return;
                }
                PictureSelector.create(activity)
                        .openCamera(SelectMimeType.ofImage())
                        .setSandboxFileEngine(new UriToFileTransformEngine() {
                            @Override
                            public void onUriToFileAsyncTransform(Context context, String srcPath, String fileName, OnKeyValueResultCallbackListener call) {
                                // The callback maps the source path to its sandbox copy, which is
                                // null when copying fails.
                                if (call != null) {
                                    String sandboxPath = SandboxFileUtils.copyUriToSandbox(context, srcPath, fileName);
                                    call.onCallback(srcPath, sandboxPath);
                                }
                            }
                        }).forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> resultList) {
                                // A null or empty result list, like onCancel, leaves the listener
                                // uncalled.
                                if (resultList != null && resultList.size() > 0) {
                                    List<String> paths = new ArrayList<>();
                                    for (LocalMedia media : resultList) {
                                        final String path = media.getAvailablePath();
                                        paths.add(path);
                                    }
                                    if (listener != null) {
                                        listener.onImagesSelected(paths);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
        permissionRequest.requestPermissions(Manifest.permission.CAMERA);
    }

    private Intent buildPickerIntent(int maxCount) {
        // Single selection uses PickVisualMedia. For several images on Android 13 and later, the
        // count is capped by the system picker's limit, e.g. a request for 50 with a limit of 20
        // gives 20. A cap of 1 or less drops back to single pick, because PickMultipleVisualMedia
        // requires a limit above 1.
        final var mediaType = androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
        final PickVisualMediaRequest request = new PickVisualMediaRequest.Builder().setMediaType(mediaType).build();
        if (maxCount <= 1) {
            return new androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia().createIntent(activity, request);
        }
        final int limit = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Math.min(maxCount, MediaStore.getPickImagesMaxLimit())
                : maxCount;
        return limit <= 1
                ? new androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia().createIntent(activity, request)
                : new androidx.activity.result.contract.ActivityResultContracts.PickMultipleVisualMedia(limit).createIntent(activity, request);
    }

    private Intent buildDocumentIntent(int maxCount) {
        // Uses OPEN_DOCUMENT when some activity resolves it; otherwise falls through to the
        // GET_CONTENT chooser, which may be null.
        final Intent intent = createBaseIntent(Intent.ACTION_OPEN_DOCUMENT, maxCount);
        if (isIntentHandled(intent)) {
            return intent;
        }
        return buildGetContentIntent(maxCount);
    }

    private Intent buildGetContentIntent(int maxCount) {
        final Intent intent = createBaseIntent(Intent.ACTION_GET_CONTENT, maxCount);
        if (isIntentHandled(intent)) {
            // Wrapped in a chooser so the user picks the app. A null return means nothing resolves
            // GET_CONTENT for images, and launchWithFallback turns that into a toast.
            return Intent.createChooser(intent, "选择图片");
        }
        return null;
    }

    private Intent createBaseIntent(String action, int maxCount) {
        final Intent intent = new Intent(action);
        // CATEGORY_OPENABLE limits results to URIs that can be opened as streams, which the
        // sandbox copy relies on. EXTRA_ALLOW_MULTIPLE carries no count, hence the later
        // truncation to maxCount.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    private boolean isIntentHandled(Intent intent) {
        // MATCH_DEFAULT_ONLY mirrors how implicit launches resolve, so an empty list means
        // launching this intent would find no activity.
        return !activity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .isEmpty();
    }

    /**
     * Walks the chain photo picker, then document, then content, moving one step down on each
     * ActivityNotFoundException, so recursion is at most three deep. A failure in content mode, or
     * a null intent at any step, ends in a toast.
     */
    private void launchWithFallback(Intent intent, int mode) {
        if (intent == null) {
            ToastUtils.showMessage("无法打开相册");
            return;
        }

        try {
            pickerLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            if (mode == MODE_PHOTO_PICKER) {
                launchWithFallback(buildDocumentIntent(maxCount), MODE_DOCUMENT);
            } else if (mode == MODE_DOCUMENT) {
                launchWithFallback(buildGetContentIntent(maxCount), MODE_CONTENT);
            } else {
                ToastUtils.showMessage("无法打开相册");
            }
        }
    }

    private void onPickResult(ActivityResult result) {
        // Results that arrive once the activity is finishing or destroyed, cancelled results and
        // results with no data intent are dropped without calling the listener.
        if (activity.isFinishing() || activity.isDestroyed()
                || result.getResultCode() != Activity.RESULT_OK
                || result.getData() == null) {
            return;
        }

        final List<Uri> pickedUris = getUrisFromIntent(result.getData());
        if (pickedUris.isEmpty()) {
            return;
        }

        // Truncates in pick order, e.g. 12 URIs with maxCount 9 copies only the first 9.
        final int selectedCount = Math.min(pickedUris.size(), maxCount);
        // Copying reads whole files, so it runs off the main thread. URIs that fail to copy are
        // skipped rather than aborting the batch.
        new Thread(() -> {
            final List<String> selectedImages = new ArrayList<>();
            for (int i = 0; i < selectedCount; i++) {
                final String imagePath = resolveUriToPath(pickedUris.get(i));
                if (!TextUtils.isEmpty(imagePath)) {
                    selectedImages.add(imagePath);
                }
            }

            // The listener is called on the UI thread. If every copy failed, a toast is shown
            // instead.
            activity.runOnUiThread(() -> {
                if (selectedImages.isEmpty()) {
                    ToastUtils.showMessage("无法读取所选图片");
                    return;
                }

                if (listener != null) {
                    listener.onImagesSelected(selectedImages);
                }
            });
        }).start();
    }

    private static List<Uri> getUrisFromIntent(Intent data) {
        // LinkedHashSet keeps pick order while dropping duplicates, since the single data URI may
        // also appear in ClipData.
        final Set<Uri> uris = new LinkedHashSet<>();
        final ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                final Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (data.getData() != null) {
            uris.add(data.getData());
        }
        return new ArrayList<>(uris);
    }

    private String resolveUriToPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        final String mimeType = activity.getContentResolver().getType(uri);
        // When the resolver reports no type, image/jpeg is assumed, so createFilePath always
        // receives an image type.
        final String safeMimeType = TextUtils.isEmpty(mimeType) ? "image/jpeg" : mimeType;
        return SandboxFileUtils.copyUriToSandbox(activity, uri.toString(), safeMimeType);
    }
}
