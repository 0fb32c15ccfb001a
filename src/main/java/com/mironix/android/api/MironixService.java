/*
 * Runs an Android bound service that drives an SMS-based in-app payment. The client activity is
 * handed in with initService. startPayment checks permissions, SIM and network, builds a
 * MironixSession and launches InitPaymentAsyncTask, which reports back through initExecuted. After
 * that, each UI and SMS callback (confirmations, sent or failed SMS, cancel) updates the session
 * and hands control to FlowLogic.update. The activity and session fields are shared by all of
 * these calls, and the return methods build an IMironixResult from the session, clean up and pass
 * it to the activity's paymentResult. Calls that arrive before an activity is set are re-posted on
 * a Handler.
 */
package com.mironix.android.api;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.mironix.android.api.impl.MironixResult;
import com.mironix.android.api.impl.MironixStatus;
import com.mironix.android.api.impl.PurchaseParam;
import com.mironix.android.api.impl.PurchaseParamByButtonId;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.broadcast.PSMSType;
import com.mironix.android.rt.impl.broadcast.SmsReceiver;
import com.mironix.android.rt.impl.error.StaticMessages;
import com.mironix.android.rt.impl.error.exception.InvalidConfigurationException;
import com.mironix.android.rt.impl.logic.FlowLogic;
import com.mironix.android.rt.impl.model.ErrorDetails;
import com.mironix.android.rt.impl.model.MironixLocale;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.model.ProjectBO;
import com.mironix.android.rt.impl.tasks.IOnInitPaymentExecuted;
import com.mironix.android.rt.impl.tasks.InitPaymentAsyncTask;
import com.mironix.android.rt.impl.util.AndroidSDKUtil;
import com.mironix.android.rt.impl.util.IdGenerator;
import com.mironix.android.rt.impl.util.SessionUtil;
import com.mironix.android.rt.impl.ws.MessageResourceController;
import com.mironix.android.rt.impl.ws.ProjectConfigController;
import com.mironix.android.rt.impl.ws.SubmitBuyerInfoController;
import com.mironix.android.rt.impl.ws.model.PaymentStatus;

import java.util.Locale;

/**
 * Generic over the client activity type, so calls on the activity field such as paymentResult need
 * no cast; the activity and session fields used throughout are inherited from
 * AbstractMironixService.
 */
public class MironixService<T extends MironixActivity> extends AbstractMironixService<T> implements IOnInitPaymentExecuted {
    /**
     * Delay before re-trying startPayment, paymentConfirmed or paymentDoubleConfirmed while no
     * activity has been supplied; these retries repeat with no limit until initService sets one.
     */
    private static final int HANDLER_RETRY_MS = 1000;

    /**
     * One binder per service instance, so every client that binds receives the same LocalBinder
     * and through it the same service.
     */
    private IBinder binder = new LocalBinder();

    @Override
    public int onStartCommand(final Intent pIntent, final int pFlags, final int pStartId) {
        // START_STICKY asks Android to recreate the service after the process is killed, and such
        // a restart may deliver a null intent; nothing here reads the intent.
        return Service.START_STICKY;
    }

    /**
     * Only usable by clients in the same process, since getService hands out the enclosing
     * instance directly instead of going through IPC.
     */
    public class LocalBinder extends Binder {
        public MironixService getService() {
            return MironixService.this;
        }
    }

