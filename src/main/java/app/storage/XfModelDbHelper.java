/*
 * Gives the whole process one shared SQLite helper for the xfmodel table through a lazily built
 * singleton. Callers must use getInstance, since the constructor is private. The framework runs
 * onCreate on first database access and onUpgrade when the version rises.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XfModelDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "my_database.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "xfmodel";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_WORKS = "works";
    public static final String COLUMN_BOOK_ARTICLE = "bookArticle";
    public static final String COLUMN_XF_BOOK_MODEL = "xfBookModel";
    public static final String COLUMN_CONTENT = "content";

    /**
     * title, subtitle and tag have no public column constants, so callers must spell those names
     * themselves.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_WORKS + " TEXT NULL,"
                    + COLUMN_BOOK_ARTICLE + " TEXT NULL,"
                    + COLUMN_XF_BOOK_MODEL + "  TEXT NULL,"
                    + COLUMN_CONTENT + " TEXT NULL,"
                    + "title TEXT NULL,"
                    + "subtitle TEXT NULL,"
                    + "tag TEXT NULL,"
                    + "updatedAt TEXT DEFAULT (datetime('now', 'localtime')),"
                    + "createdAt TEXT DEFAULT (datetime('now', 'localtime'))"
                    + ");";

    // 单例模式
    private static volatile XfModelDbHelper instance;
    public static XfModelDbHelper getInstance(Context context) {
        // The volatile field lets this unlocked check see only a fully built instance. The second
        // check inside the lock stops two racing threads from each building one.
        if (instance == null) {
            synchronized (XfModelDbHelper.class) {
                if (instance == null) {
                    // The helper keeps the application context rather than the caller's, so this
                    // long-lived object does not hold onto an activity.
                    instance = new XfModelDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private XfModelDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("==========sql:" + CREATE_TABLE_SQL);
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 当需要升级数据库时调用
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
