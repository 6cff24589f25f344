/*
 * Holds one row of the local ORMLite "works" table, where most text columns have a paired "_tr"
 * column. Display getters for dynasty, author, kind label, intro, annotation, translation,
 * appreciation and master comment check the app-wide text mode: when it is "2" they pass the
 * stored text through ChineseConverter, and on any converter error they return the stored text
 * unchanged. toWorks builds a full LeanCloud Works object from the row, reusing the server id when
 * there is one. toWorksListItem builds a lighter Works for lists, with the content cut to a fixed
 * length.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

/**
 * Field names mirror the column names, so a renamed column needs only its columnName changed, not
 * the Java field.
 */
@DatabaseTable(tableName = "works")
public class LocalWorks implements Serializable {

	@DatabaseField(columnName = "id")
	private String id;

	@DatabaseField(columnName = "title")
	private String title;

	@DatabaseField(columnName = "title_tr")
	private String title_tr;

	@DatabaseField(columnName = "dynasty")
	private String dynasty;

	@DatabaseField(columnName = "dynasty_tr")
	private String dynasty_tr;

	@DatabaseField(columnName = "author")
	private String author;

	@DatabaseField(columnName = "author_tr")
	private String author_tr;

	@DatabaseField(columnName = "kind")
	private String kind;

	@DatabaseField(columnName = "kind_cn")
	private String kind_cn;

	@DatabaseField(columnName = "kind_cn_tr")
	private String kind_cn_tr;

	@DatabaseField(columnName = "content")
	private String content;

	@DatabaseField(columnName = "content_tr")
	private String content_tr;

	@DatabaseField(columnName = "intro")
	private String intro;

	@DatabaseField(columnName = "intro_tr")
	private String intro_tr;

	@DatabaseField(columnName = "foreword")
	private String foreword;

	@DatabaseField(columnName = "foreword_tr")
	private String foreword_tr;

	@DatabaseField(columnName = "annotation")
	private String annotation;

	@DatabaseField(columnName = "annotation_tr")
	private String annotation_tr;

	@DatabaseField(columnName = "master_comment")
	private String master_comment;

	@DatabaseField(columnName = "master_comment_tr")
	private String master_comment_tr;

	@DatabaseField(columnName = "appreciations")
	private String appreciations;

	@DatabaseField(columnName = "appreciations_tr")
	private String appreciations_tr;

	@DatabaseField(columnName = "translation")
	private String translation;

	@DatabaseField(columnName = "translation_tr")
	private String translation_tr;

	@DatabaseField(columnName = "author_remote_id")
	private String author_remote_id;

	@DatabaseField(columnName = "remote_id")
	private String remote_id;

	@DatabaseField(columnName = "author_id")
	private String author_id;

	@DatabaseField(columnName = "author_works_count")
	private String author_works_count;

	@DatabaseField(columnName = "baidu_wiki")
	private String baidu_wiki;

	@DatabaseField(columnName = "layout")
	private String layout;

	/**
	 * Stored as a long and handed to new Date in toWorks, so it is read as milliseconds since the
	 * epoch; getCreated_at returns this same value.
	 */
	@DatabaseField(columnName = "highlighted_at")
	private long highlighted_at;

	/**
	 * Counts are stored as text columns; getPostsCountInt and getAuthorWorksCountInt turn them
	 * into numbers through parseCount.
	 */
	@DatabaseField(columnName = "posts_count")
	private String posts_count;

	@DatabaseField(columnName = "show_order")
	private int show_order;

