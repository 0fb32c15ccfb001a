// Stand-in for loopj's SmartImageView: an ImageView that loads its picture from a URL.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SmartImageView extends ImageView {
	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Fetches the image on a worker thread and shows it on the main thread; a failed fetch leaves
	// the view as it is.
	public void setImageUrl(final String url) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					if (bitmap != null) {
						mainHandler.post(new Runnable() {
							public void run() {
								setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
