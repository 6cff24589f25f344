/*
 * Opens the work and excerpt share-card pages from intent extras and checks the laid-out text page
 * by page in their ViewPagers, plus where tags and logos sit on some cards. Each test runs as the
 * demo account, logged in before it. Vertical cards set one character per line, so text checks
 * strip whitespace before searching. Helpers find the page the pager shows, take a view's
 * rectangle in window coordinates and tap a shown word. The post-card editor and the picture
 * picker are checked through the card state and the result intent they leave.
 */
package com.daltetec.com.xichuangzhu.vip;

import static com.daltetec.com.xichuangzhu.AccountTesting.open;
import static com.daltetec.com.xichuangzhu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.vip.shareviews.BaseTemplate;
import com.daltetec.com.xichuangzhu.vip.quotes.QuoteTemplateActivity;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Share-card pages of a work and of an excerpt (quote), as the work and excerpt menus open them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h733dp-xxhdpi") // a 1080x2200 window, the size Screens.text lays the cards out at
public class SharePagesTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /**
     * Runs before each test, so every page opens signed in as the demo account.
     */
    @Before
    public void logIn() {
        AccountTesting.logInDemo();
    }

    /**
     * A fixed excerpt (quote, title, author, dynasty) passed to the excerpt pages as the review
     * extra.
     */
    private static Review excerpt() {
        Review review = new Review();
        review.setQuote("举头望明月，低头思故乡。");
        review.setTitle("静夜思");
        review.setAuthor("李白");
        review.setDynasty("唐代");
        return review;
    }

    @Test
    public void workShareCardShowsTheWork() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoetryShareActivity.class)
                .putExtra(PoetryShareActivity.EXTRA_CARD_TITLE, "静夜思")
                .putExtra(PoetryShareActivity.EXTRA_CARD_CONTENT, "床前明月光，疑是地上霜。\n举头望明月，低头思故乡。")
                .putExtra(PoetryShareActivity.EXTRA_CARD_AUTHOR, "李白")
                .putExtra(PoetryShareActivity.EXTRA_CARD_DYNASTY, "唐代");
        String shown = text(open(PoetryShareActivity.class, intent));
        // a vertical card sets one character per line
        assertTrue(shown, shown.replaceAll("\\s", "").contains("静夜思"));
    }

    @Test
    public void verticalDividerCardDrawsThePoemColumns() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoetryShareActivity.class)
                .putExtra(PoetryShareActivity.EXTRA_CARD_TITLE, "静夜思")
                .putExtra(PoetryShareActivity.EXTRA_CARD_CONTENT, "床前明月光，疑是地上霜。\n举头望明月，低头思故乡。")
                .putExtra(PoetryShareActivity.EXTRA_CARD_AUTHOR, "李白");
        PoetryShareActivity activity = open(PoetryShareActivity.class, intent);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager7)).setCurrentItem(8, false);
        AccountTesting.settle();
        android.view.ViewGroup columns = activity.findViewById(R.id.divider_view_v);
        // The last child holds the poem's first line, the columns being ordered right to left.
        android.widget.TextView first = (android.widget.TextView) columns.getChildAt(columns.getChildCount() - 1);
        assertTrue(first.getText().toString(), first.getText().toString().replaceAll("\\s", "").contains("床前明月光"));
        // the column is drawn in a colour that shows
        assertTrue(Integer.toHexString(first.getCurrentTextColor()), android.graphics.Color.alpha(first.getCurrentTextColor()) > 0);
    }

    @Test
    public void excerptShareCardShowsTheQuote() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExcerptShareActivity.class)
                .putExtra("review", excerpt());
        ExcerptShareActivity share = open(ExcerptShareActivity.class, intent);
        String shown = text(share);
        assertTrue(shown, shown.replaceAll("\\s", "").contains("举头望明月"));
        // Tapping the back word must finish the page.
        com.daltetec.com.xichuangzhu.Screens.tapWord(share.getWindow().getDecorView(), "返回");
        assertTrue(share.isFinishing());
    }

    /**
     * Excerpt pages 6-11, the cards with a picture slot (columns at the end, centred columns, horizontal lines, quote over the
     * picture, round picture with columns / with lines), draw the quote with it; the two horizontal cards (pages 12 and 13)
     * hold the quote columns, the author and the picture slot; the work card with a round picture (page 10) shows the work.
     */
    @Test
    public void pictureCardsShowTheQuote() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExcerptShareActivity.class)
                .putExtra("review", excerpt());
        ExcerptShareActivity activity = open(ExcerptShareActivity.class, intent);
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewpager);
        // Pages 6 to 11 must each show both halves of the quote once the pager has jumped there
        // and settled.
        for (int page = 6; page <= 11; page++) {
            pager.setCurrentItem(page, false);
            AccountTesting.settle();
            String shown = text(activity).replaceAll("\\s", "");
            assertTrue(page + ": " + shown, shown.contains("举头望明月") && shown.contains("低头思故乡"));
        }
        // With page 12 current, its neighbours are laid out as well, so counting
        // HorizontalTemplate children finds both horizontal cards, 12 and 13.
        pager.setCurrentItem(12, false);
        AccountTesting.settle();
        int cards = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof com.daltetec.com.xichuangzhu.vip.shareviews.HorizontalTemplate) {
                // getShareView is the part the card saves, so the check sees what the saved image
                // holds, including the empty picture slot's hint.
                android.view.View card = ((com.daltetec.com.xichuangzhu.vip.shareviews.HorizontalTemplate) pager.getChildAt(i)).getShareView();
                String shown = text(card).replaceAll("\\s", "");
                assertTrue(shown, shown.contains("举头望明月") && shown.contains("李白") && shown.contains("点击添加图片"));
                cards++;
            }
        }
        assertEquals(2, cards);
        Intent work = new Intent(RuntimeEnvironment.getApplication(), PoetryShareActivity.class)
                .putExtra(PoetryShareActivity.EXTRA_CARD_TITLE, "静夜思")
                .putExtra(PoetryShareActivity.EXTRA_CARD_CONTENT, "床前明月光，疑是地上霜。\n举头望明月，低头思故乡。")
                .putExtra(PoetryShareActivity.EXTRA_CARD_AUTHOR, "李白");
        PoetryShareActivity share = open(PoetryShareActivity.class, work);
        ((androidx.viewpager.widget.ViewPager) share.findViewById(R.id.pager7)).setCurrentItem(10, false);
        AccountTesting.settle();
        String shown = text(share).replaceAll("\\s", "");
        assertTrue(shown, shown.contains("静夜思") && shown.contains("床前明月光"));
    }

    /**
     * A non-member sees the member tag on excerpt pages 0, 1 and 4 (author line at the card's foot) clear of the quote and of
     * the author line, which the saved card holds; work page 9 sets its logo below the poem, not over the picture, and
     * page 5 its logo picture below the author line.
     */
    @Test
    public void memberTagAndLogoLeaveTheTextClear() throws Exception {
        ExcerptShareActivity activity = open(ExcerptShareActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ExcerptShareActivity.class).putExtra("review", excerpt()));
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int page : new int[]{0, 1, 4}) {
            pager.setCurrentItem(page, false);
            AccountTesting.settle();
            // The pager keeps neighbouring pages attached, so current picks the shown one by its
            // position rather than by child order.
            android.view.View card = current(pager);
            android.graphics.Rect tag = rect(card.findViewById(R.id.topBannerContainer));
            android.graphics.Rect author = rect(card.findViewById(R.id.authorNameLayout));
            android.graphics.Rect quote = rect(card.findViewById(R.id.quoteContainer));
            // Each rectangle must be non-empty, which rect gives only for a shown view, and no two
            // of the three may overlap.
            assertTrue(page + ": " + tag + author + quote, !tag.isEmpty() && !author.isEmpty() && !quote.isEmpty()
                    && !android.graphics.Rect.intersects(tag, author) && !android.graphics.Rect.intersects(tag, quote)
                    && !android.graphics.Rect.intersects(author, quote));
            // Only the author's first character is looked for, in the saved part rather than on
            // screen.
            assertTrue(page + ": author in the saved card", text(((BaseTemplate) card).getShareView()).contains("李"));
        }
        PoetryShareActivity share = open(PoetryShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), PoetryShareActivity.class)
                .putExtra(PoetryShareActivity.EXTRA_CARD_TITLE, "静夜思")
                .putExtra(PoetryShareActivity.EXTRA_CARD_CONTENT, "床前明月光，疑是地上霜。\n举头望明月，低头思故乡。")
                .putExtra(PoetryShareActivity.EXTRA_CARD_AUTHOR, "李白"));
        androidx.viewpager.widget.ViewPager workPager = share.findViewById(R.id.pager7);
        workPager.setCurrentItem(9, false);
        AccountTesting.settle();
        android.view.View card = current(workPager);
        android.graphics.Rect logo = rect(card.findViewById(R.id.corner_image));
        android.graphics.Rect poem = rect(card.findViewById(R.id.poem_content));
        android.graphics.Rect visible = new android.graphics.Rect();
        // The logo's top may reach into the poem view's bottom padding but not its text, and its
        // visible rectangle must be as tall as the logo, so nothing clips it.
        assertTrue(logo + " " + poem, !logo.isEmpty() && logo.top >= poem.bottom - card.findViewById(R.id.poem_content).getPaddingBottom()
                && card.findViewById(R.id.corner_image).getGlobalVisibleRect(visible) && visible.height() == logo.height());
        // the lined card (page 5) draws its logo picture under the author line, inside the saved card
        workPager.setCurrentItem(5, false);
        AccountTesting.settle();
        card = current(workPager);
        android.view.View mark = card.findViewById(R.id.logo_image);
        // The mark must be an image with a drawable, sit below the author text block and lie
        // wholly inside the saved share view.
        assertTrue(String.valueOf(mark), mark instanceof android.widget.ImageView && ((android.widget.ImageView) mark).getDrawable() != null
                && !rect(mark).isEmpty() && rect(mark).top >= rect(card.findViewById(R.id.linear_layout_text)).bottom
                && rect(((BaseTemplate) card).getShareView()).contains(rect(mark)));
    }

    /**
     * The page in view is the child whose left edge equals the pager's horizontal scroll, which
     * setCurrentItem without animation lands on exactly; throws when none matches.
     */
    private static android.view.View current(androidx.viewpager.widget.ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    /**
     * Bounds in window coordinates, or an empty Rect when the view or an ancestor is hidden, so
     * hidden views fail the isEmpty checks.
     */
    private static android.graphics.Rect rect(android.view.View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return v.isShown() ? new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight()) : new android.graphics.Rect();
    }

    @Test
    public void quoteTemplatesShowTheQuote() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteTemplateActivity.class)
                .putExtra("review", excerpt());
        String shown = text(open(QuoteTemplateActivity.class, intent));
        // a vertical template sets one character per line
        assertTrue(shown, shown.replaceAll("\\s", "").contains("举头望明月"));
    }

    @Test
    public void postCardShareOpensTheEditorWithTheCard() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoetryShareActivity.class)
                .putExtra(PoetryShareActivity.EXTRA_FROM_POST_CARD, true)
                .putExtra(PoetryShareActivity.EXTRA_CONTENT_EDITABLE, true)
                .putExtra(PoetryShareActivity.EXTRA_CARD_TITLE, "静夜思")
                .putExtra(PoetryShareActivity.EXTRA_CARD_CONTENT, "床前明月光，疑是地上霜。")
                .putExtra(PoetryShareActivity.EXTRA_CARD_AUTHOR, "李白");
        PoetryShareActivity activity = open(PoetryShareActivity.class, intent);
        activity.findViewById(R.id.share_edit_button).performClick();
        AccountTesting.settle();
        ShareCardEditorSheet sheet = (ShareCardEditorSheet) activity.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof ShareCardEditorSheet).findFirst().orElse(null);
        assertTrue("editor shown", sheet != null && sheet.getView() != null);
        assertEquals("静夜思", ((android.widget.EditText) sheet.getView().findViewById(R.id.share_editor_title)).getText().toString());
        // a person taps the shown 居右 style, then 保存: the card keeps the style and the sheet closes
        android.view.View shown = sheet.getDialog().getWindow().getDecorView();
        tap(shown, "居右");
        // kind is 3 after 居右 and 1 after 居左, and it changes on the tap itself, before saving.
        assertEquals(3, activity.getCardState().kind);
        tap(shown, "保存");
        assertFalse("sheet closed", sheet.isAdded());
        assertEquals(3, activity.getCardState().kind);
        // reopened, 居左 then 放弃 (confirmed) puts the saved style back
        activity.findViewById(R.id.share_edit_button).performClick();
        AccountTesting.settle();
        // The reopened sheet is looked up again through the fragment manager before its window is
        // searched.
        shown = com.daltetec.com.xichuangzhu.Screens.fragment(activity.getSupportFragmentManager(), ShareCardEditorSheet.class)
                .getDialog().getWindow().getDecorView();
        tap(shown, "居左");
        assertEquals(1, activity.getCardState().kind);
        tap(shown, "放弃");
        // 放弃 asks for confirmation; once confirmed, kind returns to the saved 3, not the 1 just
        // tapped.
        AccountTesting.confirmAlert();
        assertEquals(3, activity.getCardState().kind);
    }

    /**
     * Finds a text view showing the word and fails with the whole shown text if there is none; it
     * then clicks and settles so the next check sees the result.
     */
    private static void tap(android.view.View root, String word) throws InterruptedException {
        android.widget.TextView control = com.daltetec.com.xichuangzhu.Screens.find(root, word);
        assertTrue(word + " shown in:\n" + text(root), control != null);
        control.performClick();
        AccountTesting.settle();
    }

    /** 摘录配图 (opened from a share card's background menu) shows the share pictures; a tapped one goes back as the "url" result. */
    @Test
    public void excerptPictureReturnsTheTappedPicture() throws Exception {
        com.daltetec.com.xichuangzhu.vip.shareviews.ExcerptPictureActivity activity =
                open(com.daltetec.com.xichuangzhu.vip.shareviews.ExcerptPictureActivity.class);
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until at least two items are laid out with a height, so position 1 can be tapped.
        assertTrue("pictures shown", com.daltetec.com.xichuangzhu.Screens.waitFor(
                () -> list.getChildCount() > 1 && list.getChildAt(1).getHeight() > 0));
        java.util.Map<String, Object> page = new java.util.HashMap<>();
        page.put("page", 1);
        page.put("perPage", 30);
        // Asks getShareImages for page 1 of 30 directly, so item 1's expected url comes from the
        // same data the list shows.
        java.util.List<?> pictures = (java.util.List<?>) LocalServers.sync(
                () -> cn.leancloud.LCCloud.callFunctionInBackground("getShareImages", page).blockingFirst());
        // The tap must finish the page with the url of the tapped item as its result.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(com.daltetec.com.xichuangzhu.excerpt.ExcerptModelConverter.getImageUrl((cn.leancloud.LCObject) pictures.get(1)),
                org.robolectric.Shadows.shadowOf(activity).getResultIntent().getStringExtra("url"));
    }
}
