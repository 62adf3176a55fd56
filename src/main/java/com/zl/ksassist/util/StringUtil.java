/*
 * Two text helpers: one turns backslash-u escapes into the characters they encode, the other
 * hashes UTF-8 text to lowercase hex MD5.
 */
package com.zl.ksassist.util;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * The doubled escapes make the regex see a literal backslash, then u, then exactly four hex
	 * digits captured as group 1.
	 */
	private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/**
	 * 把反斜杠 u 加四位十六进制的转义换成对应字符，其余内容不变
	 */
	public static String decodeUnicode(String str) {
		Matcher m = UNICODE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			char c = (char) Integer.parseInt(m.group(1), 16);
			// quoteReplacement stops a decoded backslash or dollar sign from being read as a group
			// reference by appendReplacement.
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 文本（UTF-8）的 MD5，32 位小写十六进制
	 */
	public static String getMd5Password(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0-255, so -1 prints as ff and every
				// byte gives exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
