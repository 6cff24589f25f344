/*
 * Static helpers that build Intents and start app screens or outside apps from a given Context,
 * plus a few small Context and process queries. Several entry points share one rule: the
 * TRANS_LAYOUT preference value 2 picks the second detail or pager activity, and any other value
 * picks the first. Login-gated helpers start nothing unless AppUtils.checkLogin returns true. Deep
 * links pass through uriToMap into openQuickAppLink. Feed items pass through openFeedItem, which
 * dispatches on the item's jump kind and reuses openTrack for albums. The class holds no fields of
 * its own.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.handpractice.HandWritingActivity;
import com.daltetec.com.xichuangzhu.handpractice.TabletWriteActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.mlaya.Album;
import com.daltetec.com.xichuangzhu.mlaya.XmlyTrackActivity;
import com.daltetec.com.xichuangzhu.mlaya.xcz.XczTrackActivity;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.ExpertGalleryActivity;
import com.daltetec.com.xichuangzhu.poetry.GameTabActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicSubActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityLauncher {

    /**
     * Tablets get TabletWriteActivity and other devices HandWritingActivity; both receive the same
     * text and isPoetry extras, so the two screens must read the same keys.
     */
    public static void openHandWriting(Context context, String text, boolean isPoetry) {
        if (ScreenUtils.isTablet(context)) {
            context.startActivity(new Intent(context, TabletWriteActivity.class).putExtra("text", text).putExtra("isPoetry", isPoetry));
        } else {
            context.startActivity(new Intent(context, HandWritingActivity.class).putExtra("text", text).putExtra("isPoetry", isPoetry));
        }
    }

    /**
     * Sends a text/plain ACTION_SEND with a fixed recipient array in EXTRA_EMAIL and wraps it in a
     * chooser, so the user picks the mail client rather than the system using a default.
     */
    public static void sendFeedbackEmail(Context context) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] emailReciver = new String[]{"feedback@app.example"};
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
        context.startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    /**
     * Starts the writing screen only for a logged-in user, with a fixed channelId and showWork set
     * to false; when checkLogin returns false, nothing is started here.
     */
    public static void openNormalWrite(Context context) {
        if (AppUtils.checkLogin(context)) {
            context.startActivity(new Intent(context, NormalWriteActivity.class)
                    .putExtra("channelId", "5c415bed7565716f2487e621")
                    .putExtra("showWork", false));
        }
    }
    /**
     * Hands a fixed http URL to whatever app handles ACTION_VIEW; if no app does, startActivity
     * throws ActivityNotFoundException to the caller.
     */
    public static void openQqGroup(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://qm.qq.com/cgi-bin/qm/qr?k=GROUP_KEY_PLACEHOLDER"));
        context.startActivity(intent);
    }


    /**
     * For a logged-in user, shows the membership prompt toast first and then opens the membership
     * page with no position extra.
     */
    public static void openVipIntro(Context context) {
        if (AppUtils.checkLogin(context)) {
            ToastUtils.show("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
        }
    }

    /**
     * Opens a fixed profile URL through AppUtils.openUrl.
     */
    public static void openWeibo(Context context) {
        AppUtils.openUrl(context, "https://m.weibo.cn/u/0000000000");
    }

    // Context 对应的 Activity 是否仍可用
    public static boolean isContextAlive(Context context) {
        // An Application context has no Activity lifecycle, so it always counts as usable. Any
        // other context counts only if it unwraps to an Activity that is neither destroyed nor
        // finishing, so a Service or other non-Activity context returns false.
        if (context instanceof Application)
            return true;
        Activity activity = unwrapActivity(context);
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Follows getBaseContext through ContextWrapper layers until it reaches an Activity or a
     * context that is not a wrapper. Returns null for a null input or when the chain ends without
     * an Activity. An Activity is itself a ContextWrapper, so the instanceof Activity test must
     * come first to stop on it.
     */
    public static Activity unwrapActivity(Context context) {
        if (context == null) {
            return null;
        }
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * 阅读诗词详情
     *
     * @param context
     * @param objectId
     */
    public static void openPoetryDetail(Context context, String objectId) {
        // A TRANS_LAYOUT value of 2 chooses the second detail layout; any other stored or default
        // value falls to PoetryDetailAct. openWorkList and openPoetryWork make the same choice.
        int layoutIndex = AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT");
        Intent intent;
        if (layoutIndex == 2) {
            intent = new Intent(context, PoetryDetSecActivity.class);
        } else {
            intent = new Intent(context, PoetryDetailAct.class);
        }
        // A null or empty objectId leaves the extra out entirely.
        if (!TextUtils.isEmpty(objectId)) {
            intent.putExtra("objectId", objectId);
        }
        context.startActivity(intent);
    }
    /**
     * Routes an album by its kind field: 0 goes to XczTrackActivity, 1 to XmlyTrackActivity, and
     * any other value only shows a coming-soon toast. Either player receives the album's objectId
     * as xtAlbumId.
     */
    public static void openTrack(Context context, LCObject album) {
        if (album == null) return;
        Intent intent = null;
        if (album.getInt("kind") == 0){
            intent = new Intent(context, XczTrackActivity.class);
        } else if (album.getInt("kind") == 1){
            intent = new Intent(context, XmlyTrackActivity.class);
        } else {
            ToastUtils.show("敬请期待");
            return;
        }

        intent.putExtra("xtAlbumId", album.getObjectId());
        context.startActivity(intent);
    }

    /**
     * Login-gated like openVipIntro, but the toast is optional. index picks both the toast wording
     * and the page's position extra: index 1 shows the advanced-membership prompt, and other
     * values show the basic one.
     */
    public static void openVipIntroPosition(Context context, boolean showEsName, int index) {
        if(AppUtils.checkLogin(context)){
            if (showEsName) {
                if (index == 1) {
                    ToastUtils.show("请先开通高级会员");
                } else {
                    ToastUtils.show("请先开通会员");
                }
            }
            context.startActivity(new Intent(context, VipIntroduceActivity.class).putExtra("position",index));
        }
    }

    /**
     * Same flow as openVipIntroPosition, with the month string also passed on; a null month is put
     * as a null extra.
     */
    public static void openVipIntroMonth(Context context, boolean showEsName, int index,String month) {
        if(AppUtils.checkLogin(context)){
            if (showEsName) {
                if (index == 1) {
                    ToastUtils.show("请先开通高级会员");
                } else {
                    ToastUtils.show("请先开通会员");
                }
            }
            context.startActivity(new Intent(context, VipIntroduceActivity.class).putExtra("position",index).putExtra("month",month));
        }
    }

    public static void openQuickAppLink(Context context, HashMap<String, String> map) throws Exception {
        try {
            // An unknown or null type does nothing. Any failure, including parseInt on a
            // non-numeric value, is rethrown as a plain Exception without the cause, so callers
            // must catch it.
            String type = map.get("type");
            // For work links, workId is parsed only when present; a value such as "12a" makes
            // parseInt throw, and nothing is started.
            if ("work".equals(type)) {
                Intent intent = new Intent(context, PoetryDetailAct.class);
                intent.putExtra("from", "quickapp");
                if (map.get("workId") != null) {
                    intent.putExtra("workId", Integer.parseInt(map.get("workId")));
                }
                LogUtils.log("work==" + map.containsKey("workId"));

                context.startActivity(intent);
            } else if ("author".equals(type)) {
                Intent intent = new Intent(context, PoetryAuthorAct.class);
                intent.putExtra("from", "quickapp");
                // containsKey is true for a key mapped to null, and uriToMap always puts all four
                // keys, so a deep link without authorId still adds a null authorId extra.
                if (map.containsKey("authorId")) {
                    intent.putExtra("authorId", map.get("authorId"));
                }
                if (map.get("position") != null) {

                    intent.putExtra("position", Integer.parseInt(map.get("position")));
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception();
        }
    }

    /**
     * Copies the four known query parameters, each null when absent. If reading fails, for example
     * on a null or opaque uri, the exception is printed and the map holds whatever was put before
     * the failure, possibly nothing.
     */
    public static HashMap<String, String> uriToMap(Uri uri) {
        HashMap<String, String> map = new HashMap<>();
        try {
            map.put("type", uri.getQueryParameter("type"));
            map.put("workId", uri.getQueryParameter("workId"));
            map.put("authorId", uri.getQueryParameter("authorId"));
            map.put("position", uri.getQueryParameter("position"));
            LogUtils.log("uriToMap:" + map.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * The current user is read before the null check on user, so a missing current user only
     * leaves myUserId empty. The user is passed as its string form. flag is true only when the
     * target's objectId equals the logged-in user's; a null target objectId gives false.
     */
    public static void openUserHome(Context context, LCUser user) {
        LCUser currentUser = LCUser.getCurrentUser();
        String myUserId = "";
        if (currentUser != null){
            myUserId = currentUser.getObjectId();
        }
        if (user == null) return;
        String userId = user.getObjectId();
        Intent intent = new Intent(context, MyHomePageActivity.class);
        intent.putExtra("user", user+"");
        intent.putExtra("flag", myUserId.equals(userId));
        context.startActivity(intent);
    }

    /**
     * Null or empty names return false without a lookup; otherwise presence is decided by whether
     * PackageManager throws NameNotFoundException.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Finds this process's name by matching Process.myPid against the running app processes;
     * returns an empty string for a null context or when no entry matches.
     */
    public static String getProcessName(Context mContext) {
        String processName = "";
        if (mContext == null) return processName;
        ActivityManager manager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager
                .getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * Dispatches on the item's jump kind and returns false only for a kind it does not know. A
     * known kind returns true even when its required object is null and nothing is started, so the
     * result does not say whether a screen opened.
     */
    public static boolean openFeedItem(Context context, LikePost item) {
        int jumpKind = item.getJumpKind();
        if (jumpKind == 1) {
            // Ad kinds 0 and 1 open the in-app web page with the item's title and quote; every
            // other ad kind goes to AppUtils.openUrl with just the URL.
            int urlKind = item.getAdKind();
            String url = item.getExternalUrl();
            if (urlKind == 0 || urlKind == 1) {
                AppUtils.openWebPage(context, url, item.getTitle(), item.getQuote());
            } else {
                AppUtils.openUrl(context, url);
            }
        } else if (jumpKind == 2) {
            if (item.getAlbum() != null) {
                openTrack(context, item.getAlbum());
            }
        } else if (jumpKind == 3) {
            // Kinds that need a linked object (topic, collection, quiz, poetry list, book) start
            // nothing when it is missing.
            LCObject topic = item.getTopic();
            if (topic != null)
                context.startActivity(new Intent(context, TopicDetailActivity.class)
                        .putExtra("topicId", topic.getObjectId()));
        } else if (jumpKind == 4) {
            LCObject collection = item.getCollection();
            if (collection != null)
                context.startActivity(new Intent(context, PostSubjectActivity.class)
                        .putExtra("postCollectionId", collection.getObjectId()));
        } else if (jumpKind == 5) {
            // Needs context to be an Activity: it is cast to build the scene transition, so any
            // other Context throws ClassCastException.
            context.startActivity(new Intent(context, ExpertGalleryActivity.class),
                    ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
        } else if (jumpKind == 6) {
            // Kinds 6, 8 and 10 open the same tab screen, told apart only by its kind extra: 3, 2
            // and 100.
            Intent intent = new Intent(context, GameTabActivity.class);
            intent.putExtra("kind", 3);
            context.startActivity(intent);
        } else if (jumpKind == 7) {
            // Kinds 7 and 9 both open the game detail for the item's topic, in the same way.
            LCObject topic = item.getTopic();
            if (topic != null) {
                Intent intent = new Intent(context, TopicGameDetActivity.class);
                intent.putExtra("topicId", topic.getObjectId());
                context.startActivity(intent);
            }
        } else if (jumpKind == 8) {
            Intent intent = new Intent(context, GameTabActivity.class);
            intent.putExtra("kind", 2);
            context.startActivity(intent);
        } else if (jumpKind == 9) {
            LCObject topic = item.getTopic();
            if (topic != null) {
                Intent intent = new Intent(context, TopicGameDetActivity.class);
                intent.putExtra("topicId", topic.getObjectId());
                context.startActivity(intent);
            }
        } else if (jumpKind == 10) {
            Intent taskIntent = new Intent(context, GameTabActivity.class);
            taskIntent.putExtra("kind", 100);
            context.startActivity(taskIntent);
        } else if (jumpKind == 11) {
            LCObject quiz = item.getQuiz();
            if (quiz != null) {
                context.startActivity(new Intent(context, RankListActivity.class).putExtra("quizId", quiz.getObjectId()));
            }
        } else if (jumpKind == 12) {
            // Kinds 12 and 14 share PostSubListActivity and differ only in type, 0 and 1.
            Intent intent = new Intent(context, PostSubListActivity.class);
            intent.putExtra("type", 0);
            context.startActivity(intent);
        } else if (jumpKind == 13) {
            Intent intent = new Intent(context, TopicSubActivity.class);
            intent.putExtra("kind", 1);
            context.startActivity(intent);
        } else if (jumpKind == 14) {
            Intent intent = new Intent(context, PostSubListActivity.class);
            intent.putExtra("type", 1);
            context.startActivity(intent);

        } else if (jumpKind == 15) {
            LCObject poetryList = item.getPoetryList();
            if (poetryList != null) {
                Intent intent = new Intent(context, PoetryListActivity.class);
                intent.putExtra("listId", poetryList.getObjectId());
                context.startActivity(intent);
            }
        } else if (jumpKind == 16) {
            context.startActivity(new Intent(context, BooksMoreActivity.class));
        } else if (jumpKind == 17) {

            LCObject book = item.getBook();
            if (book != null) {
                Intent intent = new Intent(context, BookIntroActivity.class);
                intent.putExtra("bookId", book.getObjectId());
                context.startActivity(intent);
            }
        } else if (jumpKind == 18) {
            context.startActivity(new Intent(context, SquareMoreActivity.class));
        } else if (jumpKind == 19) {
            LCObject collec = item.getWorkCollection();
            if (collec != null) {
                Intent intent = new Intent(context, CatagoryListAct.class);
                // collectionId is passed as an int read from the collection's collectionId field.
                // Any exception from reading it or starting the screen is printed and swallowed,
                // and the method still returns true.
                try {
                    intent.putExtra("collectionId",collec.getInt("collectionId"));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (jumpKind == 20) {
            LCObject kind = item.getWorkCollectionKind();
            if (kind != null) {
                Intent intent = new Intent(context, CatagoryMoreActivity.class);
                try {
                    // Unlike kind 19, localId is turned into a String before being passed as
                    // kindId, so the receiver has to read a string extra.
                    intent.putExtra("kindId", kind.getInt("localId")+"");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Passes the whole id list and the starting position to the pager activity chosen by
     * TRANS_LAYOUT, with two flags describing where the list came from.
     */
    public static void openWorkList(Context context,ArrayList<String> workList,int position, boolean fromCollect, boolean fromAuthor ) {
        Intent intent;
        int layoutIndex = AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT");
        if (layoutIndex == 2) {
            intent = new Intent(context, PoetryVpSecActivity.class);
        } else {
            intent = new Intent(context, PoetryVpActivity.class);
        }
        intent.putExtra("workList", workList);
        intent.putExtra("position", position);
        intent.putExtra("fromCollect", fromCollect);
        intent.putExtra("fromAuthor", fromAuthor);
        context.startActivity(intent);
    }

    /**
     * Each input is optional. from is added only when non-empty, the work as its string form under
     * the key "Works" only when not null, and workId only when positive. A caller can therefore
     * identify the work by object, by id, or both.
     */
    public static void openPoetryWork(Context context, Works work, String fromStr, int workId) {
        Intent intent;
        int layoutIndex = AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT");
        if (layoutIndex == 2) {
            intent = new Intent(context, PoetryDetSecActivity.class);
        } else {
            intent = new Intent(context, PoetryDetailAct.class);
        }

        if(!TextUtils.isEmpty(fromStr)){
            intent.putExtra("from",  fromStr);
        }

        if (work != null){
            intent.putExtra(Works.class.getSimpleName(), work.toString());
        }
        if (workId > 0){
            intent.putExtra("workId", workId);
        }

        context.startActivity(intent);
    }
}
