/*
 * Runs a pay-by-SMS flow as a polling state machine. Each call to update picks one step from the
 * session state: it shows or closes dialogs through the service, sends the order or handshake SMS,
 * or asks GetStatusController for the payment status. When nothing is decided yet,
 * waitForStatusChange posts a tick 500 ms later. The tick copies received SMS into the session and
 * calls update again. retryCount is static and shared by every flow, so unless resetCounter runs,
 * a new flow keeps counting from the old value and can time out early.
 */
package com.mironix.android.rt.impl.logic;

import android.os.Handler;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.api.MironixService;
import com.mironix.android.api.PaymentMode;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.broadcast.PSMSType;
import com.mironix.android.rt.impl.broadcast.SmsItem;
import com.mironix.android.rt.impl.broadcast.SmsManager;
import com.mironix.android.rt.impl.broadcast.SmsReceiver;
import com.mironix.android.rt.impl.broadcast.skipconditions.MsisdnSkipCondition;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.util.SessionUtil;
import com.mironix.android.rt.impl.ws.GetStatusController;
import com.mironix.android.rt.impl.ws.model.PaymentStatus;

import java.util.HashSet;
import java.util.Set;

public class FlowLogic {

    /**
     * Number of 500 ms polling ticks so far. Only resetCounter sets it back to zero.
     */
    private static int retryCount = 0;

    private FlowLogic() {
    }

    /**
     * Tariffs with exactly one billing SMS take the single path and all others take the
     * multi-billing path; both use the same branch order. Any exception in a step ends the flow
     * through exitAfterException, including the UnsupportedOperationException thrown for MO
     * multi-billing.
     */
    public static <T extends MironixActivity> void update(final T pMironixActivity, final MironixSession pSession, final MironixService pService) {
        try {

            if (isSinglePayment(pSession)) {
                doSinglePaymentLogic(pMironixActivity, pSession, pService);
            } else {
                doMultiBillingLogic(pMironixActivity, pSession, pService);
            }
        } catch (final Exception e) {
            exitAfterException(pService, e);
        }
    }


    /**
     * Branches are tried in order and the first match wins. A completed payment beats every
     * dialog, and the user must confirm (and double-confirm where the country needs it) before any
     * SMS goes out. A failed send is reported before the send check could run again. The next tick
     * is scheduled directly only by the last branch and by the waiting handshake branch.
     */
    private static <T extends MironixActivity> void doSinglePaymentLogic(final T pMironixActivity, final MironixSession pSession, final MironixService pService) {
        if (pSession.getPaymentStatusBO().isPaymentcompleted()) {
            pService.closeProcessingDialog();
            pService.showSuccessDialog();
        } else if (pSession.isShowingInfoDialog()) {
            pService.closeSendSmsDialog();
            pService.startInfoDialog();
        } else if (!pSession.isPaymentConfirmedByUser()) {
            pService.closeLoadingDialog();
            pService.startSendSmsDialog();
        } else if (pSession.getCountryBO().isDoubleconfirmrequired() && !pSession.isPaymentDoubleConfirmedByUser()) {
            pService.closeSendSmsDialog();
            pService.startDoubleConfirmDialog();
        } else if (pSession.getSessionSms().isSendingOrderSmsFailed() || pSession.getSessionSms().isSendingHandshakeSmsFailed()) {
            pService.closeProcessingDialog();
            pService.showFailedDialog();
        } else if (isSendPaymentSmsNeccessary(pSession)) {
            sendOrderSms(pSession, pMironixActivity, pService);
        } else if (SessionUtil.isHandshakeNeccessary(pSession)
                   && !pSession.getSessionSms().isHandshakeSmsSend()) {
            doHandshakeLogic(pMironixActivity, pSession, pService);
        } else if (SessionUtil.confirmationSmsReceived(pMironixActivity, pSession)) {
            doSmsReceivedSmsLogic(pMironixActivity, pSession, pService);
        } else if (pSession.isPaymentTimedOut()) {
            doTimeoutLogic(pService, pSession, pMironixActivity);
        } else {
            waitForStatusChange(pMironixActivity, pSession, pService);
        }
    }

