/*
 * Wraps a LeanCloud "Post" record as a typed object, so feed and detail code can read post fields
 * without spelling out key strings. A post's channel pointer is reduced to its object id by
 * getChannel, and the isXxxPost checks compare that id against the constants below. The two static
 * switches turn a channel id into a display label or a compose-screen title. Pointer and file
 * readers return "" instead of null when the referenced value is absent. The liked, followed,
 * collected and showMyTit flags are written into the record's own field map with put, next to the
 * server fields; isExpanded is a plain Java field instead.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.util.List;

/**
 * Maps this subclass to the server class named "Post", so field keys used below are that class's
 * column names.
 */
@LCClassName("Post")
public class LikePost extends LCObject {

    public static final String PICTURE_CHANNEL = "56ebd7ebda2f60004c8218d2";
    public static final String WRITING_CHANNEL = "56ebd9b4816dfa0052dc3618";
    public static final String RECITE_CHANNEL = "56ebd9e57db2a20052ff4c96";
    /**
     * An alias with the same value as RECITE_CHANNEL, which is why the switches below list only
     * RECITE_CHANNEL: a second case with the same string would not compile.
     */
    public static final String AUDIO_CHANNEL = RECITE_CHANNEL;
    public static final String ORIGINAL_CHANNEL = "56ebdbaf731956005c24be9a";
    public static final String DRAW_CHANNEL = "56ebdd3f731956005d0d557f";
    public static final String MUSIC_CHANNEL = "58e728258d6d81006174b7f1";
    public static final String MARKET_CHANNEL = "58ca1ff5570c3500588e9d70";
    public static final String NOTE_CHANNEL = "56f5f82a75c4cd4ccfc39ba3";
    public static final String DAYREWAR_CHANNEL = "56ebd926f3609a00545a5a73";
    public static final String NOVEL_CHANNEL = "5b703c4ba22b9d0031849e61";//小说
    public static final String HAN_FU = "5e5e558c21b47e0081e6c591";//汉服
    public static final String ESSAY_CHANNE = "5a25149b0b616000459af427";//随笔
    public static final String NEWPOETRY_CHANNEL = "5aefccf8fb4ffe0068c149d3";//现代诗词
    public static final String VIDEO_CHANNEL = "5a431d142f301e003ceb27ff";//视频
    public static final String WORK_SPEECH_EVAL = "work_speech_eval";//诗词评测

    public static final String GU_JI = "65281fe044fa007c59686e1a";//古籍
    public static final String DONG_TAI = "64e02aa8c0574c761c5e3cfe";//动态
    public static final String FEED_BACK = "5c415bed7565716f2487e621";//我来西窗烛做产品经理
    public static final String SEAL_CUTTING = "5ca36f480237d700688ae299";
    //点评
    public static final String DIAN_PING = "652536ba44fa007c5966ab51";
    public static final String YING_LIAN = "6525455542d451506afbb97b";

    // 作文
    public static final String ZUO_WEN = "6528226b44fa007c59686e6e";
    public static final String XCZ_TIME = "5de5008921b47e007fb148cf";
    /**
     * Returns the short Chinese label for a channel id, and "" for any id not listed, such as
     * MARKET_CHANNEL's neighbours XCZ_TIME or WORK_SPEECH_EVAL. Switching on a String throws
     * NullPointerException for a null id, so callers must pass a non-null id.
     */
    public static String getNameById(String id){
        switch (id){
            case PICTURE_CHANNEL:
                return "配图";
            case WRITING_CHANNEL:
                return "写字";
            case RECITE_CHANNEL:
                return "语音";
            case ORIGINAL_CHANNEL:
                return "原创";
            case DRAW_CHANNEL:
                return "绘画";
            case MUSIC_CHANNEL:
                return "音乐";
            case MARKET_CHANNEL:
                return "市集";
            case NOTE_CHANNEL:
                return "笔记";
            case DAYREWAR_CHANNEL:
                return "日赏";
            case ESSAY_CHANNE:
                return "随笔";
            case NEWPOETRY_CHANNEL:
                return "新诗";
            case VIDEO_CHANNEL:
                return "视频";
            case HAN_FU:
                return "国风";
            case GU_JI:
                return "古籍";
            case DONG_TAI:
                return "动态";
            case FEED_BACK:
                return "我来西窗烛做产品经理";
            case SEAL_CUTTING:
                return "篆刻";
            case YING_LIAN:
                return "楹联";
            case DIAN_PING:
                return "点评";
            case NOVEL_CHANNEL:
                return "故事";
            case ZUO_WEN:
                return "作文";
            default:
                return "";
        }
    }
    /**
     * Returns the heading for the compose screen of a channel. Channels without their own case
     * (market, daily appreciation, video, feedback, XCZ_TIME and WORK_SPEECH_EVAL) fall to the
     * generic default rather than to "".
     */
    public static String getWriteTitleById(String id){
        switch (id){
            case PICTURE_CHANNEL:
                return "上传配图作品";
            case WRITING_CHANNEL:
                return "上传写字作品";
            case NOTE_CHANNEL:
                return "写笔记";
            case RECITE_CHANNEL:
                return "上传语音作品";
            case ORIGINAL_CHANNEL:
                return "诗词创作";
            case DRAW_CHANNEL:
                return "上传绘画作品";
            case MUSIC_CHANNEL:
                return "上传音乐作品";
            case HAN_FU:
                return "上传汉服图片";
            case ESSAY_CHANNE:
                return "发表随笔";
            case NEWPOETRY_CHANNEL:
                return "现代诗创作";
            case GU_JI:
                return "发布古籍图片";
            case DONG_TAI:
                return "发布动态";
            case SEAL_CUTTING:
                return "上传篆刻作品";
            case YING_LIAN:
                return "发布楹联";
            case DIAN_PING:
                return "发布点评";
            case ZUO_WEN:
                return "发布作文";
            case NOVEL_CHANNEL:
                return "发表故事";
            default:
                return "发布帖子";
        }
    }
    /**
     * Only held in this Java object, not put into the record, so it starts false on every fetched
     * instance and is never sent to the server.
     */
    private boolean isExpanded = false;

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    /**
     * Liked and followed state live in the record under "liked" and "followed"; the setters below
     * change only this object's field map.
     */
    public boolean isLiked() {
        return getBoolean("liked");
    }

