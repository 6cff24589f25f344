/*
 * Shows the dictionary detail screen for one word passed in the launching intent. Its tabs are the
 * basic entry, a built explanation text, a shici list and character/stroke info. The work runs as
 * a chain: the selection view loads the basic entry, and its load callback starts a module info
 * request. Whether that request succeeds or fails, it starts a search-type request, and each
 * handler posts back to the UI thread. Responses of several JSON shapes fill shared fields
 * (character, summary, strokeUrl, explanation, shiciBeans). After each step,
 * refreshTabsAndSelection rebuilds the tab strip from those fields and the readiness flags.
 */
package com.daltetec.com.xichuangzhu.judian;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.textviewselected.FontDownloader;
import com.daltetec.com.xichuangzhu.textviewselected.SelectionCiView;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;
import com.drarovex.judiansdksample.adapter.ShiCiAdapter;
import com.drarovex.judiansdksample.bean.SearchResultBean;
import com.drarovex.judiansdksample.bean.WordStrokeBean;
import com.drarovex.sdk.bean.WordSearchContentInfoBean;
import com.drarovex.sdk.search.JuDianSearchManager;
import com.drarovex.sdk.search.WordSearchInfoCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All screen state lives in fields that the SDK and font callbacks change on the UI thread, and
 * those callbacks check isFinishing before touching views.
 */
public class JuDianTextActivity extends XCZBaseFragmentActivity {

    /**
     * These are tab type ids, not positions. Positions come from tabTypes, which holds only the
     * types shown now, always in the order BASIC, EXPLAIN, SHICI, STROKE.
     */
    private static final int TAB_BASIC = 0;
    private static final int TAB_EXPLAIN = 1;
    private static final int TAB_SHICI = 2;
    private static final int TAB_STROKE = 3;

    private SelectionCiView explainView;
    private TextView countLabel;
    private TabLayout tabLayout;
    private View explainContainer;
    private RecyclerView shiciList;
    private TextView emptyText;
    private View strokeContainer;
    private TextView explainText;
    private TextView wordText;
    private TextView summaryText;
    private ImageView strokeImage;

