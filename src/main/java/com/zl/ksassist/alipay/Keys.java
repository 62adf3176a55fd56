package com.zl.ksassist.alipay;

/**
 * 支付宝商户参数。未配置时为空串，付款方式中不显示支付宝。
 */
public class Keys {
	// 合作者身份 ID（2088 开头）
	private static final String PARTNER = "";
	// 收款支付宝账号
	private static final String SELLER = "";
	// 商户私钥（PKCS8，Base64）
	private static final String PRIVATE = "";

	public static String PARTNER() {
		return PARTNER;
	}

	public static String SELLER() {
		return SELLER;
	}

	public static String PRIVATE() {
		return PRIVATE;
	}
}