    public boolean isFollowed() {
        return getBoolean("followed");
    }

    public void setLiked(boolean liked) {
        put("liked", liked);
    }

    public void setFollowed(boolean followed) {
        put("followed", followed);
    }

    /**
     * Yields the channel's object id or "" when the post has no channel pointer, so callers such
     * as the isXxxPost checks can call equals without a null check.
     */
    public String getChannel() {
        if (getLCObject("channel") == null) {
            return "";
        }
        return getLCObject("channel").getObjectId();
    }

    /**
     * Falls back in three steps: a non-empty "channelName" on the post, then the channel object's
     * "name", then the static label for its id. Any exception, for example a missing channel
     * pointer or a null id reaching the switch, is caught and yields "".
     */
    public String getChannelName() {
        try {
            if (!TextUtils.isEmpty(getString("channelName"))) {
                return getString("channelName");
            }
            if (!TextUtils.isEmpty(getLCObject("channel").getString("name"))) {
                return getLCObject("channel").getString("name");
            }
            return getNameById(getLCObject("channel").getObjectId());
        } catch (Exception e) {
            return "";
        }
    }

    public String getTitle() {
        return getString("title");
    }

    public String getQuote() {
        return getString("text");
    }

    /**
     * Returns "" when there is no user pointer; otherwise the pointed user's "username" field is
     * read.
     */
    public String getAuthorName() {
        if (getLCObject("user") == null) {
            return "";
        }
        return getLCObject("user").getString("username");
    }
    public String getAuthorSource() {
        return getString("source");
    }


    public String getImageUrl() {
        if (getLCFile("image") == null) {
            return "";
        }
        return getLCFile("image").getUrl();
    }
    /**
     * Appends a width parameter to the image URL; for size 300 the result is the file URL followed
     * by "?imageView2/2/w/300". With no image the result is "" with no parameter.
     */
    public String getImageUrl(int size) {
        if (getLCFile("image") == null) {
            return "";
        }
        return getLCFile("image").getUrl() +"?imageView2/2/w/"+size;
    }

    public String getVideoUrl() {
        if (getLCFile("video") == null) {
            return "";
        }
        return getLCFile("video").getUrl();
    }
    public String getVideoCover() {
        if (getLCFile("videoCover") == null) {
            return "";
        }
        return getLCFile("videoCover").getUrl();
    }
    public int getVideoHeight() {
        return getInt("videoHeight");
    }

    public int getVideoWidth() {
        return getInt("videoWidth");
    }

    /**
     * Any failure along the chain, such as a user without an avatar file, is caught and gives "",
     * so the avatar view gets an empty URL instead of an exception.
     */
    public String getAvatarUrl(int size) {
        if (getLCObject("user") == null) {
            return "";
        }
        try {
            return CommonUtils2.resizeImageUrl(getLCObject("user").getLCFile("avatar").getUrl(), size);
        } catch (Exception e) {
            return "";
        }
    }

    public int getLikesCount() {
        return getInt("likesCount");
    }

    public int getCommentsCount() {
        return getInt("commentsCount");
    }

    public LCUser getUser() {
        return (LCUser) getLCObject("user");
    }

    /**
     * The reward count is stored under the key "tippingsCount".
     */
    public int getRewardsCount() {
        return getInt("tippingsCount");
    }

    public PostCollection getCollection() {
        return (PostCollection) getLCObject("postCollection");
    }

    public Book getBook() {
        return (Book) getLCObject("book");
    }

