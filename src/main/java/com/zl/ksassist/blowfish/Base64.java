package com.zl.ksassist.blowfish;

/**
 * 普通 Base64 解码（与 BlowFish 无关）
 */
public class Base64 {
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
