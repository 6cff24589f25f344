/*
 * Copies a local file or content URI into the picture library's sandbox directory and returns the
 * new path, or null when nothing was copied.
 */
package com.daltetec.com.xichuangzhu.picturer;

import android.content.Context;
import android.net.Uri;

import com.luck.picture.lib.basic.PictureContentResolver;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.utils.PictureFileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SandboxFileUtils {

    /**
     * copy uri to sandbox directory
     */
    public static String copyUriToSandbox(Context context, String srcPath, String mimeType) {
        return copyUriToSandboxWithPrefix(context, srcPath, mimeType, "");
    }

    /**
     * Returns null for sources matching isHasHttp, for any exception such as an unreadable URI or
     * missing file, and when writeFileFromIS reports failure. content paths are opened through the
     * resolver; anything else is opened as a plain file path. Callers treat null as no image.
     */
    public static String copyUriToSandboxWithPrefix(Context context, String srcPath, String mimeType, String prefix) {
        try {
            if (PictureMimeType.isHasHttp(srcPath)) {
                return null;
            }
            // The target name comes from mimeType and prefix before any data is read.
            String fileName = com.luck.picture.lib.utils.PictureFileUtils.createFilePath(context, mimeType, prefix);
            InputStream is = PictureMimeType.isContent(srcPath)
                    ? PictureContentResolver.openInputStream(context, Uri.parse(srcPath))
                    : new FileInputStream(srcPath);
            boolean isCopySuccess = PictureFileUtils.writeFileFromIS(is, new FileOutputStream(fileName));
            if (isCopySuccess) {
                return fileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
