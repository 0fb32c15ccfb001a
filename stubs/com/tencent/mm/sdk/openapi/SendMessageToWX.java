// Stand-in for WeChat's old SDK: sending a message to a chat or the timeline, and WeChat's answer.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}

	public static class Resp extends BaseResp {
		public Resp(int errCode) {
			this.errCode = errCode;
		}
	}
}
