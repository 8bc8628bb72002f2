/*
 * Checks formateTime's countdown text: HH:MM:SS from milliseconds, partial seconds dropped, a day
 * prefix past 24 hours, negatives as zero.
 */
package com.android.vatstore.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void countdownText() {
		assertEquals("01:02:03", Utils.formateTime(3723000));
		assertEquals("00:00:59", Utils.formateTime(59999));
		assertEquals("2天03:00:00", Utils.formateTime((2 * 24 + 3) * 3600000L));
		assertEquals("00:00:00", Utils.formateTime(-1000));
	}
}
