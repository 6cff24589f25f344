/*
 * Nearly every public method builds a storage-core Observable and subscribes it with observer(),
 * which turns the stream into one call of the LCCallback. Most public names are aliases that only
 * forward to a few core methods: callFunction, callRpc, save, saveUser, delete, fetchObject,
 * refresh, refreshUser, find, countObjects, followUser, unfollowUser and parseObject. A change to
 * a core method therefore reaches all of its aliases. User saves and refreshes also pass through
 * keepCurrentUser so that the cached logged-in user stays current. Null users and objects go
 * through notLoggedIn, which reports an error through the callback instead of throwing.
 */
package com.valdafen.commonlib.api;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.leancloud.LCCloud;
import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.CountCallback;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.LCCallback;
import cn.leancloud.callback.SaveCallback;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The app's one door to LeanCloud: cloud functions, RPC calls, objects, queries, users and
 * files, on top of storage-core (LCCloud, LCObject, LCQuery, LCUser, LCFile). Every call runs in
 * the background; its callback gets the result or an LCException, on the main thread once
 * {@link LeanCloudSetup} has run. Objects travel between screens as the strings
 * {@link LCObject#toString()} gives, and come back through {@link #parseObject(String)}.
 */
public final class CloudApi {

    /**
     * The private constructor makes this a static-only class.
     */
    private CloudApi() {
    }

    // ---- cloud functions (/1.1/functions/<name>) ----

    public static <T> void callFunction(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        // asParams turns null parameters into an empty map before the call is built.
        Observable<T> call = LCCloud.callFunctionInBackground(name, asParams(params));
        call.subscribe(observer(callback));
    }

    /** For Kotlin callers that pass HashMap() (its types are inferred from this parameter). */
    public static <T> void callFunction(String name, HashMap<String, Object> params, FunctionCallback<T> callback) {
        // The cast picks the Map overload. Without it, the call would resolve to this HashMap
        // overload and call itself without end.
        callFunction(name, (Map<String, ?>) params, callback);
    }

    /**
     * This method and every other name down to runFunction only forward to callFunction, with no
     * change to the arguments or the result.
     */
    public static <T> void call(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callAny(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callCloudFunction(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callCloudFunctionTyped(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callFunctionAsync(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callFunctionFallback(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callFunctionForList(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callFunctionForObject(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callFunctionForResult(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callFunctionList(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callFunctionNoResult(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callFunctionRaw(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callFunctionTyped(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callFunctionUntyped(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callList(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callListFunction(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callObjectFunction(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callTypedFunction(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callUserFunction(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void callVerifyFunction(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void function(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void invokeFunction(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void queryObject(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void request(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    public static <T> void runFunction(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callFunction(name, params, callback);
    }

    // ---- RPC calls (/1.1/call/<name>): results keep their LeanCloud types ----

    public static <T> void callRpc(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        // Same plumbing as callFunction, but through the RPC endpoint.
        Observable<T> call = LCCloud.callRPCInBackground(name, asParams(params));
        call.subscribe(observer(callback));
    }

    /**
     * callRPC, rpcFunction and callRpcFunction only forward to callRpc.
     */
    public static <T> void callRPC(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callRpc(name, params, callback);
    }

    public static <T> void rpcFunction(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callRpc(name, params, callback);
    }

    public static <T> void callRpcFunction(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        callRpc(name, params, callback);
    }

    // ---- objects ----

    /** Saves an object (an LCFile too: it is uploaded first); callback may be null. */
    public static void save(LCObject object, SaveCallback callback) {
        // A null callback is allowed, because observer drops the result.
        object.saveInBackground().subscribe(observer(callback));
    }

    /**
     * saveObject, saveInBackground and saveFile only forward to save.
     */
    public static void saveObject(LCObject object, SaveCallback callback) {
        save(object, callback);
    }

    public static void saveInBackground(LCObject object, SaveCallback callback) {
        save(object, callback);
    }

    public static void saveFile(LCObject file, SaveCallback callback) {
        save(file, callback);
    }

    /** Saves a user; the current user is written back to its cache afterwards. */
    public static void saveUser(final LCUser user, final SaveCallback callback) {
        // A null user reports SESSION_MISSING through the callback instead of throwing.
        if (user == null) {
            notLoggedIn(callback);
            return;
        }
        // The caller's callback is wrapped so that the current-user cache is updated before that
        // callback runs.
        user.saveInBackground().subscribe(observer(new SaveCallback() {
            @Override
            public void done(LCException e) {
                if (e == null) {
                    // Only after a successful save, and only when the ids match, as
                    // keepCurrentUser checks.
                    keepCurrentUser(user);
                }
                if (callback != null) {
                    // The outcome is handed on as is: null on success, or the error.
                    callback.internalDone(e);
                }
            }
        }));
    }

    /**
     * updateUser only forwards to saveUser.
     */
    public static void updateUser(LCUser user, SaveCallback callback) {
        saveUser(user, callback);
    }

    public static void delete(LCObject object, DeleteCallback callback) {
        // A delete brings no object back, so the callback's result is whatever observer delivers,
        // often null.
        object.deleteInBackground().subscribe(observer(callback));
    }

    /**
     * deleteObject, deleteInBackground and deletePost only forward to delete.
     */
    public static void deleteObject(LCObject object, DeleteCallback callback) {
        delete(object, callback);
    }

    public static void deleteInBackground(LCObject object, DeleteCallback callback) {
        delete(object, callback);
    }

    public static void deletePost(LCObject post, DeleteCallback callback) {
        delete(post, callback);
    }

    /** Fetches all fields of an object (a GetCallback or a RefreshCallback). */
    public static void fetchObject(LCObject object, LCCallback<?> callback) {
        // This overload has no null check, unlike the one that takes keys.
        object.fetchInBackground().subscribe(observer(callback));
    }

    /** Fetches an object with the given comma-separated keys (pointers among them included). */
    public static void fetchObject(LCObject object, String keys, LCCallback<?> callback) {
        // A null object gets the same SESSION_MISSING error as a missing login.
        if (object == null) {
            notLoggedIn(callback);
            return;
        }
        object.fetchInBackground(keys).subscribe(observer(callback));
    }

    /** Gets the object with this id through the query (its keys and includes apply). */
    public static void fetchObject(LCQuery<?> query, String objectId, LCCallback<?> callback) {
        // The id is fetched through the query, so any selected keys and includes of the query
        // apply to the object returned.
        query.getInBackground(objectId).subscribe(observer(callback));
    }

    /**
     * getObject, getInBackground, getObjectInBackground and getBookWithKeys all reach this query
     * overload.
     */
    public static void getObject(LCQuery<?> query, String objectId, LCCallback<?> callback) {
        fetchObject(query, objectId, callback);
    }

    public static void getInBackground(LCQuery<?> query, String objectId, LCCallback<?> callback) {
        fetchObject(query, objectId, callback);
    }

    public static void getObjectInBackground(LCQuery<?> query, String objectId, LCCallback<?> callback) {
        fetchObject(query, objectId, callback);
    }

    public static void getBookWithKeys(LCQuery<?> query, String bookId, LCCallback<?> callback) {
        fetchObject(query, bookId, callback);
    }

    /**
     * fetchWithIncludes, fetchWithKeys and fetchUserFields reach the keys overload, so a null
     * object or user gets SESSION_MISSING.
     */
    public static void fetchWithIncludes(LCObject object, String includeKeys, LCCallback<?> callback) {
        fetchObject(object, includeKeys, callback);
    }

    public static void fetchWithKeys(LCObject object, String keys, LCCallback<?> callback) {
        fetchObject(object, keys, callback);
    }

    public static void fetchUserFields(LCUser user, String keys, LCCallback<?> callback) {
        fetchObject(user, keys, callback);
    }

    /**
     * Goes through refreshUser rather than a fetch, so the current-user cache is updated as well.
     */
    public static void fetchUser(LCUser user, LCCallback<?> callback) {
        refreshUser(user, callback);
    }

    public static void fetchUserInfo(LCUser user, LCCallback<?> callback) {
        refreshUser(user, callback);
    }

    /** Reloads an object from the server in place. */
    public static void refresh(LCObject object, LCCallback<?> callback) {
        if (object == null) {
            notLoggedIn(callback);
            return;
        }
        // Users are routed to refreshUser so that a refreshed logged-in user is written back to
        // the cache.
        if (object instanceof LCUser) {
            refreshUser((LCUser) object, callback);
            return;
        }
        object.refreshInBackground().subscribe(observer(callback));
    }

    public static void refreshObject(LCObject object, LCCallback<?> callback) {
        refresh(object, callback);
    }

    /** Reloads a user; the current user is written back to its cache. callback may be null. */
    public static void refreshUser(final LCUser user, final LCCallback<?> callback) {
        if (user == null) {
            notLoggedIn(callback);
            return;
        }
        // The wrapper receives the refreshed object and hands it on unchanged together with the
        // error.
        user.refreshInBackground().subscribe(observer(new LCCallback<LCObject>() {
            @Override
            protected void internalDone0(LCObject object, LCException e) {
                if (e == null) {
                    keepCurrentUser(user);
                }
                // Raw cast, because the caller's callback type is unknown here and the object has
                // to go through as is.
                if (callback != null) {
                    ((LCCallback) callback).internalDone(object, e);
                }
            }
        }));
    }

    // ---- queries ----

    public static void find(LCQuery<?> query, FindCallback<?> callback) {
        // findInBackground and findObjects forward here, and the callback gets the list as one
        // result.
        query.findInBackground().subscribe(observer(callback));
    }

    public static void findInBackground(LCQuery<?> query, FindCallback<?> callback) {
        find(query, callback);
    }

    public static void findObjects(LCQuery<?> query, FindCallback<?> callback) {
        find(query, callback);
    }

    public static void countObjects(LCQuery<?> query, CountCallback callback) {
        // The count arrives as the single item of the stream.
        query.countInBackground().subscribe(observer(callback));
    }

    // ---- users ----

    /** The current user follows the user with this id (/1.1/users/<me>/friendship/<id>). */
    public static void followUser(String userId, FunctionCallback<?> callback) {
        // Following needs a logged-in user. Without one, the callback gets SESSION_MISSING and no
        // request is made.
        LCUser me = LCUser.getCurrentUser();
        if (me == null) {
            notLoggedIn(callback);
            return;
        }
        me.followInBackground(userId).subscribe(observer(callback));
    }

    public static void unfollowUser(String userId, FunctionCallback<?> callback) {
        // Same rule as followUser: no current user means SESSION_MISSING and no request.
        LCUser me = LCUser.getCurrentUser();
        if (me == null) {
            notLoggedIn(callback);
            return;
        }
        me.unfollowInBackground(userId).subscribe(observer(callback));
    }

    // ---- objects to and from strings (intent extras) ----

    /** The object that {@link LCObject#toString()} wrote, as its registered subclass; null if none. */
    public static LCObject parseObject(String json) {
        // Null or empty input gives null without calling storage-core.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // Any parse failure becomes null, so a damaged extra yields no object instead of a
            // crash.
            return LCObject.parseLCObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * All of the following names up to parseLCObject only forward to parseObject.
     */
    public static LCObject fromJson(String json) {
        return parseObject(json);
    }

    public static LCObject deserialize(String json) {
        return parseObject(json);
    }

    public static LCObject deserializeObject(String json) {
        return parseObject(json);
    }

    public static LCObject decodeWork(String json) {
        return parseObject(json);
    }

    public static LCObject parseWork(String json) {
        return parseObject(json);
    }

    public static LCObject parseBook(String json) {
        return parseObject(json);
    }

    public static LCObject parseUser(String json) {
        return parseObject(json);
    }

    public static LCObject parseLCObject(String json) {
        return parseObject(json);
    }

    /** The objects of a list written by {@link #toStringList(List)}; unreadable entries are left out. */
    @SuppressWarnings("unchecked")
    public static <T extends LCObject> List<T> parseLCObjects(List<String> jsons) {
        // A null list gives an empty list, never null.
        List<T> out = new ArrayList<>();
        if (jsons == null) {
            return out;
        }
        for (String json : jsons) {
            LCObject object = parseObject(json);
            if (object != null) {
                // The cast is unchecked, so an entry of another class fails only where the caller
                // reads it as T.
                out.add((T) object);
            }
        }
        return out;
    }

    /** Each object as its string, for an intent extra read back by {@link #parseLCObjects(List)}. */
    public static ArrayList<String> toStringList(List<? extends LCObject> objects) {
        // A null list gives an empty list. The order of the objects is kept.
        ArrayList<String> out = new ArrayList<>();
        if (objects != null) {
            for (LCObject object : objects) {
                out.add(object.toString());
            }
        }
        return out;
    }

    /** Same strings as {@link #toStringList(List)}: the reader (QuestionGameActivity) parses objects. */
    public static ArrayList<String> toIdList(List<? extends LCObject> objects) {
        return toStringList(objects);
    }

    /**
     * Unlike toIdList, this returns the objects' real ids, in list order.
     */
    public static ArrayList<String> getObjectIds(List<? extends LCObject> objects) {
        ArrayList<String> out = new ArrayList<>();
        if (objects != null) {
            for (LCObject object : objects) {
                out.add(object.getObjectId());
            }
        }
        return out;
    }

    /** Text shown to the user in the script the user chose (text mode "2" = traditional, "1" = simplified). */
    public static String convertText(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Only mode "2" selects traditional text. Every other value, null included, gives
            // simplified text.
            if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())) {
                return ChineseConverter.getInstance().toTraditional(text);
            }
            return ChineseConverter.getInstance().toSimplified(text);
        } catch (Exception e) {
            return text;
        }
    }

    // ---- plumbing ----

    /** The parameters as LCCloud takes them; null (no parameters) is an empty map, which storage-core needs. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> asParams(Map<String, ?> params) {
        // A non-null map is only cast, not copied, so the caller's own map is what LCCloud
        // receives.
        return params == null ? new HashMap<String, Object>() : (Map<String, Object>) params;
    }

    private static void keepCurrentUser(LCUser user) {
        LCUser current = LCUser.getCurrentUser();
        // The cache is replaced only when the saved or refreshed user has the logged-in user's id.
        // Writing another user's object never changes who is logged in, and a user without an id
        // never does either.
        if (current != null && user.getObjectId() != null && user.getObjectId().equals(current.getObjectId())) {
            LCUser.changeCurrentUser(user, true);
        }
    }

    private static void notLoggedIn(LCCallback<?> callback) {
        if (callback != null) {
            ((LCCallback) callback).internalDone(null, new LCException(LCException.SESSION_MISSING, "not logged in"));
        }
    }

    /**
     * Hands the one result (or the error) of a call to the callback; a null callback drops it.
     * A cloud function that answers null gives no item to RxJava (it ends with its
     * "null value" error): that is handed on as a null result without error.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Observer<T> observer(final LCCallback callback) {
        return new Observer<T>() {
            // Records that a result arrived, so that a later error or completion is not reported a
            // second time.
            private boolean delivered;

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(T t) {
                // Set before the callback runs, so even an error raised after delivery is ignored.
                delivered = true;
                if (callback != null) {
                    callback.internalDone(t, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (delivered || callback == null) {
                    return;
                }
                // String.valueOf makes a null message the text "null", which does not contain
                // "null value". Such an exception is wrapped as an LCException instead.
                if (e instanceof NullPointerException && String.valueOf(e.getMessage()).contains("null value")) {
                    callback.internalDone(null, null);
                } else if (e instanceof LCException) {
                    callback.internalDone(null, (LCException) e);
                } else {
                    // Exceptions from outside storage-core are wrapped so that the callback always
                    // gets an LCException.
                    callback.internalDone(null, new LCException(e));
                }
            }

            @Override
            public void onComplete() {
                // A stream that ends without any item, as a delete may, gives the callback a null
                // result and no error.
                if (!delivered && callback != null) {
                    callback.internalDone(null, null);
                }
            }
        };
    }
}
