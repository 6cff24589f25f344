package com.daltetec.com.xichuangzhu.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Job: the speech player screen XFSpeechActivity, opened as SpeechPlayer and PlaybackLauncher open
 * it (the player's list and current item set first), shows the work being read; its receiver
 * ("xf_next") shows the next item once the player moved on; the play button and the sleep timer show the
 * player's state; 播放 reads the item again after its end or an engine error; the voice picked (换声音) names
 * the header and the speed picked (语速) shows on its control; its catalog dialog and its queue sheet open.
 */
@RunWith(RobolectricTestRunner.class)
public class XFSpeechActivityTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    static Works work(String id, String title, String author, String content) {
        Works w = new Works();
        w.setObjectId(id);
        w.put("title", title);
        w.put("authorName", author);
        w.put("dynasty", "唐");
        w.put("content", content);
        return w;
    }

    static SpeechContent item(Works w) {
        SpeechContent item = new SpeechContent();
        item.setWorks(w);
        item.setVisible(true);
        return item;
    }

    @After
    public void tearDown() {
        SpeechPlayer.getInstance().release();
        SpeechPlayer.getInstance().clearQueue();
    }

    @Test
    public void showsTheWorkReadAndFollowsTheNextItem() {
        SpeechContent first = item(work("work00000000000000000001", "静夜思", "李白", "床前明月光，疑是地上霜。"));
        SpeechContent second = item(work("work00000000000000000002", "登鹳雀楼", "王之涣", "白日依山尽，黄河入海流。"));
        SpeechPlayer player = SpeechPlayer.getInstance();
        player.setPlaylist(Arrays.asList(first, second), first);
        player.setCurrentItem(first);

        ActivityController<XFSpeechActivity> controller = Robolectric.buildActivity(XFSpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XFSpeechActivity.class)).setup();
        XFSpeechActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = Screens.text(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("静夜思\n[唐] 李白"));
        // a work leaves the chapter's caption row (which the chapter's binding shows) out of the card
        assertEquals(android.view.View.GONE, activity.findViewById(com.daltetec.com.xichuangzhu.R.id.book_name).getVisibility());
        // The player's progress shows under the seek bar (percent of the text read, out of 100).
        activity.playbackListener.onProgress(40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40", ((android.widget.TextView) activity.findViewById(com.daltetec.com.xichuangzhu.R.id.speed_up)).getText().toString());
        assertEquals("100", ((android.widget.TextView) activity.findViewById(com.daltetec.com.xichuangzhu.R.id.up)).getText().toString());

        // The play button shows the icon the player's state gives it (the current item is set
        // and ready: the icon of 0x7f080321), not the layout's placeholder.
        android.widget.ImageView play = activity.findViewById(com.daltetec.com.xichuangzhu.R.id.play_pause_icon);
        assertEquals(com.daltetec.com.xichuangzhu.R.drawable.icon_xf_speech_0321, shadowOf(play.getDrawable()).getCreatedFromResId());
        // its word follows the icon
        assertTrue(Screens.text(activity), Screens.find(activity.getWindow().getDecorView(), "暂停") != null);
        // The sleep timer (定时) counts down on its button.
        player.setRemainingTime(65000);
        player.startTiming();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:05", ((android.widget.TextView) activity.findViewById(com.daltetec.com.xichuangzhu.R.id.right_timer)).getText().toString());
        player.stopTiming();

        player.playNext();
        assertEquals(second, player.getCurrentContent());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(XFSpeechActivity.ACTION_NEXT));
        shadowOf(Looper.getMainLooper()).idle();
        shown = Screens.text(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("登鹳雀楼"));

        // The catalog button's dialog (BookSpeechCatalogDialog): no book is being read, so it
        // shows the plain reading title and no chapters.
        activity.showCatalogDialog();
        shadowOf(Looper.getMainLooper()).idle();
        BookSpeechCatalogDialog catalog = (BookSpeechCatalogDialog) activity.getSupportFragmentManager().findFragmentByTag("bookSpeechCatalog");
        assertTrue(catalog != null && catalog.getDialog() != null && catalog.getDialog().isShowing());
        String listed = Screens.text(catalog.getDialog().getWindow().getDecorView());
        assertTrue(listed, listed.contains("朗读") && listed.contains("共 0 章"));
        catalog.dismiss();

        // 播放列表 opens the queue sheet (PlaylistSheetDialog) with both works.
        activity.findViewById(com.daltetec.com.xichuangzhu.R.id.xf_speech_00ba).performClick();
        Screens.settle();
        String queue = Screens.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(queue, queue.contains("播放列表（2）") && queue.contains("静夜思") && queue.contains("登鹳雀楼"));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // a row's 移除 takes its work out of the queue
        Screens.tapWord(sheet.getWindow().getDecorView(), "移除");
        assertEquals(1, player.getPlaylist().size());
        // the sheet's 清空 (the word under its dot) asks before it empties the list
        Screens.tapWord(sheet.getWindow().getDecorView(), "清空");
        Screens.settle();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm != sheet);
        Screens.tapWord(confirm.getWindow().getDecorView(), "清空");
        assertTrue(player.getPlaylist().isEmpty());
        controller.pause().stop().destroy();
    }

    /** A poetry font picked while the screen is open (the font sheet's reload and event 2002) draws the work's text. */
    @Test
    public void aPickedPoetryFontDrawsTheText() {
        SpeechContent first = item(work("work00000000000000000001", "静夜思", "李白", "床前明月光，疑是地上霜。"));
        SpeechPlayer.getInstance().setPlaylist(Arrays.asList(first), first);
        SpeechPlayer.getInstance().setCurrentItem(first);
        ActivityController<XFSpeechActivity> controller = Robolectric.buildActivity(XFSpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XFSpeechActivity.class)).setup();
        com.daltetec.com.xichuangzhu.XichuangzhuApplication app = com.daltetec.com.xichuangzhu.XichuangzhuApplication.getInstance();
        com.daltetec.com.xichuangzhu.AppPrefs.putString(app, com.daltetec.com.xichuangzhu.AppPrefs.fontGroupPoetry,
                com.daltetec.com.xichuangzhu.utils.FontManager.SECOND_PRESET_FONT_ID);
        app.loadFontsForSpell();
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.daltetec.com.xichuangzhu.model.EventModel(
                com.daltetec.com.xichuangzhu.model.EventModel.TYPE_CHANGE_FONT, ""));
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView content = controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.xf_tv_work_content);
        assertEquals(app.getTypefaceHuaWenWyue(), content.getTypeface());
        controller.pause().stop().destroy();
    }

    /** An appreciation tab's entry (as getWorkAccessoriesFromBookArticle sends it) shows its text; a tap on its number reads it. */
    @Test
    public void anAppreciationEntryShowsItsTextAndATapReadsIt() {
        com.daltetec.com.xichuangzhu.model.Appreciation entry = new com.daltetec.com.xichuangzhu.model.Appreciation();
        entry.shortContent = "此诗写远客思乡之情。";
        ActivityController<XFSpeechActivity> controller = showAppreciation(entry);
        XFSpeechActivity activity = controller.get();
        android.widget.TextView article = activity.findViewById(com.daltetec.com.xichuangzhu.R.id.xf_tv_work_content);
        assertTrue(article.getText().toString(), article.getText().toString().contains("此诗写远客思乡之情。"));
        activity.findViewById(com.daltetec.com.xichuangzhu.R.id.work_card_root).findViewById(com.daltetec.com.xichuangzhu.R.id.indexLabel).performClick();
        assertTrue(SpeechPlayer.getInstance().getCurrentContent().getText(), SpeechPlayer.getInstance().getCurrentContent().getText().contains("此诗写远客思乡之情。"));
        controller.pause().stop().destroy();
    }

    /** An entry whose book article (getBookArticleById) is not bought shows its own text once the reply comes. */
    @Test
    public void anEntryWithAnArticleShowsItsTextOnTheReply() throws Exception {
        com.daltetec.com.xichuangzhu.model.Appreciation entry = new com.daltetec.com.xichuangzhu.model.Appreciation();
        entry.articleId = "bart00000000000000000001";
        entry.shortContent = "此诗写远客思乡之情。";
        ActivityController<XFSpeechActivity> controller = showAppreciation(entry);
        android.widget.TextView article = controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.xf_tv_work_content);
        assertTrue(article.getText().toString(), Screens.waitFor(() -> article.getText().toString().contains("此诗写远客思乡之情。")));
        controller.pause().stop().destroy();
    }

    /** A bought entry shows its book article's text from the getBookArticleById reply. */
    @Test
    public void aBoughtEntryShowsItsArticleText() throws Exception {
        com.daltetec.com.xichuangzhu.model.Appreciation entry = new com.daltetec.com.xichuangzhu.model.Appreciation();
        entry.articleId = "bart00000000000000000001";
        entry.shortContent = "此诗写远客思乡之情。";
        entry.bought = true;
        ActivityController<XFSpeechActivity> controller = showAppreciation(entry);
        android.widget.TextView article = controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.xf_tv_work_content);
        assertTrue(article.getText().toString(), Screens.waitFor(() -> article.getText().toString().contains("举头望明月，低头思故乡。")));
        assertTrue(article.getText().toString(), !article.getText().toString().contains("bought"));
        controller.pause().stop().destroy();
    }

    /** The speech screen on 静夜思 with a 赏析 tab holding entry (merged as a cloud reply is), that tab chosen. */
    private static ActivityController<XFSpeechActivity> showAppreciation(com.daltetec.com.xichuangzhu.model.Appreciation entry) {
        SpeechContent first = item(work("work00000000000000000001", "静夜思", "李白", "床前明月光，疑是地上霜。"));
        SpeechPlayer.getInstance().setPlaylist(Arrays.asList(first), first);
        SpeechPlayer.getInstance().setCurrentItem(first);
        ActivityController<XFSpeechActivity> controller = Robolectric.buildActivity(XFSpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XFSpeechActivity.class)).setup().visible();
        XFSpeechActivity activity = controller.get();
        com.daltetec.com.xichuangzhu.model.AppreciationTab tab = new com.daltetec.com.xichuangzhu.model.AppreciationTab();
        tab.title = "赏析";
        tab.key = "yishang";
        tab.entries = Arrays.asList(entry);
        activity.mergeRemoteTabs(new java.util.ArrayList<>(Arrays.asList(tab)));
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(com.daltetec.com.xichuangzhu.R.id.tab_layout))
                .getTabAt(activity.tabs.indexOf(tab)).select();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void queueSheetShowsItsLastRowAndCountInsideTheWindow() {
        // the sheet lies whole inside the window: its title with the count, the last row's words and its 移除
        ActivityController<XFSpeechActivity> controller = openQueueSheet(Arrays.asList(item(work("work00000000000000000001", "静夜思", "李白", "床前明月光，疑是地上霜。")),
                item(work("work00000000000000000002", "登鹳雀楼", "王之涣", "白日依山尽。")), item(work("work00000000000000000003", "春晓", "孟浩然", "春眠不觉晓。"))));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View decor = sheet.getWindow().getDecorView();
        android.widget.TextView title = sheet.findViewById(com.daltetec.com.xichuangzhu.R.id.header_title);
        assertEquals("播放列表（3）", title.getText().toString());
        assertEquals(0, title.getLayout().getEllipsisCount(0));
        android.view.ViewGroup row = (android.view.ViewGroup) Screens.find(decor, "春晓").getParent().getParent();
        int[] at = new int[2];
        for (android.view.View v : new android.view.View[] {title, row.getChildAt(0), Screens.find(row, "移除")}) {
            v.getLocationInWindow(at);
            assertTrue(v + " at " + at[1], at[1] >= 0 && at[1] + v.getHeight() <= decor.getHeight());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void sleepTimerSheetSetsTheChosenMinutes() {
        SpeechContent first = item(work("work00000000000000000001", "静夜思", "李白", "床前明月光，疑是地上霜。"));
        SpeechPlayer.getInstance().setPlaylist(Arrays.asList(first), first);
        SpeechPlayer.getInstance().setCurrentItem(first);
        ActivityController<XFSpeechActivity> controller = Robolectric.buildActivity(XFSpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XFSpeechActivity.class)).setup().visible();
        controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.right_timer).performClick();
        Screens.settle();
        android.view.View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.find(sheet, "30分钟").performClick();
        assertEquals("30:00", ((android.widget.TextView) sheet.findViewById(com.daltetec.com.xichuangzhu.R.id.tv_time)).getText().toString());
        SpeechPlayer.getInstance().stopTiming();

        // 语速: the control shows the speed picked in its sheet
        android.view.View screen = controller.get().getWindow().getDecorView();
        Screens.text(controller.get());
        Screens.tapWord(screen, "语速");
        Screens.settle();
        Screens.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1.5x").performClick();
        Screens.settle();
        assertTrue(Screens.text(screen), Screens.find(screen, "1.5x") != null && Screens.find(screen, "语速") == null);
        // … and the engine reads at that speed (its rate 1.5 × normal)
        engine(android.speech.tts.TextToSpeech.SUCCESS);
        assertEquals(150, ((android.os.Bundle) org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams")).getInt("rate"));
        controller.pause().stop().destroy();
    }

    /** 换声音 → a voice: the header names the voice picked. */
    @Test
    public void pickedVoiceNamesTheHeader() throws Exception {
        SpeechContent first = item(work("work00000000000000000001", "静夜思", "李白", "床前明月光，疑是地上霜。"));
        SpeechPlayer.getInstance().setPlaylist(Arrays.asList(first), first);
        SpeechPlayer.getInstance().setCurrentItem(first);
        XFSpeechActivity activity = Robolectric.buildActivity(XFSpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XFSpeechActivity.class)).setup().visible().get();
        android.widget.TextView header = activity.findViewById(com.daltetec.com.xichuangzhu.R.id.voice_name);
        assertTrue(header.getText().length() > 0 && !"温润男声".equals(header.getText().toString()));
        Screens.text(activity);
        Screens.tapWord(activity.getWindow().getDecorView(), "换声音");
        Intent pick = shadowOf(activity).getNextStartedActivity();
        com.daltetec.com.xichuangzhu.audios.VoiceSelectActivity voices = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.audios.VoiceSelectActivity.class, pick).setup().visible().get();
        assertTrue(Screens.text(voices), Screens.shows(voices, "温润男声"));
        Screens.clickable(Screens.find(voices.getWindow().getDecorView(), "温润男声")).performClick();
        voices.findViewById(com.daltetec.com.xichuangzhu.R.id.tv_title_coll).performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(voices).getResultCode(), shadowOf(voices).getResultIntent());
        Screens.settle();
        assertEquals("温润男声", header.getText().toString());
    }

    /** 喜欢 on a work, then 喜欢 again: the second touch takes the like back. */
    @Test
    public void likeThenLikeAgainTakesTheLikeBack() throws Exception {
        LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        SpeechContent first = item(work("work00000000000000000001", "静夜思", "李白", "床前明月光，疑是地上霜。"));
        SpeechPlayer.getInstance().setPlaylist(Arrays.asList(first), first);
        SpeechPlayer.getInstance().setCurrentItem(first);
        ActivityController<XFSpeechActivity> controller = Robolectric.buildActivity(XFSpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XFSpeechActivity.class)).setup().visible();
        android.widget.ImageView icon = controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.like_article);
        try {
            controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.like_icon).performClick();
            assertTrue(Screens.waitFor(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == com.daltetec.com.xichuangzhu.R.drawable.img_xf_speech_018c));
            controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.like_icon).performClick();
            assertTrue(Screens.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == com.daltetec.com.xichuangzhu.R.drawable.img_xf_speech_0189));
        } finally {
            cn.leancloud.LCUser.logOut();
            controller.pause().stop().destroy();
        }
    }

    /** The player styles' controls that initView hands to onClick: next moves on, mode cycles the play mode, back closes. */
    @Test
    public void styleControlsSkipSwitchModeAndClose() {
        SpeechContent first = item(work("work00000000000000000001", "静夜思", "李白", "床前明月光，疑是地上霜。"));
        SpeechContent second = item(work("work00000000000000000002", "登鹳雀楼", "王之涣", "白日依山尽，黄河入海流。"));
        SpeechPlayer player = SpeechPlayer.getInstance();
        player.setPlaylist(Arrays.asList(first, second), first);
        player.setCurrentItem(first);
        player.setPlayMode(SpeechPlayer.MODE_LIST);
        XFSpeechActivity activity = Robolectric.buildActivity(XFSpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XFSpeechActivity.class)).setup().get();
        activity.findViewById(com.daltetec.com.xichuangzhu.R.id.next).performClick();
        assertEquals(second, player.getCurrentContent());
        activity.findViewById(com.daltetec.com.xichuangzhu.R.id.playback_mode).performClick();
        assertEquals(SpeechPlayer.MODE_RANDOM, player.getPlayMode());
        player.setPlayMode(SpeechPlayer.MODE_LIST);
        activity.findViewById(com.daltetec.com.xichuangzhu.R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The mode control shows the mode it sets: list, then shuffle. */
    @Test
    public void modeControlShowsTheModeItSets() {
        SpeechContent first = item(work("work00000000000000000001", "静夜思", "李白", "床前明月光，疑是地上霜。"));
        SpeechPlayer player = SpeechPlayer.getInstance();
        player.setPlaylist(Arrays.asList(first), first);
        player.setCurrentItem(first);
        player.setPlayMode(SpeechPlayer.MODE_LIST);
        ActivityController<XFSpeechActivity> controller = Robolectric.buildActivity(XFSpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XFSpeechActivity.class)).setup();
        android.widget.ImageView mode = controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.playback_mode);
        assertEquals(com.daltetec.com.xichuangzhu.R.drawable.mode_list, shadowOf(mode.getDrawable()).getCreatedFromResId());
        mode.performClick();
        assertEquals(com.daltetec.com.xichuangzhu.R.drawable.mode_shuffle, shadowOf(mode.getDrawable()).getCreatedFromResId());
        player.setPlayMode(SpeechPlayer.MODE_LIST);
        controller.pause().stop().destroy();
    }

    /** 原文 on a book article read aloud whose article names no work opens the article screen. */
    @Test
    public void originalOfAnArticleWithoutWorkOpensTheArticle() {
        com.daltetec.com.xichuangzhu.model.BookArticle article = new com.daltetec.com.xichuangzhu.model.BookArticle();
        article.setObjectId("bart00000000000000000001");
        article.put("title", "静夜思");
        article.put("content", "床前明月光，疑是地上霜。");
        SpeechContent first = new SpeechContent();
        first.setArticle(article);
        SpeechPlayer.getInstance().setPlaybackSource("", false);
        SpeechPlayer.getInstance().setPlaylist(Arrays.asList(first), first);
        SpeechPlayer.getInstance().setCurrentItem(first);
        ActivityController<XFSpeechActivity> controller = Robolectric.buildActivity(XFSpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XFSpeechActivity.class)).setup();
        controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.left_forward).performClick();
        assertEquals(com.daltetec.com.xichuangzhu.books.BookArticleActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /** 播放 reads the item again after an engine error and after the item's end. */
    @Test
    public void playReadsTheItemAgainAfterAnErrorAndAfterItsEnd() {
        SpeechContent first = item(work("work00000000000000000001", "静夜思", "李白", "床前明月光，疑是地上霜。"));
        SpeechPlayer player = SpeechPlayer.getInstance();
        java.util.List<String> spoken = new java.util.ArrayList<>();
        SpeechPlayer.PlaybackListener reads = new SpeechPlayer.PlaybackListener() {
            @Override
            public void onTextChanged(int index, String text) {
                spoken.add(text);
            }
        };
        player.addListener(reads);
        player.setPlaylist(Arrays.asList(first), first);
        player.setCurrentItem(first);
        ActivityController<XFSpeechActivity> controller = Robolectric.buildActivity(XFSpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XFSpeechActivity.class)).setup().visible();
        android.view.View play = controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.play_pause_icon);
        engine(android.speech.tts.TextToSpeech.ERROR);
        assertTrue(spoken.isEmpty() && !player.isPlaying());

        play.performClick();
        engine(android.speech.tts.TextToSpeech.SUCCESS);
        int once = spoken.size();
        assertTrue(spoken.toString(), spoken.contains("床前明月光，疑是地上霜。") && !player.isPlaying());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2 * once, spoken.size());
        player.removeListener(reads);
        controller.pause().stop().destroy();
    }

    /** 朗读 (SpeechPlayer.play, as PoetryDetailAct calls it) on 江雪: at the reading's end the word reads 播放; its touch reads again, 暂停. */
    @Test
    public void playWordFollowsTheReading() {
        SpeechPlayer.play(RuntimeEnvironment.getApplication(), item(work("work00000000000000000007", "江雪", "柳宗元", "千山鸟飞绝，万径人踪灭。孤舟蓑笠翁，独钓寒江雪。")));
        ActivityController<XFSpeechActivity> controller = Robolectric.buildActivity(XFSpeechActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
        android.view.View screen = controller.get().getWindow().getDecorView();
        engine(android.speech.tts.TextToSpeech.SUCCESS);
        Screens.text(controller.get());
        assertTrue(Screens.text(screen), Screens.find(screen, "播放") != null && !SpeechPlayer.getInstance().isPlaying());
        // the word's icon takes the touch; the reading starts at once (the engine ends it on the next idle)
        controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.play_pause_icon).performClick();
        assertTrue(Screens.text(screen), Screens.find(screen, "暂停") != null);
        controller.pause().stop().destroy();
    }

    /** The speech engine made last reports its start. */
    private static void engine(int status) {
        shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(status);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The speech screen on queue (its first work current) with its 播放列表 sheet open. */
    private static ActivityController<XFSpeechActivity> openQueueSheet(java.util.List<SpeechContent> queue) {
        SpeechPlayer.getInstance().setPlaylist(queue, queue.get(0));
        SpeechPlayer.getInstance().setCurrentItem(queue.get(0));
        ActivityController<XFSpeechActivity> controller = Robolectric.buildActivity(XFSpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XFSpeechActivity.class)).setup().visible();
        controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.xf_speech_00ba).performClick();
        Screens.settle();
        return controller;
    }

    @Test
    public void aHistoryAlbumIsRemovedByItsMark() throws Exception {
        // 历史播放 lists the albums heard before; each cover carries a mark (移除) that drops the album
        com.daltetec.com.xichuangzhu.dao.AlbumDao albums = new com.daltetec.com.xichuangzhu.dao.AlbumDao(RuntimeEnvironment.getApplication());
        albums.upsertAlbum("book00000000000000000001", "唐诗三百首", "", 1);
        ActivityController<XFSpeechActivity> controller = openQueueSheet(Arrays.asList(item(work("work00000000000000000001", "静夜思", "李白", "床前明月光，疑是地上霜。"))));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((com.google.android.material.tabs.TabLayout) sheet.findViewById(com.daltetec.com.xichuangzhu.R.id.tab_layout)).getTabAt(1).select();
        Screens.settle();
        android.view.View decor = sheet.getWindow().getDecorView();
        android.view.View row = Screens.find(decor, "唐诗三百首");
        assertTrue(Screens.text(decor), row != null);
        android.widget.ImageView mark = ((android.view.View) row.getParent()).findViewById(com.daltetec.com.xichuangzhu.R.id.itemIcon2);
        assertTrue(mark.isShown() && mark.getWidth() > 0 && mark.getDrawable() != null);
        mark.performClick();
        Screens.settle();
        assertTrue(Screens.text(decor), Screens.find(sheet.findViewById(com.daltetec.com.xichuangzhu.R.id.album), "唐诗三百首") == null);
        assertTrue(albums.getAllAlbums().stream().noneMatch(a -> "唐诗三百首".equals(a.getTitle())));
        controller.pause().stop().destroy();
    }

    @Test
    public void bookCatalogListsTheChaptersAndSetsThePlayMode() throws Exception {
        // ReadActivity.startSpeech: the chapter read, with its book (and the book's catalog) in the progress record
        com.daltetec.com.xichuangzhu.model.Book book = new com.daltetec.com.xichuangzhu.model.Book();
        book.setObjectId("book00000000000000000001");
        book.put("title", "唐诗三百首");
        java.util.Map<String, Object> chapter = new java.util.HashMap<>();
        chapter.put("id", "bart00000000000000000001");
        chapter.put("name", "静夜思");
        chapter.put("kind", "work");
        book.put("catalog", Arrays.asList(chapter));
        ActivityController<XFSpeechActivity> controller = playFromBook(book);
        // the chapter's title, text and author show on the page
        assertTrue(Screens.text(controller.get()), Screens.text(controller.get()).contains("静夜思\n床前明月光，疑是地上霜。\n[唐] 李白"));
        android.view.View decor = openCatalog(controller);
        assertTrue(Screens.text(decor), Screens.waitFor(() -> Screens.text(decor).contains("唐诗三百首\n共 1 章\n顺序播放\n单曲循环\n播到末尾\n静夜思")));
        // a chapter row is one line high, not the whole sheet
        assertTrue(((android.view.View) Screens.find(decor, "静夜思").getParent()).getHeight() < decor.getHeight() / 5);
        Screens.clickable(Screens.find(decor, "单曲循环")).performClick();
        assertEquals(SpeechPlayer.MODE_REPEAT_ONE, SpeechPlayer.getInstance().getPlayMode());
        SpeechPlayer.getInstance().setPlayMode(SpeechPlayer.MODE_LIST);
        controller.pause().stop().destroy();
    }

    /** Opens the speech screen on 静夜思 read from {@code book}, as the book's reader starts it. */
    private static ActivityController<XFSpeechActivity> playFromBook(com.daltetec.com.xichuangzhu.model.Book book) {
        ReadProgress progress = new ReadProgress();
        progress.bookId = book.getObjectId();
        progress.setBook(book);
        progress.setWorks(work("work00000000000000000001", "静夜思", "李白", "床前明月光，疑是地上霜。"));
        SpeechContent first = new SpeechContent();
        first.setProgress(progress);
        SpeechPlayer.getInstance().setPlaylist(Arrays.asList(first), first);
        SpeechPlayer.getInstance().setCurrentItem(first);
        ActivityController<XFSpeechActivity> controller = Robolectric.buildActivity(XFSpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XFSpeechActivity.class)).setup().visible();
        Screens.settle();
        return controller;
    }

    /** Opens the book's chapter sheet from the screen's catalog control; returns the sheet's window. */
    private static android.view.View openCatalog(ActivityController<XFSpeechActivity> controller) {
        controller.get().findViewById(com.daltetec.com.xichuangzhu.R.id.sheetController).performClick();
        Screens.settle();
        android.view.View decor = ((BookSpeechCatalogDialog) controller.get().getSupportFragmentManager()
                .findFragmentByTag("bookSpeechCatalog")).getDialog().getWindow().getDecorView();
        return decor;
    }

    @Test
    public void bookCatalogReadsTheChapterTappedFromTheOpenEpub() throws Exception {
        // the book open in the reader is an EPUB with a cover and a navigation file before its chapters
        java.io.File epub = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "book.epub");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(epub))) {
            String[][] files = {{"cover", "唐诗三百首"}, {"nav", "目录 静夜思 春晓"}, {"ch1", "静夜思 床前明月光"}, {"ch2", "春晓 春眠不觉晓"}};
            for (String[] f : files) {
                zip.putNextEntry(new java.util.zip.ZipEntry("OEBPS/" + f[0] + ".xhtml"));
                zip.write(("<html><body><p>" + f[1] + "</p></body></html>").getBytes("UTF-8"));
            }
        }
        // a book the server doesn't hold, so its catalog stays the one given here
        com.gallelio.readium.ReadiumSession.INSTANCE.setBookId("book00000000000000000009");
        com.gallelio.readium.ReadiumSession.INSTANCE.setFilePath(epub.getPath());
        com.daltetec.com.xichuangzhu.model.Book book = new com.daltetec.com.xichuangzhu.model.Book();
        book.setObjectId("book00000000000000000009");
        book.put("title", "唐诗选");
        java.util.List<Object> catalog = new java.util.ArrayList<>();
        for (String name : new String[]{"静夜思", "春晓"}) {
            java.util.Map<String, Object> chapter = new java.util.HashMap<>();
            chapter.put("name", name);
            catalog.add(chapter);
        }
        book.put("catalog", catalog);
        ActivityController<XFSpeechActivity> controller = playFromBook(book);
        SpeechContent first = SpeechPlayer.getInstance().getCurrentContent();
        android.view.View decor = openCatalog(controller);
        assertTrue(Screens.text(decor), Screens.waitFor(() -> Screens.find(decor, "春晓") != null));
        Screens.clickable(Screens.find(decor, "春晓")).performClick();
        // the second chapter's file is read, not the navigation file two places before it
        assertTrue(Screens.waitFor(() -> SpeechPlayer.getInstance().getCurrentContent() != first));
        assertEquals("春晓 春眠不觉晓", SpeechPlayer.getInstance().getCurrentContent().getProgress().getAuthor());
        com.gallelio.readium.ReadiumSession.INSTANCE.close();
        controller.pause().stop().destroy();
    }
}
