/*
 * Supplies the project's message resource list from two encrypted copies, one bundled on the
 * classpath under /config and one cached on the SD card, both decrypted with the project secret.
 * loadTextkeys loads both and picks one by creation date. updateTextkeyList runs only when the
 * cached file's timestamp is older than a day. It posts the current list's data checksum to the
 * server. requestExecuted then encrypts any non-empty response and writes it to the SD card, and
 * later loads prefer that copy if it is newer. The controller is a singleton whose secret is
 * replaced on every getInstance call.
 */
package com.mironix.android.rt.impl.ws;

import android.text.format.DateUtils;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.config.WSUrl;
import com.mironix.android.rt.impl.model.MessageResourceList;
import com.mironix.android.rt.impl.model.ProjectBO;
import com.mironix.android.rt.impl.tasks.HTTPPostRequestTask;
import com.mironix.android.rt.impl.tasks.IOnRequestExecuted;
import com.mironix.android.rt.impl.util.AndroidSDKUtil;
import com.mironix.android.rt.impl.util.CryptoTool;
import com.mironix.android.rt.impl.util.FileManager;
import com.mironix.android.rt.impl.util.JsonParser;
import com.mironix.android.rt.impl.ws.model.TextKeyReq;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;

public class MessageResourceController<T extends MironixActivity> extends AbstractController
		implements IOnRequestExecuted {

	private static final String DEFAULT_FILENAME = "msgcfg";
	private static final String PREFIX = "messageResource";
	private static MessageResourceController instance = null;

	private MessageResourceController(String pProjectSecret) {
		super(pProjectSecret);
	}

	@Override
	protected String getDefaultFilename() {
		return DEFAULT_FILENAME;
	}

	/**
	 * Every call overwrites the shared instance's secret.
	 */
	public static MessageResourceController getInstance(long pProjectId,
			String pProjectSecret) {
		if (instance == null) {
			instance = new MessageResourceController(pProjectSecret);
		} else {
			instance.setProjectSecret(pProjectSecret);

		}

		return instance;
	}

	/**
	 * pProjectSecret is used only to fetch the project configuration; the checksum below is keyed
	 * with this.projectSecret.
	 */
	public void updateTextkeyList(T context, Long pTimeout,
			String pProjectSecret) {
		try {
			// only refresh when the cached file is older than one day
			if (AndroidSDKUtil.networkConnectionActive(context)
					&& FileManager.fileTimestampOlderThan(context,
							generateFileName(), DateUtils.DAY_IN_MILLIS)) {
				ProjectBO project = ProjectConfigController.getInstance(
						pProjectSecret).getProjectBO(context);
				// If neither copy loads, currentMrl is null and the next line throws into the
				// catch, so no request is sent.
				MessageResourceList currentMrl = loadTextkeys(context);

				TextKeyReq textKeyReq = new TextKeyReq();

				textKeyReq.setDatachecksum(currentMrl.getDatachecksum());
				textKeyReq.setChecksum(CryptoTool.calcAccessToken(
						this.projectSecret, project.getId(),
						textKeyReq.getDatachecksum(), null, null));

				textKeyReq.setProjectid(project.getId());

				HttpPost httpPost = this.createHttpPost(WSUrl.getTextKeyUrl(),
						JsonParser.serializeTextKeyReq(textKeyReq));

				// The hashed file name and the timeout go to the task; requestExecuted writes to
				// whatever pFileName it receives.
				HTTPPostRequestTask<T> task = new HTTPPostRequestTask<T>(context,
						this, this.generateFileName(), true, null,
						pTimeout);
				this.runningTasks.add(task);
				LogUtil.logD(this, "Updating Message Resources in HttpPostRequestTask"
						+ task.toString());
				task.execute(httpPost);

			}

		} catch (Exception ex) {
			LogUtil.logD(this, "Updating Message Resources failed: ",
					ex);
		}

	}

	/**
	 * The SD card copy is used when its creation date is strictly newer than the jar copy, or when
	 * the jar copy could not be loaded. On a tie or an unreadable SD copy, the jar copy wins.
	 * Returns null when neither copy could be loaded.
	 */
	public MessageResourceList loadTextkeys(T context) {
		try {
			String content = null;
			MessageResourceList mrl = null;
			MessageResourceList mrlFromSdcard = null;

			MessageResourceList mrlFromJar = loadTextkeysFromJar();

			try {
				content = FileManager.readFromSdCard(context,
						generateFileName(), Charset.forName("UTF-8"));
			} catch (Exception e) {
				LogUtil.logD(
						MessageResourceController.class,
						"Could not read MessageResourceList JSON from SD card("
								+ generateFileName() + ")", e);
			}
			// An empty file is treated the same as a missing one.
			if (content != null && !content.isEmpty()) {
				try {
					mrlFromSdcard = JsonParser.deserializeMessageResourceList(CryptoTool
							.decrypt(this.projectSecret, content));
				} catch (Exception e) {
					LogUtil.logD(MessageResourceController.class,
							"Could not load deserialize MessageResourceList", e);
				}
			}

			if (mrlFromSdcard != null) {
				// The SD copy wins only when it is strictly newer; e.g. creation dates 200 on SD
				// and 200 in the jar keep the jar copy, while 201 on SD picks the SD copy.
				if (mrlFromJar == null || mrlFromSdcard.getCreationDate() > mrlFromJar
						.getCreationDate()) {
					mrl = mrlFromSdcard;
				} else {
					mrl = mrlFromJar;
				}
			} else {
				mrl = mrlFromJar;

			}

			return mrl;
		} catch (Exception ex) {
			LogUtil.logD(this, "Loading project config from sdcard failed: ",
					ex);
		}

		return null;

	}

	/**
	 * Unlike the base generateFilename, this stores the hash in fileName, so the name stays tied
	 * to the first secret hashed even if the secret changes later. If hashing fails, it returns
	 * prefix plus default name and caches nothing.
	 */
	private String generateFileName() {
		if (fileName == null || fileName.isEmpty()) {

			try {

				fileName = CryptoTool.stringToMD5(
						PREFIX + this.projectSecret).substring(
						0, 9);
			} catch (Exception e) {
				return PREFIX + DEFAULT_FILENAME;
			}

		}

		return fileName;

	}

	private MessageResourceList loadTextkeysFromJar() {
		MessageResourceList mrl = null;

		BufferedReader bf = null;
		InputStreamReader inputStream = null;

		try {

			// getResourceAsStream returns null for a missing resource, and the InputStreamReader
			// constructor then throws a NullPointerException, so the method returns null.
			InputStream is = this.getClass()
					.getResourceAsStream("/config/" + generateFileName());
			inputStream = new InputStreamReader(is, Charset.forName("UTF-8"));
			
			bf = new BufferedReader(inputStream);
			StringBuilder sb = new StringBuilder();

			String nextLine = null;
			// Lines are joined without separators, so any line breaks in the encrypted payload are
			// dropped before decryption.
			while ((nextLine = bf.readLine()) != null) {
				sb.append(nextLine);
			}

			mrl = JsonParser.deserializeMessageResourceList(CryptoTool.decrypt(
					this.projectSecret, sb.toString()));

		} catch (Exception ex) {
			LogUtil.logD(ProjectConfigController.class,
					"Loading Project from jar failed:", ex);
		} finally {
			// Closing the BufferedReader also closes the reader it wraps, so the second close has
			// nothing left to release.
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException ex) {
					LogUtil.logD(
									ProjectConfigController.class,
									"Closing Buffered Reader after loading project from jar failed: ",
									ex);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
					LogUtil.logD(
									ProjectConfigController.class,
									"Closing inputStream Reader after loading project from jar failed: ",
									ex);
				}
			}
		}

		return mrl;

	}

	/**
	 * Executed if request is successfully executed.
	 * 
	 * @param pContext
	 * @param pResponseString
	 *            - response as serialized json string
	 * @param pFileName
	 */
	@Override
	public <T extends MironixActivity> void requestExecuted(T pContext,
			String pResponseString, String pFileName) {
		try {
			// A null or empty response leaves the cached SD file unchanged.
			if (pResponseString != null && !pResponseString.isEmpty()) {
				FileManager.saveToSdCard(pContext, pFileName,
						CryptoTool.encrypt(this.projectSecret, pResponseString),
						Charset.forName("UTF-8"));
				LogUtil.logD(this, "MessageResources updated");
			}

		} catch (Exception ex) {
			LogUtil.logD(this, "Storing project config file to sdcard failed: ",
					ex);
		}

	}

	@Override
	protected String getFilePrefix() {
		return PREFIX;
	}

}
