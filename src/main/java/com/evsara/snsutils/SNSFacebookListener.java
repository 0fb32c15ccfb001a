package com.evsara.snsutils;

/**
 * The game registered with SNSConfigManager for Facebook events.
 */
public interface SNSFacebookListener {

	void onFacebookLoginFinished();

	void setGameDataFB(String str);

	void addFBMessage(String msgId, String fid, String setupId, String msgInfo, String time);

	void clearFBMessage();

	void setFbPlayerInfo(String fid, String name);

	void setUserProfile(String fid, String name, String gender, String locale);
}
