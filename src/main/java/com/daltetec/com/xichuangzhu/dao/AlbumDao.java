/*
 * Stores and reads albums in the "album" SQLite table through an AlbumDbHelper owned by each
 * AlbumDao instance. Every method opens its own database handle, runs one query, insert, update or
 * delete, and closes the handle before returning, so no connection is held between calls. Rows are
 * identified either by the local integer id or by the pair album_id plus kind. upsertAlbum uses
 * that pair to choose between update and insert and stamps updatedAt, and getAllAlbums lists rows
 * newest-first by that column. saveAlbum and getTitleByAlbumId both fix kind to 100, so titles
 * saved through one are found by the other.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.storage.AlbumDbHelper;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.model.MyAlbum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AlbumDao {
    private AlbumDbHelper dbHelper;

    public AlbumDao(Context context) {
        dbHelper = new AlbumDbHelper(context);
    }
    /**
     * Deletes by local id when it is positive; otherwise it falls back to album_id plus kind, and
     * it does nothing when neither is set. For example, id 0, album_id "abc" and kind 100 delete
     * every row with album_id 'abc' and kind 100.
     */
    public void deleteAlbum(MyAlbum album){
        if(album == null){
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(album.getId()>0){
            db.delete("album", "id=?", new String[]{String.valueOf(album.getId())});
        } else if(!TextUtils.isEmpty(album.getAlbum_id())){
            db.delete("album", "album_id=? AND kind=?", new String[]{album.getAlbum_id(), String.valueOf(album.getKind())});
        }
        db.close();
    }
    public void clearAlbums() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("album", null, null);
        db.close();
    }

    public void deleteAlbumsByKind(int kind) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("album", "kind=?", new String[]{String.valueOf(kind)});
        db.close();
    }
    /**
     * Maps each row into a MyAlbum, newest updatedAt first; updatedAt itself is not copied into
     * the model.
     */
    public List<MyAlbum> getAllAlbums() throws Exception {
        List<MyAlbum> albumList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("album", null, null, null, null, null, "updatedAt DESC");
        // moveToFirst is false on an empty result, so the do-while is skipped and an empty list is
        // returned.
        if(cursor.moveToFirst()){
            do{
                MyAlbum album = new MyAlbum();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String desc =  cursor.getString(cursor.getColumnIndex("desc_"));
                String coverUrl =  cursor.getString(cursor.getColumnIndex("coverUrl"));
                int kind =  cursor.getInt(cursor.getColumnIndex("kind"));
                String albumId =  cursor.getString(cursor.getColumnIndex("album_id"));


                album.setId(id);
                album.setTitle(title);
                album.setDesc(desc);
                album.setCoverUrl(coverUrl);
                album.setAlbum_id(albumId);
                album.setKind(kind);

                albumList.add(album);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return albumList;
    }
    /**
     * 根据album_id 查询标题（仅查询 kind=100 的记录）
     */
    public String getTitleByAlbumId(String album_id) {
        // A null or empty id returns "" without opening the database.
        if (TextUtils.isEmpty(album_id)) return "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String targetKind = String.valueOf(100);

        // The limit "1" returns at most one row. Because the projection holds only title, that
        // column is index 0 below.
        Cursor cursor = db.query(
                "album",
                new String[]{"title"},
                "album_id=? AND kind=?",
                new String[]{album_id, targetKind},
                null,
                null,
                null,
                "1"
        );

        String title = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                title = cursor.getString(0);
            }
            cursor.close();
        }
        db.close();
        // getString yields null for a NULL title column, so callers always get a non-null string.
        return title == null ? "" : title;
    }

    /**
     * Puts only the fields that are present, so absent columns take the table's defaults. Title is
     * also skipped when it is empty, and objectId is stored as album_id. Unlike upsertAlbum, it
     * does not look for an existing album_id/kind pair first. Returns the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public long insertAlbum(XTAlbum album) throws Exception {
        long id;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues uploadValues = new ContentValues();
        if (album.getCoverUrl() != null) {
            uploadValues.put("coverUrl", album.getCoverUrl());
        }
        if(!TextUtils.isEmpty(album.getTitle())){
            uploadValues.put("title", album.getTitle());
        }
        if(album.getDesc() != null){
            uploadValues.put("desc_", album.getDesc());
        }
        if(album.getObjectId() != null){
            uploadValues.put("album_id", album.getObjectId());
        }
        uploadValues.put("kind", album.getKind());
        id = db.insert("album", null, uploadValues);
        db.close();
        return id;
    }
    /**
     * The SQL matches title exactly. The loop then sets have for any returned row whose title is
     * non-empty.
     */
    public boolean existsByTitle(String title) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("album", null ,"title = ?",new String[]{title},null,null,null);
        boolean have = false;
        while (cursor.moveToNext()){
            String checkTitle = cursor.getString(cursor.getColumnIndex("title"));
            if(!TextUtils.isEmpty(checkTitle) && checkTitle.equals(checkTitle)){
                have = true;
            }
        }
        cursor.close();
        db.close();
        return have;
    }

    /**
     * 本地缓存专辑信息（kind=100）。
     */
    public void saveAlbum(String albumId, String title, String coverUrl) {
        // Same kind value that getTitleByAlbumId filters on.
        upsertAlbum(albumId, title, coverUrl, 100);
    }

    /**
     * Ignores an empty albumId, because that id together with kind is the lookup key.
     */
    public void upsertAlbum(String albumId, String title, String coverUrl, int kind) {
        if (TextUtils.isEmpty(albumId)) return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Title and cover are put only when non-empty, so an update keeps the stored values
        // instead of blanking them.
        if (!TextUtils.isEmpty(title)) {
            values.put("title", title);
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            values.put("coverUrl", coverUrl);
        }
        values.put("kind", kind);
        values.put("album_id", albumId);
        // The zero-padded fixed-width format makes text order follow time order for the DESC sort
        // in getAllAlbums.
        values.put("updatedAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));

        // Only existence matters here, so the cursor is closed before the write.
        Cursor cursor = db.query("album", new String[]{"id"}, "album_id=? AND kind=?", new String[]{albumId, String.valueOf(kind)}, null, null, null);
        boolean exists = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        if (exists) {
            // Updates every row sharing this album_id and kind.
            db.update("album", values, "album_id=? AND kind=?", new String[]{albumId, String.valueOf(kind)});
        } else {
            db.insert("album", null, values);
        }
        db.close();
    }
}
