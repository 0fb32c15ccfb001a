/*
 * A lazily created singleton whose state fills in through setContext: the first non-null context
 * loads the saved config values, and the asset JSON files are read on first use and kept. The
 * config values live in one JSONObject shared by the server status answer, the local setters and
 * the in-game notice flow, and saveConfigInfo or onDestroy writes them back hashed. Plugin methods
 * are found by reflection, matching name, argument count and argument types. Dialogs go through
 * runOnUIThread and need the context to be a live Activity; the last shown dialog is kept so
 * onDestroy can dismiss it.
 */
package com.evsara.snsutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings and services of the game layer, one shared instance. System info comes from
 * assets/systeminfo.json and localized text from assets/localizable.json. Config values (the
 * server's status info and local values) are kept hashed in the config folder by saveConfigInfo;
 * NS defaults are SharedPreferences. Hashed data is "|" + hash + "|" + data, the hash being the
 * game library's hash of the HMAC prefix and the data. Plugins are called by class name. The
 * dialog and link methods may be called from any thread; they run on the UI thread.
 */
public class SNSConfigManager {

	/**
	 * Selects the update link in openDownloadLink, where 0, 1, 3 and 6 have their own config keys.
	 */
	public static int PLATFORM_CURRENT = 0;
	public static boolean DEBUG_MODE = false;

	private static final String TAG = "SNSConfigManager";
	private static final String PLUGIN_PACKAGE = "com.evsara.snsutils.";
	private static final String CONFIG_INFO_FILE = "configinfo";
	private static final String SAVE_FILE = "save.dat";
	/**
	 * Pairs each primitive type with its wrapper, so takesArgument can match reflected parameter
	 * types against boxed arguments.
	 */
	private static final Class<?>[][] BOXES = { { int.class, Integer.class }, { boolean.class, Boolean.class },
			{ long.class, Long.class }, { double.class, Double.class }, { float.class, Float.class },
			{ short.class, Short.class }, { byte.class, Byte.class }, { char.class, Character.class } };

	private static SNSConfigManager gManager = null;

	private Context context = null;
	private SNSGameDataListener gameDataListener = null;
	private SNSFacebookListener facebookListener = null;
	private SNSPopupWindowListener popupWindowListener = null;
	private JSONObject systemInfo = null;
	private JSONObject localizedStrings = null;
	/**
	 * Starts empty rather than null so the setters work before a context is set; loadConfigInfo
	 * later adds only keys that are still unset.
	 */
	private JSONObject configInfo = new JSONObject();
	private boolean configLoaded = false;
	/**
	 * Set by showInGameNotice so the notice list is loaded once per instance.
	 */
	private boolean noticesLoaded = false;
	/**
	 * The last shown dialog, which onDestroy dismisses.
	 */
	private AlertDialog currentDialog = null;
	private EditText dialogEditText = null;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whoever posts it.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public static SNSConfigManager getConfigManager() {
		if (gManager == null) {
			gManager = new SNSConfigManager();
		}
		return gManager;
	}

	// ---- plugins reached by class name

	/**
	 * Calls method on the instance that the static getter of com.evsara.snsutils.cls returns. The
	 * method is the public one with that name and argument count whose parameters take the
	 * arguments (primitives take their wrappers). Returns null when the class, the getter, the
	 * instance or the method is absent.
	 */
	public static Object callPluginMethod(String cls, String getter, String method, Object... args) {
		// The instance is fetched anew through its static getter on every call.
		Object plugin = getPluginInstance(cls, getter);
		if (plugin == null) {
			return null;
		}
		Method m = findMethod(plugin.getClass(), method, args);
		if (m == null) {
			Log.d(TAG, "plugin method not found: " + cls + "." + method);
			return null;
		}
		return invoke(m, plugin, args);
	}

	/**
	 * Never null: the plugin's methods are called by name, and an absent plugin answers null.
	 */
	public static SNSPlugin getPlugin(final String cls, final String getter) {
		// Each call goes through callPluginMethod with no arguments, so only no-argument methods
		// can be reached this way.
		return new SNSPlugin() {
			@Override
			public Object callObjectMethod(String method) {
				return callPluginMethod(cls, getter, method);
			}
		};
	}

	private static Object getPluginInstance(String cls, String getter) {
		Method m;
		try {
			// getMethod finds only a public getter that takes no arguments, whether declared or
			// inherited.
			m = Class.forName(PLUGIN_PACKAGE + cls).getMethod(getter);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		}
		// A null target invokes the getter as a static method.
		return invoke(m, null, new Object[0]);
	}

	private static Method findMethod(Class<?> cls, String name, Object[] args) {
		// The first match in getMethods order wins; that order is not fixed, so two overloads that
		// both accept the arguments may resolve either way.
		for (Method m : cls.getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(name) || types.length != args.length) {
				continue;
			}
			boolean match = true;
			for (int i = 0; i < types.length && match; i++) {
				// Example: an Integer argument matches an int parameter through BOXES, or a Number
				// parameter, but not a long one.
				match = takesArgument(types[i], args[i]);
			}
			if (match) {
				return m;
			}
		}
		return null;
	}

	private static boolean takesArgument(Class<?> type, Object arg) {
		if (arg == null) {
			// null fits any reference parameter but no primitive one.
			return !type.isPrimitive();
		}
		for (Class<?>[] box : BOXES) {
			if (box[0] == type) {
				type = box[1];
			}
		}
		return type.isInstance(arg);
	}

	private static Object invoke(Method m, Object target, Object[] args) {
		try {
			return m.invoke(target, args);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "plugin call failed", e);
			return null;
		} catch (InvocationTargetException e) {
			// Unchecked failures of the plugin method reach the caller unwrapped; only checked
			// ones are logged and turned into null.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			Log.e(TAG, "plugin call failed", cause);
			return null;
		}
	}

	// ---- context and listeners

	public void setContext(Context ctx) {
		context = ctx;
		// Only the first non-null context loads the saved config; later calls just swap the
		// context the other methods use.
		if (!configLoaded && ctx != null) {
			configLoaded = true;
			loadConfigInfo();
		}
	}

	public Context getContext() {
		return context;
	}

	public void setGameDataListener(SNSGameDataListener listener) {
		gameDataListener = listener;
	}

	public SNSGameDataListener getGameDataListener() {
		return gameDataListener;
	}

	public void registerSNSFacebookListener(SNSFacebookListener listener) {
		facebookListener = listener;
	}

	public SNSFacebookListener getFacebookListener() {
		return facebookListener;
	}

	public void registerPopupWindowlistener(SNSPopupWindowListener listener) {
		popupWindowListener = listener;
	}

	/**
	 * Keeps the config values and closes the open dialog; the popup listener is dropped with its
	 * activity.
	 */
	public void onDestroy() {
		// Persists the config values through saveConfigInfo, which does nothing without a context.
		saveConfigInfo();
		popupWindowListener = null;
		// Posted to the UI thread when called from elsewhere, since a dialog has to be dismissed
		// there.
		runOnUIThread(new Runnable() {
			public void run() {
				if (currentDialog != null && currentDialog.isShowing()) {
					currentDialog.dismiss();
				}
				currentDialog = null;
			}
		});
	}

	public void logErrorInfo(String info) {
		Log.d(TAG, String.valueOf(info));
	}

	public void logException(Exception ex) {
		Log.e(TAG, "exception", ex);
	}

	// ---- system info and localized text (assets)

	private JSONObject readAssetJSON(String name) {
		// Any failure, including a missing asset or bad JSON, gives an empty object. The callers
		// cache that object, so the file is not read again.
		try {
			InputStream in = context.getAssets().open(name);
			String text = SNSFileUtil.readTextFromInputStream(in);
			in.close();
			return new JSONObject(text);
		} catch (Exception ex) {
			logException(ex);
			return new JSONObject();
		}
	}

	private JSONObject getSystemInfo() {
		// Stays null until a context is set, and once read the result is kept for the instance's
		// life.
		if (systemInfo == null && context != null) {
			systemInfo = readAssetJSON("systeminfo.json");
		}
		return systemInfo;
	}

	/**
	 * Null when the key is absent.
	 */
	public String getSystemInfoValue(String key) {
		JSONObject info = getSystemInfo();
		if (info == null || !info.has(key)) {
			return null;
		}
		// optString turns a non-string value into text, so the number 3 becomes "3".
		return info.optString(key);
	}

	public JSONObject getSystemInfoDict(String key) {
		JSONObject info = getSystemInfo();
		return info == null ? null : info.optJSONObject(key);
	}

	public String getLocalizedString(String key, String defaultValue) {
		// Read on the first lookup after a context is set. The default comes back for a null key,
		// a missing key or no context.
		if (localizedStrings == null && context != null) {
			localizedStrings = readAssetJSON("localizable.json");
		}
		if (localizedStrings != null && key != null && localizedStrings.has(key)) {
			return localizedStrings.optString(key);
		}
		return defaultValue;
	}

	// ---- config values

	private void loadConfigInfo() {
		// readHashedSaveData gives null both for a missing file and for one that fails its hash,
		// and either case keeps the in-memory values.
		String text = readHashedSaveData(getConfigPath() + "/" + CONFIG_INFO_FILE);
		if (text == null) {
			return;
		}
		try {
			JSONObject saved = new JSONObject(text);
			for (Iterator<String> it = saved.keys(); it.hasNext();) {
				String key = it.next();
				// Keys already set in memory win over the saved ones.
				if (!configInfo.has(key)) {
					configInfo.put(key, saved.get(key));
				}
			}
		} catch (JSONException e) {
			logException(e);
		}
	}

	public void saveConfigInfo() {
		if (context != null) {
			// Without a context nothing is written, and the values stay in memory only.
			SNSFileUtil.writeTextToFile(getConfigPath() + "/" + CONFIG_INFO_FILE, addHashToSaveData(configInfo.toString()));
		}
	}

	/**
	 * Null when the key is absent; other values as text.
	 */
	public String getConfigValue(String key) {
		Object val = configInfo.opt(key);
		// JSONObject.NULL counts as absent, so a stored JSON null reads as null, not as "null".
		return (val == null || val == JSONObject.NULL) ? null : val.toString();
	}

	/**
	 * A null value removes the key.
	 */
	public void setConfigValue(String key, Object val) {
		try {
			// org.json rejects some values, such as NaN; the failure is logged and the key keeps
			// its old value.
			configInfo.put(key, val);
		} catch (JSONException e) {
			logException(e);
		}
	}

	/**
	 * 0 when the key is absent or not a number.
	 */
	public int getConfigInt(String key) {
		Object val = configInfo.opt(key);
		// Examples: 3.9 gives 3 and " 12 " gives 12, while "1.5" and true give 0.
		if (val instanceof Number) {
			return ((Number) val).intValue();
		}
		try {
			return val == null ? 0 : Integer.parseInt(val.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setConfigInt(String key, int val) {
		setConfigValue(key, val);
	}

	/**
	 * Takes every value of the server's status answer into the config values.
	 */
	public void setRemoteConfigInfo(JSONObject info) {
		// Server values overwrite keys already set, including userID, which getCurrentUserID
		// reads.
		for (Iterator<String> it = info.keys(); it.hasNext();) {
			String key = it.next();
			// opt keeps each value's JSON type, so numbers stay numbers for getConfigInt.
			setConfigValue(key, info.opt(key));
		}
	}

	/**
	 * False when a file in the config folder fails its hash.
	 */
	public boolean verifyAllConfigFiles() {
		// listFiles is null when the folder cannot be listed, and then nothing is checked and the
		// answer is true.
		File[] files = new File(getConfigPath()).listFiles();
		if (files != null) {
			for (File f : files) {
				// Subfolders are skipped, and the check stops at the first failing file.
				if (f.isFile() && readHashedSaveData(f.getAbsolutePath()) == null) {
					logErrorInfo(f.getName() + " is corrupt");
					return false;
				}
			}
		}
		return true;
	}

	// ---- NS defaults (SharedPreferences)

	private SharedPreferences getDefaults() {
		// All NS defaults share one private preferences file.
		return context.getSharedPreferences("SNSDefaults", Context.MODE_PRIVATE);
	}

	public int getNSDefaultInt(String key) {
		return getDefaults().getInt(key, 0);
	}

	public void setNSDefaultInt(String key, int val) {
		// commit writes synchronously, so the value is on disk when the setter returns.
		getDefaults().edit().putInt(key, val).commit();
	}

	public String getNSDefaultValue(String key) {
		return getDefaults().getString(key, null);
	}

	/**
	 * A null value removes the key.
	 */
	public void setNSDefaultValue(String key, String val) {
		if (val == null) {
			getDefaults().edit().remove(key).commit();
		} else {
			getDefaults().edit().putString(key, val).commit();
		}
	}

	// ---- time

	/**
	 * Seconds since 1970.
	 */
	public long getCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}

	public int getCurrentHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public int getCurrentMinute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	public int getCurrentSecond() {
		return Calendar.getInstance().get(Calendar.SECOND);
	}

	/**
	 * Today as yyyymmdd, e.g. 20240131.
	 */
	public int getTodayDate() {
		Calendar cal = Calendar.getInstance();
		// MONTH counts from 0, hence the + 1, and month and day take two digits each, below the
		// year.
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}

	// ---- user, app and device ids

	/**
	 * The user id of the server's status answer; "0" before there is one.
	 */
	public String getCurrentUserID() {
		String uid = getConfigValue("userID");
		// An empty id also counts as none.
		return (uid == null || uid.length() == 0) ? "0" : uid;
	}

	/**
	 * The game's sub app id (game config parameter 2); null without the game.
	 */
	public String getSubAppID() {
		return gameDataListener == null ? null : gameDataListener.getGameConfigParam(2);
	}

	public String getPackageID() {
		return context.getPackageName();
	}

	public String getPackageVersion() {
		try {
			String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName may be null, and callers then get "" as they do on failure.
			return ver == null ? "" : ver;
		} catch (Exception ex) {
			logException(ex);
			return "";
		}
	}

	public String getLocalMacAddress() {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception ex) {
			logException(ex);
		}
		return "";
	}

	/**
	 * The device's advertising id: its Android id here.
	 */
	public String getIDFA() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * The phone's device id, "" where the phone does not give it.
	 */
	public String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception ex) {
			logException(ex);
			return "";
		}
	}

	/**
	 * The device's Google account names, comma separated.
	 */
	public String getEmailAccounts() {
		String emails = "";
		try {
			for (Account acc : AccountManager.get(context).getAccountsByType("com.google")) {
				// Names are joined without a trailing comma: accounts a and b give "a,b", and no
				// account gives "".
				emails += (emails.length() > 0 ? "," : "") + acc.name;
			}
		} catch (Exception ex) {
			logException(ex);
		}
		return emails;
	}

	public String getUserCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public String getGameServerURL() {
		return getSystemInfoValue("kGameServerURL");
	}

	public String getKTopStatAppID() {
		return getSystemInfoValue("kTopStatAppID");
	}

	public String getKHMACPrefix() {
		return getSystemInfoValue("kHMACPrefix");
	}

	// ---- paths under the app's files folder

	private String getFolder(String name) {
		File dir = new File(context.getFilesDir(), name);
		// mkdirs runs on every call, so each folder exists before a path into it is returned.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public String getDocumentRootPath() {
		return context.getFilesDir().getAbsolutePath();
	}

	public String getConfigPath() {
		return getFolder("config");
	}

	/**
	 * Ends with "/", as callers append file names to it directly.
	 */
	public String getItemImagePath() {
		return getFolder("remote") + "/";
	}

	public String getReportPath() {
		return getFolder("report");
	}

	public int getResourceID(String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	// ---- hashed save data

	private String hashOf(String data) {
		String prefix = getKHMACPrefix();
		// A missing HMAC prefix counts as none, and the hash then covers the data alone.
		return SNSJNIHelper.getHelper().getHashOfString((prefix == null ? "" : prefix) + data);
	}

	public String addHashToSaveData(String data) {
		// Example: data d with hash h is stored as "|h|d".
		return "|" + hashOf(data) + "|" + data;
	}

	public boolean verifySaveDataWithHash(String text) {
		// Null, empty text, or text not starting with '|' cannot carry a hash and fails at once.
		if (text == null || text.length() == 0 || text.charAt(0) != '|') {
			return false;
		}
		// The hash ends at the first '|' after the leading one, so the data may itself contain
		// '|'. end > 0 fails only when there is no second '|'.
		int end = text.indexOf('|', 1);
		// The hash is recomputed over the data with the current prefix and compared as text.
		return end > 0 && text.substring(1, end).equals(hashOf(text.substring(end + 1)));
	}

	/**
	 * The data without its hash; text without a hash comes back as it is.
	 */
	public String stripHashFromSaveData(String text) {
		if (text == null || text.length() == 0 || text.charAt(0) != '|') {
			return text;
		}
		int end = text.indexOf('|', 1);
		return end < 0 ? text : text.substring(end + 1);
	}

	/**
	 * The data of a hashed file; null when the file is missing or fails its hash.
	 */
	public String readHashedSaveData(String path) {
		// A missing file is not logged as failing; only a present file that fails its hash is.
		if (!new File(path).exists()) {
			return null;
		}
		String text = SNSFileUtil.readTextFromFile(path);
		if (!verifySaveDataWithHash(text)) {
			logErrorInfo(path + " fails its hash");
			return null;
		}
		return stripHashFromSaveData(text);
	}

	public boolean isUserFileExists(String fileName) {
		return context.getFileStreamPath(fileName).exists();
	}

	/**
	 * The local save file as stored (with its hash); null without one.
	 */
	public String getSaveDataFromLocalFile() {
		if (!isUserFileExists(SAVE_FILE)) {
			return null;
		}
		return SNSFileUtil.readTextFromFile(context.getFileStreamPath(SAVE_FILE).getAbsolutePath());
	}

	/**
	 * The game data string held by hashed save data ("data", or "gameData" of the Facebook copy);
	 * null when the hash fails.
	 */
	public String parseSaveStringFromData(String data) {
		if (!verifySaveDataWithHash(data)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(stripHashFromSaveData(data));
			// "data" is tried first, and when neither key exists the answer is null.
			return obj.has("data") ? obj.optString("data") : obj.optString("gameData", null);
		} catch (JSONException e) {
			logException(e);
			return null;
		}
	}

	/**
	 * The save counter ("cnt" of the extra info) of the local save; 0 without a valid one.
	 */
	public int getSaveID() {
		String text = getSaveDataFromLocalFile();
		// A missing save file gives null here, which fails the check, so the answer is 0.
		if (!verifySaveDataWithHash(text)) {
			return 0;
		}
		try {
			JSONObject ext = new JSONObject(stripHashFromSaveData(text)).optJSONObject("extInfo");
			// optInt gives 0 when "cnt" is missing or not numeric.
			return ext == null ? 0 : ext.optInt("cnt");
		} catch (JSONException e) {
			logException(e);
			return 0;
		}
	}

	// ---- special offer and its popup (config: kSpecialIAPItem, kSpecialIAPBonus in percent,
	// kSpecialIAPImage and kSpecialIAPCloseImage in the item image folder)

	public int getSpecialIapBonusAmount(String itemID, int itemCount) {
		String special = getConfigValue("kSpecialIAPItem");
		if (special == null || !special.equals(itemID)) {
			return 0;
		}
		// Example: 500 items with a bonus of 15 give 500*15/100 = 75. Integer division drops
		// fractions, so 7 items give 105/100 = 1.
		return itemCount * getConfigInt("kSpecialIAPBonus") / 100;
	}

	public void buySpecialIAP() {
		String itemID = getConfigValue("kSpecialIAPItem");
		// Nothing happens without an offer or without the game listener.
		if (itemID != null && itemID.length() > 0 && gameDataListener != null) {
			gameDataListener.buyIAPItem(itemID);
		}
	}

	private String getItemImageFile(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		File f = new File(getItemImagePath(), name);
		// Null unless the named file exists in the item image folder.
		return f.exists() ? f.getAbsolutePath() : null;
	}

	public String getPopupWindowImagePath() {
		return getItemImageFile(getConfigValue("kSpecialIAPImage"));
	}

	public String getPopupWindowCloseImagePath() {
		return getItemImageFile(getConfigValue("kSpecialIAPCloseImage"));
	}

	// ---- dialogs

	private void runOnUIThread(Runnable r) {
		// On the main thread the work runs at once, inline. Elsewhere it is posted and runs later,
		// so callers must not rely on it having run.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	private AlertDialog.Builder newDialog(String title, String msg) {
		// A dialog needs a live Activity context. With an application context or a finishing
		// activity nothing is shown and no listener is ever called.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			logErrorInfo("no activity for the dialog: " + title);
			return null;
		}
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
	}

	private void show(AlertDialog.Builder builder) {
		// currentDialog always refers to the latest dialog, the one onDestroy dismisses.
		currentDialog = builder.create();
		currentDialog.show();
	}

	/**
	 * Up to three buttons; the listener (may be null) gets the index of the pressed one.
	 * Buttons 0, 1 and 2 are the dialog's positive, negative and neutral buttons.
	 */
	public void showAlertDialog(final String title, final String msg, final String[] buttons, final SNSDialogListener listener) {
		runOnUIThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = newDialog(title, msg);
				if (builder == null) {
					return;
				}
				DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							// Example: BUTTON_POSITIVE (-1) maps to 0, BUTTON_NEGATIVE (-2) maps
							// to 1, and anything else, the neutral -3, maps to 2.
							listener.onButtonClick(which == DialogInterface.BUTTON_POSITIVE ? 0
									: (which == DialogInterface.BUTTON_NEGATIVE ? 1 : 2));
						}
					}
				};
				// buttons must not be null, and entries past the third are ignored.
				if (buttons.length > 0) {
					builder.setPositiveButton(buttons[0], click);
				}
				if (buttons.length > 1) {
					builder.setNegativeButton(buttons[1], click);
				}
				if (buttons.length > 2) {
					builder.setNeutralButton(buttons[2], click);
				}
				show(builder);
			}
		});
	}

	/**
	 * button1 is the negative button (BUTTON_NEGATIVE, -2), button2 the neutral one (-3); a button
	 * without text is left out.
	 */
	public void showDialog(String title, String msg, String button1, String button2, DialogInterface.OnClickListener listener) {
		showDialog(title, msg, button1, button2, true, false, listener);
	}

	/**
	 * As the form above, with a text field that getShowDialogEditTextValue reads; without a choice
	 * (isChoose false) only button2 is shown.
	 */
	public void showDialog(String title, String msg, String button1, String button2, boolean isChoose,
			DialogInterface.OnClickListener listener) {
		showDialog(title, msg, button1, button2, isChoose, true, listener);
	}

	private void showDialog(final String title, final String msg, final String button1, final String button2,
			final boolean both, final boolean withText, final DialogInterface.OnClickListener listener) {
		runOnUIThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = newDialog(title, msg);
				if (builder == null) {
					return;
				}
				// Cleared first, so getShowDialogEditTextValue gives null after a dialog without a
				// field.
				dialogEditText = null;
				if (withText) {
					dialogEditText = new EditText(context);
					builder.setView(dialogEditText);
				}
				// both is the isChoose flag; false leaves button1 out.
				if (both && button1 != null && button1.length() > 0) {
					builder.setNegativeButton(button1, listener);
				}
				if (button2 != null && button2.length() > 0) {
					builder.setNeutralButton(button2, listener);
				}
				show(builder);
			}
		});
	}

	/**
	 * The text typed in the last dialog's field; null when it had none.
	 */
	public String getShowDialogEditTextValue() {
		return dialogEditText == null ? null : dialogEditText.getText().toString();
	}

	private String systemMessage() {
		return getLocalizedString("prompt_systemmsg", "System Message");
	}

	public void showRatingHint() {
		showAlertDialog(getLocalizedString("prompt_rate_title", "Rate Us"),
				getLocalizedString("prompt_rate_msg", "Enjoying the game? Please rate it!"),
				new String[] { getLocalizedString("prompt_rate_now", "Rate Now"), getLocalizedString("prompt_later", "Later") },
				new SNSDialogListener() {
					public void onButtonClick(int idx) {
						String link = getAppRateLink();
						// Only Rate Now (index 0) acts, and only when a rate link is configured;
						// Later just closes the dialog.
						if (idx == 0 && link != null && link.length() > 0) {
							openURLByBrowser(link);
						}
					}
				});
	}

	public void showForceUpdateDialog() {
		showAlertDialog(systemMessage(),
				getLocalizedString("prompt_update_msg", "A new version is available. Please update the game to continue."),
				new String[] { getLocalizedString("prompt_update_now", "Update") }, new SNSDialogListener() {
					public void onButtonClick(int idx) {
						// Any button opens the link, and the dialog offers only Update.
						openDownloadLink();
					}
				});
	}

	public void showConfigFileCorrupt() {
		showAlertDialog(systemMessage(),
				getLocalizedString("prompt_config_corrupt", "Some game files are damaged. Please reinstall the game."),
				new String[] { getLocalizedString("prompt_ok", "OK") }, null);
	}

	/**
	 * Shows, in this order: a gift prize kept under "gmPrize" (given at once, its hint shown), the
	 * current new notice of SNSPromotionViewController (OK runs its action), or the special offer's
	 * popup window when its image is there.
	 */
	public void showInGameNotice() {
		runOnUIThread(new Runnable() {
			public void run() {
				// remove takes the prize out of the config values, so it is given once and later
				// saves no longer write it.
				Object prize = configInfo.remove("gmPrize");
				if (prize instanceof JSONObject) {
					giveGiftPrize((JSONObject) prize);
					return;
				}
				final SNSPromotionViewController controller = SNSPromotionViewController.getController();
				if (!noticesLoaded) {
					noticesLoaded = true;
					controller.loadNoticeList();
				}
				// The current notice is asked for only when the controller counts new notices, and
				// a notice whose "shown" is non-zero is not offered.
				JSONObject notice = controller.getNewNoticeCount() > 0 ? controller.getCurrentNotice(true) : null;
				if (notice != null && notice.optInt("shown") == 0) {
					controller.setViewStatus(notice);
					showAlertDialog(notice.optString("title", systemMessage()), notice.optString("message"),
							new String[] { getLocalizedString("prompt_ok", "OK"), getLocalizedString("prompt_close", "Close") },
							new SNSDialogListener() {
								public void onButtonClick(int idx) {
									if (idx == 0) {
										controller.doNoticeAction();
									}
								}
							});
				} else if (popupWindowListener != null && getPopupWindowImagePath() != null) {
					// The popup is the fallback. It is used only when there is neither a prize nor
					// an unshown notice, a listener is registered and the offer image exists.
					popupWindowListener.startPopupWindow();
				}
			}
		});
	}

	private void giveGiftPrize(JSONObject prize) {
		if (gameDataListener != null) {
			// Coin, leaf and exp become resource types 1, 2 and 3, so coin 50 calls
			// addGameResource(1, 50); zero or negative amounts are skipped.
			int[] amounts = { prize.optInt("coin"), prize.optInt("leaf"), prize.optInt("exp") };
			for (int i = 0; i < amounts.length; i++) {
				if (amounts[i] > 0) {
					gameDataListener.addGameResource(i + 1, amounts[i]);
				}
			}
			// Items are type:count pairs joined by commas, so "4:2,7:1" adds 2 of type 4 and 1 of
			// type 7; entries not of the form a:b are skipped.
			for (String item : prize.optString("items").split(",")) {
				String[] pair = item.split(":");
				if (pair.length == 2) {
					int type = Integer.parseInt(pair[0]);
					int count = Integer.parseInt(pair[1]);
					if (type > 0 && count > 0) {
						gameDataListener.addGameResource(type, count);
					}
				}
			}
		}
		// The hint is shown even without a game listener, when nothing was added.
		showAlertDialog(systemMessage(), prize.optString("hint"), new String[] { getLocalizedString("prompt_ok", "OK") }, null);
	}

	/**
	 * 0 for a valid notice; 1 for none, 2 when its "endTime" (yyyy-mm-dd[ hh:mm:ss]) has passed.
	 */
	public int isNoticeValid(JSONObject notice) {
		if (notice == null) {
			return 1;
		}
		Date end = SNSStringUtil.convertStringToDate(notice.optString("endTime"));
		// A null date from convertStringToDate counts as no end, and times are compared in whole
		// seconds.
		if (end != null && end.getTime() / 1000 < getCurrentTime()) {
			return 2;
		}
		return 0;
	}

	/**
	 * Enabled by the config value kGrowMobileEnabled = 1.
	 */
	public boolean isGrowMobileEnabled() {
		return getConfigInt("kGrowMobileEnabled") == 1;
	}

	// ---- links

	public String getAppRateLink() {
		return getSystemInfoValue("kAppRateLink");
	}

	public void openURLByBrowser(final String url) {
		runOnUIThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK lets the start work even when the context is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Without an app to open the link, the error is logged and nothing else
					// happens.
					logException(e);
				}
			}
		});
	}

	/**
	 * The platform's update link from the config (as checkForceUpdateOrBlock reads it), else the
	 * app's rate link.
	 */
	public void openDownloadLink() {
		String link = null;
		// Platform 1 reads the Amazon link, 6 and 3 read the MM link, and 0 reads the Google link;
		// any other platform goes straight to the rate link.
		if (PLATFORM_CURRENT == 1) {
			link = getConfigValue("kForceUpdateLinkAmazon");
		} else if (PLATFORM_CURRENT == 6 || PLATFORM_CURRENT == 3) {
			link = getConfigValue("kForceUpdateLinkMM");
		} else if (PLATFORM_CURRENT == 0) {
			link = getConfigValue("kForceUpdateLinkGoogle");
		}
		if (link == null || link.length() == 0) {
			link = getAppRateLink();
		}
		if (link != null && link.length() > 0) {
			openURLByBrowser(link);
		}
	}

	/**
	 * Opens a mail to the support address with the user id, version and device filled in.
	 */
	public void writeEmailToSupport() {
		runOnUIThread(new Runnable() {
			public void run() {
				// The address comes from the system info value kSupportEmail.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getSystemInfoValue("kSupportEmail")));
				intent.putExtra(Intent.EXTRA_SUBJECT, getPackageID() + " " + getPackageVersion() + " support");
				// The body ends in two line breaks, which leaves room for the user's own text
				// below the filled-in fields.
				intent.putExtra(Intent.EXTRA_TEXT, String.format("User ID: %s\nVersion: %s\nDevice: %s\nOS: %s\n\n",
						getCurrentUserID(), getPackageVersion(), SNSMiscUtil.getDeviceModel(), SNSMiscUtil.getOSVersion()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					logException(e);
				}
			}
		});
	}
}
