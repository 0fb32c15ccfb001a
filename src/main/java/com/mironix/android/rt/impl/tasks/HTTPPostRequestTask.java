/*
 * Sends one HTTP POST on an AsyncTask and hands the result to an IOnRequestExecuted listener. The
 * request runs on a helper thread, and the background thread polls once a second until that thread
 * ends, the timeout passes or onCancelled sets the canceled flag. The helper thread writes
 * responseString, which onPostExecute reads. A null result starts a new task for the same request
 * with a higher retry count, and any other result, or a used-up retry budget, goes to the
 * listener.
 */
package com.mironix.android.rt.impl.tasks;

import android.os.AsyncTask;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.config.WSUrl;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPPostRequestTask<T extends MironixActivity> extends AsyncTask<Object, Void, Void> {
    private MironixActivity context;
    private IOnRequestExecuted listener;
    private String fileName;
    private HttpPost params;
    /**
     * Written by the worker thread: the body for status 200, an empty string for 304, and null for
     * any other status, an I/O error or an interrupted wait; null is what triggers a retry.
     */
    private String responseString;
    private boolean endlessRetry;
    /**
     * Attempt number of this task, starting at 1; each retry task gets one more.
     */
    private int retryCount;
    /**
     * Milliseconds used both for the client parameters and for the polling deadline; it is unboxed
     * in run(), so it must not be null.
     */
    private final Long timeout;
    /**
     * Set by onCancelled so the polling loop in run() stops waiting early.
     */
    private boolean canceled;
    private HttpResponse response;

    public HTTPPostRequestTask(MironixActivity pContext, IOnRequestExecuted pListener, String pFileName,
            boolean pEndlessRetry, Integer pRetryCount, Long pTimeout)
    {
        super();
        this.endlessRetry = pEndlessRetry;
        this.context = pContext;
        this.listener = pListener;
        this.fileName = pFileName;
        timeout = pTimeout;

        // A missing count means this is the first attempt.
        if (pRetryCount == null) {
            this.retryCount = 1;
        } else {
            this.retryCount = pRetryCount;
        }
    }

    @Override
    protected Void doInBackground(Object... pParams) {
        // Only the first request is used. It is kept so a retry can resend it. The parameters are
        // typed Object because raw-typed callers pass their request in an Object array.
        this.params = (HttpPost) pParams[0];
        this.run(this.params, timeout);
        return null;
    }

    private void run(final HttpPost pHttpPost, Long pTimeout) {
        // A new client is built for each attempt and configured with this task's timeout.
        final DefaultHttpClient httpClient =
                new DefaultHttpClient(WSUrl.getHttpParamsWSDefault(pTimeout));

        // The request runs in its own thread; the loop below waits until it has finished,
        // the timeout has passed or the task has been cancelled or interrupted.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    response = httpClient.execute(pHttpPost);

                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        responseString = new BasicResponseHandler().handleResponse(response);
                    } else if (
                            response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED)
                    {
                        responseString = "";
                    } else {
                        responseString = null;
                    }
                } catch (IOException e) {
                    LogUtil.logD(this, "Execution of HTTPRequest failed: " + e);
                    responseString = null;
                }
            }
        });

        t.start();
        // With a timeout of 5000 ms the loop wakes about once a second and stops once more than
        // 5000 ms have passed, so the wait can run up to about a second past the deadline; if it
        // stops while the request is still running, responseString stays null unless the worker
        // has already written it.
        long timeoutTime = System.currentTimeMillis() + pTimeout;
        while (t.isAlive() && System.currentTimeMillis() <= timeoutTime && !canceled) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupted wait counts as a failed attempt, so it can be retried.
                responseString = null;
                break;
            }
        }
        // Releases the attempt's connections, and aborts a request still running after the wait.
        httpClient.getConnectionManager().shutdown();
    }

    @Override
    protected void onPostExecute(Void pResult) {
        try {
            if (context != null && this.listener != null) {

                // Without endless retry, a retry is allowed only while retryCount is at most 2:
                // starting from 1, attempts 1 and 2 each start a follow-up and attempt 3 delivers
                // its result, so three requests in total.
                boolean repeatRequest =
                        ((this.endlessRetry == true) || ((this.endlessRetry == false) && (this.retryCount
                                <= 2)));
                // Endless retry is still capped by retryCount <= 20, so from a start of 1 at most
                // 21 attempts run; a 304 yields an empty string and is never retried.
                if ((this.responseString == null) && !isCancelled() && (retryCount <= 20)
                        && repeatRequest)
                {
                    HTTPPostRequestTask newRequestTask =
                            new HTTPPostRequestTask(this.context, listener, this.fileName,
                                    this.endlessRetry, this.retryCount + 1, timeout);
                    // The follow-up is added to the listener's task list before it starts, so it
                    // can be reached through getTaskList() like the first task.
                    listener.getTaskList().add(newRequestTask);
                    newRequestTask.execute(this.params);
                } else {
                    // A cancelled task with no response reports an empty string instead of null.
                    if (responseString == null && isCancelled()) {
                        this.listener.requestExecuted(this.context, "", this.fileName);
                    } else {
                        this.listener.requestExecuted(this.context, this.responseString,
                                this.fileName);
                    }
                }
            }
            // Cleared after delivery so the finished task no longer holds the response.
            this.responseString = null;
            this.response = null;
        } catch (Exception e) {
            // Exceptions thrown by the listener or by starting the retry are logged and dropped.
            LogUtil.logD(HTTPPostRequestTask.class, "Could not finish HTTP Post request. ", e);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        canceled = true;
    }
}
