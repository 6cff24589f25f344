/*
 * Robolectric tests for the AI creation screens, each run against the local servers on ports 8900
 * and 8903 held open for the whole class. A test signs in the demo user, calls an AigcNavigator
 * method from a bare caller activity and reads the intent it started from the caller's shadow. It
 * then builds the target activity from that same intent, so what is checked is the screen the
 * navigator really asks for. Each test checks the result through the joined text of the view tree,
 * dialogs found through ShadowDialog, or direct clicks. The signed-in user is the one piece of
 * state that crosses tests, and it is cleared after each one.
 */
package com.daltetec.com.xichuangzhu.aigc;

import static com.daltetec.com.xichuangzhu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.leancloud.LCUser;

/**
 * Jobs of the AI creation: the creation history, the image composer, the media result page as
 * AigcNavigator opens them, and the AI menu sheet of a work.
 */
@RunWith(RobolectricTestRunner.class)
public class AigcScreensTest {

    /**
     * One rule for the class keeps both local servers up across all tests instead of restarting
     * them for each.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900, 8903);

    /**
     * Signing out after every test stops one test's LeanCloud session from leaking into the next;
     * each test that needs a user signs in again.
     */
    @After
    public void logOut() {
        LCUser.logOut();
    }

    /**
     * Depth-first search of a view tree for the first TextView whose text equals the given string
     * exactly, returning null if there is none.
     */
    static TextView find(View v, String text) {
        // contentEquals compares against the CharSequence as it is, so spans or styled text still
        // match on their characters alone.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // Children are searched in index order and the first hit is returned at once, so with
        // duplicate labels the earliest one in the tree wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Signs in, then returns a plain FragmentActivity that serves only as the caller, so that
     * every intent the navigator starts is recorded by its shadow instead of really launching.
     */
    private static FragmentActivity signedInCaller() {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void historyHubShowsItsTabs() {
        FragmentActivity caller = signedInCaller();
        AigcNavigator.openHistory(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AigcHistoryHubActivity.class.getName(), intent.getComponent().getClassName());
        Activity hub = Robolectric.buildActivity(AigcHistoryHubActivity.class, intent).setup().visible().get();
        // Drains the main looper so that work posted during setup, such as tab setup or adapter
        // binding, has run before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(hub.getWindow().getDecorView());
        assertTrue(shown, shown.contains("创作记录") && shown.contains("鉴赏"));
        // a tap on the word 搜索创作记录 (top right) lands on the search icon, which asks for a keyword
        com.daltetec.com.xichuangzhu.Screens.tapWord(hub.getWindow().getDecorView(), "搜索创作记录");
        // The keyword prompt must be the newest dialog; its own title text is how the test tells
        // it apart from any other dialog.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), "搜索创作记录") != null);
    }

    @Test
    public void imageComposerOpens() throws Exception {
        // the post editor's picture menu opens the composer with the post's text as the prompt
        FragmentActivity caller = signedInCaller();
        // Request code 1 stands for a post editor asking for a picture; the third argument becomes
        // the composer's prompt.
        AigcNavigator.openImageComposerForResult(caller, 1, "床前明月光");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity composer = Robolectric.buildActivity(AigcMediaComposerActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(composer.getWindow().getDecorView());
        assertTrue(shown, shown.contains("床前明月光") && shown.contains("生成") && shown.contains("历史记录"));
        // a tap on the word 历史记录 (top right) lands on the history icon, which opens the creation history
        com.daltetec.com.xichuangzhu.Screens.tapWord(composer.getWindow().getDecorView(), "历史记录");
        // The history icon launches from the composer itself, so the intent is read from the
        // composer's shadow and not from the caller's.
        assertEquals(AigcHistoryHubActivity.class.getName(), shadowOf(composer).getNextStartedActivity().getComponent().getClassName());
        // nothing is being generated yet, so a prompt is enough to submit
        assertTrue(composer.findViewById(com.daltetec.com.xichuangzhu.R.id.btn_submit).isEnabled());
        // each style tile (水墨, 工笔) shows the picture the stand-in's options give it
        androidx.recyclerview.widget.RecyclerView styles = composer.findViewById(com.daltetec.com.xichuangzhu.R.id.rv_styles);
        // Style images load asynchronously, so the check is polled until both tiles have a
        // drawable and a nonzero laid-out height.
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> {
            // Exactly two tiles are expected; any other count keeps polling until waitFor gives
            // up.
            if (styles.getChildCount() != 2) return false;
            for (int i = 0; i < 2; i++) {
                android.widget.ImageView art = styles.getChildAt(i).findViewById(com.daltetec.com.xichuangzhu.R.id.iv_style);
                if (art.getDrawable() == null || art.getHeight() == 0) return false;
            }
            return true;
        }));
    }

    /** 搜摘录 opens the search sheet with the quotes found; picking one dismisses it and links the quote's work. */
    @Test
    public void composerQuoteSearchShowsQuotesAndLinksThePickedWork() throws InterruptedException {
        FragmentActivity caller = signedInCaller();
        AigcNavigator.openImageComposerForResult(caller, 1, "明月");
        Activity composer = Robolectric.buildActivity(AigcMediaComposerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The second search panel button opens the quote search sheet, which becomes the latest
        // dialog.
        composer.findViewById(com.daltetec.com.xichuangzhu.R.id.btn_panel_search2).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        // Quotes arrive from the server, so the sheet's text is polled until the expected line
        // shows up.
        assertTrue(text(root), com.daltetec.com.xichuangzhu.Screens.waitFor(() -> text(root).contains("举头望明月，低头思故乡。")));
        assertTrue(text(root), text(root).contains("静夜思\n[唐] 李白"));
        com.daltetec.com.xichuangzhu.Screens.clickable(com.daltetec.com.xichuangzhu.Screens.find(root, "静夜思")).performClick();
        // Both conditions must hold together: the sheet is closed and the composer's text now
        // names the picked work.
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> !sheet.isShowing() && text(composer).contains("静夜思")));
    }

