/*
 * Checks that IseEvalResultParser turns evaluator JSON into per-character pinyin with a poor flag,
 * and places numbered tones.
 */
package com.daltetec.com.xichuangzhu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the speech evaluator's answer becomes the marked characters of the result page. */
@RunWith(RobolectricTestRunner.class)
public class IseEvalResultParserTest {

    @Test
    public void wordUnderItsWordKeyIsMarkedWhenANestedPhoneIsWrong() {
        // A phone nested under syllables carries dp_message 1, which must mark the whole character
        // poor; tone 2 on chuang becomes the mark over a.
        IseEvalResult r = IseEvalResultParser.parse(
                "{\"word\":\"床\",\"symbol\":\"chuang2\",\"syllables\":[{\"phones\":[{\"dp_message\":1}]}]}");
        assertEquals(1, r.words.size());
        assertEquals("chuáng", r.words.get(0).pinyin);
        assertTrue(r.words.get(0).poor);
    }

    @Test
    public void toneOfTheUiFinalGoesOnTheI() {
        // In gui the mark goes on the i, not the u.
        assertEquals("guì", IseEvalResultParser.symbolToPinyin("gui4"));
    }
}
