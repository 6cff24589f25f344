/*
 * Holds one serializable advertisement entry: a kind code, default and landscape image URLs with
 * their cached file names, a display time, and one id or URL for each possible destination. The
 * class only stores values. Nothing in it ties a kind to a destination field, and displaySeconds
 * is the one method that derives anything.
 */
package com.daltetec.com.xichuangzhu.model;

import java.io.Serializable;

/**
 * Every field is a String or an int, so default Java serialization covers the whole object.
 */
public class AdversModel implements Serializable{

    /**
     * No meaning is assigned to kind in this class; setKind accepts any int.
     */
    private int kind;
    private String image;
    private String postId;
    private String postCollectionId;
    private String url;
    private String topicId;
    private String quizId;
    private String xtAlbumId;
    /**
     * Exposed through getWorkCollectionId and setWorkCollectionId rather than accessors named
     * after the field.
     */
    private int collectionId;
    private int collectionKindId;
    private String bookId;
    private String listId;
    /**
     * Pairs with image, just as fileNameH pairs with imageH.
     */
    private String fileName;
    /** The landscape image of tablets and its cached file name. */
    private String imageH;
    private String fileNameH;
    /** How long the launch image shows; 0 means the default of 3 seconds. */
    private int seconds;

    public String getImageH() {
        return imageH;
    }

    public void setImageH(String imageH) {
        this.imageH = imageH;
    }

    public String getFileNameH() {
        return fileNameH;
    }

    public void setFileNameH(String fileNameH) {
        this.fileNameH = fileNameH;
    }

    /**
     * The raw stored value, which may be 0 or negative; displaySeconds applies the default.
     */
    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    /**
     * Any value of 0 or below falls back to 3: seconds 5 gives 5, 0 gives 3, and -2 gives 3.
     */
    public int displaySeconds() {
        return seconds > 0 ? seconds : 3;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getCollectionKindId() {
        return collectionKindId;
    }

    public void setCollectionKindId(int collectionKindId) {
        this.collectionKindId = collectionKindId;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    /**
     * Reads and writes the collectionId field under a different name.
     */
    public int getWorkCollectionId() {
        return collectionId;
    }

    public void setWorkCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public String getXtAlbumId() {
        return xtAlbumId;
    }

    public void setXtAlbumId(String xtAlbumId) {
        this.xtAlbumId = xtAlbumId;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostCollectionId() {
        return postCollectionId;
    }

    public void setPostCollectionId(String postCollectionId) {
        this.postCollectionId = postCollectionId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        // Prints the fields up to fileName; imageH, fileNameH and seconds are left out, and the
        // two int collection fields are quoted like the strings.
        return "AdversModel{" +
                "kind=" + kind +
                ", image='" + image + '\'' +
                ", postId='" + postId + '\'' +
                ", postCollectionId='" + postCollectionId + '\'' +
                ", url='" + url + '\'' +
                ", topicId='" + topicId + '\'' +
                ", quizId='" + quizId + '\'' +
                ", xtAlbumId='" + xtAlbumId + '\'' +
                ", collectionId='" + collectionId + '\'' +
                ", collectionKindId='" + collectionKindId + '\'' +
                ", bookId='" + bookId + '\'' +
                ", listId='" + listId + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
