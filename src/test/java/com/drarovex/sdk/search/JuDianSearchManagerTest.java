package com.drarovex.sdk.search;

import com.daltetec.com.xichuangzhu.LocalServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.drarovex.judiansdksample.bean.SearchResultBean;
import com.drarovex.judiansdksample.bean.WordStrokeBean;
import com.drarovex.sdk.bean.WordSearchContentInfoBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The dictionary SDK's look-ups that the selection sheet and the dictionary page rest on (the page's own
 * job is JuDianTextActivityTest): a character answers its entry with just the modules the selection sheet
 * asks for, look-ups made at once each answer their own caller, a word not in the dictionary answers
 * "未找到相关数据", a character answers its stroke card.
 */
@RunWith(RobolectricTestRunner.class)
public class JuDianSearchManagerTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8901);

    /** Waits for one callback; returns the body, or fails with the error. */
    private static String await(java.util.function.Consumer<WordSearchInfoCallback> call) throws Exception {
        return start(call).call();
    }

    /** Starts a look-up; the answer's waiter returns the body, or fails with the error. */
    private static java.util.concurrent.Callable<String> start(java.util.function.Consumer<WordSearchInfoCallback> call) {
        CountDownLatch done = new CountDownLatch(1);
        String[] body = new String[1];
        String[] error = new String[1];
        call.accept(new WordSearchInfoCallback() {
            @Override
            public void onSuccess(WordSearchContentInfoBean bean) {
                body[0] = bean.getBody();
                done.countDown();
            }

            @Override
            public void onFailed(int code, String message) {
                error[0] = code + ":" + message;
                done.countDown();
            }
        });
        return () -> {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            assertNull(error[0]);
            return body[0];
        };
    }

    private static void init() {
        JuDianSearchManager.INSTANCE.sdkInit("local-dictionary", RuntimeEnvironment.getApplication());
    }

    @Test
    public void selectionSheetLookUpAnswersTheCharactersEntry() throws Exception {
        init();
        // the modules SelectionCiView asks for in its dictionary mode
        String body = await(cb -> JuDianSearchManager.INSTANCE.sdkGetWordInfoByModules("月", cb,
                "shiwen.danzi,shiwen.yuci,shiwen.baike"));
        SearchResultBean result = new Gson().fromJson(body, SearchResultBean.class);
        assertEquals("月", result.getData().getQuery());
        assertTrue(result.getData().getShiwen().getDanzi().contains("<pinyin>yuè</pinyin>"));
        assertTrue(result.getData().getShiwen().getDanzi().contains("月球，地球的卫星。"));
        assertNull("only the modules asked for", result.getData().getShici());
        assertNull(result.getData().getInfo());
    }

    @Test
    public void lookUpsAtOnceAnswerEachTheirOwnCaller() throws Exception {
        init();
        // the word page's entry look-up and its stroke card, the second started before the first answers
        java.util.concurrent.Callable<String> entry = start(cb -> JuDianSearchManager.INSTANCE.sdkGetWordInfoByModules("月", cb,
                "shiwen.danzi,shiwen.yuci,shiwen.baike"));
        java.util.concurrent.Callable<String> stroke = start(cb -> JuDianSearchManager.INSTANCE.sdkGetWordSearchType("床", cb, "BASIC", ""));
        assertEquals("月", new Gson().fromJson(entry.call(), SearchResultBean.class).getData().getQuery());
        assertEquals("床", new Gson().fromJson(stroke.call(), WordStrokeBean.class).getData().getWord());
    }

    @Test
    public void unknownWordAnswersNotFound() throws Exception {
        init();
        String body = await(cb -> JuDianSearchManager.INSTANCE.sdkGetWordInfoByModules("未收录词", cb, ""));
        SearchResultBean result = new Gson().fromJson(body, SearchResultBean.class);
        assertNull(result.getData());
        assertEquals("未找到相关数据", result.getMessage());
    }

    @Test
    public void strokeCardOfACharacter() throws Exception {
        init();
        String body = await(cb -> JuDianSearchManager.INSTANCE.sdkGetWordSearchType("床", cb, "BASIC", ""));
        WordStrokeBean bean = new Gson().fromJson(body, WordStrokeBean.class);
        assertNotNull(bean.getData());
        assertEquals("床", bean.getData().getWord());
        assertEquals("广", bean.getData().getRadical());
        assertEquals(Integer.valueOf(7), bean.getData().getPeriodNum());
    }
}
