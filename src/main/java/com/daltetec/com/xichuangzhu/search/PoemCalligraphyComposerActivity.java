/*
 * Builds a calligraphy image of a poem that the user either types in or picks from the library,
 * using a chosen layout and script style. Generation runs as a fixed chain. generate checks the
 * text and its Han character count, a moderation scan checks the text, fetchGlyphsAndRender
 * requests glyph candidates for each distinct Han character, and finishGenerate picks glyphs and
 * renders on a worker thread. The bitmap, lines, picks, layout, preference and poem metadata go
 * into PoemCalligraphySession before the preview screen opens. The generating flag, the disabled
 * button and the visible progress bar are set together, and are cleared together when the scan
 * fails or rendering ends.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PoemCalligraphyComposerActivity extends XCZBaseFragmentActivity {
    /**
     * Request code that onActivityResult matches to accept only the work-picker's result.
     */
    static final int REQ_PICK_WORK = 41;

    private RadioGroup sourceGroup;
    private View pickWorkButton;
    private TextView workSummary;
    private EditText poemText;
    private RadioGroup layoutGroup;
    private RadioGroup styleGroup;
    private LinearProgressIndicator progress;
    private View generateButton;
    /**
     * Only style is written in this activity. A snapshot of it is taken on the worker thread in
     * finishGenerate, so later radio changes do not affect a render already running.
     */
    private PoemCalligraphyModels.Preference preference = new PoemCalligraphyModels.Preference();
    /**
     * Blocks a second generate call while one is in flight. It is reset only on a failed
     * moderation scan or when rendering finishes.
     */
    private boolean generating;
    private boolean librarySource;
    /**
     * Title and author go to the preview session with the picture. The text watcher clears them
     * whenever the text changes in manual mode.
     */
    private String poemTitle;
    private String poemAuthor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poem_calligraphy_composer);
        getWindow().setBackgroundDrawableResource(R.color.bg_me);
        TextView title = findViewById(R.id.nav_title);
        title.setText(R.string.poem_calligraphy_title);
        TextView share = findViewById(R.id.nav_right_tv);
        share.setVisibility(View.GONE);
        sourceGroup = findViewById(R.id.source_group);
        pickWorkButton = findViewById(R.id.pick_work_button);
        workSummary = findViewById(R.id.work_summary);
        poemText = findViewById(R.id.poem_text);
        layoutGroup = findViewById(R.id.layout_group);
        styleGroup = findViewById(R.id.style_group);
        progress = findViewById(R.id.progress);
        generateButton = findViewById(R.id.generate_button);
        TextView limitText = findViewById(R.id.limit_text);
        limitText.setText(getString(R.string.poem_calligraphy_limit, PoemCalligraphyModels.MAX_HAN));
        // Changing the source leaves the current text, title and author in place. Only the
        // editability and the picker views change.
        sourceGroup.setOnCheckedChangeListener((group, checkedId) -> {
            librarySource = checkedId == R.id.source_library;
            refreshSourceUi();
        });
        pickWorkButton.setOnClickListener(v -> pickWork());
        styleGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.style_caoshu) {
                preference.style = "草书";
            } else if (checkedId == R.id.style_xiaoshu) {
                preference.style = "篆书";
            } else if (checkedId == R.id.style_xingshu) {
                preference.style = "行书";
            } else if (checkedId == R.id.style_kaishu) {
                preference.style = "楷书";
            } else if (checkedId == R.id.style_lishu) {
                preference.style = "隶书";
            } else {
                preference.style = null;
            }
        });
        poemText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in manual mode drops any earlier library metadata. The setText in
                // onActivityResult does not clear it, because the picker button is only visible in
                // library mode.
                if (!librarySource) {
                    poemTitle = null;
                    poemAuthor = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        generateButton.setOnClickListener(v -> generate());
        // Applies the initial source state, which is manual because librarySource starts false.
        refreshSourceUi();
    }

    private void pickWork() {
        Intent intent = new Intent(this, SearchBrowseSelectWorkActivity.class);
        intent.putExtra("destination", "poemCalligraphyPick");
        intent.putExtra("title", getString(R.string.poem_calligraphy_pick_work));
        startActivityForResult(intent, REQ_PICK_WORK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and empty results leave the text and metadata
        // unchanged.
        if (requestCode != REQ_PICK_WORK || resultCode != RESULT_OK || data == null) {
            return;
        }
        String poem = data.getStringExtra("work_content");
        poemTitle = data.getStringExtra("work_title");
        poemAuthor = data.getStringExtra("work_author");
        // A null content becomes empty text, so a pick without content later fails the empty-poem
        // check in generate.
        poemText.setText(poem == null ? "" : poem);
        String source = joinMeta(poemTitle, poemAuthor);
        workSummary.setText(TextUtils.isEmpty(source) ? getString(R.string.poem_calligraphy_no_work) : source);
    }

    /**
     * Joins the non-empty parts with a separator only when both are present. For example, title
     * and author give "title · author", author alone gives "author", and two empties give "".
     */
    private static String joinMeta(String title, String author) {
        StringBuilder out = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            out.append(title);
        }
        if (!TextUtils.isEmpty(author)) {
            if (out.length() > 0) {
                out.append(" · ");
            }
            out.append(author);
        }
        return out.toString();
    }

    private void refreshSourceUi() {
        pickWorkButton.setVisibility(librarySource ? View.VISIBLE : View.GONE);
        workSummary.setVisibility(librarySource ? View.VISIBLE : View.GONE);
        // In library mode the text can still be read but cannot be edited or focused. The lower
        // alpha marks it as read-only.
        poemText.setFocusableInTouchMode(!librarySource);
        poemText.setFocusable(!librarySource);
        poemText.setCursorVisible(!librarySource);
        poemText.setAlpha(librarySource ? 0.85f : 1f);
        if (librarySource) {
            KeyboardUtils.hideSoftInput(this);
        }
    }

    /**
     * Runs its checks in order: membership gate, re-entry guard, parsing, then the count limits.
     * Nothing is disabled until every check has passed.
     */
    private void generate() {
        KeyboardUtils.hideSoftInput(this);
        if (!MembershipGate.allowPremium(this)) {
            return;
        }
        if (generating) {
            return;
        }
        String poem = poemText.getText() == null ? "" : poemText.getText().toString();
        // The layout is read before parsing because horizontal layout splits lines at punctuation.
        // The chosen layout therefore changes the line list, although the Han count stays the
        // same.
        PoemCalligraphyModels.Layout layout = layoutGroup.getCheckedRadioButtonId() == R.id.layout_horizontal
                ? PoemCalligraphyModels.Layout.HORIZONTAL_LTR
                : PoemCalligraphyModels.Layout.VERTICAL_RTL;
        List<PoemCalligraphyModels.Line> lines = PoemCalligraphyModels.parseLines(poem, layout);
        int count = PoemCalligraphyModels.hanCount(lines);
        // hanCount counts repeats. For "明月明" the count is 3, and text with no ideographic
        // characters gives 0 and is rejected here.
        if (count <= 0) {
            ToastUtils.showMessage(getString(R.string.poem_calligraphy_empty));
            return;
        }
        // With MAX_HAN at 80, a poem of 81 Han characters is rejected, and the message shows both
        // the limit and the actual count.
        if (count > PoemCalligraphyModels.MAX_HAN) {
            ToastUtils.showMessage(getString(R.string.poem_calligraphy_too_long,
                    PoemCalligraphyModels.MAX_HAN, count));
            return;
        }
        generating = true;
        generateButton.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);
        // The raw text is scanned, not the parsed lines. The callback returns early without
        // resetting state if the activity is finishing.
        LibrarySearchModeration.scanQuery(poem, ok -> {
            if (isFinishing()) {
                return;
            }
            // On rejection, the same three UI flags set before the scan are restored so the user
            // can edit and retry.
            if (!ok) {
                generating = false;
                generateButton.setEnabled(true);
                progress.setVisibility(View.GONE);
                ToastUtils.showToast("内容不合规！");
                return;
            }
            fetchGlyphsAndRender(lines, layout);
        });
    }

    private void fetchGlyphsAndRender(List<PoemCalligraphyModels.Line> lines,
                                      PoemCalligraphyModels.Layout layout) {
        // Characters are unique in first-seen order, so "明月明" causes only two fetches.
        List<String> chars = PoemCalligraphyModels.hanCharacters(lines);
        progress.setIndeterminate(false);
        progress.setMax(Math.max(chars.size(), 1));
        progress.setProgress(0);
        // The map and counter are built for concurrent use, so completions that arrive together
        // neither lose entries nor skip a count.
        Map<String, List<CalligraphyPreviewHelper.Item>> glyphs = new ConcurrentHashMap<>();
        AtomicInteger done = new AtomicInteger();
        // Because generate already requires at least one Han character, chars is non-empty here
        // and total equals its size. The max keeps the progress maximum at 1 or more.
        int total = Math.max(chars.size(), 1);
        for (String character : chars) {
            CalligraphyPreviewHelper.fetchGlyphs(character, items -> {
                glyphs.put(character, items);
                int nextDone = done.incrementAndGet();
                progress.setProgress(nextDone);
                // Only the callback that brings the count up to total starts rendering, so
                // finishGenerate runs once after every distinct character has reported.
                if (nextDone >= total) {
                    finishGenerate(lines, layout, glyphs);
                }
            });
        }
    }

    private void finishGenerate(List<PoemCalligraphyModels.Line> lines,
                                PoemCalligraphyModels.Layout layout,
                                Map<String, List<CalligraphyPreviewHelper.Item>> glyphs) {
        new Thread(() -> {
            // Copies the preference so the worker thread reads a fixed snapshot instead of the
            // field the style radio group writes.
            PoemCalligraphyModels.Preference basePreference = new PoemCalligraphyModels.Preference();
            basePreference.style = preference.style;
            basePreference.dynasty = preference.dynasty;
            basePreference.author = preference.author;
            Map<String, PoemCalligraphyModels.GlyphPick> picks =
                    PoemCalligraphyModels.pickBatch(glyphs, basePreference);
            // pickBatch fills an empty author in its own copy with this same recommendation from
            // the same map. Since this activity sets only style, the stored author matches the one
            // that drove the picks.
            String recommended = PoemCalligraphyModels.preferredAuthor(glyphs, basePreference);
            if (!TextUtils.isEmpty(recommended)) {
                basePreference.author = recommended;
            }
            // Rendering runs off the UI thread. The application context is used for it rather than
            // the activity.
            Bitmap finalBitmap = PoemCalligraphyRenderer.render(getApplicationContext(), lines, picks, layout);
            // Views and the generating flag are touched only back on the UI thread. They are reset
            // before the result is checked, so a failed render also re-enables the button.
            runOnUiThread(() -> {
                generating = false;
                generateButton.setEnabled(true);
                progress.setVisibility(View.GONE);
                if (finalBitmap == null) {
                    ToastUtils.showMessage(getString(R.string.poem_calligraphy_render_failed));
                    return;
                }
                // The preview screen receives everything through the shared session rather than
                // intent extras. The session has to be set before the activity starts.
                PoemCalligraphySession.set(finalBitmap, lines, picks, layout, basePreference,
                        poemTitle, poemAuthor);
                Intent intent = new Intent(this, PoemCalligraphyPreviewActivity.class);
                startActivity(intent);
            });
        }).start();
    }
}
