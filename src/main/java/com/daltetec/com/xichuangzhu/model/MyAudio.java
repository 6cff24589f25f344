/*
 * Plain holder for an audio item: display text for title, author, dynasty and content, a cover, a
 * voice id, and both a remote and a local audio address.
 */
package com.daltetec.com.xichuangzhu.model;

public class MyAudio {

    /**
     * Every string field starts empty, so getters return empty text until a setter stores
     * something else, and id defaults to 0.
     */
    private String coverUrl = "";
    private int id;
    private String title = "";
    private String dynasty = "";
    private String author = "";
    /**
     * audioUrl and localAudioUrl are independent fields; nothing here keeps them in step or
     * chooses between them.
     */
    private String audioUrl = "";
    private String localAudioUrl = "";
    private String content = "";
    private String voice_id = "";

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDynasty() {
        return dynasty;
    }

    public int getId() {
        return id;
    }

    public String getLocalAudioUrl() {
        return localAudioUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVoice_id() {
        return voice_id;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocalAudioUrl(String localAudioUrl) {
        this.localAudioUrl = localAudioUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVoice_id(String voice_id) {
        this.voice_id = voice_id;
    }
}
