/*
 * ORMLite row for the collection_works table, also Serializable, with every column stored as a
 * String. When the application text mode is "2", the collection, title, full title, author,
 * dynasty and content getters run the stored text through ChineseConverter.toTraditional and
 * return the stored text unchanged if that call throws; the id, order, work id and kind getters
 * return stored values as they are. toWorks turns a row into a LeanCloud Works reference keyed by
 * remote_id, carrying these display values.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

@DatabaseTable(tableName = "collection_works")
public class CollectionWorks implements Serializable {

    @DatabaseField(columnName = "id")
    private String id;

    @DatabaseField(columnName = "show_order")
    private String show_order;

    @DatabaseField(columnName = "work_id")
    private String work_id;

    @DatabaseField(columnName = "work_title")
    private String work_title;

    @DatabaseField(columnName = "work_full_title")
    private String work_full_title;

    @DatabaseField(columnName = "work_author")
    private String work_author;

    @DatabaseField(columnName = "work_dynasty")
    private String work_dynasty;

    @DatabaseField(columnName = "work_content")
    private String work_content;

    @DatabaseField(columnName = "collection_id")
    private String collection_id;

    @DatabaseField(columnName = "collection")
    private String collection;

    @DatabaseField(columnName = "work_kind")
    private String work_kind;

    /**
     * Holds the work's LeanCloud object id, which toWorks uses to create the Works reference.
     */
    @DatabaseField(columnName = "work_remote_id")
    private String remote_id;

    public CollectionWorks() {
    }
    public CollectionWorks(String id, String show_order, String work_id, String work_title, String work_full_title, String work_author, String work_dynasty, String work_content, String collection_id,
                           String collection, String work_kind,
                           String content, String annotation, String translation, String remoteId, String order) {
        this.id = id;
        this.show_order = show_order;
        this.work_id = work_id;
        this.work_title = work_title;
        this.work_full_title = work_full_title;
        this.work_author = work_author;
        this.work_dynasty = work_dynasty;
        this.work_content = work_content;
        this.collection_id = collection_id;
        this.collection = collection;
        this.work_kind = work_kind;
        // remoteId is stored in the work_remote_id column and is read back by toWorks.
        this.remote_id = remoteId;
    }

    public String getCollection() {
        // Conversion runs on every call rather than being cached, and on failure the stored text
        // is returned.
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
            try {
                return ChineseConverter.getInstance().toTraditional(collection);
            } catch (Exception e) {
                return collection;
            }
        } else {
            return collection;
        }
    }

    public String getCollection_id() {
        return collection_id;
    }

    public String getId() {
        return id;
    }

    public String getShow_order() {
        return show_order;
    }

    public String getWork_author() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
            try {
                return ChineseConverter.getInstance().toTraditional(work_author);
            } catch (Exception e) {
                return work_author;
            }
        } else {
            return work_author;
        }
    }

    public String getWork_content() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
            try {
                return ChineseConverter.getInstance().toTraditional(work_content);
            } catch (Exception e) {
                return work_content;
            }
        } else {
            return work_content;
        }
    }

    public String getWork_dynasty() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
            try {
                return ChineseConverter.getInstance().toTraditional(work_dynasty);
            } catch (Exception e) {
                return work_dynasty;
            }
        } else {
            return work_dynasty;
        }
    }

    public String getWork_full_title() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
            try {
                return ChineseConverter.getInstance().toTraditional(work_full_title);
            } catch (Exception e) {
                return work_full_title;
            }
        } else {
            return work_full_title;
        }
    }

    public String getWork_id() {
        return work_id;
    }

    public String getWork_kind() {
        return work_kind;
    }

    public String getWork_title() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
            try {
                return ChineseConverter.getInstance().toTraditional(work_title);
            } catch (Exception e) {
                return work_title;
            }
        } else {
            return work_title;
        }
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    public void setWork_author(String work_author) {
        this.work_author = work_author;
    }

    public void setWork_content(String work_content) {
        this.work_content = work_content;
    }

    public void setWork_dynasty(String work_dynasty) {
        this.work_dynasty = work_dynasty;
    }

    public void setWork_full_title(String work_full_title) {
        this.work_full_title = work_full_title;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    public void setWork_title(String work_title) {
        this.work_title = work_title;
    }

    public Works toWorks() {
    	Works works = null;
    	try {
			// createWithoutData builds a Works bound to remote_id without fetching it; if it
			// throws, works stays null.
			works = LCObject.createWithoutData(Works.class, remote_id);
		} catch (LCException e) {
			e.printStackTrace();
		}
        // With a null works the first setter throws and the exception is swallowed, so the method
        // returns null; a non-numeric work_id stops only at setLocalWorkId, after the text fields
        // are set.
        try {
	        // The display getters are used, so a works built in text mode "2" carries converted
	        // title, author, dynasty and content.
	        works.setTitle(getWork_title());
	        works.setAuthor(getWork_author());
	        works.setDynasty(getWork_dynasty());
	        works.setContent(getWork_content());
	        works.setKind(getWork_kind());
	        works.setLocalWorkId(Integer.parseInt(getWork_id()));
        } catch (Exception ignored) {

        }
        return works;
    }
}
