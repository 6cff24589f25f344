/*
 * Shows a non-cancellable bottom-sheet privacy notice whose bracketed document titles become
 * tappable links to web pages, and stores the user's choice as a preference flag. Agreeing or
 * declining dismisses the sheet, writes its own flag and then notifies the listener.
 * needsPrivacyPrompt reads the same two flags, so the prompt is wanted only while neither is set.
 * showFor builds, wires and shows the dialog in one call, after which show() locks the sheet
 * expanded, hides its drag handle, caps its height and pads the text for the navigation bar; back
 * presses go to exitApp instead of closing it.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.DbHelper;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.utils.AppUtils;

/**
 * 隐私协议弹窗
 */
public class PrivacyDialog extends BottomSheetDialog {


    /**
     * Each callback runs after the dialog is dismissed and its matching preference flag is
     * written.
     */
    public interface PrivacyDialogListener {
        void onPrivacyShow();
        void onPrivacyNotSure();
    }

    /**
     * addLink finds each link by searching this exact text, so every title it is given must appear
     * here character for character.
     */
    private  final String message = "感谢使用墨香诗词！请你在使用前务必阅读《隐私政策》和《服务协议》，" +
            "点击同意按钮代表你已知悉并同意前述政策及以下约定：\n\n" +
            "1. 为了向您提供基本服务，我们会遵守正当、合法、必要的原则收集和使用必要的信息。\n\n" +
            "2. 为了向您提供语音、写字和绘画等创作服务，基于您的授权，我们会使用您的相册、摄像头、麦克风权限，请阅读《审核规则》。\n\n" +
            "3. 为了访问、上传设备中的图片，或保存图片到设备，以及节省流量提升流畅度，我们可能会申请您的存储权限。\n\n" +
            "4. 为了保障您的账号安全、数据统计和诗词天气及推荐服务，我们可能会申请位置权限，收集和使用您的设备信息。\n\n" +
            "5. 上述权限及相册、摄像头、麦克风等敏感权限均不会默认或强制开启收集信息，您也可以在手机系统里设置关闭上述权限。关闭权限不会影响App提供基本功能服务。\n\n" +
            "6. 我们会在前端和后台运行时收集与设备相关设备型号、操作系统版本、网络信息、IMEI、IMSI、Mac地址、AndroidlD、OAID、存储及用户的上网使用日志信息。这些是保障墨香诗词正常运行和提供服务所必须收集的基本信息。\n\n" +
            "7. 为了确保墨香诗词产品、服务运行与用户提供服务的安全，我们可能收集您的手机信息、记录网络日志信息，以及使用软件及相关服务的频率、奔溃数据、总体安装、安装应用数量、使用情况、性能数据等信息。\n\n" +
            "8. 未经您的授权同意，我们不会主动向任何第三方共享您的个人信息。您可以通过《第三方SDK清单》了解墨香诗词接入第三方SDK服务商的具体信息以及与第三方共享信息的情况。\n\n" +
            "9. 如果你是16周岁以下的未成年人，你需要和你的监护人一起仔细阅读《儿童信息保护政策》，并在征得你的监护人同意后，使用我们的产品、服务或向我们提供信息。\n\n" +
            "10. 我们已使用符合业界标准的安全防护措施保护您的个人隐私信息。你可阅读《服务协议》 《隐私政策》 《儿童信息保护政策》 《应用权限说明》 《个人信息收集清单》 《第三方SDK清单》了解详细信息。";
    private TextView contentText,disagreeButton,agreeButton;
    private PrivacyDialogListener listener;
    private Context context;
    /**
     * Time of the previous back press on first launch; starting at 0 means the first press always
     * falls outside the window and only shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Being non-cancellable, the sheet cannot be closed by back or outside touches; only the two
     * buttons and exitApp end it.
     */
    public PrivacyDialog(@NonNull Context context) {
        super(context, 2132017677);
        this.context = context;
        lastBackPressTime = 0;
        // 禁止通过外部触摸关闭对话框
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // 设置自定义布局
        initViews();
    }

