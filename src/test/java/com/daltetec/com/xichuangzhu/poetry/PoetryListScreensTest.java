package com.daltetec.com.xichuangzhu.poetry;

import com.daltetec.com.xichuangzhu.LocalServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Collections, lists and comments, opened with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
public class PoetryListScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start(8900);
    }

    @Test
    public void collectionShowsItsWorks() throws Exception {
        // WorksCollectionAdapter: the local collection id
        CatagoryListAct a = Screens.open(CatagoryListAct.class,
                Screens.intent(CatagoryListAct.class).putExtra("collectionId", 1));
        Screens.assertShows(a, "唐诗三百首", "静夜思");
    }

    @Test
    public void userListShowsItsName() throws Exception {
        // SplashActivity (ad of kind list): the list's object id
        PoetryListActivity a = Screens.open(PoetryListActivity.class,
                Screens.intent(PoetryListActivity.class).putExtra("listId", "list00000000000000000001"));
        Screens.assertShows(a, "思乡诗");
    }

    @Test
    public void commentsShowPost() throws Exception {
        // SplashActivity (ad of kind post): the post's object id
        CommentListAct a = Screens.open(CommentListAct.class,
                Screens.intent(CommentListAct.class).putExtra("postId", "post00000000000000000001"));
        Screens.assertShows(a, "每读一次都想家");
    }
}
