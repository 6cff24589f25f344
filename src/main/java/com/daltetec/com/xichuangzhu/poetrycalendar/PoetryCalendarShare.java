/*
 * Renders a poetry card view into a bitmap and opens the share sheet with it. shareWorkWithCaption
 * finds the text to show: the visible body, a stored translation, or a cached or newly fetched AI
 * translation. showShareDialog then calls captureWithTexts, which writes that text and the caption
 * into the card, forces hidden sections visible and lays the card out again. It paints the card in
 * one of three styles and restores everything in finally blocks. Each painting path first grows
 * the card's scrolling header through expandContent so the full text fits, and
 * restoreScrollSnapshot undoes that. All of this changes live views, together with the static
 * capturing flag, so it runs on the UI thread.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptLegacySettings;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;

public final class PoetryCalendarShare {
    private static final float SHARE_PADDING = 16f;
    /**
     * Set while an asynchronous translation request is pending; it blocks a second request and is
     * cleared when showShareDialog runs.
     */
    private static boolean capturing;

    private PoetryCalendarShare() {
    }

    /**
     * Applies the poem text size to the body and author pairs for the capture; resetTextLines
     * later applies the note size again.
     */
    private static void limitTextLines(View card) {
        TextView bodyLabel = card.findViewById(R.id.poetry_card_body_label);
        TextView body = card.findViewById(R.id.poetry_card_body);
        PoetryCalendarSettings.applyPoemTextSize(bodyLabel, body);

        TextView authorLabel = card.findViewById(R.id.poetry_card_author_label);
        TextView author = card.findViewById(R.id.poetry_card_author);
        PoetryCalendarSettings.applyPoemTextSize(authorLabel, author);
    }

    /**
     * Records each found view's visibility or text in the snapshot before changing it, so
     * restoreSnapshot can put it back; views that are missing are skipped.
     */
    private static ViewSnapshot prepareCapture(View card, String title, String author) {
        ViewSnapshot snapshot = new ViewSnapshot();
        snapshot.root = card;
        snapshot.header = card.findViewById(R.id.poetry_card_header);
        snapshot.body = card.findViewById(R.id.poetry_card_body_container);
        snapshot.titleView = card.findViewById(R.id.poetry_card_body);
        snapshot.footer = card.findViewById(R.id.poetry_card_footer);
        snapshot.authorView = card.findViewById(R.id.poetry_card_author);
        View seal = card.findViewById(R.id.poetry_card_seal_layout);
        // The stamp is looked up inside the seal layout when there is one, otherwise anywhere in
        // the card.
        snapshot.stamp = seal != null
                ? seal.findViewById(R.id.poetry_card_stamp)
                : card.findViewById(R.id.poetry_card_stamp);

        if (snapshot.header != null) {
            snapshot.savedHeaderVisibility = snapshot.header.getVisibility();
            snapshot.header.setVisibility(View.VISIBLE);
        }
        if (snapshot.body != null) {
            snapshot.savedBodyVisibility = snapshot.body.getVisibility();
            snapshot.body.setVisibility(View.VISIBLE);
        }
        if (snapshot.titleView != null) {
            snapshot.savedTitle = snapshot.titleView.getText();
            snapshot.titleView.setText(title);
        }
        if (snapshot.footer != null) {
            snapshot.savedFooterVisibility = snapshot.footer.getVisibility();
            snapshot.footer.setVisibility(View.VISIBLE);
        }
        if (snapshot.authorView != null) {
            snapshot.savedAuthor = snapshot.authorView.getText();
            snapshot.authorView.setText(author);
        }
        if (snapshot.stamp != null) {
            snapshot.savedStampVisibility = snapshot.stamp.getVisibility();
            // The stamp is forced visible only for card face four; for other faces it keeps its
            // current visibility.
            if (PoetryCalendarSettings.isCardFaceFour()) {
                snapshot.stamp.setVisibility(View.VISIBLE);
            }
        }

        limitTextLines(card);
        // forceLayout makes measure run again even though the specs match the cached ones. The
        // card is then measured at its current exact size and laid out in place, so the new text
        // and sizes show without the card moving or resizing.
        card.forceLayout();
        card.measure(
                View.MeasureSpec.makeMeasureSpec(card.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(card.getHeight(), View.MeasureSpec.EXACTLY));
        card.layout(
                card.getLeft(),
                card.getTop(),
                card.getRight(),
                card.getBottom());
        return snapshot;
    }

    /**
     * Returns null when there is no activity or card, the card is not laid out, or it has no
     * header. Calendar cards get a solid background unless the excerpt classic face is on; other
     * cards get one unless card face one is on. Without a solid background, non-calendar cards get
     * a padded capture and calendar cards a colour-filled one.
     */
    public static Bitmap captureShareBitmap(Activity activity, View card) {
        if (activity == null || card == null || card.getWidth() <= 0 || card.getHeight() <= 0) {
            return null;
        }
        if (card.findViewById(R.id.poetry_card_header) == null) {
            return null;
        }
        boolean poetryCalendarCard = Boolean.TRUE.equals(
                card.getTag(R.id.tag_share_source_poetry_calendar));
        boolean solidBackground = poetryCalendarCard
                ? !ExcerptLegacySettings.isCardFaceClassic()
                : !PoetryCalendarSettings.isCardFaceOne();
        if (solidBackground) {
            return captureOnSolidBackground(activity, card);
        }
        if (!poetryCalendarCard) {
            return captureWithPadding(activity, card);
        }
        return captureColorFill(activity, card);
    }

    private static Bitmap captureWithPadding(Activity activity, View card) {
        if (card == null || card.getWidth() <= 0 || card.getHeight() <= 0) {
            return null;
        }
        // Called after expansion, so card.getHeight() below already includes any extra header
        // height.
        int pad = ScreenUtils.dpToPx(activity, SHARE_PADDING);
        ScrollSnapshot restore = expandContent(card);
        try {
            // The bitmap is the card plus pad on every side; with pad 48 a 900x1200 card gives a
            // 996x1296 image, filled with share_bg and drawn shifted by pad.
            Bitmap bitmap = Bitmap.createBitmap(
                    card.getWidth() + pad * 2,
                    card.getHeight() + pad * 2,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(activity.getResources().getColor(R.color.share_bg));
            canvas.translate(pad, pad);
            card.draw(canvas);
            return bitmap;
        } finally {
            restoreScrollSnapshot(restore);
        }
    }

    /** 以纯色底截图，优先截取内层布局 */
    private static Bitmap captureOnSolidBackground(Activity activity, View card) {
        if (card == null || card.getWidth() <= 0 || card.getHeight() <= 0) {
            return null;
        }
        // Prefers the seal layout as the drawing root when it has been laid out, and otherwise
        // uses the whole card.
        View drawRoot = card.findViewById(R.id.poetry_card_seal_layout);
        if (drawRoot == null || drawRoot.getWidth() <= 0) {
            drawRoot = card;
        }
        int textColor = activity.getResources().getColor(R.color.share_text_bg);
        Drawable originalBg = drawRoot.getBackground();
        // The root's background is swapped for the share colour during drawing. In finally, scroll
        // expansion is undone first and the original background is put back after it.
        drawRoot.setBackground(new ColorDrawable(textColor));
        ScrollSnapshot restore = expandContent(drawRoot);
        try {
            Bitmap bitmap = Bitmap.createBitmap(
                    drawRoot.getWidth(),
                    drawRoot.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(textColor);
            drawRoot.draw(canvas);
            return bitmap;
        } finally {
            restoreScrollSnapshot(restore);
            drawRoot.setBackground(originalBg);
        }
    }

    /** 整卡以分享底色填充后截图 */
    private static Bitmap captureColorFill(Activity activity, View card) {
        // Same as the solid-background path but with no margin and no background swap: the bitmap
        // matches the card size exactly.
        int fill = activity.getResources().getColor(R.color.share_bg);
        ScrollSnapshot restore = expandContent(card);
        try {
            Bitmap bitmap = Bitmap.createBitmap(
                    card.getWidth(),
                    card.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(fill);
            card.draw(canvas);
            return bitmap;
        } finally {
            restoreScrollSnapshot(restore);
        }
    }

    private static Bitmap captureWithTexts(Activity activity, View card, String title, String author) {
        // Texts are swapped in before capture so that expandContent measures the new content;
        // restoreSnapshot in finally puts back the earlier texts and visibilities. Card face one
        // uses the padded style, and every other face the solid-background style.
        ViewSnapshot snapshot = prepareCapture(card, title, author);
        try {
            if (PoetryCalendarSettings.isCardFaceOne()) {
                return captureWithPadding(activity, card);
            }
            return captureOnSolidBackground(activity, card);
        } finally {
            restoreSnapshot(snapshot);
        }
    }

    /**
     * Walks the tree and resets every text view's minimum height to zero, which reverses
     * ensureTextFits; text views are treated as leaves.
     */
    private static void clearMinHeights(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setMinHeight(0);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearMinHeights(group.getChildAt(i));
            }
        }
    }

    /**
     * Reverses expandContent: header layout height, scroll offset, text minimum heights, spacer
     * height and weight. It then lays the root out again at its saved size. A null snapshot means
     * nothing was expanded.
     */
    private static void restoreScrollSnapshot(ScrollSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        ViewGroup.LayoutParams bodyParams = snapshot.container.getLayoutParams();
        bodyParams.height = snapshot.savedContainerHeight;
        snapshot.scrollView.scrollTo(0, snapshot.savedScrollY);
        if (snapshot.scrollView instanceof ViewGroup
                && ((ViewGroup) snapshot.scrollView).getChildCount() > 0) {
            clearMinHeights(((ViewGroup) snapshot.scrollView).getChildAt(0));
        }
        if (snapshot.extraView != null
                && snapshot.extraView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams extraParams =
                    (LinearLayout.LayoutParams) snapshot.extraView.getLayoutParams();
            extraParams.height = snapshot.savedExtraHeight;
            extraParams.weight = snapshot.savedExtraWeight;
        }
        remeasureView(snapshot.root, snapshot.width, snapshot.height);
    }

    /**
     * 展开外层滚动区的高度以容纳全部内容；无需展开时返回 null。
     */
    private static ScrollSnapshot expandContent(View drawRoot) {
        // Expects the header's first child to be the scrolling container and that container's
        // first child to be the content; with any other structure no expansion happens.
        View header = drawRoot.findViewById(R.id.poetry_card_header);
        if (!(header instanceof ViewGroup) || header.getVisibility() != View.VISIBLE) {
            return null;
        }
        ViewGroup headerGroup = (ViewGroup) header;
        if (headerGroup.getChildCount() == 0
                || !(headerGroup.getChildAt(0) instanceof ViewGroup)) {
            return null;
        }
        ViewGroup scrollView = (ViewGroup) headerGroup.getChildAt(0);
        if (scrollView.getChildCount() == 0 || drawRoot.getWidth() <= 0) {
            return null;
        }
        View contentChild = scrollView.getChildAt(0);

        // Falls back to the header's inner width when the content has not been laid out yet.
        int contentWidth = contentChild.getWidth();
        if (contentWidth <= 0) {
            contentWidth = Math.max(
                    0,
                    header.getWidth() - header.getPaddingLeft() - header.getPaddingRight());
        }
        if (contentWidth <= 0) {
            return null;
        }

        // Raising text minimum heights first makes the unconstrained-height measure below report
        // the full text height.
        ensureTextFits(contentChild);
        contentChild.measure(
                View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Uses the larger of the measured height and the recursive estimate, so text clipped by a
        // stale layout still counts.
        int scrollContentHeight = Math.max(
                contentChild.getMeasuredHeight(),
                measureContentHeight(contentChild));
        int viewportHeight = Math.max(1, scrollView.getHeight());
        // The viewport is floored at 1; for example content 900 in a 600 viewport gives 300 extra
        // pixels.
        int extraHeight = Math.max(0, scrollContentHeight - viewportHeight);
        // No expansion when nothing overflows and the content view is already tall enough.
        if (extraHeight == 0 && scrollContentHeight <= contentChild.getHeight()) {
            return null;
        }

        ScrollSnapshot snapshot = new ScrollSnapshot();
        snapshot.root = drawRoot;
        snapshot.container = header;
        snapshot.scrollView = scrollView;
        snapshot.savedLeft = drawRoot.getLeft();
        snapshot.savedTop = drawRoot.getTop();
        snapshot.width = drawRoot.getWidth();
        snapshot.height = drawRoot.getHeight();
        snapshot.savedContainerHeight = header.getLayoutParams().height;
        snapshot.savedScrollY = scrollView.getScrollY();

        // The spacer is pinned at its current laid-out height with zero weight, so it keeps its
        // size while the root grows; its old height and weight are saved first.
        View spacer = drawRoot.findViewById(R.id.poetry_card_body_spacer);
        if (spacer != null
                && spacer.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams spacerParams =
                    (LinearLayout.LayoutParams) spacer.getLayoutParams();
            snapshot.extraView = spacer;
            snapshot.savedExtraHeight = spacerParams.height;
            snapshot.savedExtraWeight = spacerParams.weight;
            spacerParams.height = spacer.getHeight() > 0
                    ? spacer.getHeight()
                    : spacerParams.height;
            spacerParams.weight = 0f;
        }

        ViewGroup.LayoutParams headerParams = header.getLayoutParams();
        // Uses the layout-param height when the header has not been laid out yet.
        int headerHeight = header.getHeight() > 0 ? header.getHeight() : headerParams.height;
        headerParams.height = headerHeight + extraHeight;

        // Scrolls to the top so the drawing starts at the first line of content.
        scrollView.scrollTo(0, 0);
        // The root is laid out again taller by exactly the overflow, and the header takes that
        // extra height.
        remeasureView(drawRoot, snapshot.width, snapshot.height + extraHeight);
        return snapshot;
    }

    /**
     * Estimates content height recursively. Gone views count 0. Text views use their Layout height
     * plus compound padding. Groups add padding to either the sum of child heights with margins
     * (vertical LinearLayouts and all other group types) or the tallest child. For example, a
     * vertical group with padding 10/10 and children 40 (top margin 5) and 60 gives 10 + 45 + 60 +
     * 10 = 125.
     */
    private static int measureContentHeight(View view) {
        if (view.getVisibility() == View.GONE) {
            return 0;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Layout layout = textView.getLayout();
            if (layout == null) {
                return Math.max(textView.getHeight(), textView.getMeasuredHeight());
            }
            return layout.getHeight()
                    + textView.getCompoundPaddingTop()
                    + textView.getCompoundPaddingBottom();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean vertical = !(group instanceof LinearLayout)
                    || ((LinearLayout) group).getOrientation() == LinearLayout.VERTICAL;
            int height = group.getPaddingTop();
            int widestChild = group.getPaddingTop();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                int topMargin = 0;
                int bottomMargin = 0;
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    topMargin = ((ViewGroup.MarginLayoutParams) params).topMargin;
                    bottomMargin = ((ViewGroup.MarginLayoutParams) params).bottomMargin;
                }
                int childHeight = measureContentHeight(child) + topMargin + bottomMargin;
                height += childHeight;
                widestChild = Math.max(widestChild, group.getPaddingTop() + childHeight);
            }
            return (vertical ? height : widestChild) + group.getPaddingBottom();
        }
        return Math.max(view.getHeight(), view.getMeasuredHeight());
    }

    /**
     * Raises a text view's minimum height only when its laid-out text is taller than the view;
     * views that have no Layout yet are left unchanged.
     */
    private static void ensureTextFits(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Layout layout = textView.getLayout();
            if (layout == null) {
                return;
            }
            int needed = layout.getHeight()
                    + textView.getCompoundPaddingTop()
                    + textView.getCompoundPaddingBottom();
            if (needed > textView.getHeight()) {
                textView.setMinHeight(needed);
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ensureTextFits(group.getChildAt(i));
            }
        }
    }

    /**
     * The seal layout and header are marked for layout too, so their subtrees are measured again
     * instead of reusing cached sizes. The root keeps its left and top and takes the given size.
     */
    private static void remeasureView(View view, int width, int height) {
        View iconOverlay = view.findViewById(R.id.poetry_card_seal_layout);
        if (iconOverlay != null) {
            iconOverlay.forceLayout();
        }
        View header = view.findViewById(R.id.poetry_card_header);
        if (header != null) {
            header.forceLayout();
        }
        view.forceLayout();
        view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(
                view.getLeft(),
                view.getTop(),
                view.getLeft() + width,
                view.getTop() + height);
    }

    private static void resetTextLines(View card) {
        TextView bodyLabel = card.findViewById(R.id.poetry_card_body_label);
        TextView body = card.findViewById(R.id.poetry_card_body);
        PoetryCalendarSettings.applyNoteTextSize(bodyLabel, body);

        TextView authorLabel = card.findViewById(R.id.poetry_card_author_label);
        TextView author = card.findViewById(R.id.poetry_card_author);
        PoetryCalendarSettings.applyNoteTextSize(authorLabel, author);
    }

    /**
     * Reverses prepareCapture: visibilities, texts, then the note text size. It then measures and
     * lays out the card again at its current size, and skips this when the card has no width.
     */
    private static void restoreSnapshot(ViewSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        if (snapshot.header != null) {
            snapshot.header.setVisibility(snapshot.savedHeaderVisibility);
        }
        if (snapshot.body != null) {
            snapshot.body.setVisibility(snapshot.savedBodyVisibility);
        }
        if (snapshot.titleView != null) {
            snapshot.titleView.setText(snapshot.savedTitle);
        }
        if (snapshot.footer != null) {
            snapshot.footer.setVisibility(snapshot.savedFooterVisibility);
        }
        if (snapshot.authorView != null) {
            snapshot.authorView.setText(snapshot.savedAuthor);
        }
        if (snapshot.stamp != null) {
            snapshot.stamp.setVisibility(snapshot.savedStampVisibility);
        }
        View card = snapshot.root;
        if (card != null) {
            resetTextLines(card);
            if (card.getWidth() > 0) {
                card.forceLayout();
                card.measure(
                        View.MeasureSpec.makeMeasureSpec(card.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(snapshot.root.getHeight(), View.MeasureSpec.EXACTLY));
                card.layout(
                        card.getLeft(),
                        snapshot.root.getTop(),
                        snapshot.root.getRight(),
                        snapshot.root.getBottom());
            }
        }
    }

    public static void shareWork(Activity activity, View previewCard, Works work, String displayText) {
        shareWorkWithCaption(activity, previewCard, work, displayText, null);
    }

    /**
     * Returns silently with no activity, a finishing activity or no card, and shows a failure
     * toast when the work or text is missing. A non-empty caption override is trimmed and used;
     * otherwise the caption is built from the work. When text is available now, the dialog opens
     * at once; otherwise a single asynchronous translation is requested, guarded by capturing.
     */
    public static void shareWorkWithCaption(Activity activity, View previewCard,
                                            Works work, String displayText, String captionOverride) {
        if (activity == null || activity.isFinishing() || previewCard == null) {
            return;
        }
        if (work == null || TextUtils.isEmpty(displayText)) {
            ToastUtils.showMessage(activity.getString(R.string.share_fail));
            return;
        }
        String shareCaption = TextUtils.isEmpty(captionOverride)
                ? buildWorkInfo(work)
                : captionOverride.trim();
        if (TextUtils.isEmpty(shareCaption)) {
            ToastUtils.showMessage(activity.getString(R.string.share_fail));
            return;
        }

        String shareTranslation = resolveShareText(activity, previewCard, work, displayText);
        if (!TextUtils.isEmpty(shareTranslation)) {
            showShareDialog(
                    activity,
                    previewCard,
                    work,
                    displayText,
                    shareCaption,
                    shareTranslation);
            return;
        }

        if (capturing) {
            ToastUtils.showMessage(activity.getString(R.string.share_translation_loading));
            return;
        }

        capturing = true;
        ToastUtils.showMessage(activity.getString(R.string.share_translation_loading));
        Context appContext = activity.getApplicationContext();
        WorkBodyAiClient.translatePrioritized(
                appContext,
                work,
                displayText,
                translation -> activity.runOnUiThread(() ->
                        showShareDialog(
                                activity,
                                previewCard,
                                work,
                                displayText,
                                shareCaption,
                                TranslationText.stripTranslationLabel(translation))));
    }

    /**
     * 分享图标题行：朝代 · 作者《篇名》。
     */
    public static String buildWorkInfo(Works work) {
        // A null work gives empty parts and so an empty result.
        String dynasty = work == null ? "" : StringUtils.trimOrEmpty(work.getDynasty());
        String author = work == null ? "" : StringUtils.trimOrEmpty(work.getAuthor());
        String title = work == null ? "" : StringUtils.trimOrEmpty(work.getTitle());
        return joinWorkInfo(dynasty, author, title);
    }

    /**
     * Dynasty "A", author "B", title "C" gives "A · B《C》"; when either dynasty or author is empty
     * they are just joined, so ("", "B", "") gives "B".
     */
    public static String joinWorkInfo(String dynasty, String author, String title) {
        String info = TextUtils.isEmpty(dynasty) || TextUtils.isEmpty(author)
                ? StringUtils.trimOrEmpty(dynasty) + StringUtils.trimOrEmpty(author)
                : dynasty + " \u00b7 " + author;
        if (!TextUtils.isEmpty(title)) {
            info += "\u300a" + title + "\u300b";
        }
        return info == null ? "" : info.trim();
    }

    /**
     * 分享流程启动前同步判定是否存在译文，决定是否显示「正在获取译文」。
     */
    private static String resolveShareText(Activity activity, View previewCard,
                                           Works work, String fallbackBody) {
        // Checks in order: the visible card body, a translation extracted from the work, then,
        // only if an AI translation is already cached, the extraction with AI fallback. An empty
        // result means a network fetch is needed.
        String visible = getVisibleText(previewCard);
        if (!TextUtils.isEmpty(visible)) {
            return visible;
        }
        String translation = TranslationText.extractFromTranslation(work, fallbackBody);
        if (!TextUtils.isEmpty(translation)) {
            return translation;
        }
        Context app = activity.getApplicationContext();
        String cached = WorkBodyAiClient.getTranslationIfCached(app, work);
        if (!TextUtils.isEmpty(cached)) {
            return TranslationText.extractWithAiFallback(app, work, fallbackBody, null);
        }
        return "";
    }

    private static void showShareDialog(Activity activity, View previewCard, Works work,
                                        String fallbackBody, String shareCaption,
                                        String shareTranslation) {
        // Cleared first, so the guard is released even on the early returns below.
        capturing = false;
        if (activity.isFinishing()) {
            return;
        }
        // Falls back from the given translation to the work's own translation, then to the visible
        // card text, before giving up.
        String shareText = shareTranslation;
        if (TextUtils.isEmpty(shareText)) {
            shareText = TranslationText.extractFromTranslation(work, fallbackBody);
        }
        if (TextUtils.isEmpty(shareText)) {
            shareText = getVisibleText(previewCard);
        }
        if (TextUtils.isEmpty(shareText)) {
            ToastUtils.showMessage(activity.getString(R.string.share_fail));
            return;
        }

        // A null bitmap, for example from a card that is not laid out, ends in a failure toast.
        Bitmap bitmap = captureWithTexts(activity, previewCard, shareText, shareCaption);
        if (bitmap == null) {
            ToastUtils.showMessage(activity.getString(R.string.share_fail));
            return;
        }

        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(activity);
        dialog.setShareData(2, "", "", "", "", bitmap, 0, null, 0, true);
        dialog.show();
    }

    /**
     * State saved by prepareCapture for each view it changes; the view fields stay null when a
     * view is missing.
     */
    private static final class ViewSnapshot {
        View root;
        View header;
        View body;
        TextView titleView;
        View footer;
        TextView authorView;
        View stamp;
        int savedHeaderVisibility;
        int savedBodyVisibility;
        int savedFooterVisibility;
        int savedStampVisibility;
        CharSequence savedTitle;
        CharSequence savedAuthor;
    }

    /**
     * State saved by expandContent so restoreScrollSnapshot can return the header, scroll offset
     * and spacer to their earlier layout.
     */
    private static final class ScrollSnapshot {
        View root;
        View container;
        View scrollView;
        View extraView;
        int savedLeft;
        int savedTop;
        int width;
        int height;
        int savedContainerHeight;
        int savedScrollY;
        int savedExtraHeight;
        float savedExtraWeight;
    }

    /**
     * Returns the trimmed body text only when the body container is visible, and an empty string
     * otherwise.
     */
    private static String getVisibleText(View card) {
        View container = card.findViewById(R.id.poetry_card_body_container);
        TextView bodyView = card.findViewById(R.id.poetry_card_body);
        if (container == null || bodyView == null || container.getVisibility() != View.VISIBLE) {
            return "";
        }
        CharSequence text = bodyView.getText();
        return text == null ? "" : text.toString().trim();
    }
}
