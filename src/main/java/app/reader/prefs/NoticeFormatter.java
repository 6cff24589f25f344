/*
 * Normalises Markdown-like text that uses "## " headings into deduplicated sections, and holds one
 * static NoticeHost for the rest of the app. formatSections splits the text at each heading line.
 * It keeps the first section for every distinct title, or for untitled text every distinct body,
 * and joins the kept sections with a blank line between them. setHost and getHost share the host
 * field, which is null until set.
 */
package app.reader.prefs;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class NoticeFormatter {

    private NoticeFormatter() {
    }

    public interface NoticeCallback {
        void onResult(String text, boolean agree);

        void onError(String error);
    }

    public interface NoticeHost {

        void showNotice(Context context, String url);

        void showSections(Context context, String title, String sectionTag, List<String> ignored,
                          NoticeCallback callback);

        void attach(Context context);

        void dismissNotice(Context context, String url);
    }

    private static NoticeHost host;

    public static String formatSections(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        // (?m) lets ^ match after every newline, so each line starting with "##" and whitespace
        // opens a new block, and the marker itself is dropped from the block.
        String[] blocks = value.split("(?m)^##\\s+");
        StringBuilder builder = new StringBuilder();

        Set<String> seen = new LinkedHashSet<>();
        // The first block counts as titled only when the input starts with "##" plus whitespace,
        // as the split requires. Otherwise it is untitled preamble.
        boolean leadingH2 = value.matches("(?s)##\\s.*");
        for (int i = 0; i < blocks.length; i++) {
            String block = blocks[i].trim();
            if (block.length() == 0) {
                continue;
            }

            String title = "";
            String body = block;
            if (i > 0 || leadingH2) {
                int newline = block.indexOf('\n');
                // A block with no newline is a bare heading: its whole text becomes the title and
                // the body is empty.
                if (newline > 0) {
                    title = block.substring(0, newline).trim();
                    body = block.substring(newline).trim();
                } else {
                    title = block;
                    body = "";
                }
            }
            // Example: "intro\n## A\nx\n## A\ny" splits into "intro", "A\nx" and "A\ny". The
            // second "A" is skipped as a duplicate, so the result is "intro\n\n## A\nx".
            String dedup = TextUtils.isEmpty(title) ? body : title;
            if (seen.contains(dedup)) {
                continue;
            }
            seen.add(dedup);

            // The separator goes only between emitted sections, and titles and bodies are trimmed,
            // so the output never starts or ends with a blank line.
            if (builder.length() > 0) {
                builder.append("\n\n");
            }

            if (!TextUtils.isEmpty(title)) {
                builder.append("## ").append(title);
                if (!TextUtils.isEmpty(body)) {
                    builder.append('\n').append(body);
                }
                continue;
            }

            builder.append(body);
        }

        return builder.toString();
    }


    public static NoticeHost getHost() {
        return host;
    }

    public static void setHost(NoticeHost host) {
        NoticeFormatter.host = host;
    }
}
