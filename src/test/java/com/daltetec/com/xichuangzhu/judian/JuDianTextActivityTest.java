/*
 * Drives one dictionary lookup end to end under Robolectric. The main screen's discover tab leads
 * to the 词典 entry, and the intent that click started builds the search screen. Typing a word there
 * makes the search screen start the next activity, and that intent builds the dictionary screen.
 * The test then waits for the word and the server's explanation. It checks the speak button by
 * answering the text-to-speech engine's init callback itself. Each screen is built from the intent
 * the previous one started, so the steps must run in this order.
 */
package com.daltetec.com.xichuangzhu.judian;

import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.poetry.SearchCidianActivity;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.drarovex.sdk.search.JuDianSearchManager;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * Job: 发现 → 词典 → a typed word opens the dictionary screen ("text" extra, as SearchCidianActivity and
 * WordPopupDialogs give it), which shows the entry that the local dictionary server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class JuDianTextActivityTest {

    /**
     * A class rule, so whatever LocalServers sets up on these two ports wraps the whole class once
     * rather than each test.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900, 8901);

    @Test
    public void lookUpAWordShowsItsExplanation() throws Exception {
        // The cloud setup and the search SDK are initialised before any activity is built. The
        // preference is written before MainActivity is built so that its startup already reads it.
        com.valdafen.commonlib.api.LeanCloudSetup.init(RuntimeEnvironment.getApplication());
        JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "PRIVACY_SHOW", true);
        // index 0 goes in as an extra of the starting intent. visible() attaches the window, so
        // the decor view can be searched for text.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 0)).setup().visible().get();
        main.findViewById(R.id.main_tab_discover).performClick();
        // The 词典 entry is polled for rather than expected at once. On failure, the message is the
        // screen's whole text.
        assertTrue(Screens.text(main), waitFor(() -> Screens.find(main.getWindow().getDecorView(), "词典") != null));
        // The found text view is not clicked itself; the view Screens.clickable returns for it is.
        Screens.clickable(Screens.find(main.getWindow().getDecorView(), "词典")).performClick();
        // Robolectric only records started activities, so the search screen is built by hand from
        // the intent the click left behind.
        SearchCidianActivity search = Robolectric.buildActivity(SearchCidianActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("明月");
        // A one-element array lets the lambda keep the first intent it sees.
        // getNextStartedActivity removes the intent it returns, so a later poll would get null and
        // lose it.
        Intent[] intent = new Intent[1];
        assertTrue(waitFor(() -> (intent[0] = intent[0] != null ? intent[0] : shadowOf(search).getNextStartedActivity()) != null));
        // The controller is kept so the activity can be taken through pause, stop and destroy at
        // the end.
        ActivityController<JuDianTextActivity> controller =
                Robolectric.buildActivity(JuDianTextActivity.class, intent[0]).setup();
        JuDianTextActivity activity = controller.get();
        TextView word = activity.findViewById(R.id.word_text);
        TextView explain = activity.findViewById(R.id.tv_word_xml_content);
        assertTrue(word.getText().toString().contains("明月"));
        // The word is checked straight after setup, but the explanation comes from the server, so
        // only the explanation is polled.
        assertTrue("explanation shown: " + explain.getText(),
                waitFor(() -> explain.getText().toString().contains("光明的月亮")));
        // the word's 朗读 button shows its icon
        assertNotNull(((ImageView) activity.findViewById(R.id.btn_dictionary_speak)).getDrawable());
        // its word 朗读 reads the word and its explanation aloud
        Screens.text(activity);
        Screens.tapWord(activity.getWindow().getDecorView(), "朗读");
        // Tapping 朗读 creates a TextToSpeech whose init has not been reported. Reporting SUCCESS to
        // the app's listener by hand takes the place of the engine's own start-up, and the spoken
        // text is read only after it.
        org.robolectric.shadows.ShadowTextToSpeech engine = shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertTrue(String.valueOf(engine.getLastSpokenText()), String.valueOf(engine.getLastSpokenText()).startsWith("明月"));
        // Runs the activity through the rest of its lifecycle, so its teardown code runs in the
        // test too.
        controller.pause().stop().destroy();
    }
}
