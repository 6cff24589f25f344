package com.daltetec.com.xichuangzhu.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextSpanUtilsTest {

    /** Only punctuation goes: letters such as a, m and p and the words they make stay. */
    @Test
    public void removePunctuationKeepsLetters() {
        assertEquals("spring春map", TextSpanUtils.removePunctuation("spring，春。map!"));
    }
}
