/*
 * Maps the cloud class "Quiz" and gives typed getters for its fields. Some values are read from a
 * JSON string kept in the "ext" field. When "ext" is missing or cannot be parsed, those getters
 * fall back to "" or true.
 */
package com.daltetec.com.xichuangzhu.question;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@LCClassName("Quiz")
public class Quiz extends LCObject {

    public String getTitle(){
        return getString("title");
    }
    public String getDesc(){
        return getString("desc");
    }
    /**
     * The question count is stored under "questionsCount".
     */
    public int getQuCount(){
        return getInt("questionsCount");
    }

    /**
     * Both this getter and getUsersCount read the same "usersCount" field.
     */
    public int getUserCount(){
        return getInt("usersCount");
    }

    public int getUsersCount(){
        return getInt("usersCount");
    }


    /**
     * Returns "" when "ext" is null, is not valid JSON, or lacks the key. For example, with
     * {"intro":"abc"}, getIntro gives "abc" and getBgColor gives "".
     */
    private String getStringFromExt(String name) {
        if(getString("ext") == null)
            return "";
        String exts = getString("ext");
        try {
            JSONObject jsonObject = new JSONObject(exts);
            String value = jsonObject.getString(name);
            return value;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getIntro(){
        return getStringFromExt("intro");
    }

    public String getBgColor() {
        return getStringFromExt("bgColor");
    }

    public int getSubKind() { return getInt("subKind"); }

    // 出题比例
    public List getQuestionProportions() { return getList("questionProportions"); }

    // 获取封面图
    public String getCover(){
        // A quiz with no cover makes the call throw; the exception is caught and "" is returned.
        try{
            return getLCFile("cover").getUrl();
        }catch (Exception e){
            e.printStackTrace();
        }
        return  "";
    }
    // 用户头像，固定按 200 缩放
    public String getAvatarUrl(int size){
        String url = "";
        // Returns "" when there is no user, or when the user has no avatar file.
        if (getLCObject("user")==null) return  url;
        try {
            url = getLCObject("user").getLCFile("avatar").getUrl();
        }catch (Exception e){
            return  "";
        }
        String qnUrl = CommonUtils2.resizeImageUrl(url, 200);
        return qnUrl;
    }
    public int participateTimesLimit(){
        return getInt("participateTimesLimit");
    }
    // 当前状态
    public boolean isQuized() { return getBoolean("isQuized"); }
    /**
     * getStartAt and getStartTime both read "startAt".
     */
    public Date getStartAt(){
        return  getDate("startAt");
    }
    public Date getStartTime(){
        return  getDate("startAt");
    }
    public Date getEndTime(){
        return  getDate("endAt");
    }

    public boolean getDisableHelper() {
        return getBoolean("disableHelper");
    }

    /**
     * Defaults to true when "ext" is missing, unparsable or has no "immediatePublish" entry. For
     * example, {"immediatePublish":false} gives false.
     */
    public boolean getImmediatePublish() {
        JSONObject jobj = null;
        if(getString("ext") == null)
            return true;
        String exts = getString("ext");
        try {
            jobj = new JSONObject(exts);
            return jobj.getBoolean("immediatePublish");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean canParticipateMultiTimes(){
        return getBoolean("canParticipateMultiTimes");
    }

    /**
     * The "result" pointer is cast to QuizResult and may be null.
     */
    public QuizResult getQuResult(){
        return (QuizResult) getLCObject("result");
    }
}
