/*
 * Typed LeanCloud wrapper over the server class "Author". Its getters pick the Tr fields when the
 * app's text mode is "2" and those fields are non-empty. Static helpers turn loose LCObjects, such
 * as liked records, into Authors and drop authors with no displayable name. jpinyin supplies the
 * upper-case index letter. quotes is a plain Java field that is never saved with the record.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

@LCClassName("Author")
public class Authors extends LCObject{

    private int authorId;

    /**
     * Copies a field only when the source holds a non-null value, so absent fields stay unset on
     * the target.
     */
    private static void copyField(Authors d, LCObject s, String key) {
        if (s.get(key) != null) d.put(key, s.get(key));
    }

    // 将 LCObject 转为 Authors：objectId 为空时返回 null，否则复制名称、简介、朝代等字段。
    private static Authors asAuthors(LCObject obj) {
        if (obj == null) return null;
        if (TextUtils.isEmpty(obj.getObjectId())) return null;
        if (obj instanceof Authors) {
            return (Authors) obj;
        }
        try {
            // createWithoutData yields an Author reference with this objectId and no fetched data.
            // The copies below fill in name, desc and dynasty, each with its Tr variant, plus the
            // author id. An LCException makes the result null.
            Authors thin = LCObject.createWithoutData(Authors.class, obj.getObjectId());
            copyField(thin, obj, "name");
            copyField(thin, obj, "nameTr");
            copyField(thin, obj, "desc");
            copyField(thin, obj, "descTr");
            copyField(thin, obj, "dynasty");
            copyField(thin, obj, "dynastyTr");
            copyField(thin, obj, "author" + "Id");
            return thin;
        } catch (LCException e) {
            return null;
        }
    }

    /**
     * 取记录中的 author 字段；没有时记录本身须是 Author，统一转为 Authors。
     */
    public static Authors fromLikedRecord(LCObject record) {
        // Cases: a record with an author pointer gives that pointer, converted. A record with no
        // pointer that is an Authors or has class name "Author" is converted itself. Anything else
        // gives null. Conversion still returns null for an empty objectId.
        if (record == null) return null;
        LCObject target = record.getLCObject("author");
        LCObject raw = target != null ? target : record;
        if (target == null && !(raw instanceof Authors) && !"Author".equals(raw.getClassName())) {
            return null;
        }
        return asAuthors(raw);
    }

    /** 去掉没有可显示名字的作者 */
    public static List<Authors> presentable(List<Authors> raw) {
        // Never returns null: a null input gives an empty list, and null elements are dropped.
        List<Authors> out = new ArrayList<>();
        if (raw == null) return out;
        for (Authors a : raw) {
            if (a != null && a.hasDisplayableName()) out.add(a);
        }
        return out;
    }

    public String getName() {
        // Mode "2" with a non-empty nameTr returns nameTr; any other mode, or an empty nameTr,
        // falls back to name. getIntro and getDynasty follow the same rule with descTr and
        // dynastyTr.
        return XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("nameTr"))
                ? getString("nameTr")
                : getString("name");
    }
    public void setName(String name){
        this.put("name", name);
    }
    public String getIntro() {
        return XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("descTr"))
                ? getString("descTr")
                : getString("desc");
    }
    public void setIntro(String desc) {
        this.put("desc", desc);
    }
    public String getBirth_year() {
        return getString("birthYear");
    }
    public void setBirth_year(String by) {
        put("birthYear", by);
    }
    public String getDeath_year() {
        return getString("deathYear");
    }
    public void setDeath_year(String dy) {
        put("deathYear", dy);
    }
    public String getDynasty() {
        return XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("dynastyTr"))
                ? getString("dynastyTr")
                : getString("dynasty");
    }
    public void setDynasty(String dynasty) {
        put("dynasty", dynasty);
    }

    /**
     * Upper-case first letter of the name's pinyin (of the name itself when it is not Chinese),
     * "#" when there is none.
     */
    public String getFirst_char() {
        // Reads the raw name, not getName, so the letter does not change with text mode.
        String name = getString("name");
        if (TextUtils.isEmpty(name)) return "#";
        String letter = name.substring(0, 1);
        try {
            // Example: name "李白" gives letter "李", short pinyin "l" and the result "L". A
            // PinyinException is printed, and the name's first character is kept.
            String pinyin = PinyinHelper.getShortPinyin(letter);
            if (!TextUtils.isEmpty(pinyin)) letter = pinyin.substring(0, 1);
        } catch (PinyinException e) {
            e.printStackTrace();
        }
        // Only ASCII letters pass; a digit, punctuation or a non-Latin character left over gives
        // "#".
        return Character.isLetter(letter.charAt(0)) && letter.charAt(0) < 128 ? letter.toUpperCase() : "#";
    }

    public String getDynastyLabel() {
        return StringUtils.wrapInBrackets(getDynasty());
    }

    public Review getQuotes() {
        return quotes;
    }
    public void setQuotes(Review quotes) {
        this.quotes = quotes;
    }
    private Review quotes;

    public int getLocalAuthorId() {
        return getInt("author" + "Id");
    }
    public void setLocalAuthorId(int localAuthorId) {
        put("author" + "Id", localAuthorId);
    }

    public String getDynasty_tr() {
        return getString("dynastyTr");
    }
    public void setDynasty_tr(String dynasty_tr) {
        put("dynastyTr", dynasty_tr);
    }

    public String getBaidu_wiki() {
        return getString("baiduWiki");
    }
    public void setBaidu_wiki(String baidu_wiki) {
        put("baiduWiki", baidu_wiki);
    }

    public int getWorksCount() {
        return getInt("worksCount");
    }
    public void setWorkCount(int worksCount) {
        put("worksCount", worksCount);
    }

    public int getWorksShiCount() {
        return getInt("worksShiCount");
    }

    public int getWorksCiCount() {
        return getInt("worksCiCount");
    }

    public int getWorksWenCount() {
        return getInt("worksWenCount");
    }

    public int getWorksQuCount() {
        return getInt("worksQuCount");
    }

    public int getWorksFuCount() {
        return getInt("worksFuCount");
    }

    /** 供 adapter 判断是否应该渲染本条；详见 {@link StringUtils#isBlank}。 */
    public boolean hasDisplayableName() {
        // Checks getName, so in text mode "2" it tests nameTr whenever that is non-empty.
        return !StringUtils.isBlank(getName());
    }

}
