package com.daltetec.com.xichuangzhu.utils;

import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;

/**
 * One frequently used library entry: a collection or a collection kind (the other is null),
 * with its usage key ("collection:" or "kind:" + id) and its title.
 */
public class CategoryUsage {
    public final String key;
    public final String title;
    public final Collections collection;
    public final CollectionKinds kind;

    public CategoryUsage(String key, String title, Collections collection, CollectionKinds kind) {
        this.key = key;
        this.title = title;
        this.collection = collection;
        this.kind = kind;
    }
}
