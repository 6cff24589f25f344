/*
 * Robolectric tests drive the library search's "more" screen and its history screen against local
 * servers that the SERVERS rule starts once for the class. Each "more" test builds
 * LibrarySearchMoreActivity through the more helper with a kind and a keyword. It then either
 * checks the shown text for an expected title or quote, or checks that a blank keyword leaves the
 * list empty after a timed wait. The history test records a query before opening the screen so
 * there is a row to show, then deletes that row by tapping it.
 */
package com.daltetec.com.xichuangzhu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.leancloud.LCQuery;

/**
 * Jobs: the library search's "more" page (LibrarySearchSectionsHelper opens it with kind and
 * keyword) and its history page (SearchHostFragment, BookSearchActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class LibrarySearchScreensTest {

    /**
     * The class rule wraps the whole class, so every test shares the servers on
     * LeanCloudSetup.LOCAL_PORT.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /**
     * The kind and the keyword travel as the "kind" and "keyword" extras, and setup() carries the
     * activity through create, start and resume before it is returned.
     */
    private static LibrarySearchMoreActivity more(String kind, String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibrarySearchMoreActivity.class)
                .putExtra("kind", kind).putExtra("keyword", keyword);
        return Robolectric.buildActivity(LibrarySearchMoreActivity.class, intent).setup().get();
    }

    @Test
    public void moreBooksFindsTheSeedBook() throws Exception {
        Activity a = more(LibrarySearchMoreActivity.KIND_BOOKS, "唐诗");
        assertTrue(Screens.text(a), Screens.shows(a, "唐诗三百首"));
    }

    @Test
    public void moreQuotesFindsTheQuoteOfTheBundledDb() throws Exception {
        Activity a = more(LibrarySearchMoreActivity.KIND_QUOTES, "明月");
        assertTrue(Screens.text(a), Screens.shows(a, "举头望明月"));
    }

    @Test
    public void emptyKeywordLeavesTheListEmpty() throws Exception {
        // a first query warms the client, so an answer to a search sent now would come within the wait below
        LocalServers.sync(() -> LCQuery.getQuery("Book").find());
        // Two spaces make a keyword that is blank once trimmed but not empty, so this is the blank
        // case and not the empty-string case.
        Activity a = more(LibrarySearchMoreActivity.KIND_BOOKS, "  ");
        // a blank word is cleared at once, without a request: no answer fills the list later
        for (int i = 0; i < 40; i++) {
            // Forty rounds of idling the main looper with a 50 ms sleep give about two seconds.
            // Any answer from a background search would reach the looper in that time and fill the
            // adapter, so a count of 0 means no request answered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        RecyclerView list = a.findViewById(R.id.search_more_list);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void historyShowsRecordedQueries() throws Exception {
        // The query is recorded before the activity is built, so the list has a row and
        // history_empty must be GONE.
        LibrarySearchHistory.record(RuntimeEnvironment.getApplication(), "静夜思");
        Activity a = Robolectric.buildActivity(LibrarySearchHistoryActivity.class,
                LibrarySearchHistoryActivity.intent(RuntimeEnvironment.getApplication())).setup().visible().get();
        assertTrue(Screens.text(a), Screens.shows(a, "静夜思"));
        assertEquals(View.GONE, a.findViewById(R.id.history_empty).getVisibility());
        // its row's 删除 forgets it
        Screens.tapWord(a.getWindow().getDecorView(), "删除");
        // The row may be removed after the tap returns, so waitFor polls until 静夜思 is gone from
        // the text instead of checking once.
        assertTrue(Screens.text(a), Screens.waitFor(() -> !Screens.text(a).contains("静夜思")));
    }
}
