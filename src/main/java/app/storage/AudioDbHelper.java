/*
 * Manages its own SQLite file holding one audio table, with public column-name constants for query
 * code. The framework runs onCreate on first open and onUpgrade when DATABASE_VERSION grows.
 * Upgrade drops the table and reruns onCreate, so stored rows do not survive a version change.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AudioDbHelper  extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "my_database_audio.db";

    private static final int DATABASE_VERSION = 1;



    public static final String TABLE_NAME = "audio";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_COVER_URL = "coverUrl";

    public static final String COLUMN_LOCAL_AUDIO_URL = "local_audiourl";

    public static final String COLUMN_AUDIO_URL = "audio_url";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_DYNASTY = "dynasty";

    public static final String COLUMN_AUTHOR = "author";

    public static final String COLUMN_CONTENT = "content";

    public static final String COLUMN_VOICE_ID = "voice_id";


    /**
     * The column order differs from the constant order: author comes after content. dynasty is
     * INTEGER with default 0, while the other named fields are nullable TEXT. Both timestamp
     * columns default to the local time at insert.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_COVER_URL + " TEXT NULL,"
                    + COLUMN_LOCAL_AUDIO_URL + " TEXT NULL,"
                    + COLUMN_AUDIO_URL + " TEXT NULL,"
                    + COLUMN_TITLE + "  TEXT NULL,"
                    + COLUMN_DYNASTY + " INTEGER DEFAULT 0,"
                    + COLUMN_CONTENT + " TEXT NULL,"
                    + COLUMN_AUTHOR + " TEXT NULL,"
                    + COLUMN_VOICE_ID + " TEXT NULL,"
                    + "updatedAt TEXT DEFAULT (datetime('now', 'localtime')),"
                    + "createdAt TEXT DEFAULT (datetime('now', 'localtime'))"
                    + ");";

    public AudioDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("==========sql:" + CREATE_TABLE_SQL);
        db.execSQL(CREATE_TABLE_SQL);

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped first because onCreate's CREATE TABLE has no IF NOT EXISTS clause
        // and would fail on an existing table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
