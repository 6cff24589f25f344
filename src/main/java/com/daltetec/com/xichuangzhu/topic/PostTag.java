/*
 * Cloud object of class PostTag whose getters read the stored creator, postsCount, name and desc
 * keys.
 */
package com.daltetec.com.xichuangzhu.topic;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

@LCClassName("PostTag")
public class PostTag extends LCObject {

  public LCUser getCreater() {
    return (LCUser) getLCObject("creator");
  }

  public int getPostCount() {
    return getInt("postsCount");
  }

  public String getName() {
    return getString("name");
  }

  public String getDesc() {
    return getString("desc");
  }
}