    public Works getWorks() {
        return (Works) getLCObject("work");
    }

    public TopicModel getTopic() {
        return (TopicModel) getLCObject("topic");
    }
    public PoetryList getPoetryList() {
        return (PoetryList) getLCObject("list");
    }

    public Quiz getQuiz() {
        return (Quiz) getLCObject("quiz");
    }

    public XTAlbum getAlbum() {
        return (XTAlbum) getLCObject("album");
    }

    public boolean getCollected() {
        return getBoolean("collected");
    }

    public void setCollected(boolean isCollected) {
        put("collected", isCollected);
    }

    /**
     * Every isXxxPost check is false for a post with no channel, because getChannel then returns
     * "".
     */
    public boolean isOriginalPost() {
        return getChannel().equals(ORIGINAL_CHANNEL);
    }

    public boolean isPicturePost() {
        return getChannel().equals(PICTURE_CHANNEL);
    }

    public boolean isWritingPost() {
        return getChannel().equals(WRITING_CHANNEL);
    }

    public boolean isAudioPost() {
        return getChannel().equals(RECITE_CHANNEL);
    }

    public boolean isDrawPost() {
        return getChannel().equals(DRAW_CHANNEL);
    }

    public boolean isMusicPost() {
        return getChannel().equals(MUSIC_CHANNEL);
    }

    public boolean isNotePost() {
        return getChannel().equals(NOTE_CHANNEL);
    }
    public boolean isEssayPost() {
        return getChannel().equals(ESSAY_CHANNE);
    }
    public boolean isMarketPost() {
        return getChannel().equals(MARKET_CHANNEL);
    }

    public boolean isDayRewarPost() {
        return getChannel().equals(DAYREWAR_CHANNEL);
    }

    /**
     * Hides the location text when it is missing or contains "未知" (unknown): for example "未知" or
     * "IP属地未知" both become "".
     */
    public String getIP() {
        String result = getString("ipAddressForShow");
        if (TextUtils.isEmpty(result) || result.contains("未知")) {
            result = "";
        }
        return result;
    }

    public LCObject getWorkCollection() {
        return getLCObject("Collection");
    }
    public LCObject getWorkCollectionKind() {
        return getLCObject("collectionKind");
    }

    /**
     * Logs the tag list on every call before returning it as stored under "tags".
     */
    public List<PostTag> getTags() {
        List<PostTag> tags = getList("tags");
        LogUtils.log("tags==" + tags);
        return tags;
    }

    /**
     * Members get the full "audio" file. Other users get "compressedAudio" when present and
     * otherwise fall back to the full file; with neither file the result is "".
     */
    public String getAudioUrl() {
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            return getVipAudio();
        } else {
            if (getLCFile("compressedAudio") == null) {
                return getVipAudio();
            }
            return getLCFile("compressedAudio").getUrl();
        }
    }
    private String getVipAudio() {
        if (getLCFile("audio") == null) {
            return  "";
        }
        return getLCFile("audio").getUrl();
    }
    /**
     * The duration is stored as an int and widened to float here, so any fraction is lost before
     * the caller sees it.
     */
    public float getDuration() {
        return getInt("duration");
    }

    public int getPrivacyState() {
        return getInt("privacy");
    }
    public int getReviewState() {
        return getInt("reviewState");
    }
    /**
     * Maps reviewState to a label: 1 gives "审核中" (under review), -1 gives "审核未通过" (rejected), and
     * any other value, including 0 when the field is unset, gives "".
     */
    public String  getReviewText() {
        if(getReviewState() == 1){
            return "审核中";
        }
        if(getReviewState() == -1){
            return "审核未通过";
        }
        return "";
    }

    public boolean  isUserSticked() {
       return getBoolean("stickedInUserPage");

    }

    public int getJumpKind() {
        return getInt("jumpKind");
    }

    /**
     * getExternalUrl, getAdUrl and getMarketUrl all read the same "url" key; which meaning applies
     * depends on the post's kind, for ads given by getAdKind.
     */
    public String getExternalUrl() {
        return getString("url");
    }

    /**
     * The ad kind is stored under the key "urlKind", not under a key named after ads.
     */
    public int getAdKind() {
        return getInt("urlKind");
    }

    public String getAdUrl() {
        return getString("url");
    }

    //广告图
    public String getAdImage() {
        if (getLCFile("adImage") == null) {
            return "";
        }

        return getLCFile("adImage").getUrl();
    }

    public String getMarketUrl() {
        return getString("url");
    }
    /**
     * Boxed to Boolean; setMyTit can only set the flag to true, so nothing in this class clears
     * it.
     */
    public Boolean getShowMyTit() {
        return getBoolean("showMyTit");
    }
    public void setMyTit() {
        put("showMyTit", true);
    }

    public void setQuote(String quote) {
        put("text", quote);
    }

    public void setTitle(String title) {
        put("title", title);
    }
}
