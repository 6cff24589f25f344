/*
 * Sends the app's AI features to their screens by building Intents and starting the text-session,
 * media-composer, media-detail, history, AI-write and login activities. Almost every public entry
 * returns quietly on a null context, and most then call requireLogin, which opens the login screen
 * and stops the flow when no user is signed in. Text sessions opened from a work also check phone
 * binding and then spend a free trial for their scene before starting. Free-text searches go
 * through runSearch: trim, optional content moderation on converted text, then openAiSearch, which
 * spends an AI-search trial. The composer and media-detail openers form chains of overloads that
 * fill in defaults and end in openComposer or buildMediaDetailIntent.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.ai.AiWriteActivity;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.body.AigcTrialDialogs;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.search.LibrarySearchModeration;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.util.ArrayList;

/**
 * AIGC 各页面的统一跳转入口。
 */
public final class AigcNavigator {

    /** 文本会话的业务类型。 */
    public static final int TYPE_AI_SEARCH = 1;
    /**
     * These values travel as the "businessType" extra; openTextSession and
     * openTextSessionWithTrial rewrite any value they do not recognise to TYPE_APPRECIATION before
     * sending it.
     */
    public static final int TYPE_TRANSLATION = 2;
    public static final int TYPE_APPRECIATION = 3;
    public static final int TYPE_IMITATION = 4;

    /** 媒体 Composer 模式（与详情页 mode 对齐）。 */
    public static final int MODE_IMAGE = 1;
    /**
     * These values travel as the "mode" extra. restoreComposer turns any other value into
     * MODE_IMAGE, but openComposer, openComposerWithReference and the detail openers pass the mode
     * through unchecked.
     */
    public static final int MODE_VIDEO = 2;
    public static final int MODE_SUBJECT = 3;

    /**
     * Only static members, so no instances.
     */
    private AigcNavigator() {}

    // ========== 跳转入口 ==========

    /** 带结果集的入口点击处理。 */
    public static void onViewClickWithResult(FragmentActivity activity, View anchor,
                                             @Nullable AigcViewHelper.ResultSupplier resultSupplier,
                                             boolean allowAsyncError) {
        // A finishing activity or a missing anchor ends the call without showing a menu.
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        // The supplier and allowAsyncError go to PopupMenuHelper unchanged; a null supplier is
        // allowed by the annotation.
        PopupMenuHelper.showMenu(activity, anchor, resultSupplier, allowAsyncError);
    }

    /** 不带结果集时按默认菜单处理。 */
    public static void onActivityViewClick(FragmentActivity activity, View anchor) {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        PopupMenuHelper.showDefaultMenu(activity, anchor);
    }

    /** 以作品内容作为结果集处理入口点击；没有摘录内容时改用全文。 */
    public static void onWorksViewClick(FragmentActivity activity, View anchor,
                                        @Nullable Works works) {
        // The lambda captures works and formats the text only when PopupMenuHelper calls it, not
        // at this point.
        onViewClickWithResult(activity, anchor, () -> {
            String aigcQuote = WorkTextFormatter.formatContent(works);
            // An empty excerpt falls back to the whole text of the work, so a work that has no
            // excerpt still yields a quote.
            if (TextUtils.isEmpty(aigcQuote)) {
                aigcQuote = WorkTextFormatter.formatFullText(works);
            }
            return CreationSource.create(works, aigcQuote, true);
        }, false);
    }

    /**
     * 以已有的 prompt 与结果恢复媒体 Composer。
     *
     * @param workId 作品 ID；非空时透传给 Composer。
     * @param type   媒体模式（1 图片 / 2 视频 / 3 主体），其余值按图片处理。
     */
    public static void restoreComposer(Context context, @Nullable String prompt,
                                       @Nullable String resultUrl, int type,
                                       @Nullable String workId) {
        if (context == null) { return; }
        // Example: type 2 or 3 is kept, while 0, 4 or -1 become MODE_IMAGE (1).
        int safeType = (type == MODE_VIDEO || type == MODE_SUBJECT) ? type : MODE_IMAGE;
        Intent intent = new Intent(context, AigcMediaComposerActivity.class);
        intent.putExtra("mode", safeType);
        // Null prompt and URL become "", so the composer always receives a string extra for both
        // keys.
        intent.putExtra("restore_prompt", prompt == null ? "" : prompt);
        intent.putExtra("restore_result_url", resultUrl == null ? "" : resultUrl);
        // A restored composer always has its poem prompt locked, whatever the caller passes.
        intent.putExtra("lock_poem_prompt", true);
        // TextUtils.isEmpty treats "  " as non-empty, so a whitespace-only workId is still added,
        // trimmed to "".
        if (!TextUtils.isEmpty(workId)) {
            intent.putExtra("workId", workId.trim());
        }
        context.startActivity(intent);
    }

