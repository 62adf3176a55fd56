package com.zl.ksassist.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

	@Test
	public void tableNamesFollowTheMode() {
		assertEquals("tCate", DatabaseUtil.Cate());
		assertEquals("tQue", DatabaseUtil.Que());
		DatabaseUtil.setCurMode(DatabaseUtil.MODE_YATI);
		assertEquals("ytCateList", DatabaseUtil.CateList());
		assertEquals("ytQueOpt", DatabaseUtil.QueOpt());
		DatabaseUtil.setCurMode(DatabaseUtil.MODE_VIDEO);
		assertEquals("vCate", DatabaseUtil.Cate());
		assertNull(DatabaseUtil.Que());
		assertEquals("tQueType", DatabaseUtil.QueType());
	}
}
