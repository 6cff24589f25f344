package com.daltetec.com.xichuangzhu.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.reader.prefs.ReaderPrefs;
import app.reader.prefs.ThemeColors;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.books.BookOpener;
import com.daltetec.com.xichuangzhu.model.Book;
import com.fenrerex.reader.page.ChapterItem;
import com.fenrerex.reader.page.PageLoader;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import cn.leancloud.LCFile;
import cn.leancloud.LCUser;

/**
 * Job: the book reader. A bought book whose file is already downloaded (the text file the reader
 * keeps under the book folder, named by the encoded title) opens, through BookOpener as the book
 * page opens it, in ReadActivity, which shows the book's title and splits it into its chapters; a
 * selection on its page opens the action popup, whose 复制 copies the selected words; its sheet (目录)
 * shows under 大纲 the book's outline, one card a section, as the AI stand-in streams it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    @After
    public void logOut() {
        LCUser.logOut();
    }

    @Test
    public void downloadedBookOpensInTheReaderWithItsChapters() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Book book = new Book();
        book.setObjectId("book00000000000000000001");
        book.put("title", "唐诗三百首");
        book.put("zipFile", new LCFile("tangshi.zip", "http://127.0.0.1:8900/files/tangshi.zip", null));
        File file = new File(ReaderUtils.getBookDir(), ReaderUtils.encodeFileName("唐诗三百首"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("第1章静夜思＊【唐】 李白＃work00000000000000000001＠shi\n"
                + "床前明月光，疑是地上霜。＊\n举头望明月，低头思故乡。＊\n\n"
                + "第2章登鹳雀楼＊【唐】 王之涣＃work00000000000000000003＠shi\n"
                + "白日依山尽，黄河入海流。＊\n欲穷千里目，更上一层楼。＊\n\n").getBytes(StandardCharsets.UTF_8));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookOpener.openBook(host, book, true, -1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("the reader is started", intent);
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        String shown = Screens.waitForText(c.get(), "唐诗三百首");
        assertTrue(shown, shown.contains("唐诗三百首"));
        // the bars name their controls: back and more above, catalog, search and the two panels below, and 朗读 floats over the page
        for (String word : new String[] {"返回", "更多", "目录", "书内搜索", "字号", "设置", "朗读"}) {
            assertNotNull(word + " in: " + shown, Screens.find(c.get().getWindow().getDecorView(), word));
        }
        Field f = ReadActivity.class.getDeclaredField("pageController");
        f.setAccessible(true);
        PageLoader loader = (PageLoader) f.get(c.get());
        Screens.waitFor(() -> loader.getChapters() != null && loader.getChapters().size() == 2);
        List<ChapterItem> chapters = loader.getChapters();
        assertEquals(2, chapters.size());
        assertTrue(chapters.get(0).getTitle(), chapters.get(0).getTitle().contains("静夜思"));
        // the 创作 button floats over the page only once the bars come up over a page of a work
        assertEquals(View.GONE, c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.tv_toolbar_book_info).getVisibility());
        assertTrue(Screens.text(c.get()), !Screens.text(c.get()).contains("创作"));

        // a selection on the page opens the action popup (the page's onSelectionMade); 复制 copies it
        DictionaryPopupHelper.showWithOffsets(c.get(), "明月", "work00000000000000000001", 200, 400, 600);
        View popup = shadowOf(c.get().getApplication()).getLatestPopupWindow().getContentView();
        Screens.waitFor(() -> Screens.find(popup, "复制") != null);
        assertTrue(Screens.text(popup), Screens.text(popup).contains("释义") && Screens.text(popup).contains("制作"));
        Screens.find(popup, "复制").performClick();
        ClipboardManager clip = (ClipboardManager) c.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明月", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // the settings panel shows its five paper colours beside the paper images
        tap(c.get(), "设置");
        Screens.settle();
        View black = c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.tv_paper_black);
        assertTrue(black != null && black.isShown() && black.getWidth() > 0);
        assertTrue(Screens.text(c.get()).contains("默认"));
        // and each paper image after 默认 shows its picture
        android.widget.LinearLayout papers = c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.row_paper_images);
        View paper = ((android.view.ViewGroup) papers.getChildAt(papers.getChildCount() - 1)).getChildAt(0);
        assertTrue(((android.widget.ImageView) paper).getDrawable() != null && ((android.widget.ImageView) paper).getColorFilter() == null);
        // 首行缩进 opens the indent panel in the settings' place; 缩进两字 saves the choice and shows 段间距
        tap(c.get(), "首行缩进");
        tap(c.get(), "缩进两字");
        assertTrue(app.reader.prefs.ReaderPrefs.isFirstLineIndent(c.get()));
        assertTrue(Screens.text(c.get()), Screens.text(c.get()).contains("段间距") && !Screens.text(c.get()).contains("默认"));
        c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.reader_sub_panel_back).performClick();
        tap(c.get(), "目录");
        assertNotNull(Screens.text(c.get()), Screens.find(c.get().getWindow().getDecorView(), "搜索"));
        c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.panel_comment).performClick();
        Screens.showsSoon(c.get(), "阅读建议");
        c.pause().stop().destroy();
    }

    /** A text size set in the reader (the default font) is kept as set, so the next opening shows the same size. */
    @Test
    public void readerKeepsTheTextSizeItWasGiven() throws Exception {
        ActivityController<ReadActivity> c = openBook("第1章静夜思＊【唐】 李白＃work00000000000000000001＠shi\n床前明月光，疑是地上霜。＊\n\n");
        PageLoader loader = (PageLoader) field(c.get(), ReadActivity.class, "pageController");
        loader.setTextSize(60);
        loader.refresh();
        assertEquals(60, com.fenrerex.reader.config.ReaderConfig.instance().getTextSize());
        c.pause().stop().destroy();
    }

    /** A chapter that failed to load, then the next chapter, loaded ahead: its pages show, not the loading tip. */
    @Test
    public void nextChapterLoadedAheadShowsAfterAChapterThatFailed() throws Exception {
        ActivityController<ReadActivity> c = openThreeChapters();
        PageLoader loader = (PageLoader) field(c.get(), ReadActivity.class, "pageController");
        Screens.waitFor(() -> field(loader, PageLoader.class, "nextPages") != null);
        loader.showError();
        assertTrue(loader.openNextChapter());
        assertEquals(PageLoader.STATUS_NORMAL, field(loader, PageLoader.class, "status"));
        c.pause().stop().destroy();
    }

    /** Back to the previous chapter while the one after the next is still loading ahead: the next turn shows the next chapter. */
    @Test
    public void backWhileLoadingAheadThenNextShowsTheNextChapter() throws Exception {
        ActivityController<ReadActivity> c = openThreeChapters();
        PageLoader loader = (PageLoader) field(c.get(), ReadActivity.class, "pageController");
        assertTrue(loader.openNextChapter());
        assertTrue(loader.openPrevChapter());
        Thread.sleep(1000);
        Screens.settle();
        assertTrue(loader.openNextChapter());
        assertTrue(loader.getCurrentPage().title, loader.getCurrentPage().title.contains("登鹳雀楼"));
        c.pause().stop().destroy();
    }

    /** A page dragged forward and back again, touched while it slides back: the page shown is still the page read. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void touchWhileACancelledTurnSlidesBackKeepsThePageShown() throws Exception {
        ActivityController<ReadActivity> c = openThreeChapters();
        PageLoader loader = (PageLoader) field(c.get(), ReadActivity.class, "pageController");
        Screens.waitFor(() -> field(loader, PageLoader.class, "nextPages") != null);
        View page = c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.page_view);
        Bitmap before = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(before));
        int w = page.getWidth(), y = page.getHeight() / 2;
        long now = android.os.SystemClock.uptimeMillis();
        // the first touch puts the bars away; then drag forward, back, let go, and touch again
        int[][] steps = {{MotionEvent.ACTION_DOWN, w / 2}, {MotionEvent.ACTION_UP, w / 2},
                {MotionEvent.ACTION_DOWN, w * 9 / 10}, {MotionEvent.ACTION_MOVE, w / 2}, {MotionEvent.ACTION_MOVE, w * 6 / 10},
                {MotionEvent.ACTION_UP, w * 6 / 10}, {MotionEvent.ACTION_DOWN, w * 6 / 10}, {MotionEvent.ACTION_CANCEL, w * 6 / 10}};
        for (int[] step : steps) {
            page.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], step[1], y, 0));
        }
        Bitmap shown = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shown));
        assertTrue(loader.getCurrentPage().title, loader.getCurrentPage().title.contains("静夜思"));
        assertTrue("the page read is shown", before.sameAs(shown));
        c.pause().stop().destroy();
    }

    /** Taller margins lay the page out again in the shorter text height, here five lines' worth. */
    @Test
    public void newMarginsLayThePageOutAgain() throws Exception {
        ActivityController<ReadActivity> c = openThreeChapters();
        PageLoader loader = (PageLoader) field(c.get(), ReadActivity.class, "pageController");
        List<String> before = loader.getCurrentPage().lines;
        int height = (int) field(loader, PageLoader.class, "viewHeight");
        loader.setMargins((int) field(loader, PageLoader.class, "marginLeft"),
                (height - 5 * com.fenrerex.reader.config.ReaderConfig.instance().getTextSize()) / 2);
        assertTrue(before + " " + loader.getCurrentPage().lines, loader.getCurrentPage().lines.size() < before.size());
        c.pause().stop().destroy();
    }

    @Test
    public void settingsPanelLabelsTurnLightOnADarkPaperOrInSystemDarkMode() {
        // the caller's night flag is false both times; the labels follow the background set
        Context context = RuntimeEnvironment.getApplication();
        ReaderPrefs.setEpubPaper(context, ReaderPrefs.PAPER_BLACK);
        for (int round = 0; round < 2; round++) {
            View panel = View.inflate(Robolectric.buildActivity(Activity.class).setup().get(), com.daltetec.com.xichuangzhu.R.layout.reader_setting, null);
            ThemeColors.applyTheme(panel, false);
            assertEquals(ThemeColors.DARK_BACKGROUND, ((ColorDrawable) panel.getBackground()).getColor());
            assertEquals(ThemeColors.LIGHT_TEXT, ((TextView) panel.findViewById(com.daltetec.com.xichuangzhu.R.id.reader_more_button)).getCurrentTextColor());
            ReaderPrefs.setEpubPaper(context, ReaderPrefs.PAPER_WHITE);
            RuntimeEnvironment.setQualifiers("+night");
        }
    }

    /** The downloaded three-chapter book, opened as the book page opens it; answers once its first page is laid out. */
    private static ActivityController<ReadActivity> openThreeChapters() throws Exception {
        return openBook("第1章静夜思＊【唐】 李白\n床前明月光，疑是地上霜。＊\n举头望明月，低头思故乡。＊\n\n"
                + "第2章登鹳雀楼＊【唐】 王之涣\n白日依山尽，黄河入海流。＊\n欲穷千里目，更上一层楼。＊\n\n"
                + "第3章春晓＊【唐】 孟浩然\n春眠不觉晓，处处闻啼鸟。＊\n夜来风雨声，花落知多少。＊\n\n");
    }

    /** The downloaded book holding the given text, opened as the book page opens it; answers once its first page is laid out. */
    private static ActivityController<ReadActivity> openBook(String text) throws Exception {
        File file = new File(ReaderUtils.getBookDir(), ReaderUtils.encodeFileName("唐诗三百首"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Book book = new Book();
        book.setObjectId("book00000000000000000001");
        book.put("title", "唐诗三百首");
        book.put("zipFile", new LCFile("tangshi.zip", "http://127.0.0.1:8900/files/tangshi.zip", null));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookOpener.openBook(host, book, true, -1);
        ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        PageLoader loader = (PageLoader) field(c.get(), ReadActivity.class, "pageController");
        Screens.waitFor(() -> loader.getCurrentPage() != null && loader.getCurrentPage().lines != null);
        return c;
    }

    private static Object field(Object owner, Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger's tap on the middle of the shown word, through the window as a person taps it. */
    private static void tap(Activity activity, String word) {
        View root = activity.getWindow().getDecorView();
        Screens.text(activity);
        int[] at = new int[2];
        Screens.find(root, word).getLocationInWindow(at);
        float x = at[0] + Screens.find(root, word).getWidth() / 2f, y = at[1] + Screens.find(root, word).getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle();
    }
}
