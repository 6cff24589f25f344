/*
 * Copies bundled assets to local storage and reads them back. copyFile walks an asset path
 * recursively and treats any entry with no children as a file. It hands each such file to
 * copyFileFromAssets, which skips targets that already exist. The listener overload also reports
 * progress on every buffer read. getJsonFromAssets reads one asset as UTF-8 text, compareFileSize
 * checks a copied file against its asset, and the copy helpers print I/O errors rather than throw
 * them.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsFileUtils {

    /**
     * Read size in bytes for the listener overload; each read of up to this many bytes triggers
     * one onCoping.
     */
    public static int BUFFER_SIZE = 4098;
    /**
     * 将assets中的文件或文件夹拷贝到SD卡上
     * @param context
     * @param assetsFilePath 模板里面的名称
     * @param localpath SD卡的绝对路径
     * @throws IOException
     */
    public static void copyFile(Context context,String assetsFilePath, String localpath) throws IOException {
        AssetManager am = context.getAssets();
        String[] dirss = am.list(assetsFilePath);
        // An empty listing is treated as a file, and assetsFilePath is copied straight to
        // localpath.
        if(0==dirss.length){
            copyFileFromAssets(context, assetsFilePath, localpath);
        }else{
            // Both branches recurse for each child; a child with entries of its own first gets a
            // matching local directory. localpath itself is never created here, so it must already
            // exist when assetsFilePath is a folder.
            for(int i=0;i<dirss.length;i++){
                String[] tempFiles = context.getAssets().list(assetsFilePath+"/"+dirss[i]);
                if(0==tempFiles.length){
                    // 第一个path是assets下面的文件夹，第二个path是SD上的文件夹
                    copyFile(context, assetsFilePath +"/"+ dirss[i], localpath + File.separator+ dirss[i]);
                }
                else{
                    if(!FileUtils.isFileExist(localpath + File.separator+ dirss[i])){
                        FileUtils.createSDDir(localpath + File.separator+ dirss[i]);
                    }
                    // 第一个path为assets下面的文件夹，第二个path为SD上的文件夹
                    copyFile(context, assetsFilePath +"/"+ dirss[i], localpath + File.separator+ dirss[i]);
                }
            }
        }
    }
    /**
     * Copies one asset only when newPath does not exist yet. A 10,000-byte asset read in full
     * 4098-byte buffers arrives as 4098, 4098 and 1804 bytes, giving three onCoping calls. onCoped
     * fires once from the finally block, even after a failure, but never fires when the file
     * already exists.
     */
    public static void copyFileFromAssets(Context context, String oldPath, String newPath, OnCopyFileListener copyFileListener) {
        File file = new File(newPath);
        if (!file.exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(oldPath);
                os = new FileOutputStream(newPath);
                byte[] buffer = new byte[BUFFER_SIZE];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                    if (copyFileListener != null) {
                        copyFileListener.onCoping();
                    }
                }
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (copyFileListener != null) {
                    copyFileListener.onCoped();
                }
                if (is != null)
                    FileUtils.closeStream(is);
                if (os != null)
                    FileUtils.closeStream(os);
            }
        }
    }

    /** The asset's text (UTF-8), or "" when it cannot be read. */
    public static String getJsonFromAssets(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            FileUtils.copy(is, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Progress callbacks for the listener overload of copyFileFromAssets: onCoping per chunk
     * written, onCoped once when the attempt ends.
     */
    public static interface OnCopyFileListener {
        void onCoping();

        void onCoped();
    }

    /**
     * Same rule as above: an existing newPath is left untouched and errors are only printed,
     * but a partly written newPath is removed so a later call copies it again.
     */
    public static void copyFileFromAssets(Context context, String oldPath, String newPath) {
        File file = new File(newPath);
        if (!file.exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(oldPath);
                os = new FileOutputStream(newPath);
                FileUtils.copy(is, os);
            } catch (IOException io) {
                io.printStackTrace();
                if (os != null) {
                    // The output stream is closed before the delete and set to null, so the
                    // finally block does not close it a second time.
                    FileUtils.closeStream(os);
                    os = null;
                    file.delete();
                }
            } finally {
                if (is != null)
                    FileUtils.closeStream(is);
                if (os != null)
                    FileUtils.closeStream(os);
            }
        }
    }

    /**
     * Returns true only when available() reports the same count for both freshly opened streams;
     * any IOException, such as a missing local file, leaves false.
     */
    public static boolean compareFileSize(Context context, String oldPath, String newPath) {
        boolean isFull = false;
        InputStream is = null;
        InputStream os = null;
        try {
            is = context.getAssets().open(oldPath);
            os = new FileInputStream(newPath);
            int a = is.available();
            int b = os.available();
            isFull = a == b;
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            if (is != null)
                FileUtils.closeStream(is);
            if (os != null)
                FileUtils.closeStream(os);
        }
        return isFull;
    }
}
