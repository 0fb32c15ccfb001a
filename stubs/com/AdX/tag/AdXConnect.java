// Stand-in for the AdX tracking SDK: records the install/update start and the events it is given, in order.
package com.AdX.tag;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdXConnect {
	// Each call as "kind:args", e.g. "connect:update=false" or "event:Sale,4.99,USD,tid"
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void getAdXConnectInstance(Context context, boolean isUpdate, int logLevel) {
		events.add("connect:update=" + isUpdate);
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
		events.add("event:" + event + "," + data + "," + currency);
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency, String custom) {
		events.add("event:" + event + "," + data + "," + currency + "," + custom);
	}
}
