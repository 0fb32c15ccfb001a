// Stand-in for WeChat's old SDK: WeChat asking the app for a message, read from the launching intent's extras.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class GetMessageFromWX {

	public static class Req extends BaseReq {
		public Req(Bundle extras) {
			if (extras != null)
				transaction = extras.getString(WXAPIFactory.EXTRA_TRANSACTION);
		}
	}
}
