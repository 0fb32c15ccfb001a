/*
 * Contract for a login channel: log in by id, log out and switch account, plus two extra-key
 * constants.
 */
package com.prinevia.paysdk.login;

public interface ILogChannel {
	static final String EXTRA_APP_SECRET = "app_secret";
	static final String EXTRA_APP_ORIENTATION = "app_orientation";

	void switchAccount();

	/**
	 * 开始登入動作
	 */
	void startLogin(String id);

	/**
	 * 開始登出動作
	 */
	void startLogout();

}
