package com.zl.ksassist.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void decodesEscapesAndSignsWithLowerCaseMd5() {
		assertEquals("{\"name\":\"中医\"}", StringUtil.decodeUnicode("{\"name\":\"\\u4e2d\\u533B\"}"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.getMd5Password("abc"));
	}
}