    /**
     * 以已有的 prompt 和 output 打开文本会话（鉴赏 / 翻译 / 仿写 / AI 搜索）。
     *
     * @param businessType 1=AI搜索 2=翻译 4=仿写，其余按 3=鉴赏
     * @param language     语种代码；翻译时据此选择目标语种
     */
    public static void openTextSession(Context context, @Nullable String prompt, @Nullable String output,
                                       @Nullable String objectId, int businessType, @Nullable String language) {
        if (context == null) {
            return;
        }
        String botId;
        // Other types send the trimmed code on as given; translation replaces it below with the
        // canonical code of the language it resolved.
        String lang = language == null ? "" : language.trim();
        String title;
        if (businessType == TYPE_TRANSLATION) {
            PoemTranslationLanguage target = PoemTranslationLanguage.fromLanguageCode(lang);
            // An unknown or empty code falls back to English, so translation always has a bot, a
            // code and a title.
            if (target == null) { target = PoemTranslationLanguage.ENGLISH; }
            botId = target.botId;
            lang = target.languageCode;
            title = target.displayTitle;
        } else if (businessType == TYPE_IMITATION) {
            botId = IMITATION_BOT_ID;
            title = "仿写";
        } else {
            // AI 搜索与鉴赏走同一个 bot，只 title 不同。
            botId = AI_SEARCH_BOT_ID;
            // Type 1 keeps its value; every other value (for example 0 or 7) is rewritten to 3, so
            // the activity only ever sees 1, 2, 3 or 4.
            if (businessType == TYPE_AI_SEARCH) {
                title = "AI搜索";
            } else {
                businessType = TYPE_APPRECIATION;
                title = "鉴赏";
            }
        }
        // Each nullable string goes out as "" instead of null, and the history entry is always
        // hidden from this path.
        Intent intent = new Intent(context, AigcTextSessionActivity.class);
        intent.putExtra("prompt", prompt == null ? "" : prompt);
        intent.putExtra("output", output == null ? "" : output);
        intent.putExtra("objectId", objectId == null ? "" : objectId);
        intent.putExtra("bot_id", botId);
        intent.putExtra("businessType", businessType);
        intent.putExtra("language", lang);
        intent.putExtra("title", title);
        intent.putExtra("showHistoryEntry", false);
        // 翻译/鉴赏/仿写页隐藏导航标题。
        if (businessType == TYPE_TRANSLATION || businessType == TYPE_APPRECIATION || businessType == TYPE_IMITATION) {
            intent.putExtra("showsNavigationTitle", false);
        }
        context.startActivity(intent);
    }

    /**
     * 按作品正文打开文本会话，翻译时使用默认语种。
     */
    public static void openTextSessionForWorks(Context context, @Nullable Works works, int businessType) {
        // Passing a null language means a translation falls back to English.
        openTextSessionWithTrial(context, works, businessType, null);
    }

