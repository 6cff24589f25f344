/*
 * Static helpers that build intents for the app's own screens and for outside apps, then start
 * them from the caller's context. Links whose URL contains the market host "youzan.com" go to the
 * market screen, and any other link goes to the in-app web page screen, which the plain web route
 * opens with JavaScript forbidden. Membership and writing routes first pass
 * CommonUtils2.checkLoginOrRedirect and do nothing further when it fails. uriToParamMap turns an
 * incoming URI into the map that openQuickAppRoute reads. The class keeps no state of its own:
 * layout preference, controls mode and current user are read on each call, and the methods at the
 * end are other names that delegate to the routes above.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.ActivityRouter;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.BaseMainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.agent.ConversationActivity;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.channel.ChannelDetailActivity;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.dispatch.PayDispatcher;
import com.daltetec.com.xichuangzhu.handpractice.HandWritingActivity;
import com.daltetec.com.xichuangzhu.handpractice.TabletWriteActivity;
import com.daltetec.com.xichuangzhu.market.MarketActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.mlaya.XmlyTrackActivity;
import com.daltetec.com.xichuangzhu.mlaya.xcz.XczTrackActivity;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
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
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicSubActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class IntentRouter {

    /**
     * Always forbids JavaScript; callers that need scripts must use openWebPageWithJs with false.
     */
    public static void openWebPage(Context context, String url, String title) {
        openWebPageWithJs(context, url, title, true);
    }

    /**
     * The three extras are read by the web page screen; a null title is passed through unchanged.
     */
    public static void openWebPageWithJs(Context context, String url, String title, boolean forbiddenJS) {
        Intent intent = new Intent(context, BaiKeAct.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("forbidden_js", forbiddenJS);
        context.startActivity(intent);
    }

    public static void openWeiboProfile(Context context) {
        // Leaves the app through openExternalUrl, so nothing opens while controls mode is on.
        openExternalUrl(context, "https://m.weibo.cn/u/1000000000");
    }

    /**
     * The host check is a plain substring test on the whole URL. A null URL skips the market
     * branch and reaches the web page with a null title and JavaScript forbidden.
     */
    public static void openMarketOrWeb(Context context, String url) {
        if (url != null && url.contains("youzan.com")) {
            Intent intent = new Intent(context, MarketActivity.class);
            intent.putExtra("url", url);
            // Market links opened here always carry this fixed screen title, unlike
            // openMarketPage, which takes the caller's title.
            intent.putExtra("title", "西窗市集");
            context.startActivity(intent);
        } else {
            openWebPage(context, url, null);
        }
    }

    /**
     * Same host test as openMarketOrWeb, but the market screen also receives the caller's title
     * and share content. The fallback web page drops both and shows no title.
     */
    public static void openMarketPage(Context context, String url, String title, String content) {
        LogUtils.e("url====" + url);
        if (url != null && url.contains("youzan.com")) {
            String finalUrl = TextUtils.isEmpty(url) ? "https://shop.example/v2/feature/example" : url;
            Intent intent = new Intent(context, MarketActivity.class);
            intent.putExtra("url", finalUrl);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            context.startActivity(intent);
        } else {
            openWebPage(context, url, null);
        }
    }

    /**
     * The market decision is made on externalUrl, yet both branches hand url to the screen. When
     * externalUrl is not a market link, url (not externalUrl) opens in the web page.
     */
    public static void openMarketWithExternal(Context context, String externalUrl, String url, boolean showBuy, String title, String content) {
        LogUtils.e("url====" + url + "---" + externalUrl);
        if (externalUrl != null && externalUrl.contains("youzan.com")) {
            Intent intent = new Intent(context, MarketActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("externalUrl", externalUrl);
            intent.putExtra("showBuy", showBuy);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            context.startActivity(intent);
        } else {
            openWebPage(context, url, null);
        }
    }

    /**
     * Builds a two-entry task stack with the main screen under the target, so Back from the market
     * or web page lands on the main screen. The caller is then finished, which requires context to
     * be an Activity because of the cast below.
     */
    public static void openMarketWithBackStack(Context context, String url) {
        Intent mainIntent = ActivityRouter.newMainIntent(context);

        if (url != null && url.contains("youzan.com")) {
            Intent marketIntent = new Intent(context, MarketActivity.class);
            marketIntent.putExtra("url", url);
            marketIntent.putExtra("title", "西窗市集");
            // In startActivities the last intent ends up on top, so the order main, then target,
            // matters.
            context.startActivities(new Intent[]{mainIntent, marketIntent});
        } else {
            // Unlike openWebPage, this web intent sets no title and no forbidden_js extra.
            Intent webIntent = new Intent(context, BaiKeAct.class);
            webIntent.putExtra("url", url);
            context.startActivities(new Intent[]{mainIntent, webIntent});
        }

        ((Activity) context).finish();
    }

    public static void openVipPayPage(Context context, VipProductInfo vipProduct) {
        // A missing login redirects to sign-in once. A null product falls back to the plain
        // membership intro instead of the instant-pay flow.
        if (!CommonUtils2.checkLoginOrRedirect(context)) {
            return;
        }
        if (vipProduct == null) {
            promptVipIntro(context);
            return;
        }

        // The instant-pay flag tells the membership screen to start payment for the product
        // described by the extras that follow.
        Intent intent = new Intent(context, VipIntroduceActivity.class);
        intent.putExtra("membershipAdInstantPay", true);
        intent.putExtra("adPayMonths", vipProduct.months);
        intent.putExtra("adPayPrice", vipProduct.price);
        intent.putExtra("adPayPremium", vipProduct.isPremium);
        intent.putExtra("adPayAutoRenew", vipProduct.isAutoRenew);

        // Mode and product id are only added when non-empty, so the screen sees a missing extra
        // rather than an empty string.
        if (!TextUtils.isEmpty(vipProduct.mode)) {
            intent.putExtra("adPayMode", vipProduct.mode);
        }
        if (!TextUtils.isEmpty(vipProduct.getProductIdForAli())) {
            intent.putExtra("adPayProductId", vipProduct.getProductIdForAli());
        }
        // Starting an activity from a non-Activity context such as the application context needs a
        // new task flag on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Reads the first line of /proc/self/cmdline, where arguments are separated by NUL characters.
     * The part before the first NUL is the process name, for example "pkg:remote\0arg" gives
     * "pkg:remote". An empty file or any read error gives an empty string.
     */
    private static String readProcessCmdline() {
        String line = null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
            line = reader.readLine();
            if (line == null) {
                return "";
            }
            // indexOf(0) searches for the NUL character, code point zero, not the digit '0'.
            int end = line.indexOf(0);
            return (end >= 0 ? line.substring(0, end) : line).trim();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Handles the two route types "work" and "author" from a map such as the one uriToParamMap
     * builds. A non-numeric workId or position makes parseInt throw, and that failure is rethrown
     * wrapped, so callers must handle Exception.
     */
    public static void openQuickAppRoute(Context context, HashMap<String, String> params) throws Exception {
        try {
            String type = params.get("type");
            if ("work".equals(type)) {
                Intent intent = new Intent(context, PoetryDetailAct.class);
                intent.putExtra("from", "quickapp");
                if (params.get("workId") != null) {
                    // Maps from uriToParamMap always contain this key, possibly with a null value,
                    // so the value itself is checked before parsing.
                    intent.putExtra("workId", Integer.parseInt(params.get("workId")));
                }
                LogUtils.e("work==" + params.containsKey("workId"));
                context.startActivity(intent);
            } else if ("author".equals(type)) {
                Intent intent = new Intent(context, PoetryAuthorAct.class);
                intent.putExtra("from", "quickapp");
                // authorId is passed on as a string, unlike the integer workId in the work branch.
                if (params.containsKey("authorId")) {
                    intent.putExtra("authorId", params.get("authorId"));
                }
                // position is optional; when present it must parse as an integer or the whole
                // route fails.
                if (params.get("position") != null) {
                    intent.putExtra("position", Integer.parseInt(params.get("position")));
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The original failure is kept as the cause. An unknown or missing "type" starts
            // nothing and does not throw.
            throw new Exception(e);
        }
    }

    /**
     * A null context returns before any resource is read. The option order built below must match
     * the case numbers in the click handler, because the handler switches on the list position.
     */
    public static void showFeedbackDialog(Context context) {
        if (context == null) {
            return;
        }

        List<String> options = new ArrayList<>();
        options.add(context.getString(R.string.feedback_email));
        options.add(context.getString(R.string.feedback_channel));
        options.add(context.getString(R.string.feedback_qq_group));
        options.add(context.getString(R.string.feedback_wechat_cs));
        // The last label is formatted with the official account id, the same id that case 4 copies
        // to the clipboard.
        options.add(context.getString(R.string.feedback_copy_wechat_official, context.getString(R.string.wechat_official_id)));

        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(context);
        builder.setTitleRes(R.string.feedback_title);
        builder.showItems(options, (parent, itemView, position, id) -> {
            // The sheet is dismissed before each action so it is not left open behind a started
            // screen.
            builder.dismiss();
            switch (position) {
                case 0:
                    sendFeedbackEmailWithInfo(context);
                    break;
                case 1:
                    Intent intent = new Intent(context, ChannelDetailActivity.class);
                    // Opens the fixed feedback channel at its first position; openWriteActivity
                    // uses the same channel id.
                    intent.putExtra("channelId", "5c415bed7565716f2487e621")
                            .putExtra("position", 0);
                    context.startActivity(intent);
                    break;
                case 2:
                    openQqGroup(context);
                    break;
                case 3:
                    openWeChatCustomerService(context);
                    break;
                case 4:
                    SystemUtils.copyToClipboard(context, context.getString(R.string.wechat_official_id));
                    ToastUtils.showMessage(context.getString(R.string.wechat_official_copied));
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Always puts the same four keys, each value possibly null when the query lacks it.
     * getQueryParameter throws on non-hierarchical URIs, and a null uri throws as well; either
     * failure is caught and the map returned is whatever was filled before it.
     */
    public static HashMap<String, String> uriToParamMap(Uri uri) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("type", uri.getQueryParameter("type"));
            params.put("workId", uri.getQueryParameter("workId"));
            params.put("authorId", uri.getQueryParameter("authorId"));
            params.put("position", uri.getQueryParameter("position"));
            LogUtils.e("uriToMap:" + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Null or empty names return false without a lookup. Otherwise the result is true exactly when
     * the package manager finds application info for the name.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Routes a feed item by its jump kind, 1 to 20. Returns true for every kind in that range,
     * even when the object a kind needs is null and nothing is started; only other kinds return
     * false, which leaves the item to the caller.
     */
    public static boolean jumpToLikePost(Context context, LikePost likePost) {
        int kind = likePost.getJumpKind();
        if (kind == 1) {
            int adKind = likePost.getAdKind();
            String url = likePost.getAdUrl();
            // Ad kinds 0 and 1 open inside the app through openMarketPage, which itself falls back
            // to the web page for non-market URLs; any other ad kind leaves the app through
            // openExternalUrl.
            if (adKind == 0 || adKind == 1) {
                openMarketPage(context, url, likePost.getTitle(), likePost.getQuote());
            } else {
                openExternalUrl(context, url);
            }
        } else if (kind == 2) {  // album
            if (likePost.getAlbum() != null) {
                openAlbumTrack(context, likePost.getAlbum());
            }
        } else if (kind == 3) {  // topic
            LCObject topic = likePost.getTopic();
            if (topic != null) {
                context.startActivity(new Intent(context, TopicDetailActivity.class)
                        .putExtra("topicId", topic.getObjectId()));
            }
        } else if (kind == 4) {  // post collection
            LCObject followTopic = likePost.getCollection();
            if (followTopic != null) {
                context.startActivity(new Intent(context, PostSubjectActivity.class)
                        .putExtra("postCollectionId", followTopic.getObjectId()));
            }
        } else if (kind == 5) {
            // The scene transition needs an Activity, so this kind only works when context is one.
            context.startActivity(new Intent(context, ExpertGalleryActivity.class),
                    ActivityOptions
                            .makeSceneTransitionAnimation((Activity) context)
                            .toBundle());
        } else if (kind == 6) {
            // Kinds 6, 8 and 10 open the same game tab screen and differ only in the kind extra:
            // 3, 2 and 100.
            Intent intent = new Intent(context, GameTabActivity.class);
            intent.putExtra("kind", 3);
            context.startActivity(intent);
        } else if (kind == 7) {
            LCObject topic = likePost.getTopic();
            if (topic != null) {
                // Kinds 7 and 9 lead to the same topic game detail screen with the topic's object
                // id.
                Intent intent = new Intent(context, TopicGameDetActivity.class);
                intent.putExtra("topicId", topic.getObjectId());
                context.startActivity(intent);
            }
        } else if (kind == 8) {
            Intent intent = new Intent(context, GameTabActivity.class);
            intent.putExtra("kind", 2);
            context.startActivity(intent);
        } else if (kind == 9) {
            LCObject topic = likePost.getTopic();
            if (topic != null) {
                Intent intent = new Intent(context, TopicGameDetActivity.class);
                intent.putExtra("topicId", topic.getObjectId());
                context.startActivity(intent);
            }
        } else if (kind == 10) {
            Intent intent = new Intent(context, GameTabActivity.class);
            intent.putExtra("kind", 100);
            context.startActivity(intent);
        } else if (kind == 11) {  // quiz rank list
            LCObject quiz = likePost.getQuiz();
            if (quiz != null) {
                Intent intent = new Intent(context, RankListActivity.class);
                intent.putExtra("quizId", quiz.getObjectId());
                context.startActivity(intent);
            }
        } else if (kind == 12) {
            // Kinds 12 and 14 share the subscription list screen and differ only in type 0 or 1.
            Intent intent = new Intent(context, PostSubListActivity.class);
            intent.putExtra("type", 0);
            context.startActivity(intent);
        } else if (kind == 13) {
            Intent intent = new Intent(context, TopicSubActivity.class);
            intent.putExtra("kind", 1);
            context.startActivity(intent);
        } else if (kind == 14) {
            Intent intent = new Intent(context, PostSubListActivity.class);
            intent.putExtra("type", 1);
            context.startActivity(intent);
        } else if (kind == 15) { //诗单
            LCObject pl = likePost.getPoetryList();
            if (pl != null) {
                Intent intent = new Intent(context, PoetryListActivity.class);
                intent.putExtra("listId", pl.getObjectId());
                context.startActivity(intent);
            }
        } else if (kind == 16) { //经典推荐
            context.startActivity(new Intent(context, BooksMoreActivity.class));
        } else if (kind == 17) { //经典详情
            LCObject book = likePost.getBook();
            if (book != null) {
                Intent intent = new Intent(context, BookIntroActivity.class);
                intent.putExtra("bookId", book.getObjectId());
                context.startActivity(intent);
            }
        } else if (kind == 18) { //诗词广场
            context.startActivity(new Intent(context, SquareMoreActivity.class));
        } else if (kind == 19) { //诗词分类
            LCObject collection = likePost.getWorkCollection();
            if (collection != null) {
                Intent intent = new Intent(context, CatagoryListAct.class);
                try {
                    // getInt is read from the cloud object. If it throws, the screen is not
                    // started, yet the method still returns true.
                    intent.putExtra("collectionId", collection.getInt("collectionId"));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (kind == 20) { //诗词类别
            LCObject kindCollection = likePost.getWorkCollectionKind();
            if (kindCollection != null) {
                Intent intent = new Intent(context, CatagoryMoreActivity.class);
                try {
                    // The local id is passed as a string by appending an empty string, so 7
                    // becomes "7".
                    intent.putExtra("kindId", kindCollection.getInt("localId") + "");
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
     * First looks for the running process whose pid matches this one. When the list is
     * unavailable, has no match, or the lookup throws a runtime exception, the name is read from
     * /proc instead, which may still be an empty string.
     */
    public static String getCurrentProcessName(Context context) {
        if (context == null) {
            return "";
        }
        int pid = android.os.Process.myPid();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process != null && process.pid == pid && process.processName != null) {
                        return process.processName;
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }

        return readProcessCmdline();
    }

    public static void openAuthorPage(Context context, String id) {
        Intent intent = new Intent(context, PoetryAuthorAct.class);
        intent.putExtra("authorId", id);
        context.startActivity(intent);
    }

    /**
     * A null context is ignored, so callers need not check it.
     */
    public static void openChat(Context context) {
        if (context == null) {
            return;
        }

        context.startActivity(new Intent(context, ConversationActivity.class));
    }

    /**
     * Only the app label is sent, as the mail subject, and it is percent-encoded so labels with
     * spaces or non-ASCII characters keep a valid mailto URI. With no mail app installed, a toast
     * says none was found.
     */
    public static void sendEmailFeedback(Context context) {
        String appName = Uri.encode(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:feedback@app.example?subject=" + appName));
        try {
            context.startActivity(data);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showMessage("未找到邮件应用");
        }
    }

    /**
     * Controls mode suppresses every outside link without any message. A null or unparsable URL,
     * or no app able to view it, is caught and shown as a short failure toast.
     */
    public static void openExternalUrl(Context context, String url) {
        if (!AppPrefs.isControlsMode(context)) {
            try {
                Uri uri = Uri.parse(url);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.open_web_failed_tip), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * 带入首页返回栈。
     */
    public static void openUrlWithHomeStack(Context context, String url) {
        // Unlike openExternalUrl, a parse or launch failure here is not caught and reaches the
        // caller.
        if (!AppPrefs.isControlsMode(context)) {
            Uri uri = Uri.parse(url);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
            Intent homeIntent = ActivityRouter.newMainIntent(context);
            context.startActivities(new Intent[]{homeIntent, webIntent});
        }
    }

    /**
     * Writing requires a signed-in user. The screen opens on the fixed feedback channel without
     * the work section.
     */
    public static void openWriteActivity(Context context) {
        if (CommonUtils2.checkLoginOrRedirect(context)) {
            context.startActivity(new Intent(context, NormalWriteActivity.class)
                    .putExtra("channelId", "5c415bed7565716f2487e621")
                    .putExtra("showWork", false));
        }
    }

    /**
     * Builds a mail draft whose subject is the localized title with the app label. The body lists
     * app version, Android release, device model and user name, with "游客" (guest) when nobody is
     * signed in or the name is empty.
     */
    public static void sendFeedbackEmailWithInfo(Context context) {
        String subject = context.getString(R.string.mail_title_deftext,
                String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));

        LCUser currentUser = LCUser.getCurrentUser();
        String currentUsername = (currentUser != null && !TextUtils.isEmpty(currentUser.getUsername()))
                ? currentUser.getUsername()
                : "游客";

        // Stays empty if the package lookup fails, so the body still forms, with a blank version.
        String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // The leading blank lines put empty space above the device details in the draft.
        String body = "\n\n\n\n\n\n\n应用版本：" + appVersion
                + "\n系统版本：Android " + Build.VERSION.RELEASE
                + "\n设备型号：" + Build.MODEL
                + "\n当前用户：" + currentUsername;

        Intent data = new Intent(Intent.ACTION_SENDTO);
        // Subject and body are percent-encoded because the body holds newlines and non-ASCII text,
        // which a raw mailto query cannot carry.
        data.setData(Uri.parse("mailto:feedback@app.example?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body)));
        try {
            context.startActivity(data);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showMessage("未找到邮件应用");
        }
    }

    /**
     * Large screens get the tablet writing screen and others the phone one; both receive the same
     * text and isPoetry extras.
     */
    public static void openWritingPractice(Context context, String content, boolean isPoetry) {
        if (ScreenUtils.isLargeScreen(context)) {
            context.startActivity(new Intent(context, TabletWriteActivity.class)
                    .putExtra("text", content)
                    .putExtra("isPoetry", isPoetry));
        } else {
            context.startActivity(new Intent(context, HandWritingActivity.class)
                    .putExtra("text", content)
                    .putExtra("isPoetry", isPoetry));
        }
    }

    public static void openSearchPage(Context context) {
        if (context == null) {
            return;
        }

        context.startActivity(new Intent(context, SearchAllActivity.class));
    }

    /**
     * Passes -1 for both sub-indices, the value navigateMainTab forwards when an index is not
     * given.
     */
    public static void openMainTab(Context context, int tab) {
        navigateMainTab(context, tab, -1, -1);
    }

    public static void openMainTabWithIndex(Context context, int tab, int libPagerIndex) {
        navigateMainTab(context, tab, libPagerIndex, -1);
    }

    /**
     * Sends a broadcast with the tab and both sub-indices, then, unless the caller is the main
     * screen itself, also starts the main screen. For example, openMainTabWithIndex(ctx, 2, 1)
     * broadcasts tab 2, library index 1 and channel -1.
     */
    public static void navigateMainTab(Context context, int tab, int libPagerIndex, int secondarySwipeIndex) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent("com.main.receiver");
        intent.putExtra("code", 7);
        intent.putExtra("tab", tab);
        intent.putExtra("libraryPagerIndex", libPagerIndex);
        intent.putExtra("channelIndex", secondarySwipeIndex);
        BroadcastUtils.sendBroadcast(context, intent);
        // From the main screen the broadcast alone is used. Elsewhere, CLEAR_TOP with SINGLE_TOP
        // removes the screens above an existing main screen and delivers this intent to it instead
        // of creating a second one. The tab travels under "index" here but under "tab" in the
        // broadcast.
        if (!(context instanceof BaseMainActivity)) {
            Intent mainIntent = ActivityRouter.newMainIntent(context);
            mainIntent.putExtra("index", tab);
            mainIntent.putExtra("libraryPagerIndex", libPagerIndex);
            mainIntent.putExtra("channelIndex", secondarySwipeIndex);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(mainIntent);
        }
    }

    public static void openWeChatCustomerService(Context context) {
        // A new API object is created on each call. The request is sent only when the installed
        // app reports a supported API level at or above the fixed threshold; otherwise nothing
        // happens and no message is shown.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, PayDispatcher.WX_APP_ID);

        if (msgApi.getWXAppSupportAPI() >= 671090490) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID";
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            msgApi.sendReq(req);
        }
    }

    public static void openPoetryDetail(Context context, Works work, String from, int localWorkId) {
        Intent intent;
        // TRANS_LAYOUT equal to 2 selects the second detail layout. openPoetryDetailById and
        // openPoetryPager make the same choice, so the three must stay in step.
        boolean isLayout = AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT") == 2;
        if (isLayout) {
            intent = new Intent(context, PoetryDetSecActivity.class);
        } else {
            intent = new Intent(context, PoetryDetailAct.class);
        }
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        if (work != null) {
            // The whole work travels as its string form under the key "Works", the class's simple
            // name.
            intent.putExtra(Works.class.getSimpleName(), work.toString());
            // Resolves which id to send. A positive caller id wins. Otherwise the work's own local
            // id is used, and only when neither is positive is the object id sent. For example, 0
            // with a local id of 42 sends workId 42 and no objectId, while 0, 0 and "abc" sends
            // only objectId "abc".
            if (localWorkId <= 0 && work.getLocalWorkId() > 0) {
                localWorkId = work.getLocalWorkId();
            }
            if (localWorkId <= 0 && !TextUtils.isEmpty(work.getObjectId())) {
                intent.putExtra("objectId", work.getObjectId());
            }
        }
        if (localWorkId > 0) {
            intent.putExtra("workId", localWorkId);
        }
        context.startActivity(intent);
    }

    /**
     * The id string is sent as objectId, not workId; an empty id starts the screen with no id at
     * all.
     */
    public static void openPoetryDetailById(Context context, String workId) {
        Intent intent;
        boolean isLayout = AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT") == 2;
        if (isLayout) {
            intent = new Intent(context, PoetryDetSecActivity.class);
        } else {
            intent = new Intent(context, PoetryDetailAct.class);
        }
        if (!TextUtils.isEmpty(workId)) {
            intent.putExtra("objectId", workId);
        }
        context.startActivity(intent);
    }

    /**
     * Picks the pager screen by the same layout preference and passes the id list, start position
     * and the two origin flags unchanged.
     */
    public static void openPoetryPager(Context context, ArrayList<String> workIdList, int position,
                                        boolean isCollecting, boolean isAuthor) {
        Intent intent;
        boolean isLayout = AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT") == 2;
        if (isLayout) {
            intent = new Intent(context, PoetryVpSecActivity.class);
        } else {
            intent = new Intent(context, PoetryVpActivity.class);
        }
        intent.putExtra("workList", workIdList);
        intent.putExtra("position", position);
        intent.putExtra("fromCollect", isCollecting);
        intent.putExtra("fromAuthor", isAuthor);
        context.startActivity(intent);
    }

    /**
     * Opens the fixed group link with a plain view intent; unlike openExternalUrl it ignores
     * controls mode and does not catch a missing handler.
     */
    public static void openQqGroup(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://jq.qq.com/?_wv=1027&k=YOUR_GROUP_KEY"));
        context.startActivity(intent);
    }

    /**
     * Album kind 0 opens the first track screen and kind 1 the second; any other kind only shows a
     * "coming soon" toast. The album travels both as its object id and as its string form.
     */
    public static void openAlbumTrack(Context context, XTAlbum album) {
        if (album == null) {
            return;
        }
        Intent intent;
        if (album.getKind() == 0) {
            intent = new Intent(context, XczTrackActivity.class);
        } else if (album.getKind() == 1) {
            intent = new Intent(context, XmlyTrackActivity.class);
        } else {
            ToastUtils.showMessage("敬请期待");
            return;
        }
        intent.putExtra("xtAlbumId", album.getObjectId());
        intent.putExtra("xtAlbum", album.toString());
        context.startActivity(intent);
    }

    /**
     * flag tells the home page whether it shows the signed-in user. With nobody signed in the id
     * compared is an empty string, so an ordinary user id gives false.
     */
    public static void openUserHomePage(Context context, LCUser user) {
        LCObject currentUser = LCUser.getCurrentUser();
        String currentUserId = currentUser != null ? currentUser.getObjectId() : "";
        if (user == null) {
            return;
        }
        String targetUserId = user.getObjectId();
        Intent intent = new Intent(context, MyHomePageActivity.class);
        intent.putExtra("user", user.toString());
        intent.putExtra("flag", currentUserId.equals(targetUserId));
        context.startActivity(intent);
    }

    /**
     * The toast asking the user to join first shows only after the login check passes, and then
     * the intro opens with no position.
     */
    public static void promptVipIntro(Context context) {
        if (CommonUtils2.checkLoginOrRedirect(context)) {
            ToastUtils.showMessage("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
        }
    }

    /**
     * targetPosition 1 shows the premium membership tip, any other value the plain one; the
     * position is forwarded either way, and showTip false skips only the toast.
     */
    public static void promptVipUpgrade(Context context, boolean showTip, int targetPosition) {
        if (CommonUtils2.checkLoginOrRedirect(context)) {
            if (showTip) {
                if (targetPosition == 1) {
                    ToastUtils.showMessage("请先开通高级会员");
                } else {
                    ToastUtils.showMessage("请先开通会员");
                }
            }
            context.startActivity(new Intent(context, VipIntroduceActivity.class)
                    .putExtra("position", targetPosition));
        }
    }

    /**
     * Same as promptVipUpgrade, with the month string added for the membership screen.
     */
    public static void promptVipUpgradeWithMonth(Context context, boolean showTip, int targetPosition, String targetMonth) {
        if (CommonUtils2.checkLoginOrRedirect(context)) {
            if (showTip) {
                if (targetPosition == 1) {
                    ToastUtils.showMessage("请先开通高级会员");
                } else {
                    ToastUtils.showMessage("请先开通会员");
                }
            }
            context.startActivity(new Intent(context, VipIntroduceActivity.class)
                    .putExtra("position", targetPosition)
                    .putExtra("month", targetMonth));
        }
    }


    // ── the other names callers use for the routes above ──

    /** A cloud function refused for lack of membership (code 2): the membership intro. */
    public static void route(Context context) {
        promptVipIntro(context);
    }

    public static void handlePlanError(Context context) {
        // Delegates, so it also checks login before showing the intro.
        promptVipIntro(context);
    }

    public static void openMemberPage(Context context, boolean showTip, int targetPosition) {
        promptVipUpgrade(context, showTip, targetPosition);
    }

    public static void openUserPage(Context context, LCUser user) {
        openUserHomePage(context, user);
    }

    /**
     * Overloads split on arguments: a Works with ids goes to openPoetryDetail, a single object id
     * string to openPoetryDetailById.
     */
    public static void openWorks(Context context, Works work, String from, int localWorkId) {
        openPoetryDetail(context, work, from, localWorkId);
    }

    public static void openWorks(Context context, String objectId) {
        openPoetryDetailById(context, objectId);
    }

    public static void openLink(Context context, String url) {
        // Keeps the fixed market title; use openMarketPage to pass a title of one's own.
        openMarketOrWeb(context, url);
    }

    public static void openUrl(Context context, String url, String title) {
        openWebPage(context, url, title);
    }

    public static void openFeedbackPage(Context context) {
        showFeedbackDialog(context);
    }

    /** The author page of the bundled author of that name (nothing when there is none). */
    public static void openAuthor(Context context, String authorName) {
        // The name is looked up in the local author store. The page opens only with a non-empty
        // remote id, which becomes the author id extra.
        com.daltetec.com.xichuangzhu.model.LocalAuthors author =
                new com.daltetec.com.xichuangzhu.dao.AuthorDao(context).getLocalAuthorByName(authorName);
        if (author != null && !TextUtils.isEmpty(author.getRemoteId())) {
            openAuthorPage(context, author.getRemoteId());
        }
    }

    /** A market link opens in the market screen (with title and content to share), any other in the web page screen. */
    public static void openWebPage(Context context, String url, String title, String content) {
        // The non-market branch calls the three-argument overload, so JavaScript stays forbidden
        // and content is dropped.
        if (url != null && url.contains("youzan.com")) {
            openMarketPage(context, url, title, content);
        } else {
            openWebPage(context, url, title);
        }
    }

    /**
     * Note the argument order: the URL that decides the market route comes before the URL the
     * screen receives.
     */
    public static void openMarketPage(Context context, String externalUrl, String url, boolean showBuy, String title, String content) {
        openMarketWithExternal(context, externalUrl, url, showBuy, title, content);
    }
}
