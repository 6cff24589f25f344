package com.daltetec.com.xichuangzhu.judian;

import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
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
 * Job: the dictionary screen opened from a work's text ("text" extra, as WordPopupDialogs and
 * SearchCidianActivity give it) shows the entry that the local dictionary server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class JuDianTextActivityTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8901);

    @Test
    public void lookUpAWordShowsItsExplanation() throws Exception {
        com.valdafen.commonlib.api.LeanCloudSetup.init(RuntimeEnvironment.getApplication());
        JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JuDianTextActivity.class)
                .putExtra("text", "明月");
        ActivityController<JuDianTextActivity> controller =
                Robolectric.buildActivity(JuDianTextActivity.class, intent).setup();
        JuDianTextActivity activity = controller.get();
        TextView word = activity.findViewById(R.id.word_text);
        TextView explain = activity.findViewById(R.id.tv_word_xml_content);
        assertTrue(word.getText().toString().contains("明月"));
        assertTrue("explanation shown: " + explain.getText(),
                waitFor(() -> explain.getText().toString().contains("光明的月亮")));
        // the word's 朗读 button shows its icon
        assertNotNull(((ImageView) activity.findViewById(R.id.btn_dictionary_speak)).getDrawable());
        controller.pause().stop().destroy();
    }
}
