/*
 * Base for the web-service controllers: each instance holds a project secret and an optional cache
 * file name, builds JSON POST requests, and derives a cache file name by hashing a subclass prefix
 * with the secret. One static task list is shared by every subclass, and subclasses add each async
 * POST task they start to it. clearAllTasks cancels unfinished tasks and empties the list.
 * areTasksRunning reports whether any task is still active and drops finished ones as it goes.
 * Subclasses supply the file prefix and default name.
 */
package com.mironix.android.rt.impl.ws;

import android.os.AsyncTask;
import android.os.Build;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.tasks.HTTPPostRequestTask;
import com.mironix.android.rt.impl.util.AndroidSDKUtil;
import com.mironix.android.rt.impl.util.CryptoTool;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public abstract class AbstractController {

	/**
	 * Set by the constructor and overwritten by setProjectSecret each time a singleton subclass is
	 * fetched again; it feeds the file-name hash and the subclasses' checksums and encryption.
	 */
	protected String projectSecret;
	protected String fileName;

	/**
	 * A single list for all controllers; the volatile field makes the reassignment in
	 * clearAllTasks visible to other threads.
	 */
	protected static volatile List<HTTPPostRequestTask> runningTasks = new ArrayList<HTTPPostRequestTask>();
	
	protected AbstractController(String pProjectSecret) {
		this.projectSecret = pProjectSecret;
	}

	public static void clearAllTasks() {
		// Only PENDING or RUNNING tasks are cancelled, with interruption allowed. The loop keeps
		// walking the old list after the field is reassigned, because the for-each iterator was
		// taken before the reassignment.
		for (HTTPPostRequestTask task : runningTasks) {
			AsyncTask.Status status = task.getStatus();
			if (status == AsyncTask.Status.RUNNING || status == AsyncTask.Status.PENDING) {
				task.cancel(true);
			}
			runningTasks = new ArrayList<HTTPPostRequestTask>();
			
		}

	}

	public static boolean areTasksRunning() {
		// The loop does not stop at the first active task, so every FINISHED task is removed in
		// the same pass; e.g. statuses [FINISHED, RUNNING, FINISHED] leave one task and return
		// true.
		boolean isSet = false;
		Iterator<HTTPPostRequestTask> iterator = runningTasks.iterator();
		while (iterator.hasNext()) {
			HTTPPostRequestTask task = iterator.next();

			AsyncTask.Status status = task.getStatus();
			if (!isSet
					&& (status == AsyncTask.Status.RUNNING || status == AsyncTask.Status.PENDING)) {
				isSet = true;
			}

			if (status == AsyncTask.Status.FINISHED) {
				iterator.remove();
			}

		}
		return isSet;

	}

 
	protected void setProjectSecret(String pProjectSecret) {
		this.projectSecret = pProjectSecret;

	}

	/**
	 * Both content type and accept are JSON. The body is encoded as UTF-8, which is where the
	 * declared UnsupportedEncodingException comes from.
	 */
	protected HttpPost createHttpPost(String pUri, String pStringEntity)
			throws UnsupportedEncodingException {

		HttpPost httpPost = new HttpPost(pUri);
		httpPost.setHeader("Content-type", "application/json");
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader(
				"user-agent",
				"PSMS SDK " + AndroidSDKUtil.getLibVersion() + "; "
						+ AndroidSDKUtil.getDeviceInfo() + "/"
						+ AndroidSDKUtil.getModelInfo() + "; APILEVEL: "
						+ Build.VERSION.SDK);
		httpPost.setEntity(new StringEntity(pStringEntity, "UTF-8"));

		return httpPost;
	}

	protected String generateFilename() {
		StringBuilder sb;
		String file;
		if (this.fileName == null) {

			try {

				// Uses the first nine characters of the MD5 string of prefix plus secret. The
				// result is not stored in fileName, so it is recomputed on each call.
				sb = new StringBuilder(CryptoTool.stringToMD5(
						this.getFilePrefix() + this.projectSecret).substring(
						0, 9));
			} catch (Exception e) {
				// If hashing throws, the name falls back to prefix plus default name.
				LogUtil.logD(this, "Generating file name failed, using default file name.");
				file = this.getFilePrefix() + this.getDefaultFilename();
				return file;
			}
			file = sb.toString();
		} else {
			file = this.fileName;
		}

		return file;

	}

	/**
	 * Returns the shared list itself, not a copy, so changes made by callers affect every
	 * controller; the type parameter plays no part.
	 */
	public <T extends MironixActivity> List<HTTPPostRequestTask> getTaskList() {

		return runningTasks;
	}

	protected abstract String getFilePrefix();

	protected abstract String getDefaultFilename();

}
