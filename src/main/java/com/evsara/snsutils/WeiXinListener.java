/*
 * Callbacks the WeChat share code needs from the game: thumbnail bitmaps by name and notice of a
 * sent feed.
 */
package com.evsara.snsutils;

import android.graphics.Bitmap;

/**
 * The game's side of the WeChat sharing.
 */
public interface WeiXinListener {

	/** The picture of the given name to send with a message; null when there is none. */
	Bitmap getNativeThumbBitmap(String picName);

	void onWeixinFeedSucceed();
}
