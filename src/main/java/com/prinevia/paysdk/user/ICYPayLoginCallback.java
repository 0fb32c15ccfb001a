package com.prinevia.paysdk.user;

import com.prinevia.sdk.LoginBackData;

/**
 * PrineViaUCenter calls exactly one of these per delivered result, after clearing its in-progress
 * flag.
 */
public interface ICYPayLoginCallback {

	public void onSuccess(LoginBackData resultData,PrineViaUser user);
	public void onError(PrineViaUCenter.ErrorCode error);
}
