package com.daltetec.com.xichuangzhu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job: the search screen (SearchHostFragment) as SearchAllActivity hosts it: a query the seed holds
 * finds its works, each shown; without a query the browse landing shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class SearchHostFragmentTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT, 8901);

    /** A look-up still in flight when an earlier test ended never returns (its looper is reset), so the gate is freed. */
    @Before
    public void freeTheDictionaryGate() throws Exception {
        java.lang.reflect.Field busy = JuDianRequestGate.class.getDeclaredField("busy");
        java.lang.reflect.Field queue = JuDianRequestGate.class.getDeclaredField("QUEUE");
        busy.setAccessible(true);
        queue.setAccessible(true);
        synchronized (JuDianRequestGate.class) {
            busy.setBoolean(null, false);
            ((java.util.Queue<?>) queue.get(null)).clear();
        }
    }

    private static SearchAllActivity open(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAllActivity.class);
        if (query != null) intent.putExtra("search", query);
        SearchAllActivity a = Robolectric.buildActivity(SearchAllActivity.class, intent).setup().get();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(f instanceof SearchHostFragment);
        return a;
    }

    @Test
    public void queryFindsTheSeedWork() throws Exception {
        com.drarovex.sdk.search.JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        SearchAllActivity a = open("月");
        // every work found is shown in the works list, not only its first row
        View works = a.findViewById(R.id.work_lv);
        assertTrue(Screens.text(a), Screens.waitFor(() -> Screens.text(works).contains("静夜思")
                && Screens.text(works).contains("水调歌头·明月几时有")));
        // the 书法 category shows the character's first three glyphs with their writers
        assertTrue(Screens.text(a), Screens.waitFor(() -> Screens.find(a.getWindow().getDecorView(), "书法") != null));
        Screens.find(a.getWindow().getDecorView(), "书法").performClick();
        assertTrue(Screens.text(a), Screens.shows(a, "颜真卿 · 唐\n欧阳询 · 唐\n王羲之 · 东晋\n更多书法"));
    }

    @Test
    public void wordFindsItsDictionaryEntryInEitherTextModeAndAsksTheAiAsTyped() throws Exception {
        // 故乡 reads 故鄉 in the traditional text; the default (simplified) mode keeps it as typed
        com.drarovex.sdk.search.JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
        SearchAllActivity a = open("故乡");
        View dictionary = a.findViewById(R.id.cidian_line);
        assertTrue(Screens.text(a), Screens.waitFor(() -> dictionary.getVisibility() == View.VISIBLE
                && Screens.text(dictionary).contains("出生或长期居住过的地方，家乡。")));
        assertEquals("故乡", ((android.widget.TextView) a.findViewById(R.id.tv_ai_key)).getText().toString());
        // 繁體中文 sends 故鄉 to the dictionary, which finds the same entry
        com.daltetec.com.xichuangzhu.XichuangzhuApplication.getInstance().setTextMode("2");
        try {
            SearchAllActivity tr = open("故乡");
            View trDictionary = tr.findViewById(R.id.cidian_line);
            assertTrue(Screens.text(tr), Screens.waitFor(() -> trDictionary.getVisibility() == View.VISIBLE
                    && Screens.text(trDictionary).contains("故鄉")));
        } finally {
            com.daltetec.com.xichuangzhu.XichuangzhuApplication.getInstance().setTextMode("1");
        }
    }

    @Test
    public void modalWithoutQueryShowsTheHistory() throws Exception {
        LibrarySearchHistory.record(RuntimeEnvironment.getApplication(), "春晓");
        SearchAllActivity a = open(null);
        assertTrue(Screens.text(a), Screens.shows(a, "春晓"));
        // typed text shows 清除, which empties the field
        android.widget.EditText field = a.findViewById(R.id.search_edittext);
        field.setText("春");
        Screens.text(a);
        Screens.tapWord(a.getWindow().getDecorView(), "清除");
        assertEquals("", field.getText().toString());
        // the bar's 返回 closes the search
        Screens.tapWord(a.getWindow().getDecorView(), "返回");
        assertTrue(a.isFinishing());
    }

    @Test
    public void tabRootWithoutQueryShowsTheBrowseLanding() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, SearchHostFragment.newTabRoot()).commitNow();
        String text = Screens.waitForText(host, "作品收藏排行");
        assertTrue(text, text.contains("诗文分类") && text.contains("作品收藏排行"));
        // the header's 打开搜索 opens the search page, 版块排序 the sections' order sheet
        Screens.tapWord(host.getWindow().getDecorView(), "打开搜索");
        assertEquals(SearchAllActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        Screens.tapWord(host.getWindow().getDecorView(), "版块排序");
        assertTrue(Screens.fragment(host.getSupportFragmentManager(), com.daltetec.com.xichuangzhu.sheet.SearchBrowseSectionOrderSheet.class) != null);
        // the landing scrolls down to its last sections
        View landing = host.findViewById(R.id.browse_landing);
        assertTrue(Screens.text(host), Screens.waitFor(() -> {
            Screens.text(host);
            landing.scrollTo(0, 100000);
            return Screens.text(host).contains("热门帖子");
        }));
        assertEquals(View.VISIBLE, host.findViewById(R.id.browse_landing).getVisibility());
    }

    @Test
    public void libraryMoreShowsTheRestOfItsTiles() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, SearchHostFragment.newTabRoot()).commitNow();
        String text = Screens.waitForText(host, "诗文分类");
        // the phone shows the library's first six tiles, then 更多分类 for the rest
        assertTrue(text, text.contains("赋") && !text.contains("汉魏六朝"));
        Screens.tapWord(host.getWindow().getDecorView(), "更多分类");
        assertTrue(Screens.text(host), Screens.shows(host, "汉魏六朝"));
        Screens.tapWord(host.getWindow().getDecorView(), "汉魏六朝");
        assertEquals(SearchBrowseWorksHubActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
