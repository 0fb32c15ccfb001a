// Stand-in for the GrowMobile SDK: records the app opens it is told of.
package com.growmobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GrowMobileSDK {
	// Each call by name, e.g. "reportOpen"
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void reportOpen() {
		events.add("reportOpen");
	}
}
