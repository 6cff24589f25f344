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

/**
 * Post tags (topics of posts) on the LeanCloud stand-in: creating one (from the tag square's "+ 创建"
 * row) and the square listing the seed tags, and a tag's page with its posts.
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

    @Test
    public void createTagSendsTheNewTagBack() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        // the square as a picker (a new post's 选择话题): a name that no tag has offers "+ 创建标签"
        Activity square = Robolectric.buildActivity(TagSquareActivity.class,
                new Intent().putExtra("from", "create")).setup().visible().get();
        ((CustomSearchView) square.findViewById(R.id.tag_search)).setEditText("秋思");
        assertTrue(Screens.text(square), Screens.waitFor(() -> Screens.text(square).contains("+ 创建标签：秋思")));
        square.findViewById(R.id.create_tag).performClick();
        Intent createIntent = shadowOf(square).getNextStartedActivityForResult().intent;
        assertEquals("秋思", createIntent.getStringExtra("tag"));

        Activity create = Robolectric.buildActivity(CreateTagActivity.class, createIntent).setup().get();
        assertEquals("秋思", ((EditText) create.findViewById(R.id.tag_title)).getText().toString());
        ((EditText) create.findViewById(R.id.tag_title)).setText("   ");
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
        // the square hands the new tag on to its caller
        shadowOf(square).receiveResult(createIntent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertTrue(square.isFinishing());
        assertEquals(createdId, CloudApi.parseObject(shadowOf(square).getResultIntent().getStringExtra("postTag")).getObjectId());
    }

    /** The square lists the seed tags, most posts first; a row opens TagPostsActivity with that tag. */
    @Test
    public void squareListsTheTagsAndOpensOne() throws Exception {
        Activity square = Robolectric.buildActivity(TagSquareActivity.class).setup().visible().get();
        String text = Screens.waitForText(square, "# 春日");
        assertTrue(text, text.indexOf("# 明月\n1 帖子") >= 0 && text.indexOf("# 明月") < text.indexOf("# 春日"));
        Screens.clickable(Screens.find(square.getWindow().getDecorView(), "# 明月")).performClick();
        Intent next = shadowOf(square).getNextStartedActivity();
        assertEquals(TagPostsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ptag00000000000000000001", CloudApi.parseObject(next.getStringExtra("postTag")).getObjectId());
    }

    /** A tag's page: its header, who started it, and only the posts that carry it, each with its tag row. */
    @Test
    public void tagPostsShowsTheTagAndPosts() throws Exception {
        LCObject tag = LocalServers.sync(() -> LCQuery.getQuery("PostTag").get("ptag00000000000000000001"));
        Activity posts = Robolectric.buildActivity(TagPostsActivity.class,
                new Intent().putExtra("postTag", tag.toString())).setup().visible().get();
        String text = Screens.waitForText(posts, "举头望明月，低头思故乡。短短二十字，道尽游子心。");
        assertTrue(text, text.contains("写月亮的诗和读后感。") && text.contains("1 帖子"));
        assertTrue(text, Screens.waitFor(() -> Screens.text(posts).contains("诗词爱好者发起")));
        // header, tag name and the post's own tag row
        assertEquals(text, 3, text.split("# 明月", -1).length - 1);
        // the other seed post carries no tag
        assertFalse(text, text.contains("床前明月光，每读一次都想家。"));
    }
}
