/*
 * Robolectric tests that open each book screen with the extras its caller passes, wait for data
 * from the local LeanCloud server, and check what is shown and which activity or dialog a tap
 * brings up. Most tests rely on two helpers: open builds an intent for the activity, copies in any
 * given extras and runs it through setup, and showsText waits for a text, asserts it and tears the
 * activity down. Tests that need a signed-in user log in first and log out in a finally block, so
 * the next test starts signed out. Views are found and tapped by the words they show, through
 * Screens.
 */
package com.daltetec.com.xichuangzhu.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.Screens;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Jobs: the book screens, opened with the extras their callers give, show the seed book
 * 唐诗三百首 (book00000000000000000001) and its chapter 静夜思 from the local LeanCloud server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookScreensTest {
    /**
     * Id of the seed book used by the intro, info, in-book search and buy dialog tests.
     */
    static final String BOOK_ID = "book00000000000000000001";

    /**
     * Applied once around the whole class, so every test here reads from the same local server.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    /**
     * A null extras intent gives an intent with only the component set; otherwise Intent.putExtras
     * copies every extra of the given intent into it.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * The failure message names the activity class, the text sought and all shown text; teardown
     * runs only after the check has passed.
     */
    private static void showsText(ActivityController<? extends Activity> c, String text) throws Exception {
        String shown = Screens.waitForText(c.get(), text);
        assertTrue(c.get().getClass().getSimpleName() + " shows " + text + ":\n" + shown, shown.contains(text));
        c.pause().stop().destroy();
    }

    @Test
    public void bookIntroShowsTheBookOfTheSearchCardAndItsCatalog() throws Exception {
        // SearchCardResultAdapter / SplashActivity: "bookId".
        ActivityController<BookIntroActivity> c = open(BookIntroActivity.class, new Intent().putExtra("bookId", BOOK_ID));
        String shown = Screens.waitForText(c.get(), "唐诗三百首");
        assertTrue(shown, shown.contains("唐诗三百首"));
        // 目录 opens the whole catalog in a sheet
        c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.book_intro_catalog_entry).performClick();
        android.app.Dialog catalog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The catalog rows load after the sheet opens, so their text is polled until it appears.
        assertTrue(catalog != null && Screens.waitFor(() -> Screens.text(catalog.getWindow().getDecorView()).contains("静夜思")));
        catalog.dismiss();
        // 书内搜索 opens the search in the book
        Screens.text(c.get());
        Screens.tapWord(c.get().getWindow().getDecorView(), "书内搜索");
        assertEquals(BookInBookSearchActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().destroy();
    }

    @Test
    public void aFreeChapterOfTheCatalogOpensTheDownloadedBookInTheReader() throws Exception {
        // The catalog row 静夜思 is within the free chapters (the stand-in billing sells nothing):
        // the book's zip (Book.zipFile) is downloaded and unpacked into the book's text file, and
        // the reader (opened for a signed-in reader) shows that chapter's text.
        com.daltetec.com.xichuangzhu.AccountTesting.logInDemo();
        // Logging out in finally keeps a failed assertion from leaving the demo user signed in for
        // the other tests.
        try {
            ActivityController<BookIntroActivity> c = open(BookIntroActivity.class, new Intent().putExtra("bookId", BOOK_ID));
            // The preview rows fill in after the catalog loads; the first of them is 静夜思.
            android.view.ViewGroup rows = c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.book_intro_catalog_preview_container);
            assertTrue(Screens.waitFor(() -> rows.getChildCount() > 0));
            rows.getChildAt(0).performClick();
            org.robolectric.shadows.ShadowActivity intro = org.robolectric.Shadows.shadowOf(c.get());
            // The peek only looks and does not remove, so the poll can run repeatedly; the next
            // line then takes the intent.
            assertTrue("the reader is started", Screens.waitFor(() -> intro.peekNextStartedActivity() != null));
            Intent reader = intro.getNextStartedActivity();
            assertEquals(com.daltetec.com.xichuangzhu.reader.ReadActivity.class.getName(), reader.getComponent().getClassName());
            ActivityController<com.daltetec.com.xichuangzhu.reader.ReadActivity> r =
                    Robolectric.buildActivity(com.daltetec.com.xichuangzhu.reader.ReadActivity.class, reader).setup();
            // The reader keeps its page loader in a private field, so reflection is the only way
            // the test reaches the chapter text and titles.
            java.lang.reflect.Field f = com.daltetec.com.xichuangzhu.reader.ReadActivity.class.getDeclaredField("pageController");
            f.setAccessible(true);
            com.fenrerex.reader.page.PageLoader pages = (com.fenrerex.reader.page.PageLoader) f.get(r.get());
            // The page text stays null until the unpacked chapter is loaded, hence the null check
            // before contains.
            assertTrue(Screens.waitFor(() -> pages.getPageText() != null && pages.getPageText().contains("床前明月光")));
            assertTrue(pages.getChapters().get(0).getTitle().contains("静夜思"));
            r.pause().stop().destroy();
            c.pause().stop().destroy();
        } finally {
            com.daltetec.com.xichuangzhu.AccountTesting.logOut();
        }
    }

    /**
     * The qualifiers fix the screen's width, height and density for this test alone.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void unlockSheetsSetTabListsTheBooksOfTheSet() throws Exception {
        // 解锁全部章节 opens the price sheet; its 电子书 tab (the book's set 唐诗选本) lists the set's books
        com.daltetec.com.xichuangzhu.AccountTesting.logInDemo();
        try {
            ActivityController<BookIntroActivity> c = open(BookIntroActivity.class, new Intent().putExtra("bookId", BOOK_ID));
            android.widget.TextView unlock = c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.book_intro_primary_action);
            // the button turns to 解锁全部章节 once the purchase check has answered
            assertTrue(Screens.waitFor(() -> unlock.isShown() && "解锁全部章节".contentEquals(unlock.getText())));
            unlock.performClick();
            android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            sheet.findViewById(com.daltetec.com.xichuangzhu.R.id.ebookTab).performClick();
            android.view.View root = sheet.getWindow().getDecorView();
            // The expected string matches the set name, the count, the book title and its chapter
            // count in that order, each followed by a newline, so any reordering or missing line
            // fails.
            boolean listed = Screens.waitFor(() -> Screens.text(root).contains("唐诗选本\n共 1 本书\n《唐诗三百首》\n1篇\n"));
            assertTrue(Screens.text(root), listed);
            // its buy button says 购买书籍 in white on the app's red, as the app's other main buttons
            android.widget.TextView buy = Screens.find(root, "购买书籍");
            assertTrue(Screens.text(root), buy != null && buy.getBackgroundTintList().getDefaultColor() == 0xFFB5473A
                    && buy.getCurrentTextColor() == 0xFFFFFFFF);
            c.pause().stop().destroy();
        } finally {
            com.daltetec.com.xichuangzhu.AccountTesting.logOut();
        }
    }

    @Test
    public void bookInfoShowsTheBookAndItsPrice() throws Exception {
        ActivityController<BookInfoActivity> c = open(BookInfoActivity.class, new Intent().putExtra("bookId", BOOK_ID));
        String shown = Screens.waitForText(c.get(), "唐诗三百首");
        // The price line contains the one-year label and an amount of zero.
        assertTrue(shown, shown.contains("唐诗三百首") && shown.contains("购买一年 • ¥0.00"));
        c.pause().stop().destroy();
    }

    /** PoetryAppreciationView / XFSpeechActivity: the article ids, key, title, position, workId. */
    private static ActivityController<BookArticleActivity> openArticle() {
        // A single article id, so position 0 is the only valid position.
        return open(BookArticleActivity.class, new Intent()
                .putStringArrayListExtra("articleIds", new ArrayList<>(Arrays.asList("bart00000000000000000001")))
                .putExtra("key", "")
                .putExtra("title", "唐诗三百首")
                .putExtra("position", 0)
                .putExtra("workId", "work00000000000000000001"));
    }

    @Test
    public void bookArticleShowsTheChapterAndItsBook() throws Exception {
        ActivityController<BookArticleActivity> c = openArticle();
        // the chapter, and under it the card of its book: the press and the chapter count
        String shown = Screens.waitForText(c.get(), "中华书局 • 1篇");
        assertTrue(shown, shown.contains("床前明月光") && shown.contains("中华书局 • 1篇"));
        // the menu button 字体 opens the text menu (font, size)
        c.visible();
        Screens.text(c.get());
        Screens.tapWord(c.get().getWindow().getDecorView(), "字体");
        // The lambda cannot assign to a local variable, so the popup is fetched a second time once
        // it exists.
        Screens.waitFor(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        String items = Screens.text(menu.getContentView());
        assertTrue(items, items.contains("字号") && items.contains("切换字体"));
        c.pause().stop().destroy();
    }

    @Test
    public void bookArticleInTraditionalTextShowsItsBooksTraditionalPress() throws Exception {
        // The text mode is set on the application instance and so outlasts this test; the finally
        // block sets it back to "1".
        com.daltetec.com.xichuangzhu.XichuangzhuApplication.getInstance().setTextMode("2");
        try {
            ActivityController<BookArticleActivity> c = openArticle();
            String shown = Screens.waitForText(c.get(), "中華書局 • 1篇");
            assertTrue(shown, shown.contains("中華書局 • 1篇"));
            c.pause().stop().destroy();
        } finally {
            com.daltetec.com.xichuangzhu.XichuangzhuApplication.getInstance().setTextMode("1");
        }
    }

    @Test
    public void theArticlesBuyOffersTheCoinPayWhichItsCloseShuts() throws Exception {
        com.daltetec.com.xichuangzhu.AccountTesting.logInDemo();
        try {
            ActivityController<BookArticleActivity> c = openArticle();
            Screens.waitForText(c.get(), "购买书籍");
            Screens.tapWord(c.get().getWindow().getDecorView(), "购买书籍");
            Screens.settle();
            // the price sheet's 购买书籍 goes on to this flavor's pay dialog, whose 关闭 shuts it
            assertTrue(Screens.waitFor(() -> Screens.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "购买书籍") != null));
            android.app.Dialog price = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            Screens.tapWord(price.getWindow().getDecorView(), "购买书籍");
            Screens.settle();
            // Taking the price sheet's 购买书籍 opens a new dialog, which becomes the latest one.
            android.app.Dialog pay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(String.valueOf(pay), pay instanceof CoinPayDialog && pay.isShowing());
            Screens.tapWord(pay.getWindow().getDecorView(), "关闭");
            assertTrue(!pay.isShowing());
            c.pause().stop().destroy();
        } finally {
            com.daltetec.com.xichuangzhu.AccountTesting.logOut();
        }
    }

    @Test
    public void myBooksSaysNoBookIsBoughtYet() throws Exception {
        // FragmentMy: no extras. The stand-in billing sells nothing, so the list is empty.
        ActivityController<MyBooksActivity> c = open(MyBooksActivity.class, null);
        Screens.waitForText(c.get(), "您还未购买书籍");
        // the hint stands in the middle of the page, not at its top edge
        int[] at = new int[2];
        android.widget.TextView hint = Screens.find(c.get().getWindow().getDecorView(), "您还未购买书籍");
        hint.getLocationInWindow(at);
        // The middle of the hint's first line in window pixels: its top in the window, plus half
        // the first line's span, plus the top padding. For example, a top of 900, a line from 0 to
        // 50 and padding of 10 give 900 + 25 + 10 = 935, which is above 2200 / 3 = 733, so the
        // check passes.
        int middle = at[1] + (hint.getLayout().getLineTop(0) + hint.getLayout().getLineBottom(0)) / 2 + hint.getTotalPaddingTop();
        assertTrue("hint at " + middle, middle > 2200 / 3);
        c.pause().stop().destroy();
    }

    @Test
    public void bookSearchFindsTheBookByItsTitle() throws Exception {
        // LibraryBookAllBinder: the query and the tab.
        ActivityController<BookSearchActivity> c = open(BookSearchActivity.class, new Intent()
                .putExtra(BookSearchActivity.EXTRA_QUERY, "唐诗").putExtra(BookSearchActivity.EXTRA_TAB, 0));
        // The results have to be shown before 返回 is tapped, so that the tap lands on the real
        // search screen.
        Screens.waitForText(c.get(), "唐诗三百首");
        // 返回 (the word under the search field's dot) leaves the search
        Screens.tapWord(c.get().getWindow().getDecorView(), "返回");
        // Finishing does not clear the views, so showsText below can still read the result and
        // then tear the activity down.
        assertTrue(c.get().isFinishing());
        showsText(c, "唐诗三百首");
    }

    @Test
    public void bookCollectionShowsItsBooks() throws Exception {
        // BookIntroActivity / BookSearchActivity: "collectionId".
        showsText(open(BookCollectionActivity.class, new Intent().putExtra("collectionId", "bcol00000000000000000001")), "唐诗选本");
    }

    @Test
    public void bookTagListShowsTheBooksOfTheTag() throws Exception {
        // SearchBrowseRouter: BookTagListActivity.start(context, tagName, tagId, categoryId).
        Intent extras = new Intent().putExtra("tagName", "经部").putExtra("tagId", "btag00000000000000000001")
                .putExtra("categoryId", "bcat00000000000000000001");
        // 论语 is expected in this tag's list, not the seed book.
        showsText(open(BookTagListActivity.class, extras), "论语");
    }

    /** 论语's page shows the tag the book names, 经部; a tap on it lists that tag's books. */
    @Test
    public void bookIntroShowsItsTagWhichListsItsBooks() throws Exception {
        // The second seed book, 论语, whose intro names the tag 经部.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookIntroActivity.class).putExtra("bookId", "book00000000000000000002");
        BookIntroActivity intro = Robolectric.buildActivity(BookIntroActivity.class, intent).setup().visible().get();
        Screens.showsSoon(intro, "经部");
        Screens.tapWord(intro.getWindow().getDecorView(), "经部");
        // The intent started by the intro is used to build the tag list, so the test checks the
        // extras the intro really sends rather than hand-written ones.
        showsText(Robolectric.buildActivity(BookTagListActivity.class, org.robolectric.Shadows.shadowOf(intro).getNextStartedActivity()).setup(), "论语");
    }

    @Test
    public void searchInTheBookFindsItsChapter() throws Exception {
        // BookIntroActivity.openBookSearch: the book id, whether bought, no local file, the catalog titles.
        ActivityController<BookInBookSearchActivity> c = open(BookInBookSearchActivity.class, new Intent()
                .putExtra(BookInBookSearchActivity.EXTRA_BOOK_ID, BOOK_ID)
                .putExtra(BookInBookSearchActivity.EXTRA_HAS_BOUGHT, false)
                .putStringArrayListExtra(BookInBookSearchActivity.EXTRA_CHAPTER_TITLES, new ArrayList<>(Arrays.asList("静夜思"))));
        androidx.recyclerview.widget.RecyclerView results = c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.rv_search_results);
        android.widget.EditText input = c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.et_search);
        // A word of the chapter's text (not of its title): the server's searchBookContent finds it.
        input.setText("明月");
        // This sends the keyboard's search action, the same path a person takes by pressing search
        // on the keyboard.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The adapter can be null before the first response, so it is checked before its item
        // count is read.
        assertTrue("results: " + Screens.text(c.get()), Screens.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0));
        String shown = Screens.waitForText(c.get(), "床前明月光");
        assertTrue(shown, shown.contains("床前明月光"));
        c.pause().stop().destroy();
    }

    @Test
    public void buyDialogShowsThePriceAndSwitchesThePayWay() throws Exception {
        // BookInfoActivity.showBuyOptions (buy one year): the book's JSON.
        com.daltetec.com.xichuangzhu.model.Book book = LocalServers.sync(() -> cn.leancloud.LCQuery.getQuery(com.daltetec.com.xichuangzhu.model.Book.class).get(BOOK_ID));
        ActivityController<BookBuyDialog> c = open(BookBuyDialog.class, new Intent().putExtra("book", book.toString()));
        BookBuyDialog dialog = c.get();
        // The expected cost comes from the same formatMoney helper, so the test follows whatever
        // format that helper produces.
        assertEquals(com.daltetec.com.xichuangzhu.utils.CommonUtils2.formatMoney(book.getPrice()),
                ((android.widget.TextView) dialog.findViewById(com.daltetec.com.xichuangzhu.R.id.tv_cost)).getText().toString());
        // The first pay way starts selected when the dialog opens.
        assertTrue(dialog.findViewById(com.daltetec.com.xichuangzhu.R.id.iv_wechat_check).isSelected());
        // the row a person taps: the one that reads 支付宝支付
        Screens.clickable(Screens.find(dialog.getWindow().getDecorView(), "支付宝支付")).performClick();
        assertTrue(dialog.findViewById(com.daltetec.com.xichuangzhu.R.id.iv_alipay_check).isSelected());
        // Choosing the second way clears the first, so exactly one stays selected.
        assertTrue(!dialog.findViewById(com.daltetec.com.xichuangzhu.R.id.iv_wechat_check).isSelected());
        c.pause().stop().destroy();
    }

    @Test
    public void booksMoreShowsItsTabsAndBooks() throws Exception {
        // SplashActivity, the quick-settings tile, SearchBrowseRouter: no extras. The first page
        // (BoosCategroiesFragment) opens on the gallery: each collection with its name, press,
        // book count and its books' covers.
        ActivityController<BooksMoreActivity> c = open(BooksMoreActivity.class, null);
        String shown = Screens.waitForText(c.get(), "唐诗选本");
        assertTrue(shown, shown.contains("精选书籍") && shown.contains("书单") && shown.contains("唐诗选本")
                && shown.contains("本地书局") && shown.contains("查看书单 • 1本书"));
        android.view.ViewGroup covers = c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.covers_layout);
        // Index 0 of covers_layout is the cover of the set's only book.
        android.widget.ImageView cover = (android.widget.ImageView) covers.getChildAt(0);
        // The image loads asynchronously, so both a drawable and a laid-out height are polled for.
        assertTrue("the book's cover is shown", Screens.waitFor(() -> cover.getDrawable() != null && cover.getHeight() > 0));
        c.pause().stop().destroy();
    }

    @Test
    public void booksMoreOpenedAtMyBooksShowsThatPageAndTab() throws Exception {
        // RecordBookView: "position" 1, the user's own books.
        ActivityController<BooksMoreActivity> c = open(BooksMoreActivity.class, new Intent().putExtra("position", 1));
        androidx.viewpager.widget.ViewPager pager = c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.viewPager);
        // "position" 1 chooses the pager's second page, and the right tab is selected to match.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.tabRight).isSelected());
        c.pause().stop().destroy();
    }

    @Test
    public void theCatalogSheetsCloseShutsItAndOpensNoChapter() throws Exception {
        ActivityController<BookIntroActivity> c = open(BookIntroActivity.class, new Intent().putExtra("bookId", BOOK_ID));
        Screens.waitForText(c.get(), "唐诗三百首");
        c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.book_intro_catalog_entry).performClick();
        android.app.Dialog catalog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(catalog != null && Screens.waitFor(() -> Screens.text(catalog.getWindow().getDecorView()).contains("静夜思")));
        // The catalog is shut through its 关闭 word and not through dismiss, which tests the sheet's
        // own close path.
        Screens.tapWord(catalog.getWindow().getDecorView(), "关闭");
        Screens.settle();
        assertTrue(!catalog.isShowing());
        // peek leaves the queue unchanged, and null means no chapter or reader was started by
        // closing the sheet.
        assertTrue(org.robolectric.Shadows.shadowOf(c.get()).peekNextStartedActivity() == null);
        c.pause().stop().destroy();
    }
}
