/*
 * Looks up 月 and 明月 through each place a selected character can be looked up, against local
 * servers on ports 8900 and 8901, and checks that each shows the server's entry. Every test but
 * the last calls LeanCloudSetup.init and JuDianSearchManager.sdkInit with the application before
 * showing anything. Entries arrive asynchronously, so checks poll with Screens.waitFor. The popup
 * path goes through previewMoon, which long-presses 月 in a work's body and returns the dictionary
 * card once it shows the entry; it is called twice because opening the dictionary closes the
 * popup.
 */
package com.daltetec.com.xichuangzhu.textviewselected;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.drarovex.sdk.search.JuDianSearchManager;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: a character selected in a work's text is looked up in the selection sheet
 * (SelectionBottomSheet / SelectionCiView), in the selection popup's dictionary preview
 * (SelectableTextHelper, DictionaryPreviewView) and in the SDK's word-search dialog (WordSearchDialog)
 * with its tab; each shows the local server's entry.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionLookupTest {

    /**
     * A class rule starting both servers once for all tests here.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900, 8901);

    @Test
    public void selectedCharacterIsLookedUpInTheSheet() throws Exception {
        com.valdafen.commonlib.api.LeanCloudSetup.init(RuntimeEnvironment.getApplication());
        JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The sheet is given the activity and the character to look up, and is shown directly
        // through its own show().
        SelectionBottomSheet sheet = new SelectionBottomSheet(activity, "月");
        sheet.show();
        TextView content = sheet.findViewById(R.id.tv_word_xml_content);
        assertTrue("entry shown: " + content.getText(),
                Screens.waitFor(() -> content.getText().toString().contains("月球，地球的卫星")));
        // below it the character's 书法 and 字源 glyphs, by script with writer and dynasty
        android.view.View shufa = sheet.findViewById(R.id.rv_shu_fa);
        // In the glyph list 楷书 appears twice, followed by the writer and the dynasty, each on its
        // own line, so this exact sequence is checked.
        assertTrue(Screens.text(shufa), Screens.waitFor(() -> Screens.text(shufa).contains("楷书\n楷书\n颜真卿\n唐")));
        assertTrue(Screens.text(sheet.findViewById(R.id.rv_yuan_liu)).contains("殷商\n甲骨文"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void selectionPopupPreviewsTheEntryOnItsDarkCard() throws Exception {
        com.valdafen.commonlib.api.LeanCloudSetup.init(RuntimeEnvironment.getApplication());
        JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct work = Robolectric.buildActivity(com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct.class,
                Screens.intent(com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct.class).putExtra("workId", 1)).setup().visible().get();
        android.view.View card = previewMoon(work);
        TextView preview = card.findViewById(R.id.dictionary_preview_body);
        // its white meaning and gray example read on the card's opaque dark ground, which hides the page under it
        int ground = card.getBackground() instanceof android.graphics.drawable.ColorDrawable
                ? ((android.graphics.drawable.ColorDrawable) card.getBackground()).getColor() : 0;
        // Opaque means alpha 0xFF, and a luminance under 0.1 means near black.
        assertTrue(Integer.toHexString(ground), android.graphics.Color.alpha(ground) == 0xFF && android.graphics.Color.luminance(ground) < 0.1f);
        for (String shown : new String[] {"月球，地球的卫星。", "举头望明月，低头思故乡。"}) {
            android.text.Spanned body = (android.text.Spanned) preview.getText();
            int start = body.toString().indexOf(shown);
            // Spans covering the first character of each shown piece; the last one in the array is
            // taken as the color that applies.
            android.text.style.ForegroundColorSpan[] colors = body.getSpans(start, start + 1, android.text.style.ForegroundColorSpan.class);
            // A luminance above 0.3 is light enough to read on the near-black ground.
            assertTrue(shown, android.graphics.Color.luminance(colors[colors.length - 1].getForegroundColor()) > 0.3f);
        }
        // its 朗读 reads the entry aloud, its 打开词典 opens the full entry (and closes the popup)
        Screens.tapWord(card, "朗读");
        org.robolectric.shadows.ShadowTextToSpeech engine = org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test calls the engine's init listener with SUCCESS itself so speaking can go ahead;
        // the spoken text must then begin with 月.
        engine.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertTrue(String.valueOf(engine.getLastSpokenText()), String.valueOf(engine.getLastSpokenText()).startsWith("月"));
        Screens.tapWord(card, "打开词典");
        assertTrue(org.robolectric.Shadows.shadowOf(work).getNextStartedActivity().getComponent().getClassName().endsWith("JuDianTextActivity"));
        // Opening the dictionary closed the popup, so the long press is repeated to get a fresh
        // card.
        card = previewMoon(work);
        // the buttons below stand on an opaque ground too and wrap inside the popup: the last one, 词典, opens the dictionary
        android.view.View buttons = card.getRootView().findViewById(R.id.ll_buttons_container);
        // Casts straight to ColorDrawable, so any other background fails with a
        // ClassCastException.
        assertTrue(android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) buttons.getBackground()).getColor()) == 0xFF);
        Screens.tapWord(card.getRootView(), "词典");
        assertTrue(org.robolectric.Shadows.shadowOf(work).getNextStartedActivity().getComponent().getClassName().endsWith("JuDianTextActivity"));
    }

    /** A long press on 月 of 床前明月光 in the work's text: the popup's dictionary card once it shows the entry. */
    private static android.view.View previewMoon(Activity work) throws Exception {
        TextView text = work.findViewById(R.id.body_edit);
        // Offsets are mapped to positions through the layout, so the body must have a layout and
        // its text before going on.
        assertTrue(Screens.waitFor(() -> text.getLayout() != null && text.getText().toString().contains("明月光")));
        // Offset of the first 月 in the body text.
        int at = text.getText().toString().indexOf("月");
        android.text.Layout layout = text.getLayout();
        int line = layout.getLineForOffset(at);
        // Down event 5 px right of the character's left edge and 5 px above its baseline, both
        // shifted by the padding, so the point lies inside the glyph and the long click that
        // follows is at 月.
        text.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
                layout.getPrimaryHorizontal(at) + text.getTotalPaddingLeft() + 5, layout.getLineBaseline(line) + text.getTotalPaddingTop() - 5, 0));
        text.performLongClick();
        // The popup is the application's latest popup window, and the card is a view inside its
        // content.
        android.view.View card = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ll_dictionary_preview);
        TextView preview = card.findViewById(R.id.dictionary_preview_body);
        assertTrue("preview: " + preview.getText(), Screens.waitFor(() -> preview.getText().toString().contains("月球，地球的卫星。")));
        return card;
    }

    @Test
    public void wordSearchDialogShowsTheEntry() throws Exception {
        com.valdafen.commonlib.api.LeanCloudSetup.init(RuntimeEnvironment.getApplication());
        JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JuDianSearchManager.INSTANCE.sdkTextSearchDialog(activity, "明月", 300, 600);
        // Commits the dialog fragment's add at once, so findFragmentByTag can find it under
        // word_search_dialog.
        activity.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment dialog =
                (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("word_search_dialog");
        TextView content = dialog.getDialog().findViewById(R.id.content);
        assertTrue("entry shown: " + content.getText(),
                Screens.waitFor(() -> content.getText().toString().contains("光明的月亮")));
        // then a look-up with its own answer, of a word the dictionary lacks
        java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(1);
        // A second look-up for a word the dictionary lacks; both callbacks count the latch down,
        // so the wait ends on either answer and fails only if none comes within 20 s.
        JuDianSearchManager.INSTANCE.sdkGetWordInfoByModules("未收录词", new com.drarovex.sdk.search.WordSearchInfoCallback() {
            @Override
            public void onSuccess(com.drarovex.sdk.bean.WordSearchContentInfoBean bean) {
                answered.countDown();
            }

            @Override
            public void onFailed(int code, String message) {
                answered.countDown();
            }
        }, "");
        assertTrue(answered.await(20, java.util.concurrent.TimeUnit.SECONDS));
        // Gives any late work from the second look-up time to land; the check after it asserts
        // that the dialog still shows the first entry.
        Thread.sleep(300);
        Screens.waitFor(() -> true);
        assertTrue("dialog shows: " + content.getText(), content.getText().toString().contains("光明的月亮"));
    }

    /** Turning the screen while the word-search dialog is up brings the dialog back with its word and entry. */
    @Test
    public void turnedWordSearchDialogComesBackWithItsEntry() throws Exception {
        com.valdafen.commonlib.api.LeanCloudSetup.init(RuntimeEnvironment.getApplication());
        JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        org.robolectric.android.controller.ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        JuDianSearchManager.INSTANCE.sdkTextSearchDialog(page.get(), "明月", 300, 600);
        page.get().getFragmentManager().executePendingTransactions();
        android.app.DialogFragment shown =
                (android.app.DialogFragment) page.get().getFragmentManager().findFragmentByTag("word_search_dialog");
        TextView before = shown.getDialog().findViewById(R.id.content);
        assertTrue("entry shown: " + before.getText(), Screens.waitFor(() -> before.getText().toString().contains("光明的月亮")));
        // Destroys the activity and builds a new one from saved state; the dialog is found again
        // by tag in the new fragment manager, and its title and content are polled until both
        // show.
        page.recreate();
        android.app.DialogFragment dialog =
                (android.app.DialogFragment) page.get().getFragmentManager().findFragmentByTag("word_search_dialog");
        TextView title = dialog.getDialog().findViewById(R.id.title);
        TextView content = dialog.getDialog().findViewById(R.id.content);
        assertTrue("dialog shows: " + title.getText() + " " + content.getText(),
                Screens.waitFor(() -> title.getText().toString().equals("明月") && content.getText().toString().contains("光明的月亮")));
    }

    @Test
    public void wordSearchDialogTakesANotFoundAnswerBeforeItsViewIsMade() {
        // the answer can come before the dialog has made its view: it must not crash
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.drarovex.sdk.search.dialog.WordSearchDialog dialog =
                new com.drarovex.sdk.search.dialog.WordSearchDialog(activity, "未收录词", "数据加载中", false);
        com.drarovex.sdk.bean.WordSearchContentInfoBean answer = new com.drarovex.sdk.bean.WordSearchContentInfoBean();
        answer.setBody("{\"message\":\"未找到相关数据\"}");
        // The dialog was never shown, so it has no view yet; the check is only that bindContent
        // returns without throwing for a not-found message body.
        dialog.bindContent(answer, 0);
    }
}
