/*
 * Shows a full-screen dialog with a centred share card built from a Works and an IseEvalResult.
 * onCreate sizes the card, wires the close paths, and fills the card through bindCard. It keeps
 * the card view in cardView, which openShareSheet later passes to the share sheet, so sharing
 * depends on onCreate having run. Its level thresholds are 90, 80 and 60, which differ from those
 * used on the result page.
 */
package com.daltetec.com.xichuangzhu.search;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;

/**
 * 口语评分结果页「分享图片」弹框。
 *
 * <p>全屏居中显示分享卡（头像/名字/评分/评语/指标/诗题与诗人），
 * 点击分享后把分享卡视图交给 ShareBottomSheetDialog。
 */
final class SearchBrowseSpeechEvalShareDialog extends Dialog {

    /**
     * The host activity; the share sheet is built on it rather than on the dialog's own context.
     */
    private final Activity activity;
    private final Works work;
    private final IseEvalResult result;
    private final boolean memorize;
    private View cardView;

    SearchBrowseSpeechEvalShareDialog(@NonNull Activity activity,
                                      Works work,
                                      IseEvalResult result,
                                      boolean memorize) {
        super(activity, R.style.SearchBrowseShareDialogTheme);
        this.activity = activity;
        this.work = work;
        // A null result is replaced so bindCard can read its fields without null checks.
        this.result = result != null ? result : new IseEvalResult();
        this.memorize = memorize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_speech_eval_share);

        Window window = getWindow();
        if (window != null) {
            // The window fills the screen, so a tap anywhere off the card lands on the dialog's
            // own area and the content root's click listener below closes it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
        // Together with the content-root listener, taps outside the card cancel, while the close
        // button dismisses.
        setCanceledOnTouchOutside(true);
        findViewById(android.R.id.content).setOnClickListener(v -> cancel());

        final View sheet = findViewById(R.id.speech_eval_share_card_wrap);
        int screenW = getContext().getResources().getDisplayMetrics().widthPixels;
        // The card width is the smaller of 80% of the screen width and 360 dp. On a 1080 px screen
        // at density 3, that is min(864, 1080), or 864 px.
        int maxWidthPx = Math.round(360 * getContext().getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) sheet.getLayoutParams();
        lp.width = Math.min(Math.round(screenW * 0.8f), maxWidthPx);
        lp.gravity = Gravity.CENTER;
        sheet.setLayoutParams(lp);

        findViewById(R.id.speech_eval_share_close).setOnClickListener(v -> dismiss());
        // Kept as a field because openShareSheet passes this view on.
        cardView = findViewById(R.id.speech_eval_share_card);
        // 拦截卡片上的点击，避免触发外部关闭
        cardView.setOnClickListener(v -> {
        });

        bindCard();

        findViewById(R.id.speech_eval_share_wechat).setOnClickListener(v -> openShareSheet());
    }

    private void bindCard() {
        ((TextView) findViewById(R.id.speech_eval_share_card_title)).setText(
                memorize ? R.string.speech_eval_share_memorize : R.string.speech_eval_share_read);

        // Four levels: 90 and up is excellent, 80 is good, 60 is the fix level, and lower is
        // practice. A total of 85 shows good here, while the result page shows excellent.
        int total = result.totalInt();
        ((TextView) findViewById(R.id.speech_eval_share_score)).setText(String.valueOf(total));

        TextView levelView = findViewById(R.id.speech_eval_share_level);
        if (total >= 90) {
            levelView.setText(R.string.speech_eval_level_excellent);
            levelView.setTextColor(ContextCompat.getColor(getContext(), R.color.eval_100));
        } else if (total >= 80) {
            levelView.setText(R.string.speech_eval_level_good);
            levelView.setTextColor(ContextCompat.getColor(getContext(), R.color.eval_90));
        } else if (total >= 60) {
            levelView.setText(R.string.speech_eval_level_fix);
            levelView.setTextColor(ContextCompat.getColor(getContext(), R.color.eval_80));
        } else {
            levelView.setText(R.string.speech_eval_level_practice);
            levelView.setTextColor(ContextCompat.getColor(getContext(), R.color.eval_80));
        }

        // If the stripped title is empty, the first 12 characters of the plain body are shown;
        // shorter bodies are shown whole.
        String poemTitle = SearchBrowseFeatureDispatcher.stripPoemMarkup(safe(work == null ? "" : work.getTitle()));
        if (TextUtils.isEmpty(poemTitle) && work != null) {
            String plain = SearchBrowseFeatureDispatcher.plainContent(work);
            poemTitle = plain.length() > 12 ? plain.substring(0, 12) : plain;
        }
        ((TextView) findViewById(R.id.speech_eval_share_poem_title)).setText(poemTitle);
        ((TextView) findViewById(R.id.speech_eval_share_poem_meta)).setText(authorLine());

        ((TextView) findViewById(R.id.speech_eval_share_metrics)).setText(
                getContext().getString(R.string.speech_eval_share_metrics,
                        emptyDash(result.integrity), emptyDash(result.fluency), emptyDash(result.accuracy)));

        ImageView avatar = findViewById(R.id.speech_eval_share_avatar);
        TextView nickname = findViewById(R.id.speech_eval_share_nickname);
        // Uses the current user's display name, or the default profile name if it is empty. The
        // avatar is loaded only when a URL exists, so otherwise the layout's image stays.
        LCUser user = LCUser.getCurrentUser();
        String name = XczUser.getShowUserName(user);
        nickname.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.profile_default_name) : name);
        String av = XczUser.getShowAvUrl(user);
        if (!TextUtils.isEmpty(av)) {
            ImageLoadUtils.loadImageSimple(av, avatar);
        }
    }

    /**
     * Formats as "[dynasty] author" when both are present, the bare author or "[dynasty]" when
     * only one is, and "" when neither is or there is no work.
     */
    private String authorLine() {
        if (work == null) {
            return "";
        }
        String dynasty = safe(work.getDynasty());
        String author = safe(work.getAuthor());
        if (!dynasty.isEmpty() && !author.isEmpty()) {
            return "[" + dynasty + "] " + author;
        }
        if (!author.isEmpty()) {
            return author;
        }
        if (!dynasty.isEmpty()) {
            return "[" + dynasty + "]";
        }
        return "";
    }

    /**
     * Empty or null metric text shows as an em dash on the card.
     */
    private static String emptyDash(String s) {
        return TextUtils.isEmpty(s) ? "—" : s;
    }

    /**
     * 把分享卡视图交给 ShareBottomSheetDialog 分享。
     */
    private void openShareSheet() {
        // cardView is set only in onCreate, so before that the share tap does nothing.
        if (cardView == null) {
            return;
        }
        ShareBottomSheetDialog sheet = new ShareBottomSheetDialog(activity);
        sheet.showShare(4, "", "", "", "", null, 0, cardView, 0);
        sheet.show();
    }

    /**
     * Null becomes "", and any other value is trimmed.
     */
    private static String safe(String s) {
        return s == null ? "" : s.trim();
    }
}
