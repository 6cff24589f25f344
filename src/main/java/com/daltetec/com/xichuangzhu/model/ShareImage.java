/*
 * Models a shareable image stored as a cloud "ShareImage" record: its cover and full-image URLs,
 * its size, its linked work and a pay level that decides who may use it. The category and tag
 * lists are held in plain fields set by the caller rather than read from stored keys. picVipAuth
 * combines the pay level with the current user's membership, checked through CommonUtils2. When
 * access is denied it opens the upgrade prompt through IntentRouter before returning false, so
 * callers only need to act on the boolean.
 */
package com.daltetec.com.xichuangzhu.model;

import android.content.Context;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.util.List;

@LCClassName("ShareImage")
public class ShareImage extends LCObject {

    private List<ShareImageCategory> categoryList;
    private List<ShareImageTag> tagList;


    /**
     * 分类
     *
     * @return
     */
    public List<ShareImageCategory> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<ShareImageCategory> list) {
        this.categoryList = list;
    }

    public List<ShareImageTag> getTagList() {
        return tagList;
    }

    public void setTagList(List<ShareImageTag> list) {
        this.tagList = list;
    }

    /**
     * 0---免费  1---普通会员用户 2--高级会员用户
     *
     * @return
     */
    private int getPayKind() {
        return getInt("payKind");
    }

    public boolean isFree(){
         return getPayKind()==0;
    }

    /**
     * 普通会员
     *
     * @return
     */
    public boolean isVipKind() {
       // True for payKind 1 and also for payKind 3.
       return getPayKind()==1||getPayKind()==3;
    }

    /**
     * 高级会员
     *
     * @return
     */
    public boolean isSuperKind() {
        // True only for payKind 2; for a value such as 4 or -1, isFree, isVipKind and isSuperKind
        // are all false.
        return getPayKind()==2;
    }

    public Works getWorks(){
        return getLCObject("work");
    }


    public String getCover() {
        LCFile file = getLCFile("cover");
        if (file != null) {
            return file.getUrl();
        }
        return "";
    }

    public String getImage() {
        LCFile file = getLCFile("image");
        if (file != null) {
            return file.getUrl();
        }
        return "";
    }

    public int getWidth() {
        return getInt("imageWidth");
    }

    public int getHeight() {
        return getInt("imageHeight");
    }


    /**
     * Free images pass without checking the user. A non-member is refused every paid image. A
     * member who is not premium is refused only payKind 2, so an ordinary member may use payKind 1
     * or 3 images. The prompt is shown before each false return.
     */
    public boolean picVipAuth(Context ctx) {
        if (isFree()) {
            return true;
        }
        LCUser user = LCUser.getCurrentUser();
        if (!CommonUtils2.isMember(user)) {//不是会员
            IntentRouter.promptVipUpgrade(ctx, false, 1);
            return false;
        }
        //是普通会员，且是高级图片
        if (!CommonUtils2.isPremiumMember(user) && isSuperKind()) {
            IntentRouter.promptVipUpgrade(ctx, false, 1);
            return false;
        }
        return true;

    }

}
