/*
 * Typed LeanCloud wrapper over "AgentCategory" giving name and color, plus a selection flag.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("AgentCategory")
public class AgentCategory extends LCObject {
    /**
     * Plain Java field, not a record field: it starts false and is never saved with the object.
     */
    private boolean isSelected;
    public String getName() {
        return getString("name");
    }

    public String getColor() {
        return getString("color");
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
