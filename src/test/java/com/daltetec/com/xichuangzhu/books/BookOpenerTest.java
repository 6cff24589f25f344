package com.daltetec.com.xichuangzhu.books;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trial gate of the book screens: which chapters an unbought book opens. */
@RunWith(RobolectricTestRunner.class)
public class BookOpenerTest {

    @Test
    public void chaptersFromTheTrialCountAreLockedUntilBought() {
        // No trial count: chapters 0..2 are free.
        assertFalse(BookOpener.isChapterLocked(false, 0, 2));
        assertTrue(BookOpener.isChapterLocked(false, 0, 3));
        // A trial count of 5: chapter 5 on is locked, unless bought.
        assertFalse(BookOpener.isChapterLocked(false, 5, 4));
        assertTrue(BookOpener.isChapterLocked(false, 5, 5));
        assertFalse(BookOpener.isChapterLocked(true, 5, 40));
        // No particular chapter is never locked.
        assertFalse(BookOpener.isChapterLocked(false, 1, -1));
    }
}
