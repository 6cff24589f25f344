/*
 * Robolectric tests of the EPUB reader. Each writes a two-chapter EPUB to the cache dir, opens it
 * in ReadiumEpubActivity through libraryIntent, and waits until ReadiumSession holds the
 * publication and the reader fragment exists. A centre tap shows the bars, and words on them are
 * then tapped. Activities they start are taken from the shadow and built by hand, with results
 * handed back through receiveResult. Local servers run for the whole class, and each test is
 * followed by a sign-out and tears down every controller it built.
 */
package com.gallelio.readium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.leancloud.LCUser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Job: the EPUB reader. A downloaded EPUB (one the test writes, as the book download leaves it)
 * opens in ReadiumEpubActivity (as ReaderUtils.openEpub starts it) with its reader page
 * (ReadiumReaderFragment); its contents button opens the table of contents (ReadiumTocActivity),
 * which lists the chapters, and its search button the full-text search (ReadiumSearchActivity),
 * which finds a line. The contents' AI tab (大纲) shows the outline that the AI server
 * (127.0.0.1:8903) generates from the book's chapter titles for a signed-in reader. The bar's 设置 opens
 * the settings panel (ReadiumConfigBinder), whose text size is stored and applied to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadiumEpubTest {

    /**
     * The rule starts the servers on these ports once for the class and stops them after it.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900, 8903);

    /**
     * Signing out after every test keeps the AI test's sign-in from reaching the others.
     */
    @After
    public void logOut() {
        LCUser.logOut();
    }

    /**
     * A stored entry is written uncompressed, and ZipOutputStream requires its size and CRC before
     * the data, so both are computed from the UTF-8 bytes first.
     */
    private static void put(ZipOutputStream zip, String name, String text, boolean stored) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ZipEntry e = new ZipEntry(name);
        if (stored) {
            CRC32 crc = new CRC32();
            crc.update(bytes);
            e.setMethod(ZipEntry.STORED);
            e.setSize(bytes.length);
            e.setCrc(crc.getValue());
        }
        zip.putNextEntry(e);
        zip.write(bytes);
        zip.closeEntry();
    }

    /**
     * The title goes into both the head and an h1, and the body into one paragraph; neither is
     * escaped, so both must be plain text without markup characters.
     */
    private static String chapter(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }

    /**
     * Each call overwrites tangshi.epub, so every test opens the same freshly written book.
     */
    static File writeEpub() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tangshi.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The mimetype entry comes first and uncompressed, as the EPUB container format
            // requires; the other entries are deflated.
            put(zip, "mimetype", "application/epub+zip", true);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>", false);
            // The package lists the nav document and two chapters, and its spine puts c1 before
            // c2, which fixes the reading order.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">tangshi</dc:identifier><dc:title>唐诗三百首</dc:title><dc:language>zh</dc:language></metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>", false);
            // The nav's toc list supplies the chapter titles that the contents screen shows.
            put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>目录</title></head><body>"
                    + "<nav epub:type=\"toc\"><ol><li><a href=\"c1.xhtml\">静夜思</a></li><li><a href=\"c2.xhtml\">登鹳雀楼</a></li></ol></nav></body></html>", false);
            put(zip, "OEBPS/c1.xhtml", chapter("静夜思", "床前明月光，疑是地上霜。举头望明月，低头思故乡。"), false);
            put(zip, "OEBPS/c2.xhtml", chapter("登鹳雀楼", "白日依山尽，黄河入海流。欲穷千里目，更上一层楼。"), false);
        }
        return file;
    }

    private static ActivityController<ReadiumEpubActivity> openReader() throws Exception {
        File epub = writeEpub();
        ActivityController<ReadiumEpubActivity> c = Robolectric.buildActivity(ReadiumEpubActivity.class,
                ReadiumEpubActivity.Companion.libraryIntent(RuntimeEnvironment.getApplication(), epub.getAbsolutePath(),
                        "book00000000000000000001", true, 3)).setup();
        ReadiumEpubActivity reader = c.get();
        // Opening completes later, so the helper waits for both the publication and the fragment
        // before returning the controller.
        assertTrue("the book opens", Screens.waitFor(() -> ReadiumSession.INSTANCE.getPublication() != null
                && reader.getReaderFragment() != null));
        return c;
    }

    @Test
    public void contentsListTheChaptersAndSearchFindsALine() throws Exception {
        ActivityController<ReadiumEpubActivity> c = openReader();
        ReadiumEpubActivity reader = c.get();
        // the bars' words: 目录 and 搜索
        reader.handleCenterTap(360f, 760f);
        Screens.showsSoon(reader, "搜索");
        Screens.tapWord(reader.getWindow().getDecorView(), "目录");
        // Robolectric only records a started activity, so the intent is read from the shadow and
        // the contents screen is built from it with setup().
        Intent toc = shadowOf(reader).getNextStartedActivity();
        ActivityController<ReadiumTocActivity> tocScreen = Robolectric.buildActivity(ReadiumTocActivity.class, toc).setup();
        String shown = Screens.waitForText(tocScreen.get(), "登鹳雀楼");
        assertTrue(shown, shown.contains("静夜思") && shown.contains("登鹳雀楼"));
        tocScreen.pause().stop().destroy();

        Screens.tapWord(reader.getWindow().getDecorView(), "搜索");
        Intent search = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReadiumSearchActivity.class.getName(), search.getComponent().getClassName());
        ActivityController<ReadiumSearchActivity> searchScreen = Robolectric.buildActivity(ReadiumSearchActivity.class, search).setup();
        EditText input = searchScreen.get().findViewById(R.id.search_input);
        input.setText("黄河");
        // IME_ACTION_SEARCH runs the search as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        androidx.recyclerview.widget.RecyclerView list = searchScreen.get().findViewById(R.id.search_list);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        // One match, in the second chapter; its row shows the matched words.
        assertEquals(1, list.getAdapter().getItemCount());
        // Rows are laid out after the adapter fills, so a child is awaited before its text is
        // read.
        Screens.waitFor(() -> list.getChildCount() > 0);
        assertEquals("黄河", Screens.text(list.getChildAt(0)).trim());
        // 返回 closes the search
        Screens.clickable(Screens.find(searchScreen.get().getWindow().getDecorView(), "返回")).performClick();
        assertTrue(searchScreen.get().isFinishing());
        searchScreen.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void epubOpensOnItsFirstPageAndTheContentsMoveTheReader() throws Exception {
        ActivityController<ReadiumEpubActivity> c = openReader();
        ReadiumEpubActivity reader = c.get();
        // The page: the navigator is added and stands on chapter 1, whose title the bar shows.
        assertTrue(Screens.waitFor(() -> reader.getReaderFragment().findNavigator() != null));
        org.readium.r2.navigator.epub.EpubNavigatorFragment navigator = reader.getReaderFragment().findNavigator();
        // A positive height shows the navigator's view has been laid out, not merely added.
        assertTrue(navigator.getView() != null && navigator.getView().getHeight() > 0);
        // The href is matched by suffix because it carries the OEBPS folder in front of c1.xhtml.
        assertTrue(navigator.getCurrentLocator().getValue().getHref().toString().endsWith("c1.xhtml"));
        // A tap in the middle of the page shows the bars, with the chapter's title.
        reader.handleCenterTap(360f, 760f);
        Screens.showsSoon(reader, "静夜思");

        // The contents (the bar's 目录): tapping chapter 2 brings the reader to it.
        Screens.tapWord(reader.getWindow().getDecorView(), "目录");
        Intent toc = shadowOf(reader).getNextStartedActivity();
        ActivityController<ReadiumTocActivity> tocScreen = Robolectric.buildActivity(ReadiumTocActivity.class, toc).setup();
        Screens.waitForText(tocScreen.get(), "登鹳雀楼");
        Screens.clickable(Screens.find(tocScreen.get().getWindow().getDecorView(), "登鹳雀楼")).performClick();
        assertTrue(tocScreen.get().isFinishing());
        // The contents screen finished with a result intent, which is handed back to the reader as
        // the answer to its request; that is what makes the reader move.
        shadowOf(reader).receiveResult(toc, android.app.Activity.RESULT_OK, shadowOf(tocScreen.get()).getResultIntent());
        // Moving completes later, so the href is polled until it names c2.xhtml.
        assertTrue(Screens.waitFor(() -> navigator.getCurrentLocator().getValue().getHref().toString().endsWith("c2.xhtml")));
        Screens.showsSoon(reader, "登鹳雀楼");
        // 上一页 turns back: from chapter 2's first page to chapter 1
        Screens.tapWord(reader.getWindow().getDecorView(), "上一页");
        assertTrue(Screens.waitFor(() -> navigator.getCurrentLocator().getValue().getHref().toString().endsWith("c1.xhtml")));
        tocScreen.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void signedInTheContentsAiTabShowsTheOutlineOfTheChapters() throws Exception {
        // Sign-in comes first because the outline is only fetched for a signed-in reader.
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        ActivityController<ReadiumEpubActivity> c = openReader();
        // The contents button is clicked by its id, without showing the bars first.
        c.get().findViewById(R.id.menuIcon).performClick();
        Intent toc = shadowOf(c.get()).getNextStartedActivity();
        ActivityController<ReadiumTocActivity> tocScreen = Robolectric.buildActivity(ReadiumTocActivity.class, toc).setup();
        // w8 switches to the AI tab, and j8 holds its outline cards.
        tocScreen.get().findViewById(R.id.w8).performClick();
        // the outline cards, built by the AI server from this book's title and chapter titles
        android.view.View cards = tocScreen.get().findViewById(R.id.j8);
        // The outline arrives from the server later, so the cards' text is polled until it lists
        // both chapters in order; the message shows the text last seen.
        assertTrue(Screens.text(cards), Screens.waitFor(() -> Screens.text(cards).contains("第 1 章「静夜思」；第 2 章「登鹳雀楼」")));
        assertTrue(Screens.text(cards), Screens.text(cards).contains("《唐诗三百首》"));
        tocScreen.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void settingsPanelSetsTheTextSizeOfThePage() throws Exception {
        ActivityController<ReadiumEpubActivity> c = openReader();
        ReadiumEpubActivity reader = c.get();
        assertTrue(Screens.waitFor(() -> reader.getNavigatorFragment() != null));
        android.webkit.WebView page = (android.webkit.WebView) reader.getNavigatorFragment().getPublicationView();
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand to let the
        // reader treat the page as ready for style scripts.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        reader.handleCenterTap(360f, 760f);
        Screens.showsSoon(reader, "设置");
        Screens.tapWord(reader.getWindow().getDecorView(), "设置");
        Screens.showsSoon(reader, "字号");
        // a finger on the middle of the 字号 bar (16..40): 28
        touch(reader, R.id.fontSize, 0.5f);
        // Both the stored preference and the last script sent to the page are checked; 28 appears
        // as font-size:175.0%, since 28 / 16 = 1.75.
        assertEquals(28, app.reader.prefs.ReaderPrefs.getTextSize(reader));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript().contains("font-size:175.0%"));
        Screens.showsSoon(reader, "28");
        c.pause().stop().destroy();
    }

    /** A finger down and up on the bar barId at fraction of its width. */
    private static void touch(ReadiumEpubActivity reader, int barId, float fraction) {
        // getLocationInWindow gives the bar's position in the same frame that dispatchTouchEvent
        // on the decor view uses, so the offsets land on the bar.
        android.view.View bar = reader.findViewById(barId);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // A press and a release at one point with time 0 are enough to set the bar's value; no
        // move event is sent.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            reader.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action,
                    at[0] + bar.getWidth() * fraction, at[1] + bar.getHeight() / 2f, 0));
        }
    }

    /**
     * Native graphics mode makes draw() render real pixels, which the comparison below needs.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void lowBrightnessDimsThePageButNotTheSettingsPanel() throws Exception {
        ActivityController<ReadiumEpubActivity> c = openReader();
        ReadiumEpubActivity reader = c.get();
        reader.handleCenterTap(360f, 760f);
        Screens.showsSoon(reader, "设置");
        android.view.View decor = reader.getWindow().getDecorView();
        Screens.tapWord(decor, "设置");
        Screens.showsSoon(reader, "亮度");
        // a finger near the low end of the 亮度 bar: the dim is nearly black
        touch(reader, R.id.brightness, 0.05f);
        // A stored overlay value above 200 is the nearly black dim.
        assertTrue(app.reader.prefs.ReaderPrefs.getOverlayBrightness(reader) > 200);
        // on screen, every solid pixel of the panel (its words and bars, 亮度 among them) keeps the colour the panel draws
        // (all but a few edge pixels of its switch)
        android.view.View panel = reader.findViewById(R.id.contentContainer);
        // The whole window and the panel alone are drawn into two bitmaps, and the panel's window
        // position lines them up.
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(screen));
        android.graphics.Bitmap alone = android.graphics.Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        panel.draw(new android.graphics.Canvas(alone));
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        int solid = 0, same = 0;
        // Every second pixel in each direction is sampled, about a quarter of the panel.
        for (int x = 0; x < alone.getWidth(); x += 2) {
            for (int y = 0; y < alone.getHeight(); y += 2) {
                // Only fully opaque panel pixels are counted, since translucent ones blend with
                // what lies beneath and would differ anyway.
                if (android.graphics.Color.alpha(alone.getPixel(x, y)) == 255) {
                    solid++;
                    if (alone.getPixel(x, y) == screen.getPixel(at[0] + x, at[1] + y)) same++;
                }
            }
        }
        // Solid samples must exceed an eighth of the panel area, more than half of the samples, so
        // a blank panel fails; over 99% of them must match the screen.
        assertTrue(same + " of " + solid, solid > alone.getWidth() * alone.getHeight() / 8 && same > solid * 0.99);
        c.pause().stop().destroy();
    }

    @Test
    public void backOnTheBarClosesTheReader() throws Exception {
        ActivityController<ReadiumEpubActivity> c = openReader();
        c.get().handleCenterTap(360f, 760f);
        Screens.showsSoon(c.get(), "返回");
        Screens.tapWord(c.get().getWindow().getDecorView(), "返回");
        // The bar's 返回 finishes the reader, not just the bars.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void aLinkNoInstalledAppOpensLeavesTheReaderOpen() throws Exception {
        ActivityController<ReadiumEpubActivity> c = openReader();
        // no installed app handles the link's scheme
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The link's scheme has no installed handler, so starting it fails; the reader must absorb
        // that and stay open.
        c.get().getReaderFragment().onExternalLinkActivated((org.readium.r2.shared.util.AbsoluteUrl) org.readium.r2.shared.util.Url.Companion.invoke("weixin://dl/chat"));
        assertTrue(!c.get().isFinishing());
        c.pause().stop().destroy();
    }
}
