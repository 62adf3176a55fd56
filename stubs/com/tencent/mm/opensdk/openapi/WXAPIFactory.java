// Stand-in for WXAPIFactory of the WeChat open SDK, a billing stand-in: there is no WeChat app,
// so sendReq answers at once, as WeChat does, by starting the app's wxapi.WXPayEntryActivity with
// an unpaid result, and every result handed back is unpaid. Only a test's own call to
// setPaidResultForTest may make it answer paid.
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

	/** For tests only. */
	public static void setPaidResultForTest(boolean paid) {
		paidForTest = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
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
				// The WeChat SDK has no such switch and passes on the code the intent carries.
				if (paidForTest) {
					resp.errCode = BaseResp.ErrCode.ERR_OK;
				}
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				context.startActivity(new Intent().setClassName(context, context.getPackageName()
						+ ".wxapi.WXPayEntryActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM));
				return true;
			}
		};
	}
}
