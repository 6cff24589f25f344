/*
 * Opens the write screen prefilled with generated media and the prompt text. The launcher picks
 * one media URL and a list of prefill images according to the mode, and shows a message and stops
 * when both are empty. Otherwise it starts NormalWriteActivity with a mode-dependent channel id,
 * flags and extras.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens {@link NormalWriteActivity} prefilled with the generated media and prompt.
 */
final class AigcWriteLauncher {

    private AigcWriteLauncher() {
    }

    /**
     * Same rule as the detail screen: only modes 2 and 3 count as video.
     */
    private static boolean isVideoMode(int mode) {
        return mode == 2
                || mode == 3;
    }

    static void launch(Context context,
                           String content,
                           String workId,
                           int mode,
                           List<String> imageUrls,
                           String videoUrl,
                           String coverUrl) {
        if (context == null) {
            return;
        }
        boolean videoMode = isVideoMode(mode);
        // The video URL is used when present. Otherwise, in video mode, the first image is used,
        // and otherwise the URL is empty.
        String mediaUrl = videoUrl;
        if (TextUtils.isEmpty(mediaUrl)) {
            mediaUrl = (videoMode && imageUrls != null && !imageUrls.isEmpty())
                    ? imageUrls.get(0)
                    : "";
        }
        ArrayList<String> prefillImages = new ArrayList<>();
        // In video mode only the cover URL is prefilled. In image mode every image URL is copied.
        if (videoMode) {
            if (!TextUtils.isEmpty(coverUrl)) {
                prefillImages.add(coverUrl);
            }
        } else {
            prefillImages.addAll(imageUrls != null ? imageUrls : new ArrayList<String>());
            // In image mode mediaUrl can only be a non-empty video URL. With no images, that URL
            // is added as an image unless AigcResultParser.isVideoUrl says it is a video.
            if (prefillImages.isEmpty()
                    && !TextUtils.isEmpty(mediaUrl)
                    && !AigcResultParser.isVideoUrl(mediaUrl)) {
                prefillImages.add(mediaUrl);
            }
        }
        if (prefillImages.isEmpty() && TextUtils.isEmpty(mediaUrl)) {
            ToastUtils.showMessage(context.getString(R.string.aigc_no_media));
            return;
        }

        Intent intent = new Intent(context, NormalWriteActivity.class);
        // For video, an image is not required, showImg is true only when a cover was prefilled,
        // and the media URL travels in aigcVideoUrl. Image mode always requires an image.
        if (videoMode) {
            intent.putExtra("channelId", "5a431d142f301e003ceb27ff");
            intent.putExtra("showWork", true);
            intent.putExtra("showImg", !prefillImages.isEmpty());
            intent.putExtra("needImg", false);
            intent.putExtra("needWork", true);
            intent.putExtra("aigcVideoUrl", mediaUrl);
        } else {
            intent.putExtra("channelId", "56ebd7ebda2f60004c8218d2");
            intent.putExtra("showWork", true);
            intent.putExtra("showImg", true);
            intent.putExtra("needImg", true);
            intent.putExtra("needWork", true);
        }
        // A null prompt is sent as an empty string.
        intent.putExtra("content", content == null ? "" : content);
        intent.putExtra("aigcSource", context.getString(R.string.aigc_studio_title));
        // The prefill list and the work id are added only when they are not empty, so the write
        // screen sees no extra at all otherwise.
        if (!prefillImages.isEmpty()) {
            intent.putStringArrayListExtra("aigcPrefillImages", prefillImages);
        }
        if (!TextUtils.isEmpty(workId)) {
            intent.putExtra("workId", workId);
        }
        context.startActivity(intent);
    }
}