    /**
     * 按作品正文打开文本 Agent，进入前先检查同场景的免费试用额度。
     *
     * @param translationLanguageCode 翻译目标语种；无法识别时默认英文。
     */
    public static void openTextSessionWithTrial(
            Context context,
            @Nullable Works works,
            int businessType,
            @Nullable String translationLanguageCode
    ) {
        if (context == null) {
            return;
        }
        // The order is login, then phone binding, then the trial check, then the text check; each
        // failed step ends the call.
        if (!requireLogin(context)) {
            return;
        }
        if (!PhoneBindChecker.ensurePhoneBound(context)) {
            return;
        }
        String botId;
        String title;
        String language;
        AigcTextFreeTrialStore.Scene scene;
        if (businessType == TYPE_TRANSLATION) {
            scene = AigcTextFreeTrialStore.Scene.TRANSLATION;
            // This code is not trimmed, unlike in openTextSession, and null resolves to English
            // below.
            PoemTranslationLanguage target = PoemTranslationLanguage.fromLanguageCode(
                    translationLanguageCode
            );
            if (target == null) { target = PoemTranslationLanguage.ENGLISH; }
            botId = target.botId;
            title = target.displayTitle;
            language = target.languageCode;
        } else if (businessType == TYPE_IMITATION) {
            scene = AigcTextFreeTrialStore.Scene.IMITATION;
            botId = IMITATION_BOT_ID;
            title = "仿写";
            language = "";
        } else {
            scene = AigcTextFreeTrialStore.Scene.APPRECIATION;
            // Everything except 2 and 4 becomes appreciation here, including TYPE_AI_SEARCH (1),
            // which then uses the appreciation scene and title.
            businessType = TYPE_APPRECIATION;
            botId = AI_SEARCH_BOT_ID;
            title = "鉴赏";
            language = "";
        }
        // 免费试用额度不足时弹出提示。
        if (!AigcTextFreeTrialStore.tryConsume(context, scene)) {
            AigcTrialDialogs.showTrialDialog(context, scene);
            return;
        }
        // The whole text of the work becomes the prompt. No output or objectId extras are sent,
        // unlike in openTextSession.
        String fullText = WorkTextFormatter.formatFullText(works);
        if (TextUtils.isEmpty(fullText)) {
            ToastUtils.showMessage("暂无可用正文");
            return;
        }
        Intent intent = new Intent(context, AigcTextSessionActivity.class);
        intent.putExtra("prompt", fullText);
        intent.putExtra("bot_id", botId);
        intent.putExtra("businessType", businessType);
        intent.putExtra("language", language);
        intent.putExtra("title", title);
        // This path always hides the navigation title, for every type.
        intent.putExtra("showsNavigationTitle", false);
        context.startActivity(intent);
    }

    /** AI 搜索使用的 Agent。 */
    public static final String AI_SEARCH_BOT_ID = "YOUR_TEXT_BOT_ID";

    /** 鉴赏使用的 Agent，与 AI 搜索相同。 */
    public static final String APPRECIATION_BOT_ID = "YOUR_TEXT_BOT_ID";

    /** 仿写 Agent。 */
    public static final String IMITATION_BOT_ID = "YOUR_IMITATION_BOT_ID";

    /**
     * 打开 AI 写作页。
     */
    public static void openAiWrite(Context context) {
        if (context == null) {
            return;
        }
        // AI write checks login only, not phone binding or a trial.
        if (!requireLogin(context)) {
            return;
        }
        context.startActivity(new Intent(context, AiWriteActivity.class));
    }

    // ========== 搜索入口 ==========

    /** 用当前文本发起 AI 搜索；文本为空时提示。 */
    public static void searchText(Context context, CharSequence query) {
        // The same text is both the search query and the moderation text, and an empty query is
        // rejected with a toast.
        runSearch(context, query, query, false, null);
    }

    /** 允许空文本的 AI 搜索。 */
    public static void startSearchAllowEmpty(Context context, CharSequence query) {
        // allowEmptyScan lets an empty query through; runSearch then skips moderation and opens AI
        // search with an empty prompt.
        runSearch(context, query, query, true, null);
    }

    /** 搜索内容与送审文本分开传入的 AI 搜索。 */
    public static void searchWithDisplay(Context context, CharSequence controlText, CharSequence scanText) {
        // controlText is what gets searched and scanText is what gets moderated; a null scanText
        // falls back to controlText.
        runSearch(context, controlText, scanText, false, null);
    }

    /**
     * scanText 送去内容审核，controlText 作为搜索内容；审核不通过时展示 errorMessage。
     */
    public static void searchWithError(Context context, CharSequence controlText, CharSequence scanText,
                                       CharSequence errorMessage) {
        runSearch(context, controlText, scanText, false, errorMessage);
    }

