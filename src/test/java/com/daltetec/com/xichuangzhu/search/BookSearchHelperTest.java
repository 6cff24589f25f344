/*
 * Queries BookSearchHelper against the local LeanCloud server and blocks until its callback
 * delivers results. The shared search helper turns the asynchronous callback into a returned list,
 * pumping the main looper while it waits. The tests then check the matched fields of the seed
 * book.
 */
package com.daltetec.com.xichuangzhu.search;

import com.daltetec.com.xichuangzhu.LocalServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Book search against the local LeanCloud stand-in (seed Book "唐诗三百首" by 蘅塘退士): a title word
 * and an author find the book, a word no book holds finds none, and an empty query answers at once
 * with an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSearchHelperTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /**
     * LeanCloud is set up again on every call; the callback copies its results into out and
     * releases the latch.
     */
    private static List<BookSearchHelper.BookSearchResult> search(String q) throws InterruptedException {
        LeanCloudSetup.init((Application) RuntimeEnvironment.getApplication());
        CountDownLatch latch = new CountDownLatch(1);
        List<BookSearchHelper.BookSearchResult> out = new ArrayList<>();
        BookSearchHelper.search(q, results -> {
            out.addAll(results);
            latch.countDown();
        });
        // The wait is capped at 15 seconds. Each 20 ms slice idles the main looper, because the
        // callback may be posted there and would not run under Robolectric's paused looper. Past
        // the deadline the assertion fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("search answered", System.currentTimeMillis() < end);
        }
        return out;
    }

    @Test
    public void titleWordFindsTheSeedBook() throws Exception {
        List<BookSearchHelper.BookSearchResult> results = search("唐诗");
        assertEquals(1, results.size());
        assertEquals("唐诗三百首", results.get(0).title);
        assertEquals("book00000000000000000001", results.get(0).objectId);
        assertFalse(results.get(0).contentHit);
    }

    @Test
    public void authorFindsTheSeedBook() throws Exception {
        List<BookSearchHelper.BookSearchResult> results = search("蘅塘");
        assertEquals(1, results.size());
        assertEquals("蘅塘退士", results.get(0).author);
    }

    @Test
    public void unknownWordAndEmptyQueryFindNothing() throws Exception {
        assertTrue(search("没有这本书").isEmpty());
        // A query of only spaces must count as empty and still answer with an empty list.
        assertTrue(search("  ").isEmpty());
    }
}
