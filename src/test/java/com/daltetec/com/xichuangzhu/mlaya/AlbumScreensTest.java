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
        c.pause().stop().destroy();
    }

    @Test
    public void ximalayaScreensOpenWithoutTheirService() {
        // IntentRouter opens XmlyTrackActivity for Ximalaya albums (kind 1); it closes at once.
        ActivityController<XmlyTrackActivity> track = Robolectric.buildActivity(XmlyTrackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XmlyTrackActivity.class)
                        .putExtra("xtAlbumId", "xtal00000000000000000001")).setup();
        assertTrue(track.get().isFinishing());
        // The Ximalaya player screen shows its layout only.
        ActivityController<XmlyPlayerActivity> player = Robolectric.buildActivity(XmlyPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XmlyPlayerActivity.class)).setup();
        assertTrue(((android.view.ViewGroup) player.get().findViewById(android.R.id.content)).getChildCount() == 1);
        player.pause().stop().destroy();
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
        c.pause().stop().destroy();
    }
}