    @Override
    public IBinder onBind(final Intent pIntent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the SDK service with the activity which will be used for communication with the user and receiving results
     *
     * @param pActivity The activity which receives the payment result
     */
    public void initService(T pActivity) {
        // The activity may be supplied after a payment has already begun; in that case the
        // existing session is resumed with the new activity instead of being started over.
        activity = pActivity;
        if (session != null) {
            updateFlowLogic();
        }
    }

    /**
     * Starts the payment process
     *
     * @param pPurchase The Purchase object which holds all information for the subsequent payment process
     * @throws InvalidConfigurationException Thrown, if the supplied configuration is not valid
     */
    public void startPayment(final IMironixPurchase pPurchase) throws InvalidConfigurationException {
        // An exception thrown anywhere in the body, including InvalidConfigurationException from
        // updateConfiguration, is caught at the end and only logged, so the caller receives
        // neither an exception nor a result from it.
        try {
            // if we got here too fast, activity is not yet set...
            if (activity != null) {
                // check for all permissions
                if (!AndroidSDKUtil.testPermissions(this)) {
                    // Checks run in a fixed order: permissions, then SIM readiness, then payment
                    // mode against connectivity; the first failing check ends the attempt with a
                    // result and nothing after it runs.
                    LogUtil.logD(MironixService.class, "Not all Permissions granted, aborting Payment");
                    returnInternalError();
                } else if (!AndroidSDKUtil.simCardReady(this)) {
                    LogUtil.logD(
                            MironixService.class,
                            "SIM Card not ready. Can't start payment without or not ready SIM Card."
                    );
                    returnError(20090804L, 0);
                } else {
                    // clear tasks from previous session if any
                    ProjectConfigController.clearAllTasks();
                    // The payment mode is read from the purchase here and also passed to
                    // updateConfiguration, while initExecuted later reads it from the session's
                    // start params.
                    PaymentMode suppliedPaymentMode =
                            PaymentMode.getPaymentMode(pPurchase.getParamValue(PurchaseParam.PAYMENT_MODE));
                    boolean internetConnection = AndroidSDKUtil.networkConnectionActive(activity);
                    // Only ONLINE_ONLY requires a live connection; BOTH and OFFLINE_ONLY continue
                    // without one. The early return happens before any session or dialog is
                    // created.
                    if ((suppliedPaymentMode == PaymentMode.ONLINE_ONLY) && !internetConnection) {
                        LogUtil.logD(
                                this,
                                "PaymentMode == ONLINE_ONLY, but no internet connection available; Payment aborting."
                        );
                        returnError(20090802L, 0);
                        return;
                    }
                    // unload dialogs that may still be open
                    unloadAllDialogs();

                    // create session
                    session = new MironixSession();
                    // The secret has to be on the session before loadProjectBO runs on the next
                    // line, because loadProjectBO looks up the ProjectConfigController by
                    // session.getSecret().
                    session.setSecret(pPurchase.getParamValue(PurchaseParam.APPSECRET));
                    // load project bo
                    session.setProjectBO(loadProjectBO(activity));
                    // The validated start params later supply the payment mode to initExecuted and
                    // the HTTP timeout to updateConfiguration.
                    session.setStartParams(validateAndSetStartParamsFromPurchase(pPurchase));
                    session.setPurchase(pPurchase);
                    session.setMcc(AndroidSDKUtil.getSimMcc(activity));
                    session.setMnc(AndroidSDKUtil.getSimMnc(activity));
                    // initCountry comes after the purchase is stored; its fallback reads the
                    // activity's configuration locale, so it relies on the activity check above.
                    initCountry(pPurchase, session);

                    // Start InitPayment Async Task
                    startLoadingDialog();

                    // AsyncTask.execute must be called on the UI thread, so the task is posted
                    // through runOnUiThread; its outcome arrives in initExecuted with this service
                    // as the IOnInitPaymentExecuted callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new InitPaymentAsyncTask(activity, MironixService.this, pPurchase, session).execute();
                        }
                    });
                    // Runs on the calling thread right after the task is posted, so it can overlap
                    // the init task; it only does work in BOTH and ONLINE_ONLY modes.
                    updateConfiguration(activity, session, suppliedPaymentMode);
                }
            } else {
                // new Handler() binds to the calling thread's Looper, so this retry needs
                // startPayment to be called from a thread that has one, normally the main thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startPayment(pPurchase);
                        } catch (InvalidConfigurationException e) {
                            LogUtil.logD(this, "Invalid Configuration: ", e);
                        }
                    }
                }, HANDLER_RETRY_MS);
            }
        } catch (Exception e) {
            LogUtil.logD(MironixService.class, "Starting the payment failed.", e);
        }
    }

    /**
     * Callback that gets called from the {@link InitPaymentAsyncTask}, which was started from {@link #startPayment(IMironixPurchase)}
     * Starts the send sms view if no error occurred while initializing the payment
     *
     * @param pSuccess Whether an error occured or not in the InitPaymentAsyncTask
     */
    @Override
    public void initExecuted(boolean pSuccess) {
        try {
            // The loading dialog opened in startPayment is closed on every outcome before
            // branching.
            closeLoadingDialog();
            // ONLINE_ONLY and BOTH submit buyer info before showing the send-SMS dialog,
            // OFFLINE_ONLY shows the dialog with no network call, and a failed init or any other
            // mode shows the failed dialog.
            if (pSuccess &&
                    ((session.getStartParams().getPaymentMode() == PaymentMode.ONLINE_ONLY)
                            ||
                            (session.getStartParams().getPaymentMode() == PaymentMode.BOTH))) {
                SubmitBuyerInfoController.getInstance(session.getSecret()).submitBuyerInfo(activity, session);
                startSendSmsDialog();
            } else if (pSuccess && session.getStartParams().getPaymentMode() == PaymentMode.OFFLINE_ONLY) {
                startSendSmsDialog();
            } else {
                showFailedDialog();
            }
        } catch (Exception e) {
            // On an exception the stored project configuration is deleted and the generic failure
            // dialog replaces the one showFailedDialog would show.
            ProjectConfigController.getInstance(session.getSecret()).deleteProjectConfig(activity);
            showDefaultFailedDialog();
        }
    }

    private void initCountry(IMironixPurchase pPurchase, MironixSession pSession) {
        pSession.setLocale(new MironixLocale(determineLocale(pPurchase)));
    }

    /**
     * General callback method. Marks the payment as confirmed by the user and continues the flow.
     */
    public void paymentConfirmed() {
        // The flag is set on the session before FlowLogic.update so the flow sees the
        // confirmation; without an activity the call re-posts itself every HANDLER_RETRY_MS.
        if (activity != null) {
            session.setPaymentConfirmedByUser(true);
            updateFlowLogic();
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    paymentConfirmed();
                }
            }, HANDLER_RETRY_MS);
        }
    }

    /**
     * General callback method. Marks the payment as double confirmed by the user and continues the flow.
     */
    public void paymentDoubleConfirmed() {
        if (activity != null) {
            // Same pattern as paymentConfirmed, recording the second confirmation instead of the
            // first.
            session.setPaymentDoubleConfirmedByUser(true);
            updateFlowLogic();
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    paymentDoubleConfirmed();
                }
            }, HANDLER_RETRY_MS);
        }
    }

    /**
     * General callback method. Called when the order sms was sent.
     */
    public void orderSmsSent() {
        // Unlike the other SMS callbacks it sets no session flag; FlowLogic works from the session
        // as it stands.
        updateFlowLogic();
    }

    /**
     * General callback method. Called when sending the order sms failed.
     */
    public void sendingOrderSmsFailed() {
        // The flag and an ErrorDetails with code 20090803 and API error 0 are stored before the
        // flow update, so a result built later by returnResult carries this code and its merchant
        // message.
        session.getSessionSms().setSendingOrderSmsFailed(true);
        session.getPaymentStatusBO().setErrordetails(new ErrorDetails(20090803L, 0L,
                StaticMessages.getStaticErrorMessageForMerchantCallback(20090803L)));
        updateFlowLogic();
    }

    /**
     * General callback method. Called when the handshake sms was sent.
     */
    public void handshakeSmsSent() {
        // The flag is recorded before the flow update so FlowLogic can see the handshake was sent.
        session.getSessionSms().setHandshakeSmsSend(true);
        updateFlowLogic();
    }

    /**
     * General callback method. Called when sending the handshake sms failed.
     */
    public void sendingHandshakeSmsFailed() {
        // Stores the same error details as a failed order SMS; only the flag that is set differs.
        session.getSessionSms().setSendingHandshakeSmsFailed(true);
        session.getPaymentStatusBO().setErrordetails(new ErrorDetails(20090803L, 0L,
                StaticMessages.getStaticErrorMessageForMerchantCallback(20090803L)));
        updateFlowLogic();
    }

    /**
     * General callback method. Called when the user canceled the payment.
     */
    public void userCanceled() {
        // The send-SMS dialog is closed first, then returnUserCanceled builds the result with code
        // 10210111 and clears the session.
        closeSendSmsDialog();
        returnUserCanceled();
    }

    /**
     * Returns null between payments, since cleanUp clears the field after each returned result.
     */
    public MironixSession getSession() {
        return session;
    }

    private Locale determineLocale(IMironixPurchase pPurchase) {
        // Empty strings mean "not supplied", so a parameter that is null or given as an empty
        // string falls back to the device locale. Example: COUNTRY "AT", no LANGUAGE, device
        // locale en_US gives new Locale("en", "AT").
        String country = "";
        String language = "";
        if ((pPurchase.getParamValue(PurchaseParamByButtonId.COUNTRY) != null)
                || (pPurchase.getParamValue(PurchaseParamByButtonId.LANGUAGE) != null)) {
            if (pPurchase.getParamValue(PurchaseParamByButtonId.COUNTRY) != null) {
                country = pPurchase.getParamValue(PurchaseParamByButtonId.COUNTRY);
            }
            if (pPurchase.getParamValue(PurchaseParamByButtonId.LANGUAGE) != null) {
                language = pPurchase.getParamValue(PurchaseParamByButtonId.LANGUAGE);
            }
        }

        // if the country is not supplied within params
        if ("".equals(country)) {
            country = activity.getResources().getConfiguration().locale.getCountry();
        }
        // if the language is not supplied within params
        if ("".equals(language)) {
            language = activity.getResources().getConfiguration().locale.getLanguage();
        }

        return new Locale(language, country);
    }

    /**
     * Restarts the Active MironixSession
     *
     * @return <code>true</code>, if the restart was successfully executed or <code>false</code>
     */
    public boolean restartActiveSession() {
        // Dialogs are dismissed even when nothing restarts; true is returned only when both
        // activity and session exist and the flow has been updated again.
        dismissAllDialogs();

        boolean restarted = false;
        if ((activity != null) && (session != null)) {
            updateFlowLogic();
            restarted = true;
        }
        return restarted;
    }

    private void updateFlowLogic() {
        FlowLogic.update(activity, session, this);
    }

    @Override
    public void returnResult() {
        try {
            // Defaults used when the session has no error details: error code 0, an empty message
            // and API error 0.
            String errorMessage = "";
            int apiError = 0;
            long errorCode = 0L;
            if (session.getPaymentStatusBO().getErrordetails() != null) {
                // The message is looked up only for a non-zero code, but the error code and API
                // error are copied even when they are zero.
                if (session.getPaymentStatusBO().getErrordetails().getErrorcode() != 0) {
                    errorMessage = StaticMessages.getStaticErrorMessageForMerchantCallback(session.getPaymentStatusBO().
                            getErrordetails().getErrorcode());
                }
                // The cast keeps only the low 32 bits, so 4294967297 becomes 1.
                apiError = (int) session.getPaymentStatusBO().getErrordetails().getApierror();
                errorCode = session.getPaymentStatusBO().getErrordetails().getErrorcode();
            }
            IMironixResult result =
                    createMironixResult(errorCode,
                            errorMessage,
                            apiError);
            // Cleanup nulls the session, so the result must be built before this call, because
            // createMironixResult reads the session. The activity is kept in a field and is still
            // used after cleanup.
            cleanUp(activity);
            LogUtil.logD(MironixService.class, "Returning Result: " + result);
            activity.paymentResult(result);
        } catch (Exception e) {
            LogUtil.logD(this, "Result creation failed, returning Internal Error:", e);
            // Can run after cleanUp already finished, since any step may throw;
            // returnInternalError then builds a new result with code 20090801.
            returnInternalError();
        }
    }

    public void returnError(long pErrorCode, int pApiErrorCode) {
        try {
            // The caller's code supplies both the error code and the merchant message, while
            // status and other fields still come from the session.
            IMironixResult result =
                    createMironixResult(pErrorCode,
                            StaticMessages.getStaticErrorMessageForMerchantCallback(pErrorCode),
                            pApiErrorCode);
            cleanUp(activity);
            LogUtil.logD(MironixService.class, "Returning Error: " + result);
            activity.paymentResult(result);
        } catch (Exception e) {
            LogUtil.logD(this, "ErrorResult creation failed:", e);
            returnInternalError();
        }
    }

    /**
     * Last-resort path: when it fails itself it only logs, so the error methods never call back
     * into one another in a loop.
     */
    public void returnInternalError() {
        try {
            IMironixResult result =
                    createMironixResult(20090801L,
                            StaticMessages.getStaticErrorMessageForMerchantCallback(20090801L),
                            0);
            cleanUp(activity);
            LogUtil.logD(MironixService.class, "Returning Internal Error: " + result);
            activity.paymentResult(result);
        } catch (Exception e) {
            LogUtil.logD(this, "ErrorResult creation failed, unable to return result:", e);
        }
    }

    public void returnUserCanceled() {
        try {
            IMironixResult result =
                    createMironixResult(10210111L,
                            StaticMessages.getStaticErrorMessageForMerchantCallback(10210111L),
                            0);
            cleanUp(activity);
            LogUtil.logD(MironixService.class, "Returning UserCancel: " + result);
            activity.paymentResult(result);
        } catch (Exception e) {
            LogUtil.logD(this, "ErrorResult creation failed, unable to return result:", e);
            // A failure while returning the cancel result turns into an internal error result
            // instead.
            returnInternalError();
        }
    }

    private IMironixResult createMironixResult(long pErrorCode, String pErrorMessage, int pApiErrorCode) {
        MironixResult result = new MironixResult();

        // The purchase id is generated before the session null check below.
        result.setInappPurchaseId(IdGenerator.generatePurchaseID(activity, session));

        // Status and confirmed are set first; the setConfirmed further down overwrites confirmed
        // whenever the session has a PaymentStatusBO.
        determineResultStatus(result);

        result.setErrorCode(pErrorCode);
        result.setErrorMessage(pErrorMessage);
        result.setErrorDetail(pApiErrorCode);
        // Without a session only the purchase id, status and the three error fields are set; the
        // rest stay at MironixResult's defaults.
        if (session != null) {
            result.setMsisdn(session.getMsisdn());
            if (session.getUsedTariffDetailBO() != null) {
                result.setCurrency(session.getUsedTariffDetailBO().getCurrency());
                result.setAmount(session.getUsedTariffDetailBO().getAmount());
            }
            if (session.getCountryBO() != null) {
                result.setCountry(session.getCountryBO().getIsocode());
            }
            if (session.getStartParams() != null) {
                result.setMyId(session.getStartParams().getMyid());
            }
            if (session.getPaymentStatusBO() != null) {
                result.setConfirmed(session.getPaymentStatusBO().isPaymentStatusConfirmed());
            }
            if (session.getUsedTariffDetailBO() != null) {
                result.setBilling(session.getUsedTariffDetailBO().getPsmstype());
            }
        }

        return result;
    }

    private void determineResultStatus(MironixResult pResult) {
        // Starting at ERROR means an exception anywhere below, for example from a missing tariff
        // detail, leaves the status ERROR and unconfirmed.
        MironixStatus status = MironixStatus.ERROR;
        boolean confirmed = false;
        try {
            if (session == null) {
                status = MironixStatus.ERROR;
                confirmed = false;
            } else if (session.isPaymentStatusUpdated()
                    && session.getLastStatusUpdate() != null
                    && PaymentStatus.SUCCESS == session.getLastStatusUpdate().getStatus()) {
                // A SUCCESS status update is checked before SMS counting and is the only branch
                // that sets confirmed to true.
                status = MironixStatus.SUCCESS;
                confirmed = true;
            } else {
                // Both tariff types are judged by SMS counts: SUCCESS when the received SMS
                // matching this session equal the tariff's number of billing SMS, INPROGRESS when
                // any SMS was sent or received, otherwise ERROR. Example: 2 billing SMS, 1
                // matching received and 1 sent gives INPROGRESS.
                if (session.getUsedTariffDetailBO().getPsmstype() == PSMSType.MT) {
                    int amountSmsReceived = SessionUtil.receivedSmsMatchingWithMatchingID(activity, session);
                    if (session.getUsedTariffDetailBO().getNofbillingsms() == amountSmsReceived) {
                        status = MironixStatus.SUCCESS;
                    } else if ((session.getSessionSms().getReceivedSms().size() > 0)
                            ||
                            (session.getSessionSms().getSendSms().size() > 0)) {
                        status = MironixStatus.INPROGRESS;
                    } else {
                        status = MironixStatus.ERROR;
                    }
                } else {
                    int amountSmsReceived = SessionUtil.receivedSmsMatchingWithMatchingID(activity, session);
                    if (session.getUsedTariffDetailBO().getNofbillingsms() == amountSmsReceived) {
                        status = MironixStatus.SUCCESS;
                    } else if ((session.getSessionSms().getReceivedSms().size() > 0)
                            ||
                            (session.getSessionSms().getSendSms().size() > 0)) {
                        status = MironixStatus.INPROGRESS;
                    } else {
                        status = MironixStatus.ERROR;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logD(this, "Determine Status failed, Status = ERROR: ", e);
        }
        pResult.setConfirmed(confirmed);
        pResult.setStatus(status);
    }

    /**
     * Clears SmsReceiver's state together with the session field.
     */
    private void clearSession() {
        session = null;
        SmsReceiver.clear();
    }

    private void updateConfiguration(T pContext,
                                     MironixSession pMironixSession,
                                     PaymentMode pSuppliedPaymentMode) throws InvalidConfigurationException {
        // Only modes that may go online refresh the project config and the text key list, both
        // using the HTTP timeout from the start params; OFFLINE_ONLY makes no network call here.
        if ((pSuppliedPaymentMode == PaymentMode.BOTH) || (pSuppliedPaymentMode == PaymentMode.ONLINE_ONLY)) {
            ProjectConfigController.getInstance(pMironixSession.getSecret()).updateProjectConfig(pContext,
                    pMironixSession.getStartParams().getHttpRequestTimeoutMsec());
            MessageResourceController.getInstance(pMironixSession.getProjectId(), pMironixSession.getSecret())
                    .updateTextkeyList(pContext,
                            pMironixSession.getStartParams().getHttpRequestTimeoutMsec(),
                            pMironixSession.getSecret());
        }
    }

    private void cleanUp(T pContext) {
        // All steps share one try block, so a failure stops the remaining steps and is only
        // logged; the callers still deliver their result afterwards.
        try {
            // The session is nulled first, so any result must already be built from it before
            // cleanUp is called.
            clearSession();
            FlowLogic.resetCounter();
            IdGenerator.resetIds();
            SmsReceiver.unregisterReceiver(pContext);
            unloadAllDialogs();
        } catch (Exception e) {
            LogUtil.logD(this, "Cleaning up failed:", e);
        }
    }

    private ProjectBO loadProjectBO(MironixActivity pContext) {
        // Dereferences the session, so it throws while session is null.
        return ProjectConfigController.getInstance(session.getSecret()).getProjectBO(pContext);
    }
}
