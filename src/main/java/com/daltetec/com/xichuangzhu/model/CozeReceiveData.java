package com.daltetec.com.xichuangzhu.model;

/**
 * Fields start as "" and created_at as 0, so unset values read as empty, not null.
 */
public class CozeReceiveData {
    public String id = "";
    public String conversation_id = "";
    public String bot_id = "";
    public String status = "";
    public String section_id = "";
    // Message type
    public String type = "";
    // Message content
    public String content = "";
    // Reasoning content
    public String reasoning_content = "";
    // Message creation time
    public long created_at = 0;
}
