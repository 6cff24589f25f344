/*
 * Joins content, titles and authors into display strings. Every input is first normalized with
 * trimOrEmpty, so null, blank or literal null parts are left out of the result.
 */
package com.daltetec.com.xichuangzhu.utils;

/**
 * 提供常用字符串拼接与清洗逻辑，统一处理 null/空白值。
 */
public final class StringUtils {

    private StringUtils() {
        // 工具类不需要实例化
    }

    /**
     * 将内容与书名以《》包裹的形式拼接。
     *
     * @param content 主体文字，可为 null 或空白
     * @param title   书名或题目，可为 null 或空白
     * @return 处理后的展示字符串，内容缺失时返回空串
     */
    public static String formatWithTitle(String content, String title) {
        String safeContent = trimOrEmpty(content);
        String safeTitle = trimOrEmpty(title);
        // With content 床前明月光 and title 静夜思 the result is 床前明月光《静夜思》. A blank title returns the
        // content alone, and blank content returns just 《静夜思》.
        if (safeContent.isEmpty() && safeTitle.isEmpty()) {
            return "";
        }
        if (safeTitle.isEmpty()) {
            return safeContent;
        }
        if (safeContent.isEmpty()) {
            return "《" + safeTitle + "》";
        }
        return safeContent + "《" + safeTitle + "》";
    }

    /**
     * 格式化“[标题] 作者”样式。
     *
     * @param title  作品标题
     * @param author 作者名
     * @return 拼接结果；缺失字段会被自动忽略
     */
    public static String formatWithAuthor(String title, String author) {
        String safeTitle = trimOrEmpty(title);
        String safeAuthor = trimOrEmpty(author);
        if (safeTitle.isEmpty() && safeAuthor.isEmpty()) {
            return "";
        }
        if (safeTitle.isEmpty()) {
            return safeAuthor;
        }
        if (safeAuthor.isEmpty()) {
            return "[" + safeTitle + "]";
        }
        // With title 静夜思 and author 李白 the result is [静夜思] 李白, with a single space after the
        // bracket.
        return "[" + safeTitle + "] " + safeAuthor;
    }

    /**
     * 用方括号包裹字符串。
     *
     * @param value 原始字符串
     * @return 包裹后的文本，若原始字符串为空则返回空串
     */
    public static String wrapInBrackets(String value) {
        String safeValue = trimOrEmpty(value);
        if (safeValue.isEmpty()) {
            return "";
        }
        return "[" + safeValue + "]";
    }

    /**
     * 判断字符串是否为空、空白或字面量 null（忽略大小写）。
     */
    public static boolean isBlank(String value) {
        if (value == null) {
            return true;
        }
        String trimmed = value.trim();
        // The text null in any letter case, once trimmed, counts as blank. So a value like " NULL
        // " becomes an empty string through trimOrEmpty and is dropped by every formatter.
        return trimmed.isEmpty() || "null".equalsIgnoreCase(trimmed);
    }

    /**
     * 返回去除首尾空白的字符串，若原值为空则返回空串。
     */
    public static String trimOrEmpty(String value) {
        if (isBlank(value)) {
            return "";
        }
        return value.trim();
    }
}
