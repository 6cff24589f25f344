/*
 * Downloads a video over HTTP into the app cache and renders a brand watermark sized from the
 * video's dimensions. A Media3 Transformer then overlays it at the top-left while the calling
 * thread blocks for up to 180 seconds. The result then goes through Mp4Metadata, which must embed
 * a description and report a marker before the file is returned. Failures yield null instead of
 * throwing. Calling it on the main thread would hold back the posted start task until the wait
 * times out.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.media3.common.MediaItem;
import androidx.media3.effect.BitmapOverlay;
import androidx.media3.effect.OverlayEffect;
import androidx.media3.effect.StaticOverlaySettings;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.Transformer;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 将远程视频下载到本地，使用 Media3 在视频上叠加水印并导出 MP4。
 */
public final class VideoWatermarkExporter {
    private VideoWatermarkExporter() {
    }

    /**
     * 下载远程视频并在本地生成带水印的 MP4。
     *
     * @return 处理后的文件；失败返回 null
     */
    public static File addWatermarkToVideo(Context context, String videoUrl) {
        // A null context or empty URL returns null before any download.
        if (context == null || TextUtils.isEmpty(videoUrl)) {
            return null;
        }
        try {
            File source = downloadVideo(context, videoUrl);
            if (source == null || !source.exists()) {
                return null;
            }
            // Dimensions fall back to 1280x720 when metadata cannot be read, so watermark sizing
            // always gets positive numbers.
            int[] size = readVideoSize(source);
            Bitmap watermark = WatermarkRenderer.createWatermarkBitmap(context, size[0], size[1]);
            String descriptionJson = AigcMetadata.buildDescriptionJson();
            // With no watermark bitmap, the downloaded file itself goes through the metadata step
            // and, if it passes, is returned without re-encoding.
            if (watermark == null) {
                return verifyOutput(source, source, descriptionJson);
            }
            // Padding is 2.2% of the short side, at least 8 px: 1920x1080 gives round(23.76) = 24,
            // and 640x360 gives round(7.92) = 8.
            Bitmap paddedWatermark = padBitmap(
                    watermark,
                    Math.max(8, Math.round(Math.min(size[0], size[1]) * 0.022f)));

            // The output sits beside the download in the same cache folder, named by the current
            // time.
            File output = new File(source.getParentFile(),
                    "wm_" + System.currentTimeMillis() + ".mp4");
            boolean ok = exportWatermarkedVideo(context.getApplicationContext(),
                    source, output, paddedWatermark);
            // Only the download is deleted on this path; the output file is not touched here.
            if (!ok) {
                source.delete();
                return null;
            }
            File result = verifyOutput(source, output, descriptionJson);
            // The download is removed only after verifyOutput, which receives it as its source.
            source.delete();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds pad transparent pixels only above and left of the watermark, so when anchored at the
     * top-left corner it sits pad pixels in from both edges.
     */
    private static Bitmap padBitmap(Bitmap source, int padPx) {
        int pad = Math.max(0, padPx);
        Bitmap padded = Bitmap.createBitmap(
                source.getWidth() + pad,
                source.getHeight() + pad,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(padded);
        canvas.drawBitmap(source, pad, pad, null);
        return padded;
    }

    /**
     * Null or non-numeric metadata strings yield the default instead of throwing.
     */
    private static int parseIntOr(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Returns output only when embedDescription reports true and hasMarker then finds its marker
     * in output; otherwise null.
     */
    private static File verifyOutput(File source, File output, String descriptionJson) {
        if (!Mp4Metadata.embedDescription(source, output, descriptionJson)) {
            return null;
        }
        return Mp4Metadata.hasMarker(output) ? output : null;
    }

    private static boolean exportWatermarkedVideo(Context context, File source, File output,
            Bitmap watermark) {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean success = new AtomicBoolean(false);
        AtomicReference<Transformer> transformerRef = new AtomicReference<>();

        // Anchor (-1, 1) is the top-left in Media3's normalized coordinates, so the overlay's
        // top-left corner is pinned to the frame's top-left corner.
        BitmapOverlay overlay = BitmapOverlay.createStaticBitmapOverlay(watermark,
                new StaticOverlaySettings.Builder()
                        .setBackgroundFrameAnchor(-1f, 1f)
                        .setOverlayFrameAnchor(-1f, 1f)
                        .build());
        OverlayEffect videoEffect = new OverlayEffect(ImmutableList.of(overlay));

        // The first Effects list holds audio processors and is empty, so only the video overlay is
        // applied.
        EditedMediaItem mediaItem = new EditedMediaItem.Builder(MediaItem.fromUri(Uri.fromFile(source)))
                .setEffects(new Effects(
                        ImmutableList.of(),
                        ImmutableList.of(videoEffect)))
                .build();

        // Transformer 需在主线程创建和启动，当前线程等待导出结束
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // The listener shares success, output and latch with this method, which is how the
                // waiting thread learns the outcome.
                Transformer transformer = new Transformer.Builder(context)
                        .addListener(new VideoExportListener(success, output, latch))
                        .build();
                transformerRef.set(transformer);
                transformer.start(mediaItem, output.getAbsolutePath());
            } catch (RuntimeException e) {
                // If building or starting throws, the latch is released at once, so the wait ends
                // with success still false.
                latch.countDown();
            }
        });

        try {
            // On timeout, cancelling and deleting the partial output are posted to the main
            // thread. This method returns the current success value without waiting for that
            // cleanup.
            if (!latch.await(180, TimeUnit.SECONDS)) {
                // Runs after the start task on the same looper, so the transformer is set by then.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Transformer transformer = transformerRef.get();
                    if (transformer != null) {
                        transformer.cancel();
                    }
                    output.delete();
                });
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; success is then returned as it stands.
            Thread.currentThread().interrupt();
        }
        return success.get();
    }

    /**
     * Always releases the retriever, ignoring release errors, and falls back to 1280x720 if
     * reading fails; each dimension is at least 1.
     */
    private static int[] readVideoSize(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            int width = parseIntOr(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 1280);
            int height = parseIntOr(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 720);
            return new int[]{Math.max(1, width), Math.max(1, height)};
        } catch (Exception e) {
            return new int[]{1280, 720};
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns null only when the cache folder cannot be created; network and IO failures are
     * thrown to addWatermarkToVideo, which turns them into null.
     */
    private static File downloadVideo(Context context, String videoUrl) throws Exception {
        File cacheDir = new File(context.getCacheDir(), "aigc_video");
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null;
        }
        File target = new File(cacheDir, "src_" + System.currentTimeMillis() + ".mp4");
        // Timeouts are 15 s to connect and 120 s between reads; the URL is trimmed before parsing.
        HttpURLConnection connection = (HttpURLConnection) new URL(videoUrl.trim()).openConnection();
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(120_000);
        connection.setRequestMethod("GET");
        connection.connect();
        // For HTTP error statuses getInputStream throws, so the body is copied only on success, in
        // 8 KB chunks, and try-with-resources closes both streams.
        try (InputStream input = connection.getInputStream();
             FileOutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        }
        return target;
    }
}
