/*
 * A Parcelable record of one book, handed between screens of the reader. The Parcel constructor
 * reads the nine fields in exactly the order writeToParcel writes them, and the boolean travels as
 * a byte. Adding, removing or reordering a field means changing both places in step; otherwise
 * every later field is read from the wrong slot.
 */
package com.fenrerex.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book opened in the text reader (a local file: its path is the id and the cover).
 */
public class CollBookBean implements Parcelable {
    private String _id;
    private String title;
    private String author;
    private String shortIntro;
    private String cover;
    private String updated;
    private String lastRead;
    private String lastChapter;
    private boolean isLocal;

    public CollBookBean() {
    }

    /**
     * The read order must match writeToParcel field for field. A Parcel carries no field names,
     * only positions.
     */
    protected CollBookBean(Parcel in) {
        _id = in.readString();
        title = in.readString();
        author = in.readString();
        shortIntro = in.readString();
        cover = in.readString();
        updated = in.readString();
        lastRead = in.readString();
        lastChapter = in.readString();
        // Any non-zero byte reads back as true, which mirrors the 1 or 0 written in writeToParcel.
        isLocal = in.readByte() != 0;
    }

    /**
     * The platform finds this CREATOR by its name to rebuild objects, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<CollBookBean> CREATOR = new Creator<CollBookBean>() {
        @Override
        public CollBookBean createFromParcel(Parcel in) {
            return new CollBookBean(in);
        }

        @Override
        public CollBookBean[] newArray(int size) {
            return new CollBookBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(shortIntro);
        dest.writeString(cover);
        dest.writeString(updated);
        dest.writeString(lastRead);
        dest.writeString(lastChapter);
        dest.writeByte((byte) (isLocal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    public String get_id() { return _id; }
    public void set_id(String _id) { this._id = _id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getShortIntro() { return shortIntro; }
    public void setShortIntro(String shortIntro) { this.shortIntro = shortIntro; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getUpdated() { return updated; }
    public void setUpdated(String updated) { this.updated = updated; }
    public String getLastRead() { return lastRead; }
    public void setLastRead(String lastRead) { this.lastRead = lastRead; }
    public String getLastChapter() { return lastChapter; }
    public void setLastChapter(String lastChapter) { this.lastChapter = lastChapter; }
    public boolean isLocal() { return isLocal; }
    public void setLocal(boolean local) { isLocal = local; }
}
