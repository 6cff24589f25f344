/*
 * Opens each quote screen with the extras its caller puts on the intent and checks what it shows
 * and where its rows sit. All tests share the class-level local servers. Some build their extras
 * from the bundled database through the DAOs. One signs in first so the pager's settings menu can
 * be reached, and signs out before asserting. assertFollows compares the window positions of two
 * views and is used for the row-layout checks.
 */
package com.daltetec.com.xichuangzhu.poetry;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.List;

/** Quote screens, opened with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h733dp-xxhdpi")
public class PoetryQuoteScreensTest {

    /**
     * As a class rule this wraps the whole class once rather than each test, so every test here
     * runs against the same servers on port 8900.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    @Test
    public void quoteCardShowsQuote() throws Exception {
        // PoetryDetailFragment / AddQuoteActivity: a Review under "QuotesAct"
        Review review = new Review();
        review.setTitle("静夜思");
        review.setAuthor("李白");
        review.setQuote("举头望明月，低头思故乡。");
        // The review travels as an extra under the key "QuotesAct", the same key the screen's
        // callers use.
        QuotesAct a = Screens.open(QuotesAct.class,
                Screens.intent(QuotesAct.class).putExtra("QuotesAct", review));
        // the card draws title and quote as vertical columns (title, then the quote's lines)
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> {
            // The pager may have no page yet while polling, so a zero child count yields null
            // instead of failing on getChildAt(0).
            ViewGroup pager = a.findViewById(R.id.quote_card_pager);
            LinearLayout columns = pager.getChildCount() == 0 ? null
                    : pager.getChildAt(0).findViewById(R.id.vertical_quotes);
            // Two or more children means the title column plus at least one column of the quote's
            // lines.
            return columns != null && columns.getChildCount() >= 2;
        }));
        // the pager takes the screen, so the card's columns (drawn text, no TextView) are seen
        com.daltetec.com.xichuangzhu.Screens.text(a);
        ViewGroup pager = a.findViewById(R.id.quote_card_pager);
        assertTrue(pager.getHeight() > 0 && pager.getChildAt(0).findViewById(R.id.vertical_quotes).getHeight() > 0);
    }

    @Test
    public void quotePagerShowsWorkQuotes() throws Exception {
        // PoetryDetailFragment.setupReviews: the work's reviews from the bundled database
        List<Review> reviews = new CollectionDao(RuntimeEnvironment.getApplication()).getReviewsByWorkId(1);
        QuoteVpActivity a = Screens.open(QuoteVpActivity.class, Screens.intent(QuoteVpActivity.class)
                .putExtra("reviewList", (Serializable) reviews).putExtra("position", 0));
        Screens.assertShows(a, "举头望明月");
    }

    @Test
    public void quotePagerSettingsMenuShowsItsRows() throws Exception {
        // the pager's settings button (a signed-in reader): the menu of calendar, share, font and copy rows
        LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        List<Review> reviews = new CollectionDao(RuntimeEnvironment.getApplication()).getReviewsByWorkId(1);
        QuoteVpActivity a = Screens.open(QuoteVpActivity.class, Screens.intent(QuoteVpActivity.class)
                .putExtra("reviewList", (Serializable) reviews).putExtra("position", 0));
        Screens.assertShows(a, "举头望明月");
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "设置");
        com.daltetec.com.xichuangzhu.Screens.settle();
        // the menu is the newest window (a PopupWindow shown at a location)
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(windows);
        // The newest root is last in the list, so this is the menu opened by the tap just above.
        android.view.View menu = (android.view.View) roots.get(roots.size() - 1);
        String shown = com.daltetec.com.xichuangzhu.Screens.text(menu);
        // Signing out before the assertion keeps a failure from leaving the user signed in. The
        // assertion message is the menu's text, so a failure prints what was shown.
        cn.leancloud.LCUser.logOut();
        assertTrue(shown, shown.contains("诗词日历") && shown.contains("复制文字"));
    }

    @Test
    public void authorQuotes() throws Exception {
        // PoetryAuthorAct: the local author id and name
        AuthorQuoteActivity a = Screens.open(AuthorQuoteActivity.class, Screens.intent(AuthorQuoteActivity.class)
                .putExtra("authorId", "1").putExtra("authorName", "李白"));
        Screens.assertShows(a, "举头望明月", "飞流直下三千尺");
        // a quote row: its source line follows the quote, with no blank lines between them
        assertFollows(a, R.id.item_title, R.id.item_content);
    }

    /** The first row's line below starts within one line of the line above: no blank lines between them. */
    static void assertFollows(android.app.Activity a, int above, int below) {
        android.view.View top = a.findViewById(above);
        int[] t = new int[2], b = new int[2];
        top.getLocationInWindow(t);
        a.findViewById(below).getLocationInWindow(b);
        // Passes when the gap between the two views is under one line height. For example, top at
        // y 100 with height 40 and below at y 150 gives a gap of 10, which passes; below at y 200
        // gives 60, which fails.
        assertTrue(b[1] - t[1] - top.getHeight() < top.getHeight());
    }

    @Test
    public void dynastyAndKindQuotes() throws Exception {
        DynastyQuotesActivity dynasty = Screens.open(DynastyQuotesActivity.class,
                Screens.intent(DynastyQuotesActivity.class).putExtra(DynastyQuotesActivity.EXTRA_DYNASTY, "唐"));
        Screens.assertShows(dynasty, "春眠不觉晓");
        assertFollows(dynasty, R.id.tvQV, R.id.tvQVSource);
        CollectionKindQuotesActivity kind = Screens.open(CollectionKindQuotesActivity.class,
                Screens.intent(CollectionKindQuotesActivity.class)
                        .putExtra(CollectionKindQuotesActivity.EXTRA_KIND_ID, "2")
                        .putExtra(CollectionKindQuotesActivity.EXTRA_KIND_NAME, "名句"));
        Screens.assertShows(kind, "欲穷千里目");
        // its 搜索 opens the search of the kind's quotes
        com.daltetec.com.xichuangzhu.Screens.tapWord(kind.getWindow().getDecorView(), "搜索");
        // The tap only records the started intent under Robolectric, so the target is checked by
        // its component's class name.
        assertTrue(org.robolectric.Shadows.shadowOf(kind).getNextStartedActivity().getComponent().getClassName()
                .equals(CollectionKindQuotesSearchActivity.class.getName()));
        int[] at = new int[2];
        kind.findViewById(R.id.tv_quote).getLocationInWindow(at);
        // An x position of 0 would mean the quote text starts flush against the window's left
        // edge.
        assertTrue("the quote is set in from the edge", at[0] > 0);
    }

    @Test
    public void collectionQuoteBecomesReviewWithItsWork() throws Exception {
        // QuotesDao: a collection's quotes from the bundled database, each made into a Review
        List<com.daltetec.com.xichuangzhu.poetry.model.CollectionQuote> quotes =
                new com.daltetec.com.xichuangzhu.poetry.dao.QuotesDao(RuntimeEnvironment.getApplication()).findQuotesByCollection("3");
        // This assumes collection "3" has at least one quote; an empty list throws
        // IndexOutOfBoundsException here.
        Review review = quotes.get(0).toReview();
        org.junit.Assert.assertEquals("举头望明月，低头思故乡。", review.getQuote());
        org.junit.Assert.assertEquals("静夜思", review.getWork());
    }

    @Test
    public void quoteSearchesFindTyped() throws Exception {
        // AuthorQuoteActivity / DynastyQuotesActivity / CollectionKindQuotesActivity search buttons
        AuthorQuotesSearchActivity author = Screens.open(AuthorQuotesSearchActivity.class,
                Screens.intent(AuthorQuotesSearchActivity.class).putExtra(AuthorQuotesSearchActivity.EXTRA_AUTHOR_ID, "1"));
        ((EditText) author.findViewById(R.id.et_search_author_quote)).setText("银河");
        Screens.assertShows(author, "飞流直下三千尺");
        DynastyQuotesSearchActivity dynasty = Screens.open(DynastyQuotesSearchActivity.class,
                Screens.intent(DynastyQuotesSearchActivity.class).putExtra(DynastyQuotesSearchActivity.EXTRA_DYNASTY, "唐"));
        ((EditText) dynasty.findViewById(R.id.filter_input)).setText("春眠");
        // The typed text matches the start of a quote, and the check is for the line that follows
        // it.
        Screens.assertShows(dynasty, "处处闻啼鸟");
        CollectionKindQuotesSearchActivity kind = Screens.open(CollectionKindQuotesSearchActivity.class,
                Screens.intent(CollectionKindQuotesSearchActivity.class).putExtra(CollectionKindQuotesSearchActivity.KIND_ID, "2"));
        ((EditText) kind.findViewById(R.id.channel_search_input)).setText("千里");
        Screens.assertShows(kind, "更上一层楼");
    }
}
