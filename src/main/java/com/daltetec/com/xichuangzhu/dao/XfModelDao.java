/*
 * Stores playback history rows in the "xfmodel" SQLite table through the helper returned by
 * XfModelDbHelper.getInstance. insert turns a SpeechContent into a row of object IDs plus a
 * display title, subtitle and tag, and getAll reads every row back as HistoryItem objects, newest
 * updatedAt first. Title serves as a lookup key: existsByTitle, updateSubtitle,
 * updateEmptySubtitle and touchByTitle all match on title equality, so a caller can check for a
 * row, fill in its subtitle or bump its updatedAt so it sorts to the top. clearAll and deleteById
 * remove rows.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.storage.XfModelDbHelper;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.playback.HistoryItem;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Desc: xfmodel 记录表操作
 */
public class XfModelDao {

    /**
     * Each method opens its database from this helper on each call, and nothing in this class
     * closes the database.
     */
    private XfModelDbHelper helper;

    public XfModelDao(Context context) {
        this.helper = XfModelDbHelper.getInstance(context);
    }

    /**
     * 将匹配记录的 updatedAt 更新为当前时间
     * @param where SQL where condition
     * @param args where arguments
     */
    private int touch(String where, String[] args) {
        // The fields run zero-padded from year down to second, so sorting updatedAt as text in
        // getAll follows time order; the return value is the number of matched rows, 0 when none
        // match.
        String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()).format(new Date());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("updatedAt", strDate);
        return db.update("xfmodel", values, where, args);
    }

    public List<HistoryItem> getAll() throws Exception {
        List<HistoryItem> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("xfmodel",
                    null, null, null, null, null, "updatedAt DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    HistoryItem item = new HistoryItem();
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    // 作品
                    String workid = cursor.getString(cursor.getColumnIndex("works"));
                    // 分段
                    String articleid = cursor.getString(cursor.getColumnIndex("bookArticle"));
                    //  专辑或子专辑ID
                    String progressId = cursor.getString(cursor.getColumnIndex("xfBookModel"));
                    // 自定义内容
                    String customText = cursor.getString(cursor.getColumnIndex("content"));

                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                    String tag = cursor.getString(cursor.getColumnIndex("tag"));

                    item.setWorks(workid);
                    // xfBookModel holds either an album ID or a model ID, as chosen in insert.
                    item.setXfBookModel(progressId);
                    item.setBookArticle(articleid);
                    item.setContent(customText);

                    item.setTitle(title);
                    item.setSubtitle(subtitle);
                    item.setTag(tag);

                    list.add(item);
                    item.setId(id);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public long insert(SpeechContent content) throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Each ID column is written only when its source object is present, and the custom text
        // only when non-empty; a skipped value is left out of the insert entirely.
        if (content.getWorks() != null) values.put("works", content.getWorks().getObjectId());
        if (!TextUtils.isEmpty(content.getCustomText())) values.put("content", content.getCustomText());
        if (content.getArticle() != null) values.put("bookArticle", content.getArticle().getObjectId());
        if (content.getProgress() != null) {
            // The album ID takes precedence: with albumId "a1" the column gets "a1", and with
            // albumId null or "" it falls back to getModelId().
            String pid = content.getProgress().albumId;
            values.put("xfBookModel", TextUtils.isEmpty(pid) ? content.getProgress().getModelId() : pid);
        }

        String title = content.getDisplayLine();
        String subtitle = content.resolveAuthor();
        // 副标题为空时，按专辑ID查找标题
        if (TextUtils.isEmpty(subtitle) && content.getProgress() != null && !TextUtils.isEmpty(content.getProgress().albumId)) {
            // The lookup runs only when an album ID exists and may still return null, which the
            // put below turns into "".
            subtitle = new AlbumDao(XichuangzhuApplication.appContext).getTitleByAlbumId(content.getProgress().albumId);
        }

        values.put("title", title);
        // Storing "" for a missing subtitle keeps such rows within the NULL-or-empty match of
        // updateEmptySubtitle.
        values.put("subtitle", subtitle == null ? "" : subtitle);
        values.put("tag", content.getTypeLabel());
        // Returns the new row ID, or -1 if SQLiteDatabase.insert fails.
        return db.insert("xfmodel", null, values);
    }


    public void clearAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where clause removes every row in the table.
        db.delete("xfmodel", null, null);
    }


    public void deleteById(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("xfmodel", "id=?", new String[]{id+""});
    }

    public boolean existsByTitle(String title) {
        if(TextUtils.isEmpty(title)){
            return false;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor =null;
        boolean flag =false;
        try {
            // Only the id column and at most one row are fetched, because the answer depends only
            // on whether any row has this title.
            cursor = db.query("xfmodel",new String[]{"id"},"title = ?",new String[]{title},null,null,null,"1");
            if(cursor!=null && cursor.moveToFirst()){
                flag = true;
            }
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return flag;
    }


    public void updateSubtitle(String title,String subtitle) {
        // Both values must be non-empty, otherwise nothing is written, so this never blanks a
        // subtitle.
        if(TextUtils.isEmpty(title)||TextUtils.isEmpty(subtitle)){
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("subtitle", subtitle);
        // Every row with this title is updated, overwriting any subtitle it already has.
        db.update("xfmodel", values, "title=?", new String[]{title});
    }

    public void updateEmptySubtitle(String title, String subtitle) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(subtitle)) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("subtitle", subtitle);
        // Unlike updateSubtitle, only rows whose subtitle is NULL or '' are filled, so an existing
        // subtitle is kept.
        db.update("xfmodel", values, "title=? AND (subtitle IS NULL OR subtitle='')", new String[]{title});
    }


    public int touchById(int id) {
        // Returns the count of rows whose id matched, 0 if none did.
        return touch("id = ?", new String[]{id + ""});
    }

    public int touchByTitle(String title) {
        // An empty or null title returns 0 without opening the database.
        if (TextUtils.isEmpty(title)) {
            return 0;
        }
        return touch("title=?",new String[]{title});
    }


}
