package com.drarovex.sdk.search.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.search.SearchBrowseDynastiesHubActivity;
import com.drarovex.sdk.search.JuDianSearchManager;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the dictionary's word dialog, opened through JuDianSearchManager.sdkTextSearchDialog over an
 * activity: it shows the word at once and then the explanation the local dictionary server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class WordSearchDialogTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8901);

    @Test
    public void dialogShowsTheWordAndItsExplanation() throws Exception {
        JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(SearchBrowseDynastiesHubActivity.class).setup().get();
        JuDianSearchManager.INSTANCE.sdkTextSearchDialog(activity, "明月", 200, 800);
        assertTrue(Screens.waitFor(() -> dialogText(activity).contains("明月")));
        assertTrue(dialogText(activity), Screens.waitFor(() -> dialogText(activity).contains("光明的月亮")));
    }

    @SuppressWarnings("deprecation")
    private static String dialogText(Activity activity) {
        Fragment f = activity.getFragmentManager().findFragmentByTag("word_search_dialog");
        if (!(f instanceof WordSearchDialog) || ((WordSearchDialog) f).getDialog() == null) return "";
        View root = ((WordSearchDialog) f).getDialog().getWindow().getDecorView();
        return Screens.text(root);
    }
}
