package com.daltetec.com.xichuangzhu.agent;

import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.fragment.FragmentConversation;
import com.daltetec.com.xichuangzhu.model.Agent;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

/**
 * Jobs of the agents: my agents list, the agent pager as the agent grids open it (index into
 * XichuangzhuApplication.agents), the agent list of a tag, the conversation host screen, the agent
 * home, the creation form with its checks and its tag and sort pickers, and the prologue voices.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentScreensTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900, 8903);

    @After
    public void logOut() {
        LCUser.logOut();
    }

    @Test
    public void myAgentsAreListed() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Activity mine = Robolectric.buildActivity(MyAgentActivity.class).setup().visible().get();
        View root = mine.getWindow().getDecorView();
        assertTrue(text(root), waitFor(() -> text(root).contains("诗词助手")));
    }

    @Test
    public void agentPagerOpensTheTappedAgent() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Agent agent = LCObject.createWithoutData(Agent.class, "agnt00000000000000000001");
        LocalServers.sync(() -> agent.fetch());
        XichuangzhuApplication.agents = new ArrayList<>();
        XichuangzhuApplication.agents.add(agent);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgentActivity.class).putExtra("index", 0);
        FragmentActivity page = Robolectric.buildActivity(AgentActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the pager shows one AgentFragment for the tapped agent, whose header loadAgent fills from the server
        assertEquals(1, page.getSupportFragmentManager().getFragments().size());
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof com.daltetec.com.xichuangzhu.fragment.AgentFragment);
        TextView name = page.findViewById(R.id.agentNameText);
        assertTrue(text(name), waitFor(() -> "诗词助手".equals(name.getText().toString())));
    }

    @Test
    public void tagListShowsItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgentListActivity.class)
                .putExtra("categoryId", "cat1").putExtra("tagId", "tag1").putExtra("title", "诗人");
        Activity list = Robolectric.buildActivity(AgentListActivity.class, intent).setup().get();
        assertEquals("诗人", ((TextView) list.findViewById(R.id.title_view)).getText().toString());
    }

    @Test
    public void conversationScreenHostsTheConversationList() {
        FragmentActivity host = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.drag_layout) instanceof FragmentConversation);
    }

    @Test
    public void createAgentChecksItsFieldsAndOpensItsPickers() {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Activity create = Robolectric.buildActivity(AgentCreateOrEditActivity.class).setup().visible().get();
        create.findViewById(R.id.submit).performClick();
        assertEquals("上传一个头像吧", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.tag_panel).performClick();
        Intent tags = shadowOf(create).getNextStartedActivity();
        assertEquals(AgentTagListActivity.class.getName(), tags.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(AgentTagListActivity.class, tags).setup().get().isFinishing());

        create.findViewById(R.id.sort_panel).performClick();
        Intent sort = shadowOf(create).getNextStartedActivity();
        assertEquals(AgentSortActivity.class.getName(), sort.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(AgentSortActivity.class, sort).setup().get().isFinishing());
    }

    @Test
    public void prologueVoicesOpen() {
        assertFalse(Robolectric.buildActivity(PrologueVoiceActivity.class).setup().get().isFinishing());
    }

    @Test
    public void agentHomeHostsItsFragment() {
        FragmentActivity main = Robolectric.buildActivity(AgentMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.getSupportFragmentManager().getFragments().isEmpty());
    }
}
