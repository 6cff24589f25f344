/*
 * Wraps LeanCloud asynchronous calls so each one starts in the background and is subscribed either
 * with no observer, discarding result and error, or with the caller's callback adapted by
 * ObserverBuilder. Cloud functions and RPCs first get app and device fields merged into their
 * parameters through addDeviceInfo, which reads AppUtils.context and AppUtils.getAppChannel.
 * callFunction also turns one specific error 999 into a success. The remaining helpers convert
 * between LCObjects and their string forms.
 */
package cloud;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.util.AppUtils;

import cn.leancloud.LCCloud;
import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.CountCallback;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.callback.RefreshCallback;
import cn.leancloud.callback.SaveCallback;
import cn.leancloud.convertor.ObserverBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudUtils {

    /**
     * Writes into and returns the caller's own map, so it gains the five android_* keys and
     * same-named entries are overwritten; a null map becomes a new HashMap.
     */
    private static Map addDeviceInfo(Map params) {
        if (params == null) params = new HashMap<>();
        try {
            PackageInfo packageInfo = AppUtils.context.getPackageManager().getPackageInfo(AppUtils.context.getPackageName(), 0);
            params.put("android_ver", packageInfo.versionCode);
            params.put("android_channel", AppUtils.getAppChannel());
            params.put("android_ver_name", packageInfo.versionName);
            params.put("android_sdk", Build.VERSION.SDK_INT);
            params.put("android_brand", Build.BRAND);
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws before any put, so the map comes back without device fields.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Parameters are passed through addDeviceInfo, so they always carry version, channel, SDK
     * level and brand besides the caller's entries.
     */
    public static <T> void callRpc(String name, Map params, FunctionCallback callback) {
        LCCloud.callRPCInBackground(name, addDeviceInfo(params)).subscribe(ObserverBuilder.buildSingleObserver(callback));
    }

    /**
     * Follows the same pattern as the object wrappers: with a null callback the outcome of the
     * request is dropped.
     */
    public static void unfollow(String userId, FunctionCallback callback) {
        if (callback == null) {
            LCUser.getCurrentUser().unfollowInBackground(userId).subscribe();
        } else {
            LCUser.getCurrentUser().unfollowInBackground(userId).subscribe(ObserverBuilder.buildSingleObserver(callback));
        }
    }

    /**
     * Returns everything after the first "Error detail :"; for "code 1 Error detail : bad" it
     * yields " bad", keeping the leading space. Null, empty or marker-free input comes back
     * unchanged.
     */
    public static String stripErrorPrefix(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                if (str.contains("Error detail :")) {
                    return str.substring(str.indexOf("Error detail :") + "Error detail :".length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Wraps the caller's callback in an inner one so an error can be rewritten before it is
     * delivered; unlike the other wrappers there is no branch for a null callback.
     */
    public static <T> void callFunction(String name, Map params, final FunctionCallback callback) {
        LCCloud.callFunctionInBackground(name, addDeviceInfo(params)).subscribe(ObserverBuilder.buildSingleObserver(new FunctionCallback<T>() {
            @Override
            public void done(T result, LCException e) {
                // A cloud function returning null is reported as error 999; treat it as success.
                if (e != null)
                    if (e.getMessage() != null)
                        if (e.getCode() == 999) {
                            // Only code 999 with this exact message fragment is converted; every
                            // other error, including other 999 messages, reaches the callback
                            // unchanged.
                            if (e.getMessage().contains("The mapper function returned a null value")) {
                                callback.done(result, null);
                                return;
                            }
                        }
                callback.done(result, e);
            }
        }));
    }

    /**
     * A null object returns at once without calling the callback, so callers waiting on it get no
     * reply; save, delete, fetch and the query wrappers below behave the same on null input.
     */
    public static void refresh(LCObject object, RefreshCallback callback) {
        if (object == null) return;
        if (callback == null) {
            object.refreshInBackground().subscribe();
        } else {
            object.refreshInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
        }
    }

    public static void save(LCObject object, SaveCallback callback) {
        if (object == null) return;
        if (callback == null) {
            object.saveInBackground().subscribe();
        } else {
            object.saveInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
        }
    }

    public static void delete(LCObject object, DeleteCallback callback) {
        if (object == null) return;
        if (callback == null) {
            object.deleteInBackground().subscribe();
        } else {
            object.deleteInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
        }
    }

    public static void deleteAll(LCQuery query, DeleteCallback callback) {
        if (query == null) return;
        if (callback == null) {
            query.deleteAllInBackground().subscribe();
        } else {
            query.deleteAllInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
        }
    }

    public static void find(LCQuery query, FindCallback callback) {
        if (query == null) return;
        if (callback == null) {
            query.findInBackground().subscribe();
        } else {
            // The list result needs the collection observer; the other wrappers use the
            // single-value observer.
            query.findInBackground().subscribe(ObserverBuilder.buildCollectionObserver(callback));
        }
    }

    /**
     * Only the query is null-checked; objectId is passed on as given.
     */
    public static void getObjectById(LCQuery query, String objectId, GetCallback callback) {
        if (query == null) return;
        if (callback == null) {
            query.getInBackground(objectId).subscribe();
        } else {
            query.getInBackground(objectId).subscribe(ObserverBuilder.buildSingleObserver(callback));
        }
    }

    public static void getFirst(LCQuery query, GetCallback callback) {
        if (query == null) return;
        if (callback == null) {
            query.getFirstInBackground().subscribe();
        } else {
            query.getFirstInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
        }
    }

    public static void fetch(LCObject object, GetCallback callback) {
        if (object == null) return;
        if (callback == null) {
            object.fetchInBackground().subscribe();
        } else {
            object.fetchInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
        }
    }

    /**
     * Like fetch, but the request is limited by the keys string passed to fetchInBackground.
     */
    public static void fetchWithKeys(LCObject object, String keys, GetCallback callback) {
        if (object == null) return;
        if (callback == null) {
            object.fetchInBackground(keys).subscribe();
        } else {
            object.fetchInBackground(keys).subscribe(ObserverBuilder.buildSingleObserver(callback));
        }
    }

    public static void count(LCQuery query, CountCallback callback) {
        if (query == null) return;
        if (callback == null) {
            query.countInBackground().subscribe();
        } else {
            query.countInBackground().subscribe(ObserverBuilder.buildSingleObserver(callback));
        }
    }

    public static void follow(String userId, FunctionCallback callback) {
        if (callback == null) {
            LCUser.getCurrentUser().followInBackground(userId).subscribe();
        } else {
            LCUser.getCurrentUser().followInBackground(userId).subscribe(ObserverBuilder.buildSingleObserver(callback));
        }
    }

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
     * assigns the result.
     */
    public static <T extends LCObject> T parseAVObject(String json) {
        return (T) LCObject.parseLCObject(json);
    }

    /**
     * Returns null rather than an empty list for null or empty input; each element becomes its
     * toString form, so a null element throws.
     */
    public static ArrayList<String> toStringList(List list) {
        if (list != null && !list.isEmpty()) {
            ArrayList<String> arrayList = new ArrayList();
            for (Object item : list) {
                arrayList.add(item.toString());
            }
            return arrayList;
        }
        return null;
    }

    /**
     * Parses each string on its own with LCObject.parseLCObject; null or empty input gives null,
     * not an empty list.
     */
    public static <T extends LCObject> ArrayList<T> parseAVObjectList(ArrayList<String> list) {
        if (list != null && !list.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            for (String str : list) {
                arrayList.add(LCObject.parseLCObject(str));
            }
            return arrayList;
        }
        return null;
    }
}
