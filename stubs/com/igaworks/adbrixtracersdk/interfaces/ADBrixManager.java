// Stand-in for the ADBrix tracker: records the events it is given, in order.
package com.igaworks.adbrixtracersdk.interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ADBrixManager {
	// Each event as "kind:name", e.g. "retention:UseItem_hammer"
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void firstTimeExperience(String name) {
		events.add("firstTimeExperience:" + name);
	}

	public static void buy(String name) {
		events.add("buy:" + name);
	}

	public static void retention(String name) {
		events.add("retention:" + name);
	}
}
