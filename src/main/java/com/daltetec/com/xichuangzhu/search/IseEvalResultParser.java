/*
 * Turns a speech-evaluation result, given as JSON, as XML, or as XML held in a JSON string value,
 * into an IseEvalResult with six score strings, per-character marks and tips. parse first walks
 * the JSON for scores, then reads scores and syllable or word spans from the XML with regular
 * expressions. It walks the JSON for words only when the XML gave none, and finally derives
 * missing scores from the total. Score setters fill only fields that are still empty or "0", so
 * the first source to supply a value wins. Numeric scores read from attributes or keys go through
 * normalizeScore, which maps 0-5 scales onto 0-100.
 */
package com.daltetec.com.xichuangzhu.search;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class IseEvalResultParser {
    /**
     * Group 1 captures the attributes and group 2 the inner text. The lazy body with DOTALL stops
     * at the first closing tag, even across lines, and either tag name may close either opening
     * name.
     */
    private static final Pattern SYLL_PAIRED = Pattern.compile("<(?:syll|syllable)\\b([^>]*)>(.*?)</(?:syll|syllable)\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Self-closing syllable tags carry only attributes, so their nodes get empty inner text and,
     * without a span score, default to 100.
     */
    private static final Pattern SYLL_SINGLE = Pattern.compile("<(?:syll|syllable)\\b([^>]*)/>", Pattern.CASE_INSENSITIVE);
    /**
     * Same shape as the syllable patterns, but for word and cw tags; used only when no syllable
     * tag yields a Chinese node.
     */
    private static final Pattern WORD_PAIRED = Pattern.compile("<(?:word|cw)\\b([^>]*)>(.*?)</(?:word|cw)\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern WORD_SINGLE = Pattern.compile("<(?:word|cw)\\b([^>]*)/>", Pattern.CASE_INSENSITIVE);
    /**
     * Matches phone tags whether or not they self-close; group 1 holds the attributes that
     * scoreFromPhoneNodes reads.
     */
    private static final Pattern PHONE_TAG = Pattern.compile("<phone\\b([^>]*)/?>", Pattern.CASE_INSENSITIVE);
    /**
     * Opening tags of the four read_* categories; scoredCategoryAttributes takes the first one
     * carrying total_score as the source of summary scores.
     */
    private static final Pattern CATEGORY_TAG = Pattern.compile("<(?:read_sentence|read_chapter|read_word|read_syllable)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);

    private IseEvalResultParser() {
    }

    /**
     * Returns a result even for empty input. JSON scores are read before XML because takeScore
     * fills only empty fields, which lets JSON values win.
     */
    static IseEvalResult parse(String rawResult) {
        IseEvalResult result = new IseEvalResult();
        if (TextUtils.isEmpty(rawResult)) {
            return result;
        }

        String raw = rawResult.trim();
        // May be null when JSON holds no XML marker; the isEmpty check below handles that.
        String xml = unwrapXml(raw);
        if (raw.startsWith("{")) {
            parseJson(raw, result);
        }
        if (!TextUtils.isEmpty(xml) && xml.contains("<")) {
            parseXmlScores(xml, result);
            parseWordSpans(xml, result);
        }
        // The JSON word walk runs only when the XML spans added no character, so words are never
        // taken from both sources.
        if (result.words.isEmpty() && raw.startsWith("{")) {
            walkJsonWords(raw, result);
        }
        // Runs last, after every source has had its chance, so the total is copied only into
        // fields that no source filled.
        fillMissingScores(result);
        return result;
    }

    private static void parseJson(String raw, IseEvalResult result) {
        try {
            // recurse=true visits every nested object and array. A JSON syntax error just leaves
            // the scores to the XML pass.
            fillScores(new JSONObject(raw), result, true);
        } catch (Exception ignored) {
        }
    }

    private static void parseXmlScores(String xml, IseEvalResult result) {
        // Prefers the attributes of a read_* tag that has total_score. Otherwise the whole XML is
        // searched, so each attribute comes from its first occurrence anywhere.
        String attrsText = scoredCategoryAttributes(xml);
        if (TextUtils.isEmpty(attrsText)) {
            attrsText = xml;
        }
        takeScore(result, "total", regexAttr(attrsText, "total_score"));
        takeScore(result, "integrity", regexAttr(attrsText, "integrity_score"));
        takeScore(result, "fluency", regexAttr(attrsText, "fluency_score"));
        takeScore(result, "accuracy", regexAttr(attrsText, "accuracy_score"));
        // phone_score takes priority and syll_score stands in when it is absent, the same order
        // fillScores uses.
        String phoneScore = regexAttr(attrsText, "phone_score");
        if (TextUtils.isEmpty(phoneScore)) {
            phoneScore = regexAttr(attrsText, "syll_score");
        }
        takeScore(result, "phone", phoneScore);
        takeScore(result, "tone", regexAttr(attrsText, "tone_score"));
    }

    private static void parseWordSpans(String xml, IseEvalResult result) {
        // Syllable-level spans are preferred. Word-level tags are tried only when no syllable tag
        // had Chinese content, so characters are not added twice.
        List<Node> nodes = extractHanNodes(xml, SYLL_PAIRED, SYLL_SINGLE);
        if (nodes.isEmpty()) {
            nodes = extractHanNodes(xml, WORD_PAIRED, WORD_SINGLE);
        }
        for (Node node : nodes) {
            addWord(result, node.content, node.symbol, resolveSpanScore(node), false);
        }
    }

    /**
     * Paired matches come first, in document order, followed by all self-closing matches.
     */
    private static List<Node> extractHanNodes(String xml, Pattern paired, Pattern single) {
        List<Node> nodes = new ArrayList<>();
        Matcher pairedMatcher = paired.matcher(xml);
        while (pairedMatcher.find()) {
            Node node = nodeFrom(pairedMatcher.group(1), pairedMatcher.group(2));
            if (node != null) {
                nodes.add(node);
            }
        }
        Matcher singleMatcher = single.matcher(xml);
        while (singleMatcher.find()) {
            Node node = nodeFrom(singleMatcher.group(1), "");
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    private static Node nodeFrom(String attrs, String inner) {
        // content wins over word; regexAttr reads only double-quoted values.
        String content = regexAttr(attrs, "content");
        if (TextUtils.isEmpty(content)) {
            content = regexAttr(attrs, "word");
        }
        // Skip silence / filler markers and non-Chinese spans
        if (TextUtils.isEmpty(content)
                || "sil".equalsIgnoreCase(content)
                || "silv".equalsIgnoreCase(content)
                || "fil".equalsIgnoreCase(content)
                || !containsHan(content)) {
            return null;
        }
        Node node = new Node();
        node.content = content;
        // symbol, falling back to pinyin, may stay empty; addWord then gives each character an
        // empty pinyin.
        node.symbol = regexAttr(attrs, "symbol");
        if (TextUtils.isEmpty(node.symbol)) {
            node.symbol = regexAttr(attrs, "pinyin");
        }
        // Raw attributes and inner text are kept so resolveSpanScore can look for span scores
        // first and phone errors second.
        node.attrs = attrs;
        node.inner = inner == null ? "" : inner;
        return node;
    }

    private static void walkJsonWords(String raw, IseEvalResult result) {
        try {
            walkJsonWords(new JSONObject(raw), result);
        } catch (Exception ignored) {
        }
    }

    /**
     * Walks depth-first over all keys and array items. Descent stops at an object isLeafWord
     * accepts, so that object's children are not searched for further words.
     */
    private static void walkJsonWords(Object value, IseEvalResult result) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (isLeafWord(object)) {
                addWord(
                        result,
                        object.optString("content", object.optString("word", "")),
                        object.optString("symbol", object.optString("pinyin", "")),
                        jsonSpanScore(object),
                        false
                );
                return;
            }
            // names() gives null for an empty object, which ends this branch.
            JSONArray names = object.names();
            if (names == null) {
                return;
            }
            for (int i = 0; i < names.length(); i++) {
                walkJsonWords(object.opt(names.optString(i)), result);
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                walkJsonWords(array.opt(i), result);
            }
        }
    }

    /**
     * A leaf needs a Han first non-punctuation character in content (or a string word), must not
     * look like a container, and must carry a pronunciation or phone key.
     */
    private static boolean isLeafWord(JSONObject object) {
        String content = object.optString("content", object.optString("word", ""));
        if (!containsHan(content)) {
            return false;
        }
        // An object-valued word, or a words, sentence or sentences key, marks a container whose
        // children hold the real words.
        if ((object.has("word") && !(object.opt("word") instanceof String)) || object.has("words") || object.has("sentence") || object.has("sentences")) {
            return false;
        }
        return object.has("symbol")
                || object.has("pinyin")
                || object.has("syll")
                || object.has("sylls")
                || object.has("syllables")
                || object.has("phone")
                || object.has("phones")
                || object.has("dp_message");
    }

    /**
     * Pairs the nth non-punctuation character with the nth symbol, splitting symbols on spaces or
     * '|'. Example: content "你好", symbols "ni3 hao3" and score 70 give marks 你/nǐ and 好/hǎo, both
     * needing attention but not poor, plus one tip each.
     */
    private static void addWord(IseEvalResult result, String content, String symbols, double score, boolean forceChinese) {
        if (TextUtils.isEmpty(content) || !containsHan(content)) {
            return;
        }
        String[] parts = TextUtils.isEmpty(symbols) ? new String[0] : symbols.trim().split("[\\s|]+");
        // Below 60 is poor and below 80 needs attention; since poor is also gated on attention, a
        // poor mark always gets a tip.
        boolean poor = score < 60;
        boolean attention = forceChinese || score < 80;
        int symbolIndex = 0;
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            // Punctuation is skipped without using up a symbol, so symbols stay aligned with the
            // spoken characters.
            if (isPunct(ch)) {
                continue;
            }
            IseEvalResult.WordMark mark = new IseEvalResult.WordMark();
            mark.character = String.valueOf(ch);
            // Characters beyond the symbol count get empty pinyin.
            if (symbolIndex < parts.length) {
                mark.pinyin = symbolToPinyin(parts[symbolIndex]);
            } else if (content.length() == 1 && parts.length == 1) {
                mark.pinyin = symbolToPinyin(parts[0]);
            } else {
                mark.pinyin = "";
            }
            mark.attention = attention;
            mark.poor = poor && attention;
            result.words.add(mark);
            if (attention) {
                IseEvalResult.Tip tip = new IseEvalResult.Tip();
                tip.character = mark.character;
                tip.pinyin = mark.pinyin;
                tip.poor = mark.poor;
                result.tips.add(tip);
            }
            symbolIndex++;
        }
    }

    /**
     * Precedence: a non-zero dp_message scores 0, then total_score, then syll_score, then the
     * worst phone inside the span. A score that is present but unparseable reads as -1 and
     * normalizes to 0.
     */
    private static double resolveSpanScore(Node node) {
        if (regexInt(node.attrs, "dp_message") != 0) {
            return 0;
        }
        String totalScore = regexAttr(node.attrs, "total_score");
        if (!TextUtils.isEmpty(totalScore)) {
            return normalizeScore(parseDouble(totalScore, -1));
        }
        String sylScore = regexAttr(node.attrs, "syll_score");
        if (!TextUtils.isEmpty(sylScore)) {
            return normalizeScore(parseDouble(sylScore, -1));
        }
        return scoreFromPhoneNodes(node.inner);
    }

    /**
     * JSON counterpart of resolveSpanScore; it also accepts a plain score key before falling back
     * to nested phones.
     */
    private static double jsonSpanScore(JSONObject object) {
        if (object.optInt("dp_message", 0) != 0) {
            return 0;
        }
        if (object.has("total_score")) {
            return normalizeScore(object.optDouble("total_score"));
        }
        if (object.has("syll_score")) {
            return normalizeScore(object.optDouble("syll_score"));
        }
        if (object.has("score")) {
            return normalizeScore(object.optDouble("score"));
        }
        return scoreFromJsonPhones(object);
    }

    /**
     * Returns the lowest phoneScore among phones carrying dp_message or perr_msg, or 100 when none
     * do. Example: phones with perr_msg="0", perr_msg="2" and neither give min(100, 65) = 65.
     */
    private static double scoreFromPhoneNodes(String inner) {
        if (TextUtils.isEmpty(inner)) {
            return 100;
        }
        double min = 100;
        boolean found = false;
        Matcher matcher = PHONE_TAG.matcher(inner);
        while (matcher.find()) {
            String attrs = matcher.group(1);
            int dpMessage = regexInt(attrs, "dp_message");
            // Presence is tracked apart from the value because both a missing attribute and
            // perr_msg="0" read as 0 from regexInt.
            boolean hasPerrMsg = !TextUtils.isEmpty(regexAttr(attrs, "perr_msg"));
            int perrMsg = regexInt(attrs, "perr_msg");
            if (dpMessage == 0 && !hasPerrMsg) {
                continue;
            }
            found = true;
            min = Math.min(min, phoneScore(dpMessage, perrMsg, hasPerrMsg));
        }
        return found ? min : 100;
    }

    /**
     * Objects with perr_msg or dp_message are scored as phones, and any other object is searched
     * recursively. The lowest score wins, starting from 100.
     */
    private static double scoreFromJsonPhones(JSONObject object) {
        JSONArray names = object.names();
        if (names == null) {
            return 100;
        }
        double min = 100;
        boolean found = false;
        for (int i = 0; i < names.length(); i++) {
            Object value = object.opt(names.optString(i));
            if (value instanceof JSONObject) {
                JSONObject phone = (JSONObject) value;
                if (phone.has("perr_msg") || phone.has("dp_message")) {
                    found = true;
                    min = Math.min(min, phoneScore(phone.optInt("dp_message", 0), phone.has("perr_msg") ? phone.optInt("perr_msg") : 0, phone.has("perr_msg")));
                } else {
                    // A subtree without phones returns 100, which leaves min unchanged.
                    min = Math.min(min, scoreFromJsonPhones(phone));
                }
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int j = 0; j < array.length(); j++) {
                    JSONObject phone = array.optJSONObject(j);
                    if (phone == null) {
                        continue;
                    }
                    if (phone.has("perr_msg") || phone.has("dp_message")) {
                        found = true;
                        min = Math.min(min, phoneScore(phone.optInt("dp_message", 0), phone.has("perr_msg") ? phone.optInt("perr_msg") : 0, phone.has("perr_msg")));
                    } else {
                        min = Math.min(min, scoreFromJsonPhones(phone));
                    }
                }
            }
        }
        return min;
    }

    // A non-zero dp_message marks a phone as missing or inserted; perr_msg 1/2 marks a partial error.
    private static double phoneScore(int dpMessage, int perrMsg, boolean hasPerrMsg) {
        if (dpMessage != 0) {
            return 0;
        }
        if (!hasPerrMsg || perrMsg == 0) {
            return 100;
        }
        if (perrMsg == 1 || perrMsg == 2) {
            return 65;
        }
        // Any other non-zero perr_msg counts as a full error.
        return 0;
    }

    /**
     * Fills each empty score from this object's keys, then recurses into children in key order.
     * The first non-"0" value met in this pre-order walk is the one kept.
     */
    private static void fillScores(JSONObject object, IseEvalResult result, boolean recurse) {
        if (object == null) {
            return;
        }
        result.total = firstScore(object, result.total, "total_score");
        result.integrity = firstScore(object, result.integrity, "integrity_score");
        result.fluency = firstScore(object, result.fluency, "fluency_score");
        result.accuracy = firstScore(object, result.accuracy, "accuracy_score");
        // Within one object, phone_score is preferred over syll_score.
        result.phone = firstScore(object, result.phone, "phone_score", "syll_score");
        result.tone = firstScore(object, result.tone, "tone_score");
        if (!recurse) {
            return;
        }
        JSONArray names = object.names();
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length(); i++) {
            Object value = object.opt(names.optString(i));
            if (value instanceof JSONObject) {
                fillScores((JSONObject) value, result, true);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int j = 0; j < array.length(); j++) {
                    JSONObject child = array.optJSONObject(j);
                    if (child != null) {
                        fillScores(child, result, true);
                    }
                }
            }
        }
    }

    /**
     * Sets the named score from an XML attribute value, unless the JSON pass already filled it or
     * the value is empty or not a number.
     */
    private static void takeScore(IseEvalResult result, String field, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        double score;
        try {
            score = Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return;
        }
        // Normalized and rounded before the check, so "4.5" is stored as "90".
        String formatted = formatScore(score);
        switch (field) {
            case "total": if (isEmptyScore(result.total)) result.total = formatted; break;
            case "integrity": if (isEmptyScore(result.integrity)) result.integrity = formatted; break;
            case "fluency": if (isEmptyScore(result.fluency)) result.fluency = formatted; break;
            case "accuracy": if (isEmptyScore(result.accuracy)) result.accuracy = formatted; break;
            case "phone": if (isEmptyScore(result.phone)) result.phone = formatted; break;
            case "tone": if (isEmptyScore(result.tone)) result.tone = formatted; break;
            default: break;
        }
    }

    /**
     * Returns current if it already holds a non-zero score, otherwise the first present key in
     * argument order. A non-numeric value reads as NaN, which formatScore rounds to "0", so the
     * field still counts as empty.
     */
    private static String firstScore(JSONObject object, String current, String... names) {
        if (!isEmptyScore(current)) {
            return current;
        }
        for (String name : names) {
            if (object.has(name)) {
                return formatScore(object.optDouble(name));
            }
        }
        return current;
    }

    /**
     * Without a total nothing is derived. Accuracy is synthesized before phone and tone are copied
     * from the total, so the blend uses only phone and tone values taken from the input.
     */
    private static void fillMissingScores(IseEvalResult result) {
        if (isEmptyScore(result.total)) {
            return;
        }
        if (isEmptyScore(result.integrity)) {
            result.integrity = result.total;
        }
        if (isEmptyScore(result.fluency)) {
            result.fluency = result.total;
        }
        if (isEmptyScore(result.accuracy)) {
            result.accuracy = synthesizeAccuracy(result);
        }
        if (isEmptyScore(result.phone)) {
            result.phone = result.total;
        }
        if (isEmptyScore(result.tone)) {
            result.tone = result.total;
        }
    }

    /**
     * Weights phone 70% and tone 30%: if they parse to 80 and 90, the result is 56 + 27 = 83. With
     * only one present it is used alone, and with neither the total is used.
     */
    private static String synthesizeAccuracy(IseEvalResult result) {
        boolean phoneEmpty = isEmptyScore(result.phone);
        boolean toneEmpty = isEmptyScore(result.tone);
        if (!phoneEmpty && !toneEmpty) {
            double value = IseEvalResult.parseInt(result.phone) * 0.7d + IseEvalResult.parseInt(result.tone) * 0.3d;
            return String.format(Locale.US, "%d", Math.round(value));
        }
        if (!phoneEmpty) {
            return result.phone;
        }
        if (!toneEmpty) {
            return result.tone;
        }
        return result.total;
    }

    /**
     * Returns "" when no category tag has total_score, which makes parseXmlScores search the whole
     * XML.
     */
    private static String scoredCategoryAttributes(String xml) {
        Matcher matcher = CATEGORY_TAG.matcher(xml);
        while (matcher.find()) {
            String attrs = matcher.group(1);
            if (!TextUtils.isEmpty(regexAttr(attrs, "total_score"))) {
                return attrs;
            }
        }
        return "";
    }

    /**
     * Plain text is cut at its first XML marker, or kept whole when it has none. JSON yields the
     * first string value, found depth-first, that contains a marker, or null. If the JSON does not
     * parse, the raw text is cut at a marker instead.
     */
    private static String unwrapXml(String raw) {
        int index = indexOfXml(raw);
        if (index >= 0 && !raw.startsWith("{")) {
            return raw.substring(index);
        }
        if (!raw.startsWith("{")) {
            return raw;
        }
        try {
            return firstXmlValue(new JSONObject(raw));
        } catch (Exception ignored) {
            return index >= 0 ? raw.substring(index) : raw;
        }
    }

    /**
     * Markers are tried in a fixed order rather than by position, so an <xml_result anywhere beats
     * an earlier <read_sentence.
     */
    private static int indexOfXml(String raw) {
        int index = raw.indexOf("<xml_result");
        if (index >= 0) {
            return index;
        }
        index = raw.indexOf("<read_sentence");
        if (index >= 0) {
            return index;
        }
        return raw.indexOf("<word");
    }

    private static String firstXmlValue(Object value) {
        if (value instanceof String) {
            String raw = ((String) value).trim();
            // A trimmed string is cut at its marker; a string with no marker gives null, so the
            // search moves on.
            return indexOfXml(raw) >= 0 ? raw.substring(indexOfXml(raw)) : null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JSONArray names = object.names();
            if (names == null) {
                return null;
            }
            for (int i = 0; i < names.length(); i++) {
                String found = firstXmlValue(object.opt(names.optString(i)));
                if (!TextUtils.isEmpty(found)) {
                    return found;
                }
            }
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                String found = firstXmlValue(array.opt(i));
                if (!TextUtils.isEmpty(found)) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first double-quoted value, or "" when it is absent or an input is empty.
     * Matching is case-insensitive, and the leading \b keeps a search for score from matching
     * inside total_score.
     */
    private static String regexAttr(String attrs, String name) {
        if (TextUtils.isEmpty(attrs) || TextUtils.isEmpty(name)) {
            return "";
        }
        Pattern pattern = Pattern.compile("\\b" + name + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(attrs);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Rounds decimal values, so "1.6" reads as 2; a missing or unparseable value reads as 0.
     */
    private static int regexInt(String attrs, String name) {
        String value = regexAttr(attrs, name);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return (int) Math.round(Double.parseDouble(value.trim()));
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static double parseDouble(String value, double fallback) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Negative input gives "0". Otherwise the score is normalized and rounded, so 4.2 gives "84",
     * 87.6 gives "88" and 150 gives "100".
     */
    private static String formatScore(double score) {
        if (score < 0) {
            return "0";
        }
        return String.format(Locale.US, "%d", Math.round(normalizeScore(score)));
    }

    // Scores on a 0-5 scale are scaled up to 0-100; the result is clamped to 0..100.
    private static double normalizeScore(double score) {
        if (score < 0) {
            return 0;
        }
        // Anything up to 5.01 counts as the 0-5 scale, so 3 becomes 60 and 5.01 becomes 100.2
        // before the clamp.
        if (score <= 5.01) {
            score *= 20;
        }
        if (score > 100) {
            return 100;
        }
        return score;
    }

    /**
     * A "0" score counts as missing, so later sources may overwrite it, and a zero total stops
     * fillMissingScores.
     */
    private static boolean isEmptyScore(String score) {
        return TextUtils.isEmpty(score) || "0".equals(score);
    }

    // Converts numbered pinyin (e.g. "hao3") to tone-marked pinyin.
    static String symbolToPinyin(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        // Lowercased first, so "HAO3" and "hao3" both give "hǎo".
        String pinyin = symbol.trim().toLowerCase(Locale.ROOT);
        if (pinyin.isEmpty()) {
            return "";
        }
        int tone = 0;
        char last = pinyin.charAt(pinyin.length() - 1);
        if (last >= '1' && last <= '5') {
            tone = last - '0';
            pinyin = pinyin.substring(0, pinyin.length() - 1);
        }
        // With no tone digit, or with tone 5, the bare syllable comes back unmarked, e.g. "ma5"
        // gives "ma".
        if (tone <= 0 || tone == 5) {
            return pinyin;
        }
        int index = vowelIndex(pinyin);
        if (index < 0) {
            return pinyin;
        }
        return pinyin.substring(0, index) + toneMark(pinyin.charAt(index), tone) + pinyin.substring(index + 1);
    }

    /**
     * Mark placement: a, then o, then e, then the u of "iu", then the i of "ui", else the first i,
     * u, v or ü.
     */
    private static int vowelIndex(String pinyin) {
        int i = pinyin.indexOf('a');
        if (i >= 0) {
            return i;
        }
        i = pinyin.indexOf('o');
        if (i >= 0) {
            return i;
        }
        i = pinyin.indexOf('e');
        if (i >= 0) {
            return i;
        }
        // For "liu2" this gives index 2, putting the mark on u ("liú"); likewise "gui4" gives
        // "guì".
        i = pinyin.indexOf("iu");
        if (i >= 0) {
            return i + 1;
        }
        i = pinyin.indexOf("ui");
        if (i >= 0) {
            return i + 1;
        }
        for (i = 0; i < pinyin.length(); i++) {
            char ch = pinyin.charAt(i);
            if (ch == 'i' || ch == 'u' || ch == 'v' || ch == 'ü') {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each array holds one vowel's four marks, indexed by tone minus one. v and ü share the ü
     * marks, so "lv4" becomes "lǜ". Any other character comes back unchanged.
     */
    private static char toneMark(char vowel, int tone) {
        String[] marks;
        switch (vowel) {
            case 'a':
                marks = new String[]{"ā", "á", "ǎ", "à"};
                break;
            case 'e':
                marks = new String[]{"ē", "é", "ě", "è"};
                break;
            case 'i':
                marks = new String[]{"ī", "í", "ǐ", "ì"};
                break;
            case 'o':
                marks = new String[]{"ō", "ó", "ǒ", "ò"};
                break;
            case 'u':
                marks = new String[]{"ū", "ú", "ǔ", "ù"};
                break;
            case 'ü':
            case 'v':
                marks = new String[]{"ǖ", "ǘ", "ǚ", "ǜ"};
                break;
            default:
                return vowel;
        }
        if (tone < 1 || tone > 4) {
            return vowel;
        }
        return marks[tone - 1].charAt(0);
    }

    // Checks whether the first non-punctuation character is a CJK ideograph.
    private static boolean containsHan(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isPunct(text.charAt(i))) {
                continue;
            }
            // Only the first non-punctuation character decides: "你a" is true, "a你" is false.
            return text.charAt(i) >= 0x4E00 && text.charAt(i) <= 0x9FFF;
        }
        return false;
    }

    private static boolean isPunct(char ch) {
        // Anything that is not a letter or digit and lies outside U+4E00..U+9FFF, such as spaces,
        // '|' and full-width commas.
        return !Character.isLetterOrDigit(ch) && (ch < 0x4E00 || ch > 0x9FFF);
    }

    /**
     * One extracted XML span: its text, raw pronunciation symbols, tag attributes and inner
     * markup.
     */
    private static final class Node {
        String content;
        String symbol;
        String attrs;
        String inner;
    }
}
