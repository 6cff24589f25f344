/*
 * Shows the result of a speech evaluation of a poem. onCreate reads the work and an IseEvalResult
 * from the intent, and synthesises per-character marks when the result has none. It then binds an
 * animated score ring, a level label, five metric bars, a horizontal list of tip characters, the
 * poem body with tappable highlighted characters, and a line of recent totals kept in
 * SharedPreferences. ensureWordMarks has to run before bindTips and bindPoem, because both read
 * the words and tips it may add. Back returns RESULT_FIRST_USER and the read-again button returns
 * RESULT_OK, so the caller can tell the two exits apart.
 */
package com.daltetec.com.xichuangzhu.search;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.RecordAudioActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.valdafen.commonlib.api.CloudApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 口语评分结果页：总分、各项指标、需注意的字与诗作正文。
 */
public class SearchBrowseSpeechEvalResultActivity extends XCZBaseFragmentActivity {

    /**
     * Intent extra that carries a Serializable IseEvalResult; a missing or wrongly typed value
     * falls back to a fresh IseEvalResult in onCreate.
     */
    public static final String EXTRA_RESULT = "eval_result";
    /**
     * SharedPreferences file that holds recent totals, keyed per work by workKey().
     */
    private static final String PREF = "speech_eval";

    private Works work;
    private boolean memorize;
    private IseEvalResult result;
    /**
     * True when onCreate ran with saved state; it is assigned just before bindRecent, which uses
     * it to avoid recording the same total twice.
     */
    private boolean restored;

    @Override
    public void onBackPressed() {
        // A code distinct from RESULT_OK, which the read-again button sends, so the caller can
        // tell a plain back press from a request to read again.
        setResult(RESULT_FIRST_USER);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_browse_speech_eval_result);
        // The work comes as a string extra parsed by CloudApi and then hydrated; if it is still
        // null, the page finishes before any view is bound.
        work = (Works) CloudApi.parseObject(getIntent().getStringExtra("work"));
        work = SearchBrowseFeatureDispatcher.hydrateWork(this, work);
        memorize = "memorize".equals(getIntent().getStringExtra("mode"));
        Serializable extra = getIntent().getSerializableExtra(EXTRA_RESULT);
        result = extra instanceof IseEvalResult ? (IseEvalResult) extra : new IseEvalResult();
        if (work == null) {
            finish();
            return;
        }
        // Must run before bindTips and bindPoem, which read the words and tips this may fill in.
        ensureWordMarks();

        ((TextView) findViewById(R.id.eval_top_bar)).setText(R.string.speech_eval_result_title);
        findViewById(R.id.search_browse_detail_title).setVisibility(View.GONE);
        ImageView share = findViewById(R.id.search_browse_detail_navi_share);
        share.setVisibility(View.VISIBLE);
        share.setImageResource(R.drawable.ic_eval_result_share);
        share.setContentDescription(getString(R.string.speech_eval_share_image));
        share.setOnClickListener(v -> shareResult());

        // Used for the ring, the counter, the level label and bindRecent, so every part of the
        // page shows the same integer.
        final int total = result.totalInt();
        CircularProgressIndicator ring = findViewById(R.id.eval_result_ring);
        ring.setProgress(0);
        final TextView scoreText = findViewById(R.id.eval_score_text);
        scoreText.setText("0");
        // Posted to the ring's message queue, so the ring and the counter animate from 0 to the
        // total together once onCreate has returned; the counter takes 800 ms.
        ring.post(() -> {
            ring.setProgressCompat(total, true);
            ValueAnimator score = ValueAnimator.ofInt(0, total);
            score.setDuration(800);
            score.addUpdateListener(a -> scoreText.setText(String.valueOf((int) a.getAnimatedValue())));
            score.start();
        });
        TextView level = findViewById(R.id.eval_level);
        int primary = ContextCompat.getColor(this, R.color.eval_pass);
        // Levels by total: 85 shows excellent, 70 shows good, both in eval_pass; 59 shows practice
        // in eval_80.
        if (total >= 80) {
            level.setText(R.string.speech_eval_level_excellent);
            level.setTextColor(primary);
        } else if (total >= 60) {
            level.setText(R.string.speech_eval_level_good);
            level.setTextColor(primary);
        } else {
            level.setText(R.string.speech_eval_level_practice);
            level.setTextColor(ContextCompat.getColor(this, R.color.eval_80));
        }

