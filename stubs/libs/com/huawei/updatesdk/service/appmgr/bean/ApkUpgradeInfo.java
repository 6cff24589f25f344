// Stand-in for Huawei HMS app update (not served here): the description of a newer version (never produced here).
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/**
 * Nothing sets these fields, so getters return null or 0; in the SDK an update check fills them.
 */
public class ApkUpgradeInfo implements Serializable {
    private String version_;
    private int versionCode_;
    private String name_;
    private String package_;
    private String newFeatures_;
    private long longSize_;
    private int isCompulsoryUpdate_;
    private String detailId_;
    private int devType_;

    public String getVersion_() {
        return version_;
    }

    public int getVersionCode_() {
        return versionCode_;
    }

    public String getName_() {
        return name_;
    }

    public String getPackage_() {
        return package_;
    }

    public String getNewFeatures_() {
        return newFeatures_;
    }

    public long getLongSize_() {
        return longSize_;
    }

    public int getIsCompulsoryUpdate_() {
        return isCompulsoryUpdate_;
    }

    public String getDetailId_() {
        return detailId_;
    }

    public int getDevType_() {
        return devType_;
    }
}
