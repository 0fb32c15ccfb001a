/*
 * Sends GET and POST requests through one shared AsyncHttpClient. Each caller's handler is wrapped
 * in a forwarding ResponseHandlerInterface, and the handler is added to the pending set before the
 * request starts. Every callback is passed straight through to the caller's handler. Only
 * sendFinishMessage adds a step: it posts the removal from pending to the looper captured when the
 * request was made.
 */
package com.evsara.snsutils;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * The game layer's HTTP requests; the handler is called back on its thread's looper. loopj holds
 * a handler only weakly while its answer waits in that looper's queue, so a handler that nothing
 * else holds (e.g. an anonymous one) is kept here until its answer has gone through the queue.
 */
public class SNSHttpHelper {

	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Synchronized because entries are added on whichever thread issues a request and removed on
	 * the captured looper's thread.
	 */
	private static final Set<AsyncHttpResponseHandler> pending = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, keep(handler));
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, keep(handler));
	}

	/**
	 * A handler passed to two requests at once is held only once, because the set keeps a single
	 * entry, and the first of the two to finish removes it.
	 */
	private static ResponseHandlerInterface keep(final AsyncHttpResponseHandler handler) {
		pending.add(handler);
		// Captured on the calling thread. A thread without a looper falls back to the main looper,
		// so the removal always has a queue to run on.
		final Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		return new ResponseHandlerInterface() {
			public void sendResponseMessage(HttpResponse response) throws IOException {
				handler.sendResponseMessage(response);
			}

			public void sendStartMessage() {
				handler.sendStartMessage();
			}

			public void sendFinishMessage() {
				// The finish message goes out before the removal is posted, so on the same looper
				// the removal waits behind it. Posting the removal first could release the handler
				// while its last message is still queued.
				handler.sendFinishMessage();
				// queued behind the handler's last message
				new Handler(looper).post(new Runnable() {
					public void run() {
						pending.remove(handler);
					}
				});
			}

			public void sendProgressMessage(int written, int total) {
				handler.sendProgressMessage(written, total);
			}

			public void sendSuccessMessage(int statusCode, Header[] headers, byte[] body) {
				handler.sendSuccessMessage(statusCode, headers, body);
			}

			public void sendFailureMessage(int statusCode, Header[] headers, byte[] body, Throwable error) {
				handler.sendFailureMessage(statusCode, headers, body, error);
			}

			public void sendRetryMessage() {
				handler.sendRetryMessage();
			}

			public URI getRequestURI() {
				return handler.getRequestURI();
			}

			public Header[] getRequestHeaders() {
				return handler.getRequestHeaders();
			}

			public void setRequestURI(URI uri) {
				handler.setRequestURI(uri);
			}

			public void setRequestHeaders(Header[] headers) {
				handler.setRequestHeaders(headers);
			}

			public void setUseSynchronousMode(boolean sync) {
				handler.setUseSynchronousMode(sync);
			}
		};
	}
}
