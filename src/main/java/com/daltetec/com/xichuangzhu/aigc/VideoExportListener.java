/*
 * Bridges a Media3 Transformer export to a waiting thread. On completion it records the outcome in
 * the shared AtomicBoolean, and on either outcome it releases the shared latch once.
 */
package com.daltetec.com.xichuangzhu.aigc;

import androidx.media3.transformer.Composition;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.Transformer;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频导出结束后通知等待中的 {@link CountDownLatch}。
 */
class VideoExportListener implements Transformer.Listener {
    final AtomicBoolean success;
    final File outputFile;
    final CountDownLatch latch;

    VideoExportListener(AtomicBoolean success, File outputFile, CountDownLatch latch) {
        this.success = success;
        this.outputFile = outputFile;
        this.latch = latch;
    }

    @Override
    public void onCompleted(Composition composition, ExportResult exportResult) {
        // Success needs the output file to exist and be non-empty, so a completed export that
        // wrote nothing still counts as failure.
        success.set(outputFile.exists() && outputFile.length() > 0);
        latch.countDown();
    }

    @Override
    public void onError(Composition composition, ExportResult exportResult,
            ExportException exportException) {
        // Errors leave success as it was created, but still count down, so the waiter does not sit
        // until its timeout.
        latch.countDown();
    }
}
