/*
 * Holds the phrase table that gives multi-character phrases their readings, shared process-wide
 * through static fields guarded by one lock. The first matchPhrase call loads the table from a
 * bundled JSON asset, falls back to three built-in phrases when that fails, and starts a single
 * background download. If the download parses to a non-empty table, that table replaces the
 * current one. matchPhrase copies the table reference and max phrase length under the lock, then
 * searches without it, longest candidate first.
 */
package com.daltetec.com.xichuangzhu.poetry.pinyin;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
final class PinyinLexicon {
    private static final String LEXICON_URL =
            "http://static.lexicon.example/app/member/WorkPinyinLexicon.json";

    /**
     * Connect and read each time out after three seconds; on any failure the current table simply
     * stays in use.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();
    /**
     * Guards lexicon, maxPhraseLength and downloadStarted; both writers and matchPhrase take it,
     * so the table and its length are read as a pair.
     */
    private static final Object lock = new Object();

    private static Map<String, String[]> lexicon;
    private static int maxPhraseLength;
    /**
     * Set once, so the download is queued at most one time per process, even if it fails.
     */
    private static boolean downloadStarted;

    private PinyinLexicon() {
    }

    static Object getLock() {
        return lock;
    }

    /**
     * Unchecked cast: the raw Map is expected to have String keys and String[] values, as
     * parseLexicon produces; the download callback calls it under the lock.
     */
    static void setLexicon(Map lexiconMap) {
        storeLexicon((Map<String, String[]>) lexiconMap);
    }

    static Map parseLexiconSafely(String content) {
        try {
            return parseLexicon(content);
        } catch (Exception ignore) {
            return null;
        }
    }

    private static boolean isHanString(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (!PinyinTokenizer.isHanChar(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the table and recomputes its longest key; an empty map would give a max of 0, which
     * makes matchPhrase return null.
     */
    private static void storeLexicon(Map<String, String[]> value) {
        lexicon = value;
        int maxLength = 0;
        for (String phrase : value.keySet()) {
            if (phrase.length() > maxLength) {
                maxLength = phrase.length();
            }
        }
        maxPhraseLength = maxLength;
    }

    private static Map<String, String[]> defaultLexicon() {
        Map<String, String[]> map = new HashMap<>();
        map.put("\u91cd\u5348", new String[]{"ch\u00f3ng", "w\u01d4"});
        map.put("\u957f\u6b4c\u884c", new String[]{"zh\u01ceng", "g\u0113", "h\u00e1ng"});
        map.put("\u91cd\u590d", new String[]{"zh\u00f2ng", "f\u00f9"});
        return Collections.unmodifiableMap(map);
    }

    /**
     * Asynchronous fetch; non-success responses, missing bodies, unparseable or empty tables and
     * any exception all leave the current table untouched.
     */
    private static void downloadLexicon() {
        Request request = new Request.Builder()
                .url(LEXICON_URL)
                .get()
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        return;
                    }
                    Map parsed = parseLexiconSafely(body.string());
                    if (parsed == null || parsed.isEmpty()) {
                        return;
                    }
                    synchronized (getLock()) {
                        setLexicon(parsed);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * A null context, a missing asset or bad JSON all give null, which ensureLexiconLoaded
     * replaces with the built-in table.
     */
    private static Map<String, String[]> loadLexiconFromAssets(Context context) {
        if (context == null) {
            return null;
        }
        try (InputStream inputStream = context.getApplicationContext()
                .getAssets()
                .open("WorkPinyinLexicon.json")) {
            return parseLexicon(readStream(inputStream));
        } catch (Exception ignored) {
            return null;
        }
    }

    static PhraseMatch matchPhrase(Context context, String text, int start) {
        Map<String, String[]> localLexicon;
        int localMaxPhraseLength;
        synchronized (lock) {
            ensureLexiconLoaded(context);
            localLexicon = lexicon;
            localMaxPhraseLength = maxPhraseLength;
        }
        // Below 2 the table holds no usable phrase, since single characters are left to the
        // per-character converter.
        if (localLexicon == null || localMaxPhraseLength < 2
                || start < 0 || start >= text.length()) {
            return null;
        }
        if (!PinyinTokenizer.isHanChar(text.charAt(start))) {
            return null;
        }
        // Example: a max phrase length of 3 with two characters left from start gives maxLength 2,
        // so only the two-character substring is tried.
        int maxLength = Math.min(localMaxPhraseLength, text.length() - start);
        if (maxLength < 2) {
            return null;
        }
        // Longest match wins: if keys of length 2 and 3 both start at this position, the
        // three-character entry is returned.
        for (int length = maxLength; length >= 2; length--) {
            String word = text.substring(start, start + length);
            if (!isHanString(word)) {
                continue;
            }
            String[] syllables = localLexicon.get(word);
            if (syllables == null) {
                continue;
            }
            // Entries must give exactly one syllable per character, since the tokenizer indexes
            // syllables by character position.
            if (syllables.length != length) {
                continue;
            }
            return new PhraseMatch(word, syllables, start + length);
        }
        return null;
    }

    private static Map<String, String[]> parseLexicon(String content) throws Exception {
        JSONObject root = new JSONObject(content);
        JSONArray entries = root.optJSONArray("entries");
        if (entries == null) {
            return null;
        }
        Map<String, String[]> parsed = new HashMap<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject item = entries.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String phrase = item.optString("phrase", "");
            JSONArray pinyinArray = item.optJSONArray("syllables");
            // Skips entries without a phrase or whose syllable count differs from the phrase
            // length; an empty result becomes null so loaders fall back.
            if (phrase.isEmpty() || pinyinArray == null || pinyinArray.length() != phrase.length()) {
                continue;
            }
            String[] pinyin = new String[pinyinArray.length()];
            for (int j = 0; j < pinyinArray.length(); j++) {
                pinyin[j] = pinyinArray.optString(j, "");
            }
            parsed.put(phrase, pinyin);
        }
        if (parsed.isEmpty()) {
            return null;
        }
        return parsed;
    }

    private static void ensureLexiconLoaded(Context context) {
        // The load runs only while the table is null; after the first store it never becomes null
        // again, so later calls cost only the lock.
        if (lexicon == null) {
            Map<String, String[]> local = loadLexiconFromAssets(context);
            Map<String, String[]> chosen = (local == null || local.isEmpty())
                    ? defaultLexicon()
                    : local;
            storeLexicon(chosen);
            if (!downloadStarted) {
                downloadStarted = true;
                downloadLexicon();
            }
        }
    }

    private static String readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    static final class PhraseMatch {
        final String phrase;
        final String[] syllables;
        /**
         * Index in the searched text just after the phrase, where tokenizing resumes.
         */
        final int end;

        PhraseMatch(String phrase, String[] syllables, int end) {
            this.phrase = phrase;
            this.syllables = syllables;
            this.end = end;
        }
    }
}
