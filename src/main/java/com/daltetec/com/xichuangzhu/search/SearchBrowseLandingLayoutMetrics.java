/*
 * Derives browse landing grid sizes from the device class and the window shape. A device counts as
 * wide when either the smallest-width check or WindowSizeHelper reports a tablet. Otherwise the
 * phone values apply: two columns, one today-poetry column and no row groups. On wide devices,
 * "portrait" means the window is not wide-screen per ScreenUtils2, which picks between four and
 * six columns and between two group layouts. Row groups list section ids that share one row, which
 * rowGroupLedBy and isRowGroupMember search in different ways.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.WindowSizeHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 浏览落地页区段的栅格列数与哪些区段为满宽栅格区段。
 * <ul>
 *   <li>手机：两列。</li>
 *   <li>竖屏 pad：四列；横屏 pad：六列。</li>
 * </ul>
 */
public final class SearchBrowseLandingLayoutMetrics {

    /** 藏书折叠时默认展示的行数（列数 × 此值）。 */
    private static final int LIBRARY_COLLAPSED_ROWS = 3;
    /**
     * Read through tileHeightDp, together with the corner radius below.
     */
    private static final int TILE_HEIGHT_DP = 52;
    private static final int TILE_CORNER_DP = 12;
    private static final int PHONE_BROWSE_COLUMNS = 2;
    private static final int TABLET_BROWSE_PORTRAIT_COLUMNS = 4;
    private static final int TABLET_BROWSE_LANDSCAPE_COLUMNS = 6;

    /**
     * Sections in this set are laid out as full-width grids rather than placed in row groups.
     */
    private static final Set<String> FULL_WIDTH_GRID_SECTIONS = new HashSet<>(Arrays.asList(
            "library", "learning", "community", "poetryGames", "poetryTranslation", "aiAssistant"));

    private SearchBrowseLandingLayoutMetrics() {
    }

    /** 浏览页默认栅格列数。 */
    public static int browseColumnCount(Context context) {
        if (!usesWideBrowse(context)) {
            return PHONE_BROWSE_COLUMNS;
        }
        return isPortraitWindow(context) ? TABLET_BROWSE_PORTRAIT_COLUMNS : TABLET_BROWSE_LANDSCAPE_COLUMNS;
    }

    /** pad：同一组内的区块共享同一行；手机返回空列表。 */
    public static List<List<String>> browseSectionRowGroups(Context context) {
        if (!usesWideBrowse(context)) {
            return Collections.emptyList();
        }
        if (isPortraitWindow(context)) {
            // Portrait groups hold at most two sections each.
            return Arrays.asList(
                    Arrays.asList("voiceEval", "exportPrint"),
                    Arrays.asList("dictionary", "calligraphyOrigin"),
                    Arrays.asList("calligraphyPractice", "creationTools"),
                    Arrays.asList("cardMaking")
            );
        }
        // Landscape puts three sections in one row and leaves creationTools on its own.
        return Arrays.asList(
                Arrays.asList("voiceEval", "exportPrint"),
                Arrays.asList("dictionary", "calligraphyOrigin", "calligraphyPractice"),
                Arrays.asList("creationTools"),
                Arrays.asList("cardMaking")
        );
    }

    public static boolean isFullWidthGridSection(String sectionId) {
        return sectionId != null && FULL_WIDTH_GRID_SECTIONS.contains(sectionId);
    }

    public static boolean isPortraitWindow(Context context) {
        // This test applies on phones as well, but callers here consult it only after
        // usesWideBrowse is true.
        return !ScreenUtils2.isWideScreen(context);
    }

    /** 是否属于某个行分组。 */
    public static boolean isRowGroupMember(Context context, String sectionId) {
        if (sectionId == null) {
            return false;
        }
        // Phones get an empty list, so every id is reported as a non-member. The lists are rebuilt
        // on each call.
        for (List<String> group : browseSectionRowGroups(context)) {
            if (group.contains(sectionId)) {
                return true;
            }
        }
        return false;
    }

    /** 藏书折叠态显示的标签数（列数 × {@value #LIBRARY_COLLAPSED_ROWS} 行）。 */
    public static int libraryCollapsedTileCount(Context context) {
        // For example, landscape pad gives 6 × 3 = 18 tiles and phone gives 2 × 3 = 6.
        return browseColumnCount(context) * LIBRARY_COLLAPSED_ROWS;
    }

    /** 今日诗词列数：手机 1 列，竖屏 pad 2 列，横屏 pad 3 列。 */
    public static int todayPoetryColumnCount(Context context) {
        if (!usesWideBrowse(context)) {
            return 1;
        }
        return isPortraitWindow(context) ? 2 : 3;
    }

    /** 天气诗词列数，与今日诗词一致。 */
    public static int poetryWeatherColumnCount(Context context) {
        return todayPoetryColumnCount(context);
    }

    /**
     * 是否按 pad 宽屏布局。
     */
    private static boolean usesWideBrowse(Context context) {
        return ScreenUtils2.isSmallestWidthTablet(context) || WindowSizeHelper.isTabletScreen(context);
    }

    /** 以指定区段 id 开头的分组；无则 {@code null}。 */
    @Nullable
    public static List<String> rowGroupLedBy(Context context, String sectionId) {
        if (sectionId == null) {
            return null;
        }
        for (List<String> group : browseSectionRowGroups(context)) {
            // Only the first id counts. In landscape, "dictionary" returns its three-section
            // group, while "calligraphyOrigin" returns null even though it is a member.
            if (!group.isEmpty() && sectionId.equals(group.get(0))) {
                return group;
            }
        }
        return null;
    }

    public static int tileCornerDp() {
        return TILE_CORNER_DP;
    }

    public static int tileHeightDp() {
        return TILE_HEIGHT_DP;
    }

}
