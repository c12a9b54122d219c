/*
 * Maps a null BigDecimal to zero and returns any other value unchanged.
 */
package com.xz.common.utils.initvalue;

import java.math.BigDecimal;

public class InitValue {
	public static BigDecimal getValue(BigDecimal value){
		if(value!=null)return value;
		return BigDecimal.ZERO;
	}
}
