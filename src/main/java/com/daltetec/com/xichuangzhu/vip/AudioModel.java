/*
 * Flattens several audio sources into one Serializable record. The static factories copy fields
 * from an XTTrack, an XTTrack plus its XTAlbum, an mlaya Track or a LikePost. They stamp tag with
 * "xt" or "post" and, when an album is given, copy its type into albumType. isPostAudio and
 * isSpecialAlbum derive the kind of audio from albumType, tag and postId. getPlayUrl chooses
 * between a locally cached file and audioUrl, and the remaining members are plain accessors, some
 * of them aliases of a single field.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.text.TextUtils;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.mlaya.Track;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.mlaya.XTTrack;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.io.Serializable;

public class AudioModel implements Serializable {

    /**
     * Starts as "" rather than null, as do collection_url, localAudioUrl and tag, so their getters
     * return an empty string on a fresh model.
     */
    private String audioUrl = "";
    private String postId;
    /**
     * Backs both getCollectionUrl and getCover; fromTrackAndAlbum stores the album cover here.
     */
    private String collection_url = "";
    private String localAudioUrl = "";
    private String userAvatar;
    private String userName;
    private String workTitle;
    private String workContent;
    private String workAuthor;
    private String workDynasty;

    private int audioDuration;
    private String workLayout;
    private String postCName;
    private String postCId;

    /**
     * Album id and title; xtCName is also read through getAlbumTitle.
     */
    private String xtCId;

    private String xtCName;
    /**
     * The factories set this to "xt" or "post"; a model built by fromPost(null) keeps "".
     */
    private String tag = "";

    /**
     * Stays -1 unless fromTrackAndAlbum copies in a non-null album's type. fromTrack, fromXtPost
     * and fromPost leave it at -1.
     */
    private int albumType = -1;

    private String voice_id;

    private String userId;

    private String workId;

    private boolean noAddList = false;


    public String getTag() {
        return tag;
    }

    public void setWorkLayout(String workLayout) {
        this.workLayout = workLayout;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setXtCId(String xtCId) {
        this.xtCId = xtCId;
    }

    public void setXtCName(String xtCName) {
        this.xtCName = xtCName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVoiceId() {
        return voice_id;
    }

    public String getWorkAuthor() {
        return workAuthor;
    }

    public String getWorkContent() {
        return workContent;
    }

    public String getWorkDynasty() {
        return workDynasty;
    }

    public String getWorkId() {
        return workId;
    }

    public String getWorkLayout() {
        return workLayout;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public int getAlbumType() {
        return albumType;
    }

    public String getXtCId() {
        return xtCId;
    }

    public String getXtCName() {
        return xtCName;
    }

    public boolean isNoAddList() {
        return noAddList;
    }

    /**
     * True for album types 2 and 3, the same two types for which fromTrackAndAlbum replaces the
     * user fields with the album cover.
     */
    public boolean isSpecialAlbum() {
        return albumType == 2 || albumType == 3;
    }


    /**
     * Any one condition is enough. Example: fromPost sets tag "post" and a postId, so this returns
     * true. fromTrack alone leaves albumType -1, tag "xt" and postId null, so it returns false. A
     * type-0 album with no post still returns true through albumType.
     */
    public boolean isPostAudio() {
        return albumType == 0 || "post".equals(tag) || !TextUtils.isEmpty(postId);
    }


    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setCollectionUrl(String collection_url) {
        this.collection_url = collection_url;
    }

    public void setLocalAudioUrl(String localAudioUrl) {
        this.localAudioUrl = localAudioUrl;
    }

    public void setNoAddList(boolean noAddList) {
        this.noAddList = noAddList;
    }

    public void setPostCId(String postCId) {
        this.postCId = postCId;
    }

    public void setPostCName(String postCName) {
        this.postCName = postCName;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    // Prefers the locally cached file for this post, falls back to the remote url
    public String getPlayUrl() {
        // The cache is keyed by postId. TextUtils.isEmpty treats null and "" alike, so either
        // result sends playback to audioUrl.
        String localPath = LocalAudioCache.getInstance().getLocalPath(postId);
        LogUtils.e("lcu--"+localPath);
        return TextUtils.isEmpty(localPath)?audioUrl:localPath;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCollectionUrl() {
        return collection_url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Prints most fields, but not collection_url, albumType, voice_id, userId, workId or
        // noAddList.
        return "AudioModel{" +
                "audioUrl='" + audioUrl + '\'' +
                ", postId='" + postId + '\'' +
                ", localAudioUrl='" + localAudioUrl + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", userName='" + userName + '\'' +
                ", workTitle='" + workTitle + '\'' +
                ", workContent='" + workContent + '\'' +
                ", workAuthor='" + workAuthor + '\'' +
                ", workDynasty='" + workDynasty + '\'' +
                ", audioDuration=" + audioDuration +
                ", workLayout='" + workLayout + '\'' +
                ", postCName='" + postCName + '\'' +
                ", postCId='" + postCId + '\'' +
                ", xtCName='" + xtCName + '\'' +
                ", xtCId='" + xtCId + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }

    public String getLocalAudioUrl() {
        return localAudioUrl;
    }

    public void setVoiceId(String voice_id) {
        this.voice_id = voice_id;
    }

    public String getPostCId() {
        return postCId;
    }

    public void setWorkAuthor(String workAuthor) {
        this.workAuthor = workAuthor;
    }

    public String getPostCName() {
        return postCName;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public void setWorkDynasty(String workDynasty) {
        this.workDynasty = workDynasty;
    }

    public String getPostId() {
        return postId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    /**
     * Builds an "xt" model from an XTTrack. Duration and url come from the track, and the user
     * fields are copied only when a user is attached. Work fields come from the linked Works or,
     * when there is none, from the track's own title and description. albumType stays -1 and
     * postId stays null.
     */
    public static AudioModel fromTrack(XTTrack track) {
        Works works = track.getWorks();
        LCUser user = track.getUser();
        AudioModel audioModel = new AudioModel();
        audioModel.setTag("xt");
        audioModel.setAudioDuration(track.getDuration());
        audioModel.setAudioUrl(track.getPlayUrl());
        if (user != null) {
            // Any exception while reading the avatar file, for example a user with no such file,
            // is swallowed and leaves userAvatar null; the name and id are still copied.
            try {
                audioModel.setUserAvatar(user.getLCFile("avatar").getUrl());

            } catch (Exception e) {

            }
            audioModel.setUserName(user.getUsername());
            audioModel.setUserId(user.getObjectId());
        }
        if (works != null) {
            audioModel.setWorkId(works.getObjectId());
            audioModel.setWorkTitle(works.getTitle());
            audioModel.setWorkContent(works.getContent());
            audioModel.setWorkAuthor(works.getAuthor());
            audioModel.setWorkLayout(works.getLayout());
            audioModel.setWorkDynasty(works.getDynasty());
        } else {
            audioModel.setWorkTitle(track.getTitle());
            audioModel.setWorkContent(track.getDesc());
        }

        return audioModel;
    }

    /**
     * Starts from fromTrack, then overlays the album data. A null album returns the fromTrack
     * result unchanged.
     */
    public static AudioModel fromTrackAndAlbum(XTTrack track, XTAlbum album) {
        AudioModel audioModel = fromTrack(track);
        if (album == null) {
            return audioModel;
        }
        audioModel.setAlbumType(album.getType());
        audioModel.setCollectionUrl(album.getCoverUrl());
        audioModel.setXtCName(album.getTitle());
        audioModel.setXtCId(album.getObjectId());
        // Type 0 attaches the track's post. Avatar, name and user id are filled only where the
        // track's user left them empty, while postId and the "post" tag are set whenever a post
        // exists. Example: a user with no avatar file leaves userAvatar null, so
        // post.getAvatarUrl(150) fills it.
        if (album.getType() == 0) {
            LikePost post = track.getPost();
            if (post != null) {
                if (TextUtils.isEmpty(audioModel.getUserAvatar())) {
                    audioModel.setUserAvatar(post.getAvatarUrl(150));
                }
                if (TextUtils.isEmpty(audioModel.getUserName())) {
                    audioModel.setUserName(post.getAuthorName());
                }
                if (TextUtils.isEmpty(audioModel.getUserId()) && post.getUser() != null) {
                    audioModel.setUserId(post.getUser().getObjectId());
                }
                audioModel.setPostId(post.getObjectId());
                audioModel.setTag("post");
            }
        } else if (album.getType() == 2 || album.getType() == 3) {
            // Types 2 and 3 show the album rather than a person: the cover replaces the avatar,
            // and the name and id become empty strings. Any other type keeps the user fields from
            // fromTrack.
            audioModel.setUserAvatar(album.getCoverUrl());
            audioModel.setUserName("");
            audioModel.setUserId("");

        }
        return audioModel;
    }

    /** The cover shown for this audio (the album cover). */
    public String getCover() {
        // Reads the same field as getCollectionUrl, so setCover and setCollectionUrl overwrite
        // each other.
        return collection_url;
    }

    public void setCover(String cover) {
        this.collection_url = cover;
    }

    /** The title of the album the audio belongs to. */
    public String getAlbumTitle() {
        // Reads the same field as getXtCName, so setAlbumTitle and setXtCName write the same
        // value.
        return xtCName;
    }

    public void setAlbumTitle(String albumTitle) {
        this.xtCName = albumTitle;
    }

    /** A model tagged "xt" for a track of one of the app's own albums (mlaya.Track). */
    public static AudioModel fromXtPost(Track track) {
        // Unlike fromTrack, this sets no avatar, albumType or cover. Only the album id is copied,
        // and only when the track has an album.
        AudioModel audioModel = new AudioModel();
        audioModel.setTag("xt");
        audioModel.setAudioDuration(track.getDuration());
        audioModel.setAudioUrl(track.getAudioUrl());
        LCUser user = track.getUser();
        if (user != null) {
            audioModel.setUserName(user.getUsername());
            audioModel.setUserId(user.getObjectId());
        }
        Works works = track.getWorks();
        if (works != null) {
            audioModel.setWorkId(works.getObjectId());
            audioModel.setWorkTitle(works.getTitle());
            audioModel.setWorkContent(works.getContent());
            audioModel.setWorkAuthor(works.getAuthor());
            audioModel.setWorkLayout(works.getLayout());
            audioModel.setWorkDynasty(works.getDynasty());
        } else {
            audioModel.setWorkTitle(track.getTitle());
            audioModel.setWorkContent(track.getDesc());
        }
        if (track.getAlbum() != null) {
            audioModel.setXtCId(track.getAlbum().getObjectId());
        }
        return audioModel;
    }

    /**
     * Builds a "post" model from a LikePost. A null post yields a bare model with tag "",
     * albumType -1 and a null postId, for which isPostAudio returns false.
     */
    public static AudioModel fromPost(LikePost post) {
        AudioModel audioModel = new AudioModel();
        if (post != null) {
            audioModel.setTag("post");
            // The cast narrows the post's duration to int.
            audioModel.setAudioDuration((int) post.getDuration());
            audioModel.setAudioUrl(post.getAudioUrl());
            audioModel.setUserAvatar(post.getAvatarUrl(150));
            audioModel.setUserName(post.getAuthorName());
            if (post.getUser() != null) {
                audioModel.setUserId(post.getUser().getObjectId());
            }
            audioModel.setPostId(post.getObjectId());
            if (post.getWorks() != null) {
                // Prefers the work stored in the local collection database, looked up by the
                // post's local work id turned into a string (for example 42 becomes "42"). If the
                // database has none, the post's own Works object is used.
                Works works = new CollectionDao(XichuangzhuApplication.context).getWorkById(post.getWorks().getLocalWorkId() + "");
                if (works == null) {
                    works = post.getWorks();
                }
                audioModel.setWorkAuthor(works.getAuthor());
                audioModel.setWorkId(works.getObjectId());
                audioModel.setWorkTitle(works.getTitle());
                audioModel.setWorkContent(works.getContent());
                audioModel.setWorkLayout(works.getLayout());
                audioModel.setWorkDynasty(works.getDynasty());
            }
        }
        return audioModel;
    }

}
