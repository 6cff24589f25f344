/*
 * Robolectric tests open each browse hub with the intent extras that choose its content, then read
 * the laid-out text against the bundled database. They cover the dynasties list, the authors hub
 * and its title, one author's works, and the works of a single genre kind. Filters go in as the
 * string-array-list extras authorNames, dynasties and kindCodes. The works tests check both what
 * must show and what must be absent, so a filter that is ignored still fails. One set of local
 * servers from the class rule serves all the tests.
 */
package com.daltetec.com.xichuangzhu.search;

import static com.daltetec.com.xichuangzhu.Screens.intent;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.fragment.FragmentAuthorLibrary;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Jobs: the browse hubs that SearchBrowseRouter and the library widget open (by author, by dynasty,
 * works of a book or an author), each shown with the works, authors and dynasties of the bundled DB.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchBrowseHubsTest {

    /**
     * One server setup on LeanCloudSetup.LOCAL_PORT spans the whole class rather than each test.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /**
     * The generic return gives callers the concrete activity type. The authors hub test needs this
     * to reach getSupportFragmentManager.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void dynastiesHubListsTheDynasties() throws Exception {
        Activity a = open(SearchBrowseDynastiesHubActivity.class, intent(SearchBrowseDynastiesHubActivity.class));
        assertTrue(Screens.text(a), Screens.shows(a, "宋"));
    }

    @Test
    public void authorsHubShowsTheAuthorLibraryWithItsTitle() throws Exception {
        SearchBrowseAuthorsHubActivity a = open(SearchBrowseAuthorsHubActivity.class,
                intent(SearchBrowseAuthorsHubActivity.class).putExtra("title", "按作者"));
        // The container must hold a FragmentAuthorLibrary in particular, and 唐 must then appear in
        // the shown text.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.authors_fragment_container)
                instanceof FragmentAuthorLibrary);
        assertTrue(Screens.text(a), Screens.shows(a, "唐"));
        // The "title" extra must appear as visible text on the hub.
        assertTrue(Screens.text(a).contains("按作者"));
    }

    @Test
    public void worksHubOfAnAuthorListsItsWorks() throws Exception {
        Activity a = open(SearchBrowseWorksHubActivity.class, intent(SearchBrowseWorksHubActivity.class)
                .putExtra("title", "李白")
                .putStringArrayListExtra("authorNames", new ArrayList<>(Arrays.asList("李白"))));
        assertTrue(Screens.text(a), Screens.shows(a, "望庐山瀑布"));
        assertTrue(Screens.text(a).contains("静夜思"));
        // 春晓 must be absent, so a hub that ignored authorNames and listed every work would fail
        // here.
        assertTrue(!Screens.text(a).contains("春晓"));
    }

    @Test
    public void worksHubOfAKindListsThatKindOnly() throws Exception {
        // the genre tiles 曲 / 赋 / 文 (SearchBrowseRouter.openWorksFilter): each kind's bundled work, no poem
        for (String[] kind : new String[][]{{"qu", "天净沙·秋思"}, {"fu", "前赤壁赋"}, {"wen", "陋室铭"}}) {
            // Empty dynasties and authorNames lists leave kindCodes as the only filter. Each pass
            // opens a new activity: for example {"qu", "天净沙·秋思"} sends kindCodes ["qu"] and
            // expects that title.
            Activity a = open(SearchBrowseWorksHubActivity.class, intent(SearchBrowseWorksHubActivity.class)
                    .putStringArrayListExtra("dynasties", new ArrayList<>())
                    .putStringArrayListExtra("kindCodes", new ArrayList<>(Arrays.asList(kind[0])))
                    .putStringArrayListExtra("authorNames", new ArrayList<>()));
            assertTrue(Screens.text(a), Screens.shows(a, kind[1]));
            // 静夜思 is a poem of the bundled DB, so it must not show under any of the three kinds.
            assertTrue(Screens.text(a), !Screens.text(a).contains("静夜思"));
        }
    }
}