    /**
     * Same order as doSinglePaymentLogic. Only the received test differs: it needs all
     * confirmation SMS of the multi-billing tariff.
     */
    private static <T extends MironixActivity> void doMultiBillingLogic(final T pMironixActivity, final MironixSession pSession, final MironixService pService) {
        if (pSession.getPaymentStatusBO().isPaymentcompleted()) {
            pService.closeProcessingDialog();
            pService.showSuccessDialog();
        } else if (pSession.isShowingInfoDialog()) {
            pService.closeSendSmsDialog();
            pService.startInfoDialog();
        } else if (!pSession.isPaymentConfirmedByUser()) {
            pService.closeLoadingDialog();
            pService.startSendSmsDialog();
        } else if (pSession.getCountryBO().isDoubleconfirmrequired() && !pSession.isPaymentDoubleConfirmedByUser()) {
            pService.closeSendSmsDialog();
            pService.startDoubleConfirmDialog();
        } else if (pSession.getSessionSms().isSendingOrderSmsFailed() || pSession.getSessionSms().isSendingHandshakeSmsFailed()) {
            pService.closeProcessingDialog();
            pService.showFailedDialog();
        } else if (isSendPaymentSmsNeccessary(pSession)) {
            sendOrderSms(pSession, pMironixActivity, pService);

        } else if (SessionUtil.isHandshakeNeccessary(pSession)
                   && !pSession.getSessionSms().isHandshakeSmsSend()) {
            doHandshakeLogic(pMironixActivity, pSession, pService);
        } else if (SessionUtil.multibillingAllConfirmSmsReceived(pMironixActivity, pSession)) {
            doSmsReceivedSmsLogic(pMironixActivity, pSession, pService);
        } else if (pSession.isPaymentTimedOut()) {
            doTimeoutLogic(pService, pSession, pMironixActivity);
        } else {
            waitForStatusChange(pMironixActivity, pSession, pService);
        }
    }

    /**
     * Until the status has been updated, each timed-out tick asks GetStatusController again. After
     * that, the not-confirmed dialog shows if any SMS was sent, and the failed dialog shows
     * otherwise.
     */
    private static <T extends MironixActivity> void doTimeoutLogic(final MironixService pService, final MironixSession pSession, final T pMironixActivity) {
        if (!pSession.isPaymentStatusUpdated()) {
            GetStatusController.getInstance(pSession.getSecret()).getStatus(pMironixActivity, pSession, pService);
        } else if (pSession.getSessionSms().getSendSms().size() > 0) {
            pService.closeProcessingDialog();
            pService.showNotConfirmedDialog();
        } else {
            pService.closeProcessingDialog();
            pService.showFailedDialog();
        }
    }

    /**
     * Zero or several billing SMS both count as multi-billing.
     */
    private static boolean isSinglePayment(final MironixSession pSession) {
        return pSession.getUsedTariffDetailBO().getNofbillingsms() == 1;
    }

