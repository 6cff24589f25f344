package com.daltetec.com.xichuangzhu.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.api.LeanCloudSetup;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import java.util.Collections;

/**
 * Post tags (topics of posts) on the LeanCloud stand-in: creating one (from the tag square's "+ 创建"
 * row) and the square listing the tags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class TagScreensTest {
    private String createdId;

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    @After
    public void dropTag() {
        if (createdId != null) {
            LocalServers.sync(() -> LCObject.createWithoutData("PostTag", createdId).deleteInBackground().blockingFirst());
        }
        LCUser.logOut();
    }

    private LCObject newTag(String name) {
        LCObject tag = new LCObject("PostTag");
        tag.put("name", name);
        tag.put("desc", name + "的诗");
        tag.put("creator", LCObject.createWithoutData("_User", "user00000000000000000001"));
        LocalServers.sync(() -> tag.save());
        createdId = tag.getObjectId();
        return tag;
    }

    @Test
    public void createTagSendsTheNewTagBack() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Activity create = Robolectric.buildActivity(CreateTagActivity.class,
                new Intent().putExtra("tag", "   ")).setup().get();
        create.findViewById(R.id.confirm_create).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.tag_title)).setText("秋思 ");
        ((EditText) create.findViewById(R.id.tag_desc)).setText("秋天的诗");
        create.findViewById(R.id.confirm_create).performClick();
        Screens.waitFor(create::isFinishing);
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        LCObject tag = CloudApi.parseObject(shadowOf(create).getResultIntent().getStringExtra("postTag"));
        assertNotNull(tag);
        createdId = tag.getObjectId();
        assertEquals("秋思", tag.getString("name"));
        assertEquals("秋天的诗", tag.getString("desc"));
        // the server keeps the signed-in user as the tag's creator (what the tag page shows)
        LCObject stored = LocalServers.sync(() -> LCQuery.getQuery("PostTag").get(createdId));
        assertEquals("user00000000000000000001", stored.getLCObject("creator").getObjectId());
    }

    /** A post's tag opens TagPostsActivity with the tag: its header and the posts that carry the tag only. */
    @Test
    public void tagPostsShowsTheTagAndPosts() throws Exception {
        LCObject tag = newTag("思乡");
        LCObject post = new LCObject("Post");
        post.put("text", "月是故乡明，今夜又思归。");
        post.put("user", LCObject.createWithoutData("_User", "user00000000000000000002"));
        post.put("tagIds", Collections.singletonList(tag.getObjectId()));
        LocalServers.sync(() -> post.save());
        try {
            Activity posts = Robolectric.buildActivity(TagPostsActivity.class,
                    new Intent().putExtra("postTag", tag.toString())).setup().visible().get();
            String text = Screens.waitForText(posts, "月是故乡明，今夜又思归。");
            assertTrue(text, text.contains("# 思乡") && text.contains("思乡的诗"));
            // the seed post carries no tag
            assertFalse(text, text.contains("床前明月光，每读一次都想家。"));
        } finally {
            LocalServers.sync(() -> post.deleteInBackground().blockingFirst());
        }
    }

    @Test
    public void squareListsTheTags() throws Exception {
        newTag("咏梅");
        Activity square = Robolectric.buildActivity(TagSquareActivity.class).setup().visible().get();
        String text = Screens.waitForText(square, "咏梅");
        assertTrue(text, text.contains("咏梅"));
    }
}
