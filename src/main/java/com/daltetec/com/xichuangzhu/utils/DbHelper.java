/*
 * Keeps one read-only SQLite database, copied from a raw resource into the storage directory, and
 * exposes it to ORMLite DAOs. getInstance creates the helper lazily. When called with recreate, it
 * first closes the open database and drops the instance. The constructor then reads the static
 * recreateDatabase flag, which getInstance sets just before, to decide whether to copy the bundled
 * file over the existing one. The opened database is wrapped in an AndroidConnectionSource, and
 * every DAO is built from it.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbHelper {
    public static final String DATABASE_NAME = "xcz2026.db";
    private AndroidConnectionSource connectionSource;
    private SQLiteDatabase database;

    public static final String databaseDir = FileUtils.getStorageDir();
    private static DbHelper instance;
    /**
     * Written by getInstance on every call and read only by the constructor, so it must be set
     * before the constructor runs.
     */
    private static boolean recreateDatabase;

    private void replaceDatabaseFile(Context context){
        File databaseFile = new File(databaseDir + DATABASE_NAME);
        databaseFile.delete();
        AssetsFileUtils.copyFileFromAssets(context, DATABASE_NAME, databaseDir + DATABASE_NAME, new AssetsFileUtils.OnCopyFileListener() {
            @Override
            public void onCoping() {

            }

            @Override
            public void onCoped() {

            }
        });
    }


    /**
     * Any exception is logged and swallowed. In that case database and connectionSource stay null,
     * and createDao returns null.
     */
    public DbHelper(Context context) {
        File dir = new File(databaseDir);

        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File db = new File(dir, DATABASE_NAME);
            if (!db.exists()) {
                LogUtils.log("dbhelper==not exist----");
                // A missing file, such as on first launch or after a failed copy deleted it, is
                // filled from the raw resource.
                copyRawResource(context, db, 2131886083);
            } else {
                if (recreateDatabase){
                    LogUtils.e("dbhelper==new----");
                    // deleteDatabase removes the journal, WAL and shared-memory files along with
                    // the database. Stale side files from the old copy are never applied to the
                    // new one.
                    SQLiteDatabase.deleteDatabase(db);
                    copyRawResource(context, db, 2131886083);
                }
            }

            // Opened read-only, so any write through these DAOs fails.
            openDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("dbhelper==err----"+e.getMessage());
        }
    }

    /**
     * Opens the bundled database before the first screen needs it; after an app update
     * (recreate) the copy is replaced by the bundled one.
     */
    public static void initData(Context context, boolean recreate) {
        getInstance(context, recreate);
    }

    public static void resetInstance(){
        instance = null;
    }
    public static DbHelper getInstance(Context context, Boolean recreate) {
        recreateDatabase = recreate;
        if (recreate){
            // Closes the old handle before the constructor deletes and replaces the file it points
            // to.
            if (instance != null && instance.database != null) {
                instance.database.close();
            }
            instance = null;
        }
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    /**
     * Streams the resource into the file 1 KB at a time. If an IOException occurs, it deletes the
     * partial file before rethrowing, so the next start sees no file and copies again. The input
     * stream is closed in every case.
     */
    private static void copyRawResource(Context context, File db, int resId)
            throws IOException {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            FileOutputStream out = new FileOutputStream(db);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            db.delete();
            throw e;
        } finally {
            in.close();
        }
    }

    private void openDatabase(File db) throws Exception {
        database = SQLiteDatabase.openDatabase(db.getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        connectionSource = new AndroidConnectionSource(database);
    }

    public AndroidConnectionSource getConnectionSource() {
        return connectionSource;
    }

    public void setConnectionSource(AndroidConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /** The DAO of an entity of the bundled database (its ids are ints). */
    public <T> Dao<T, Integer> getDao(Class<T> clazz) throws java.sql.SQLException {
        // Unlike createDao, this does not check connectionSource for null.
        return DaoManager.<Dao<T, Integer>, T>createDao(connectionSource, clazz);
    }

    public <T> Dao<T, Integer> createDao(Class<T> clazz) throws Exception {
        // Returns null when the database failed to open, so callers must check the result.
        return connectionSource != null ? DaoManager.<Dao<T, Integer>, T>createDao(connectionSource, clazz) : null;
    }
}