    /**
     * Decides whether the order SMS still has to go out. It counts the SMS already sent and takes
     * one off for a sent handshake.
     */
    private static boolean isSendPaymentSmsNeccessary(final MironixSession pSession) {
        boolean necessary = true;
        int nrOfBillingSms = pSession.getUsedTariffDetailBO().getNofbillingsms();
        PSMSType billingType = pSession.getUsedTariffDetailBO().getPsmstype();


        // MT single billing only subtracts the handshake when a handshake keyword is set and not
        // empty. For example, with a handshake and an order sent, 2 - 1 = 1 equals nrOfBillingSms,
        // so nothing more is sent.
        if (billingType == PSMSType.MT) {

            if (nrOfBillingSms == 1) {
                int amountSmsSend = pSession.getSessionSms().getSendSms().size();

                if (pSession.getUsedTariffDetailBO().getHandshake() != null
                    && !"".equals(pSession.getUsedTariffDetailBO().getHandshake().getKeyword())
                    && pSession.getSessionSms().isHandshakeSmsSend()) {
                    amountSmsSend--;
                }

                if (amountSmsSend == nrOfBillingSms) {
                    necessary = false;
                }
            } else {

                // MT multi-billing counts only SMS sent to the tariff shortcode, and one is
                // enough. For example, one order SMS and no handshake gives 1, so nothing more is
                // sent.
                int amountSmsSend = SessionUtil.amountSmsSendToMsisdn(pSession, pSession.getUsedTariffDetailBO().getShortcode());

                if (SessionUtil.isHandshakeNeccessary(pSession)
                    && pSession.getSessionSms().isHandshakeSmsSend()) {
                    amountSmsSend--;
                }
                if (amountSmsSend >= 1) {
                    necessary = false;
                }
            }
        } else {

            // MO single billing uses the same count as MT, but tests isHandshakeNeccessary instead
            // of the keyword.
            if (nrOfBillingSms == 1) {
                int amountSmsSend = pSession.getSessionSms().getSendSms().size();
                if (SessionUtil.isHandshakeNeccessary(pSession)
                    && pSession.getSessionSms().isHandshakeSmsSend()) {
                    amountSmsSend--;
                }
                if (amountSmsSend == nrOfBillingSms) {
                    necessary = false;
                }
            } else {
                // update catches this and aborts the flow with an internal error.
                throw new UnsupportedOperationException("MO MULTIBILLING NOT SUPPORTED");
            }
        }

        return necessary;
    }

    /**
     * Runs once the confirmations are in. In BOTH or ONLINE_ONLY mode it first fetches the status
     * once. The not-confirmed dialog shows only when the status has its success flag but is not
     * SUCCESS and the flow has timed out; every other path shows the success dialog. Other modes
     * show success without asking.
     */
    private static <T extends MironixActivity> void doSmsReceivedSmsLogic(final T pMironixActivity, final MironixSession pSession, final MironixService pService) {
        if (pSession.getStartParams().getPaymentMode() == PaymentMode.BOTH || pSession.getStartParams().getPaymentMode() == PaymentMode.ONLINE_ONLY) {
            if (!pSession.isPaymentStatusUpdated()) {
                GetStatusController.getInstance(pSession.getSecret()).getStatus(pMironixActivity, pSession, pService);
            } else if (pSession.getPaymentStatusBO().isSuccess()) {

                if (pSession.getPaymentStatusBO().getStatus() == PaymentStatus.SUCCESS) {
                    pService.closeProcessingDialog();
                    pService.showSuccessDialog();
                } else if (pSession.isPaymentTimedOut()) {
                    pService.closeProcessingDialog();
                    pService.showNotConfirmedDialog();
                } else {
                    pService.closeProcessingDialog();
                    pService.showSuccessDialog();
                }
            } else {
                pService.closeProcessingDialog();
                pService.showSuccessDialog();
            }
        } else {
            pService.closeProcessingDialog();
            pService.showSuccessDialog();
        }
    }


    /**
     * Waits for the handshake SMS to arrive, then sends the keyword reply once, and reports a
     * failed reply.
     */
    private static <T extends MironixActivity> void doHandshakeLogic(final T pMironixActivity, final MironixSession pSession, final MironixService pService) {
        if (!pSession.getSessionSms().isHandshakeSmsSend() && !SessionUtil.isHandshakeSmsReceived(pSession)) {
            if (!pService.isProcessingDialogShowing()) {
                pService.startProcessingDialog();
            }

            // While waiting, the receiver's skip condition points at the handshake shortcode. The
            // order path later points it at the tariff shortcode.
            SmsReceiver.setSkipCondition(new MsisdnSkipCondition(pSession.getUsedTariffDetailBO().getHandshake().getShortcode()));
            waitForStatusChange(pMironixActivity, pSession, pService);
        } else if (SessionUtil.isHandshakeSmsReceived(pSession) && !pSession.getSessionSms().isHandshakeSmsSend()) {
            String smsText = pSession.getUsedTariffDetailBO().getHandshake().getKeyword();
            String shortCode = pSession.getUsedTariffDetailBO().getHandshake().getShortcode();

            // The flag is set before sending, so the next update does not reach this branch again
            // while the send is in progress.
            pSession.getSessionSms().setHandshakeSmsSend(true);
            SmsReceiver.setSkipCondition(new MsisdnSkipCondition(pSession.getUsedTariffDetailBO().getShortcode()));
            SmsManager.sendHandshakeSms(shortCode, smsText, pSession, pMironixActivity, pService);
        } else if (SessionUtil.isHandshakeSmsReceived(pSession) && pSession.getSessionSms().isHandshakeSmsSend() && pSession.getSessionSms().isSendingHandshakeSmsFailed()) {
            pService.closeProcessingDialog();
            pService.showFailedDialog();
        } else {
            LogUtil.logD(FlowLogic.class, "Handshake in error state, aborting");
            pService.returnInternalError();
        }
    }

