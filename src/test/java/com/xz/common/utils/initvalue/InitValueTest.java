/*
 * Checks that InitValue.getValue turns null into a BigDecimal equal to zero and returns any other
 * value as the very same instance. The zero is checked with compareTo, so a zero of any scale
 * passes.
 */
package com.xz.common.utils.initvalue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.math.BigDecimal;

import org.junit.Test;

public class InitValueTest {

	@Test
	public void nullIsZeroAndAValueComesBackUnchanged() {
		assertEquals(0, InitValue.getValue(null).compareTo(BigDecimal.ZERO));
		BigDecimal value = new BigDecimal("12.50");
		assertSame(value, InitValue.getValue(value));
	}
}
