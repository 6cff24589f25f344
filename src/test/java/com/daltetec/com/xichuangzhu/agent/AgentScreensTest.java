package com.daltetec.com.xichuangzhu.agent;

import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.audios.VoiceSelectActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.drarovex.sdk.utils.SPUtils;
import com.daltetec.com.xichuangzhu.fragment.FragmentConversation;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.Agent;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

/**
 * Jobs of the agents: liking an agent and finding it in my agents, a chat with an agent, the agent pager as the agent grids open it (index into
 * XichuangzhuApplication.agents), the agent list of a tag, the conversation host screen, the agent
 * home, the creation form with its checks and its tag and sort pickers, and the prologue voices.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentScreensTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900, 8903);

    @Before
    public void playableAudio() {
        // the chat reads each finished answer aloud; Robolectric's player needs to know the clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void logOut() {
        LCUser.logOut();
    }

    /** The agent pager as the agent grids open it, at the seed's agent 诗词助手, its header loaded. */
    private static FragmentActivity openAgent() throws Exception {
        return openAgent("agnt00000000000000000001", "诗词助手");
    }

    private static FragmentActivity openAgent(String id, String agentName) throws Exception {
        Agent agent = LCObject.createWithoutData(Agent.class, id);
        LocalServers.sync(() -> agent.fetch());
        XichuangzhuApplication.agents = new ArrayList<>();
        XichuangzhuApplication.agents.add(agent);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgentActivity.class).putExtra("index", 0);
        FragmentActivity page = Robolectric.buildActivity(AgentActivity.class, intent).setup().visible().get();
        TextView name = page.findViewById(R.id.agentNameText);
        assertTrue(text(name), waitFor(() -> agentName.equals(name.getText().toString())));
        return page;
    }

    /** An agent with no creator shows the default "@" label: a tap opens the official account's home page. */
    @Test
    public void defaultCreatorLabelOpensTheOfficialAccount() throws Exception {
        FragmentActivity page = openAgent("6801b657a2c0e443c8170f40", "智能体创作助手");
        TextView label = page.findViewById(R.id.userNameText);
        label.performClick();
        Intent[] home = new Intent[1];
        assertTrue(waitFor(() -> home[0] != null || (home[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(MyHomePageActivity.class.getName(), home[0].getComponent().getClassName());
        Activity user = Robolectric.buildActivity(MyHomePageActivity.class, home[0]).setup().visible().get();
        assertTrue(text(user), waitFor(() -> text(user).contains("官方账号")));
    }

    /** The chat's header names the agent's creator, the seed user 诗词爱好者. */
    @Test
    public void chatNamesTheAgentsCreator() throws Exception {
        TextView creator = openAgent().findViewById(R.id.userNameText);
        assertTrue(text(creator), waitFor(() -> text(creator).contains("诗词爱好者")));
    }

    /** The agent's avatar in its chat opens its read-only card: the agent's name and words show, its setting does not. */
    @Test
    public void avatarOpensTheAgentsReadOnlyCard() throws Exception {
        FragmentActivity page = openAgent();
        page.findViewById(R.id.avatarImage).performClick();
        Activity card = Robolectric.buildActivity(AgentCreateOrEditActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        String shown = text(card);
        assertTrue(shown, shown.contains("名称\n诗词助手") && shown.contains("回答诗词问题。") && !shown.contains("设定"));
    }

    @Test
    public void likedAgentIsListedInMyAgents() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        FragmentActivity page = openAgent();
        Screens.tapWord(page.getWindow().getDecorView(), "喜欢");
        ImageView like = page.findViewById(R.id.likeButton);
        Drawable.ConstantState liked = page.getResources().getDrawable(R.drawable.like_true).getConstantState();
        assertTrue("liked", waitFor(() -> liked.equals(like.getDrawable().getConstantState())));
        // the word follows the icon
        Screens.showsSoon(page, "已喜欢");

        Activity mine = Robolectric.buildActivity(MyAgentActivity.class).setup().visible().get();
        mine.findViewById(R.id.my_tab).performClick();
        View root = mine.getWindow().getDecorView();
        assertTrue(text(root), waitFor(() -> text(root).contains("诗词助手")));
        // an agent the user never liked is not in the list
        assertFalse(text(root), text(root).contains("智能体创作助手"));
    }

    /** The agent page's words: 自动朗读 turns reading aloud off, 切换 keeps only the last exchange, 切换语音输入 turns the field into the hold-to-talk pad, 返回 leaves. */
    @Test
    public void agentPageTopWordsDoTheirJobs() throws Exception {
        FragmentActivity page = openAgent();
        View root = page.getWindow().getDecorView();
        Screens.tapWord(root, "自动朗读");
        assertFalse(SPUtils.getBoolean(page, "autoToPlay", true));
        Screens.tapWord(root, "切换");
        Drawable.ConstantState shortView = page.getResources().getDrawable(R.drawable.mode_toggle_new).getConstantState();
        assertEquals(shortView, ((ImageView) page.findViewById(R.id.modeToggle)).getDrawable().getConstantState());
        Screens.tapWord(root, "切换语音输入");
        assertTrue(text(root), text(root).contains("按住说话"));
        Screens.tapWord(root, "返回");
        assertTrue(page.isFinishing());
    }

    /** Turning the device keeps the pager's agent page. */
    @Test
    public void turnedAgentPagerKeepsItsAgent() throws Exception {
        XichuangzhuApplication.agents = new ArrayList<>(Arrays.asList(LCObject.createWithoutData(Agent.class, "agnt00000000000000000001")));
        org.robolectric.android.controller.ActivityController<AgentActivity> page = Robolectric.buildActivity(AgentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AgentActivity.class).putExtra("index", 0)).setup().visible();
        // the page stops the shared player as it goes; Robolectric's player has no clip to seek in
        shadowOf(com.daltetec.com.xichuangzhu.audios.AudioPlayer.getInstance().mediaPlayer).setSeekDelay(-1);
        page.recreate();
        assertEquals(1, ((ViewPager) page.get().findViewById(R.id.view_pager)).getAdapter().getCount());
        TextView name = page.get().findViewById(R.id.agentNameText);
        assertTrue(text(name), waitFor(() -> "诗词助手".equals(name.getText().toString())));
    }

    @Test
    public void chatShowsTheAgentsAnswerOnce() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        FragmentActivity page = openAgent();
        View root = page.getWindow().getDecorView();
        // the agent's prologue, from its bot's online info
        assertTrue(text(root), waitFor(() -> text(root).contains("你好，我是诗词助手，想聊哪首诗？")));
        EditText input = page.findViewById(R.id.messageEdit);
        input.setText("推荐一首写春雨的诗");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(text(root), waitFor(() -> text(root).contains("此处为离线环境")));
        Screens.settle();
        String shown = text(root);
        assertEquals(shown, shown.indexOf("关于「推荐一首写春雨的诗」"), shown.lastIndexOf("关于「推荐一首写春雨的诗」"));
    }

    /** A chat is kept with the user's conversation (an agent's page opened again shows it) until the history is cleared. */
    @Test
    public void clearedHistoryIsGoneWhenThePageOpensAgain() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        FragmentActivity page = openAgent();
        View root = page.getWindow().getDecorView();
        // the conversation has loaded: the prologue, or the last exchange of an earlier chat in this class
        assertTrue(text(root), waitFor(() -> text(root).contains("想聊哪首诗") || text(root).contains("此处为离线环境")));
        EditText input = page.findViewById(R.id.messageEdit);
        input.setText("推荐一首写秋月的诗");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(text(root), waitFor(() -> text(root).contains("此处为离线环境")));
        Screens.settle();

        View again = openAgent().getWindow().getDecorView();
        assertTrue(text(again), waitFor(() -> text(again).contains("关于「推荐一首写秋月的诗」")));

        // the answer's long-press menu: 清空对话
        answerContaining(root, "关于「推荐一首写秋月的诗」").performLongClick();
        ShadowLooper.idleMainLooper();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        TextView clear = Screens.find(menu, "清空对话");
        assertTrue(text(menu), clear != null);
        clear.performClick();
        assertTrue(text(root), waitFor(() -> !text(root).contains("关于「推荐一首写秋月的诗」")));
        View cleared = openAgent().getWindow().getDecorView();
        assertTrue(text(cleared), waitFor(() -> text(cleared).contains("想聊哪首诗")));
        assertFalse(text(cleared), text(cleared).contains("秋月"));
    }

    /** The shown message TextView whose text holds words. */
    private static TextView answerContaining(View v, String words) {
        if (v instanceof TextView && v.getWidth() > 0 && ((TextView) v).getText().toString().contains(words)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            TextView t = answerContaining(((android.view.ViewGroup) v).getChildAt(i), words);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void tagListShowsItsTitleAboveItsAgents() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgentListActivity.class)
                .putExtra("categoryId", "acat00000000000000000001").putExtra("tagId", "atag00000000000000000001").putExtra("title", "诗人");
        Activity list = Robolectric.buildActivity(AgentListActivity.class, intent).setup().visible().get();
        waitFor(() -> text(list).contains("诗词助手"));
        View title = list.findViewById(R.id.title_view);
        assertEquals("诗人", ((TextView) title).getText().toString());
        // the title heads the screen and the agents take the rest of it
        assertTrue(title.getBottom() <= list.findViewById(R.id.container).getTop());
        assertTrue(list.findViewById(R.id.container).getHeight() > title.getHeight() * 5);
    }

    /** The conversation screen's tabs name the server's categories: a tap on 名家 opens its page. */
    @Test
    public void conversationScreenTabsOpenTheServersCategories() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(ConversationActivity.class).setup().visible().get();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.drag_layout) instanceof FragmentConversation);
        assertTrue(text(host), Screens.shows(host, "名家"));
        Screens.tapWord(host.getWindow().getDecorView(), "名家");
        assertEquals(1, ((ViewPager) host.findViewById(R.id.viewpager)).getCurrentItem());
        // the header's 我的智能体 and 搜索 ask a signed-out reader to sign in first
        for (String word : new String[] {"我的智能体", "搜索"}) {
            Screens.tapWord(host.getWindow().getDecorView(), word);
            assertEquals(word, LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void createAgentChecksItsFieldsAndOpensItsPickers() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Activity create = Robolectric.buildActivity(AgentCreateOrEditActivity.class).setup().visible().get();
        create.findViewById(R.id.submit).performClick();
        assertEquals("上传一个头像吧", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.sort_panel).performClick();
        Intent sort = shadowOf(create).getNextStartedActivity();
        assertEquals(AgentSortActivity.class.getName(), sort.getComponent().getClassName());
        Activity sorter = Robolectric.buildActivity(AgentSortActivity.class, sort).setup().visible().get();
        assertTrue(text(sorter), waitFor(() -> text(sorter).contains("名家")));
        Screens.clickable(Screens.find(sorter.getWindow().getDecorView(), "名家")).performClick();
        sorter.findViewById(R.id.tv_ok).performClick();
        shadowOf(create).receiveResult(sort, shadowOf(sorter).getResultCode(), shadowOf(sorter).getResultIntent());

        // the tag page lists the tags of the category picked
        create.findViewById(R.id.tag_panel).performClick();
        Intent tags = shadowOf(create).getNextStartedActivity();
        assertEquals(AgentTagListActivity.class.getName(), tags.getComponent().getClassName());
        Activity tagger = Robolectric.buildActivity(AgentTagListActivity.class, tags).setup().visible().get();
        assertTrue(text(tagger), waitFor(() -> text(tagger).contains("唐宋")));
    }

    /** The form's pictures are picked by their words: 上传头像 and 选择聊天背景 each offer the picture sources. */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void createFormPicturesOpenThePicker() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Activity create = Robolectric.buildActivity(AgentCreateOrEditActivity.class).setup().visible().get();
        for (String word : new String[]{"上传头像", "选择聊天背景"}) {
            Screens.tapWord(create.getWindow().getDecorView(), word);
            android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(word, sheet != null && sheet.isShowing() && text(sheet.getWindow().getDecorView()).contains("从相册选择"));
            sheet.dismiss();
        }
    }

    /** The owner edits the agent as its page's edit button opens the form, picks a voice: the agent is saved with it. */
    @Test
    public void editedAgentKeepsThePickedVoice() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgentCreateOrEditActivity.class)
                .putExtra("agentId", "agnt00000000000000000001").putExtra("isEdit", true)
                .putExtra("avatarUrlId", "file-avatar").putExtra("bgUrlId", "file-bg")
                .putExtra("name", "诗词助手").putExtra("intro", "回答诗词问题。")
                .putExtra("prompt", "你是一位熟悉中国古典诗词的助手，用简明的中文回答诗词问题。")
                .putExtra("prologue", "你好，我是诗词助手，想聊哪首诗？").putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList("acat00000000000000000001")));
        Activity edit = Robolectric.buildActivity(AgentCreateOrEditActivity.class, intent).setup().visible().get();
        edit.findViewById(R.id.voice_panel).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        Activity voices = Robolectric.buildActivity(VoiceSelectActivity.class, pick).setup().visible().get();
        assertTrue(text(voices), Screens.shows(voices, "清亮女声"));
        Screens.clickable(Screens.find(voices.getWindow().getDecorView(), "清亮女声")).performClick();
        voices.findViewById(R.id.tv_title_coll).performClick();
        shadowOf(edit).receiveResult(pick, shadowOf(voices).getResultCode(), shadowOf(voices).getResultIntent());

        edit.findViewById(R.id.submit).performClick();
        assertTrue(waitFor(edit::isFinishing));
        Agent saved = LCObject.createWithoutData(Agent.class, "agnt00000000000000000001");
        LocalServers.sync(() -> saved.fetch());
        assertEquals("voice-female-1", saved.getVoiceId());
    }

    @Test
    public void prologueVoicesListTheServersVoices() throws Exception {
        Activity voices = Robolectric.buildActivity(PrologueVoiceActivity.class).setup().visible().get();
        assertTrue(text(voices), Screens.shows(voices, "温润男声"));
        // the length of the preview, from the voice's preview text
        assertTrue(text(voices), text(voices).contains("4\""));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void agentHomeShowsAgentsByTag() throws Exception {
        Activity main = Robolectric.buildActivity(AgentMainActivity.class).setup().visible().get();
        View root = main.getWindow().getDecorView();
        assertTrue(text(root), waitFor(() -> text(root).contains("唐宋")));
        assertTrue(text(root), text(root).contains("诗词助手"));
        // the banner above shows the seed ad; a tap asks a signed-out reader to log in
        View banner = ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.banner_pager)).getChildAt(0);
        assertTrue(text(banner), text(banner).contains("回答诗词问题。"));
        banner.performClick();
        assertEquals(com.daltetec.com.xichuangzhu.login.LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // signed in, the tap opens the ad's agent, which greets the reader
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        banner.performClick();
        Activity page = Robolectric.buildActivity(AgentActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        assertTrue(text(page), waitFor(() -> text(page).contains("你好，我是诗词助手，想聊哪首诗？")));
    }

    /** Swiping the agent banner to its second ad moves the highlighted dot with it. */
    @Test
    public void agentBannerDotFollowsTheShownAd() {
        com.daltetec.com.xichuangzhu.model.AgentAd first = new com.daltetec.com.xichuangzhu.model.AgentAd();
        first.put("title", "诗词助手");
        com.daltetec.com.xichuangzhu.model.AgentAd second = new com.daltetec.com.xichuangzhu.model.AgentAd();
        second.put("title", "智能体创作助手");
        Activity main = Robolectric.buildActivity(AgentMainActivity.class).setup().get();
        com.daltetec.com.xichuangzhu.widget.AgentBannerPager banner =
                new com.daltetec.com.xichuangzhu.widget.AgentBannerPager(main, Arrays.asList(first, second));
        ((ViewPager) banner.findViewById(R.id.banner_pager)).setCurrentItem(1);
        android.view.ViewGroup dots = banner.findViewById(R.id.dots_container);
        assertFalse(dots.getChildAt(0).isSelected());
        assertTrue(dots.getChildAt(1).isSelected());
    }
}
