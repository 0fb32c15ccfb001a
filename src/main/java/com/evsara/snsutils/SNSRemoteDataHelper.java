/*
 * Sends signed POST requests to a remote data service, covering auth creation, data update and
 * data fetch. Each method puts its fields into RequestParams, computes an HMAC-MD5 over the same
 * values in a fixed order using the caller's key, turns the digest into the sig string with
 * MD5Util.bufferToHex and posts it through SNSHttpHelper. The caller's AsyncHttpResponseHandler
 * receives the response. Optional fields left null are skipped both in the request and in the
 * signature, so the signature covers exactly the fields that are sent.
 */
package com.evsara.snsutils;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SNSRemoteDataHelper {

	public static final int kRemoteDataRequestSucceeded = 0;
	public static final int kRemoteDataRequestErrUnknow = 1;
	public static final int kRemoteDataRequestErrSig = 400;
	public static final int kRemoteDataRequestErrToken = 401;
	public static final int kRemoteDataRequestErrEntrance = 404;
	public static final int kRemoteDataRequestErrPassword = 1001;
	public static final int kRemoteDataRequestErrCAS = 1002;
	public static final int kRemoteDataRequestNeedKey = 1003;
	
	private static SNSRemoteDataHelper sHelper = null;
	private SNSConfigManager mgr;
	private static final String REMOTE_DATA_URL = "https://remote-data.example:3000/";

	/**
	 * Creates the helper on first use and calls initHelper once, only at creation.
	 */
	public static SNSRemoteDataHelper getHelper() {
		if (sHelper == null) {
			sHelper = new SNSRemoteDataHelper();
			sHelper.initHelper();
		}
		return sHelper;
	}

	public SNSRemoteDataHelper() {
		this.mgr = SNSConfigManager.getConfigManager();
	}

	public void initHelper() {

	}

	/**
	 * The signature covers app_id, ostype, password if present, prefix, unique and uuid in that
	 * order; changing the order or the set of fields changes sig. A null key or uuid throws
	 * NullPointerException before anything is sent.
	 */
	public void createRemoteDataAuth(String uuid, String pwd, String key,
			AsyncHttpResponseHandler responseHandler) throws Exception {

		RequestParams params = new RequestParams();

		String app_id = mgr.getKTopStatAppID();
		String ostype = "1";
		String prefix = mgr.getKHMACPrefix();
		// Because unique is always "1", both of its null checks always add it to the request and
		// to the signature.
		String unique = "1";

		params.put("app_id", app_id);
		params.put("ostype", ostype);

		if (pwd != null) {
			params.put("password", pwd);
		}
		params.put("prefix", prefix);

		if (unique != null) {
			params.put("unique", unique);
		}

		params.put("uuid", uuid);

		// String.getBytes uses the platform default charset, which is UTF-8 on Android, so the key
		// and field bytes are signed as UTF-8.
		SecretKey hmacKey = new SecretKeySpec(key.getBytes(), "HmacMD5");
		Mac hmac = Mac.getInstance(hmacKey.getAlgorithm());
		hmac.init(hmacKey);

		hmac.update(app_id.getBytes());
		hmac.update(ostype.getBytes());

		if (pwd != null) {
			hmac.update(pwd.getBytes());
		}

		hmac.update(prefix.getBytes());

		if (unique != null) {
			hmac.update(unique.getBytes());
		}

		hmac.update(uuid.getBytes());

		byte[] sigData = hmac.doFinal();
		String sig = MD5Util.bufferToHex(sigData);
		// Each method logs the computed sig under the tag "Bind Email".
		Log.d("Bind Email", "sig = " + sig);

		params.put("sig", sig);

		String url = REMOTE_DATA_URL + "auth/create";

		SNSHttpHelper.post(url, params, responseHandler);
	}

	/**
	 * The signature covers cas as decimal text (e.g. 5 becomes "5"), then data, the optional
	 * keyType and token; the keyType value is sent under the parameter name "key".
	 */
	public void updateRemoteData(String token, String data, String key, int cas,
			String keyType, AsyncHttpResponseHandler responseHandler) throws Exception {

		RequestParams params = new RequestParams();

		params.put("cas", String.valueOf(cas));
		params.put("data", data);
		if (keyType != null) {
			params.put("key", keyType);
		}
		params.put("token", token);

		SecretKey hmacKey = new SecretKeySpec(key.getBytes(), "HmacMD5");
		Mac hmac = Mac.getInstance(hmacKey.getAlgorithm());
		hmac.init(hmacKey);

		hmac.update(String.valueOf(cas).getBytes());
		hmac.update(data.getBytes());

		if (keyType != null) {
			hmac.update(keyType.getBytes());
		}

		hmac.update(token.getBytes());

		byte[] sigData = hmac.doFinal();
		String sig = MD5Util.bufferToHex(sigData);
		Log.d("Bind Email", "sig = " + sig);

		params.put("sig", sig);

		String url = REMOTE_DATA_URL + "data/update";

		SNSHttpHelper.post(url, params, responseHandler);
	}

	/**
	 * The signature order, keyType, token, uid and then uuid, differs from the order in which the
	 * parameters are added; only the signing order affects sig.
	 */
	public void getRemoteData(String token, String key, String uuid, String uid,
			String keyType, AsyncHttpResponseHandler responseHandler) throws Exception {

		RequestParams params = new RequestParams();

		params.put("token", token);

		if (uuid != null) {
			params.put("uuid", uuid);
		}

		if (uid != null) {
			params.put("uid", uid);
		}

		if (keyType != null) {
			params.put("key", keyType);
		}

		SecretKey hmacKey = new SecretKeySpec(key.getBytes(), "HmacMD5");
		Mac hmac = Mac.getInstance(hmacKey.getAlgorithm());
		hmac.init(hmacKey);

		if (keyType != null) {
			hmac.update(keyType.getBytes());
		}

		hmac.update(token.getBytes());

		if (uid != null) {
			hmac.update(uid.getBytes());
		}

		if (uuid != null) {
			hmac.update(uuid.getBytes());
		}

		byte[] sigData = hmac.doFinal();
		String sig = MD5Util.bufferToHex(sigData);
		Log.d("Bind Email", "sig = " + sig);

		params.put("sig", sig);

		String url = REMOTE_DATA_URL + "data/get";

		SNSHttpHelper.post(url, params, responseHandler);
	}
}