    /** In 译文 (poem) mode an edited prompt opens the accessory search; it lists the seed work whose translation holds the words, and a tap puts that text in the prompt. */
    @Test
    public void poemModeSearchPutsThePickedTranslationInThePrompt() throws InterruptedException {
        FragmentActivity caller = signedInCaller();
        // Reopens the composer in image mode with the given prompt and the seed work's remote id,
        // which gives poem mode a work to take a translation from.
        AigcNavigator.restoreComposer(caller, "床前明月光，疑是地上霜。", "", AigcNavigator.MODE_IMAGE, "work00000000000000000001");
        Activity composer = Robolectric.buildActivity(AigcMediaComposerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        TextView input = composer.findViewById(com.daltetec.com.xichuangzhu.R.id.prompt_input);
        // Switching to poem mode replaces the prompt with the work's translation, which the next
        // line waits for.
        composer.findViewById(com.daltetec.com.xichuangzhu.R.id.btn_mode_poem).performClick();
        assertTrue(input.getText().toString(), com.daltetec.com.xichuangzhu.Screens.waitFor(() -> input.getText().toString().startsWith("明亮的月光洒在床前")));
        input.setText("月光");
        // With an edited prompt in poem mode, submit opens the accessory search sheet instead of
        // starting a generation.
        composer.findViewById(com.daltetec.com.xichuangzhu.R.id.btn_submit).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        assertTrue(text(root), com.daltetec.com.xichuangzhu.Screens.waitFor(() -> text(root).contains("静夜思\n[唐] 李白\n明亮的月光洒在床前")));
        com.daltetec.com.xichuangzhu.Screens.clickable(com.daltetec.com.xichuangzhu.Screens.find(root, "静夜思")).performClick();
        // A tap on the result must both close the sheet and replace the prompt with the work's
        // full translation, exactly and not just as a prefix.
        assertTrue(input.getText().toString(), com.daltetec.com.xichuangzhu.Screens.waitFor(() -> !sheet.isShowing()
                && input.getText().toString().equals("明亮的月光洒在床前，好像地上泛起了一层白霜。我抬起头来，看那天窗外空中的明月，不由得低下头来沉思，想起远方的家乡。")));
    }

    @Test
    public void composerOpenedWithAWorkShowsItsText() {
        // a work's AI menu passes the work as JSON, which keeps only its object id; the prompt is the work's text
        FragmentActivity caller = signedInCaller();
        // The work is read from the local database by its remote id, the same id the composer is
        // later given.
        Works work = new WorksDao(RuntimeEnvironment.getApplication()).findWorkByRemoteId("work00000000000000000001");
        AigcNavigator.openComposerForWorks(caller, work, AigcNavigator.MODE_IMAGE);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity composer = Robolectric.buildActivity(AigcMediaComposerActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(composer.getWindow().getDecorView());
        assertTrue(shown, shown.contains("床前明月光，疑是地上霜。"));
    }

    @Test
    public void mediaDetailOpensOnlyWithAResult() {
        FragmentActivity caller = signedInCaller();
        AigcResultParser.ParsedResult empty = new AigcResultParser.ParsedResult();
        // An empty ParsedResult has no image URLs, so the navigator must not start anything for
        // it.
        AigcNavigator.openMediaDetail(caller, AigcNavigator.MODE_IMAGE, "明月", null, empty, 0);
        assertNull(shadowOf(caller).getNextStartedActivity());

        AigcResultParser.ParsedResult parsed = new AigcResultParser.ParsedResult();
        // A single image URL is enough; index 0 in the call below selects it.
        parsed.imageUrls.add("http://127.0.0.1:8900/files/moon.png");
        AigcNavigator.openMediaDetail(caller, AigcNavigator.MODE_IMAGE, "明月", null, parsed, 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull(intent);
        Activity detail = Robolectric.buildActivity(AigcMediaDetailActivity.class, intent).setup().visible().get();
        // The detail screen accepted the intent instead of finishing itself at once on bad input.
        assertFalse(detail.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("用此图再创作") && shown.contains("发帖"));
        ((View) find(detail.getWindow().getDecorView(), "用此图再创作").getParent()).performClick();
        Intent remix = shadowOf(detail).getNextStartedActivity();
        assertEquals(AigcMediaComposerActivity.class.getName(), remix.getComponent().getClassName());
        // Tapping back must finish the detail activity itself.
        com.daltetec.com.xichuangzhu.Screens.tapWord(detail.getWindow().getDecorView(), "返回");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void workMenuOpensTheAppreciation() {
        FragmentActivity caller = signedInCaller();
        WorkAiCreationBottomSheet sheet = new WorkAiCreationBottomSheet(caller,
                new WorksDao(RuntimeEnvironment.getApplication()).findWorkByRemoteId("work00000000000000000001"));
        sheet.show(caller.getSupportFragmentManager(), "ai");
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView menu = sheet.getView().findViewById(com.daltetec.com.xichuangzhu.R.id.menu_recycler_view);
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = menu.getAdapter();
        View item = null;
        // Stops at the first matching item, since the loop condition checks that item is still
        // null.
        for (int p = 0; p < adapter.getItemCount() && item == null; p++) {
            // Holders are created and bound by hand, so no RecyclerView layout pass is needed to
            // reach an item.
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(menu, adapter.getItemViewType(p));
            adapter.bindViewHolder(holder, p);
            if (find(holder.itemView, caller.getString(2131951696)) != null) {
                item = holder.itemView;
            }
        }
        assertNotNull("appreciation item", item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While free uses remain, the tap opens the text session screen directly.
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AigcTextSessionActivity.class.getName(), next.getComponent().getClassName());
        // Once the free uses are spent, the same tap offers the trial dialog instead.
        while (AigcTextFreeTrialStore.tryConsume(caller, AigcTextFreeTrialStore.Scene.APPRECIATION)) { }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The trial dialog is recognised by its button text, and no screen was started in its
        // place.
        assertNotNull(find(dialog.getWindow().getDecorView(), caller.getString(com.daltetec.com.xichuangzhu.R.string.aigc_trial_button)));
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void digitalHumanListsTheVoicesSideBySide() throws Exception {
        // 数字人 lists the server's voices as tiles in one row; a tap selects that voice
        FragmentActivity caller = signedInCaller();
        // Subject mode with no work id; the voices listed come from the server, not from the
        // prompt.
        AigcNavigator.restoreComposer(caller, "床前明月光", "", AigcNavigator.MODE_SUBJECT, null);
        Activity composer = Robolectric.buildActivity(AigcMediaComposerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        View root = composer.getWindow().getDecorView();
        // Both voice names are polled for because the list is filled after a server reply.
        assertTrue(text(root), com.daltetec.com.xichuangzhu.Screens.waitFor(() -> text(root).contains("清亮女声") && text(root).contains("沉稳男声")));
        View second = com.daltetec.com.xichuangzhu.Screens.clickable(com.daltetec.com.xichuangzhu.Screens.find(root, "清亮女声"));
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tile is looked up again after the click and must now be in its selected state.
        assertTrue(com.daltetec.com.xichuangzhu.Screens.clickable(com.daltetec.com.xichuangzhu.Screens.find(root, "清亮女声")).isSelected());
    }
}
