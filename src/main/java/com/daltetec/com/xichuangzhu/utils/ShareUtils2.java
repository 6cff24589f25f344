/*
 * Shares text, a bitmap, a drawable resource, a captured view, or a local file through the system
 * chooser. shareWithType picks a path by shareType and turns any exception from it into a failure
 * toast. Text goes through shareTextWithSubject as text/plain. Each image path either writes a
 * file or finds an existing one and passes it to shareFile, which exposes it through FileProvider
 * with a read grant. Bitmaps are first written, under a time-based name, to a "share" folder
 * inside the app cache.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 以文本或文件 + FileProvider 方式分享。
 */
public final class ShareUtils2 {

    private ShareUtils2() {
    }

    /**
     * Falls back to second whenever first is null or empty. If second is empty too,
     * shareTextWithSubject shows the failure toast.
     */
    private static String firstNonEmpty(String first, String second) {
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        return second;
    }

    private static String getMimeType(String path) {
        // Matching uses the lower-cased path, so ".PNG" counts; any other extension, ".gif"
        // included, is reported as image/jpeg.
        String lower = path.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    /**
     * Same as shareWithType with isPng set to false, so bitmaps are shared as JPEG.
     */
    public static void share(
            Activity activity,
            int shareType,
            String shareUrl,
            String shareFile,
            String fallbackText,
            Bitmap bitmap,
            int resourceImageId,
            View screenshotView,
            int screenshotBackgroundColor
    ) {
        shareWithType(
                activity,
                shareType,
                shareUrl,
                shareFile,
                fallbackText,
                bitmap,
                resourceImageId,
                screenshotView,
                screenshotBackgroundColor,
                false
        );
    }

    public static void shareWithType(
            Activity activity,
            int shareType,
            String shareUrl,
            String shareFile,
            String fallbackText,
            Bitmap bitmap,
            int resourceImageId,
            View screenshotView,
            int screenshotBackgroundColor,
            boolean isPng
    ) {
        // A finishing activity is skipped silently, with no toast.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // Types 1 and 6 behave the same way; 2 shares the bitmap, 3 the resource, 4 a view
            // capture, and 5 a file path or URL. Any other value tries the bitmap first, then the
            // view, then the text.
            switch (shareType) {
                case 1:
                    shareUrl(activity, firstNonEmpty(shareUrl, fallbackText));
                    return;
                case 2:
                    saveBitmapAndShare(activity, bitmap, isPng);
                    return;
                case 3:
                    shareResourceImage(activity, resourceImageId);
                    return;
                case 4:
                    shareScreenshot(activity, screenshotView, screenshotBackgroundColor);
                    return;
                case 5:
                    shareFileOrUrl(activity, shareFile);
                    return;
                case 6:
                    shareUrl(activity, firstNonEmpty(shareUrl, fallbackText));
                    return;
                default:
                    if (bitmap != null) {
                        saveBitmapAndShare(activity, bitmap, isPng);
                        return;
                    }
                    if (screenshotView != null) {
                        shareScreenshot(activity, screenshotView, screenshotBackgroundColor);
                        return;
                    }
                    shareUrl(activity, firstNonEmpty(shareUrl, fallbackText));
            }
        } catch (Exception e) {
            ToastUtils.showMessage(activity.getString(R.string.share_failed));
        }
    }

    public static void shareText(Activity activity, String text) {
        shareTextWithSubject(activity, text, null);
    }

    private static void shareUrl(Activity activity, String value) {
        shareTextWithSubject(activity, value, null);
    }

