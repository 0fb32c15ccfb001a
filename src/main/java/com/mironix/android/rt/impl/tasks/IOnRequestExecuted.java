/*
 * Callback for HTTP POST tasks: it receives the response string and file name, and supplies the
 * list that retry tasks are added to.
 */
package com.mironix.android.rt.impl.tasks;

import com.mironix.android.api.MironixActivity;

import java.util.List;

public interface IOnRequestExecuted {
    <T extends MironixActivity> void requestExecuted(T pContext, String pResponseString,
            String pFileName);

    <T extends MironixActivity> List<HTTPPostRequestTask> getTaskList();
}
