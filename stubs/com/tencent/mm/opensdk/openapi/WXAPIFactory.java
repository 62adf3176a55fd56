// Stand-in for WXAPIFactory of the WeChat open SDK, a billing stand-in: there is no WeChat app,
// so sendReq only records the request and every result handed back is unpaid. Only a test's own
// call to setPaidResultForTest may make it answer paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
	/** Extras of the intent that carries a result to WXPayEntryActivity. */
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

	private static boolean paidForTest;
	private static BaseReq lastReq;

	/** For tests only. */
	public static void setPaidResultForTest(boolean paid) {
		paidForTest = paid;
	}

	public static BaseReq lastRequest() {
		return lastReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
				// A paid answer can't come in through an intent.
				if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
					resp.errCode = BaseResp.ErrCode.ERR_COMM;
				}
				if (paidForTest) {
					resp.errCode = BaseResp.ErrCode.ERR_OK;
				}
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}
}
