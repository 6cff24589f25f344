/*
 * Wraps a cloud-stored "List" record of poetry works and reads or writes its fields by key through
 * the inherited LCObject accessors. The name, description, privacy flag, works count and display
 * order map one-to-one to stored keys. The cover and owner-avatar getters add fallbacks, so
 * callers get a usable string instead of an exception. The two setters only stage values with put;
 * nothing here saves them.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

@LCClassName("List")
public class PoetryList extends LCObject {
    /**
     * 诗词清单名
     *
     * @return
     */
    public String getName() {
        return getString("name");
    }

    /**
     * 清单描述
     *
     * @return
     */
    public String getDesc() {
        return getString("desc");
    }

    /**
     * 封面
     *
     * @return
     */
    public String getCoverimg() {
        // Starts empty so that a missing file and a lookup that throws both fall through to the
        // default image below.
        String coverImg = "";
        try {
            // The file is looked up twice, once for the null check and once for the URL, and any
            // exception raised inside is swallowed.
            if (getLCFile("cover") != null)
                coverImg = getLCFile("cover").getUrl();
        } catch (Exception e) {
        }
        // isEmpty covers both "" and a null URL, so either case yields the fixed default cover.
        if (TextUtils.isEmpty(coverImg)) {
            return "http://lcfile.xichuangzhu.com/c3b740afe0edc90abe7e.png";
        }
        return coverImg;
    }

    public LCUser getUser() {
        return getLCObject("user");
    }

    /**
     * Returns "" when no user is linked, and also when the avatar lookup throws, as it does for a
     * user with no avatar file.
     */
    public String getUserCover(int width) {
        if (getLCObject("user") == null) {
            return "";
        }
        try {
            return CommonUtils2.resizeImageUrl(getLCObject("user").getLCFile("avatar").getUrl(), width);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 是否私密
     *
     * @return
     */
    public Boolean getSecret() {
        return getBoolean("secret");
    }

    /**
     * 每个上架作品数量
     *
     * @return
     */
    public int getWorkCount() {
        return getInt("worksCount");
    }

    /**
     * 设置上架作品数量
     */
    public void setWorkCount(int worksCount) {
        put("worksCount", worksCount);
    }

    /**
     * 编辑上架排序
     */
    public int getOrder() {
        return getInt("showOrder");
    }

    /**
     * 上架排序  set
     */
    public void setOrder(int order) {
        put("showOrder", order);
    }
}