    private void exitApp() {
        try {
            //退出app
            if (AppConstants.isFirstLaunch){
                long currentTime = System.currentTimeMillis();
                // Presses at 10000 ms and 11000 ms differ by 1000, so the second one exits;
                // presses at 10000 ms and 12000 ms differ by 2000, so the toast shows again.
                if (currentTime - lastBackPressTime > 1500) { // 如果超过1.5秒
                    ToastUtils.showToast("再按一次退出");
                } else {
                    // Exiting clears the first-launch flag, resets the database helper, dismisses
                    // the sheet and finishes the hosting activity.
                    AppConstants.isFirstLaunch = false;
                    DbHelper.resetInstance();
                    dismiss();
                    Activity activity = AppUtils.getActivity(getContext());
                    activity.finish();
                }
                // Updated after either branch, so every press restarts the 1.5-second window.
                lastBackPressTime = currentTime;
            }else {
                // Outside first launch, back only sends the task to the background and leaves the
                // dialog open.
                Activity activity = AppUtils.getActivity(getContext());
                activity.moveTaskToBack(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // The layout must be set before the findViewById calls below, which look up views inside
        // it.
        setContentView(2131559862);
        disagreeButton = findViewById(R.id.disagree_button);
        agreeButton = findViewById(R.id.agree_button);
        //不同意
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // Declining is stored under its own key, and needsPrivacyPrompt treats it like
                // agreement when deciding whether to prompt.
                AppPrefs.putBoolean(context,"PRIVACY_NOT_SURE",true);
                if (null != listener) listener.onPrivacyNotSure();
            }
        });
        //同意
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AppPrefs.putBoolean(context,"PRIVACY_SHOW",true);
                if (null != listener) listener.onPrivacyShow();
            }
        });
        contentText = findViewById(R.id.content_text);
        // The builder holds the same text as message, so indices found in message line up with the
        // spans.
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        // With isProtocol true, indexOf links the first occurrence, in the opening sentence or the
        // numbered items; 《第三方SDK清单》 and 《儿童信息保护政策》 thus link in items 8 and 9.
        addLink(ssb, "《隐私政策》", "http://www.poetry-app.example/privacy/privacy.html", "隐私政策",true);
        addLink(ssb, "《服务协议》", "http://www.poetry-app.example/privacy/terms.html", "服务协议",true);
        addLink(ssb, "《审核规则》", "http://www.poetry-app.example/privacy/publish.html", "审核规则",true);
        addLink(ssb,"《第三方SDK清单》","http://www.poetry-app.example/privacy/sdklist.html", "第三方SDK清单", true);
        addLink(ssb,"《儿童信息保护政策》","http://www.poetry-app.example/privacy/privacy-children.html","儿童信息保护政策",true);
        // 最后一条中的链接（取最后一次出现的位置）
        addLink(ssb, "《隐私政策》", "http://www.poetry-app.example/privacy/privacy.html", "隐私政策",false);
        addLink(ssb, "《服务协议》", "http://www.poetry-app.example/privacy/terms.html", "服务协议",false);
        addLink(ssb, "《儿童信息保护政策》", "http://www.poetry-app.example/privacy/privacy-children.html", "儿童信息保护政策",false);
        addLink(ssb, "《应用权限说明》", "http://www.poetry-app.example/privacy/app-permission.html", "应用权限说明",false);
        addLink(ssb, "《个人信息收集清单》","http://www.poetry-app.example/privacy/per-info.html", "个人信息收集清单",false);
        addLink(ssb, "《第三方SDK清单》","http://www.poetry-app.example/privacy/sdklist.html","第三方SDK清单",false);

        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
        // would draw but not respond.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(ssb);
    }

    /**
     * Returns true only when neither flag is set; it uses the application context, so it can be
     * called before any dialog exists.
     */
    public static boolean needsPrivacyPrompt() {
        boolean isShow = AppPrefs.getBoolean(XichuangzhuApplication.appContext, "PRIVACY_SHOW");
        boolean isNotSure = AppPrefs.getBoolean(XichuangzhuApplication.appContext, "PRIVACY_NOT_SURE");
        return !isShow && !isNotSure;
    }

    /**
     * The span covers index up to but not including end; 《隐私政策》 is 6 characters, so a match at i
     * spans i to i+6.
     */
    private void addLink(SpannableStringBuilder ssb, String link,String url, String title, boolean isProtocol) {
        int index = isProtocol?message.indexOf(link):message.lastIndexOf(link);
        int end = index + link.length();
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                IntentRouter.openWebPage(context, url, title);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link styling from super, then replaces the colour with a
                // resource colour and removes the underline.
                ds.setColor(context.getResources().getColor(2131100730));
                ds.setUnderlineText(false);
            }
        }, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void showFor(Activity activity, PrivacyDialogListener listener){
        // The listener is set before show() so callbacks are in place once the buttons can be
        // tapped.
        PrivacyDialog dialog = new PrivacyDialog(activity);
        dialog.setListener(listener);
        dialog.show();
    }


    public void setListener(PrivacyDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Back presses reach exitApp through this override or through the dispatcher callback added in
     * onCreate.
     */
    @Override
    public void onBackPressed() {
        exitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                exitApp();
            }
        });
    }


    @Override
    public void show() {
        super.show();
        FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // 设置背景透明（可选）
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);

            // The drag handle id belongs to the Material library package, so it is looked up by
            // name; getIdentifier returns 0 when no such id exists.
            int handleId = getContext().getResources().getIdentifier(
                    "drag_handle", "id", "com.google.android.material");
            if (handleId != 0) {
                View handle = findViewById(handleId);
                if (handle != null) {
                    handle.setVisibility(View.GONE);
                }
            }

            // Turning off dragging and hiding stops the sheet from being swiped away, matching the
            // non-cancellable setup.
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // 关键配置：禁用所有用户交互
            behavior.setDraggable(false); // 禁止拖动
            behavior.setHideable(false); // 禁止隐藏
            behavior.setSkipCollapsed(true); // 跳过折叠状态
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED); // 强制展开

            // 限制最大高度为屏幕高度的50%
            View rootView = findViewById(R.id.privacy_root_view);
            if (null != rootView){
                // On a 2400 px tall screen maxHeight is 1200; post waits for layout so getHeight
                // is the measured height, and the view is only ever shrunk.
                int maxHeight = (int) (ScreenUtils.getScreenHeight(context) * 0.5f);
                rootView.post(() -> {
                    if (rootView.getHeight() > maxHeight) {
                        ViewGroup.LayoutParams params = rootView.getLayoutParams();
                        params.height = maxHeight;
                        rootView.setLayoutParams(params);
                    }
                });
            }


            View contentView = findViewById(R.id.content_scroll_view);
            if (contentView != null) {
                //安全区域
                final int initialPadding = ScreenUtils.dpToPx(context, 16f);
                // Padding is recomputed on each inset change: side padding on left and right, none
                // on top, and nav inset plus side padding at the bottom, e.g. 63 + 48 = 111 px.
                ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
                    Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    // 合并初始 padding 和导航栏 padding（按需调整底部）
                    v.setPadding(
                            initialPadding,
                            0, initialPadding,
                            navInsets.bottom + initialPadding
                    );
                    // Insets are passed on unconsumed, so child views still receive them.
                    return insets;
                });
                // Requests an inset pass now so the padding applies without waiting for the next
                // inset change.
                ViewCompat.requestApplyInsets(contentView);

            }
        }

    }
}