    /**
     * Shows the processing dialog, points the skip condition at the tariff shortcode, and
     * registers the receiver once. All of this happens before the generated payment SMS is sent.
     */
    private static <T extends MironixActivity> void sendOrderSms(final MironixSession pSession, final T pMironixActivity, final MironixService pService) {
        pService.startProcessingDialog();
        SmsReceiver.setSkipCondition(new MsisdnSkipCondition(pSession.getUsedTariffDetailBO().getShortcode()));

        if (!SmsReceiver.isRegistered()) {
            SmsReceiver.registerReceiver(pMironixActivity);
        }

        String smsText = SmsManager.generatePaymentSmsText(pMironixActivity, pSession);
        String shortCode = pSession.getUsedTariffDetailBO().getShortcode();
        SmsManager.sendPaymentSms(shortCode, smsText, pSession, pMironixActivity, pService);
    }


    /**
     * Schedules a single tick 500 ms later on a Handler for the calling thread's Looper. The tick
     * may mark the timeout, copies new SMS and calls update, which picks a branch again.
     */
    private static <T extends MironixActivity> void waitForStatusChange(final T pContext, final MironixSession pSession, final MironixService pService) {
        Handler handler = new Handler();
        // For example, with a user timeout of 60 s the flag is set on the tick where retryCount is
        // 120, about 60.5 s after the first tick was scheduled.
        final long delayMillis = 500;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Checked before the increment, so the first tick compares 0. retryCount * 500 ms
                // is compared with getUserTimeoutSec() in ms. Once it reaches that value, the flow
                // takes the timeout branch on a later update, unless confirmation SMS are received
                // first.
                if (retryCount * delayMillis >= pSession.getStartParams().getUserTimeoutSec() * 1000) {
                    pSession.setPaymentTimedOut(true);
                }
                retryCount++;
                checkForNewMessages(pSession);
                update(pContext, pSession, pService);
            }
        }, delayMillis);
    }

    /**
     * Replaces the session's received set with a copy of every message the receiver holds, with
     * duplicates merged by SmsItem equality. When the receiver has none, the session keeps its old
     * set.
     */
    private static <T extends MironixActivity> void checkForNewMessages(final MironixSession pSession) {
        if (SmsReceiver.hasMessages()) {
            Set<SmsItem> messages = new HashSet<SmsItem>();

            for (final SmsItem item : SmsReceiver.getMessages()) {
                messages.add(item);
            }

            pSession.getSessionSms().setReceivedSms(messages);
        }
    }

    /**
     * Without this call, the next flow starts with the elapsed ticks of the last one.
     */
    public static void resetCounter() {
        retryCount = 0;
    }

    /**
     * Closes each of the listed dialogs whether or not it is open, then returns an internal error.
     * The exception is only logged.
     */
    private static void exitAfterException(final MironixService pService, final Exception pE) {
        LogUtil.logD(FlowLogic.class, "Aborting payment after exception", pE);
        pService.closeProcessingDialog();
        pService.closeDefaultFailedDialog();
        pService.closeDoubleConfirmDialog();
        pService.closeFailedDialog();
        pService.closeInfoDialog();
        pService.closeLoadingDialog();
        pService.closeNotConfirmedDialog();
        pService.closeSendSmsDialog();
        pService.closeSuccessDialog();
        pService.returnInternalError();
    }


}