    /**
     * The empty-text check comes before the login and phone checks, so an empty query only shows a
     * toast and never opens the login screen.
     */
    private static void runSearch(Context context, CharSequence controlText,
                                  CharSequence scanText, boolean allowEmptyScan,
                                  CharSequence failureMessage) {
        if (context == null) {
            return;
        }
        String controlStr = controlText == null ? "" : controlText.toString().trim();
        // Example: controlText "  李白 " and scanText null give controlStr "李白" and scanStr "李白".
        String scanStr = scanText == null ? controlStr : scanText.toString().trim();
        // Despite its name, the flag only skips the check on controlStr; an empty scanStr is
        // handled further down.
        if (!allowEmptyScan && TextUtils.isEmpty(controlStr)) {
            ToastUtils.showMessage("请选择要搜索的内容");
            return;
        }
        if (!requireLogin(context)) {
            return;
        }
        if (!PhoneBindChecker.ensurePhoneBound(context)) {
            return;
        }
        // With no moderation text there is nothing to scan, so the search opens at once with
        // controlStr.
        if (TextUtils.isEmpty(scanStr)) {
            openAiSearch(context, controlStr);
            return;
        }
        // The converted text is what gets moderated, while controlStr is converted again
        // separately inside openAiSearch.
        String convertedScanText = convertSearchText(scanStr);
        LibrarySearchModeration.scanQuery(convertedScanText, passed -> {
            // The result arrives in a callback, so a context that is an Activity is checked again
            // and a finishing or destroyed one drops the result.
            if (context instanceof android.app.Activity) {
                android.app.Activity activity = (android.app.Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            }
            if (!passed) {
                // An empty or null failureMessage falls back to the default message.
                ToastUtils.showToast(TextUtils.isEmpty(failureMessage) ? "内容不合规！" : failureMessage.toString());
                return;
            }
            // The unconverted controlStr is passed on, because openAiSearch does its own
            // conversion.
            openAiSearch(context, controlStr);
        });
    }

    /**
     * 打开 AI 搜索会话；免费额度不足时转到会员提示。
     */
    private static void openAiSearch(Context context, @Nullable String query) {
        // Running out of AI-search trials opens the VIP upgrade prompt, not the trial dialog that
        // the text-creation path uses.
        if (!AigcTextFreeTrialStore.tryConsume(context, AigcTextFreeTrialStore.Scene.AI_SEARCH)) {
            IntentRouter.promptVipUpgrade(context, false, 1);
            return;
        }
        // An empty query goes out as "" without being converted; otherwise the converted text is
        // the prompt.
        String queryStr = TextUtils.isEmpty(query) ? "" : convertSearchText(query);
        Intent intent = new Intent(context, AigcTextSessionActivity.class);
        intent.putExtra("prompt", queryStr);
        intent.putExtra("bot_id", AI_SEARCH_BOT_ID);
        intent.putExtra("businessType", TYPE_AI_SEARCH);
        intent.putExtra("language", "");
        // No showsNavigationTitle extra is set, matching openTextSession for type 1.
        intent.putExtra("title", "AI搜索");
        context.startActivity(intent);
    }

    /** 搜索词按应用的文字模式转换后再送去审核与 AI 搜索；转换失败时原样返回。 */
    private static String convertSearchText(String query) {
        // The direction of conversion follows the app's current text mode; any exception from the
        // converter or the application returns the query unchanged.
        try {
            ChineseConverter converter = ChineseConverter.getInstance();
            boolean standardMode = XichuangzhuApplication.getInstance().isStandardTextMode();
            return standardMode ? converter.toStandard(query) : converter.toVariant(query);
        } catch (Exception ignored) {
            return query;
        }
    }

    /** 用选中的文本发起 AI 搜索。 */
    public static void openWithText(Context context, CharSequence text) {
        searchText(context, text);
    }

    /** 阅读器的 AI 导读：以书名发起 AI 搜索。 */
    public static void openBookAssistant(Context context, @Nullable String bookTitle) {
        // A null title becomes "", which with allow-empty opens AI search without moderation and
        // with an empty prompt.
        startSearchAllowEmpty(context, bookTitle == null ? "" : bookTitle);
    }

    /** 阅读器入口：打开该书的 AI 搜索会话。 */
    public static void start(Context context, @Nullable String bookId) {
        // Always searches with "", so this opens an empty AI search session through the
        // allow-empty path.
        startSearchAllowEmpty(context, "");
    }

    /** 按作品打开文本创作（鉴赏 / 仿写 / 翻译）。 */
    public static void openTextCreation(Context context, @Nullable Works works, int businessType) {
        // Passes no language, so a translation here targets English.
        openTextSessionForWorks(context, works, businessType);
    }

    /** 按作品打开翻译，目标语种由 languageCode 指定。 */
    public static void openTextCreationWithLanguage(Context context, @Nullable Works works, int businessType,
                                                    @Nullable String languageCode) {
        // Same path as openTextCreation, but with a chosen translation target; an unknown code
        // still falls back to English.
        openTextSessionWithTrial(context, works, businessType, languageCode);
    }

    // ========== 历史记录 ==========

    /** 打开 AIGC 历史页，初始 tab 为 1。 */
    public static void openHistory(Context context) {
        // Tab 1 is the default first tab of the history hub.
        openHistoryTab(context, 1);
    }

    /**
     * 带初始 tab 的历史入口。
     */
    public static void openHistoryTab(Context context, int initialTab) {
        if (context == null) {
            return;
        }
        if (!requireLogin(context)) {
            return;
        }
        Intent intent = new Intent(context, AigcHistoryHubActivity.class);
        // initialTab is passed as given, with no range check.
        intent.putExtra("initialTab", initialTab);
        context.startActivity(intent);
    }

    /**
     * 以独立媒体模式打开 AIGC 历史页。
     */
    public static void openStandaloneHistory(Context context) {
        if (context == null) {
            return;
        }
        if (!requireLogin(context)) {
            return;
        }
        Intent intent = new Intent(context, AigcHistoryHubActivity.class);
        // Sets standaloneMedia instead of initialTab; the history hub decides what that flag
        // shows.
        intent.putExtra("standaloneMedia", true);
        context.startActivity(intent);
    }

    // ========== 媒体生成 ==========

    /** 打开图片模式的 Composer，并隐藏模式切换 tab。 */
    public static void openImageComposerWithoutTabs(Context context) {
        if (context == null) {
            return;
        }
        if (!requireLogin(context)) {
            return;
        }
        Intent intent = new Intent(context, AigcMediaComposerActivity.class);
        intent.putExtra("mode", MODE_IMAGE);
        // Hides the mode tabs, so the user stays in image mode.
        intent.putExtra("hide_mode_tabs", true);
        context.startActivity(intent);
    }

    /**
     * Needs an Activity rather than a Context because the result comes back through
     * startActivityForResult to the caller's request code.
     */
    public static void openImageComposerForResult(Activity activity, int requestCode,
                                                  @Nullable String initialPrompt) {
        if (activity == null) {
            return;
        }
        if (!requireLogin(activity)) {
            return;
        }
        Intent intent = new Intent(activity, AigcMediaComposerActivity.class);
        intent.putExtra("mode", MODE_IMAGE);
        // image_only marks this as an image-only composer, and an empty prompt sends no
        // initial_prompt extra.
        intent.putExtra("image_only", true);
        if (!TextUtils.isEmpty(initialPrompt)) {
            intent.putExtra("initial_prompt", initialPrompt.trim());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 以一张参考图打开媒体 Composer；主体模式下预填为主体图，其余模式预填为参考图。
     */
    public static void openComposerWithReference(Context context, @Nullable Works works, int mode,
                                                 @Nullable String initialPrompt,
                                                 @Nullable String referenceUrl) {
        // The checks short-circuit in order, so the login screen only appears once there is a
        // context and a non-empty reference URL.
        if (context == null || TextUtils.isEmpty(referenceUrl) || !requireLogin(context)) {
            return;
        }
        Intent intent = new Intent(context, AigcMediaComposerActivity.class);
        if (works != null) {
            // The work is passed as its toString text under the key "Works", the simple class
            // name; the composer must read it back under that key.
            intent.putExtra(Works.class.getSimpleName(), works.toString());
        }
        intent.putExtra("mode", mode);
        if (!TextUtils.isEmpty(initialPrompt)) {
            intent.putExtra("initial_prompt", initialPrompt.trim());
        }
        // Subject mode takes a single string extra; every other mode gets a one-element list under
        // prefill_ref_urls.
        if (mode == MODE_SUBJECT) {
            intent.putExtra("prefill_subject_url", referenceUrl.trim());
        } else {
            ArrayList<String> refs = new ArrayList<>();
            refs.add(referenceUrl.trim());
            intent.putStringArrayListExtra("prefill_ref_urls", refs);
        }
        context.startActivity(intent);
    }

    /** 按作品打开媒体 Composer（1 图片 / 2 视频 / 3 主体）。 */
    public static void openMediaCreation(Context context, @Nullable Works works, int mode) {
        // Same as openComposerForWorks: no prompt, no lock, no works-first search.
        openComposerForWorks(context, works, mode);
    }

    /** 以已生成的媒体作为参考图重新打开 Composer。 */
    public static void openComposerWithPrefill(Context context, @Nullable Works works, int mode,
                                               @Nullable String prompt, @Nullable String mediaUrl) {
        // A generated media URL is used as the reference, so an empty URL opens nothing.
        openComposerWithReference(context, works, mode, prompt, mediaUrl);
    }

    /**
     * Each overload in this chain adds one default (prompt null, then lock false, then works-first
     * false) until openComposer builds the Intent.
     */
    public static void openComposerForWorks(Context context, @Nullable Works works, int mode) {
        openComposerWithPrompt(context, works, mode, null);
    }

    public static void openComposerWithPrompt(Context context, @Nullable Works works, int mode,
                                              @Nullable String initialPrompt) {
        openComposerWithLock(context, works, mode, initialPrompt, false);
    }

    public static void openComposerWithLock(Context context, @Nullable Works works, int mode,
                                            @Nullable String initialPrompt, boolean lockPrompt) {
        openComposer(context, works, mode, initialPrompt, lockPrompt, false);
    }

    /**
     * Unlike restoreComposer, mode is sent unchanged, and lock_poem_prompt and
     * poem_search_works_first are always sent explicitly.
     */
    public static void openComposer(Context context, @Nullable Works works, int mode,
                                    @Nullable String initialPrompt, boolean lockPrompt,
                                    boolean searchWorksFirst) {
        if (context == null) {
            return;
        }
        if (!requireLogin(context)) {
            return;
        }
        Intent intent = new Intent(context, AigcMediaComposerActivity.class);
        if (works != null) {
            intent.putExtra(Works.class.getSimpleName(), works.toString());
        }
        if (!TextUtils.isEmpty(initialPrompt)) {
            intent.putExtra("initial_prompt", initialPrompt.trim());
        }
        intent.putExtra("mode", mode);
        intent.putExtra("lock_poem_prompt", lockPrompt);
        intent.putExtra("poem_search_works_first", searchWorksFirst);
        context.startActivity(intent);
    }

    public static void openMediaDetail(Context context, int mode, @Nullable String prompt,
                                       @Nullable Works works,
                                       AigcResultParser.ParsedResult parsed, int startIndex) {
        // A result without any URL opens nothing.
        if (context == null || parsed == null || parsed.hasNoUrls()) {
            return;
        }
        // previewUrl carries the aspect-ratio string on this path, and buildMediaDetailIntent
        // reads it as aspectRatio; an empty one gets the mode's default ratio. This changes the
        // caller's parsed object.
        if (TextUtils.isEmpty(parsed.previewUrl)) {
            parsed.previewUrl = AspectRatioUtils.ratioForType(mode);
        }
        context.startActivity(buildMediaDetailIntent(context, mode, prompt, works, parsed, startIndex));
    }

    /** 生成完成后预览结果。 */
    public static void openPreview(Context context, int mode, @Nullable String prompt, @Nullable Works works,
                                   AigcResultParser.ParsedResult parsed, int startIndex) {
        openMediaDetail(context, mode, prompt, works, parsed, startIndex);
    }

    public static void openMediaDetailWithCover(Context context, int mode, @Nullable String prompt,
                                                @Nullable String workId,
                                                @Nullable ArrayList<String> imageUrls,
                                                @Nullable String videoUrl,
                                                @Nullable String coverUrl, int startIndex) {
        // Fills aspectRatio with "" so the detail page gets a ratio resolved from the mode.
        openMediaDetailWithStyle(context, mode, prompt, workId, imageUrls,
                videoUrl, coverUrl, startIndex, "");
    }

    public static void openMediaDetailWithStyle(Context context, int mode, @Nullable String prompt,
                                                @Nullable String workId,
                                                @Nullable ArrayList<String> imageUrls,
                                                @Nullable String videoUrl,
                                                @Nullable String coverUrl, int startIndex,
                                                @Nullable String aspectRatio) {
        // Resolution and style default to "", and the ratio is then resolved inside
        // buildMediaDetailIntent.
        openMediaDetailWithUrls(context, mode, prompt, workId, imageUrls, videoUrl,
                coverUrl, startIndex, aspectRatio, "", "");
    }

    /**
     * 直接用 workId / URL 列表打开详情页；没有任何 URL 时不打开。
     *
     * @param aspectRatio 宽高比，经 AspectRatioUtils 解析后传给详情页。
     * @param resolution  分辨率字符串。
     * @param style       图片风格字段。
     */
    public static void openMediaDetailWithUrls(Context context, int mode, @Nullable String prompt,
                                               @Nullable String workId,
                                               @Nullable ArrayList<String> imageUrls,
                                               @Nullable String videoUrl,
                                               @Nullable String coverUrl, int startIndex,
                                               @Nullable String aspectRatio,
                                               @Nullable String resolution,
                                               @Nullable String style) {
        if (context == null) {
            return;
        }
        // The result fields are reused as carriers: previewUrl holds the aspect ratio, sourceUrl
        // the resolution and thumbnailUrl the style, and buildMediaDetailIntent reads them back
        // under those extra names.
        AigcResultParser.ParsedResult parsed = new AigcResultParser.ParsedResult();
        if (imageUrls != null) {
            parsed.imageUrls.addAll(imageUrls);
        }
        parsed.videoUrl = videoUrl == null ? "" : videoUrl.trim();
        parsed.coverUrl = coverUrl == null ? "" : coverUrl.trim();
        parsed.workId = workId == null ? "" : workId.trim();
        parsed.previewUrl = aspectRatio == null ? "" : aspectRatio.trim();
        parsed.sourceUrl = resolution == null ? "" : resolution.trim();
        parsed.thumbnailUrl = style == null ? "" : style.trim();
        // The check runs after filling, so image URLs, a video URL or a cover URL can each decide
        // whether the page opens.
        if (parsed.hasNoUrls()) {
            return;
        }
        // No works object on this path; the trimmed workId in parsed identifies the work instead.
        context.startActivity(buildMediaDetailIntent(context, mode, prompt, null, parsed, startIndex));
    }

    private static Intent buildMediaDetailIntent(Context context, int mode, @Nullable String prompt,
                                                 @Nullable Works works,
                                                 AigcResultParser.ParsedResult parsed, int startIndex) {
        Intent intent = new Intent(context, AigcMediaDetailActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("prompt", prompt == null ? "" : prompt);
        intent.putExtra("workId", parsed.workId == null ? "" : parsed.workId);
        intent.putExtra("videoUrl", parsed.videoUrl == null ? "" : parsed.videoUrl);
        intent.putExtra("coverUrl", parsed.coverUrl == null ? "" : parsed.coverUrl);
        // A negative index is clamped, for example -3 becomes 0; there is no upper bound against
        // the list size.
        intent.putExtra("startIndex", Math.max(0, startIndex));
        // The ratio is resolved from the mode together with the stored string in previewUrl, which
        // openMediaDetail may already have filled.
        intent.putExtra("aspectRatio", AspectRatioUtils.resolveRatio(mode, parsed.previewUrl));
        intent.putExtra("resolution", parsed.sourceUrl == null ? "" : parsed.sourceUrl);
        intent.putExtra("style", parsed.thumbnailUrl == null ? "" : parsed.thumbnailUrl);
        // The image list is copied into a new ArrayList and only sent when it is non-empty, so an
        // empty list leaves the imageUrls extra unset.
        if (!parsed.imageUrls.isEmpty()) {
            intent.putStringArrayListExtra("imageUrls", new ArrayList<>(parsed.imageUrls));
        }
        if (works != null) {
            intent.putExtra(Works.class.getSimpleName(), works.toString());
        }
        return intent;
    }

    /**
     * 高清入口：以参考图预填图片 Composer，分辨率预选 3k。
     *
     * @param workId         作品 ID；未传 works 时透传给 Composer。
     * @param imageCount     图片数量，限定在 1 到 4 之间。
     */
    public static void openComposerUltraHd(Context context,
                                           @Nullable Works works,
                                           @Nullable String initialPrompt,
                                           @Nullable String workId,
                                           @Nullable String aspectRatio,
                                           @Nullable String style,
                                           @Nullable String referenceImageUrl,
                                           int imageCount) {
        if (context == null) { return; }
        if (TextUtils.isEmpty(referenceImageUrl)) { return; }
        if (!requireLogin(context)) { return; }
        // Clamps the count into 1..4, for example 0 becomes 1, 7 becomes 4 and 3 stays 3; the same
        // number is sent as prefill_image_count.
        int credits = Math.max(1, Math.min(4, imageCount));
        // With credits of at least 1, this only checks that a current user exists.
        if (!hasUsableQuota(context, credits)) {
            return;
        }
        Intent intent = new Intent(context, AigcMediaComposerActivity.class);
        // The literal 1 is the same as MODE_IMAGE.
        intent.putExtra("mode", 1);
        intent.putExtra("ultra_hd_prefill", true);
        intent.putExtra("prefill_resolution", "3k");
        if (!TextUtils.isEmpty(initialPrompt)) {
            intent.putExtra("initial_prompt", initialPrompt.trim());
        }
        if (!TextUtils.isEmpty(aspectRatio)) {
            intent.putExtra("prefill_aspect_ratio", aspectRatio.trim());
        }
        if (!TextUtils.isEmpty(style)) {
            intent.putExtra("prefill_style", style.trim());
        }
        intent.putExtra("prefill_image_count", credits);
        ArrayList<String> refs = new ArrayList<>();
        refs.add(referenceImageUrl.trim());
        intent.putStringArrayListExtra("prefill_ref_urls", refs);
        // A works object takes precedence; workId is only sent when works is null and workId is
        // non-empty.
        if (works != null) {
            intent.putExtra(Works.class.getSimpleName(), works.toString());
        } else if (!TextUtils.isEmpty(workId)) {
            intent.putExtra("workId", workId.trim());
        }
        context.startActivity(intent);
    }


    /** 数量大于 0 时要求当前已登录。 */
    private static boolean hasUsableQuota(Context context, int requiredCount) {
        // A count of zero or less passes without looking at the user.
        if (requiredCount <= 0) {
            return true;
        }
        return LCUser.getCurrentUser() != null;
    }

    /**
     * On failure this starts LoginActivity itself, so callers only need to return; it checks for a
     * current user and nothing else.
     */
    private static boolean requireLogin(Context context) {
        if (LCUser.getCurrentUser() != null) {
            return true;
        }
        context.startActivity(new Intent(context, LoginActivity.class));
        return false;
    }

    // ========== 图片菜单默认样式 ==========

    /** 图片按钮设为 32dp 见方、8dp 内边距。 */
    static void styleDefaultImage(Activity activity) {
        // 32dp square with 8dp padding on each side.
        sizeAndPadImageView(activity, 32, 8);
    }

    /**
     * 设置 Activity 中图片按钮的尺寸与内边距（单位 dp）。
     */
    static void sizeAndPadImageView(Activity activity, int sizeDp, int paddingDp) {
        if (activity == null) {
            return;
        }
        // Looks up R.id.imageView in the activity's current content; if it is not there, the call
        // does nothing.
        ImageView imageView = activity.findViewById(R.id.imageView);
        if (imageView == null) {
            return;
        }
        // Both dp values are converted to pixels for the activity's display before they are used.
        int sizePx = DensityUtils.dpToPx(activity, sizeDp);
        int paddingPx = DensityUtils.dpToPx(activity, paddingDp);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Without layout params the size stays unchanged, but the padding below is still applied.
        if (params != null) {
            params.width = sizePx;
            params.height = sizePx;
            imageView.setLayoutParams(params);
        }
        imageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }
}