    public static void shareTextWithSubject(Activity activity, String text, String subject) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Null or empty text is reported as a failure instead of opening an empty chooser.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showMessage(activity.getString(R.string.share_failed));
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        // The chooser title comes from R.string.share.
        Intent chooser = Intent.createChooser(intent, activity.getString(R.string.share));
        try {
            activity.startActivity(chooser);
        } catch (Exception e) {
            ToastUtils.showMessage(activity.getString(R.string.share_failed));
        }
    }

    private static void shareFileOrUrl(Activity activity, String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            ToastUtils.showMessage(activity.getString(R.string.share_failed));
            return;
        }

        // A path that names an existing regular file is shared as a file; directories and missing
        // paths fall through to the URL check.
        File file = new File(pathOrUrl);
        if (file.isFile()) {
            shareFile(activity, file, getMimeType(pathOrUrl));
            return;
        }

        // Only http and https strings are shared, as text; anything else counts as a failure.
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            shareUrl(activity, pathOrUrl);
            return;
        }

        ToastUtils.showMessage(activity.getString(R.string.share_failed));
    }

    private static void shareBitmap(Activity activity, Bitmap bitmap) {
        saveBitmapAndShare(activity, bitmap, false);
    }

    private static void saveBitmapAndShare(Activity activity, Bitmap bitmap, boolean isPng) {
        // A recycled bitmap cannot be compressed, so it is rejected up front.
        if (bitmap == null || bitmap.isRecycled()) {
            ToastUtils.showMessage(activity.getString(R.string.share_failed));
            return;
        }

        File cacheDir = new File(activity.getCacheDir(), "share");
        // mkdirs is tried only when the folder is missing; if creating it fails, the share is
        // aborted.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            ToastUtils.showMessage(activity.getString(R.string.share_failed));
            return;
        }

        // The name is "share_" plus the current time in milliseconds, so each share writes a new
        // file.
        File shareImage = new File(cacheDir, "share_" + System.currentTimeMillis() + (isPng ? ".png" : ".jpg"));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(shareImage);
            Bitmap.CompressFormat format = isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // PNG is lossless and ignores the quality value; JPEG uses 92.
            int quality = isPng ? 100 : 92;
            bitmap.compress(format, quality, out);
            out.flush();
        } catch (Exception e) {
            ToastUtils.showMessage(activity.getString(R.string.share_failed));
            // On a write error the method returns once the finally block has closed the stream, so
            // no share is attempted.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }

        // The MIME type follows isPng, matching the extension chosen above.
        shareFile(activity, shareImage, isPng ? "image/png" : "image/jpeg");
    }

    private static void shareResourceImage(Activity activity, int resourceId) {
        // 0 is never a valid resource id, so it is treated as "none given".
        if (resourceId == 0) {
            ToastUtils.showMessage(activity.getString(R.string.share_failed));
            return;
        }
        // decodeResource can return null, for example for a drawable that is not a bitmap;
        // saveBitmapAndShare then shows the failure toast.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId);
        shareBitmap(activity, bitmap);
    }

    private static void shareFile(Activity activity, File imageFile, String mimeType) {
        // The authority is the package name plus ".fileprovider", so a provider with that
        // authority must be declared and must cover the cache "share" folder.
        Uri uri = FileProvider.getUriForFile(
                activity,
                activity.getPackageName() + ".fileprovider",
                imageFile
        );

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Gives the receiving app temporary read access to the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(shareIntent, activity.getString(R.string.share));
        activity.startActivity(chooser);
    }

    private static void shareScreenshot(Activity activity, View contentView, int backgroundColor) {
        // When the activity sets screenShotMeasureContent, the view's current size is not
        // required; captureViewWithFooter is then called with true as its last argument.
        boolean useHeightWithTopBar = activity instanceof XCZBaseFragmentActivity
                && ((XCZBaseFragmentActivity) activity).screenShotMeasureContent;

        if (!useHeightWithTopBar && (contentView == null || contentView.getWidth() <= 0 || contentView.getHeight() <= 0)) {
            ToastUtils.showMessage(activity.getString(R.string.share_failed));
            return;
        }

        // This check is still needed because the size check above is skipped when
        // useHeightWithTopBar is true, and a null view would otherwise get through.
        if (contentView == null) {
            ToastUtils.showMessage(activity.getString(R.string.share_failed));
            return;
        }

        Bitmap bitmap = ViewCaptureUtils.captureViewWithFooter(
                activity,
                contentView,
                backgroundColor,
                useHeightWithTopBar
        );
        // A null capture is caught by the null check in saveBitmapAndShare.
        shareBitmap(activity, bitmap);
    }
}
