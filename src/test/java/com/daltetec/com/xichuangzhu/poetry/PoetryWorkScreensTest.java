package com.daltetec.com.xichuangzhu.poetry;

import com.daltetec.com.xichuangzhu.LocalServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** A work's pages: detail, pager and author, opened with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
public class PoetryWorkScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start(8900);
    }

    @Test
    public void detailShowsBundledWork() throws Exception {
        // FestivalPoetryFragment / calendar: the local work id
        PoetryDetailAct a = Screens.open(PoetryDetailAct.class,
                Screens.intent(PoetryDetailAct.class).putExtra("workId", 1));
        Screens.assertShows(a, "静夜思", "床前明月光");
    }

    @Test
    public void pagerShowsWorkAtPosition() throws Exception {
        // IntentRouter.openPoetryPager
        PoetryVpActivity a = Screens.open(PoetryVpActivity.class, Screens.intent(PoetryVpActivity.class)
                .putExtra("workList", new ArrayList<>(Arrays.asList("1", "2")))
                .putExtra("position", 1).putExtra("fromCollect", false).putExtra("fromAuthor", false));
        Screens.assertShows(a, "春晓", "春眠不觉晓");
    }

    @Test
    public void authorPageShowsAuthor() throws Exception {
        // IntentRouter.openAuthorPage
        PoetryAuthorAct a = Screens.open(PoetryAuthorAct.class, Screens.intent(PoetryAuthorAct.class)
                .putExtra("authorId", "auth00000000000000000001"));
        Screens.assertShows(a, "李白", "青莲居士");
    }
}
