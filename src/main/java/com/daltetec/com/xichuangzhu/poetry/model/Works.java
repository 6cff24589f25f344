/*
 * Wraps a LeanCloud Work record. For most text fields it picks between a base key and its
 * Tr-suffixed key, returning the Tr value when the application's text mode is "2" and that value
 * is non-empty. Title and content first consult a font group saved in ObjectPrefs, whose font can
 * force one variant regardless of mode. Static helpers turn result maps into Works, drop entries
 * without text, and build hot-list request parameters. AI texts may sit under several key
 * spellings, so readers scan them in order while setters write one spelling.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@LCClassName("Work")
public class Works extends LCObject {

    private int workId;
    private String hiLightContent;
    private boolean isLiked = false;
    String authorWorksCount;
    String authorId;
    /**
     * Cache for getAppreciation. Once it holds a non-empty list, that list is returned without
     * re-reading the record, so later changes to the appreciation fields are not seen by this
     * instance.
     */
    private List<Appreciation> appreciationList = null;//赏析

    /**
     * Keys come in pairs, with the base key at even positions and its Tr variant at odd positions.
     * In mode "2" every odd key is tried before any even key; otherwise only even keys are tried.
     * For example, with (a, aTr, b, bTr) in mode "2" and only b set, aTr, bTr and a are empty, so
     * b is returned. It returns an empty string when no key has text.
     */
    private String firstFanjianText(String... keys) {
        if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())) {
            for (int i = 1; i < keys.length; i += 2) {
                String value = getString(keys[i]);
                if (!TextUtils.isEmpty(value)) return value;
            }
        }
        for (int i = 0; i < keys.length; i += 2) {
            String value = getString(keys[i]);
            if (!TextUtils.isEmpty(value)) return value;
        }
        return "";
    }

    /**
     * Returns the first value that is a non-empty String, or null. Numbers and other types are
     * skipped, which is why callers read numeric fields straight from the map.
     */
    private static String firstString(Map params, String... keys) {
        for (String key : keys) {
            Object value = params.get(key);
            if (value instanceof String && !((String) value).isEmpty()) {
                return (String) value;
            }
        }
        return null;
    }

    /**
     * The tr flag is true only in text mode "2". It is left out entirely when the application
     * instance is not yet available.
     */
    public static Map<String, Object> hotWorksParams(int page, int perPage) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        if (XichuangzhuApplication.getInstance() != null) {
            params.put("tr", "2".equals(XichuangzhuApplication.getInstance().getTextMode()));
        }
        return params;
    }

    /**
     * The object id is taken from remote_id, then objectId, then id. With an id the work becomes a
     * pointer to that existing record; otherwise it is a new unsaved object. Non-map items are
     * skipped, and a map whose conversion throws is logged and dropped, so the result can be
     * shorter than the input.
     */
    public static List<Works> mapToWorks(List<?> mapList) {
        List<Works> works = new ArrayList<>();
        if (mapList == null) return works;
        for (Object item : mapList) {
            if (!(item instanceof Map)) continue;
            Map params = (Map) item;
            try {
                Object remoteId = params.get("remote_id");
                if (!(remoteId instanceof String) || ((String) remoteId).isEmpty()) {
                    remoteId = params.get("objectId");
                }
                if (!(remoteId instanceof String) || ((String) remoteId).isEmpty()) {
                    remoteId = params.get("id");
                }
                Works work;
                if (remoteId instanceof String && !((String) remoteId).isEmpty()) {
                    work = LCObject.createWithoutData(Works.class, (String) remoteId);
                } else {
                    work = new Works();
                }

                // Highlighted values win over plain ones. Title and content are always written,
                // even as null, while the optional fields below are written only when present.
                work.setTitle(firstString(params, "highlightTitle", "title"));
                String titleTr = firstString(params, "titleTr");
                if (titleTr != null) work.setTitleTr(titleTr);

                work.setContent(firstString(params, "highlightContent", "content"));
                // When no contentTr is supplied, the highlighted content is also stored as
                // contentTr, so mode "2" still shows the highlight.
                String contentTr = firstString(params, "contentTr", "highlightContent");
                if (contentTr != null) work.setContentTr(contentTr);
                String highlightContent = firstString(params, "highlightContent");
                if (highlightContent != null) work.setHiLightContent(highlightContent);

                Object score = params.get("score");
                if (score instanceof Number) {
                    work.put("searchScore", ((Number) score).doubleValue());
                }

                Object postsCount = params.get("postsCount");
                // Accepts both the camelCase and snake_case spelling of the count; only numeric
                // values are stored.
                if (postsCount == null) postsCount = params.get("posts_count");
                if (postsCount instanceof Number) {
                    work.put("postsCount", ((Number) postsCount).intValue());
                }

                String dynasty = firstString(params, "dynasty");
                // A non-string dynasty, such as a number, is stored as its text form instead of
                // being dropped.
                if (dynasty == null && params.get("dynasty") != null) {
                    dynasty = String.valueOf(params.get("dynasty"));
                }
                if (dynasty != null) work.setDynasty(dynasty);
                String dynastyTr = firstString(params, "dynastyTr");
                if (dynastyTr != null) work.setDynastyTr(dynastyTr);

                work.setAuthor(firstString(params, "authorName", "author"));
                String authorTr = firstString(params, "authorNameTr");
                if (authorTr != null) work.setAuthorTr(authorTr);

                Object workId = params.get("localId");
                // The result's localId is stored under the record key workId, which getLocalWorkId
                // reads back.
                if (workId instanceof Number) work.setLocalWorkId(((Number) workId).intValue());

                Object kind = params.get("kind");
                if (kind != null) work.setKind(String.valueOf(kind));
                Object kindCn = params.get("kindCN");
                if (kindCn == null) kindCn = params.get("kind_cn");
                if (kindCn != null) work.setKind_cn(String.valueOf(kindCn));
                Object layout = params.get("layout");
                if (layout != null) work.setLayout(String.valueOf(layout));

                works.add(work);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return works;
    }

    /**
     * Builds a new list holding only non-null works that have some displayable text; a null input
     * gives an empty list.
     */
    public static List<Works> presentable(List<Works> works) {
        List<Works> result = new ArrayList<>();
        if (works == null) return result;
        for (Works work : works) {
            if (work != null && work.hasDisplayableText()) {
                result.add(work);
            }
        }
        return result;
    }

    public static List<Works> presentableHotWorks(List<Works> works) {
        return presentable(works);
    }

    public boolean hasDisplayableText() {
        // Checks the mode-selected title and content first, then the raw title and content keys in
        // both variants. A work therefore counts as displayable if any of them has text, even when
        // the selected variant is empty.
        return !StringUtils.isBlank(getTitle())
            || !StringUtils.isBlank(getContent())
            || !TextUtils.isEmpty(getString("title"))
            || !TextUtils.isEmpty(getString("titleTr"))
            || !TextUtils.isEmpty(getString("content"))
            || !TextUtils.isEmpty(getString("contentTr"));
    }

    public boolean hasRawBody() {
        // Unlike hasDisplayableText, titles are ignored here: the result is true only when body
        // text exists in either variant.
        return !TextUtils.isEmpty(getString("content")) || !TextUtils.isEmpty(getString("contentTr"));
    }

    private void putAiText(String simpleKey, String traditionalKey, String value) {
        // Empty values are ignored, so an existing text is never overwritten with a blank. The
        // target is the Tr key in mode "2" and the base key otherwise.
        if (TextUtils.isEmpty(value)) return;
        String key = XichuangzhuApplication.getInstance() != null
            && "2".equals(XichuangzhuApplication.getInstance().getTextMode())
            ? traditionalKey : simpleKey;
        put(key, value);
    }

    public void clearAiTranslation() {
        // Blanks every spelling in both variants. getAiTranslation returns whichever spelling is
        // first non-empty, so clearing only one would let an older spelling show through.
        put("translationAi", "");
        put("translationAiTr", "");
        put("aiTranslation", "");
        put("aiTranslationTr", "");
        put("translationAI", "");
        put("translationAITr", "");
    }

	public String getContent() {
		// A saved font group decides first: a font needing one variant forces content or contentTr
		// regardless of mode, even if that field is empty. Without a group, or if reading it
		// throws, the mode-based choice below is used.
		String groupStr = (String)ObjectPrefs.getObject(XichuangzhuApplication.appContext,"FONT_GROUP_MODEL_POETRY");
		try {
            FontGroup group = (FontGroup) LCObject.parseLCObject(groupStr);
            if (group != null) {
                Font font = group.getFont();
                // needSimple is checked before needTradtional, so a font reporting both gets the
                // base content.
                if (font.needSimple()) {
                    return getString("content");
                }
                if (font.needTradtional()) {
                    return getString("contentTr");
                }
                if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("contentTr"))){
					return getString("contentTr");
				}
                return getString("content");
            }

		} catch (Exception e) {
            e.printStackTrace();
        }
		if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("contentTr"))){
			return getString("contentTr");
		}
		return getString("content");
	}

	public String getHiLightContent() {
		return hiLightContent;
	}

	public void setHiLightContent(String hiLightContent) {
		this.hiLightContent = hiLightContent;
	}

	public boolean isLiked() {
		return isLiked;
	}

	public void setLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}

	public String getTitle() {
		// Applies the same font-group-then-mode selection as getContent, here to title and
		// titleTr.
		String groupStr = (String)ObjectPrefs.getObject(XichuangzhuApplication.appContext,"FONT_GROUP_MODEL_POETRY");
		try {
            FontGroup group = (FontGroup) LCObject.parseLCObject(groupStr);
            if (group != null) {
                Font font = group.getFont();
                if (font.needSimple()) {
                    return getString("title");
                }
                if (font.needTradtional()) {
                    return getString("titleTr");
                }
                if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("titleTr"))){
					return getString("titleTr");
				}
                return getString("title");
            }
		} catch (Exception e) {
            e.printStackTrace();
        }
		if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("titleTr"))){
			return getString("titleTr");
		}
		return getString("title");
	}

	public String getIntro(){
		// Uses the same pattern as the getters below: the Tr key in mode "2" when it is non-empty,
		// otherwise the base key.
		if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("introTr"))){
			return getString("introTr");
		}
		return getString("intro");
	}
	public String getCover() {
		return getString("cover");
	}
	public String getBaidu_wiki() {
		return getString("baiduWiki");
	}

	public void setBaidu_wiki(String baidu_wiki) {
		put("baiduWiki", baidu_wiki);
	}

	public String getKind_cn() {
		return getString("kindCN");
	}
	public String getKind() {
		return getString("kind");
	}
	public String getLayout() {
		return getString("layout");
	}
	public long getCreated_at() {
        // A missing highlightedAt yields the current time, so the value differs from call to call
        // for such works.
        Date date = getDate("highlightedAt");
        if(date==null){
            date = new Date();
        }
		return date.getTime();
	}

	public String getAuthor() {
		if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("authorNameTr"))){
			return getString("authorNameTr");
		}
		return getString("authorName");
	}
	public String getDynastyAuthorLabel() {
		// Combines the mode-selected dynasty and author.
		return StringUtils.formatWithAuthor(getDynasty(), getAuthor());
	}
	public String getMasterComment() {
		if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("masterCommentTr"))){
			return getString("masterCommentTr");
		}
		return getString("masterComment");
	}
	public String getDynasty() {
		if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("dynastyTr"))){
			return getString("dynastyTr");
		}
		return getString("dynasty");
	}
	public String getForeword() {
		if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("forewordTr"))){
			return getString("forewordTr");
		}
		return getString("foreword");
	}
	public String getAnnotation() {
		if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("annotationTr"))){
			return getString("annotationTr");
		}
		return getString("annotation");
	}

	public String getTranslation(){
		if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("translationTr"))){
			return getString("translationTr");
		}
		return getString("translation");
	}

    public String getAiTranslation() {
        // Tries three spellings of the AI translation, each as a base/Tr pair, in the order
        // firstFanjianText defines.
        return firstFanjianText("translationAi", "translationAiTr",
            "aiTranslation", "aiTranslationTr", "translationAI", "translationAITr");
    }

    public void setAiTranslation(String text) {
        // Writes the first spelling in the read order, so in either mode the new text takes
        // priority over older values stored under the other spellings.
        putAiText("translationAi", "translationAiTr", text);
    }

    public String getAiAnnotation() {
        return firstFanjianText("annotationAi", "annotationAiTr",
            "aiAnnotation", "aiAnnotationTr", "annotationAI", "annotationAITr");
    }

    public void setAiAnnotation(String text) {
        putAiText("annotationAi", "annotationAiTr", text);
    }

    public String getAiAppreciation() {
        // Here the upper-case AI spelling comes first, matching the key setAiAppreciation writes.
        return firstFanjianText("appreciationAI", "appreciationAITr",
            "appreciationAi", "appreciationAiTr", "aiAppreciation", "aiAppreciationTr");
    }

    public void setAiAppreciation(String text) {
        putAiText("appreciationAI", "appreciationAITr", text);
    }

    public List<Appreciation> getAppreciation() {
        // Resolution runs in three steps: the cached list, then a JSON string under appreciations
        // (or appreciationsTr in mode "2" when set) parsed by Gson. When no string is present, the
        // same keys are read as a list of maps and converted with Appreciation.convertToApp.
        if(appreciationList!=null && appreciationList.size()>0){
            return appreciationList;
        }
        String appreciationJson;
        if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("appreciationsTr"))){
            appreciationJson = getString("appreciationsTr");
        } else {
            appreciationJson = getString("appreciations");
        }
        if(TextUtils.isEmpty(appreciationJson)){
            try {
                List<Map> appList;
                // The Tr list wins whenever it exists, even if empty, whereas the string branch
                // above needs a non-empty Tr value.
                if (XichuangzhuApplication.getInstance().getTextMode().equals("2") && getList("appreciationsTr") != null) {
                    appList = getList("appreciationsTr");
                } else {
                    appList = getList("appreciations");
                }
                // An empty converted list is stored, but because the cache check needs size
                // greater than zero, the record is read again on the next call.
                appreciationList = Appreciation.convertToApp(appList);
                return appreciationList;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            appreciationList = new Gson().fromJson(appreciationJson, new TypeToken<List<Appreciation>>(){}.getType());
            return appreciationList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 取纯文本赏析 appreciation，繁体模式下优先 appreciationTr。
     */
    public String getAppreciationText() {
        return firstFanjianText("appreciation", "appreciationTr");
    }

	public String getAuthorDesc(){
		if(XichuangzhuApplication.getInstance().getTextMode().equals("2") && !TextUtils.isEmpty(getString("authorDescTr"))){
			return getString("authorDescTr");
		}
		return getString("authorDesc");
	}
	public int getLocalWorkId() {
		return getInt("workId");
	}

	public void setLocalWorkId(int workId) {
		put("workId", workId);
	}

	public void setTitle(String title) {
        put("title", title);
    }
    public void setTitleTr(String title) {
        put("titleTr", title);
    }
    public void setIntro(String intro) {
        put("intro", intro);
    }
    public void setContent(String content) {
        put("content", content);
    }
    public void setContentTr(String content) {
        put("contentTr", content);
    }
    public void setCreated_at(Date created_at) {
        put("highlightedAt", created_at);
    }
    public void setAuthor(String author) {
        put("authorName", author);
    }
    public void setAuthorTr(String author) {
        put("authorNameTr", author);
    }
    public void setMasterComment(String masterComment) {
        put("masterComment", masterComment);
    }
    public void setDynasty(String dynasty) {
        put("dynasty", dynasty);
    }
    public void setDynastyTr(String dynasty) {
        put("dynastyTr", dynasty);
    }
    public void setForeword(String foreword) {
        put("foreword", foreword);
    }
    public void setAnnotation(String annotation) {
        put("annotation", annotation);
    }
    public void setTranslation(String translation) {
        put("translation", translation);
    }
    public void setAppreciation(String appreciation) {
        // Writes the key that getAppreciation parses as JSON, but the cached list is not cleared,
        // so a previously parsed non-empty list still wins on this instance.
        put("appreciations", appreciation);
    }
    public void setAuthorDesc(String authorDesc) {put("authorDesc", authorDesc);}
    public void setAuthorDescTr(String authorDesc) {put("authorDescTr", authorDesc);}
	public void setLayout(String layout) {
		put("layout",layout);
	}
	public void setKind(String kind) {
		put("kind",kind);
	}
	public void setKind_cn(String kindCn) {
		put("kindCN",kindCn);
	}

	public Authors getObjectAuthor() {
		// Returns the author pointer only when it is already an Authors instance; any other object
		// type gives null instead of a cast error.
		if(getLCObject("author") instanceof  Authors){
			return (Authors) getLCObject("author");
		}
		return null;
	}

	public void setAuthorId(String authorId) {
		// authorId and authorWorksCount are plain fields set by callers and are never read from or
		// written to the record.
		this.authorId = authorId;
	}

	public void setAuthorWorks(String authorWorks) {
		this.authorWorksCount = authorWorks;
	}

	public String getAuthorWorksCount() {
		return authorWorksCount;
	}
	public String getAuthorId() {
		return authorId;
	}

    public int getPostCount(){
        return getInt("postsCount");
    }
    public boolean isShi(){
        // True only when kind is exactly shi; a missing kind gives false.
        return "shi".equals(getKind());
    }

    /**
     * 截取诗句第一句（以 。 或 ？ 结束）。
     */
    public String getSubTitle(){
        String content = getContent();
        if(TextUtils.isEmpty(content)){
            return "";
        }
        String title = "";
        try {
            int index1 = content.indexOf("。");
            int index2 = content.indexOf("？");
            LogUtils.e("index=="+index1+"="+index2);
            // indexOf gives -1 for an absent mark, so min picks -1 whenever one mark is missing,
            // and max then takes the other mark's position. For example, "ab？cd。" gives min(5, 2)
            // = 2, so substring(0, 3) is "ab？". With neither mark, the index becomes 0 and the
            // result is an empty string.
            index1 = Math.min(index1,index2);
            if(index1 == -1){//没有结尾，以另外一个为准
                index1 = Math.max(content.indexOf("。"),index2);
            }
            index1 = index1+1;
            title = content.substring(0,index1);
        } catch (Exception e){}
        if(!TextUtils.isEmpty(title)){
            return title;
        }
        return "";
    }

	/** The first line of the content (up to the first line break), trimmed; "" without content. */
	public String getOpeningLine() {
		String content = getContent();
		if (content == null) {
			return "";
		}
		content = content.trim();
		// Only \n is searched; with \r\n line endings the trailing \r is removed by the final
		// trim.
		int end = content.indexOf('\n');
		return (end < 0 ? content : content.substring(0, end)).trim();
	}
}
