/*
 * Opens books in one of two readers: zipped text books are downloaded, extracted and passed to
 * ReadActivity, while EPUB files are downloaded and passed to the Readium activity. Downloaded
 * versions are tracked per book objectId in AppPrefs, so a higher server version triggers a fresh
 * download. Collections are turned into one text file by appending each work as a numbered
 * chapter, from the local database or a cloud function, and then opened like a book. The single
 * shared instance holds the state these steps share: the current output file, chapter counter,
 * one-shot start position, loading dialog and a single-thread executor that the package's listener
 * and task classes reach through the static accessors.
 */
package com.daltetec.com.xichuangzhu.reader;

import com.fenrerex.reader.config.ReaderConfig;
import app.reader.prefs.ReaderBridge;
import app.reader.prefs.ThemeColors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.gallelio.readium.ReadiumEpubActivity;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Base64Utils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FileDownloader;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.fenrerex.reader.model.CollBookBean;
import com.fenrerex.reader.utils.TextFormatUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReaderUtils {
    private static final String TAG = "ReaderUtils";
    /**
     * Set true by the book and trial open paths and false by the collection paths, just before the
     * reader is launched.
     */
    public static boolean isLocalOpen;
    /**
     * Target of saveWork; set by openCollection, which must run before any work is appended.
     */
    private File outputFile;
    private static ReaderUtils instance;
    /**
     * Numbers the chapters of the collection file; openCollection resets it to 0 and saveWork adds
     * 1 before writing.
     */
    private int chapterCount;
    private String chapterId;
    private String startChapter;
    /**
     * -1 with a null startChapter means no requested start position; openBookReader uses the pair
     * once and then resets it.
     */
    private int startIndex = -1;
    private Book book;
    /**
     * One worker thread, so queued unzip tasks never run at the same time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Replaced by every download or collection open; helper classes fetch it when their callback
     * fires, so they dismiss the latest dialog.
     */
    private LoadingDialog progressDialog;
    private ReaderUtils() {}

    /**清除书籍缓存，仅保留最新的十个文件
     */
    public static void trimBookCache() {
        // Runs on its own thread; any exception, including from listing or deleting, is swallowed.
        new Thread(() -> {
            try {
                List<File> files = Arrays.asList(XichuangzhuApplication.getInstance().getExternalFilesDir("book").listFiles());
                if (files.size() > 10) {
                    // Sorting oldest first puts the files beyond the newest ten at the front of
                    // the list, where the loop below deletes them.
                    java.util.Collections.sort(files, new FileTimeComparator());
                }
                for (File file : files.subList(0, files.size() - 10)) {
                    file.delete();
                }
            } catch (Exception e) {

            }
        }).start();
    }

    /**清除书籍缓存
     */
    public static void clearBooks() {
        LogUtils.info(TAG,"clearBooks");
        // Deletes each entry in the book folder on a background thread and ignores any failure.
        new Thread(() -> {
            try {
                List<File> files = Arrays.asList(XichuangzhuApplication.getInstance().getExternalFilesDir("book").listFiles());
                for (File file : files) {
                    file.delete();
                }
            } catch (Exception e) {

            }
        }).start();
    }


    /**
     * Orders files by modification time, oldest first, for trimBookCache.
     */
    static class FileTimeComparator implements Comparator<File> {

        @Override
        public int compare(File o1, File o2) {
            if (o1.lastModified() < o2.lastModified()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Turns a stored file name back into the title shown in the reader, returning the input
     * unchanged if decoding throws.
     */
    public static String decodeFileName(String name) {
        try {
            return Base64Utils.decodeBase64(name);
        } catch (Exception e) {
            e.printStackTrace();
            return name;
        }
    }

    /**
     * Book and collection files are named by the Base64 form of their title; if encoding throws,
     * the raw title is used instead.
     */
    public static String encodeFileName(String name) {
        try {
            return Base64Utils.encodeBase64(name);
        } catch (Exception e) {
            e.printStackTrace();
            return name;
        }
    }

    public static String getBookDir() {
        return XichuangzhuApplication.getInstance().getExternalFilesDir("book").getAbsolutePath();
    }
    public static String getEpubDir() {
        return XichuangzhuApplication.getInstance().getExternalFilesDir("ep").getAbsolutePath();
    }


    /**
     * Creates the instance on first call and returns the same one afterwards, so all callers share
     * its state.
     */
    public static ReaderUtils getInstance() {
        if (instance == null) {
            instance = new ReaderUtils();
        }
        return instance;
    }

    /**
     * Package-level accessors let the helper listener and task classes reach this instance's
     * private state and methods.
     */
    static ExecutorService getExecutor(ReaderUtils reader) {
        return reader.executor;
    }

    static File getOutputFile(ReaderUtils reader) {
        return reader.outputFile;
    }

    static LoadingDialog getProgressDialog(ReaderUtils reader) {
        return reader.progressDialog;
    }

    static void openReader(ReaderUtils reader, Context context, String filePath, Book book, boolean hasBought) {
        reader.openBookReader(context, filePath, book, hasBought);
    }

    static void saveWorkTo(ReaderUtils reader, Works works) {
        reader.saveWork(works);
    }

    // Appends one work as a chapter: header line "第N章title＊【dynasty】 author＃objectId[＠kind]", then content and sections
    private void saveWork(Works works) {
        // Each call opens the file in append mode, so chapters pile up in the order works are
        // passed in and nothing is cleared between calls.
        LogUtils.debug("ReaderUtils works:"+works);
        FileOutputStream outputStream = null;
        try {
            chapterCount++;
            // Carriage returns are stripped and a newline appended so the content ends on its own
            // line, e.g. "L1\r\nL2" becomes "L1\nL2\n".
            String content = works.getContent().replaceAll("\r", "")+"\n";
            if (works.isShi()) {
                // For shi works every line gets a "＊" before its newline: "L1\nL2\n" becomes
                // "L1＊\nL2＊\n".
                content = content.replaceAll("\n", "＊\n");
            }
            String title = works.getTitle().replaceAll("\r", "");
            outputStream = new FileOutputStream(outputFile, true);
            String chapter = "第"+chapterCount+"章";
            // With chapterCount 3, title "T", dynasty "D", author "A" and objectId "x1" the header
            // reads "第3章T＊【D】 A＃x1".
            title = chapter+title+"＊"+"【"+works.getDynasty()+"】 "+works.getAuthor()+"＃"+works.getObjectId();
            if (!TextUtils.isEmpty(works.getKind())) {
                title = title + "＠"+ works.getKind();
            }
            // getBytes uses the platform default charset for the header and every section below.
            outputStream.write(title.getBytes());
            outputStream.write("\n".getBytes());
            outputStream.write(content.getBytes());
            outputStream.write("\n".getBytes());
            // Each optional section is written as a bracketed label line, its text and a newline,
            // and is skipped when empty.
            if (!TextUtils.isEmpty(works.getIntro())) {
                outputStream.write("【评析】".getBytes());
                outputStream.write("\n".getBytes());
                outputStream.write(works.getIntro().getBytes());
                outputStream.write("\n".getBytes());
            }
            if (!TextUtils.isEmpty(works.getAnnotation())) {
                outputStream.write("【注释】".getBytes());
                outputStream.write("\n".getBytes());
                outputStream.write(works.getAnnotation().getBytes());
                outputStream.write("\n".getBytes());
            }
            if (!TextUtils.isEmpty(works.getTranslation())) {
                outputStream.write("【译文】".getBytes());
                outputStream.write("\n".getBytes());
                outputStream.write(works.getTranslation().getBytes());
                outputStream.write("\n".getBytes());
            }
            if (!TextUtils.isEmpty(works.getMasterComment())) {
                outputStream.write("【辑评】".getBytes());
                outputStream.write("\n".getBytes());
                outputStream.write(works.getMasterComment().getBytes());
                outputStream.write("\n".getBytes());
            }
            // A blank line separates this chapter from the next one appended.
            outputStream.write("\n".getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed again here so it is released even when a write throws before
            // the close above.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.debug("ReaderUtils save success:"+outputFile.getAbsolutePath());
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setBook(Book book) {
        // Null is ignored, so the collection paths, which pass null, keep the last book that was
        // set.
        if (book != null) {
            this.book = book;
        }
    }
    public void openTrialBook(final Activity activity, final Book book, final boolean hasBought) {
        // The trial folder name must match the one PreviewUnzipTask extracts to.
        File trialBookDir = new File(ReaderUtils.getBookDir(), ReaderUtils.encodeFileName(book.getTitle()) + "_试读");
        if (trialBookDir.exists()) {
            isLocalOpen = true;
            openBookReader(activity, trialBookDir.getAbsolutePath(), book, hasBought);
        } else {
            downloadPreview(activity, book, hasBought);
        }

    }

    private void downloadPreview(final Activity activity, final Book book, final boolean hasBought) {
        LogUtils.debug("load try book");
        if (TextUtils.isEmpty(book.getBookPreviewUrl())) {
            ToastUtils.showMessage("暂无电子书");
            return;
        }
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
        // Writes to the same temp.zip as downloadBook; PreviewDownloadListener deletes it on
        // failure.
        final File temp = new File(ReaderUtils.getBookDir(), "temp.zip");
        FileDownloader.getInstance().download(book.getBookPreviewUrl(), temp.getAbsolutePath(), new PreviewDownloadListener(this, book, temp, activity, hasBought));
    }


    public void openBookAt(Activity activity, Book book, boolean hasBought, int startIndex,String startChapter) {
        // The start position is held here until openBookReader runs, which may happen only after a
        // download and unzip finish.
        this.startIndex = startIndex;
        this.startChapter = startChapter;
        setBook(book);
        int localVersion = AppPrefs.getDefaultedInt(activity, book.getObjectId());
        // A stored version lower than the server version means the local copy is stale, e.g.
        // stored 2 and server 3 leads to a fresh download.
        if (localVersion < book.getVersion()) {
            LogUtils.debug("new book");
            downloadBook(activity, book, hasBought);
        } else {
            LogUtils.debug("local book");
            File file = new File(getBookDir(), ReaderUtils.encodeFileName(book.getTitle()));
            // The stored version can be current while the folder is gone, such as after
            // clearBooks, so a missing folder also triggers a download.
            if (file.exists()) {
                isLocalOpen = true;
                openBookReader(activity, file.getAbsolutePath(), book, hasBought);
            } else {
                downloadBook(activity, book, hasBought);
            }
        }
    }
    public void openBook(Activity activity, Book book, boolean hasBought) {
        openBookAt(activity, book, hasBought,-1,null);
    }

    /**
     * Decides between opening a local EPUB and downloading it, with the same version check as
     * openBookAt but a file named by objectId in the ep folder.
     */
    public void openEpubOrDownload(Context context, Book book, boolean hasBought) {
        setBook(book);
        int localVersion = AppPrefs.getDefaultedInt(context, book.getObjectId());
        File file = new File(getEpubDir(), book.getObjectId()+".epub");
        // A higher server version forces a download even if the file exists, overwriting it at the
        // same path.
        if (localVersion < book.getVersion()) {
            LogUtils.debug("new book");
            downloadEpub(context, book, file, hasBought);
        } else {
            if (file.exists()) {
                LogUtils.debug(" book exist");
                openEpubReader(context, file.getAbsolutePath(), book.getObjectId(), hasBought, book.getTrialChap());
            } else {
                downloadEpub(context, book, file, hasBought);
            }
        }

    }

    public void openEpub(final Context context, final Book book) {
        openEpubOrDownload(context, book, true);
    }

    public void downloadBook(final Activity activity, final Book book, final boolean hasBought) {
        LogUtils.debug("load book");
        if (TextUtils.isEmpty(book.getBookUrl())) {
            ToastUtils.showMessage("暂无电子书");
            return;
        }
        // Dismissed by BookOpenRunnable on success or by onFailure.
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
        final File temp = new File(ReaderUtils.getBookDir(), "temp.zip");
        FileDownloader.getInstance().download(book.getBookUrl(), temp.getAbsolutePath(), new BookDownloadListener(this, book, temp, activity, hasBought));
    }

    public void loadEpub(Context context, Book book, File fileToSave) {
        downloadEpub(context, book, fileToSave, true);
    }

    /**
     * Downloads straight to the target file, closes the dialog, opens the reader and only then
     * stores the new version.
     */
    public void downloadEpub(final Context context, final Book book, final File file, final boolean hasBought) {
        LogUtils.debug(" load epub");

        final LoadingDialog2 dialog = new LoadingDialog2(context, "加载中...");
        dialog.show();
        FileDownloader.getInstance().download(book.getEpubUrl(), file.getAbsolutePath(), new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess() {
                dialog.dismiss();
                openEpubReader(context, file.getAbsolutePath(), book.getObjectId(), hasBought, book.getTrialChap());
                AppPrefs.putInt(context, book.getObjectId(), book.getVersion());
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                // Deleting the partial file means the next open finds no file and downloads again.
                file.delete();
            }

            @Override
            public void onDownloading(final int progress) {
                LogUtils.debug("onDownloading:" + progress);
                // Progress arrives off the UI thread, so the dialog text is updated through the
                // activity's UI thread, and only when the context resolves to an activity.
                if (AppUtils.getActivity(context) != null) {
                    AppUtils.getActivity(context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setMessage("加载中..." + progress + "%");
                        }
                    });
                }
            }
        });
    }

    private void openEpubReader(Context context, String epubPath, String bookId, boolean hasBought, int trialChap) {
        // Theme sync and the ReaderBridge delegate are set on every open, before the reader
        // activity starts.
        ThemeColors.syncSystemTheme(context);
        ReaderConfig.instance().setSystemDark(ThemeColors.isSystemDarkMode(context));
        ReaderBridge.setDelegate(new ReaderCallback());

        Intent epubIntent = ReadiumEpubActivity.libraryIntent(context, epubPath, bookId, hasBought, trialChap);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            epubIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(epubIntent);
    }

    private void openBookReader(Context context, String filePath, Book book, boolean hasBought) {
        setBook(book);
        // The reader opens only if the login check passes; otherwise this returns with nothing
        // launched.
        if (!CommonUtils2.checkLoginOrRedirect(context)) {
            return;
        }
        ThemeColors.syncSystemTheme(context);
        ReaderConfig.instance().setSystemDark(ThemeColors.isSystemDarkMode(context));
        File file = new File(filePath);
        CollBookBean collBookBean = new CollBookBean();
        // The file path serves as the reader's id and cover, and the decoded file name as its
        // title.
        collBookBean.set_id(file.getAbsolutePath());
        collBookBean.setTitle(decodeFileName(file.getName()));
        collBookBean.setAuthor("");
        collBookBean.setShortIntro("无");
        collBookBean.setCover(file.getAbsolutePath());
        collBookBean.setLocal(true);
        collBookBean.setLastChapter("开始阅读");
        collBookBean.setUpdated(TextFormatUtils.formatDate(file.lastModified(), "yyyy-MM-dd'T'HH:mm:ss"));
        collBookBean.setLastRead(TextFormatUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss"));
        // The start position is copied and then cleared, so only this open uses it and later opens
        // start at the default.
        int startIndex = this.startIndex;
        String startChapter = this.startChapter;
        this.startIndex = -1;
        this.startChapter = null;
        ReadActivity.launchIntent(context, collBookBean, true, chapterId, book, hasBought, startIndex,startChapter);
    }

    public Book getBook() {
        return book;
    }

    public void openCollection(Context context, Collections collections) {
        // The counter restarts so this collection's chapters are numbered from 1.
        chapterCount = 0;
        String fileName = ReaderUtils.encodeFileName(collections.getName());
        this.progressDialog = new LoadingDialog(context);
        outputFile = new File(getBookDir(), fileName);
        // An existing file is opened as is; the works are fetched and written only when the file
        // is missing.
        if (outputFile.exists()) {
            isLocalOpen = false;
            openBookReader(context, outputFile.getAbsolutePath(), null, true);
        } else {
            progressDialog.show();
            Log.i(TAG, "collection:"+ collections.isOnLine());
            if (!collections.isOnLine()) {
                loadCollectionLocal(context, collections);
                return;
            }
            fetchCollectionWorks(context, collections);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadCollectionLocal(final Context context, final Collections collections) {
        // Loads the collection's work ids from the local database off the UI thread, then hands
        // them to processWorks.
        new AsyncTask<String, Integer, List<String>>() {

            @Override
            protected List<String> doInBackground(String... strings) {
                List<String> ids = new ArrayList<>();
                CollectionDao collectionDao = new CollectionDao(context);
                List<CollectionWorks> works = collectionDao.getWorksByCollection(collections);
                if (works == null) {
                    return null;
                }
                LogUtils.debug("ww--"+works.size());
                for (CollectionWorks cw:works) {
                    ids.add(cw.getWork_id());
                }
                return ids;
            }

            @Override
            protected void onPostExecute(List<String> ids) {
                // A null result shows the toast, closes the dialog and stops; an empty list shows
                // the toast and still goes to processWorks, which opens the output file right
                // away.
                if (ids == null || ids.isEmpty()) {
                    ToastUtils.showMessage("加载失败");
                    if (ids == null) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        return;
                    }
                }
                processWorks(context, ids);
            }
        }.execute();

    }

    private void fetchCollectionWorks(Context context, Collections collections) {
        Map<String, Object> param = new HashMap<>();
        param.put("collectionId", collections.getId());
        // One request for page 1 with 200 per page; no further pages are requested.
        param.put("page", 1);
        param.put("perPage", 200);
        CloudApi.callFunction("getFullWorksByCollectionLocalId", param, new CollectionWorksCallback(this, context));
    }

    // Saves one work per task and repeats until the id list is empty, then opens the collection file
    private void processWorks(final Context context, final List<String> ids) {
        // An empty list ends the chain: the dialog closes and the collection file written so far
        // is opened.
        if (ids.size() == 0) {
            LogUtils.debug("ReaderUtils done");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            isLocalOpen = false;
            openBookReader(context, outputFile.getAbsolutePath(), null, true);
            return;
        }
        new AsyncTask<String,Works,String>(){

            @Override
            protected String doInBackground(String... strings) {
                CollectionDao collectionDao = new CollectionDao(XichuangzhuApplication.appContext);
                // Removing the head shortens the shared list, so each task handles the next id and
                // the list must be mutable.
                String id = ids.remove(0);
                LogUtils.debug("ReaderUtils："+id);
                Works works = collectionDao.getWorkById(id);
                // A missing work is skipped without writing a chapter or advancing the chapter
                // count.
                if (works != null) {
                    saveWork(works);
                }
                return "";
            }
            @Override
            protected void onPostExecute(String works) {
                // The next task starts only after this one finishes, so works are appended one at
                // a time in id order.
                processWorks(context, ids);
            }
        }.execute();


    }

}
