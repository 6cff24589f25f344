/*
 * Sets up the LeanCloud SDK once per process and, in order, does the following: it makes the SDK's
 * cache folders under the app's files and cache directories, routes SDK callbacks onto the main
 * looper, registers the model classes as LCObject subclasses, and only then calls
 * LeanCloud.initialize with an app id, key and server URL. The static initialized flag, checked
 * under the class lock, makes every call after the first return at once, even one with a different
 * id or key. serverUrl is read only inside that first init, so a later change to the stored URL is
 * not applied by this class.
 */
package com.valdafen.commonlib.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.daltetec.com.xichuangzhu.BuildConfig;

import java.io.File;

import cn.leancloud.LCObject;
import cn.leancloud.cache.InMemorySetting;
import cn.leancloud.callback.LCCallback;
import cn.leancloud.core.AppConfiguration;
import cn.leancloud.core.LeanCloud;
import cn.leancloud.internal.ThreadModel;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Initialises LeanCloud (storage-core) for the app. Call {@link #init(Context)} once from
 * Application.onCreate, before any CloudApi call.
 *
 * The server is read from the shared preferences file {@value #PREFS}, key
 * {@value #KEY_SERVER_URL}; by default it is the local stand-in server
 * (stubs/server, started by tools/server.sh) at {@value #DEFAULT_SERVER_URL}. The emulator reaches
 * the host through adb reverse tcp:8900 tcp:8900.
 */
public final class LeanCloudSetup {

    public static final String PREFS = "leancloud";
    public static final String KEY_SERVER_URL = "server_url";
    /**
     * The port the local server listens on; tests start their servers on this same port, so the
     * app's default URL reaches them.
     */
    public static final int LOCAL_PORT = 8900;
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:" + LOCAL_PORT;

    /** The code names no LeanCloud app id; the stand-in server accepts any id. */
    public static final String APP_ID = "xichuangzhu-local";
    /**
     * Taken from the generated BuildConfig, so it is fixed when the app is built.
     */
    public static final String APP_KEY = BuildConfig.APP_KEY;

    /** LCObject subclasses by @LCClassName, so that results arrive as these classes. */
    private static final String[] SUBCLASSES = {
            "com.daltetec.com.xichuangzhu.mlaya.XTAlbum",
            "com.daltetec.com.xichuangzhu.mlaya.XTAlbumTag",
            "com.daltetec.com.xichuangzhu.mlaya.XTTrack",
            "com.daltetec.com.xichuangzhu.model.Ad",
            "com.daltetec.com.xichuangzhu.model.Agent",
            "com.daltetec.com.xichuangzhu.model.AgentAd",
            "com.daltetec.com.xichuangzhu.model.AgentCategory",
            "com.daltetec.com.xichuangzhu.model.AgentConversation",
            "com.daltetec.com.xichuangzhu.model.AgentGroup",
            "com.daltetec.com.xichuangzhu.model.AgentTag",
            "com.daltetec.com.xichuangzhu.model.AgentVoice2",
            "com.daltetec.com.xichuangzhu.model.AgentVoiceCategory",
            "com.daltetec.com.xichuangzhu.model.AgentVoiceTag",
            "com.daltetec.com.xichuangzhu.model.Authors",
            "com.daltetec.com.xichuangzhu.model.BannerImage",
            "com.daltetec.com.xichuangzhu.model.Book",
            "com.daltetec.com.xichuangzhu.model.BookArticle",
            "com.daltetec.com.xichuangzhu.model.BookCategory",
            "com.daltetec.com.xichuangzhu.model.BookCollection",
            "com.daltetec.com.xichuangzhu.model.Channel",
            "com.daltetec.com.xichuangzhu.model.ChannelKind",
            "com.daltetec.com.xichuangzhu.model.CheckMessageResult",
            "com.daltetec.com.xichuangzhu.model.CollectionQuoteRemote",
            "com.daltetec.com.xichuangzhu.model.CollectionWorkRemote",
            "com.daltetec.com.xichuangzhu.model.ConversationMainData",
            "com.daltetec.com.xichuangzhu.model.Font",
            "com.daltetec.com.xichuangzhu.model.FontGroup",
            "com.daltetec.com.xichuangzhu.model.FontGroupTag",
            "com.daltetec.com.xichuangzhu.model.HotCollectionForStudyPlan",
            "com.daltetec.com.xichuangzhu.model.PoetryList",
            "com.daltetec.com.xichuangzhu.model.PostCollection",
            "com.daltetec.com.xichuangzhu.model.PostCollectionBannerImage",
            "com.daltetec.com.xichuangzhu.model.Product",
            "com.daltetec.com.xichuangzhu.model.PrologueVoice",
            "com.daltetec.com.xichuangzhu.model.ShareImage",
            "com.daltetec.com.xichuangzhu.model.ShareImageAlbum",
            "com.daltetec.com.xichuangzhu.model.ShareImageCategory",
            "com.daltetec.com.xichuangzhu.model.ShareImageTag",
            "com.daltetec.com.xichuangzhu.model.Store",
            "com.daltetec.com.xichuangzhu.model.StudyPlan",
            "com.daltetec.com.xichuangzhu.model.StudyPlanWork",
            "com.daltetec.com.xichuangzhu.model.SubscribeChannel",
            "com.daltetec.com.xichuangzhu.model.TopicModel",
            "com.daltetec.com.xichuangzhu.model.TopicReply",
            "com.daltetec.com.xichuangzhu.model.TopicReplyComment",
            "com.daltetec.com.xichuangzhu.model.UserBook",
            "com.daltetec.com.xichuangzhu.model.UserNotificationSettings",
            "com.daltetec.com.xichuangzhu.poetry.model.CollectPost",
            "com.daltetec.com.xichuangzhu.poetry.model.LikePost",
            "com.daltetec.com.xichuangzhu.poetry.model.PostComment",
            "com.daltetec.com.xichuangzhu.poetry.model.UserNotification",
            "com.daltetec.com.xichuangzhu.poetry.model.Works",
            "com.daltetec.com.xichuangzhu.question.Quiz",
            "com.daltetec.com.xichuangzhu.question.QuizQuestion",
            "com.daltetec.com.xichuangzhu.question.QuizQuestionResult",
            "com.daltetec.com.xichuangzhu.question.QuizResult",
            "com.daltetec.com.xichuangzhu.springfestival.Couplet",
            "com.daltetec.com.xichuangzhu.topic.PostTag",
            "com.daltetec.com.xichuangzhu.vip.models.ExpenseRecord",
            "com.daltetec.com.xichuangzhu.vip.models.IncomeRecord",
            "com.daltetec.com.xichuangzhu.vip.models.RechargeRecord",
    };

    /**
     * Read and written only inside the synchronized init, so the class lock guards it.
     */
    private static boolean initialized;

    private LeanCloudSetup() {
    }

    /** The server URL the app talks to. */
    public static String serverUrl(Context context) {
        // The file is private to the app; an empty or unknown file just yields the default below.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The default is used only when the key is absent; a stored value is returned as it is.
        return prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public static void init(Context context) {
        init(context, APP_ID, APP_KEY);
    }

    /**
     * Synchronized, so two threads calling at once still configure the SDK a single time.
     */
    public static synchronized void init(Context context, String appId, String appKey) {
        if (initialized) {
            return;
        }
        // Set before any set-up step, so if a later step throws, the next call still returns at
        // once without retrying.
        initialized = true;
        // Uses the application context when there is one, so the SDK keeps no activity-scoped
        // context; otherwise it falls back to the given one.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The files directory holds the persistent folders (important, document, command,
        // analytics), while the cache directory holds file and query, which the system may clear.
        File base = new File(app.getFilesDir(), "leancloud");
        File cache = new File(app.getCacheDir(), "leancloud");
        // Each path comes from dir, so it exists and ends in "/"; the cache settings are set
        // before LeanCloud.initialize further down.
        AppConfiguration.configCacheSettings(
                dir(base, "important"), dir(base, "document"), dir(cache, "file"),
                dir(cache, "query"), dir(base, "command"), dir(base, "analytics"),
                new InMemorySetting());
        AppConfiguration.setApplicationPackageName(app.getPackageName());
        // A single main-looper Handler is created here and captured by the thread shuttle below.
        final Handler main = new Handler(Looper.getMainLooper());
        // The checker and the shuttle work as a pair: the checker tells whether the caller is
        // already on the main thread, and the shuttle moves a callback there when it is not.
        LCCallback.setMainThreadChecker(new ThreadModel.MainThreadChecker() {
            @Override
            public boolean isMainThread() {
                // True only when the calling thread's looper is the main looper; a thread with no
                // looper gets null and so false.
                return Looper.myLooper() == Looper.getMainLooper();
            }
        }, new ThreadModel.ThreadShuttle() {
            @Override
            public void launch(Runnable runnable) {
                // post queues the runnable, so it runs on a later pass of the main loop, even when
                // launch is itself called on the main thread.
                main.post(runnable);
            }
        });
        // As on Android: requests run in the background and callbacks arrive later on the main thread.
        AppConfiguration.config(true, new AppConfiguration.SchedulerCreator() {
            @Override
            public io.reactivex.Scheduler create() {
                // Results observed through this scheduler land on the main looper, the same thread
                // the shuttle above uses.
                return AndroidSchedulers.mainThread();
            }
        });
        // Registration comes before initialize, so objects fetched after init are built as the
        // registered classes.
        registerSubclasses();
        // The server URL is read from preferences here, once; the early return above means a URL
        // stored later is not picked up by this method.
        LeanCloud.initialize(appId, appKey, serverUrl(app));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerSubclasses() {
        // Each name is tried on its own, so one missing class does not stop the others from
        // registering.
        for (String name : SUBCLASSES) {
            try {
                // The raw cast is needed because Class.forName gives Class<?> while
                // registerSubclass wants an LCObject subclass; forName also runs the class's
                // static initialisers.
                LCObject.registerSubclass((Class) Class.forName(name));
            } catch (ClassNotFoundException e) {
                // a model left out of the build: its objects arrive as plain LCObjects
            }
        }
    }

    /**
     * Example: parent "<filesDir>/leancloud" with name "important" creates
     * "<filesDir>/leancloud/important" (and "leancloud" too if it is missing) and returns
     * "<absolute path>/important/". The result of mkdirs is not checked, so the path is returned
     * even when no folder could be made.
     */
    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
