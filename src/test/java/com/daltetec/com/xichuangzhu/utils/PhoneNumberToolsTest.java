package com.daltetec.com.xichuangzhu.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mainland mobile number check of the sign-up, reset and change-number pages. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberToolsTest {

    /** Numbers of the 16x and 19x ranges are valid mobile numbers. */
    @Test
    public void numbersOf16And19RangesAreValid() {
        assertTrue(PhoneNumberTools.verifyPhoneNumber("16612345678"));
        assertTrue(PhoneNumberTools.verifyPhoneNumber("19912345678"));
    }
}
