/*
 * Wraps the LeanCloud BookArticle record. Its getters return the "Tr" variant of title, content,
 * HTML and annotation when the text mode is "2" and that variant is non-empty, and the plain field
 * otherwise. It also exposes the parent Book and linked Works pointers, and keeps a key and key
 * title as plain Java fields outside the record's data.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.List;

@LCClassName("BookArticle")
public class BookArticle extends LCObject {

    /**
     * These two are set only through setKey and setKeyTitle and are never put into the record's
     * fields by this class.
     */
    private String keyTitle;
    private String key;

    public String getAnnotation() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("annotationTr"))){
            return getString("annotationTr");
        }
        return getString("annotation");
    }

    /**
     * Uses authorsTr in mode "2" when that list is non-empty, otherwise authors. A single name is
     * returned as is, and several give the first name plus 等, so ["A", "B"] becomes "A等". A
     * missing or empty list gives an empty string.
     */
    public String getAuthor() {
        List<String> data;
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && getList("authorsTr") != null && !getList("authorsTr").isEmpty()){
            data = getList("authorsTr");
        } else {
            data = getList("authors");
        }

        if (data != null && data.size() > 0) {
            if (data.size() > 1) {
                return data.get(0) + "等";
            } else {
                return data.get(0);
            }
        }

        return "";
    }

    public Book getBook() {
        return getLCObject("book");
    }

    public String getContent() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("contentTr"))){
            return getString("contentTr");
        }
        return getString("content");
    }

    public String getHtml() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("htmlTr"))){
            return getString("htmlTr");
        }
        return getString("html");
    }

    public String getHtmlOri() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("originalHtmlTr"))){
            return getString("originalHtmlTr");
        }
        return getString("originalHtml");
    }

    public String getKey() {
        return key;
    }

    public String getKeyTitle() {
        return keyTitle;
    }

    public String getKind() {
        return getString("kind");
    }

    public String getOriginAuthor() {
        return getString("originalAuthor");
    }

    public String getOriginContent() {
        return getString("originalWorkContent");
    }

    public String getTitle() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("titleTr"))){
            return getString("titleTr");
        }
        return getString("title");
    }

    public String getWorkKind() {
        return getString("workKind");
    }

    public Works getWorks() {
        return getLCObject("work");
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyTitle(String keyTitle) {
        this.keyTitle = keyTitle;
    }
}