        TextView hint = findViewById(R.id.eval_need_improve_line);
        // The hint line reuses the share-card title strings, picked by the memorize or read mode.
        hint.setText(memorize ? R.string.speech_eval_share_memorize : R.string.speech_eval_share_read);

        // Metrics come first, so their staggered animations are queued at the same time as the
        // ring's.
        bindMetrics();
        bindTips();
        bindPoem();
        restored = savedInstanceState != null;
        bindRecent(total);

        findViewById(R.id.eval_read_again_btn).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.eval_save_practice_btn).setOnClickListener(v -> {
            Intent intent = new Intent(SearchBrowseSpeechEvalResultActivity.this, RecordAudioActivity.class);
            intent.putExtra(Works.class.getSimpleName(), work.toString());
            startActivity(intent);
        });
    }

    private void bindMetrics() {
        LinearLayout metrics = findViewById(R.id.eval_metrics);
        // Five rows in a fixed order; each one's position in the container sets its start delay.
        addMetric(metrics, R.string.speech_eval_result_label_integrity, result.integrity);
        addMetric(metrics, R.string.speech_eval_result_label_fluency, result.fluency);
        addMetric(metrics, R.string.speech_eval_result_label_accuracy, result.accuracy);
        addMetric(metrics, R.string.speech_eval_label_phone, result.phone);
        addMetric(metrics, R.string.speech_eval_label_tone, result.tone);
    }

    private void addMetric(LinearLayout container, int labelRes, String valueText) {
        // Passes the current child count as the index, so each appended row starts 120 ms after
        // the one before: rows 0 to 4 start at 0, 120, 240, 360 and 480 ms.
        addMetric(container, labelRes, valueText, container.getChildCount());
    }

    private void addMetric(LinearLayout container, int labelRes, String valueText, int index) {
        View item = LayoutInflater.from(this).inflate(R.layout.item_speech_eval_metric, container, false);
        ((TextView) item.findViewById(R.id.eval_metric_label)).setText(labelRes);
        // The metric arrives as text and is converted once; the bar and the counter both animate
        // to this integer.
        final int target = IseEvalResult.parseInt(valueText);
        LinearProgressIndicator bar = item.findViewById(R.id.eval_metric_progress);
        bar.setProgress(0);
        ((TextView) item.findViewById(R.id.eval_metric_value)).setText("0");
        container.addView(item);
        // The delay is index times 120 ms; the number animation for each row lasts 700 ms.
        bar.postDelayed(() -> {
            bar.setProgressCompat(target, true);
            ValueAnimator number = ValueAnimator.ofInt(0, target);
            number.setDuration(700);
            number.addUpdateListener(a -> ((TextView) item.findViewById(R.id.eval_metric_value))
                    .setText(String.valueOf((int) a.getAnimatedValue())));
            number.start();
        }, index * 120L);
    }

    /**
     * Shows the title, the dynasty and author line, and the body, where each Han character is
     * styled from its word mark. Only tappable marked characters open a tip sheet.
     */
    private void bindPoem() {
        TextView title = findViewById(R.id.eval_poem_title);
        title.setText(SearchBrowseFeatureDispatcher.stripPoemMarkup(safe(work.getTitle())));
        TextView meta = findViewById(R.id.eval_poem_meta);
        meta.setText("[" + safe(work.getDynasty()) + "] " + safe(work.getAuthor()));

        TextView content = findViewById(R.id.eval_poem_body);
        String plain = SearchBrowseFeatureDispatcher.plainContent(work);
        SpannableStringBuilder builder = new SpannableStringBuilder(plain);
        int hanIndex = 0;
        int primary = ContextCompat.getColor(this, R.color.primaryColor);
        int fail = ContextCompat.getColor(this, R.color.eval_fail);
        // Marks are matched to Han characters by their order among Han characters, not by string
        // index. Non-Han characters take no mark and get no span.
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            if (!isHan(c)) {
                continue;
            }
            // For a line of five Han characters followed by a comma, the loop uses marks 0 to 4
            // for positions 0 to 4 and skips the comma at position 5. Characters beyond the end of
            // the list get no mark and use the main text colour.
            IseEvalResult.WordMark word = hanIndex < result.words.size() ? result.words.get(hanIndex) : null;
            hanIndex++;
            boolean attention = word != null && word.attention;
            String character = String.valueOf(c);
            // The mark's own pinyin wins; if it is empty, the pinyin is computed locally with tone
            // marks.
            String py = word != null && !TextUtils.isEmpty(word.pinyin) ? word.pinyin : pinyinOf(character);
            if (attention) {
                // Poor marks use eval_fail; other marked characters use primaryColor.
                int color = word != null && word.poor ? fail : primary;
                builder.setSpan(new ForegroundColorSpan(color), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new UnderlineSpan(), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                final String finalPinyin = py;
                final int finalColor = color;
                // updateDrawState is overridden so the span keeps the chosen colour and underline
                // instead of the default link styling.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        showTip(character, finalPinyin);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(finalColor);
                        ds.setUnderlineText(true);
                    }
                }, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                int mainBody = ContextCompat.getColor(this, R.color.textMainColor);
                builder.setSpan(new ForegroundColorSpan(mainBody), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        SearchBrowseFeatureDispatcher.applyBodyLayout(content, builder, work);
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach onClick.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Counts good and poor tips to pick the header text. For example, 2 good and 3 poor gives the
     * mixed string formatted with (2, 3), and no tips gives the all-good text with the divider
     * hidden.
     */
    private void bindTips() {
        int poor = 0;
        int good = 0;
        for (IseEvalResult.Tip tip : result.tips) {
            if (tip.poor) {
                poor++;
            } else {
                good++;
            }
        }
        TextView count = findViewById(R.id.eval_need_improve_count);
        View divider = findViewById(R.id.eval_tips_divider);
        if (result.tips.isEmpty()) {
            count.setText(R.string.speech_eval_need_improve_all_good);
            divider.setVisibility(View.GONE);
        } else {
            if (good > 0 && poor > 0) {
                count.setText(getString(R.string.speech_eval_need_improve_mixed, good, poor));
                divider.setVisibility(View.VISIBLE);
            } else if (poor > 0) {
                count.setText(getString(R.string.speech_eval_tips_count_poor, poor));
                divider.setVisibility(View.VISIBLE);
            } else {
                count.setText(getString(R.string.speech_eval_tips_count_good, good));
                divider.setVisibility(View.VISIBLE);
            }
        }

        RecyclerView tipList = findViewById(R.id.eval_need_improve);
        // Horizontal list of tip characters, hidden when there are no tips.
        tipList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        tipList.setAdapter(new TipAdapter(result.tips));
        tipList.setVisibility(result.tips.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows and updates up to five recent totals for this work. They are stored newest first as a
     * comma-joined string under key + "_list", and the latest total is also stored as an int under
     * the bare key.
     */
    private void bindRecent(int total) {
        SharedPreferences sp = getSharedPreferences(PREF, MODE_PRIVATE);
        String key = workKey();
        String listKey = key + "_list";
        List<String> scores = new ArrayList<>();
        String saved = sp.getString(listKey, "");
        if (!TextUtils.isEmpty(saved)) {
            // Blank entries between commas are dropped and the rest are trimmed.
            for (String s : saved.split(",")) {
                if (!TextUtils.isEmpty(s)) {
                    scores.add(s.trim());
                }
            }
        } else {
            // With no list stored yet, the int under the bare key is read, and it counts only if
            // it is positive.
            int legacy = sp.getInt(key, 0);
            if (legacy > 0) {
                scores.add(String.valueOf(legacy));
            }
        }
        // On recreation, this total is already at the front of the stored list.
        if (restored && total > 0 && !scores.isEmpty()) {
            scores.remove(0);
        }
        TextView line = findViewById(R.id.eval_last_record_line);
        if (scores.isEmpty()) {
            line.setText(R.string.speech_eval_last_record_none);
        } else {
            // Shows at most five entries joined by " · ", for example "92 · 85 · 70".
            int max = Math.min(5, scores.size());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < max; i++) {
                if (i > 0) {
                    sb.append(" · ");
                }
                sb.append(scores.get(i));
            }
            line.setText(getString(R.string.speech_eval_last_record, sb.toString()));
        }

        // Totals of 0 or less are never recorded, and a recreated page does not record again.
        if (total <= 0 || restored) {
            return;
        }
        // The new total goes to the front and the list is cut to five. With five stored entries,
        // adding 92 drops the oldest one.
        scores.add(0, String.valueOf(total));
        if (scores.size() > 5) {
            scores = scores.subList(0, 5);
        }
        // Both keys are written: the joined list and the newest total as an int under the bare
        // key.
        sp.edit()
                .putString(listKey, TextUtils.join(",", scores))
                .putInt(key, total)
                .apply();
    }

    /**
     * Uses the cloud object id when it has one, otherwise the local work id; both get the "last_"
     * prefix.
     */
    private String workKey() {
        if (!TextUtils.isEmpty(work.getObjectId())) {
            return "last_" + work.getObjectId();
        }
        return "last_" + work.getLocalWorkId();
    }

    /**
     * Runs only when the result has no word marks. It builds one mark with pinyin for each Han
     * character in the body. When the total is 0 or less, every character is marked for attention
     * and gets a matching tip; otherwise marks are unflagged and no tips are added.
     */
    private void ensureWordMarks() {
        if (!result.words.isEmpty()) {
            return;
        }
        String content = SearchBrowseFeatureDispatcher.plainContent(work);
        int questionable = result.totalInt();
        boolean poorAll = questionable <= 0;
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (!isHan(c)) {
                continue;
            }
            IseEvalResult.WordMark word = new IseEvalResult.WordMark();
            word.character = String.valueOf(c);
            word.pinyin = pinyinOf(word.character);
            word.attention = poorAll;
            result.words.add(word);
            if (poorAll) {
                IseEvalResult.Tip tip = new IseEvalResult.Tip();
                tip.character = word.character;
                tip.pinyin = word.pinyin;
                result.tips.add(tip);
            }
        }
    }

    /**
     * Covers the basic CJK Unified Ideographs block, U+4E00 to U+9FFF; punctuation, letters and
     * the extension blocks do not count.
     */
    private static boolean isHan(char c) {
        return c >= '\u4e00' && c <= '\u9fff';
    }

    /**
     * Converts with tone marks and no separator; an empty input or any exception from the library
     * yields "".
     */
    private static String pinyinOf(String character) {
        if (TextUtils.isEmpty(character)) {
            return "";
        }
        try {
            return PinyinHelper.convertToPinyinString(character, "", PinyinFormat.WITH_TONE_MARK);
        } catch (Exception e) {
            return "";
        }
    }

    private void shareResult() {
        new SearchBrowseSpeechEvalShareDialog(this, work, result, memorize).show();
    }

    /**
     * Builds in code a bottom sheet with a small title and the character and its pinyin in large
     * type.
     */
    private void showTip(String character, String pinyin) {
        com.google.android.material.bottomsheet.BottomSheetDialog sheet =
                new com.google.android.material.bottomsheet.BottomSheetDialog(SearchBrowseSpeechEvalResultActivity.this);
        LinearLayout root = new LinearLayout(SearchBrowseSpeechEvalResultActivity.this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 24 dp converted to pixels; at density 3 this gives 72 px on each side.
        int pad = Math.round(24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(SearchBrowseSpeechEvalResultActivity.this);
        title.setText(R.string.speech_eval_word_tip_sheet_title);
        title.setTextColor(ContextCompat.getColor(SearchBrowseSpeechEvalResultActivity.this, R.color.textSubColor));
        title.setTextSize(13);

        TextView word = new TextView(SearchBrowseSpeechEvalResultActivity.this);
        word.setText(character + "  " + (pinyin != null ? pinyin : ""));
        word.setTextColor(ContextCompat.getColor(SearchBrowseSpeechEvalResultActivity.this, R.color.textMainColor));
        word.setTextSize(28);
        // These padding values are in pixels, not dp.
        word.setPadding(0, 16, 0, 8);
        root.addView(title);
        root.addView(word);
        sheet.setContentView(root);
        sheet.show();
    }

    /**
     * Binds each tip's character, coloured eval_fail when poor and primaryColor otherwise, with
     * its pinyin below. Tapping an item opens the same sheet as tapping a character in the poem.
     */
    private class TipAdapter extends RecyclerView.Adapter<TipAdapter.Holder> {

        private final List<IseEvalResult.Tip> tips;

        TipAdapter(List<IseEvalResult.Tip> source) {
            // A null list is replaced with an empty one, so getItemCount returns 0.
            this.tips = source != null ? source : new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return tips.size();
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            IseEvalResult.Tip tip = tips.get(position);
            int color = ContextCompat.getColor(holder.itemView.getContext(),
                    tip.poor ? R.color.eval_fail : R.color.primaryColor);
            holder.character.setText(tip.character);
            holder.character.setTextColor(color);
            holder.pinyin.setText(tip.pinyin);
            holder.itemView.setOnClickListener(v -> showTip(tip.character, tip.pinyin));
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speech_eval_word_tip, parent, false));
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView character;
            final TextView pinyin;

            Holder(@NonNull View itemView) {
                super(itemView);
                character = itemView.findViewById(R.id.eval_tip_character);
                pinyin = itemView.findViewById(R.id.eval_tip_pinyin);
            }
        }
    }

    /**
     * Null becomes "", and any other value is trimmed.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
