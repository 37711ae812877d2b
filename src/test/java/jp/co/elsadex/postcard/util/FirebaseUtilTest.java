/*
 * Checks that FirebaseUtil strips version strings down to their dotted digits and compares them
 * part by part as numbers, with absent trailing parts counting as zero.
 */
package jp.co.elsadex.postcard.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FirebaseUtilTest {

    @Test
    public void versionsCompareByTheirNumericParts() {
        assertEquals("1.2.3", FirebaseUtil.convertAppVersion("1.2.3-debug"));
        assertEquals("2.10", FirebaseUtil.convertAppVersion("v2.10 (beta)"));
        // Parts compare as numbers, not text: 10 exceeds 2, so 1.2 ranks below 1.10.
        assertEquals(-1, FirebaseUtil.compareVersion("1.2", "1.10"));
        assertEquals(-1, FirebaseUtil.compareVersion("1.0", "1.0.1"));
        assertEquals(0, FirebaseUtil.compareVersion("1.0", "1.0.0"));
        assertEquals(1, FirebaseUtil.compareVersion("2", "1.9.9"));
        assertEquals(1, FirebaseUtil.compareVersion("15", "8.0"));
    }
}
