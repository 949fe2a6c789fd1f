package com.dorlabex.psychixx.droid.misc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

/** MiscUtil's number rules, outside Robolectric: MiscUtil is first loaded here, under the locale the test sets. */
public class MiscUtilTest {

	@Test
	public void truncNumberCutsTheDecimalsUnderACommaDecimalLocale() {
		Locale kept = Locale.getDefault();
		// This is set before MiscUtil's first use, since the class loads under this locale. The
		// finally block restores the old locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(1.23, MiscUtil.truncNumber(1.23456, 2), 0);
		} finally {
			Locale.setDefault(kept);
		}
	}
}
