package com.evsara.snsutils;

/**
 * Told when a friend request has finished; error 0 means success.
 */
public interface SNSFriendMultiListenner {

	void onRequestFinished(int error, int reqId, String decDataStr);
}