	/**
	 * Text mode is re-read on every call, so a change of mode shows on the next call without
	 * reloading the row.
	 */
	public String getMasterComment() {
		if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
			try {
				return ChineseConverter.getInstance().convert(master_comment);
			} catch (Exception e) {
				return master_comment;
			}
		}
		return master_comment;
	}

	public String getMasterComment_tr() {
		return master_comment_tr;
	}

	public String getAuthor_remote_id() {
		return author_remote_id;
	}

	public String getRemoteId() {
		return remote_id;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public String getTranslation_tr() {
		return translation_tr;
	}

	public String getTranslation() {
		if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
			try {
				return ChineseConverter.getInstance().convert(translation);
			} catch (Exception e) {
				return translation;
			}
		}
		return translation;
	}

	public String getAppreciations_tr() {
		return appreciations_tr;
	}

	public String getAppreciation() {
		if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
			try {
				return ChineseConverter.getInstance().convert(appreciations);
			} catch (Exception e) {
				return appreciations;
			}
		}
		return appreciations;
	}

	public String getAnnotation_tr() {
		return annotation_tr;
	}

	public String getAnnotation() {
		if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
			try {
				return ChineseConverter.getInstance().convert(annotation);
			} catch (Exception e) {
				return annotation;
			}
		}
		return annotation;
	}

	public String getForeword_tr() {
		return foreword_tr;
	}

	public String getForeword() {
		return foreword;
	}

	public String getIntro_tr() {
		return intro_tr;
	}

	public String getLayout() {
		return layout;
	}

	public long getCreated_at() {
		return highlighted_at;
	}

	public String getIntro() {
		if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
			try {
				return ChineseConverter.getInstance().convert(intro);
			} catch (Exception e) {
				return intro;
			}
		}
		return intro;
	}

	public String getAuthorWorksCount() {
		return author_works_count;
	}

	/**
	 * Null, empty and non-numeric text all give 0, and surrounding spaces are trimmed first: " 12
	 * " gives 12, while "12a" gives 0.
	 */
	private static int parseCount(String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception ignored) {
			return 0;
		}
	}

	public int getPostsCountInt() {
		return parseCount(posts_count);
	}

	public int getAuthorWorksCountInt() {
		return parseCount(author_works_count);
	}

	public String getBaidu_wiki() {
		return baidu_wiki;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDynasty() {
		if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
			try {
				return ChineseConverter.getInstance().convert(dynasty);
			} catch (Exception e) {
				return dynasty;
			}
		}
		return dynasty;

	}

	public String getAuthor() {
		if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
			try {
				return ChineseConverter.getInstance().convert(author);
			} catch (Exception e) {
				return author;
			}
		}
		return author;

	}

	public String getAuthor_tr() {
		return author_tr;
	}

	public String getKind() {
		return kind;
	}

	public String getKind_cn() {
		if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
			try {
				return ChineseConverter.getInstance().convert(kind_cn);
			} catch (Exception e) {
				return kind_cn;
			}
		}
		return kind_cn;

	}

	public String getContent() {
		return content;
	}

	/**
	 * Unlike the mode-checked getters, this converts the simplified title on every call regardless
	 * of text mode and does not read the stored title_tr column; on a converter error it returns
	 * the title unchanged.
	 */
	public String getTitle_tr() {
		try {
			return ChineseConverter.getInstance().convert(title);
		} catch (Exception e) {
			return title;
		}
	}

	/**
	 * Maximum number of characters of content copied into a list item by toWorksListItem.
	 */
	private static final int LIST_CONTENT_SNIPPET_MAX = 160;

	public void setId(String id) {
		this.id = id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitle_Tr(String title_tr) {
		this.title_tr = title_tr;
	}

	public void setDynasty(String dynasty) {
		this.dynasty = dynasty;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthor_tr(String author_tr) {
		this.author_tr = author_tr;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Like getTitle_tr, this converts the main content on every call, whatever the text mode, and
	 * does not read content_tr.
	 */
	public String getContent_tr() {
		try {
			return ChineseConverter.getInstance().convert(content);
		} catch (Exception e) {
			return content;
		}
	}

	public void setContent_tr(String content_tr) {
		this.content_tr = content_tr;
	}

	public void setAuthor_remote_id(String author_remote_id) {
		this.author_remote_id = author_remote_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	/**
	 * Starts from a pointer-style Works carrying remote_id when that id is non-empty, otherwise
	 * from a new Works. Fields are then copied in order inside one try block, so an exception
	 * part-way leaves the later fields unset while still returning the object.
	 */
	public Works toWorks() {
		Works works = null;
		try {
			if (remote_id != null && !remote_id.isEmpty()) {
				works = LCObject.createWithoutData(Works.class, remote_id);
			}
		} catch (LCException e) {
			e.printStackTrace();
		}
		if (works == null) {
			works = new Works();
		}
		// The author pointer and the local id are set in their own try blocks, so a failure there,
		// such as a non-numeric id, leaves the other fields set.
		try {
			works.setForeword(getForeword());
			works.setTitle(getTitle());
			works.setTitleTr(getTitle_tr());
			works.setBaidu_wiki(baidu_wiki);
			try {
				// createWithoutData is wrapped on its own so that a bad author id skips only the
				// author pointer; the plain author id is still set on the next lines.
				works.put("author", LCObject.createWithoutData(Authors.class, this.author_remote_id));
			} catch (Exception ignore) {
			}
			// Dynasty, author, intro, annotation, translation, appreciation and master comment go
			// through their getters and are converted when text mode is "2"; kind_cn and layout
			// are copied as stored.
			works.setAuthor(getAuthor());
			works.setAuthorId(this.author_remote_id);
			works.setAuthorWorks(author_works_count);
			works.setDynasty(getDynasty());
			works.setKind_cn(kind_cn);
			works.setKind(kind);
			works.setContent(getContent());
			works.setContentTr(getContent_tr());
			works.setIntro(getIntro());
			works.setLayout(layout);
			works.setCreated_at(new Date(highlighted_at));
			works.setAnnotation(getAnnotation());
			works.setTranslation(getTranslation());
			works.setAppreciation(getAppreciation());
			works.setMasterComment(getMasterComment());
			// The posts count is put as a number, so an empty or non-numeric column is stored as
			// 0.
			works.put("posts_count", getPostsCountInt());
			try {
				// The local id is parsed to int here; a non-numeric id leaves the local id unset
				// without affecting any other field.
				works.setLocalWorkId(Integer.parseInt(id));
			} catch (Exception ignore) {
			}
		} catch (Exception ignore) {
		}
		return works;
	}

	/**
	 * All fields are set in one try block with the id parse last, so a non-numeric id still leaves
	 * every other field filled in.
	 */
	public Works toWorksListItem() {
		Works works = new Works();
		try {
			works.setTitle(getTitle());
			works.setTitleTr(getTitle_tr());
			works.setAuthor(getAuthor());
			works.setAuthorTr(getAuthor_tr());
			works.setDynasty(getDynasty());
			works.setDynastyTr(dynasty_tr);
			works.setKind_cn(kind_cn);
			works.setKind(kind);
			// Cuts long content to the first 160 characters: 200 characters give the first 160,
			// while text of 160 or fewer, or null, is passed through as it is.
			String content = getContent();
			works.setContent(content != null && content.length() > LIST_CONTENT_SNIPPET_MAX
					? content.substring(0, LIST_CONTENT_SNIPPET_MAX) : content);
			works.setContentTr(getContent_tr());
			// An empty or null id skips the parse, so the local work id stays at the value a new
			// Works starts with.
			if (!TextUtils.isEmpty(id)) {
				works.setLocalWorkId(Integer.parseInt(id));
			}
		} catch (Exception ignore) {
		}
		return works;
	}
}