    /**
     * Maps tab position to type: index i is the type of tab i. refreshTabsAndSelection rebuilds
     * it, and the selection listener and showTab read it.
     */
    private final List<Integer> tabTypes = new ArrayList<>();
    private Bitmap shareBitmap;
    /**
     * Set while tabs are removed, added or selected from code, so the listener ignores those
     * events instead of re-entering showTab in the middle of a rebuild.
     */
    private boolean suppressTabEvents;
    /**
     * The type last chosen by the user or by the fallback. It is kept across rebuilds, so a
     * refresh stays on the same tab while that tab still exists.
     */
    private int currentTab = TAB_BASIC;
    private String word;
    private String character;
    private String summary;
    private String strokeUrl;
    private String explanation;
    /**
     * basicReady is set once the selection view loads or reports content, and searchFinished once
     * any SDK step has answered. The two requested flags below make each SDK request run at most
     * once.
     */
    private boolean basicReady;
    private boolean wordInfoRequested;
    private boolean typeRequested;
    private boolean searchFinished;
    private ShiCiAdapter shiciAdapter;
    private final ArrayList<SearchResultBean.DataBean.ShiCiBean> shiciBeans = new ArrayList<>();
    private final Gson gson = new Gson();
    private Typeface typeface;
    /**
     * Tags each font download, so a callback whose tag no longer matches is stale and is dropped.
     * onDestroy bumps it to drop any pending callback.
     */
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_judian_text);
        // Null when no text extra was passed. In that case no lookup starts, and only the
        // trial-limit tip may show.
        word = getIntent().getStringExtra("text");
        explainView = findViewById(R.id.selectcitext);
        countLabel = findViewById(R.id.countTextView);
        tabLayout = findViewById(R.id.tabLayout);

        explainContainer = findViewById(R.id.explain_container);
        shiciList = findViewById(R.id.shici_list);
        emptyText = findViewById(R.id.empty_text);
        strokeContainer = findViewById(R.id.stroke_container);
        explainText = findViewById(R.id.explain_text);
        wordText = findViewById(R.id.word_text);
        summaryText = findViewById(R.id.summary_text);
        strokeImage = findViewById(R.id.stroke_image);

        findViewById(R.id.aboutbtn).setOnClickListener(
                v -> IntentRouter.openWebPage(this,
                        "https://www.app-site.example/intro/dictionary.html",
                        getString(R.string.about_dictionary_usage)));
        findViewById(R.id.sharebtn).setOnClickListener(v -> shareExplain());

        // Turns a tab position into a type through tabTypes. The bounds check covers events that
        // arrive while the list and the strip disagree.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (suppressTabEvents) return;
                int pos = tab.getPosition();
                if (pos >= 0 && pos < tabTypes.size()) {
                    showTab(tabTypes.get(pos));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        shiciList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list instance as shiciBeans, so applyWordInfo refills that
        // list in place and only needs notifyDataSetChanged.
        shiciAdapter = new ShiCiAdapter(shiciBeans);
        shiciList.setAdapter(shiciAdapter);

        applyTextColors();
        explainView.setDictionaryDetailMode(true);
        explainView.setUseExplainTrial(getIntent().getBooleanExtra("explain_trial", false));
        // Both listeners mark basic info as ready. Only the dictionary listener decides whether
        // the SDK chain starts.
        explainView.setOnDictionaryLoadedListener(hasMatchedWord -> onDictionaryLoaded(hasMatchedWord));
        explainView.setOnExplainContentReadyListener(hasExplain -> {
            basicReady = true;
            updateCountHint();
            refreshTabsAndSelection();
        });
        // character starts as the raw word, so the stroke tab has something to show until the SDK
        // returns its own character value.
        if (word != null) {
            character = word;
            wordText.setText(word);
            explainView.setData(word);
        } else if (getIntent().getBooleanExtra("explain_trial", false) && ExplainCountGuard.INSTANCE.isExplainLimitReached(this)) {
            explainView.showLoginOrMemberTip();
        }
    }

    private void applyTextColors() {
        int textColor = getResources().getColor(R.color.color_text_title);
        int hintColor = getResources().getColor(R.color.color_text_hint);
        explainView.setTvColor(textColor, 16);
        explainText.setTextColor(textColor);
        wordText.setTextColor(textColor);
        summaryText.setTextColor(hintColor);
        emptyText.setTextColor(hintColor);
    }

    /**
     * With no match in the basic dictionary, the SDK chain is skipped. searchFinished is set so
     * tabs show final empty states instead of loading text, and the share button is hidden.
     */
    private void onDictionaryLoaded(boolean hasMatchedWord) {
        basicReady = true;
        if (!hasMatchedWord) {
            searchFinished = true;
            findViewById(R.id.sharebtn).setVisibility(View.GONE);
            refreshTabsAndSelection();
            return;
        }
        requestWordInfo();
    }

    /**
     * wordInfoRequested keeps repeated dictionary-loaded callbacks from starting duplicate
     * requests. The request asks only for the info.danzi and shici modules, and both callbacks hop
     * to the UI thread before touching fields.
     */
    private void requestWordInfo() {
        if (wordInfoRequested || isFinishing() || TextUtils.isEmpty(word)) {
            return;
        }
        wordInfoRequested = true;
        JuDianSearchManager.INSTANCE.sdkGetWordInfoByModules(word, new WordSearchInfoCallback() {
            @Override
            public void onSuccess(WordSearchContentInfoBean bean) {
                runOnUiThread(() -> handleWordInfoSuccess(bean));
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(() -> handleWordInfoFailure());
            }

            private void handleWordInfoSuccess(WordSearchContentInfoBean bean) {
                if (isFinishing()) {
                    return;
                }
                applyWordInfo(bean == null ? null : bean.getBody());
            }

            // A failed info request still marks the search finished and moves on to the
            // search-type request, so stroke data can still arrive.
            private void handleWordInfoFailure() {
                if (isFinishing()) {
                    return;
                }
                searchFinished = true;
                refreshTabsAndSelection();
                requestWordSearchType();
            }
        }, "info.danzi,shici");
    }

    /**
     * Parses the module response into the explanation text, the character summary and the shici
     * list, then starts the search-type request. The list and font are replaced only when the
     * response holds at least one shici item, so an empty array keeps any earlier list.
     */
    private void applyWordInfo(String response) {
        if (isFinishing()) {
            return;
        }
        JsonObject data = parseDataObject(response);
        if (data != null) {
            JsonObject danzi = findDanziObject(data);
            if (danzi != null) {
                explanation = buildExplanation(danzi);
                applyCharacterInfo(danzi);
            }
            JsonArray shiciArr = findShiciArray(data);
            if (shiciArr != null && shiciArr.size() > 0) {
                java.util.List<SearchResultBean.DataBean.ShiCiBean> shiciData =
                        gson.fromJson(shiciArr, new TypeToken<List<SearchResultBean.DataBean.ShiCiBean>>() {}.getType());
                shiciBeans.clear();
                if (shiciData != null) {
                    shiciBeans.addAll(shiciData);
                }
                // Clears the old face before the new list draws, so rows don't render in a face
                // from an earlier download while loadFont runs.
                updateAdapterTypeface(null);
                shiciAdapter.notifyDataSetChanged();
                String fontUrl = parseFontUrl(response);
                loadFont(fontUrl);
            }
        }
        // Set even when the response parsed to nothing, so the tabs show not-found states instead
        // of staying in loading.
        searchFinished = true;
        refreshTabsAndSelection();
        requestWordSearchType();
    }

    private void loadFont(String fontUrl) {
        // Reset first so that showTab's updateAdapterTypeface(typeface) can't reapply the previous
        // font while a new download is pending or after it fails.
        typeface = null;
        FontDownloader fontDownloader = FontDownloader.Companion.getInstance();
        if (TextUtils.isEmpty(fontUrl) || fontDownloader == null) {
            updateAdapterTypeface(null);
            return;
        }
        File cacheDir = getExternalFilesDir(null);
        if (cacheDir == null) {
            updateAdapterTypeface(null);
            return;
        }
        // Captured for this download, so only the newest request's callback may apply its result.
        final int currentRequestId = ++requestId;
        fontDownloader.download(fontUrl, cacheDir.getAbsolutePath(), "dict_shici.ttf", new FontDownloader.FontDownloadCallback() {
            @Override
            public void onDownloading(int percent) {
            }

            @Override
            public void onDownloadSuccess(File file) {
                runOnUiThread(() -> handleFontDownloaded(currentRequestId, file));
            }

            @Override
            public void onDownloadFailed(Exception e) {
                runOnUiThread(() -> handleFontDownloadFailed(currentRequestId));
            }

            private void handleFontDownloaded(int downloadRequestId, File file) {
                // Ignores results from a superseded download and results that arrive while the
                // screen is finishing.
                if (isFinishing() || downloadRequestId != requestId) {
                    return;
                }
                if (file == null || !file.exists()) {
                    updateAdapterTypeface(null);
                    return;
                }
                try {
                    // createFromFile can throw on an unreadable or malformed file. The catch falls
                    // back to the default face.
                    typeface = Typeface.createFromFile(file);
                    updateAdapterTypeface(typeface);
                } catch (Exception e) {
                    updateAdapterTypeface(null);
                }
            }

            private void handleFontDownloadFailed(int downloadRequestId) {
                if (isFinishing() || downloadRequestId != requestId) {
                    return;
                }
                updateAdapterTypeface(null);
            }
        });
    }

    /**
     * Does nothing until onCreate has built the adapter. After that it passes the face (null means
     * the default) and redraws every row.
     */
    private void updateAdapterTypeface(Typeface tf) {
        if (shiciAdapter == null) {
            return;
        }
        shiciAdapter.setTypeface(tf);
        shiciAdapter.notifyDataSetChanged();
    }

    /**
     * Runs once per screen, after the info request has answered either way. Its body feeds
     * parseStrokeJson, which fills character, summary and strokeUrl for the stroke tab.
     */
    private void requestWordSearchType() {
        if (typeRequested || isFinishing() || TextUtils.isEmpty(word)) {
            return;
        }
        typeRequested = true;
        JuDianSearchManager.INSTANCE.sdkGetWordSearchType(word, new WordSearchInfoCallback() {
            @Override
            public void onSuccess(WordSearchContentInfoBean bean) {
                runOnUiThread(() -> handleSearchTypeSuccess(bean));
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(() -> handleSearchTypeFailure());
            }

            private void handleSearchTypeSuccess(WordSearchContentInfoBean bean) {
                if (isFinishing()) {
                    return;
                }
                parseStrokeJson(bean == null ? null : bean.getBody());
                searchFinished = true;
                refreshTabsAndSelection();
            }

            private void handleSearchTypeFailure() {
                if (isFinishing()) {
                    return;
                }
                searchFinished = true;
                refreshTabsAndSelection();
            }
        }, "BASIC", "");
    }

    /**
     * Reads the stroke data twice: first through the typed WordStrokeBean, then as loose JSON so
     * that other key names also count. A failure in the typed pass is swallowed so the loose pass
     * still runs. The danzi object is applied last, so its non-empty values win over those of the
     * outer data object.
     */
    private void parseStrokeJson(String json) {
        if (isFinishing() || TextUtils.isEmpty(json)) {
            return;
        }
        try {
            WordStrokeBean wordStrokeBean = gson.fromJson(json, WordStrokeBean.class);
            if (wordStrokeBean != null && wordStrokeBean.getData() != null) {
                WordStrokeBean.StrokeBean stroke = wordStrokeBean.getData();
                if (!TextUtils.isEmpty(stroke.getWord())) {
                    character = stroke.getWord();
                }
                // A null count stays null, so setSummary skips the stroke part instead of printing
                // the text "null".
                setSummary(stroke.getSpell(),
                        stroke.getRadical(),
                        stroke.getPeriodNum() == null ? null : String.valueOf(stroke.getPeriodNum()),
                        stroke.getLevel());
                // A black stroke image replaces any earlier URL. A white one is used only as a
                // fallback when no URL is set yet.
                if (stroke.getStrokeSrc() != null) {
                    if (!TextUtils.isEmpty(stroke.getStrokeSrc().getBlack())) {
                        strokeUrl = stroke.getStrokeSrc().getBlack();
                    } else if (!TextUtils.isEmpty(stroke.getStrokeSrc().getWhite()) && TextUtils.isEmpty(strokeUrl)) {
                        strokeUrl = stroke.getStrokeSrc().getWhite();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        JsonObject data = parseDataObject(json);
        if (data != null) {
            applyCharacterInfo(data);
            JsonObject danzi = findDanziObject(data);
            if (danzi != null) {
                applyCharacterInfo(danzi);
            }
        }
    }

    /**
     * Accepts any object shape, and each summary part takes the first non-empty of several
     * alternative keys: with spell missing and pinyin "p", the spell part is "p". Stroke images
     * are looked up in strokeGif, then strokeSrc, then the object itself.
     */
    private void applyCharacterInfo(JsonObject jsonObject) {
        String value = getJsonString(jsonObject, "character");
        if (!TextUtils.isEmpty(value)) {
            character = value;
        }
        setSummary(firstNonEmpty(getJsonString(jsonObject, "spell"), getJsonString(jsonObject, "pinyin")),
                getJsonString(jsonObject, "radical"),
                firstNonEmpty(getJsonString(jsonObject, "periodNum"), getJsonString(jsonObject, "strokeCount"), getJsonString(jsonObject, "strokes"), getJsonString(jsonObject, "bihua")),
                getJsonString(jsonObject, "level"));
        JsonObject strokeGif = jsonObject.has("strokeGif") && jsonObject.get("strokeGif").isJsonObject()
                ? jsonObject.getAsJsonObject("strokeGif") : null;
        JsonObject strokeSrc = jsonObject.has("strokeSrc") && jsonObject.get("strokeSrc").isJsonObject()
                ? jsonObject.getAsJsonObject("strokeSrc") : null;
        // Example: if strokeGif has no black and strokeSrc.black is U, black becomes U, and U then
        // overrides strokeUrl even when a white URL was set earlier.
        String black = firstNonEmpty(getJsonString(strokeGif, "black"), getJsonString(strokeSrc, "black"), getJsonString(jsonObject, "black"));
        String white = firstNonEmpty(getJsonString(strokeGif, "white"), getJsonString(strokeSrc, "white"), getJsonString(jsonObject, "white"));
        if (!TextUtils.isEmpty(black)) {
            strokeUrl = black;
        } else if (!TextUtils.isEmpty(white) && TextUtils.isEmpty(strokeUrl)) {
            strokeUrl = white;
        }
    }

    /**
     * A null-safe pick over varargs. It returns null, not an empty string, when no value
     * qualifies.
     */
    private String firstNonEmpty(String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns font.ttf from the given object, or null when font is absent or is not an object.
     */
    private String extractTtfUrl(JsonObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("font") || !jsonObject.get("font").isJsonObject()) return null;
        JsonObject fontObj = jsonObject.getAsJsonObject("font");
        return getJsonString(fontObj, "ttf");
    }

    /**
     * Looks for font.ttf at the root, then under body, then under data, and returns the first
     * non-empty hit. Any parse error gives null, so loadFont falls back to the default face.
     */
    private String parseFontUrl(String response) {
        if (TextUtils.isEmpty(response)) return null;
        try {
            JsonElement element = JsonParser.parseString(response);
            if (element == null || !element.isJsonObject()) return null;
            JsonObject root = element.getAsJsonObject();
            String url = extractTtfUrl(root);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            if (root.has("body") && root.get("body").isJsonObject()) {
                JsonObject body = root.getAsJsonObject("body");
                url = extractTtfUrl(body);
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
            if (root.has("data") && root.get("data").isJsonObject()) {
                JsonObject data = root.getAsJsonObject("data");
                return extractTtfUrl(data);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Without an explanation, the placeholder depends on searchFinished: loading text while
     * requests are pending, not-found text once they have finished.
     */
    private void showExplanation() {
        if (!TextUtils.isEmpty(explanation)) {
            explainText.setText(styleExplanation(explanation));
        } else {
            explainText.setText(searchFinished ? "未找到相关数据" : "数据加载中...");
        }
    }

    /**
     * The count comes from the selection view's content length. Zero or less hides the label
     * rather than showing a zero.
     */
    private void updateCountHint() {
        int count = explainView.getContentLength();
        if (count <= 0) {
            countLabel.setVisibility(View.GONE);
            return;
        }
        countLabel.setText(getString(R.string.selectci_explain_count, count));
        countLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows loading text only while nothing is known yet; once a summary or URL exists, it is
     * shown even before the search finishes. Without a stroke URL, the no-stroke note goes on its
     * own line after the summary, or stands alone.
     */
    private void showWordInfo() {
        wordText.setText(TextUtils.isEmpty(character) ? word : character);
        if (!searchFinished && TextUtils.isEmpty(summary) && TextUtils.isEmpty(strokeUrl)) {
            summaryText.setText("数据加载中...");
            strokeImage.setVisibility(View.GONE);
            return;
        }
        String info = summary;
        if (TextUtils.isEmpty(strokeUrl)) {
            if (TextUtils.isEmpty(info)) {
                info = getString(R.string.no_stroke_data);
            } else {
                info = info + "\n" + getString(R.string.no_stroke_data);
            }
        }
        summaryText.setText(info);
        if (!TextUtils.isEmpty(strokeUrl)) {
            strokeImage.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadImageSimple(strokeUrl, strokeImage);
        } else {
            strokeImage.setVisibility(View.GONE);
        }
    }

    /**
     * Unknown types fall through to the basic title.
     */
    private String tabTitle(int type) {
        switch (type) {
            case TAB_EXPLAIN:
                return getString(R.string.dict_tab_explanation);
            case TAB_SHICI:
                return getString(R.string.dict_tab_shici);
            case TAB_STROKE:
                return getString(R.string.dict_tab_character);
            case TAB_BASIC:
            default:
                return getString(R.string.tab_basic_info);
        }
    }

    /**
     * Normalizes shici to an array. An array is returned as it is, a lone object is wrapped in a
     * one-item array, and anything else gives null.
     */
    private JsonArray findShiciArray(JsonObject data) {
        if (data != null && data.has("shici")) {
            JsonElement shiciElement = data.get("shici");
            if (shiciElement.isJsonArray()) {
                return shiciElement.getAsJsonArray();
            }
            if (shiciElement.isJsonObject()) {
                JsonArray array = new JsonArray();
                array.add(shiciElement);
                return array;
            }
        }
        return null;
    }

    /**
     * Looks for the danzi object at info.danzi, then at danzi. Failing both, it treats data itself
     * as danzi when data has any key that isDanziObject checks.
     */
    private JsonObject findDanziObject(JsonObject data) {
        if (data == null) {
            return null;
        }
        if (data.has("info") && data.get("info").isJsonObject()) {
            JsonObject info = data.getAsJsonObject("info");
            if (info.has("danzi") && info.get("danzi").isJsonObject()) {
                return info.getAsJsonObject("danzi");
            }
        }
        if (data.has("danzi") && data.get("danzi").isJsonObject()) {
            return data.getAsJsonObject("danzi");
        }
        return isDanziObject(data) ? data : null;
    }

    private boolean isDanziObject(JsonObject data) {
        return data.has("radical") || data.has("strokes") || data.has("strokeGif")
                || data.has("spell") || data.has("periodNum");
    }

    /**
     * Decides whether the stroke tab appears: any summary, any stroke URL, or a character that
     * differs from the searched word.
     */
    private boolean hasDetailInfo() {
        return !TextUtils.isEmpty(summary) || !TextUtils.isEmpty(strokeUrl)
                || (!TextUtils.isEmpty(character) && !TextUtils.equals(character, word));
    }

    /**
     * Returns null for a missing key, a JSON null, an array or an object; numbers and booleans
     * come back as strings. The value is trimmed, so whitespace-only text gives an empty string,
     * which callers treat as empty.
     */
    private String getJsonString(JsonObject data, String key) {
        if (data == null || TextUtils.isEmpty(key) || !data.has(key) || data.get(key).isJsonNull()) {
            return null;
        }
        JsonElement element = data.get(key);
        if (!element.isJsonPrimitive()) {
            return null;
        }
        String value = element.getAsString();
        return TextUtils.isEmpty(value) ? null : value.trim();
    }

    /**
     * Joins the non-empty parts with " · " and adds the stroke suffix when it is missing. Example:
     * spell p, radical r, stroke 6 and no level give "拼音 p · 部首 r · 6画". When all four parts are
     * empty, summary is left as it was, not cleared.
     */
    private void setSummary(String spell, String radical, String stroke, String level) {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(spell)) {
            parts.add("拼音 " + spell);
        }
        if (!TextUtils.isEmpty(radical)) {
            parts.add("部首 " + radical);
        }
        if (!TextUtils.isEmpty(stroke)) {
            parts.add(stroke.endsWith("画") ? stroke : stroke + "画");
        }
        if (!TextUtils.isEmpty(level)) {
            parts.add(level);
        }
        if (!parts.isEmpty()) {
            summary = TextUtils.join(" · ", parts);
        }
    }

    /**
     * Rebuilds the tab list from state in a fixed order, with BASIC as the fallback so the list is
     * never empty. Example: basicReady and searchFinished true, explanation set, no shici and a
     * summary set give BASIC, EXPLAIN, STROKE. If currentTab was SHICI, it falls back to BASIC.
     */
    private void refreshTabsAndSelection() {
        if (isFinishing()) {
            return;
        }
        List<Integer> nextTabs = new ArrayList<>();
        if (basicReady) {
            nextTabs.add(TAB_BASIC);
        }
        if (searchFinished && !TextUtils.isEmpty(explanation)) {
            nextTabs.add(TAB_EXPLAIN);
        }
        if (searchFinished && !shiciBeans.isEmpty()) {
            nextTabs.add(TAB_SHICI);
        }
        if (searchFinished && hasDetailInfo()) {
            nextTabs.add(TAB_STROKE);
        }
        if (nextTabs.isEmpty()) {
            nextTabs.add(TAB_BASIC);
        }

        // The strip is rebuilt only when the type list changed, which keeps the existing selection
        // on repeated refreshes. tabTypes is updated either way.
        boolean tabsChanged = !nextTabs.equals(tabTypes);
        tabTypes.clear();
        tabTypes.addAll(nextTabs);
        if (tabsChanged) {
            suppressTabEvents = true;
            tabLayout.removeAllTabs();
            for (int type : tabTypes) {
                tabLayout.addTab(tabLayout.newTab().setText(tabTitle(type)));
            }
            suppressTabEvents = false;
        }
        // A lone tab is hidden, since there is nothing to switch between.
        tabLayout.setVisibility(tabTypes.size() > 1 ? View.VISIBLE : View.GONE);

        if (!tabTypes.contains(currentTab)) {
            currentTab = tabTypes.get(0);
        }
        showTab(currentTab);
    }

    /**
     * Unwraps up to two levels: root.data, else body.data, else body itself, else the root.
     * Example: {body:{x:1}} gives {x:1}. Non-object JSON or a parse error gives null.
     */
    private JsonObject parseDataObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element == null || !element.isJsonObject()) {
                return null;
            }
            JsonObject root = element.getAsJsonObject();
            if (root.has("data") && root.get("data").isJsonObject()) {
                return root.getAsJsonObject("data");
            }
            if (root.has("body") && root.get("body").isJsonObject()) {
                root = root.getAsJsonObject("body");
                if (root.has("data") && root.get("data").isJsonObject()) {
                    return root.getAsJsonObject("data");
                }
            }
            return root;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Recycles only a live bitmap and always clears the field, so calling it twice does no harm.
     */
    private void recycleBitmap() {
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        shareBitmap = null;
    }

    /**
     * Called from the listener and from code. The matching tab is selected with events suppressed,
     * so selecting it doesn't re-enter through the listener. Each content view is visible only for
     * its own type.
     */
    private void showTab(int type) {
        currentTab = type;
        int pos = tabTypes.indexOf(type);
        if (pos >= 0 && tabLayout.getSelectedTabPosition() != pos) {
            suppressTabEvents = true;
            TabLayout.Tab selectedTab = tabLayout.getTabAt(pos);
            if (selectedTab != null) {
                selectedTab.select();
            }
            suppressTabEvents = false;
        }
        explainView.setVisibility(type == TAB_BASIC ? View.VISIBLE : View.GONE);
        explainContainer.setVisibility(type == TAB_EXPLAIN ? View.VISIBLE : View.GONE);
        // The shici tab shows the list only when the search has finished with items. Otherwise it
        // shows the empty text with a loading or not-found message.
        boolean hasShici = type == TAB_SHICI && searchFinished && !shiciBeans.isEmpty();
        boolean shouldShowEmpty = type == TAB_SHICI && !hasShici;
        shiciList.setVisibility(hasShici ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(shouldShowEmpty ? View.VISIBLE : View.GONE);
        if (shouldShowEmpty) {
            emptyText.setText(searchFinished ? "未找到相关数据" : "数据加载中...");
        }
        strokeContainer.setVisibility(type == TAB_STROKE ? View.VISIBLE : View.GONE);
        if (type == TAB_EXPLAIN) {
            showExplanation();
        } else if (type == TAB_SHICI) {
            // Reapplies the current font each time the shici tab opens.
            updateAdapterTypeface(typeface);
        } else if (type == TAB_STROKE) {
            showWordInfo();
        }
    }

    /**
     * 词典详情明文标题使用加粗 + 稍大字号，和正文释义拉开层级。
     */
    private CharSequence styleExplanation(String fullText) {
        // title matches the first line that buildExplanation writes, so the styling covers just
        // the word. If the text doesn't start with it, the plain text is returned. Example: a
        // one-character word gets spans from 0 to 1.
        String title = TextUtils.isEmpty(word) ? "" : word.trim();
        if (title.isEmpty() || !fullText.startsWith(title)) {
            return fullText;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(ScreenUtils.spToPx(this, 22)), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Builds a plain-text entry: the word, a blank line, the labelled basic fields, and then any
     * other primitive fields under their raw keys.
     */
    private String buildExplanation(JsonObject danzi) {
        String[][] basicFields = new String[][]{
                {"character", "汉字"},
                {"spell", "拼音"},
                {"pinyin", "拼音"},
                {"radical", "部首"},
                {"periodNum", "笔画"},
                {"strokeCount", "笔画"},
                {"strokes", "笔画"},
                {"bihua", "笔画"},
                {"level", "等级"},
                {"structure", "结构"},
                {"wordNum", "编码"},
                {"wubi", "五笔"},
                {"cangjie", "仓颉"},
                {"zhengma", "郑码"},
                {"fourCorner", "四角"},
                {"fanma", "电码"},
        };

        // Several keys share one label, such as spell and pinyin. The first key with a value wins,
        // and later keys with the same label are skipped. Example: periodNum "6" gives the line
        // "笔画：6画".
        Set<String> usedLabels = new LinkedHashSet<>();
        StringBuilder builder = new StringBuilder();
        builder.append(TextUtils.isEmpty(word) ? "" : word).append("\n\n");

        for (String[] item : basicFields) {
            String label = item[1];
            if (usedLabels.contains(label)) {
                continue;
            }
            String value = getJsonString(danzi, item[0]);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            usedLabels.add(label);
            if ("笔画".equals(label) && !value.endsWith("画")) {
                value = value + "画";
            }
            builder.append(label).append("：").append(value).append("\n");
        }

        // Keys that are either shown above or not meant as text; the extra-field pass leaves them
        // out.
        Set<String> knownKeys = new LinkedHashSet<>();
        knownKeys.add("id");
        knownKeys.add("chapterOrder");
        knownKeys.add("category");
        knownKeys.add("black");
        knownKeys.add("white");
        knownKeys.add("code");
        knownKeys.add("status");
        knownKeys.add("font");
        knownKeys.add("detail");
        knownKeys.add("character");
        knownKeys.add("spell");
        knownKeys.add("pinyin");
        knownKeys.add("radical");
        knownKeys.add("periodNum");
        knownKeys.add("strokeCount");
        knownKeys.add("strokes");
        knownKeys.add("bihua");
        knownKeys.add("level");
        knownKeys.add("structure");
        knownKeys.add("wordNum");
        knownKeys.add("wubi");
        knownKeys.add("cangjie");
        knownKeys.add("zhengma");
        knownKeys.add("fourCorner");
        knownKeys.add("fanma");
        knownKeys.add("strokeGif");
        knownKeys.add("strokeSrc");
        knownKeys.add("fields");

        for (Map.Entry<String, JsonElement> entry : danzi.entrySet()) {
            String key = entry.getKey();
            if (knownKeys.contains(key) || entry.getValue() == null || !entry.getValue().isJsonPrimitive()) {
                continue;
            }
            String value = getJsonString(danzi, key);
            // Skips values that look like links or markup, which would show as raw text.
            if (!TextUtils.isEmpty(value) && !value.startsWith("http") && !value.contains("<")) {
                builder.append(key).append("：").append(value).append("\n");
            }
        }

        // trim drops the trailing newline, and the leading blank lines when word is empty.
        return builder.toString().trim();
    }

    /**
     * Builds the share image from the selection view's share view. The previous bitmap is recycled
     * only once a new one exists, so a failed build keeps the old one.
     */
    private void shareExplain() {
        if (!explainView.hasVisibleContent()) {
            ToastUtils.showMessage(getString(R.string.share_explain_empty));
            return;
        }
        Bitmap bitmap = ShareImageBuilder.createShareBitmap(this, explainView.getExplainShareView(), word);
        if (bitmap == null) {
            ToastUtils.showMessage(getString(R.string.share_explain_empty));
            return;
        }
        recycleBitmap();
        shareBitmap = bitmap;
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(this);
        dialog.showShare(2, "", "", "", "", shareBitmap, 0, null, 0);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Bumping requestId makes any pending font callback see a mismatch and return.
        requestId++;
        DictExplainHelper.stop();
        recycleBitmap();
        super.onDestroy();
    }

}
