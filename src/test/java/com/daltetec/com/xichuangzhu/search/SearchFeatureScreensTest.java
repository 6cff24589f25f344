/*
 * Robolectric screen tests for the features reached from the browse landing. They cover the work
 * and quote pickers, hot posts, collect ranks, calligraphy origin search and its filter, the
 * calligraphy composer and preview, speech evaluation and its result, and the PDF export flow.
 * Each test builds an activity, through open or a Robolectric controller, with the extras that
 * screen reads. It then checks laid-out text, view state, a dialog, or the next started activity.
 * The work helper loads 静夜思 from the bundled DB for the speech and export tests. The fixed
 * qualifiers give each run the same screen size and density.
 */
package com.daltetec.com.xichuangzhu.search;

import static com.daltetec.com.xichuangzhu.Screens.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.valdafen.commonlib.api.LeanCloudSetup;


import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Jobs: the browse features that SearchBrowseRouter, SearchBrowseFeatureDispatcher and
 * WorkPdfExporter open: pick a work or a quote by search, collect rank, calligraphy origin
 * search and the poem calligraphy composer and preview, speech evaluation and its result, and
 * the PDF export's content and preview screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class SearchFeatureScreensTest {

    /**
     * The rule holds both LeanCloudSetup.LOCAL_PORT and 8901 for the whole class.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT, 8901);

    /**
     * The generic return hands back the concrete activity type without a cast.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 静夜思 of the bundled DB, as the pickers hand it on. */
    private static Works work() {
        return SearchBrowseFeatureDispatcher.hydrateWork(RuntimeEnvironment.getApplication(),
                new WorksDao(RuntimeEnvironment.getApplication()).findWorkById("1"));
    }

    @Test
    public void hotPostsShowsTheSeedPost() throws Exception {
        // 热门帖子 (getRandomSelectedPosts) shows the selected seed post
        Activity a = open(SearchBrowseHotPostsActivity.class, intent(SearchBrowseHotPostsActivity.class));
        assertTrue(Screens.text(a), Screens.shows(a, "道尽游子心"));
        // an approved post shows no review state
        assertFalse(Screens.text(a), Screens.text(a).contains("审核中"));
        // a poster without a picture still shows a plain picture to tap
        android.view.View avatar = a.findViewById(R.id.avatar);
        // A zero width would mean the avatar was never laid out. The background and the click
        // listener must both be set even when the poster has no picture.
        assertTrue(avatar.getWidth() > 0 && avatar.getBackground() != null && avatar.hasOnClickListeners());
    }

    @Test
    public void selectWorkFindsTheTypedWord() throws Exception {
        // The destination string poemCalligraphyPick is the same one the composer test expects on
        // its pick intent.
        Activity a = open(SearchBrowseSelectWorkActivity.class, intent(SearchBrowseSelectWorkActivity.class)
                .putExtra("destination", "poemCalligraphyPick").putExtra("title", "选择作品"));
        ((EditText) a.findViewById(R.id.searchEdit)).setText("静夜");
        assertTrue(Screens.text(a), Screens.shows(a, "静夜思"));
    }

    @Test
    public void selectWorkShowsTheWordTypedLast() throws Exception {
        Activity a = open(SearchBrowseSelectWorkActivity.class, intent(SearchBrowseSelectWorkActivity.class)
                .putExtra("destination", "poemCalligraphyPick").putExtra("title", "选择作品"));
        // the second word is typed before the first one's answer has come back
        ((EditText) a.findViewById(R.id.searchEdit)).setText("静夜");
        ((EditText) a.findViewById(R.id.searchEdit)).setText("孟浩然");
        // The later word must win: 春晓 has to appear for 孟浩然, and 静夜思 from the first word must not
        // be on screen once it has.
        assertTrue(Screens.text(a), Screens.waitFor(() -> Screens.text(a).contains("春晓")));
        assertFalse(Screens.text(a), Screens.text(a).contains("静夜思"));
    }

    @Test
    public void speechEvalResultListsTheScoresAndTheCharactersToPractise() throws Exception {
        // Only fluency is set, to 78, and three poor tips follow in order. The expected text joins
        // each label and number with a newline, as in "流畅度\n78", and lists the tips as 床 chuáng, 前
        // qián, 霜 shuāng.
        IseEvalResult result = new IseEvalResult();
        result.fluency = "78";
        for (String[] c : new String[][]{{"床", "chuáng"}, {"前", "qián"}, {"霜", "shuāng"}}) {
            IseEvalResult.Tip tip = new IseEvalResult.Tip();
            tip.character = c[0];
            tip.pinyin = c[1];
            tip.poor = true;
            result.tips.add(tip);
        }
        // The work goes in as its toString() text, with mode "recite" and the result under
        // eval_result.
        Activity a = open(SearchBrowseSpeechEvalResultActivity.class, intent(SearchBrowseSpeechEvalResultActivity.class)
                .putExtra("work", work().toString()).putExtra("mode", "recite").putExtra("eval_result", result));
        // every score names itself beside its number; the strip shows each character with its pinyin side by side
        assertTrue(Screens.text(a), Screens.waitFor(() -> Screens.text(a).contains("流畅度\n78")));
        // The text is read once after the wait, so the strip check sees the same screen as the
        // score check.
        String shown = Screens.text(a);
        assertTrue(shown, shown.contains("床\nchuáng\n前\nqián\n霜\nshuāng"));
    }

    @Test
    public void speechEvalResultKeepsItsScoreOnceAcrossARotation() throws Exception {
        IseEvalResult result = new IseEvalResult();
        result.total = "88";
        org.robolectric.android.controller.ActivityController<SearchBrowseSpeechEvalResultActivity> c =
                Robolectric.buildActivity(SearchBrowseSpeechEvalResultActivity.class, intent(SearchBrowseSpeechEvalResultActivity.class)
                        .putExtra("work", work().toString()).putExtra("mode", "recite").putExtra("eval_result", result)).setup();
        // recreate() destroys and rebuilds the activity. Afterwards the last-record line must
        // still read speech_eval_last_record_none, so the single result with total 88 is not
        // counted as an earlier attempt of its own.
        c.recreate();
        // this attempt is not listed as an earlier one of its own
        assertEquals(c.get().getString(R.string.speech_eval_last_record_none),
                ((TextView) c.get().findViewById(R.id.eval_last_record_line)).getText().toString());
    }

    @Test
    public void selectQuoteFindsTheTypedWord() throws Exception {
        Activity a = open(SearchBrowseSelectQuoteActivity.class, intent(SearchBrowseSelectQuoteActivity.class)
                .putExtra("destination", "cardQuoteShare").putExtra("title", "添加名句"));
        // No searches have been made through this picker yet, so it opens on 暂无搜索历史.
        assertTrue(Screens.text(a), Screens.text(a).contains("暂无搜索历史"));
        // the header's 搜索 hides the search bar and a second tap brings it back
        Screens.tapWord(a.getWindow().getDecorView(), "搜索");
        // The same 搜索 word toggles the bar: it is GONE after one tap and VISIBLE again after the
        // second.
        assertEquals(View.GONE, a.findViewById(R.id.searchBar).getVisibility());
        Screens.tapWord(a.getWindow().getDecorView(), "搜索");
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchBar).getVisibility());
        // 故乡 reads 故鄉 in the traditional text: the default (simplified) mode finds the simplified quote
        ((EditText) a.findViewById(R.id.searchEdit)).setText("故乡");
        assertTrue(Screens.text(a), Screens.shows(a, "举头望明月"));
        // each card reads the quote first, then its author and work under it
        String shown = Screens.text(a);
        // indexOf compares positions in the flattened text: the quote must come before "李白《静夜思》".
        assertTrue(shown, shown.indexOf("举头望明月") < shown.indexOf("李白《静夜思》"));
    }

    @Test
    public void collectRankListsTheMostCollectedWorks() throws Exception {
        // The "kind" extra value "work" picks the work ranking, where both 静夜思 and 春晓 must be
        // listed.
        Activity a = open(CollectRankActivity.class, intent(CollectRankActivity.class).putExtra("kind", "work"));
        assertTrue(Screens.text(a), Screens.shows(a, "静夜思"));
        assertTrue(Screens.text(a).contains("春晓"));
    }

    @Test
    public void collectRankOfQuotesListsALikedQuote() throws Exception {
        // 名句收藏排行 after a reader likes 愿君多采撷 (its Quote row names its work by number)
        com.daltetec.com.xichuangzhu.AccountTesting.signUpNew();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("quoteLocalId", 4);
        LocalServers.sync(() -> cn.leancloud.LCCloud.callFunctionInBackground("likeQuote", params).blockingFirst());
        // The "kind" value "quote" switches the same activity to the quote ranking.
        Activity a = open(CollectRankActivity.class, intent(CollectRankActivity.class).putExtra("kind", "quote"));
        assertTrue(Screens.text(a), Screens.shows(a, "愿君多采撷"));
    }

    @Test
    public void calligraphyOriginSearchShowsTheGlyphsOfEachTab() throws Exception {
        // The dictionary SDK is initialised with "local-dictionary" on the application before the
        // screen that looks up glyphs is opened.
        com.drarovex.sdk.search.JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        Activity a = open(CalligraphyOriginSearchActivity.class,
                intent(CalligraphyOriginSearchActivity.class).putExtra("query", "月"));
        // Each call reads the whole screen and discards it, then returns only the
        // calligraphy_grid's own text.
        java.util.function.Supplier<String> grid = () -> {
            Screens.text(a);
            return Screens.text(a.findViewById(R.id.calligraphy_grid));
        };
        // 书法: the seed's glyphs of 月, each picture with its writer; a visitor sees three of five and the upsell
        assertTrue(grid.get(), Screens.waitFor(() -> grid.get().equals("颜真卿 · 唐\n欧阳询 · 唐\n王羲之 · 东晋\n开通会员查看全部结果\n开通会员\n")));
        android.widget.ImageView glyph = a.findViewById(R.id.image);
        // The glyph image must both receive a drawable and be laid out with a height above zero.
        assertTrue(Screens.waitFor(() -> glyph.getDrawable() != null) && glyph.getHeight() > 0);
        Screens.find(a.getWindow().getDecorView(), "行书").performClick();
        // After 行书 the grid holds only two writers and is checked at once without a wait. After 源流
        // it shows the three origin stages.
        assertEquals("王羲之 · 东晋\n米芾 · 北宋\n", grid.get());
        Screens.find(a.getWindow().getDecorView(), "源流").performClick();
        assertEquals("殷商\n西周\n说文\n", grid.get());
        // A second screen for 霜 must show 暂无字形图片.
        Activity none = open(CalligraphyOriginSearchActivity.class,
                intent(CalligraphyOriginSearchActivity.class).putExtra("query", "霜"));
        assertTrue(Screens.text(none), Screens.shows(none, "暂无字形图片"));
    }

    @Test
    public void calligraphyOriginFilterNarrowsTheGlyphsToADynasty() throws Exception {
        com.drarovex.sdk.search.JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        Activity a = open(CalligraphyOriginSearchActivity.class,
                intent(CalligraphyOriginSearchActivity.class).putExtra("query", "月"));
        assertTrue(Screens.text(a), Screens.shows(a, "颜真卿 · 唐"));
        Screens.find(a.getWindow().getDecorView(), "筛选").performClick();
        // the menu is an opaque panel over the results: 字库 / 朝代 / 书家, and 朝代 lists the results' dynasties
        android.view.View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Alpha 0xFF means the menu's background is fully opaque.
        assertEquals(0xFF, menu.getBackground().getAlpha());
        assertTrue(Screens.text(menu), Screens.waitFor(() -> Screens.text(menu).equals("字库\n朝代\n书家\n")));
        // Screens.clickable is used on the found word before the click. After 朝代 the menu must
        // list 全部 and then the results' dynasties in the order 东晋, 唐, 北宋.
        Screens.clickable(Screens.find(menu, "朝代")).performClick();
        assertTrue(Screens.text(menu), Screens.waitFor(() -> Screens.text(menu).equals("朝代\n全部\n东晋\n唐\n北宋\n")));
        Screens.clickable(Screens.find(menu, "唐")).performClick();
        Screens.text(a);
        // Choosing 唐 leaves three 唐 writers, including 怀素, whom the unfiltered grid did not list
        // in its first three. The button then counts one active filter as 筛选(1).
        assertEquals("颜真卿 · 唐\n欧阳询 · 唐\n怀素 · 唐\n", Screens.text(a.findViewById(R.id.calligraphy_grid)));
        assertTrue(Screens.text(a).contains("筛选(1)"));
    }

    @Test
    public void composerTakesThePickedWork() throws Exception {
        Activity a = open(PoemCalligraphyComposerActivity.class, intent(PoemCalligraphyComposerActivity.class));
        ((RadioGroup) a.findViewById(R.id.source_group)).check(R.id.source_library);
        // With the library source checked, the pick button must start
        // SearchBrowseSelectWorkActivity with destination poemCalligraphyPick.
        a.findViewById(R.id.pick_work_button).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchBrowseSelectWorkActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("poemCalligraphyPick", pick.getStringExtra("destination"));
        // receiveResult returns work_title, work_author and work_content for that pick intent. The
        // summary must join title and author as "静夜思 · 李白", and the content must fill poem_text.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("work_title", "静夜思").putExtra("work_author", "李白")
                .putExtra("work_content", "床前明月光"));
        assertEquals("静夜思 · 李白", ((TextView) a.findViewById(R.id.work_summary)).getText().toString());
        assertEquals("床前明月光", ((TextView) a.findViewById(R.id.poem_text)).getText().toString());
    }

    @Test
    public void calligraphyPreviewShowsTheRenderedImageOrCloses() throws Exception {
        // PoemCalligraphySession.image is static and shared, so it is cleared first. With no
        // image, the preview must be finishing as soon as it is built.
        PoemCalligraphySession.image = null;
        assertTrue(open(PoemCalligraphyPreviewActivity.class, intent(PoemCalligraphyPreviewActivity.class)).isFinishing());
        // A 20 by 20 ARGB_8888 bitmap is enough for the preview to stay open and show its title
        // and 保存.
        PoemCalligraphySession.image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Activity a = open(PoemCalligraphyPreviewActivity.class, intent(PoemCalligraphyPreviewActivity.class));
        assertFalse(a.isFinishing());
        String shown = Screens.text(a);
        assertTrue(shown, shown.contains(a.getString(R.string.poem_calligraphy_title)) && shown.contains("保存"));
        // The static image is cleared again so later tests start without it.
        PoemCalligraphySession.image = null;
    }

    @Test
    public void speechEvalShowsTheWork() throws Exception {
        // createSpeechEvalIntent builds the intent from the hydrated work and the mode "recite".
        Activity a = open(SearchBrowseSpeechEvalActivity.class,
                SearchBrowseFeatureDispatcher.createSpeechEvalIntent(RuntimeEnvironment.getApplication(), work(), "recite"));
        assertFalse(a.isFinishing());
        assertTrue(Screens.text(a), Screens.shows(a, "静夜思"));
    }

    @Test
    public void speechEvalResultWithoutScoresSaysSo() throws Exception {
        Activity a = open(SearchBrowseSpeechEvalResultActivity.class, intent(SearchBrowseSpeechEvalResultActivity.class)
                .putExtra("work", work().toString()).putExtra("mode", "recite")
                .putExtra("eval_result", new IseEvalResult()));
        assertFalse(a.isFinishing());
        // An IseEvalResult with no fields set must give 暂无测评记录 rather than empty scores.
        assertTrue(Screens.text(a), Screens.shows(a, "暂无测评记录"));
        // the share button opens the score card (the reader's name, score and level) with 分享 and 关闭; 关闭 closes it
        LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        a.findViewById(R.id.search_browse_detail_navi_share).performClick();
        android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View decor = share.getWindow().getDecorView();
        // The wait polls until 关闭 is found in the dialog, and only then is the card read.
        assertTrue(Screens.text(decor), Screens.waitFor(() -> Screens.find(decor, "关闭") != null));
        String card = Screens.text(share.findViewById(R.id.speech_eval_share_card));
        assertTrue(card, card.contains("诗词爱好者") && card.contains("多加练习"));
        assertTrue(Screens.text(decor), Screens.find(decor, "分享") != null);
        Screens.find(decor, "关闭").performClick();
        // After 关闭 the dialog must no longer be showing. The log-out that follows leaves no
        // signed-in user for later tests.
        assertFalse(share.isShowing());
        cn.leancloud.LCUser.logOut();
        // 再读一次 closes the result so the evaluation screen reads again
        Screens.clickable(Screens.find(a.getWindow().getDecorView(), "再读一次")).performClick();
        // 再读一次 must finish the result screen with RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /**
     * NATIVE graphics mode draws real bitmaps, which the pixel read and the page drawable sizes
     * below rely on.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void exportContentOpensThePreviewOfTheWork() throws Exception {
        // A bare Activity hosts the export so the intent it starts can be caught and opened as the
        // content screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WorkPdfExporter.export(host, work());
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity content = open(WorkExportContentActivity.class, started);
        assertFalse(content.isFinishing());
        // export_generate must start WorkExportPreviewActivity with preview_title set to the
        // work's title.
        content.findViewById(R.id.export_generate).performClick();
        Intent preview = shadowOf(content).getNextStartedActivity();
        assertEquals(WorkExportPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("静夜思", preview.getStringExtra("preview_title"));
        Activity p = open(WorkExportPreviewActivity.class, preview);
        assertFalse(p.isFinishing());
        ViewGroup pages = p.findViewById(R.id.preview_pages_host);
        // Pages render after the screen opens, so preview_pages_host is polled until it has a
        // child.
        assertTrue("pages rendered", Screens.waitFor(() -> pages.getChildCount() > 0));
        // the paper bar names its sizes and orientations; 横向 turns the pages landscape and marks itself
        String bar = Screens.text(p);
        assertTrue(bar, bar.contains("A5") && bar.contains("A3") && bar.contains("纵向") && bar.contains("返回"));
        Screens.clickable(Screens.find(p.getWindow().getDecorView(), "横向")).performClick();
        TextView landscape = p.findViewById(R.id.orient_landscape);
        // 0xFFFFFFFF is opaque white text on the selected orientation word.
        assertEquals(0xFFFFFFFF, landscape.getCurrentTextColor());
        // its white word stands on a ground dark enough to read (contrast 3:1 or more)
        int ground = ((android.graphics.drawable.BitmapDrawable) landscape.getBackground()).getBitmap().getPixel(1, 1);
        // White has luminance 1, so the contrast with the ground is (1 + 0.05) / (L + 0.05). A
        // ratio of 3 or more needs L at or below 0.30. For example, L = 0.20 gives 1.05 / 0.25 =
        // 4.2.
        assertTrue(Integer.toHexString(ground), 1.05 / (android.graphics.Color.luminance(ground) + 0.05) >= 3);
        android.graphics.drawable.Drawable page = ((android.widget.ImageView) pages.getChildAt(0)).getDrawable();
        // After 横向 the first page's drawable must be wider than it is tall.
        assertTrue(page.getIntrinsicWidth() > page.getIntrinsicHeight());
    }

    /** A typed word with an apostrophe still searches: the title search answers and the fuzzy search finds 静夜思. */
    @Test
    public void searchWithAnApostropheStillAnswers() {
        WorksDao dao = new WorksDao(RuntimeEnvironment.getApplication());
        // The title search only has to return something non-null. The fuzzy search, called with
        // the arguments shown, must include a work whose title is exactly 静夜思.
        assertTrue(dao.searchWorks("静夜思'", 0, 10) != null);
        assertTrue(dao.searchWorksFuzzy("静夜思'", 0, null, 0L, 30L).stream().anyMatch(w -> "静夜思".equals(w.getTitle())));
    }
}
