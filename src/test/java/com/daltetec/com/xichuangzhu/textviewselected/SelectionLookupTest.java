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
 * (SelectionBottomSheet / SelectionCiView), and in the SDK's word-search dialog (WordSearchDialog)
 * with its tab; both show the local server's entry.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionLookupTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8901);

    @Test
    public void selectedCharacterIsLookedUpInTheSheet() throws Exception {
        com.valdafen.commonlib.api.LeanCloudSetup.init(RuntimeEnvironment.getApplication());
        JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SelectionBottomSheet sheet = new SelectionBottomSheet(activity, "月");
        sheet.show();
        TextView content = sheet.findViewById(R.id.tv_word_xml_content);
        assertTrue("entry shown: " + content.getText(),
                Screens.waitFor(() -> content.getText().toString().contains("月球，地球的卫星")));
        // below it the character's 书法 and 字源 glyphs, by script with writer and dynasty
        android.view.View shufa = sheet.findViewById(R.id.rv_shu_fa);
        assertTrue(Screens.text(shufa), Screens.waitFor(() -> Screens.text(shufa).contains("楷书\n楷书\n颜真卿\n唐")));
        assertTrue(Screens.text(sheet.findViewById(R.id.rv_yuan_liu)).contains("殷商\n甲骨文"));
    }

    @Test
    public void wordSearchDialogShowsTheEntry() throws Exception {
        com.valdafen.commonlib.api.LeanCloudSetup.init(RuntimeEnvironment.getApplication());
        JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JuDianSearchManager.INSTANCE.sdkTextSearchDialog(activity, "明月", 300, 600);
        activity.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment dialog =
                (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("word_search_dialog");
        TextView content = dialog.getDialog().findViewById(R.id.content);
        assertTrue("entry shown: " + content.getText(),
                Screens.waitFor(() -> content.getText().toString().contains("光明的月亮")));
    }
}
