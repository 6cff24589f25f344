/*
 * Unit tests for the stored order and hidden set of the browse landing's sections, and for the
 * library genre tiles that SearchBrowseRouter turns into works filters. The first test reads the
 * defaults, saves a changed order and a changed enabled set, then reads them back through
 * loadOrder and visibleSections. The second test checks the 词 tile's destination and kind codes,
 * and checks that the router's filter keeps every tile.
 */
package com.daltetec.com.xichuangzhu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The browse landing's sections: every section shown by default, a saved order and hidden set come
 * back, and the library genre tiles open the works hub filtered by kind or dynasty.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchBrowseSectionOrderHelperTest {

    @Test
    public void savedOrderAndHiddenSectionsComeBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        // With nothing saved, the default order starts with library and every key in it is
        // enabled.
        List<String> order = SearchBrowseSectionOrderHelper.loadOrder(ctx);
        assertEquals("library", order.get(0));
        assertTrue(SearchBrowseSectionOrderHelper.loadEnabledKeys(ctx).containsAll(order));

        // For example, community is moved from its default place to index 0. Then library is
        // dropped from the enabled set before both are saved.
        List<String> moved = new ArrayList<>(order);
        moved.remove("community");
        moved.add(0, "community");
        HashSet<String> enabled = new HashSet<>(order);
        enabled.remove("library");
        SearchBrowseSectionOrderHelper.save(ctx, moved, enabled);

        assertEquals(moved, SearchBrowseSectionOrderHelper.loadOrder(ctx));
        // visibleSections must follow the saved order and leave out library, which is not in the
        // enabled set.
        List<SearchBrowseModels.Section> visible = SearchBrowseSectionOrderHelper.visibleSections(ctx);
        assertEquals("community", visible.get(0).sectionId);
        for (SearchBrowseModels.Section s : visible) {
            assertFalse("library hidden", "library".equals(s.sectionId));
        }
    }

    @Test
    public void genreTilesFilterTheWorksHub() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<SearchBrowseModels.Tile> tiles = SearchBrowseSectionOrderHelper.libraryGenreTiles(ctx);
        // Index 1 is the 词 tile, and resolveKindCodes turns its payload into ["ci"].
        SearchBrowseModels.Tile ci = tiles.get(1);
        assertEquals("词", ci.title);
        assertEquals("worksFilter", ci.destination);
        assertEquals(Arrays.asList("ci"), SearchBrowseRouter.resolveKindCodes(ci.payload.kindCodes));
        // Equal sizes mean filterSupported dropped none of the genre tiles.
        assertEquals(tiles.size(), SearchBrowseRouter.filterSupported(tiles).size());
    }
}
