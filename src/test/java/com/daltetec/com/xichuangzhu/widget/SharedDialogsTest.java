/*
 * Robolectric tests that open the app's shared dialogs on a fresh activity and drive them through
 * their views. Each test builds its host with host() and shows one dialog. It idles the main
 * looper so posted work runs, then finds rows by text, id or position and clicks them. It checks
 * what reaches a listener, the clipboard, a started intent or a toast. The collection test also
 * needs a local server, a signed-in user and a saved collection. Its finally block deletes that
 * collection, logs out and stops the server, so later tests start from the same state.
 */
package com.daltetec.com.xichuangzhu.widget;

import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.afiledialog.FileChooserDialog;
import com.daltetec.com.xichuangzhu.controls.ControlSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.leancloud.LCCloud;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;

/**
 * Dialogs that many screens open: the share sheet (a poem shared as a web page offers the
 * platforms that are there, copy text and more; copy text fills the clipboard) and the coin
 * recharge dialog of the wallet (the picked amount goes to the wallet's payment); the file dialog
 * lists folders and the files of the asked type and reports the file picked; a post goes into one of
 * the user's post collections.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.daltetec.com.xichuangzhu.XczApplicationHw.class)
public class SharedDialogsTest {

    /**
     * Runs ControlSplashActivity through setup() to a resumed, visible state; each test takes a
     * new one so dialogs never share a window.
     */
    private static Activity host() {
        return Robolectric.buildActivity(ControlSplashActivity.class).setup().get();
    }

    /** The menu sheet of post rows and topic comments shows its title and rows; a tapped row reports its position. */
    @Test
    public void menuDialogRowTakesItsTap() {
        Activity activity = host();
        MenuDialog.Builder menu = new MenuDialog.Builder(activity);
        int[] picked = {-1};
        // The lambda writes into a one-element array because it may only capture effectively final
        // locals; -1 means no tap has arrived.
        menu.setTitle("更多").showItem(List.of("收藏", "举报"), (parent, view, position, id) -> picked[0] = position);
        // Idling the main looper runs work the builder posted, so the dialog's window exists
        // before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is reached through Robolectric's record of the latest dialog shown.
        View window = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String shown = Screens.text(window);
        assertTrue(shown, shown.contains("更多") && shown.contains("收藏"));
        // The tap goes to the clickable view that Screens.clickable returns for the row showing
        // 举报; as the second item it must report position 1.
        Screens.clickable(Screens.find(window, "举报")).performClick();
        assertEquals(1, picked[0]);
    }

    @Test
    public void shareSheetCopiesThePoemText() {
        Activity activity = host();
        ShareBottomSheetDialog sheet = new ShareBottomSheetDialog(activity);
        sheet.showShare(1, "静夜思", "床前明月光", "https://example.org/works/1", "", null, 0, null, 0);
        sheet.show();
        shadowOf(Looper.getMainLooper()).idle();
        // share_options holds one child per option, each labelled by its content description;
        // comparing the labels as a list also checks their order.
        ViewGroup options = sheet.findViewById(R.id.share_options);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            labels.add(options.getChildAt(i).getContentDescription().toString());
        }
        // No WeChat or QQ on this device: Weibo, copy text and more.
        assertEquals(List.of(activity.getString(R.string.share_weibo), activity.getString(R.string.copy_text_2),
                activity.getString(R.string.share_more)), labels);
        String shown = Screens.text(sheet.getWindow().getDecorView());
        assertTrue(shown, shown.contains(activity.getString(R.string.share_weibo)) && shown.contains(activity.getString(R.string.share_more)));

        // Index 1 is the copy-text option in the three labels asserted above.
        View copy = options.getChildAt(1);
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the title passed to showShare, not the body text after it.
        assertEquals("静夜思", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // Choosing an option dismisses the sheet.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void shareSheetHandsAPictureToTheChooser() {
        Activity activity = host();
        ShareBottomSheetDialog sheet = new ShareBottomSheetDialog(activity);
        // This time the first argument is 2, and a 20 by 20 bitmap is passed with empty text and
        // address.
        sheet.showShare(2, "静夜思", "", "", "", android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888), 0, null, 0);
        sheet.show();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup options = sheet.findViewById(R.id.share_options);
        // The last option is tapped and must open the system chooser.
        options.getChildAt(options.getChildCount() - 1).performClick();
        // Idling again lets work posted by the click finish before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser intent wraps the send intent in EXTRA_INTENT, and the send intent carries
        // the picture's Uri in EXTRA_STREAM.
        android.content.Intent chooser = shadowOf(activity).getNextStartedActivity();
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        android.net.Uri picture = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        // The picture must be exposed through the app's FileProvider authority, package name plus
        // .fileprovider, since a plain file Uri cannot be handed to another app.
        assertEquals(activity.getPackageName() + ".fileprovider", picture.getAuthority());
    }

    @Test
    public void rechargeDialogHandsThePickedAmountToThePayment() {
        Activity activity = host();
        RechargeDialog dialog = new RechargeDialog(activity);
        List<Integer> picked = new ArrayList<>();
        dialog.setAmountListener(picked::add);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView amounts = dialog.findViewById(R.id.amountList);
        // A RecyclerView binds no rows until it is measured and laid out, so it gets 900 px of
        // width and up to 1200 px of height first.
        amounts.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        amounts.layout(0, 0, 900, amounts.getMeasuredHeight());
        // Six amounts are offered; position 1 shows 28, and its click must pass the int 28 to the
        // listener and close the dialog.
        assertEquals(6, amounts.getAdapter().getItemCount());
        View second = amounts.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("28", ((TextView) second.findViewById(R.id.titleView)).getText().toString());
        second.performClick();
        assertEquals(List.of(28), picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fileDialogListsFoldersAndMatchingFilesAndReportsThePick() throws Exception {
        Activity activity = host();
        // The folder holds a subfolder, a .txt file and an .epub file, so the suffix filter has
        // something to drop.
        File folder = new File(activity.getFilesDir(), "books");
        new File(folder, "sub").mkdirs();
        new File(folder, "a.txt").createNewFile();
        File book = new File(folder, "b.epub");
        book.createNewFile();
        FileChooserDialog dialog = new FileChooserDialog(activity, folder.getAbsolutePath());
        dialog.setFilterSuffix(".epub");
        // refresh rebuilds the rows after the filter is set, so the shown list already reflects
        // it.
        dialog.refresh();
        List<File> chosen = new ArrayList<>();
        dialog.addListener(new FileChooserDialog.OnFileChooserActionListener() {
            @Override
            public void onFileSelected(Dialog d, File file, String autoSubstituted) {
                chosen.add(file);
            }

            @Override
            public void onDirectoryChanged(Dialog d, File newCurrentDirectory) {
            }
        });
        dialog.show();
        LinearLayout content = dialog.getContentLayout();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            rows.add(((TextView) content.getChildAt(i)).getText().toString());
        }
        // Rows read as the current path, .. for the parent, folders with a trailing slash, then
        // matching files only; a.txt is left out by the .epub suffix.
        assertEquals(List.of(folder.getAbsolutePath(), "..", "sub/", "b.epub"), rows);
        // Row 3 is b.epub, so the listener must receive that same File.
        content.getChildAt(3).performClick();
        assertEquals(List.of(book), chosen);
    }

    @Test
    public void addPostToOneOfMyCollections() throws Exception {
        // The local server on this port serves the sign-in, the save and the cloud functions; the
        // stop in finally ends it.
        LocalServers.start(8900);
        // LocalServers.sync runs the blocking call and returns its result; the user must be signed
        // in because the collection is saved under that user.
        LCUser user = LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        LCObject mine = new LCObject("PostCollection");
        mine.put("name", "边塞诗抄");
        mine.put("user", user);
        LocalServers.sync(() -> mine.save());
        // Everything after the save sits inside try, so the cleanup in finally runs even when an
        // assertion fails.
        try {
            Activity activity = host();
            // A post's menu opens the sheet with the post's id (PostActions).
            PostCollectionDialog sheet = new PostCollectionDialog(activity, "post00000000000000000001");
            sheet.show();
            RecyclerView list = sheet.findViewById(R.id.pd_recycle);
            // The list is filled from the server later; waitFor polls until the adapter has a row
            // and returns false if it gives up.
            assertTrue("my collections listed", waitFor(() -> list.getAdapter().getItemCount() > 0));
            list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 900, list.getMeasuredHeight());
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("边塞诗抄", ((TextView) row.findViewById(R.id.ps_name)).getText().toString());
            // Tapping the row picks the collection; pd_add then adds the post to it, and the toast
            // 添加成功 marks the server's acceptance.
            row.performClick();
            sheet.findViewById(R.id.pd_add).performClick();
            assertTrue(waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
            // the collection's page (PostSubjectActivity) now lists the post
            Object posts = LocalServers.sync(() -> LCCloud.callFunctionInBackground("getPostCollectionPosts",
                    Collections.singletonMap("postCollectionId", mine.getObjectId())).blockingFirst());
            // The function's result is turned into a string and searched for the post id, so its
            // exact shape does not matter.
            assertTrue(String.valueOf(posts), String.valueOf(posts).contains("post00000000000000000001"));
            // After one add, postsCount on the stored collection must read 1.
            assertEquals(1, LocalServers.sync(() -> LCQuery.getQuery("PostCollection").get(mine.getObjectId())).getInt("postsCount"));
        } finally {
            // as the collection's page deletes it (PostSubjectActivity), rows and all
            LocalServers.sync(() -> LCCloud.callFunctionInBackground("deletePostCollection",
                    Collections.singletonMap("id", mine.getObjectId())).blockingFirst());
            // Logging out clears the signed-in user so later tests do not start signed in.
            LCUser.logOut();
            LocalServers.stop();
        }
    }
}
