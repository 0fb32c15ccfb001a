package com.evsara.snsutils;

/**
 * Told which friends were picked in the friend list when its send button is pressed.
 */
public interface SNSFBFriendListListener {

	void onSendButtonClicked(String[] uids, Object userData);
}
