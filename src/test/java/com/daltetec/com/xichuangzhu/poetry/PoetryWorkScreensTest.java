/*
 * Robolectric tests that open the poetry work screens the way their callers do: the detail
 * activities, the work pagers, the author pages, the lists holding a work, the errata screens and
 * the record, recite and note entries. Each test builds its intent with extras, opens the activity
 * through the package's Screens helper, and then checks either the words the window shows or the
 * intent the next tap starts. One class rule, built by LocalServers with 8900, wraps the whole
 * class. Tests that sign in, write server rows or change a preference undo it in a finally block,
 * so a failed assertion does not leave that state for the next test.
 */
package com.daltetec.com.xichuangzhu.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** A work's pages: detail, pager and author, opened with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h733dp-xxhdpi")
public class PoetryWorkScreensTest {

    /**
     * JUnit applies a class rule once around all the tests of the class, and only to a public
     * static field, so every test here shares what this rule sets up.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    @Test
    public void detailShowsBundledWork() throws Exception {
        // FestivalPoetryFragment / calendar: the local work id
        PoetryDetailAct a = Screens.open(PoetryDetailAct.class,
                Screens.intent(PoetryDetailAct.class).putExtra("workId", 1));
        // assertShows waits until both words show at once, comparing against the window text with
        // all whitespace removed, and fails with the whole shown text if they never do.
        Screens.assertShows(a, "静夜思", "床前明月光");
    }

    @Test
    public void detailBindsWorkPayload() throws Exception {
        // LibraryFragment: the work itself under "Works", bound without a lookup
        PoetryDetailAct a = Screens.open(PoetryDetailAct.class, Screens.intent(PoetryDetailAct.class)
                .putExtra("Works", Screens.fetch("getWorkById", "workId", "work00000000000000000002")));
        // fetch has already asserted that getWorkById answered with an LCObject, so the title and
        // line checked here come from that object's string form passed under "Works".
        Screens.assertShows(a, "春晓", "花落知多少");
    }

    @Test
    public void detailInBottomBarLayoutShowsItsTabs() throws Exception {
        // the 翻译 layout setting (TRANS_LAYOUT 1): the notes' tabs sit in the bottom sheet
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The preference is written before the activity is built, so the layout it chooses sees
        // the value 1.
        com.daltetec.com.xichuangzhu.AppPrefs.putInt(app, "TRANS_LAYOUT", 1);
        try {
            PoetryDetailAct a = Screens.open(PoetryDetailAct.class,
                    Screens.intent(PoetryDetailAct.class).putExtra("workId", 1));
            // AI注释 is a tab word of the bottom sheet, so its presence separates this layout from
            // the default one.
            Screens.assertShows(a, "静夜思", "AI注释");
            // 录音 stands beside that sheet, here and in the work pager, and opens the recording page
            PoetryVpActivity pager = Screens.open(PoetryVpActivity.class, Screens.intent(PoetryVpActivity.class)
                    .putExtra("workList", new ArrayList<>(Arrays.asList("1"))).putExtra("position", 0));
            Screens.assertShows(pager, "床前明月光");
            // Each activity's shadow keeps its own queue of started intents, so the tap in the
            // detail and the tap in the pager are each checked against the activity that made
            // them.
            for (android.app.Activity shown : new android.app.Activity[] {a, pager}) {
                com.daltetec.com.xichuangzhu.Screens.tapWord(shown.getWindow().getDecorView(), "录音");
                assertEquals(RecordAudioActivity.class.getName(), org.robolectric.Shadows.shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
            }
        } finally {
            // Reset in finally, so an assertion that fails above cannot leave layout 1 set for
            // later tests.
            com.daltetec.com.xichuangzhu.AppPrefs.putInt(app, "TRANS_LAYOUT", 0);
        }
    }

    /**
     * Native graphics make the preview bitmaps hold real drawn pixels, which the final sameAs
     * comparison needs.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void xiangsiShowsItsAppreciationOnTheWorkAndInTheExport() throws Exception {
        PoetryDetailAct a = Screens.open(PoetryDetailAct.class,
                Screens.intent(PoetryDetailAct.class).putExtra("workId", 4));
        // The appreciation text sits under the 赏析 tab, so the tab is tapped before the text is
        // looked for.
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "赏析");
        Screens.assertShows(a, "这首诗借红豆寄托相思");
        // 导出: the preview with 赏析 on draws more than the one without
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The export takes the work row found by WorksDao under the string id "4", the same work
        // the detail opened with the int extra 4.
        com.daltetec.com.xichuangzhu.search.WorkPdfExporter.export(a, new com.daltetec.com.xichuangzhu.dao.WorksDao(app).findWorkById("4"));
        // export only starts the content activity; it is opened here from the intent the detail
        // activity recorded.
        android.app.Activity content = Screens.open(com.daltetec.com.xichuangzhu.search.WorkExportContentActivity.class, org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
        java.util.List<android.graphics.Bitmap> pages = new ArrayList<>();
        // Two rounds: round 0 renders with the appreciation switch as the page set it, then the
        // switch is turned on, so round 1 renders with 赏析; the second setChecked(true) changes
        // nothing.
        for (int i = 0; i < 2; i++) {
            content.findViewById(R.id.export_generate).performClick();
            // Each generate click starts a fresh preview activity, taken from the content
            // activity's queue of started intents.
            android.app.Activity p = Screens.open(com.daltetec.com.xichuangzhu.search.WorkExportPreviewActivity.class, org.robolectric.Shadows.shadowOf(content).getNextStartedActivity());
            android.view.ViewGroup host = p.findViewById(R.id.preview_pages_host);
            // The preview pages arrive after the activity opens, so the test waits for the host's
            // first child rather than reading it at once.
            assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> host.getChildCount() > 0));
            pages.add(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) host.getChildAt(0)).getDrawable()).getBitmap());
            ((android.widget.CompoundButton) content.findViewById(R.id.row_export_appreciation).findViewById(R.id.pdf_switch)).setChecked(true);
        }
        // sameAs compares the two first-page bitmaps pixel by pixel; equal pages would mean the 赏析
        // switch had no effect on the export.
        assertTrue(!pages.get(0).sameAs(pages.get(1)));
    }

    @Test
    public void fontSizeDialogShowsItsSliders() throws Exception {
        // the reader's menu: 字号 opens the text size dialog
        PoetryDetailAct a = Screens.open(PoetryDetailAct.class,
                Screens.intent(PoetryDetailAct.class).putExtra("workId", 1));
        Screens.assertShows(a, "静夜思");
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "更多");
        // The menu is a PopupWindow, not a dialog, so it is fetched from the application shadow's
        // latest popup.
        android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.View) com.daltetec.com.xichuangzhu.Screens.find(menu.getContentView(), "字号").getParent()).performClick();
        // The dialog is shown from posted work, so the main looper is drained before the latest
        // dialog is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.view.View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String shown = com.daltetec.com.xichuangzhu.Screens.text(dialog);
        assertTrue(shown, shown.contains("正文字号") && shown.contains("确定"));
        // A width above zero shows the slider was laid out inside the dialog, not just inflated.
        assertTrue(dialog.findViewById(R.id.font_size_slider).getWidth() > 0);
    }

    @Test
    public void pagerWithoutListCloses() {
        // No workList extra at all: the pager has nothing to show and is expected to finish itself
        // during setup.
        PoetryVpActivity a = Screens.open(PoetryVpActivity.class, Screens.intent(PoetryVpActivity.class));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pagerShowsWorkAtPosition() throws Exception {
        // IntentRouter.openPoetryPager
        PoetryVpActivity a = Screens.open(PoetryVpActivity.class, Screens.intent(PoetryVpActivity.class)
                .putExtra("workList", new ArrayList<>(Arrays.asList("1", "2")))
                .putExtra("position", 1).putExtra("fromCollect", false).putExtra("fromAuthor", false));
        // position 1 picks the second id of ["1", "2"], so 春晓 shows, not the 静夜思 of work 1.
        Screens.assertShows(a, "春晓", "春眠不觉晓");
        // the header's 更多 (the word under its dot) opens the work's menu
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "更多");
        // A non-null latest popup stands for the menu, since nothing else in this test opens one.
        assertTrue(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
    }

    @Test
    public void authorPageShowsAuthor() throws Exception {
        // IntentRouter.openAuthorPage
        PoetryAuthorAct a = Screens.open(PoetryAuthorAct.class, Screens.intent(PoetryAuthorAct.class)
                .putExtra("authorId", "auth00000000000000000001"));
        Screens.assertShows(a, "李白", "青莲居士");
        // the avatar opens the 百科 menu: it shows art, not an empty box
        assertTrue(((android.widget.ImageView) a.findViewById(R.id.avatar)).getDrawable() != null);
        // a row of the works tab: its title is set in from the edge and larger than the sentence under it
        TextView title = a.findViewById(R.id.title_tv);
        // getLocationInWindow fills x then y; an x above 0 means the title starts in from the
        // window's left edge.
        int[] at = new int[2];
        title.getLocationInWindow(at);
        assertTrue(at[0] > 0 && title.getTextSize() > ((TextView) a.findViewById(R.id.content_tv)).getTextSize());
        // the header's 搜索 (the word under its dot) opens the search in the author's works (or the sign-in first)
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "搜索");
        // Only some started activity is required, since a signed-out reader may be sent to sign in
        // before the search.
        assertTrue(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity() != null);
    }

    @Test
    public void secondDetailShowsTranslation() throws Exception {
        // IntentRouter.openPoetryDetail with the second layout: the local work id
        PoetryDetSecActivity a = Screens.open(PoetryDetSecActivity.class,
                Screens.intent(PoetryDetSecActivity.class).putExtra("workId", 1));
        // the reader taps the AI thumbnail (A: the AI notes, with the translation)
        android.view.ViewGroup thumbs = a.findViewById(R.id.icon_layout);
        // The thumbnails fill in after opening; index 2, the third child, is the AI one, so at
        // least three children are awaited.
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> thumbs.getChildCount() > 2));
        thumbs.getChildAt(2).performClick();
        // The translation of 床前明月光 shows only after that thumbnail's content is selected.
        Screens.assertShows(a, "明亮的月光洒在床前");
        // the header's 更多 (the word under its dot) opens the work's menu
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "更多");
        assertTrue(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
    }

    @Test
    public void channelDialogOpensTheChannelCircle() throws Exception {
        // the second detail's pen: the channel dialog, whose 更多频道 opens every channel
        PoetryDetSecActivity a = Screens.open(PoetryDetSecActivity.class,
                Screens.intent(PoetryDetSecActivity.class).putExtra("workId", 1));
        // The title is awaited first, so the 写作 tap lands on a loaded page.
        Screens.assertShows(a, "静夜思");
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "写作");
        com.daltetec.com.xichuangzhu.Screens.settle();
        android.view.View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        com.daltetec.com.xichuangzhu.Screens.clickable(com.daltetec.com.xichuangzhu.Screens.find(dialog, "更多频道")).performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        // The intent's string form is the failure message, so a wrong or missing target shows what
        // was started instead.
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().endsWith("ChannelCircleActivity"));
    }

    /**
     * The container is looked up inside the wait, because it can still be null before the page is
     * built; its third child is the AI thumbnail.
     */
    @Test
    public void secondPagerShowsWorks() throws Exception {
        // IntentRouter.openPoetryPager with TRANS_LAYOUT 2
        PoetryVpSecActivity a = Screens.open(PoetryVpSecActivity.class, Screens.intent(PoetryVpSecActivity.class)
                .putExtra("workList", new ArrayList<>(Arrays.asList("1", "2"))).putExtra("position", 0));
        // the reader taps the page's AI thumbnail (A: the AI notes, with the translation)
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> a.findViewById(R.id.tab_container) != null
                && ((android.view.ViewGroup) a.findViewById(R.id.tab_container)).getChildCount() > 2));
        ((android.view.ViewGroup) a.findViewById(R.id.tab_container)).getChildAt(2).performClick();
        Screens.assertShows(a, "明亮的月光洒在床前");
        // the header's 分享 (the word under its dot) opens the share page
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "分享");
        // Share only needs some next activity; that intent is taken from the queue here, so the 录音
        // check below reads its own intent.
        assertTrue(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity() != null);
        // the bar's 录音 (beside its dot) asks a signed-out reader to sign in
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "录音");
        // No user is signed in during this test, so 录音 is expected to start the login screen.
        assertTrue(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
    }

    @Test
    public void planSheetOfAReaderWithPlansOffersANewPlan() throws Exception {
        // 计划 on the second detail: the reader's plans holding the work, and 新建计划 opens the form for the work
        LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        // The sign-in above is undone in finally by logging out, whatever the assertions do.
        try {
            PoetryDetSecActivity a = Screens.open(PoetryDetSecActivity.class,
                    Screens.intent(PoetryDetSecActivity.class).putExtra("workId", 1));
            Screens.assertShows(a, "静夜思");
            com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "计划");
            android.view.View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // The sheet's plan rows load after it opens; the test waits for the reader's plan 唐诗入门
            // before tapping 新建计划.
            assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> com.daltetec.com.xichuangzhu.Screens.find(sheet, "唐诗入门") != null));
            com.daltetec.com.xichuangzhu.Screens.tapWord(sheet, "新建计划");
            android.content.Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
            assertTrue(String.valueOf(next), next.getComponent().getClassName().endsWith("CreatePlanActivity"));
        } finally {
            cn.leancloud.LCUser.logOut();
        }
    }

    @Test
    public void planSheetPagesThroughTheReadersPlansOnce() throws Exception {
        // a reader with eleven plans holding the work: the bottom of the sheet's list loads the eleventh, not the first ten again
        LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        // Every row saved here is kept, so the finally block deletes exactly these and no seed
        // data.
        java.util.List<cn.leancloud.LCObject> added = new ArrayList<>();
        try {
            // Ten StudyPlanWork rows for the same plan and work; the test expects 11 afterwards,
            // so the reader already holds one such row.
            for (int i = 0; i < 10; i++) {
                cn.leancloud.LCObject row = new cn.leancloud.LCObject("StudyPlanWork");
                row.put("user", cn.leancloud.LCUser.getCurrentUser());
                row.put("studyPlan", cn.leancloud.LCObject.createWithoutData("StudyPlan", "plan00000000000000000001"));
                row.put("work", cn.leancloud.LCObject.createWithoutData("Work", "work00000000000000000001"));
                LocalServers.sync(() -> row.save());
                added.add(row);
            }
            PoetryDetSecActivity a = Screens.open(PoetryDetSecActivity.class,
                    Screens.intent(PoetryDetSecActivity.class).putExtra("workId", 1));
            Screens.assertShows(a, "静夜思");
            com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "计划");
            androidx.recyclerview.widget.RecyclerView list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rv_plans);
            // The first page is awaited, holding at least ten rows.
            assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> list.getAdapter().getItemCount() >= 10));
            // Scrolling to the last row is what asks the list for its next page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // This wait is expected to time out; it gives a repeated load time to appear, and its
            // answer is ignored.
            com.daltetec.com.xichuangzhu.Screens.waitFor(() -> list.getAdapter().getItemCount() > 11);
            // Exactly 11: the first ten plus the eleventh. Loading the first ten again would give
            // 20 or 21.
            assertEquals(11, list.getAdapter().getItemCount());
        } finally {
            // Each saved row is deleted even when an assertion failed, then the reader is logged
            // out.
            for (cn.leancloud.LCObject o : added) {
                LocalServers.sync(() -> o.delete());
            }
            cn.leancloud.LCUser.logOut();
        }
    }

    @Test
    public void secondAuthorPageShowsAuthor() throws Exception {
        PoetryAuthorAct2 a = Screens.open(PoetryAuthorAct2.class, Screens.intent(PoetryAuthorAct2.class)
                .putExtra("authorId", "auth00000000000000000001"));
        Screens.assertShows(a, "李白", "青莲居士");
    }

    @Test
    public void listsHoldingTheWork() throws Exception {
        // PoetryDetailFragment: the lists that hold the work
        PoetryInnerListActivity a = Screens.open(PoetryInnerListActivity.class,
                Screens.intent(PoetryInnerListActivity.class).putExtra("workId", "1"));
        Screens.assertShows(a, "思乡诗");
    }

    @Test
    public void errataSubmittedShowsInTheList() throws Exception {
        // WorkErrataListActivity's add button: the local work id; a signed-in reader with a phone
        LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        AddWorkErrataActivity add = Screens.open(AddWorkErrataActivity.class,
                Screens.intent(AddWorkErrataActivity.class).putExtra("workId", 1));
        // Save is clicked with an empty text first, to see the refusal on the input layout.
        add.findViewById(R.id.save_btn).performClick();
        // an empty text is refused on the spot
        assertTrue(((TextInputLayout) add.findViewById(R.id.errata_input_layout)).getError() != null);
        ((TextView) add.findViewById(R.id.errata_input)).setText("“疑是”一作“疑似”");
        add.findViewById(R.id.save_btn).performClick();
        // A saved errata closes the add screen, so finishing is the sign that the save went
        // through.
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(add::isFinishing));
        try {
            WorkErrataListActivity list = Screens.open(WorkErrataListActivity.class,
                    Screens.intent(WorkErrataListActivity.class).putExtra("workId", 1));
            Screens.assertShows(list, "勘误记录", "一作“疑似”");
        } finally {
            // All WorkErrata rows with workId 1 are deleted, which covers the one just saved.
            for (cn.leancloud.LCObject o : LocalServers.sync(() -> cn.leancloud.LCQuery.getQuery("WorkErrata").whereEqualTo("workId", 1).find())) {
                LocalServers.sync(() -> o.delete());
            }
            cn.leancloud.LCUser.logOut();
        }
    }

    @Test
    public void recordAndReciteWithoutWorkAskForOne() throws Exception {
        // the channel's record entry: no work yet
        RecordAudioActivity record = Screens.open(RecordAudioActivity.class, Screens.intent(RecordAudioActivity.class));
        ReciteAudioActivity recite = Screens.open(ReciteAudioActivity.class, Screens.intent(ReciteAudioActivity.class));
        WriteNoteActivity note = Screens.open(WriteNoteActivity.class, Screens.intent(WriteNoteActivity.class));
        Screens.assertShows(recite, "请选择一首作品");
        Screens.assertShows(note, "请选择一首作品");
        // The record screen shows its choose word rather than the 请选择一首作品 prompt of the other two.
        Screens.assertShows(record, "选择");
    }

    @Test
    public void listWithoutOwnerOpensForSignedInReader() throws Exception {
        // a public list that holds the work but has no owner, tapped by a signed-in reader
        LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        // The list is saved with a name and a works count but no owner field.
        cn.leancloud.LCObject list = new cn.leancloud.LCObject("List");
        list.put("name", "无主诗单");
        list.put("worksCount", 99);
        LocalServers.sync(() -> list.save());
        // The Work row is found by its localId 1, the same number the inner list is opened with
        // below.
        cn.leancloud.LCQuery<cn.leancloud.LCObject> works = new cn.leancloud.LCQuery<>("Work");
        works.whereEqualTo("localId", 1);
        // A ListWork row joins the ownerless list to that work, so the inner list for work 1
        // includes it.
        cn.leancloud.LCObject holds = new cn.leancloud.LCObject("ListWork");
        holds.put("list", list);
        holds.put("work", LocalServers.sync(() -> works.getFirst()));
        LocalServers.sync(() -> holds.save());
        try {
            PoetryInnerListActivity a = Screens.open(PoetryInnerListActivity.class,
                    Screens.intent(PoetryInnerListActivity.class).putExtra("workId", "1"));
            Screens.assertShows(a, "无主诗单");
            com.daltetec.com.xichuangzhu.Screens.clickable(
                    com.daltetec.com.xichuangzhu.Screens.find(a.getWindow().getDecorView(), "无主诗单")).performClick();
            android.content.Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
            // Comparing class names, with null for no intent, turns a missing start into a
            // readable failure.
            assertEquals(PoetryListActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        } finally {
            // The join row is deleted before the list it points to, then the reader logs out.
            LocalServers.sync(() -> holds.deleteInBackground().blockingFirst());
            LocalServers.sync(() -> list.deleteInBackground().blockingFirst());
            cn.leancloud.LCUser.logOut();
        }
    }
}
