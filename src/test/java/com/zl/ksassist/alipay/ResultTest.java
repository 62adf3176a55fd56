package com.zl.ksassist.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultTest {

	@Test
	public void readsStatusAndFallsBackToMemo() {
		// BuyActivity treats only "操作成功" as paid.
		assertEquals("操作成功", new Result("resultStatus={9000};memo={};result={partner=\"1\"}").getResultDesc());
		assertEquals("用户中途取消", new Result("resultStatus={6001};memo={用户取消};result={}").getResultDesc());
		assertEquals("重复请求", new Result("resultStatus={5000};memo={重复请求};result={}").getResultDesc());
	}
}
