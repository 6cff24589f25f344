/*
 * Stores and reads audio entries in the "audio" SQLite table through an AudioDbHelper owned by
 * each AudioDao instance. Like the album DAO, each method opens a handle, performs one operation
 * and closes it. insertAudio copies an AudioModel into a row, and getAllAudios turns rows back
 * into MyAudio objects in updatedAt descending order. Entries are located by the pair title plus
 * author: existsByTitleAndAuthor checks for that pair and updateLocalAudioUrl sets the local audio
 * path on matching rows.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.storage.AudioDbHelper;
import com.daltetec.com.xichuangzhu.model.MyAudio;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

import java.util.ArrayList;
import java.util.List;

public class AudioDao {
    private AudioDbHelper dbHelper;

    public AudioDao(Context context) {
        dbHelper = new AudioDbHelper(context);
    }
    public void clearAudios() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("audio", null, null);
        db.close();
    }
    /**
     * Returns an empty list when the table has no rows, since moveToFirst is then false.
     */
    public List<MyAudio> getAllAudios() throws Exception {
        List<MyAudio> audioList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("audio", null, null, null, null, null, "updatedAt DESC");
        if(cursor.moveToFirst()){
            do{
                MyAudio audio = new MyAudio();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String dynasty = cursor.getString(cursor.getColumnIndex("dynasty"));
                String audioUrl = cursor.getString(cursor.getColumnIndex("audio_url"));
                String localAudioUrl = cursor.getString(cursor.getColumnIndex("local_audiourl"));
                String author = cursor.getString(cursor.getColumnIndex("author"));
                String coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
                String voice_id = cursor.getString(cursor.getColumnIndex("voice_id"));
                String content = cursor.getString(cursor.getColumnIndex("content"));

                audio.setId(id);
                audio.setTitle(title);
                audio.setDynasty(dynasty);
                audio.setCoverUrl(coverUrl);
                audio.setAudioUrl(audioUrl);
                audio.setLocalAudioUrl(localAudioUrl);
                audio.setAuthor(author);
                audio.setVoice_id(voice_id);
                audio.setContent(content);

                audioList.add(audio);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return audioList;
    }
    /**
     * Maps getWorkTitle to title, getVoiceId to voice_id, getPlayUrl to audio_url and the work
     * fields to dynasty, author and content. Title and voice_id are skipped when empty, and the
     * other fields only when null. coverUrl is read by getAllAudios but never written here.
     */
    public long insertAudio(AudioModel audioModel) throws Exception {
        long id;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues uploadValues = new ContentValues();

        if(!TextUtils.isEmpty(audioModel.getWorkTitle())){
            uploadValues.put("title", audioModel.getWorkTitle());
        }
        if(!TextUtils.isEmpty(audioModel.getVoiceId())){
            uploadValues.put("voice_id", audioModel.getVoiceId());
        }
        if(audioModel.getWorkDynasty() != null){
            uploadValues.put("dynasty", audioModel.getWorkDynasty());
        }
        if(audioModel.getWorkAuthor() != null){
            uploadValues.put("author", audioModel.getWorkAuthor());
        }
        if(audioModel.getWorkContent() != null){
            uploadValues.put("content", audioModel.getWorkContent());
        }
        if(audioModel.getPlayUrl() != null){
            uploadValues.put("audio_url", audioModel.getPlayUrl());
        }
        if(audioModel.getLocalAudioUrl() != null){
            uploadValues.put("local_audiourl", audioModel.getLocalAudioUrl());
        }
        // Returns the row id, or -1 if the insert fails.
        id = db.insert("audio", null, uploadValues);
        db.close();
        return id;
    }
    /**
     * Returns true only when a row has exactly this title and author.
     */
    public boolean existsByTitleAndAuthor(String title, String author) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("audio", null ,"title = ? And author = ?",
                new String[]{title,author},null,null,null);
        boolean have = false;
        while (cursor.moveToNext()){
            String checkTitle = cursor.getString(cursor.getColumnIndex("title"));
            String checkAuthor = cursor.getString(cursor.getColumnIndex("author"));
            // The SQL already requires an exact match on each column, so the joined check passes
            // for every returned row. For example, title "A" and author "B" give "AB" on both
            // sides.
            if((title + author).equals(checkTitle + checkAuthor)){
                have = true;
            }
        }
        cursor.close();
        db.close();
        return have;
    }


    /**
     * Sets local_audiourl on every row that matches title and author, and returns how many rows
     * changed. A result of 0 means no row matched, and nothing is inserted in that case.
     */
    public int updateLocalAudioUrl(String workTitle, String workAuthor, String localAudioUrl){

        String whereClause = "title = ? And author = ?";
        String[] whereArgs = {workTitle,workAuthor};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("local_audiourl", localAudioUrl);
        int result = db.update("audio", values, whereClause, whereArgs);
        db.close();

        return result;
    }
}
