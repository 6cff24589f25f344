/*
 * Routes search-browse card actions to the screens that handle them, and lays out a work's body
 * text. dispatchWork first swaps the incoming work for a fuller database copy through hydrateWork,
 * then matches the action string and, for "selectWorkFeature", the feature string. plainContent
 * and stripPoemMarkup produce a tag-free body, which decides whether sharing has anything to show.
 * applyBodyLayout centres verse kinds and left-aligns prose kinds, giving each non-blank prose
 * line a first-line indent two characters wide.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.aigc.AigcNavigator;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;

final class SearchBrowseFeatureDispatcher {

    /**
     * Holds static helpers only, so it has no instances.
     */
    private SearchBrowseFeatureDispatcher() {
    }

    /**
     * The indent spans are added to the builder before setText, so the text view receives the
     * builder with its spans already attached.
     */
    static void applyBodyLayout(TextView b, SpannableStringBuilder sp, Works w) {
        if (b == null || sp == null) return;
        boolean prose = usesProseBodyLayout(w);
        b.setGravity(prose ? Gravity.START : Gravity.CENTER);
        // twoCharIndentPx returns 0 when the view has no paint, and applyProseIndents ignores a
        // zero lead, so the text is then left-aligned without indents.
        if (prose) applyProseIndents(sp, twoCharIndentPx(b));
        b.setText(sp);
    }

    /**
     * Walks the text one newline-delimited line at a time and gives each non-blank line a
     * first-line margin of lead pixels, with 0 for wrapped lines. For "ab\n\ncd" (length 6), it
     * spans [0,2), skips the empty line at 3, and spans [4,6).
     */
    static void applyProseIndents(SpannableStringBuilder sp, int lead) {
        if (sp == null || lead <= 0) return;
        String s = sp.toString();
        int n = s.length();
        int pos = 0;
        // Using <= lets the loop visit the empty tail after a trailing newline. For "ab\n", pos
        // reaches 3, finds no newline, skips the empty range and breaks.
        while (pos <= n) {
            int nl = s.indexOf('\n', pos);
            int end = nl < 0 ? n : nl;
            // Lines holding only whitespace get no span.
            if (end > pos && s.substring(pos, end).trim().length() > 0) {
                sp.setSpan(new LeadingMarginSpan.Standard(lead, 0), pos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (nl < 0) break;
            pos = nl + 1;
        }
    }

    static Intent createSpeechEvalIntent(Context context, Works w, String module) {
        Intent i = new Intent(context, SearchBrowseSpeechEvalActivity.class);
        i.putExtra("work", w.toString());
        // A null or empty module falls back to "recite".
        i.putExtra("mode", TextUtils.isEmpty(module) ? "recite" : module);
        return i;
    }

    /**
     * Only the two quote actions are handled, and any other action does nothing. A null quote is
     * sent to writing practice as an empty string.
     */
    static void dispatchQuote(Context context, String action, Review r) {
        if (context == null || r == null) return;
        if ("cardQuoteShare".equals(action)) {
            ExcerptShareActivity.startExcerptShareWithMeta(context, r, true, true);
            return;
        }
        if ("cardQuoteCopybook".equals(action)) {
            IntentRouter.openWritingPractice(context, safeText(r.getQuote()), false);
        }
    }

    static void dispatchWork(Context context, String action, String feature, String mode, Works w0) {
        if (context == null || w0 == null) return;
        // Hydration runs before every branch, so each handler receives the database copy when one
        // is found.
        Works w = hydrateWork(context, w0);
        if ("speechEval".equals(action)) {
            context.startActivity(createSpeechEvalIntent(context, w, mode));
            return;
        }
        if ("cardWorkShare".equals(action)) {
            // Sharing is refused only when both the stripped body and the title are empty.
            if (TextUtils.isEmpty(plainContent(w)) && TextUtils.isEmpty(safeText(w.getTitle())))
                ToastUtils.showMessage(context.getString(R.string.search_feature_unavailable));
            else PoetryShareActivity.launch(context, w, true);
            return;
        }
        if ("aigcGenerate".equals(action)) {
            // Any other mode, including null, maps to 1. "video" maps to 2, and both spellings of
            // digital human map to 3.
            int m = 1;
            if ("video".equals(mode)) m = 2;
            else if ("digitalHuman".equals(mode) || "digital_human".equals(mode)) m = 3;
            AigcNavigator.openComposerForWorks(context, w, m);
            return;
        }
        if ("poemTranslation".equals(action)) {
            AigcNavigator.openTextSessionWithTrial(context, w, 2, mode);
            return;
        }
        if ("selectWorkFeature".equals(action)) {
            // An empty feature returns silently, while an unknown non-empty feature reaches the
            // default case and shows the unavailable toast.
            if (TextUtils.isEmpty(feature)) return;
            switch (feature) {
                case "printPDF":
                    WorkPdfExporter.print(context, w);
                    return;
                case "exportPDF":
                    WorkPdfExporter.export(context, w);
                    return;
                case "copybook":
                    IntentRouter.openWritingPractice(context, safeText(w.getContent()), true);
                    return;
                case "poetryImitation":
                    AigcNavigator.openTextSessionForWorks(context, w, 4);
                    return;
                case "poetryAppreciation":
                    AigcNavigator.openTextSessionForWorks(context, w, 3);
                    return;
                default:
                    ToastUtils.showMessage(context.getString(R.string.search_feature_unavailable));
                    return;
            }
        }
    }

    /**
     * Looks up replacements only for a positive local id, so an id of 0 returns the input
     * unchanged. It prefers the cloud row when its stripped content is non-empty, then a local row
     * with non-empty content converted by toWorks. Otherwise it returns the input. Each call
     * creates its own WorksDao.
     */
    static Works hydrateWork(Context context, Works w) {
        if (w == null) return null;
        WorksDao dao = new WorksDao(context);
        int id = w.getLocalWorkId();
        if (id > 0) {
            Works cloud = dao.findWorkById(String.valueOf(id));
            if (cloud != null && !TextUtils.isEmpty(plainContent(cloud))) return cloud;
            LocalWorks local = dao.findLocalWorkById(String.valueOf(id));
            if (local != null && !TextUtils.isEmpty(local.getContent())) return local.toWorks();
        }
        return w;
    }

    /**
     * Tries the content field first, then getString("content"), then the highlight content. The
     * first non-empty result is stripped. A null work, or all three sources empty, yields "".
     */
    static String plainContent(Works w) {
        if (w == null) return "";
        String c = w.getContent();
        if (TextUtils.isEmpty(c)) c = w.getString("content");
        if (TextUtils.isEmpty(c)) c = w.getHiLightContent();
        return stripPoemMarkup(c);
    }

    private static String safeText(String s) {
        return s == null ? "" : s;
    }

    static String stripPoemMarkup(String raw) {
        if (raw == null) return "";
        // Deletes every <...> tag and every square bracket, keeping the text inside the brackets,
        // then trims. For example, " <b>ab</b>[c] " becomes "abc".
        return raw.replaceAll("(?i)<[^>]+>", "").replace("[", "").replace("]", "").trim();
    }

    /**
     * Measures one CJK glyph with the view's paint and doubles it, rounding. A glyph width of
     * 48.4px gives round(96.8) = 97px.
     */
    static int twoCharIndentPx(TextView b) {
        if (b == null || b.getPaint() == null) return 0;
        float w = b.getPaint().measureText("中");
        return Math.round(w * 2f);
    }

    /**
     * Matches the trimmed, lower-cased kind code or the trimmed Chinese kind label against four
     * prose kinds. A null work or any other kind gives the centred layout.
     */
    static boolean usesProseBodyLayout(Works w) {
        if (w == null) return false;
        String k = safeText(w.getKind()).trim().toLowerCase();
        String a = safeText(w.getKind_cn()).trim();
        return "wen".equals(k) || "qu".equals(k) || "fu".equals(k) || "ci".equals(k)
                || "文".equals(a) || "曲".equals(a) || "赋".equals(a) || "词".equals(a);
    }
}
