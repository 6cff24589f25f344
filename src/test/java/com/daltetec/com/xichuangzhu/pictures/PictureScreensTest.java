/*
 * Opens the picture screens under Robolectric against the local servers, giving each screen the
 * extras its callers pass: PictureListActivity gets an int "type" and, for some types, an album or
 * tag serialized with toString, while PictureScreenActivity gets image strings and a start "pos".
 * Each check reads titles, page counts or attached fragments after idling the main looper or
 * polling with Screens.waitFor. Records saved on the shared servers stay there, except the images,
 * which are deleted so later grids do not list them.
 */
package com.daltetec.com.xichuangzhu.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.model.ShareImage;
import com.daltetec.com.xichuangzhu.model.ShareImageAlbum;
import com.daltetec.com.xichuangzhu.model.ShareImageTag;

import cn.leancloud.LCObject;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Jobs of the pictures: the picture home (explore tab first, then the server's categories), the
 * picture list of a kind or a tag as the home items and tags open it, and the full-screen viewer
 * opened from a grid with the images and the tapped position.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureScreensTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    @Test
    public void homeOpensOnTheExploreTab() {
        FragmentActivity main = Robolectric.buildActivity(PictureMainActivity.class).setup().visible().get();
        // Idling runs the posted fragment transactions, so the fragment manager lists the page
        // fragments below.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals("探索", String.valueOf(pager.getAdapter().getPageTitle(0)));
        boolean home = false;
        // Any attached PictureHomeFragment counts; the |= keeps the flag set once one is seen.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            home |= f instanceof PictureHomeFragment;
        }
        assertTrue("explore page shown", home);
    }

    @Test
    public void selectedPicturesListIsTitled() {
        // Only the type extra is given, so the title comes from the type alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureListActivity.class).putExtra("type", 4);
        Activity list = Robolectric.buildActivity(PictureListActivity.class, intent).setup().visible().get();
        // Two seconds of idling lets delayed posts run before the title is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("精选图片", ((TextView) list.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void albumListsItsOwnPictures() throws Exception {
        // createWithoutData sets only the album's id, so the list must fetch the pictures by that
        // id; the seed album holds three.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureListActivity.class).putExtra("type", 31)
                .putExtra("album", LCObject.createWithoutData(ShareImageAlbum.class, "sialb0000000000000000001").toString());
        Activity list = Robolectric.buildActivity(PictureListActivity.class, intent).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The adapter may be set late, so poll until it exists and holds exactly three items.
        assertTrue("the album's three pictures", Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3));
    }

    @Test
    public void tagListShowsTheTagName() throws Exception {
        ShareImageTag tag = new ShareImageTag();
        tag.put("name", "山水");
        // Saving first gives the tag an object id before it is serialized into the extra; its name
        // becomes the title.
        LocalServers.sync(() -> tag.save());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureListActivity.class)
                .putExtra("type", 102).putExtra("tag", tag.toString());
        Activity list = Robolectric.buildActivity(PictureListActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("山水", ((TextView) list.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void viewerOpensAtTheTappedPicture() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        ArrayList<ShareImage> saved = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ShareImage image = new ShareImage();
            image.put("name", "图" + i);
            // Each image is saved before serializing so its string carries an id, and is kept in
            // saved for deletion.
            LocalServers.sync(() -> image.save());
            images.add(image.toString());
            saved.add(image);
        }
        // The finally deletes the images even when an assertion fails.
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureScreenActivity.class)
                    .putStringArrayListExtra("images", images).putExtra("pos", 1);
            Activity viewer = Robolectric.buildActivity(PictureScreenActivity.class, intent).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            android.view.View pager = viewer.findViewById(R.id.view_pager);
            // The viewer's view_pager may be either pager type; both branches check three pages
            // and a start at pos 1, the second picture.
            if (pager instanceof ViewPager) {
                assertEquals(3, ((ViewPager) pager).getAdapter().getCount());
                assertEquals(1, ((ViewPager) pager).getCurrentItem());
            } else {
                androidx.viewpager2.widget.ViewPager2 pager2 = (androidx.viewpager2.widget.ViewPager2) pager;
                assertEquals(3, pager2.getAdapter().getItemCount());
                assertEquals(1, pager2.getCurrentItem());
            }
            // 更多 offers 重置 for a picture without audio; 返回 leaves
            Screens.tapWord(viewer.getWindow().getDecorView(), "更多");
            // 更多 opens a dialog, so its text is read from the latest dialog's window.
            assertTrue(Screens.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("重置"));
            Screens.tapWord(viewer.getWindow().getDecorView(), "返回");
            assertTrue(viewer.isFinishing());
        } finally {
            // these pictures have no image: the share picture grids that later tests tap must not list them
            for (ShareImage image : saved) LocalServers.sync(() -> image.delete());
        }
    }

    @Test
    public void serverCategoriesFollowTheExploreTab() throws Exception {
        com.daltetec.com.xichuangzhu.model.ShareImageCategory category = new com.daltetec.com.xichuangzhu.model.ShareImageCategory();
        category.put("name", "山水画");
        // Saved before the activity opens, so the category is among those it loads.
        LocalServers.sync(() -> category.save());
        FragmentActivity main = Robolectric.buildActivity(PictureMainActivity.class).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertTrue("categories loaded", com.daltetec.com.xichuangzhu.Screens.waitFor(() -> pager.getAdapter() != null));
        boolean listed = false;
        // Starts at 1 because page 0 is the explore tab.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            listed |= "山水画".equals(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        assertTrue("category tab", listed);
        // Page 1 is the first server category, not necessarily the one saved here.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        boolean cate = false;
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            cate |= f instanceof PictureCateFragment;
        }
        assertTrue("category page shown", cate);
    }
}
