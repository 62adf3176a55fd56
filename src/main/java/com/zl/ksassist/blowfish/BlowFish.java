/*
 * Exposes native encrypt and decrypt on byte arrays, loading library "blowfish" at class
 * initialization.
 */
package com.zl.ksassist.blowfish;

public class BlowFish {
	public static BlowFish instance = new BlowFish();

	static {
		System.loadLibrary("blowfish");
	}

	public native void encrypt(byte[] source, int length, byte[] out);
	public native int decrypt(byte[] source, int length, byte[] out);
}
