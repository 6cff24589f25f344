/*
 * Holds a fixed table of named colors, each tagged with one category label, and answers lookups
 * over it by exact hex code or by category plus free-text query. Both lookups run their input
 * through normalizeHex, so case, surrounding spaces and a leading '#' do not affect hex matching.
 * searchColors walks the categories array to fix group order, then the colors array to fill
 * groups, so results follow the declaration order of both arrays. The two static arrays are the
 * only shared state, and the methods here only read them.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ColorPalette {

    /**
     * Blocks instantiation; all lookups go through the static methods and the two static arrays.
     */
    private ColorPalette() {}

    /**
     * Brings a hex code into the form the table literals are written in: trimmed, uppercased with
     * Locale.US so the result does not vary with the device locale, and with one leading '#'
     * removed. For example " #dc9fb4 " becomes "DC9FB4". Null yields an empty string rather than
     * an exception. Length and digits are not checked, so "xyz" comes back as "XYZ".
     */
    static String normalizeHex(String hex) {
        if (hex == null) return "";
        String normalized = hex.trim().toUpperCase(Locale.US);
        // Only a single '#' is stripped: "##AB" becomes "#AB".
        if (normalized.startsWith("#")) {
            normalized = normalized.substring(1);
        }
        return normalized;
    }

    // Groups colors by category; a non-empty query matches either the color name or its hex code.
    static List<Map.Entry<String, List<ColorSpec>>> searchColors(String category, String query) {
        // A null or blank query becomes empty, which makes matchesQuery true for every color, so
        // only the category filter applies.
        String q = query == null ? "" : query.trim();
        // The hex query is passed through normalizeHex, so a leading '#' is dropped. Names are
        // matched with the trimmed query in its original case.
        String normalizedHexQuery = normalizeHex(q);

        // Groups are created in categories order before any color is seen. LinkedHashMap keeps
        // insertion order, so output groups follow the categories array no matter where colors sit
        // in the colors array.
        LinkedHashMap<String, List<ColorSpec>> grouped = new LinkedHashMap<>();
        for (String cat : categories) {
            // With a null category every label gets a group. With a label that is not in
            // categories, no group is created and the method returns an empty list.
            if (category == null || category.equals(cat)) {
                grouped.put(cat, new ArrayList<ColorSpec>());
            }
        }

        // Colors are appended in colors-array order. Placement is keyed by subtitle, not by
        // position, so a color declared among another category's rows still joins its own group,
        // after that group's earlier members.
        for (ColorSpec color : colors) {
            // Skips the string tests for colors outside the requested category. The grouped lookup
            // below would also drop them, since only the requested category has a group.
            if (category != null && !category.equals(color.subtitle)) continue;
            // Matching is by substring, not equality. A query "A9" hits every hex containing those
            // two digits in sequence, and a name query hits any name that contains it.
            boolean matchesQuery = q.isEmpty()
                    || color.displayName.contains(q)
                    || color.hexColor.contains(normalizedHexQuery);
            if (!matchesQuery) continue;

            // A null list means the color's subtitle is not one of the grouped labels, for example
            // a label absent from categories. Such colors are left out rather than given a new
            // group.
            List<ColorSpec> matched = grouped.get(color.subtitle);
            if (matched != null) {
                matched.add(color);
            }
        }

        // Groups that received no matches are dropped, so each returned entry holds at least one
        // color. The entries are the LinkedHashMap's own entries, keyed by category label.
        List<Map.Entry<String, List<ColorSpec>>> results = new ArrayList<>();
        for (Map.Entry<String, List<ColorSpec>> entry : grouped.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                results.add(entry);
            }
        }
        return results;
    }

    /**
     * Exact lookup after normalization, so "#fedfe1" and "FEDFE1" look for the same value. The
     * scan returns the first hit in array order, so when a hex is declared twice, as ECB88A is,
     * the earlier row wins. No table literal is empty, so null or blank input falls through to
     * null, as does any code not in the table; callers must check for it.
     */
    static ColorSpec findByHex(String hex) {
        String normalized = normalizeHex(hex);
        for (ColorSpec color : colors) {
            if (color.hexColor.equals(normalized)) {
                return color;
            }
        }
        return null;
    }

    /**
     * Used only by the colors initializer. Argument order is hex, display name, category label,
     * the same order as in each table row.
     */
    private static ColorSpec newColor(String hex, String name, String group) {
        return new ColorSpec(hex, name, group);
    }

    /**
     * Category labels in output order. A group string in colors must equal one of these exactly,
     * or searchColors never returns that color. findByHex does not consult this list.
     */
    static final String[] categories = {
            "红粉", "橙褐", "黄", "绿", "青蓝", "紫", "灰黑"
    };

    /**
     * The searchable table. Each row gives the hex as six uppercase digits without '#', then a
     * display name, then a category label. Array order only decides order within a group.
     * Duplicate rows are kept, so a duplicated color appears twice in its search group.
     */
    static final ColorSpec[] colors = {
            newColor("DC9FB4", "柔和粉玫红", "红粉"),
            newColor("E16B8C", "明艳粉红", "红粉"),
            newColor("8E354A", "苏木暗酒红", "红粉"),
            newColor("F8C3CD", "褪旧粉红", "红粉"),
            newColor("F4A7B9", "淡绯灰粉", "红粉"),
            newColor("64363C", "桑皮暗褐红", "红粉"),
            newColor("F596AA", "桃粉", "红粉"),
            newColor("B5495B", "草莓红", "红粉"),
            newColor("E87A90", "极淡绯红", "红粉"),
            newColor("D05A6E", "平安风柔红", "红粉"),
            newColor("DB4D6D", "中明度绯红", "红粉"),
            newColor("FEDFE1", "樱花淡粉", "红粉"),
            newColor("9E7A7A", "梅调冷灰", "红粉"),
            newColor("D0104C", "浓艳洋红", "红粉"),
            newColor("9F353A", "深胭脂红色", "红粉"),
            newColor("CB1B45", "正红", "红粉"),
            newColor("EEA9A9", "朱鹭粉橘", "红粉"),
            newColor("BF6766", "海棠柔红", "红粉"),
            newColor("86473F", "浓绯红", "红粉"),
            newColor("B19693", "樱粉冷灰", "红粉"),
            newColor("EB7A77", "柔黄调红", "红粉"),
            newColor("954A45", "红豆暗褐", "红粉"),
            newColor("A96360", "灰调苏芳", "红粉"),
            newColor("CB4042", "亮绯红色", "红粉"),
            newColor("AB3B3A", "朱砂深红", "红粉"),
            newColor("D7C4BB", "灰调樱粉", "红粉"),
            newColor("904840", "栗褐梅红", "红粉"),
            newColor("734338", "虾壳红褐", "红粉"),
            newColor("C73E3A", "亮朱红", "红粉"),
            newColor("554236", "深鸢褐", "红粉"),
            newColor("994639", "红调鸢褐", "红粉"),
            newColor("F19483", "黎明暖橙", "红粉"),
            newColor("B54434", "桦木红褐", "红粉"),
            newColor("B9887D", "浅红褐色", "红粉"),
            newColor("F17C67", "珊瑚红", "红粉"),
            newColor("884C3A", "桧皮红褐", "红粉"),
            newColor("E83015", "猩红色", "红粉"),
            newColor("D75455", "朱红", "红粉"),
            newColor("B55D4C", "赭褐色", "橙褐"),
            newColor("854836", "红褐色", "橙褐"),
            newColor("A35E47", "暗褐色", "橙褐"),
            newColor("CC543A", "绯红色", "橙褐"),
            newColor("724832", "紫褐色", "橙褐"),
            newColor("F75C2F", "亮绯红色", "橙褐"),
            newColor("6A4028", "深红褐色", "橙褐"),
            newColor("9A5034", "朱红土色", "橙褐"),
            newColor("C46243", "亮橙褐色", "橙褐"),
            newColor("AF5F3C", "深红褐色", "橙褐"),
            newColor("FB966E", "洗朱红", "橙褐"),
            newColor("724938", "浅褐色", "橙褐"),
            newColor("B47157", "红褐色", "橙褐"),
            newColor("DB8E71", "粉褐色", "橙褐"),
            newColor("F05E1C", "橙红", "橙褐"),
            newColor("ED784A", "浅红色", "橙褐"),
            newColor("CA7853", "暖灰褐色", "橙褐"),
            newColor("B35C37", "浅黄褐色", "橙褐"),
            newColor("563F2E", "深焦褐色", "橙褐"),
            newColor("E3916E", "赤香红褐", "橙褐"),
            newColor("8F5A3C", "灰褐色", "橙褐"),
            newColor("F0A986", "肤色", "橙褐"),
            newColor("A0674B", "深褐色", "橙褐"),
            newColor("C1693C", "浅红褐色", "橙褐"),
            newColor("FB9966", "深栀子黄", "橙褐"),
            newColor("947A6D", "核桃褐", "橙褐"),
            newColor("A36336", "代赭", "橙褐"),
            newColor("E79460", "淡橙色", "橙褐"),
            newColor("7D532C", "黄褐色", "橙褐"),
            newColor("C78550", "红褐色", "橙褐"),
            newColor("985F2A", "黄灰褐色", "橙褐"),
            newColor("E1A679", "浅红褐色", "橙褐"),
            newColor("855B32", "浅黄褐色", "橙褐"),
            newColor("FC9F4D", "橘黄色", "橙褐"),
            newColor("FFBA84", "淡橙色", "橙褐"),
            newColor("E98B2A", "橙红色", "橙褐"),
            newColor("E9A368", "梅染红褐", "橙褐"),
            newColor("B17844", "枇杷黄褐", "橙褐"),
            newColor("96632E", "灰褐色", "橙褐"),
            newColor("43341B", "深褐色", "橙褐"),
            newColor("CA7A2C", "橙褐色", "橙褐"),
            newColor("ECB88A", "淡橙色", "橙褐"),
            newColor("ECB88A", "淡橙色", "橙褐"),
            newColor("B07736", "浅褐色", "橙褐"),
            newColor("967249", "暗黄褐色", "橙褐"),
            newColor("E2943B", "枯叶红褐", "橙褐"),
            newColor("C7802D", "棕黄色", "橙褐"),
            newColor("9B6E23", "褐黄色", "橙褐"),
            newColor("6E552F", "烟熏灰褐色", "橙褐"),
            newColor("EBB471", "浅褐色", "橙褐"),
            newColor("D7B98E", "灰白色", "橙褐"),
            newColor("82663A", "灰褐色", "橙褐"),
            newColor("B68E55", "土黄色", "橙褐"),
            newColor("BC9F77", "米白色", "橙褐"),
            newColor("876633", "黄绿色", "橙褐"),
            newColor("C18A26", "黄褐色", "橙褐"),
            newColor("FFB11B", "金黄色", "橙褐"),
            newColor("D19826", "黄褐色", "橙褐"),
            newColor("DDA52D", "黄褐色", "橙褐"),
            newColor("C99833", "茶褐色", "橙褐"),
            newColor("F9BF45", "蛋黄色", "橙褐"),
            newColor("DCB879", "橡木色", "橙褐"),
            newColor("BA9132", "橡木黄褐", "黄"),
            newColor("E8B647", "玉米黄色", "黄"),
            newColor("F7C242", "黄绿色", "黄"),
            newColor("7D6C46", "土黄色", "黄"),
            newColor("DAC9A6", "蛋壳白色", "黄"),
            newColor("FAD689", "浅黄色", "黄"),
            newColor("D9AB42", "黄褐色", "黄"),
            newColor("F6C555", "橙黄色", "黄"),
            newColor("FFC408", "藤黄色", "黄"),
            newColor("EFBB24", "橙黄色", "黄"),
            newColor("CAAD5F", "黄绿色", "黄"),
            newColor("8D742A", "深褐色", "黄"),
            newColor("B4A582", "暖灰白色", "黄"),
            newColor("877F6C", "冷灰白色", "黄"),
            newColor("897D55", "深茶褐色", "黄"),
            newColor("74673E", "灰褐色", "黄"),
            newColor("A28C37", "菜籽黄色", "黄"),
            newColor("6C6024", "暗绿色", "黄"),
            newColor("867835", "黄绿色", "黄"),
            newColor("62592C", "墨绿色", "黄"),
            newColor("E9CD4C", "山蓝黄", "黄"),
            newColor("F7D94C", "油菜花黄", "黄"),
            newColor("FBE251", "黄柏色", "黄"),
            newColor("D9CD90", "浅黄褐色", "黄"),
            newColor("ADA142", "灰绿色", "黄"),
            newColor("DDD23B", "淡黄色", "黄"),
            newColor("A5A051", "褐灰色", "黄"),
            newColor("BEC23F", "亮黄绿色", "黄"),
            newColor("6C6A2D", "暗黄绿色", "绿"),
            newColor("939650", "黄褐色", "绿"),
            newColor("838A2D", "苔绿色", "绿"),
            newColor("B1B479", "灰黄绿色", "绿"),
            newColor("616138", "灰褐色", "绿"),
            newColor("4B4E2A", "蓝灰色", "绿"),
            newColor("5B622E", "深绿色", "绿"),
            newColor("4D5139", "深褐色", "绿"),
            newColor("89916B", "红褐色", "绿"),
            newColor("90B44B", "亮黄绿色", "绿"),
            newColor("91AD70", "柔黄绿色", "绿"),
            newColor("B5CAA0", "浅绿色", "绿"),
            newColor("646A58", "灰褐色", "绿"),
            newColor("7BA23F", "嫩黄色", "绿"),
            newColor("86C166", "嫩绿色", "绿"),
            newColor("4A593D", "柳煤竹褐绿", "绿"),
            newColor("42602D", "松叶绿", "绿"),
            newColor("516E41", "青丹褐绿", "绿"),
            newColor("91B493", "淡青", "绿"),
            newColor("808F7C", "柳灰", "绿"),
            newColor("1B813E", "深绿色", "绿"),
            newColor("5DAC81", "嫩绿色", "绿"),
            newColor("36563C", "墨绿色", "绿"),
            newColor("227D51", "标准绿色", "绿"),
            newColor("A8D8B9", "淡绿色", "绿"),
            newColor("6A8372", "黄绿色", "绿"),
            newColor("2D6D4B", "灰绿色", "绿"),
            newColor("465D4C", "灰褐色", "绿"),
            newColor("24936E", "铜绿色", "绿"),
            newColor("86A697", "青灰色", "绿"),
            newColor("00896C", "青绿色", "绿"),
            newColor("096148", "墨绿色", "绿"),
            newColor("20604F", "暗绿色", "绿"),
            newColor("0F4C3A", "蓝灰色", "绿"),
            newColor("4F726C", "深褐色", "绿"),
            newColor("00AA90", "蓝绿色", "绿"),
            newColor("69B0AC", "灰绿色", "绿"),
            newColor("26453D", "灰黑色", "绿"),
            newColor("66BAB7", "浅青绿色", "绿"),
            newColor("268785", "青绿色", "绿"),
            newColor("405B55", "蓝灰色", "绿"),
            newColor("305A56", "鲜蓝色", "绿"),
            newColor("78C2C4", "淡蓝色", "青蓝"),
            newColor("376B6D", "深褐色", "青蓝"),
            newColor("A5DEE4", "极淡青色", "青蓝"),
            newColor("77969A", "暗灰色", "青蓝"),
            newColor("6699A1", "青灰色", "青蓝"),
            newColor("81C7D4", "浅蓝色", "青蓝"),
            newColor("33A6B8", "葱青", "青蓝"),
            newColor("0C4842", "灰青", "青蓝"),
            newColor("0D5661", "靛蓝", "青蓝"),
            newColor("0089A7", "亮浅蓝色", "青蓝"),
            newColor("336774", "青灰色", "青蓝"),
            newColor("255359", "蓝灰色", "青蓝"),
            newColor("1E88A8", "青绿色", "青蓝"),
            newColor("566C73", "蓝灰色", "青蓝"),
            newColor("577C8A", "柔淡蓝色", "青蓝"),
            newColor("58B2DC", "天蓝色", "青蓝"),
            newColor("2B5F75", "灰蓝色", "青蓝"),
            newColor("3A8FB7", "浅蓝绿色", "青蓝"),
            newColor("2E5C6E", "深蓝灰色", "青蓝"),
            newColor("006284", "淡青色", "青蓝"),
            newColor("7DB9DE", "淡蓝色", "青蓝"),
            newColor("51A8DD", "群青色", "青蓝"),
            newColor("2EA9DF", "露草蓝", "青蓝"),
            newColor("0B1013", "黑褐色", "青蓝"),
            newColor("0F2540", "深蓝色", "青蓝"),
            newColor("08192D", "铁褐色", "青蓝"),
            newColor("005CAF", "宝蓝色", "青蓝"),
            newColor("0B346E", "深宝蓝", "青蓝"),
            newColor("7B90D2", "红中带绿", "青蓝"),
            newColor("6E75A4", "藤紫灰色", "青蓝"),
            newColor("261E47", "铁灰深蓝", "紫"),
            newColor("113285", "深蓝色", "紫"),
            newColor("4E4F97", "红挂花色", "紫"),
            newColor("211E55", "深紫蓝", "紫"),
            newColor("8B81C3", "紫蓝色", "紫"),
            newColor("70649A", "红蓝调紫", "紫"),
            newColor("9B90C2", "淡紫色", "紫"),
            newColor("8A6BBE", "浅紫蓝色", "紫"),
            newColor("6A4C9C", "紫蓝色", "紫"),
            newColor("8F77B5", "浅紫色", "紫"),
            newColor("533D5B", "深紫色", "紫"),
            newColor("B28FCE", "淡紫色", "紫"),
            newColor("986DB2", "极淡紫色", "紫"),
            newColor("77428D", "蓝调浓紫色", "紫"),
            newColor("3C2F41", "深紫蓝色", "紫"),
            newColor("D4A25D", "黄绿色", "黄"),
            newColor("66327C", "浅紫蓝色", "紫"),
            newColor("592C63", "紫色", "紫"),
            newColor("6F3381", "紫红色", "紫"),
            newColor("574C57", "紫调深褐色", "紫"),
            newColor("B481BB", "红藤", "紫"),
            newColor("3F2B36", "黑红", "紫"),
            newColor("572A3F", "深紫蓝色", "紫"),
            newColor("5E3D50", "灰紫色", "紫"),
            newColor("72636E", "灰褐色", "紫"),
            newColor("622954", "蓝紫色", "紫"),
            newColor("6D2E5B", "葡萄紫", "紫"),
            newColor("C1328E", "牡丹红", "紫"),
            newColor("A8497A", "梅紫", "紫"),
            newColor("562E37", "紫红色", "紫"),
            newColor("E03C8A", "杜鹃红", "紫"),
            newColor("60373E", "紫灰色", "紫"),
            newColor("FCFAF2", "白色", "灰黑"),
            newColor("FFFFFB", "贝壳白", "灰黑"),
            newColor("BDC0BA", "白灰", "灰黑"),
            newColor("91989F", "银灰", "灰黑"),
            newColor("787878", "铅色", "灰黑"),
            newColor("828282", "灰色", "灰黑"),
            newColor("787D7B", "素净浅灰", "灰黑"),
            newColor("707C74", "茶道灰调", "灰黑"),
            newColor("656765", "钝色", "灰黑"),
            newColor("535953", "灰青色", "灰黑"),
            newColor("4F4F48", "灰褐色", "灰黑"),
            newColor("52433D", "紫灰色", "灰黑"),
            newColor("373C38", "蓝灰色", "灰黑"),
            newColor("3A3226", "深红褐", "灰黑"),
            newColor("434343", "炭灰色", "灰黑"),
            newColor("1C1C1C", "墨色", "灰黑"),
            newColor("080808", "墨黑", "灰黑"),
            newColor("0C0C0C", "漆黑", "灰黑"),
    };
}
