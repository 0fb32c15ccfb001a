// Stand-in for Fortumo's MpUtils (Fortumo's SDK is not in a registry): records the broadcast permission.
package mp;

import android.content.Context;

public class MpUtils {
	private static String broadcastPermission;

	public static void enablePaymentBroadcast(Context context, String permission) {
		broadcastPermission = permission;
	}

	public static String getBroadcastPermission() {
		return broadcastPermission;
	}
}
