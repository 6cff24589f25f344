/*
 * Maps the HotCollectionForStudyPlan class: a cover file and a pointer to a collection object,
 * both read with empty-string fallbacks.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("HotCollectionForStudyPlan")
public class HotCollectionForStudyPlan extends LCObject {

    /**
     * Returns an empty string, not null, when no cover file is attached.
     */
    public String getCover() {
        LCFile file = getLCFile("cover");
        if (file == null) {
            return "";
        }
        return file.getUrl();
    }

    public LCObject getCollection() {
        return getLCObject("collection");
    }

    /**
     * Reads name from the pointed-to collection object, or returns an empty string when the
     * pointer is absent.
     */
    public String getName() {
        if (getCollection() == null) {
            return "";
        }
        return getCollection().getString("name");
    }
}
