// Stand-in for WeChat's old SDK: a request exchanged with WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;
}
