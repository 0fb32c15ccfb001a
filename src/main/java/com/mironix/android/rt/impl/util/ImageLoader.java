/*
 * Loads PNG images bundled as classpath resources into BitmapDrawables and keeps them in a static
 * map keyed by image name. preloadAllImages fills the map up front from a fixed list, while
 * getImage loads an image on its first request. In both cases preloadImage decodes the image, sets
 * the target density from the display metrics and stores the drawable, replacing any earlier
 * entry.
 */
package com.mironix.android.rt.impl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.mironix.android.rt.impl.LogUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
	private static Map<String, BitmapDrawable> images = new HashMap<String, BitmapDrawable>();
	/**
	 * A name repeated in this array is loaded again and overwrites the same map entry; the logged
	 * count is the array length, repeats included.
	 */
	private static String[] knownImages = new String[] { Images.CHECK_FLAT.toString(), Images.CHECK_FLAT.toString(),
			Images.HELP.toString(), Images.INFORMATION.toString(), Images.CROSS_SMALL.toString(),
			Images.MAIL_EARTH.toString(), Images.CONTRACT.toString(), Images.SCROLL.toString(),
			Images.SCROLL.toString(), Images.RECYCLE_FLAT.toString(), Images.SHOPPINGCART_FLAT.toString(),
			Images.WARNING_FLAT.toString(), Images.MIRONIX_LOGO_WHITE.toString() };

	private ImageLoader() {
	}

	public static void preloadAllImages(final Context pContext) {
		for (final String image : knownImages) {
			final BitmapDrawable b = preloadImage(pContext, image);
			LogUtil.logD(ImageLoader.class, "Preloaded " + image + " image: " + b);
		}
		LogUtil.logD(ImageLoader.class, "Preloaded " + knownImages.length + " images");
	}

	public static BitmapDrawable preloadImage(final Context pContext, final String pImageName) {
		final BitmapDrawable t = new BitmapDrawable(getBitmap(pContext, pImageName));
		t.setTargetDensity(Display.getDisplayMetrics(pContext));
		images.put(pImageName, t);
		return t;
	}

	public static BitmapDrawable getImage(final Context pContext, final String pImageName) {
		if (!images.containsKey(pImageName)) {
			preloadImage(pContext, pImageName);
		}
		return images.get(pImageName);
	}

	private static Bitmap getBitmap(final Context pContext, final String pImageName) {
		// The path is a leading slash, the folder Display picks for this context, the name and
		// ".png", resolved through this class's resource loader.
		final String imageURL = "/" + Display.getResourceFolder(pContext) + pImageName + ".png";

		final InputStream is = ImageLoader.class.getResourceAsStream(imageURL);
		final Bitmap bm = BitmapFactory.decodeStream(is);
		// The stream is closed only after decoding; a missing resource gives a null stream, which
		// is not closed.
		if (is != null) {
			try {
				is.close();
			} catch (final Exception e) {
				LogUtil.logE(ImageLoader.class, e);
			}
		}
		return bm;
	}
}
