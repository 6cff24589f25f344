/*
 * Presents a bottom sheet of share targets and performs the chosen one for the content set by
 * setShareData. setShareData stores every input in fields and rebuilds the sheet. The action list
 * is recomputed from which apps are installed and what content exists, and each action becomes a
 * clickable icon row. A click goes to performAction, which branches first on the action kind and,
 * for platform targets, on share type 1 to 6, then dismisses. Window insets keep the sheet's
 * bottom padding clear of the system bars.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.BottomSheetUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ViewCaptureUtils;
import com.daltetec.com.xichuangzhu.utils.ShareUtils;
import com.daltetec.com.xichuangzhu.utils.ShareUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ShareBottomSheetDialog extends BottomSheetDialog {
    /**
     * The four action kinds; performAction tests for copy-image, copy-text and more before falling
     * back to a platform share.
     */
    private static final int ACTION_TYPE_PLATFORM = 1;
    private static final int ACTION_TYPE_COPY_IMAGE = 2;
    private static final int ACTION_TYPE_COPY_TEXT = 3;
    private static final int ACTION_TYPE_MORE = 4;

    private final Activity activity;
    /**
     * Rebuilt on every setShareData call, in the order the icons appear.
     */
    private final List<ShareAction2> shareActions = new ArrayList<>();
    private String shareTitle = "";
    private String shareContent = "";
    private String shareUrl;
    private String shareImageUrl;
    private int shareImageResId;
    /**
     * Holds the promptResId passed to setShareData and is handed on to the capture and share
     * helpers.
     */
    private int shareOrigin = 0;
    private Bitmap shareBitmap;
    private View contentView;
    private int shareType;
    /**
     * Passed to the bitmap save and share helpers; for copy-image it chooses saveBitmapAsPng over
     * saveBitmap.
     */
    private boolean screenshotOnly;
    /**
     * The content root's own bottom padding, kept so each inset is added to it rather than to
     * earlier insets.
     */
    private int bottomInset;
    private LinearLayout optionsContainer;

    /**
     * The context must be an Activity; anything else fails the cast.
     */
    public ShareBottomSheetDialog(@NonNull Context context) {
        super(context, R.style.TransparentBottomSheetDialog);
        activity = (Activity) context;
        setOnShowListener(dialogInterface -> ShareBottomSheetDialog.this.onDialogShown(dialogInterface));
    }

    private void buildContent() {
        // create() builds the dialog now, so setContentView and findViewById work before the sheet
        // is shown.
        create();
        setContentView(R.layout.bottom_sheet_share);
        View contentRoot = findViewById(R.id.share_sheet_content);
        optionsContainer = findViewById(R.id.share_options);
        // Without the options container no icons are added and inset handling is skipped.
        if (optionsContainer == null) {
            return;
        }
        // Clearing both the views and the list keeps repeated setShareData calls from duplicating
        // icons.
        optionsContainer.removeAllViews();
        shareActions.clear();
        addShareActions();
        for (ShareAction2 action : shareActions) {
            optionsContainer.addView(createActionView(action));
        }
        if (contentRoot != null) {
            bottomInset = contentRoot.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(contentRoot,
                    (v, insets) -> ShareBottomSheetDialog.this.applyBottomInset(v, insets));
            // Requests an inset pass now so the padding is right on first show.
            ViewCompat.requestApplyInsets(contentRoot);
        }
    }

    /**
     * The order is WeChat friends and moments, QQ, Weibo, copy image, copy text, more. For
     * example, with neither WeChat nor QQ installed and a type-2 bitmap share, the sheet shows
     * Weibo, copy image and more.
     */
    private void addShareActions() {
        if (isPlatformInstalled(SHARE_MEDIA.WEIXIN)) {
            shareActions.add(newPlatformAction(R.string.share_wechat_friends, R.drawable.ic_wechat, SHARE_MEDIA.WEIXIN));
            shareActions.add(newPlatformAction(R.string.share_wechat_moment, R.drawable.ic_moments, SHARE_MEDIA.WEIXIN_CIRCLE));
        }
        if (isPlatformInstalled(SHARE_MEDIA.QQ)) {
            shareActions.add(newPlatformAction(R.string.share_qq, R.drawable.ic_qq, SHARE_MEDIA.QQ));
        }
        shareActions.add(newPlatformAction(R.string.share_weibo, R.drawable.ic_weibo, SHARE_MEDIA.SINA));
        // Copy image needs either a bitmap or a view to capture.
        if (shareBitmap != null || contentView != null) {
            shareActions.add(new ShareAction2(ACTION_TYPE_COPY_IMAGE, activity.getString(R.string.copy_img_2), R.drawable.ic_copy_img, null));
        }
        // Copy text is offered only for type 1, and it copies the title, not the label.
        if (shareType == 1 && shareTitle != null) {
            shareActions.add(new ShareAction2(ACTION_TYPE_COPY_TEXT, activity.getString(R.string.copy_text_2), R.drawable.ic_copy_text, null));
        }
        shareActions.add(new ShareAction2(ACTION_TYPE_MORE, activity.getString(R.string.share_more), R.drawable.ic_share_more, null));
    }

    private ShareAction2 newPlatformAction(int labelResId, int iconResId, SHARE_MEDIA platform) {
        return new ShareAction2(ACTION_TYPE_PLATFORM, activity.getString(labelResId), iconResId, platform);
    }

    private View createActionView(ShareAction2 action) {
        View actionView = View.inflate(activity, R.layout.item_share_action, null);
        ImageView iconView = actionView.findViewById(R.id.share_action_icon);
        TextView labelView = actionView.findViewById(R.id.share_action_label);
        iconView.setImageResource(action.iconResId);
        // Only the "more" icon is tinted.
        if (action.actionType == ACTION_TYPE_MORE) {
            iconView.setColorFilter(activity.getResources().getColor(R.color.light_black_2));
        }
        labelView.setText(action.label);
        // The label doubles as the accessibility description.
        actionView.setContentDescription(action.label);
        actionView.setOnClickListener(view -> ShareBottomSheetDialog.this.onActionClicked(action, view));
        return actionView;
    }

    /**
     * Asks the Umeng API first. If that throws, WeChat and QQ fall back to a package check, and
     * any other platform counts as installed.
     */
    private boolean isPlatformInstalled(SHARE_MEDIA platform) {
        try {
            return UMShareAPI.get(activity).isInstall(activity, platform);
        } catch (Throwable ignore) {
        }
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return IntentRouter.isAppInstalled(activity, "com.tencent.mm");
        }
        if (platform == SHARE_MEDIA.QQ) {
            return IntentRouter.isAppInstalled(activity, "com.tencent.mobileqq");
        }
        return true;
    }

    private WindowInsetsCompat applyBottomInset(View contentRoot, WindowInsetsCompat insets) {
        Insets barInsets = insets.getInsets(
                WindowInsetsCompat.Type.systemBars());
        // Padding becomes the saved base plus the bar inset, for example 16 px + 48 px = 64 px,
        // and it stays 64 on later passes instead of growing.
        contentRoot.setPadding(
                contentRoot.getPaddingLeft(),
                contentRoot.getPaddingTop(),
                contentRoot.getPaddingRight(),
                bottomInset + barInsets.bottom);
        // The insets are returned as received, so other handlers still see them.
        return insets;
    }

    private void onActionClicked(ShareAction2 action, View view) {
        performAction(action);
    }

    /**
     * Background and width are applied once the window is shown.
     */
    private void onDialogShown(DialogInterface dialogInterface) {
        BottomSheetUtils.setDefaultBackground(this);
        ScreenUtils.setDialogWidth(activity, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the sheet cancels it.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Each call replaces all share data and rebuilds the sheet; the label is stored as
     * shareContent.
     */
    public void setShareData(int type, String title, String label, String requestUrl, String imageUrl,
                             Bitmap bitmap, int drawableResId, View shareView, int promptResId, boolean isScreenShot) {
        this.shareType = type;
        this.shareTitle = title;
        this.shareContent = label;
        this.shareUrl = requestUrl;
        this.shareImageUrl = imageUrl;
        this.contentView = shareView;
        this.shareImageResId = drawableResId;
        this.shareBitmap = bitmap;
        this.shareOrigin = promptResId;
        this.screenshotOnly = isScreenShot;
        buildContent();
    }

    /**
     * Same as setShareData with screenshotOnly false; it does not show the dialog itself.
     */
    public void showShare(int type,
                          String title,
                          String label,
                          String requestUrl,
                          String imageUrl,
                          Bitmap bitmap,
                          int drawableResId,
                          View shareView,
                          int promptResId) {
        setShareData(type, title, label, requestUrl, imageUrl, bitmap, drawableResId, shareView, promptResId, false);
    }

    private void performAction(ShareAction2 action) {
        if (action.actionType == ACTION_TYPE_COPY_IMAGE) {
            // A bitmap wins over the view, which is captured only when no bitmap was given.
            if (shareBitmap != null) {
                if (screenshotOnly) {
                    ViewCaptureUtils.saveBitmapAsPng(activity, shareBitmap);
                } else {
                    ViewCaptureUtils.saveBitmap(activity, shareBitmap);
                }
            } else if (contentView != null) {
                // The capture method depends on the host activity's screenShotMeasureContent flag;
                // other activity types always use captureWithFooter.
                if (activity instanceof XCZBaseFragmentActivity
                        && ((XCZBaseFragmentActivity) activity).screenShotMeasureContent) {
                    ViewCaptureUtils.decorateBitmap(activity, contentView, shareOrigin);
                } else {
                    ViewCaptureUtils.captureWithFooter(activity, contentView, shareOrigin);
                }
            }
        } else if (action.actionType == ACTION_TYPE_COPY_TEXT) {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText("text", shareTitle));
            }
            Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
        } else if (action.actionType == ACTION_TYPE_MORE) {
            ShareUtils2.shareWithType(activity, shareType, shareTitle, shareContent, shareUrl,
                    shareBitmap, shareImageResId, contentView, shareOrigin, screenshotOnly);
        } else if (action.platform != null) {
            // Share types map to web page (1), bitmap (2), drawable resource (3), view screenshot
            // (4), image file from shareContent (5) and video (6); any other type shares nothing.
            if (shareType == 1) {
                ShareUtils.shareWebPage(action.platform, activity, shareTitle, shareContent, shareUrl, shareImageUrl);
            } else if (shareType == 2) {
                ShareUtils.shareBitmapWithOptions(action.platform, activity, shareBitmap, screenshotOnly);
            } else if (shareType == 3) {
                ShareUtils.shareImageResource(action.platform, activity, shareImageResId);
            } else if (shareType == 4) {
                ShareUtils.shareViewScreenshot(action.platform, activity, contentView, shareOrigin);
            } else if (shareType == 5) {
                ShareUtils.shareImageFile(action.platform, activity, shareContent);
            } else if (shareType == 6) {
                ShareUtils.shareVideo(action.platform, activity, shareTitle, shareContent, shareUrl, shareImageUrl);
            }
        }
        // Every action closes the sheet, including one that did nothing.
        dismiss();
    }

    /**
     * One icon in the sheet; platform is null for every action except the platform shares.
     */
    private static final class ShareAction2 {
        final int actionType;
        final String label;
        final int iconResId;
        final SHARE_MEDIA platform;

        ShareAction2(int actionType, String label, int iconResId, SHARE_MEDIA platform) {
            this.actionType = actionType;
            this.label = label;
            this.iconResId = iconResId;
            this.platform = platform;
        }
    }
}
