/*
 * Drives each bottom sheet of this package through show(fragmentManager, tag) over a freshly set
 * up SearchBrowseDynastiesHubActivity, and checks what it shows, what a click reports to its
 * listener, and what it stores. The show helper sets the shared host field, so a test that reads
 * host must first call show or set host itself, as the fold test does. Stored choices are read
 * back through the order helpers rather than from the views. Static state changed on
 * WindowLayoutHelper and FontManager is reset in finally blocks, so later tests start from their
 * usual values.
 */
package com.daltetec.com.xichuangzhu.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.search.SearchBrowseDynastiesHubActivity;
import com.daltetec.com.xichuangzhu.utils.DiscoverSectionOrderHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs: the bottom sheets, each shown with show(fragmentManager, tag) as their callers do, over an
 * activity of the app: what each offers, and the choice a click reports.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetsTest {

    /**
     * Activity the last sheet was shown over, set by show and by the fold test; later reads use it
     * for strings, stored orders and its fragment manager.
     */
    private AppCompatActivity host;

    /**
     * Builds a new host and shows the sheet under its simple class name as tag, then idles the
     * main looper so the pending fragment transaction commits and the dialog exists; without the
     * idle, getDialog would still be null. Returns the dialog window's decor view, so lookups
     * cover the whole sheet and not only the fragment's own view.
     */
    private View show(DialogFragment sheet) {
        host = Robolectric.buildActivity(SearchBrowseDynastiesHubActivity.class).setup().get();
        sheet.show(host.getSupportFragmentManager(), sheet.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = sheet.getDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /**
     * Visible text of the shown sheet as gathered by Screens.text, used for contains checks.
     */
    private String text(DialogFragment sheet) {
        return Screens.text(show(sheet));
    }

    @Test
    public void notifySettingReportsTheChosenTimeAndCloses() {
        NotifySettingBottomSheet sheet = new NotifySettingBottomSheet();
        AtomicReference<Integer> chosen = new AtomicReference<>();
        // chosen stays null unless a click reaches the listener, so the later equality check also
        // proves the listener was called.
        sheet.setOnSelectListener(chosen::set);
        View root = show(sheet);
        // BaseFullBottomSheetFragment opens its sheets expanded
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getBehavior().getState());
        // hour2 must report the value 2; the idle that follows lets any dismissal queued by the
        // click run before the closed check.
        root.findViewById(R.id.hour2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(2), chosen.get());
        // Either outcome counts as closed: the dialog may be gone entirely or only hidden.
        assertTrue(sheet.getDialog() == null || !sheet.getDialog().isShowing());
    }

    @Test
    public void shengMingReportsTheSolarTerm() {
        ShengMingBottomSheet sheet = new ShengMingBottomSheet();
        AtomicReference<String> chosen = new AtomicReference<>();
        sheet.setOnClickListener(chosen::set);
        View root = show(sheet);
        // The message argument is the whole sheet text, so a failure shows what was on screen.
        assertTrue(Screens.text(root), Screens.text(root).contains(host.getString(R.string.qingming)));
        root.findViewById(R.id.qingming_tv).performClick();
        // There is no idle between the click and this check, so the listener must be called
        // synchronously from performClick.
        assertEquals(host.getString(R.string.qingming), chosen.get());
    }

    @Test
    public void createMenuOffersReadingAndEvaluation() {
        // This sheet takes an activity in its constructor; a second activity is built for it,
        // separate from the host that text(...) creates.
        String t = text(new CreateMenuBottomSheet(Robolectric.buildActivity(SearchBrowseDynastiesHubActivity.class).setup().get()));
        assertTrue(t, t.contains("诗词朗读测评"));
        assertTrue(t, t.contains("诗词背诵"));
    }

    @Test
    public void dingshiShowsTheLastTimer() {
        String t = text(new DIngshiBottomSheet());
        assertTrue(t, t.contains("关闭"));
        assertTrue(t, t.contains("上次定时"));
    }

    /** On a fold half opened like a book (a vertical fold), a sheet keeps a usable height and takes the wider side. */
    @Test
    public void sheetOnABookFoldKeepsItsHeightAndTakesTheWiderSide() throws Exception {
        // The host is set up directly instead of through show, so the fold can be injected before
        // the sheet lays itself out.
        host = Robolectric.buildActivity(SearchBrowseDynastiesHubActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.util.DisplayMetrics dm = host.getResources().getDisplayMetrics();
        // A 10-pixel-wide vertical hinge a quarter of the way across; on a display 480 px wide the
        // bounds run from 120 to 130, leaving 120 px on the left and 350 px on the right, so the
        // right side is the wider one.
        android.graphics.Rect bounds = new android.graphics.Rect(dm.widthPixels / 4, 0, dm.widthPixels / 4 + 10, dm.heightPixels);
        // The fold is written by reflection into WindowLayoutHelper's static foldingFeature field,
        // so the sheet sees a half-opened, separating, vertical fold without a real window layout
        // source.
        java.lang.reflect.Field field = com.daltetec.com.xichuangzhu.utils.WindowLayoutHelper.class.getDeclaredField("foldingFeature");
        field.setAccessible(true);
        field.set(null, new androidx.window.layout.FoldingFeature() {
            @Override public android.graphics.Rect getBounds() { return bounds; }
            @Override public boolean isSeparating() { return true; }
            @Override public OcclusionType getOcclusionType() { return OcclusionType.NONE; }
            @Override public Orientation getOrientation() { return Orientation.VERTICAL; }
            @Override public State getState() { return State.HALF_OPENED; }
        });
        try {
            DIngshiBottomSheet sheet = new DIngshiBottomSheet();
            sheet.show(host.getSupportFragmentManager(), "fold");
            shadowOf(Looper.getMainLooper()).idle();
            android.view.WindowManager.LayoutParams attrs = sheet.getDialog().getWindow().getAttributes();
            assertTrue("height " + attrs.height + " of " + dm.heightPixels, attrs.height > dm.heightPixels / 2);
            // Expected width is the right-hand side, display width minus the hinge's right edge:
            // 480 − 130 = 350 in the example above.
            assertEquals(dm.widthPixels - bounds.right, attrs.width);
        } finally {
            // Runs in finally, whether or not an assertion failed, so the helper is stopped before
            // the next test runs.
            com.daltetec.com.xichuangzhu.utils.WindowLayoutHelper.stop(null);
        }
    }

    @Test
    public void orderSheetsListTheirSections() {
        String discover = text(new DiscoverSectionOrderSheet());
        assertTrue(discover, discover.contains("学习计划"));
        String browse = text(new SearchBrowseSectionOrderSheet());
        assertTrue(browse, browse.contains("朗读测评") && browse.contains("导出打印"));
    }

    /** A quick drag that jumps the first section two rows down stores the order the list shows. */
    @Test
    public void browseOrderKeepsTheShownOrderAfterAJump() throws Exception {
        View root = show(new SearchBrowseSectionOrderSheet());
        androidx.recyclerview.widget.RecyclerView rv = root.findViewById(R.id.rv_searchBrowseSectionOrder);
        // Copy of the stored order before the move, used to build the expected result.
        java.util.List<String> order = new ArrayList<>(com.daltetec.com.xichuangzhu.search.SearchBrowseSectionOrderHelper.loadOrder(host));
        // ItemTouchHelper registers itself as an item decoration when attached, so decoration 0 is
        // taken to be it; its callback sits in the private mCallback field, and onMove is called
        // once from row 0 straight to row 2, as a quick drag would.
        java.lang.reflect.Field field = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ((androidx.recyclerview.widget.ItemTouchHelper.Callback) field.get(rv.getItemDecorationAt(0)))
                .onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(2));
        // Expected order: take the first section out and reinsert it at index 2, e.g. [A, B, C, D]
        // becomes [B, C, A, D]; a plain swap of rows 0 and 2 would give [C, B, A, D] and fail.
        order.add(2, order.remove(0));
        assertEquals(order, com.daltetec.com.xichuangzhu.search.SearchBrowseSectionOrderHelper.loadOrder(host));
    }

    /** A section switched off in the discover sheet stays off when the sheet opens again. */
    @Test
    public void discoverSheetKeepsTheGallerySwitchedOff() {
        androidx.recyclerview.widget.RecyclerView list = show(new DiscoverSectionOrderSheet()).findViewById(R.id.manage_recycler);
        // The gallery's row index comes from the current section order, so the check holds
        // wherever GALLERY sits.
        int gallery = DiscoverSectionOrderHelper.getSectionOrder(host).indexOf(DiscoverSectionOrderHelper.Section.GALLERY);
        // Scrolling and idling make sure a view holder exists for that row, since
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.scrollToPosition(gallery);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(gallery).itemView;
        // Confirms that the row found really is the gallery before its switch is turned off.
        assertEquals(host.getString(R.string.discover_section_gallery), ((android.widget.TextView) row.findViewById(R.id.item_title)).getText().toString());
        ((android.widget.CompoundButton) row.findViewById(R.id.item_enabled)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Enabled keys are read back from the helper, so this checks what was stored, not just the
        // switch state.
        assertFalse(DiscoverSectionOrderHelper.getEnabledSectionKeys(host).contains("gallery"));
    }

    @Test
    public void speechSettingListsTheSectionsToRead() {
        String t = text(new SpeechSettingBottomSheet());
        assertTrue(t, t.contains("赏析") && t.contains("译文"));
        // 字号 100 is expected on a freshly opened sheet.
        assertTrue(t, t.contains("字号 100"));
    }

    /** The font sheet's categories (全部...) sit above the list of fonts they filter. */
    @Test
    public void textFontShowsItsCategoriesAboveTheList() {
        View root = show(new TextFontBottomSheet(Robolectric.buildActivity(SearchBrowseDynastiesHubActivity.class).setup().get(),
                0, new ArrayList<>(), null));
        String t = Screens.text(root);
        assertTrue(t, t.contains("全部"));
        // getLocationInWindow fills [x, y]; index 1 is the top edge, so the first tag's top must
        // lie strictly above the font list's.
        int[] tag = new int[2];
        int[] list = new int[2];
        ((android.view.ViewGroup) root.findViewById(R.id.ll_tags)).getChildAt(0).getLocationInWindow(tag);
        root.findViewById(R.id.fontListView).getLocationInWindow(list);
        assertTrue(tag[1] + " vs " + list[1], tag[1] < list[1]);
    }

    /** The tag stored from an earlier choice (我的) is the one drawn selected. */
    @Test
    public void textFontHighlightsTheStoredTag() {
        // FontManager's static tag list and selected index are set before the sheet is built, so
        // it draws its tags from them; index 1 is 我的.
        com.daltetec.com.xichuangzhu.utils.FontManager.fontTags = new ArrayList<>(java.util.Arrays.asList("全部", "我的"));
        com.daltetec.com.xichuangzhu.utils.FontManager.selectedTagIndex = 1;
        try {
            View root = show(new TextFontBottomSheet(Robolectric.buildActivity(SearchBrowseDynastiesHubActivity.class).setup().get(),
                    0, new ArrayList<>(), null));
            android.view.ViewGroup tags = root.findViewById(R.id.ll_tags);
            assertFalse(tags.getChildAt(0).isSelected());
            assertTrue(tags.getChildAt(1).isSelected());
        } finally {
            // Restored in finally so later tests do not see these tags.
            com.daltetec.com.xichuangzhu.utils.FontManager.fontTags = null;
            com.daltetec.com.xichuangzhu.utils.FontManager.selectedTagIndex = 0;
        }
    }

    @Test
    public void yusuShowsAndReportsItsDismissal() {
        YuSUBottomSheet sheet = new YuSUBottomSheet(0);
        AtomicReference<Boolean> dismissed = new AtomicReference<>(false);
        sheet.setOnDismissListener(() -> dismissed.set(true));
        String t = Screens.text(show(sheet));
        assertTrue(t, t.contains("1.0x") && t.contains("1.5x"));
        // The idle after dismiss lets the fragment removal commit, so both the listener flag and
        // isAdded can be checked.
        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed.get());
        assertFalse(sheet.isAdded());
    }
}
