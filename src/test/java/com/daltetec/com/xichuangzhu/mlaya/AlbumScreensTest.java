package com.daltetec.com.xichuangzhu.mlaya;

import static org.junit.Assert.assertTrue;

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

import cn.leancloud.LCObject;

/**
 * Jobs: the album screens show the seed album 唐诗朗读 of the local server: the album home
 * (XmLyAlbumListActivity, opened from the "me" page; its tag pages XmlyTagFragment and the
 * recommendations XmlyRecommendFragment) and the albums of a tag (AlbumMoreActivity, opened by the
 * tag list with the tag's JSON; its page XmlyAlbumFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreensTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    @Test
    public void albumHomeRecommendsTheAlbum() throws Exception {
        ActivityController<XmLyAlbumListActivity> c = Robolectric.buildActivity(XmLyAlbumListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XmLyAlbumListActivity.class)).setup();
        String shown = Screens.waitForText(c.get(), "唐诗朗读");
        assertTrue(shown, shown.contains("唐诗朗读"));
        // the recommended album shows its cover, its title beside it
        android.view.View title = c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.title_tv);
        android.view.View cover = ((android.view.View) title.getParent().getParent()).findViewById(com.daltetec.com.xichuangzhu.R.id.album_iv);
        int[] coverAt = new int[2], titleAt = new int[2];
        cover.getLocationInWindow(coverAt);
        title.getLocationInWindow(titleAt);
        assertTrue(cover.getHeight() > 0 && titleAt[0] >= coverAt[0] + cover.getWidth());
        c.pause().stop().destroy();
    }

    @Test
    public void ximalayaAlbumOpensNothingWithoutItsService() {
        // An album of kind 1 (Ximalaya): IntentRouter.openAlbumTrack sends it to XmlyTrackActivity,
        // which closes at once, drawing nothing, as the Ximalaya service is absent.
        XTAlbum album = new XTAlbum();
        album.setObjectId("xtal00000000000000000009");
        album.put("title", "喜马拉雅专辑");
        album.put("kind", 1);
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.daltetec.com.xichuangzhu.utils.IntentRouter.openAlbumTrack(host, album);
        Intent started = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        org.junit.Assert.assertEquals(XmlyTrackActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<XmlyTrackActivity> track = Robolectric.buildActivity(XmlyTrackActivity.class, started).setup();
        assertTrue(track.get().isFinishing());
        org.junit.Assert.assertEquals("", Screens.text(track.get()));
    }

    @Test
    public void tagPageListsItsAlbums() throws Exception {
        LCObject tag = LCObject.createWithoutData("XTAlbumTag", "xtag00000000000000000001");
        tag.put("name", "唐诗");
        ActivityController<AlbumMoreActivity> c = Robolectric.buildActivity(AlbumMoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumMoreActivity.class)
                        .putExtra("tag", tag.toString())).setup();
        String shown = Screens.waitForText(c.get(), "唐诗朗读");
        assertTrue(shown, shown.contains("唐诗") && shown.contains("唐诗朗读"));
        // each album shows its cover, its title beside it
        android.view.View cover = c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.album_iv);
        int[] coverAt = new int[2], titleAt = new int[2];
        cover.getLocationInWindow(coverAt);
        c.get().findViewById(com.daltetec.com.xichuangzhu.R.id.album_title).getLocationInWindow(titleAt);
        assertTrue(cover.getHeight() > 0 && titleAt[0] >= coverAt[0] + cover.getWidth());
        // 分享, signed out, asks for the log-in
        Screens.tapWord(c.get().getWindow().getDecorView(), "分享");
        org.junit.Assert.assertEquals(com.daltetec.com.xichuangzhu.login.LoginActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().destroy();
    }
}
