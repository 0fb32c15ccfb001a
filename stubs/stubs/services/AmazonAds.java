// Stand-in for Amazon's mobile ads service: records the apps registered with it.
package stubs.services;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AmazonAds {

	/** The app key of each registration, in order. */
	public static final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());

	public static void register(Context context, String appKey) {
		registrations.add(appKey);
	}
}
