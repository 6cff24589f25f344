// Stand-in for LeanCloud live query 8.x (cn.leancloud.livequery, not served here): receives the changes of the objects a query matches.
package cn.leancloud.livequery;

import java.util.List;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

public abstract class LCLiveQueryEventHandler {
    public void onObjectCreated(LCObject object) {
    }

    public void onObjectUpdated(LCObject object, List<String> updatedKeys) {
    }

    public void onObjectEnter(LCObject object, List<String> updatedKeys) {
    }

    public void onObjectLeave(LCObject object, List<String> updatedKeys) {
    }

    public void onObjectDeleted(String objectId) {
    }

    public void onUserLogin(LCUser user) {
    }
}
