/*
 * Creates and opens a SQLite file with one album table, and exposes the table and column names as
 * constants for code that builds queries. SQLiteOpenHelper calls onCreate on first open and
 * onUpgrade when DATABASE_VERSION rises. Upgrade rebuilds the table from the same SQL.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlbumDbHelper  extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "my_database_album.db";

    /**
     * Raising this runs onUpgrade, which drops the album table together with all its rows.
     */
    private static final int DATABASE_VERSION = 1;



    public static final String TABLE_NAME = "album";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_COVER_URL = "coverUrl";

    public static final String COLUMN_DESC = "desc_";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_KIND = "kind";

    public static final String COLUMN_ALBUM_ID = "album_id";



    /**
     * The id autoincrements. updatedAt and createdAt take the local time when a row is inserted;
     * nothing here changes updatedAt on later updates.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_COVER_URL + " TEXT NULL,"
                    + COLUMN_DESC + " TEXT NULL,"
                    + COLUMN_TITLE + "  TEXT NULL,"
                    + COLUMN_KIND + " INTEGER DEFAULT 0,"
                    + COLUMN_ALBUM_ID + " TEXT NULL,"
                    + "updatedAt TEXT DEFAULT (datetime('now', 'localtime')),"
                    + "createdAt TEXT DEFAULT (datetime('now', 'localtime'))"
                    + ");";

    public AlbumDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("==========sql:" + CREATE_TABLE_SQL);
        db.execSQL(CREATE_TABLE_SQL);

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
