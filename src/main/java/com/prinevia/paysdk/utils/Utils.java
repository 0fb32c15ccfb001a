/*
 * Static helpers for the SDK. They read device and app identity (country, the app id from the
 * manifest, Android ID, SIM state, MAC, IMEI, IP address), hash strings into lowercase hex, build
 * URLs with query parameters and format currency amounts. getMacAddress, getIMEI and getIPAddress
 * catch their failures and return an empty string, while getAppId throws when its manifest value
 * is missing. The only stored data is the fixed map from currency code to locale.
 */
package com.prinevia.paysdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.prinevia.paysdk.ui.PrineViaMainActivity;
import com.prinevia.sdk.AppConfig;
import com.prinevia.sdk.ArgumentChecker;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class Utils {
	private static final String className = Utils.class.getName();

	public static final String APP_ID = "com.prinevia.sdk.ApplicationId";
	
	/**
	 * Currencies listed here are formatted with the locale given; any other currency falls back to
	 * the device default in formatCurrencyAmount.
	 */
	private final static HashMap<String, Locale> currencyLocales = new HashMap<String, Locale>() {
		{
			put("IDR", Locale.US);
		}
	};
	
	public static String getCountryIso(Context context) {
		ArgumentChecker.checkNotNull(context, "Class : Utils   Method: getCountryIso Context");
		String code = "";
		// A country code from the app configuration takes priority over the SIM and the device
		// locale.
		String configcode = AppConfig.getInstance(context).getCountryCode();
		if (!TextUtils.isEmpty(configcode)) {
			code = configcode.trim();
		} else {
			TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simCountry = "";
			if (mgr != null) {
				simCountry = mgr.getSimCountryIso();
			}
			// If the telephony service is missing or the SIM reports no country, the country of
			// the device's current locale is used instead.
			if (TextUtils.isEmpty(simCountry)) {
				simCountry = getLocaleCountry(context);
			} 
			// Trimming applies to the SIM or locale value just as it does to the configured one.
			code = simCountry.trim();
		}
		return code;
	}

	private static String getLocaleCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}
	

	/**
	 * Reads the APP_ID meta-data from PrineViaMainActivity's manifest entry. Throws
	 * NullPointerException when that activity has no meta-data or the value is missing or empty.
	 */
	public static String getAppId(Context context) {
		ArgumentChecker.checkNotNull(context, "context");
		String key =APP_ID;
		String value="";
		// The meta-data is read from the PrineViaMainActivity entry in the app's own package, not
		// from the application tag.
		ComponentName comp = new ComponentName(context.getApplicationContext().getPackageName(), PrineViaMainActivity.class.getName());
		  try {
			 ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(comp, PackageManager.GET_META_DATA);
			 Bundle bundle = activityInfo.metaData;
			 value = bundle.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			DebugUtils.v(className, "NameNotFoundException:" + e.getMessage());
		}
		 if (TextUtils.isEmpty(value)) {
			throw new NullPointerException("Please check AndroidManifest.xml file if there is a  meta-data tag named "+key+".");
		}
		return value;
	}
	
	public static String getDeviceId(Context context) {
		  // Returns the device's Android ID string from secure settings.
		  return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isSimCardAvailable(Context context) {
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int result = mgr.getSimState();
		// Only SIM_STATE_ABSENT counts as unavailable; unknown, locked and other states all return
		// true.
		if (result == TelephonyManager.SIM_STATE_ABSENT) {
			return false;
		} else {
			return true;
		}
	}	

	/* md5加密 */
	public static String md5(String str) {
		String result = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// The input is encoded as UTF-8 before hashing, and the 16-byte digest becomes 32 hex
			// characters.
			byte[] bytes = messageDigest.digest(str.getBytes("UTF-8"));
			StringBuilder hexString = new StringBuilder(bytes.length * 2);

			for (byte b : bytes) {
				// b & 0xff turns a negative byte such as -1 into 255, so %02x prints "ff" and not
				// a sign-extended value.
				hexString.append(String.format("%02x", b & 0xff));
			}
			result = hexString.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Returns null if UTF-8 or MD5 is unavailable.
		return result;
	}
	
	public static String SHA256(String property, String algorithm) {
		// getBytes() uses the platform default charset, whereas md5 encodes as UTF-8.
		byte[] bt = property.getBytes();
		MessageDigest md;
		// A null or empty algorithm name defaults to SHA-256; a name that MessageDigest does not
		// know makes the method return null.
		if (algorithm == null || algorithm.equals("")) algorithm = "SHA-256";
		String encString = null;
		try {
			md = MessageDigest.getInstance(algorithm);
			md.update(bt);
			encString = bytes2Hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			return encString;
		}
		return encString;
	}


	public static String byteArrayToHexString(byte[] b) {
		String result = "";

		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits, so a byte of 0x0a becomes "10a" and
			// substring(1) leaves "0a", giving exactly two digits per byte.
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	public static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			// Pads single-digit values, so a byte of 0x05 gives "5" and is written as "05".
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

	public static String buildURL(String path, HashMap<String,String> params) {
		// encodedPath keeps the path exactly as given, while appendQueryParameter encodes each key
		// and value. The parameters follow HashMap iteration order, which is not fixed.
		Uri.Builder builder = new Uri.Builder().encodedPath(path);
		
		for(Map.Entry<String, String> entry:params.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		
		return builder.toString();
	}
	
	public static String formatCurrencyAmount(String currencyCode, double amount) {
		// The code is upper-cased before lookup, so "idr" finds the IDR entry and 1234567.5
		// formats with Locale.US as "1,234,567.5".
		Locale loc = currencyLocales.get(currencyCode.toUpperCase(Locale.US));
		if (loc == null)
			loc = Locale.getDefault();
		NumberFormat format = NumberFormat.getNumberInstance(loc);
		return format.format(amount);
	}
	
	public static String getMacAddress(Context context) {
		 String mac="";
		   try {
			   WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			   WifiInfo info = wifi.getConnectionInfo();
			   // A SecurityException from the Wi-Fi lookup yields an empty string, not an
			   // exception.
			   mac = info.getMacAddress();
		} catch (SecurityException e) {
			mac = "";
			DebugUtils.e(className, DebugUtils.printStackTrace(e));
		}
	    return mac;
	}
	
	public static String getIMEI(Context context) {
		String imei="";
		try {
			TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
			// A SecurityException, for example when the phone-state permission is missing, yields
			// an empty string.
			imei = TelephonyMgr.getDeviceId();
		} catch (SecurityException e) {
			imei="";
			e.printStackTrace();
		}
		return imei;
	}
	
	public static String getIPAddress(boolean isIPv4) {
		String ip="";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						// Upper-casing makes the hex digits of IPv6 addresses capital letters.
						ip = addr.getHostAddress().toUpperCase();
						boolean isIPv4Addr = InetAddressUtils.isIPv4Address(ip);
						// Returns the first non-loopback address of the requested family, in the
						// order interfaces and their addresses are listed.
						if (isIPv4) {
							if (isIPv4Addr) { 
								return ip;
							}
						} else {
							if (!isIPv4Addr) {
								int delim = ip.indexOf('%'); // drop IPv6 zone index
								return delim<0 ? ip : ip.substring(0, delim);
							}
						}
					}
				}
			}
			// ip holds the last address checked, so it is reset to keep a non-matching address
			// from being returned.
			ip = "";
		} catch (Exception ex) {
			ip = "";
		} // exceptions are ignored
		return ip;
	}
	
}
