/*
 * Derives and caches identifiers for the device, the user, the hosting app and a single purchase.
 * A device UUID is resolved once by getDID, stored in shared preferences and reused. generateDID
 * and generateUID Base64-encode values built from that UUID, and generatePurchaseID hashes tariff
 * data together with both results and the payment timestamp. Each public result stays in a static
 * field until resetIds clears it, and failures are logged and returned as an empty string rather
 * than thrown.
 */
package com.mironix.android.rt.impl.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.model.MironixSession;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class IdGenerator {
	private static String dId;
	private static String uId;
	private static String appId;
	private static String purchaseId;
	private static String serialNumber = null;

	/**
	 * Volatile so that the double-checked locking in getDID publishes a fully set UUID to other
	 * threads.
	 */
	protected volatile static UUID uuid = null;

	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";

	private IdGenerator() {
	}

	/**
	 * Clears the cached strings so they are rebuilt on the next request; uuid is not cleared, so
	 * the device part comes back unchanged.
	 */
	public static void resetIds() {
		uId = null;
		dId = null;
		appId = null;
		purchaseId = null;
		serialNumber = null;
	}

	public static String generateDID(final MironixActivity pContext) {
		String rtn = null;
		try {
			if (dId == null || dId.isEmpty()) {
				final String longDid = getDID(pContext).toString();
				final String base64 = CryptoTool.toBase64(longDid);
				// Drops the last three characters of the Base64 text; generateUID trims its value
				// the same way.
				dId = base64.substring(0, base64.length() - 3);
			}
			rtn = dId;
		} catch (final Exception e) {
			LogUtil.logD(IdGenerator.class, "Could not generate DID:", e);
			rtn = "";
		}
		return rtn;
	}

	public static String generateUID(final Context pContext) {
		String rtn = null;
		try {
			if (uId == null || uId.isEmpty()) {
				final String longUid = getUID(pContext);
				final String base64 = CryptoTool.toBase64(longUid);
				uId = base64.substring(0, base64.length() - 3);
			}
			rtn = uId;
		} catch (final Exception e) {
			LogUtil.logD(IdGenerator.class, "Could not generate UID:", e);
			rtn = "";
		}
		return rtn;
	}

	public static String generatePurchaseID(final MironixActivity pContext, final MironixSession pSession) {
		String rtn = null;
		try {
			if (purchaseId == null || purchaseId.isEmpty()) {
				if (pSession != null && pSession.getUsedTariffDetailBO() != null) {
					// Concatenates keyword, tariff button id, UID, DID and payment timestamp, then
					// takes the MD5. Once cached, later sessions get the same value until resetIds
					// runs, whatever their timestamp.
					final StringBuilder sb = new StringBuilder(pSession.getUsedTariffDetailBO().getKeyword());
					sb.append(pSession.getUsedTariffDetailBO().getButtonTariffId());
					sb.append(IdGenerator.generateUID(pContext));
					sb.append(IdGenerator.generateDID(pContext));
					sb.append(pSession.getPaymentTimestamp());
					purchaseId = CryptoTool.stringToMD5(sb.toString());
				} else {
					LogUtil.logD(IdGenerator.class,
							"Can't generate PurchaseID without tariffDetails. Using empty purchaseId");
					// Returns without caching, so a later call that has tariff details can still
					// compute the ID.
					return "";
				}
			}
			rtn = purchaseId;
		} catch (final Exception e) {
			LogUtil.logD(IdGenerator.class, "Could not generate PurchaseID:", e);
			rtn = "";
		}
		return rtn;
	}

	public static String generateInappAPPID(final MironixActivity pContext) {
		try {
			if (appId == null || appId.isEmpty()) {
				final String cl = pContext.getClass().getSimpleName();

				final String co = pContext.getPackageName();
				appId = CryptoTool.stringToMD5(cl + co);
			}
		} catch (final Exception e) {
			LogUtil.logD(IdGenerator.class, "Could not generate inapp appid.", e);
		}
		// If the first computation throws, appId stays null and null is returned instead of an
		// empty string.
		return appId;
	}

	/**
	 * Resolves in this order: the stored prefs value, then a name-based UUID from ANDROID_ID, then
	 * one from the telephony device ID, then a random UUID. The chosen value is written back, so
	 * the same UUID returns after restarts.
	 */
	private static UUID getDID(final Context pContext) {
		if (uuid == null) {
			synchronized (IdGenerator.class) {
				if (uuid == null) {
					final SharedPreferences prefs = pContext.getSharedPreferences(PREFS_FILE, 0);
					final String id = prefs.getString(PREFS_DEVICE_ID, null);

					if (id != null) {
						// Use the ids previously computed and stored in the
						// prefs file
						uuid = UUID.fromString(id);

					} else {

						final String androidId = Settings.Secure.getString(pContext.getContentResolver(),
								Settings.Secure.ANDROID_ID);

						// Use the Android ID unless it's broken, in which case
						// fallback on deviceId,
						// unless it's not available, then fallback on a random
						// number which we store
						// to a prefs file
						try {
							// One fixed ANDROID_ID value is treated as unusable and falls through
							// to the telephony branch.
							if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
								// nameUUIDFromBytes hashes the bytes, so the same ID always yields
								// the same UUID.
								uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							} else {
								final String deviceId = ((TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE))
										.getDeviceId();
								uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"))
										: UUID.randomUUID();
							}
						} catch (final UnsupportedEncodingException e) {
							throw new RuntimeException(e);
						}

						// Write the value out to the prefs file
						prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
					}
				}
			}
		}
		return uuid;
	}

	/**
	 * Prefixes the SIM serial, or "" when none is available, to the device UUID string.
	 */
	private static String getUID(final Context pContext) {
		final StringBuilder sb = new StringBuilder(getSimSerialNumber(pContext));

		final UUID uid = getDID(pContext);
		sb.append(uid != null ? uid.toString() : "null");
		return sb.toString();
	}

	public static String getSimSerialNumber(final Context pContext) {
		// An empty result does not count as cached, so a device without a SIM serial queries
		// TelephonyManager again on each call.
		if (serialNumber == null || serialNumber.isEmpty()) {
			final TelephonyManager telephonyManager = (TelephonyManager) pContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String mPhoneNumber = "";
			if (telephonyManager != null && telephonyManager.getSimSerialNumber() != null) {
				serialNumber = telephonyManager.getSimSerialNumber();
			} else {
				LogUtil.logD(IdGenerator.class, "Serial number not detected, telephonyManager == null");
				serialNumber = mPhoneNumber;
			}
		}
		return serialNumber;
	}
}
