/*
 * Typed LeanCloud wrapper over "AgentTag" with a name, the id of its category and a local, unsaved
 * selection flag.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("AgentTag")
public class AgentTag extends LCObject {
    private boolean isSelected;
    public String getName() {
        return getString("name");
    }
    /**
     * Returns the category pointer's objectId, or "" when no category is set.
     */
    public String getCategoryId() {
        return getLCObject("category") != null ? getLCObject("category").getObjectId() : "";
    }
    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
