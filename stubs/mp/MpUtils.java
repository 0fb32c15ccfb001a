// Stand-in for Fortumo's MpUtils (Fortumo's SDK is not in a registry): payment broadcasts need no setup here.
package mp;

import android.content.Context;

public class MpUtils {

	public static void enablePaymentBroadcast(Context context, String permission) {
	}
}
