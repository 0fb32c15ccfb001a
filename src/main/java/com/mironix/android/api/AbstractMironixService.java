/*
 * Base of the payment service: subclasses attach the activity and session, turn a purchase into
 * StartParams with validateAndSetStartParamsFromPurchase, and report the outcome through
 * returnResult. Dialogs go through show and close, which track the ids on screen in one set. As a
 * result, close never dismisses a dialog that was not shown, and isProcessingDialogShowing answers
 * without asking the activity. dismissAllDialogs hides what is on screen, while unloadAllDialogs
 * also forgets the built dialogs.
 */
package com.mironix.android.api;

import android.app.Service;

import com.mironix.android.api.impl.MironixPurchaseFactory;
import com.mironix.android.api.impl.PurchaseParam;
import com.mironix.android.api.impl.PurchaseParamByButtonId;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.error.exception.InvalidConfigurationException;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.model.StartParams;
import com.mironix.android.rt.impl.model.enums.DialogId;
import com.mironix.android.rt.impl.model.enums.StartOption;

import java.util.EnumSet;
import java.util.Set;

/**
 * Holds the activity and session of the running payment and shows or closes its dialogs through
 * the activity's managed dialogs ({@link MironixActivity#onCreateDialog(int)}). Every dialog call
 * does nothing while no activity is attached.
 */
public abstract class AbstractMironixService<T extends MironixActivity> extends Service {

    /**
     * Protected so subclasses can attach and detach it; the dialog helpers read it on every call.
     */
    protected T activity;
    protected MironixSession session;

    /**
     * Holds the ids shown and not yet closed. An id is added only after showDialog returns and
     * removed before dismissDialog runs, so a failing dismiss still drops it.
     */
    private final Set<DialogId> showing = EnumSet.noneOf(DialogId.class);

    public abstract void returnResult();

    /**
     * Reads the start parameters from the purchase. The secret is required, and a purchase by
     * button id needs its button id.
     */
    protected StartParams validateAndSetStartParamsFromPurchase(IMironixPurchase pPurchase)
            throws InvalidConfigurationException {
        // Checked first, so a purchase missing both the secret and the button id reports the
        // secret.
        if (pPurchase.getParamValue(PurchaseParam.APPSECRET) == null) {
            throw new InvalidConfigurationException("APPSECRET missing");
        }
        StartParams params = new StartParams();
        // An absent or unknown mode string becomes BOTH through PaymentMode.getPaymentMode.
        params.setPaymentMode(PaymentMode.getPaymentMode(pPurchase.getParamValue(PurchaseParam.PAYMENT_MODE)));
        // Only type 1 sets ByButtonId and requires the id; other types keep whatever start option
        // StartParams has by default.
        if (pPurchase.getType() == MironixPurchaseFactory.TYPE_BY_BUTTON_ID) {
            if (pPurchase.getParamValue(PurchaseParamByButtonId.BUTTON_ID) == null) {
                throw new InvalidConfigurationException("BUTTON_ID missing");
            }
            params.setStartOption(StartOption.ByButtonId);
        }
        // Copied for every purchase type, and absent values stay null. Because both parameter
        // enums share names, APPSECRET and PAYMENT_MODE read the same entries through either enum.
        params.setButtonId(pPurchase.getParamValue(PurchaseParamByButtonId.BUTTON_ID));
        params.setProductName(pPurchase.getParamValue(PurchaseParamByButtonId.PRODUCT_NAME));
        params.setServiceName(pPurchase.getParamValue(PurchaseParamByButtonId.SERVICE_NAME));
        params.setMyid(pPurchase.getParamValue(PurchaseParamByButtonId.MYID));
        params.setExternalUid(pPurchase.getParamValue(PurchaseParamByButtonId.EXTERNAL_UID));
        params.setLanguage(pPurchase.getParamValue(PurchaseParamByButtonId.LANGUAGE));
        return params;
    }

    private void show(DialogId pId) {
        if (activity != null) {
            try {
                // An exception from showDialog is logged rather than thrown, and the id is then
                // not marked as showing.
                activity.showDialog(pId.getId());
                showing.add(pId);
            } catch (Exception e) {
                LogUtil.logD(this, "Showing " + pId + " failed", e);
            }
        }
    }

    private void close(DialogId pId) {
        // remove returns false for an id that was never shown or is already closed, so a repeated
        // close calls dismissDialog at most once.
        if (activity != null && showing.remove(pId)) {
            try {
                activity.dismissDialog(pId.getId());
            } catch (Exception e) {
                LogUtil.logD(this, "Closing " + pId + " failed", e);
            }
        }
    }

    public void startLoadingDialog() { show(DialogId.LOADING_DIALOG); }
    public void closeLoadingDialog() { close(DialogId.LOADING_DIALOG); }
    public void startProcessingDialog() { show(DialogId.PROCESSING_DIALOG); }
    public void closeProcessingDialog() { close(DialogId.PROCESSING_DIALOG); }
    public void startSendSmsDialog() { show(DialogId.SEND_SMS_DIALOG); }
    public void closeSendSmsDialog() { close(DialogId.SEND_SMS_DIALOG); }
    public void startDoubleConfirmDialog() { show(DialogId.DOUBLE_CONFIRM_DIALOG); }
    public void closeDoubleConfirmDialog() { close(DialogId.DOUBLE_CONFIRM_DIALOG); }
    public void startInfoDialog() { show(DialogId.INFO_DIALOG); }
    public void closeInfoDialog() { close(DialogId.INFO_DIALOG); }
    public void showSuccessDialog() { show(DialogId.PAYMENT_SUCCESFUL_DIALOG); }
    public void closeSuccessDialog() { close(DialogId.PAYMENT_SUCCESFUL_DIALOG); }
    public void showNotConfirmedDialog() { show(DialogId.PAYMENT_NOT_CONFIRMED_DIALOG); }
    public void closeNotConfirmedDialog() { close(DialogId.PAYMENT_NOT_CONFIRMED_DIALOG); }
    public void showFailedDialog() { show(DialogId.PAYMENT_FAILED_DIALOG); }
    public void closeFailedDialog() { close(DialogId.PAYMENT_FAILED_DIALOG); }
    public void showDefaultFailedDialog() { show(DialogId.DEFAULT_PAYMENT_FAILED_DIALOG); }
    public void closeDefaultFailedDialog() { close(DialogId.DEFAULT_PAYMENT_FAILED_DIALOG); }

    /**
     * Answers from the tracked set, so a dialog that leaves the screen without a call to close
     * still counts as showing.
     */
    public boolean isProcessingDialogShowing() {
        return showing.contains(DialogId.PROCESSING_DIALOG);
    }

    /**
     * Dismisses the dialogs on screen; they stay built and show again with their old content.
     */
    public void dismissAllDialogs() {
        // Goes through close, so only tracked ids are dismissed, and each one is removed from the
        // set.
        for (DialogId id : DialogId.values()) {
            close(id);
        }
    }

    /**
     * Drops every built dialog, so the next show builds it anew from the current session.
     */
    public void unloadAllDialogs() {
        // Cleared first, even when no activity is attached, so later close calls do nothing until
        // a dialog is shown again.
        showing.clear();
        if (activity != null) {
            for (DialogId id : DialogId.values()) {
                try {
                    // removeDialog is called for every id, shown or not, and a failure for one id
                    // does not stop the rest.
                    activity.removeDialog(id.getId());
                } catch (Exception e) {
                    LogUtil.logD(this, "Removing " + id + " failed", e);
                }
            }
        }
    }
}
