/*
 * Mutable holder for one chat message: its identifiers, role, content, optional reasoning text and
 * follow-up suggestions, plus three client-side flags for playback and answer progress. Every
 * string field starts as an empty string and the follow-up list starts empty, so the getters do
 * not return null unless a setter was given null. Setters assign directly with no checks, so any
 * value, including null, is stored as given.
 */
package com.daltetec.com.xichuangzhu.model;

import java.util.ArrayList;
import java.util.List;

public class CozeMessage {
    private String type = "";
    private String bot_id = "";
    private String chat_id = "";
    private String content = "";
    private String content_type = "";
    private String conversation_id = "";
    private String id = "";
    private String reasoning_content = "";
    private String role = "";
    private String section_id = "";
    private List<String> follow_up = new ArrayList<>();
    /**
     * Starts false; only setStartPlay changes it, and no other field here depends on it.
     */
    private boolean startPlay = false;
    /**
     * Because this starts true, a message built without a call to setAnswerCompleted(false)
     * already counts as complete.
     */
    private boolean answerCompleted = true; // default is completed
    /**
     * A plain int with no range check; 0 is the starting value, and setAudioLoadingStatus accepts
     * any value.
     */
    private int audioLoadingStatus = 0;

    public int getAudioLoadingStatus() {
        return audioLoadingStatus;
    }

    public String getBot_id() {
        return bot_id;
    }

    public String getChat_id() {
        return chat_id;
    }

    public String getContent() {
        return content;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public List<String> getFollow_up() {
        return follow_up;
    }

    public String getId() {
        return id;
    }

    public String getReasoning_content() {
        return reasoning_content;
    }

    public String getRole() {
        return role;
    }

    public String getSection_id() {
        return section_id;
    }

    public String getType() {
        return type;
    }

    public boolean isAnswerCompleted() {
        return answerCompleted;
    }

    public boolean isStartPlay() {
        return startPlay;
    }

    public void setAnswerCompleted(boolean answerCompleted) {
        this.answerCompleted = answerCompleted;
    }


    public void setAudioLoadingStatus(int audioLoadingStatus) {
        this.audioLoadingStatus = audioLoadingStatus;
    }

    public void setBot_id(String bot_id) {
        this.bot_id = bot_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    /**
     * Stores the caller's list itself, so later edits to that list show through getFollow_up;
     * passing null replaces the empty default and makes getFollow_up return null.
     */
    public void setFollow_up(List<String> follow_up) {
        this.follow_up = follow_up;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReasoning_content(String reasoning_content) {
        this.reasoning_content = reasoning_content;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public void setStartPlay(boolean startPlay) {
        this.startPlay = startPlay;
    }

    public void setType(String type) {
        this.type = type;
    }
}
