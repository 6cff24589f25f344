package com.valdafen.commonlib.api;

import com.daltetec.com.xichuangzhu.LocalServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.LogInCallback;
import cn.leancloud.callback.RefreshCallback;
import cn.leancloud.convertor.ObserverBuilder;

/**
 * CloudApi and LeanCloudSetup against the local stand-in server (stubs/server, tools/server.sh;
 * started here when it is not running): cloud function and RPC round trips into the app's model
 * classes, a query, and the error paths (failed login, no user).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudApiTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    private static void init() {
        Application app = RuntimeEnvironment.getApplication();
        LeanCloudSetup.init(app);
    }

    /** Waits for a callback, running the main looper (callbacks are handed to the main thread). */
    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("callback within 15 s", System.currentTimeMillis() < end);
        }
    }

    private static <T> T[] call(String name, Map<String, Object> params, boolean rpc, T[] out, LCException[] error)
            throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        FunctionCallback<T> cb = new FunctionCallback<T>() {
            @Override
            public void done(T result, LCException e) {
                assertTrue("callback on the main thread", Looper.myLooper() == Looper.getMainLooper());
                out[0] = result;
                error[0] = e;
                latch.countDown();
            }
        };
        if (rpc) {
            CloudApi.callRpc(name, params, cb);
        } else {
            CloudApi.callFunction(name, params, cb);
        }
        await(latch);
        return out;
    }

    @Test
    public void cloudFunctionAnswersAsTheAppsModelClass() throws Exception {
        init();
        Map<String, Object> params = new HashMap<>();
        params.put("workId", 1);
        Object[] out = new Object[1];
        LCException[] error = new LCException[1];
        call("getWorkByLocalId", params, false, out, error);
        assertNull(error[0]);
        assertTrue("a Works, not a plain LCObject: " + out[0], out[0] instanceof Works);
        Works work = (Works) out[0];
        assertEquals("静夜思", work.getString("title"));
        assertTrue(work.getString("content").startsWith("床前明月光"));
        assertEquals("李白", work.getLCObject("author").getString("name"));

        // the object survives the trip through an intent extra
        LCObject back = CloudApi.parseObject(work.toString());
        assertTrue(back instanceof Works);
        assertEquals(work.getObjectId(), back.getObjectId());
        assertNull(CloudApi.parseObject("not an object"));
        assertNull(CloudApi.parseObject(null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rpcListAndNoParameters() throws Exception {
        init();
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 3);
        Object[] out = new Object[1];
        LCException[] error = new LCException[1];
        call("getHotWorks", params, true, out, error);
        assertNull(error[0]);
        List<Works> works = (List<Works>) out[0];
        assertEquals(3, works.size());
        assertTrue(works.get(0) instanceof Works);

        // null parameters are allowed (many screens pass them)
        call("getAndroidVersion1", null, false, out, error);
        assertNull(error[0]);
        assertEquals(305, ((Map<String, Object>) out[0]).get("version"));
    }

    @Test
    public void queryWithWhereAndOrder() throws Exception {
        init();
        LCQuery<Works> query = LCQuery.getQuery(Works.class);
        query.whereGreaterThan("localId", 5);
        query.orderByDescending("localId");
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<List<Works>> found = new AtomicReference<>();
        CloudApi.find(query, new FindCallback<Works>() {
            @Override
            public void done(List<Works> list, LCException e) {
                assertNull(e);
                found.set(list);
                latch.countDown();
            }
        });
        await(latch);
        assertEquals(6, found.get().size());
        assertEquals("陋室铭", found.get().get(0).getString("title"));
        assertEquals("前赤壁赋", found.get().get(1).getString("title"));
        assertEquals("望庐山瀑布", found.get().get(5).getString("title"));
    }

    @Test
    public void failedLoginAndCallsThatNeedAUser() throws Exception {
        init();
        LCUser.logOut();
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<LCException> error = new AtomicReference<>();
        LCUser.logIn("诗词爱好者", "wrong password").subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<LCUser>() {
            @Override
            public void done(LCUser user, LCException e) {
                error.set(e);
                latch.countDown();
            }
        }));
        await(latch);
        assertNotNull(error.get());
        assertEquals(210, error.get().getCode());
        assertNull(LCUser.getCurrentUser());

        // no current user: refreshUser answers "session missing" without a request
        final CountDownLatch refreshed = new CountDownLatch(1);
        CloudApi.refreshUser(LCUser.getCurrentUser(), new RefreshCallback<LCObject>() {
            @Override
            public void done(LCObject object, LCException e) {
                error.set(e);
                refreshed.countDown();
            }
        });
        await(refreshed);
        assertEquals(LCException.SESSION_MISSING, error.get().getCode());

        // a like needs a user: the server refuses it
        Map<String, Object> params = new HashMap<>();
        params.put("workId", "work00000000000000000003");
        Object[] out = new Object[1];
        LCException[] err = new LCException[1];
        call("likeWork", params, false, out, err);
        assertNotNull(err[0]);
    }
}
