/*
 * Checks LibrarySearchMembershipCap.display: a guest's list is cut to the cap with a flag for
 * more, while a member gets the whole list. A negative cap, a list no longer than the cap, and a
 * null list show without the flag.
 */
package com.daltetec.com.xichuangzhu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The membership cap of the library search's "more" lists: guests see the first N and an upsell. */
public class LibrarySearchMembershipCapTest {

    /**
     * Five items let a cap of three cut two off and a cap of five match the length exactly.
     */
    private static final List<String> FIVE = Arrays.asList("a", "b", "c", "d", "e");

    @Test
    public void guestSeesTheCapAndTheUpsellMemberSeesAll() {
        LibrarySearchMembershipCap.Display<String> guest = LibrarySearchMembershipCap.display(FIVE, 3, false);
        assertEquals(Arrays.asList("a", "b", "c"), guest.items);
        assertTrue(guest.hasMoreBeyondCap);
        LibrarySearchMembershipCap.Display<String> member = LibrarySearchMembershipCap.display(FIVE, 3, true);
        assertEquals(FIVE, member.items);
        assertFalse(member.hasMoreBeyondCap);
    }

    @Test
    public void noCapOrAShortListShowsAllWithoutUpsell() {
        // A cap equal to the size leaves nothing hidden; a cap of -1 shows all five; a null list
        // gives empty items rather than failing.
        assertFalse("a list as long as the cap needs no upsell", LibrarySearchMembershipCap.display(FIVE, 5, false).hasMoreBeyondCap);
        assertEquals(FIVE, LibrarySearchMembershipCap.display(FIVE, -1, false).items);
        assertTrue(LibrarySearchMembershipCap.display(null, 3, false).items.isEmpty());
    }
}
