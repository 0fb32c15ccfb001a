/*
 * Provides an abstract activity that runs a payment flow through a bound service. It binds to
 * MironixService on resume, drops the binding on pause and stop, and builds each payment dialog
 * when the framework asks for it by id. Each dialog is assembled from a params object filled with
 * texts loaded through MessageResourceManager for the current session, images from ImageLoader and
 * click listeners, and is then rendered by DialogCreator. The button listeners forward each click
 * to the service, so dialogs can only be built and used while the static service reference is set.
 * A subclass calls startPayment, which either hands the purchase to the service at once or parks
 * it until the connection arrives. The service reference is shared by every instance of the class.
 */
package com.mironix.android.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.broadcast.SmsReceiver;
import com.mironix.android.rt.impl.dialog.DialogCreator;
import com.mironix.android.rt.impl.dialog.DialogParams;
import com.mironix.android.rt.impl.dialog.DoubleConfirmDialogParams;
import com.mironix.android.rt.impl.dialog.InfoDialogParams;
import com.mironix.android.rt.impl.dialog.PaymentDialogParams;
import com.mironix.android.rt.impl.dialog.SmsDialogParams;
import com.mironix.android.rt.impl.error.exception.InvalidConfigurationException;
import com.mironix.android.rt.impl.localisation.MessageResourceManager;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.model.enums.DialogId;
import com.mironix.android.rt.impl.model.enums.MessageResourceKey;
import com.mironix.android.rt.impl.util.AndroidSDKUtil;
import com.mironix.android.rt.impl.util.ImageLoader;
import com.mironix.android.rt.impl.util.Images;

/**
 * Base activity for payment flows. It builds every payment dialog, binds to MironixService and
 * forwards button clicks to it. Subclasses only start a payment and handle its result.
 */
public abstract class MironixActivity extends Activity {
    /**
     * Static, so every instance of this class shares one reference, and the connection that fires
     * last sets it. unbindService detaches the activity with initService(null) but leaves the
     * reference in place; only onServiceDisconnected clears it. The dialog listeners and
     * returnPaymentResult dereference it without a null check, so they need a connection to have
     * been made.
     */
    private static MironixService mironixService;

    /**
     * True from this activity's bind, connected or not yet, until it unbinds. unbindService checks
     * it so that unbinding happens at most once per binding.
     */
    private boolean bounded = false;

    /** A purchase started before the service connected; onServiceConnected starts it. */
    private IMironixPurchase pendingPurchase;

    private static final String GA_ACTION_SHOW_DIALOG = "show dialog";
    private static final String GA_LABEL_LOADING_DIALOG = "loading dialog";
    private static final String GA_LABEL_PROCESSING_DIALOG = "processing dialog";
    private static final String GA_LABEL_SEND_SMS_DIALOG = "send sms dialog";
    private static final String GA_ACTION_CANCEL_BUTTON_PRESSED = "cancel button";
    private static final String GA_ACTION_CONFIRM_BUTTON_PRESSED = "confirm button";
    private static final String GA_ACTION_INFO_BUTTON_PRESSED = "info button";
    private static final String GA_ACTION_ACCEPT_TERMS_CHECKED = "accept terms checked";
    private static final String GA_ACTION_TERMS_BROWSER_PRESSED = "terms browser opened";
    private static final String GA_LABEL_INFO_DIALOG = "info dialog";
    private static final String GA_ACTION_DETAIL_BUTTON_PRESSED = "detail button";
    private static final String GA_ACTION_SUPPORT_BROWSER_PRESSED = "support browser opened";
    private static final String GA_ACTION_SUPPORT_EMAIL_PRESSED = "support email opened";
    private static final String GA_LABEL_DOUBLE_CONFIRM_DIALOG = "double confirm dialog";
    private static final String GA_LABEL_PAYMENT_SUCCESFUL_DIALOG = "payment successful dialog";
    private static final String GA_LABEL_PAYMENT_NOT_CONFIRMED_DIALOG = "payment not confirmed dialog";
    private static final String GA_LABEL_PAYMENT_FAILED_DIALOG = "payment failed dialog";
    private static final String GA_LABEL_PAYMENT_DEFAULT_FAILED_DIALOG = "payment default failed dialog";

    @Override
    public void onResume() {
        super.onResume();
        SmsReceiver.registerReceiver(this);
        // Rebinding on every resume is needed because onPause drops the binding. bindToService
        // returns at once if bounded is still true.
        bindToService();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unbinding both here and in onStop is harmless: the first call clears bounded, so the
        // second call finds nothing to release.
        unbindService();
    }

    @Override
    public final void onStop() {
        super.onStop();
        unbindService();
    }

    @Override
    protected void onDestroy() {
        SmsReceiver.unregisterReceiver(this);
        super.onDestroy();
    }

    private void unbindService() {
        if (bounded) {
            try {
                if (mironixService != null) {
                    // Passes null where bindToService's connection passed this activity, undoing
                    // that handoff before the binding is released.
                    mironixService.initService(null);
                }
                // the connection was bound through the application context
                getApplicationContext().unbindService(mConnection);
            } catch (Exception e) {
                // A failure, such as the system rejecting a connection it no longer has
                // registered, is only logged. bounded is still cleared below, so a later
                // bindToService can bind again.
                LogUtil.logD(this, "Unbinding Service failed");
            }
            bounded = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUpGoogleAnalytics();
    }

    private void setUpGoogleAnalytics() {
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        /*
         * Makes sure AsyncTask is loaded; throws a ClassNotFoundException if
         * it is not available.
         */
        try {
            // The exception is swallowed, so a missing class does not stop onCreate.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        super.onCreate(pSavedInstanceState);

        try {
            // A preload failure is only logged. onCreate carries on, and the dialog builders later
            // ask ImageLoader.getImage for the same images.
            ImageLoader.preloadAllImages(this);
        } catch (Exception e) {
            LogUtil.logD(MironixActivity.class, "failed to preload images", e);
        }
    }

    /**
     * bindToService replaces this object before every bind, so this instance is never passed to
     * bindService. unbindService therefore always releases the connection object that was bound
     * most recently.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName pName, IBinder pService) {
            mironixService = ((MironixService.LocalBinder) pService).getService();
            bounded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName pName) {
            bounded = false;
            mironixService = null;
        }
    };

    /**
     * Every case reads the session from mironixService, so the service must be connected before a
     * dialog id is shown. Only InvalidConfigurationException is handled here, and an unknown id
     * yields null.
     */
    @Override
    public Dialog onCreateDialog(int pId) {
        Dialog dialog = null;
        try {

            // Every case reads mironixService.getSession() twice: once for the params builder and
            // once for DialogCreator. A builder that throws InvalidConfigurationException while
            // loading a text jumps straight to the catch below.
            switch (DialogId.getDialogIdFor(pId)) {
                case LOADING_DIALOG:
                    dialog = DialogCreator.createLoadingDialog(this,
                            getLoadingDialogParams(this, mironixService.getSession()),
                            mironixService.getSession());
                    break;

                case PROCESSING_DIALOG:
                    dialog = DialogCreator.createProcessingDialog(
                            this,
                            getProcessingDialogParams(this,
                                    mironixService.getSession()), mironixService.getSession());
                    break;

                case SEND_SMS_DIALOG:
                    dialog = DialogCreator.createSendSmsDialog(this, getSmsDialogParams(
                            this, mironixService.getSession()), mironixService.getSession());
                    break;

                case DOUBLE_CONFIRM_DIALOG:
                    dialog = DialogCreator.createDoubleConfirmDialog(this,
                            getDoubleConfirmDialogParams(this, mironixService.getSession()),
                            mironixService.getSession());
                    break;

                case INFO_DIALOG:
                    dialog = DialogCreator.createInfoDialog(this, getInfoDialogParams(this,
                            mironixService.getSession()), mironixService.getSession());
                    break;

                case PAYMENT_SUCCESFUL_DIALOG:
                    dialog = DialogCreator.createPaymentDialog(this,
                            getPaymentSuccessfulDialogParams(this, mironixService.getSession()),
                            mironixService.getSession());
                    break;

                case PAYMENT_NOT_CONFIRMED_DIALOG:
                    dialog = DialogCreator.createPaymentDialog(this,
                            getPaymentInProgressDialogParams(this, mironixService.getSession()),
                            mironixService.getSession());
                    break;

                case PAYMENT_FAILED_DIALOG:
                    dialog = DialogCreator.createPaymentDialog(this,
                            getPaymentFailedDialogParams(this, mironixService.getSession()),
                            mironixService.getSession());
                    break;

                // This is the only case whose params builder does not take the session. Its texts
                // are fixed strings, so that builder cannot raise InvalidConfigurationException,
                // although the session is still read for DialogCreator.
                case DEFAULT_PAYMENT_FAILED_DIALOG:
                    dialog = DialogCreator.createPaymentDialog(this,
                            getDefaultPaymentFailedDialogParams(this), mironixService.getSession());
                    break;

                default:
                    dialog = null;
                    break;
            }

            // Activity's own implementation returns null, so its result is ignored and dialog
            // keeps the value set by the switch.
            super.onCreateDialog(pId);

        } catch (InvalidConfigurationException e) {
            // The failure is reported to the service, and null is returned, so no dialog is built
            // for this id.
            mironixService.returnInternalError();
            dialog = null;
        }

        return dialog;

    }


    /**
     * Subclasses implement this to receive an IMironixResult. Nothing in this class calls it.
     */
    public abstract void paymentResult(IMironixResult mironixResult);

    private void bindToService() {
        // While bounded is true, including while a bind is still waiting for its connection, no
        // second bind and no new connection object is made.
        if (bounded) {
            return;
        }
        Intent startIntent = new Intent(this, MironixService.class);
        // The service is started before it is bound. As a started service, it keeps running after
        // the binding is released, until it is stopped, instead of ending with the last unbind as
        // a bind-only service would.
        getApplicationContext().startService(startIntent);

        // A fresh connection object is made for each bind. Unlike the field's initial one, it
        // hands this activity to the service and starts any purchase that was parked while the
        // bind was pending.
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName pName, IBinder pService) {
                mironixService = ((MironixService.LocalBinder) pService).getService();
                // initService runs before the parked purchase is started, so the service has been
                // given this activity before it receives that purchase.
                mironixService.initService(MironixActivity.this);
                bounded = true;
                if (pendingPurchase != null) {
                    // At this point mironixService is set and bounded is true, so startPayment
                    // takes its direct branch. startPayment catches its own exceptions, so the
                    // parked purchase is cleared on the next line even if starting it fails.
                    startPayment(pendingPurchase);
                    pendingPurchase = null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName pName) {
                // Clearing the static reference affects every instance. With bounded false,
                // unbindService also skips the unbind call for this lost connection.
                bounded = false;
                mironixService = null;
            }
        };

        // Binding is asynchronous: mironixService is only set later, in onServiceConnected. The
        // binding is held, and later released, whatever bindService returns.
        getApplicationContext().bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);
        bounded = true;
    }

    protected final void startPayment(IMironixPurchase mironixPurchase) {
        LogUtil.setCurrentPurchaseId(null);

        // The start line records the library version and the purchase as rendered by its toString.
        LogUtil.logD(this, "Mironix Payment started. Mironix version = "
                + AndroidSDKUtil.getLibVersion() + ". StartParams:" + mironixPurchase);

        try {
            // Three cases reach this point. Connected (service set, bounded true): the payment
            // starts at once. Bind pending (bounded true, service null): bindToService returns
            // immediately, the service is still null, and the purchase is parked for
            // onServiceConnected. Unbound (bounded false) with a static reference left by an
            // earlier connection: a new bind begins, but the payment goes straight to that
            // reference before this bind's initService(this) has run.
            if (mironixService != null && bounded) {
                mironixService.startPayment(mironixPurchase);
            } else {
                // bindToService returns before the connection exists. The check below only
                // succeeds if an earlier connection already left a service reference. Otherwise
                // the payment waits for the connection.
                bindToService();
                if (mironixService != null) {
                    mironixService.startPayment(mironixPurchase);
                } else {
                    // Only one purchase is parked at a time. A second call before the connection
                    // arrives replaces the first, which is then never started.
                    pendingPurchase = mironixPurchase;
                }
            }
        } catch (Exception e) {
            // A failure to start is only logged. The caller gets no exception and no paymentResult
            // call from here.
            LogUtil.logD(this, "Starting payment failed", e);
        }
    }

    private <T extends MironixActivity> DialogParams getLoadingDialogParams(T pContext,
                                                                          MironixSession pSession) throws InvalidConfigurationException {

        // The loading dialog carries only a message text, with no title and no separator settings.
        // A failed text lookup propagates to onCreateDialog.
        DialogParams params = new DialogParams();

        params.setDialogMessage(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_GENERAL_LABEL_LOADING, pSession, pContext));

        return params;
    }

    private <T extends MironixActivity> DialogParams getProcessingDialogParams(T context,
                                                                             MironixSession pSession) throws InvalidConfigurationException {

        DialogParams params = new DialogParams();

        params.setDialogTitle(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_PROGRESSDIALOG_TITLE, pSession, context));
        // Every params builder below sets this same separator color and 1.5F height, so all
        // dialogs except the loading one share one title separator style.
        params.setTitleSeparatorColor(-16736800);
        params.setTitleSeparatorHeight(1.5F);
        params.setDialogMessage(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_PROGRESSDIALOG_MESSAGE, pSession, context));

        return params;
    }

    private <T extends MironixActivity> SmsDialogParams getSmsDialogParams(T pContext,
                                                                         final MironixSession pSession) throws InvalidConfigurationException {

        // This SMS dialog shows the product, price, charge message, disclaimer and an optional
        // terms checkbox, and wires its confirm, info and cancel buttons to the service. pSession
        // is final because the listeners built here capture it.
        SmsDialogParams smsParams = new SmsDialogParams();

        smsParams.setDialogTitle(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_CONFIRMDIALOG_TITLE, pSession, pContext));
        smsParams.setShowTermsCheckBox(showTerms(pSession));
        smsParams.setShoppingBasketLogo(ImageLoader.getImage(pContext, Images.SHOPPINGCART_FLAT.toString()));
        smsParams.setTitleSeparatorColor(-16736800);
        smsParams.setTitleSeparatorHeight(1.5F);
        smsParams.setSubTitle1(pSession.getStartParams().getProductName());

        // The price view depends on the session country's MCC. Exactly "204" builds a two-row
        // framed layout. Any other value, null included, builds a single bold text, because equals
        // is called on the literal.
        if ("204".equals(pSession.getCountryBO().getMcc())) {

            // One LayoutParams instance that fills both axes is shared by the outer layout, both
            // rows and both text views.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.FILL_PARENT);

            LinearLayout linearLayout = new LinearLayout(pContext);
            LinearLayout subtitleRow = new LinearLayout(pContext);
            LinearLayout priceRow = new LinearLayout(pContext);

            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // The outer layout keeps 130 pixels of right padding, so the framed block does not
            // reach its right edge.
            linearLayout.setPadding(0, 0, 130, 0);

            subtitleRow.setLayoutParams(linearLayoutParams);
            priceRow.setLayoutParams(linearLayoutParams);

            TextView subtitleTextView = new TextView(pContext);
            subtitleTextView.setLayoutParams(linearLayoutParams);
            subtitleTextView.setVisibility(View.VISIBLE);
            subtitleTextView.setBackgroundColor(Color.BLACK);
            subtitleTextView.setPadding(0, 12, 0, 12);
            subtitleTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            subtitleTextView.setText(MessageResourceManager.loadMessageResourceText(
                    MessageResourceKey.KEY_INAPP_SDK_CONFIRMDIALOG_SUBTITLE, pSession, pContext));
            subtitleTextView.setTextColor(Color.WHITE);

            ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);

            // Each row has a grey background. The padding of 2 on left, top and right around the
            // black subtitle cell, and of 2 on left, right and bottom around the price cell,
            // leaves a 2-pixel grey frame around both cells with no grey line between them.
            subtitleRow.setPadding(2, 2, 2, 0);
            subtitleRow.setBackgroundDrawable(colorDrawable);

            subtitleRow.addView(subtitleTextView);
            linearLayout.addView(subtitleRow);

            TextView priceTextView = new TextView(pContext);
            priceTextView.setLayoutParams(linearLayoutParams);
            priceTextView.setVisibility(View.VISIBLE);
            priceTextView.setBackgroundColor(Color.WHITE);

            priceTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            priceTextView.setPadding(0, 12, 0, 12);
            priceTextView.setText(MessageResourceManager.loadMessageResourceText(
                    MessageResourceKey.KEY_INAPP_SDK_GENERAL_LABEL_PRICE, pSession, pContext));
            // The price uses DialogCreator's session-dependent text color, while the subtitle
            // above it is always white on black.
            priceTextView.setTextColor(DialogCreator.getTextColor(pSession));

            ColorDrawable colorDrawable2 = new ColorDrawable(Color.GRAY);

            priceRow.setPadding(2, 0, 2, 2);
            priceRow.setBackgroundDrawable(colorDrawable2);

            priceRow.addView(priceTextView);
            linearLayout.addView(priceRow);
            smsParams.setPriceView(linearLayout);

        } else {
            // Outside the "204" case, the price is a single left-aligned, bold, 14sp text in the
            // session's text color, with no frame.
            TextView rightsideMessageTextView = new TextView(pContext);
            rightsideMessageTextView.setText(MessageResourceManager.loadMessageResourceText(
                    MessageResourceKey.KEY_INAPP_SDK_GENERAL_LABEL_PRICE, pSession, pContext));
            rightsideMessageTextView.setTextColor(DialogCreator.getTextColor(pSession));
            rightsideMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            rightsideMessageTextView.setGravity(Gravity.LEFT);
            rightsideMessageTextView.setTypeface(null, Typeface.BOLD);

            smsParams.setPriceView(rightsideMessageTextView);
        }

        // Three separate texts are set here: the charge message, the disclaimer as the dialog
        // message, and the HTML label for the terms checkbox.
        smsParams.setChargeMessage(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_CONFIRMDIALOG_MESSAGE, pSession, pContext));
        smsParams.setDialogMessage(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_DISCLAIMER, pSession, pContext));
        smsParams.setCheckBoxHTMLText(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_CONFIRMDIALOG_TERMS_CHECKBOX, pSession, pContext));

        smsParams.setCheckBoxTextLinkListener(new OnClickListener() {
            public void onClick(View v) {

                // If the terms URL cannot be loaded, the failure is only logged and no view
                // intent starts.
                Uri termsUri = Uri.parse("");
                try {
                    // The terms URL is looked up when the link is clicked, not when the dialog is
                    // built.
                    termsUri = Uri.parse(MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_INAPP_SDK_TERMS_URL, pSession, pContext));
                    Intent intent = new Intent(Intent.ACTION_VIEW, termsUri);
                    startActivity(intent);
                } catch (InvalidConfigurationException e) {
                    LogUtil.logD(MironixActivity.this, "Getting KEY_INAPP_SDK_CONFIRMDIALOG_TERMS_CHECKBOX failed", e);
                }
            }
        });

        smsParams.setConfirmButtonLabel(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_CONFIRMDIALOG_CONTINUE, pSession, pContext));
        // The confirm button uses DialogCreator's shared confirm color with white text, like the
        // confirm buttons in the other dialogs.
        smsParams.setConfirmButtonColor(DialogCreator.DIALOG_CONFIRM_BUTTON_COLOR);
        smsParams.setConfirmButtonTextColor(Color.WHITE);

        smsParams.setInfoButtonDrawable(ImageLoader.getImage(pContext, Images.INFORMATION.toString()));
        smsParams.setInfoButtonLabel(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_INFODIALOG_TABS_INFO, pSession, pContext));

        smsParams.setMironixLogo(ImageLoader.getImage(pContext, Images.MIRONIX_LOGO_WHITE.toString()));

        // various listeners
        OnClickListener buyButtonListener = new OnClickListener() {
            // The SMS dialog is closed before the service is told the payment is confirmed.
            public void onClick(View v) {
                mironixService.closeSendSmsDialog();
                mironixService.paymentConfirmed();

            }
        };

        OnClickListener infoButtonListener = new OnClickListener() {
            public void onClick(View v) {
                mironixService.closeSendSmsDialog();
                // The session's showing-info flag stays true from here until either info-dialog
                // button clears it.
                pSession.setShowingInfoDialog(true);
                mironixService.startInfoDialog();

            }
        };

        OnClickListener cancelButtonListener = new OnClickListener() {
            public void onClick(View v) {
                // Unlike the other two buttons, cancel does not close the dialog here; it only
                // calls userCanceled. The double-confirm dialog's No button calls
                // returnUserCanceled instead.
                mironixService.userCanceled();
            }
        };

        smsParams.setCancelButtonListener(cancelButtonListener);
        // The cancel button is shown as a small cross image, with no label set.
        smsParams.setCancelButtonLogo(ImageLoader.getImage(pContext, Images.CROSS_SMALL.toString()));

        smsParams.setConfirmButtonListener(buyButtonListener);

        smsParams.setInfoButtonListener(infoButtonListener);

        return smsParams;
    }

    /**
     * True if the country requires terms, or if the project's per-MNC map holds true for the
     * session's MNC. A missing map or missing entry counts as false. Map values must be Boolean,
     * or reading one throws ClassCastException.
     */
    private boolean showTerms(MironixSession pSession) {

        // The map lookup runs up to three times, each time keyed by the session's MNC. A null get
        // result leaves the false default in place.
        Boolean showSpTerms = false;
        if (pSession.getProjectBO().getServiceProviderBoToTermsCheckboxRequired() != null) {
            if (pSession.getProjectBO().getServiceProviderBoToTermsCheckboxRequired().get(pSession.getMnc()) != null) {
                showSpTerms = pSession.getProjectBO().getServiceProviderBoToTermsCheckboxRequired().get(pSession.getMnc());
            }
        }

        // Examples: country isShowTerms false and a map entry of true for the session's MNC gives
        // true. The same map with a different MNC makes get return null, so showSpTerms stays
        // false and the result is false. If the country's flag is true the result is true either
        // way, although the map is still read first.
        return pSession.getCountryBO().isShowTerms() || showSpTerms;
    }

    private <T extends MironixActivity> DoubleConfirmDialogParams getDoubleConfirmDialogParams(
            T pContext, final MironixSession pSession) throws InvalidConfigurationException {

        DoubleConfirmDialogParams doubleConfirmParams = new DoubleConfirmDialogParams();

        // This dialog has two colored buttons, confirm and cancel, and no info button or terms
        // checkbox.
        doubleConfirmParams
                .setDialogTitle(MessageResourceManager
                        .loadMessageResourceText(
                                MessageResourceKey.KEY_INAPP_SDK_CONFIRMDIALOG_CONFIRMATION_TITLE,
                                pSession, pContext));

        doubleConfirmParams.setTitleSeparatorColor(-16736800);
        doubleConfirmParams.setTitleSeparatorHeight(1.5F);
        doubleConfirmParams.setConfirmButtonColor(DialogCreator.DIALOG_CONFIRM_BUTTON_COLOR);
        doubleConfirmParams.setConfirmButtonTextColor(Color.WHITE);
        doubleConfirmParams.setCancelButtonColor(DialogCreator.DIALOG_CANCEL_BUTTON_COLOR);
        doubleConfirmParams.setCancelButtonTextColor(Color.WHITE);

        doubleConfirmParams.setShoppingBasketLogo(ImageLoader.getImage(pContext,Images.SHOPPINGCART_FLAT.toString()));

        doubleConfirmParams
                .setDialogMessage(MessageResourceManager
                        .loadMessageResourceText(
                                MessageResourceKey.KEY_INAPP_SDK_CONFIRMDIALOG_CONFIRMATION_MESSAGE,
                                pSession, pContext));
        doubleConfirmParams.setConfirmButtonLabel(MessageResourceManager
                .loadMessageResourceText(
                        MessageResourceKey.KEY_INAPP_SDK_CONFIRMDIALOG_CONFIRMATION_CONTINUE,
                        pSession, pContext));

        doubleConfirmParams.setCancelButtonLabel(MessageResourceManager
                .loadMessageResourceText(
                        MessageResourceKey.KEY_INAPP_SDK_CONFIRMDIALOG_CONFIRMATION_ABORT,
                        pSession, pContext));

        OnClickListener yesButtonListener = new OnClickListener() {
            // Both buttons close this dialog first. Yes then calls paymentDoubleConfirmed, and No
            // reports the cancellation.
            public void onClick(View v) {
                mironixService.closeDoubleConfirmDialog();
                mironixService.paymentDoubleConfirmed();

            }
        };

        OnClickListener noButtonListener = new OnClickListener() {
            public void onClick(View v) {
                mironixService.closeDoubleConfirmDialog();
                // No calls returnUserCanceled, not the userCanceled used by the SMS dialog's
                // cancel button.
                mironixService.returnUserCanceled();
            }
        };

        doubleConfirmParams.setConfirmButtonListener(yesButtonListener);
        doubleConfirmParams.setCancelButtonListener(noButtonListener);

        return doubleConfirmParams;
    }

    private <T extends MironixActivity> InfoDialogParams getInfoDialogParams(T pContext,
                                                                           final MironixSession pSession) throws InvalidConfigurationException {

        InfoDialogParams infoDialogParams = new InfoDialogParams();

        // The info dialog has four tabs: details, terms, imprint and support. The first three also
        // get a detail listener below, and the support tab instead gets two link listeners.
        infoDialogParams.setTitleSeparatorColor(-16736800);
        infoDialogParams.setTitleSeparatorHeight(1.5F);

        infoDialogParams.setMironixLogo(ImageLoader.getImage(pContext, Images.MIRONIX_LOGO_WHITE.toString()));

        infoDialogParams.setTab1Title(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_INFODIALOG_TABS_INFO, pSession, pContext));
        infoDialogParams.setTab1Icon(ImageLoader.getImage(pContext, Images.INFORMATION.toString()));
        infoDialogParams.setTab1Label1Title(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_GENERAL_LABEL_PRODUCT, pSession, pContext));
        // Tab 1 pairs three label titles with values: the product name from the start params, the
        // merchant name from the project, and the same price text the SMS dialog shows.
        infoDialogParams.setTab1Label1Message(pSession.getStartParams().getProductName());
        infoDialogParams.setTab1Label2Title(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_GENERAL_LABEL_MERCHANT, pSession, pContext));
        infoDialogParams.setTab1Label2Message(pSession.getProjectBO().getMerchantname());
        infoDialogParams.setTab1Label3Title(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_GENERAL_LABEL_AMOUNT, pSession, pContext));
        infoDialogParams.setTab1Label3Message(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_GENERAL_LABEL_PRICE, pSession, pContext));
        infoDialogParams.setTab1Text(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_DISCLAIMER, pSession, pContext));
        infoDialogParams.setCheckBoxHTMLText(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_CONFIRMDIALOG_TERMS_CHECKBOX, pSession, pContext));
        infoDialogParams.setCheckBoxTextLinkListener(new OnClickListener() {
            public void onClick(View v) {

                // As in the SMS dialog, a failed URL lookup is only logged and opens no browser.
                Uri termsUri = Uri.parse("");
                try {
                    termsUri = Uri.parse(MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_INAPP_SDK_TERMS_URL, pSession, pContext));
                    Intent intent = new Intent(Intent.ACTION_VIEW, termsUri);

                    startActivity(intent);
                } catch (InvalidConfigurationException e) {
                    LogUtil.logD(MironixActivity.this, "Getting KEY_INAPP_SDK_TERMS_URL failed", e);

                }
            }
        });

        infoDialogParams.setTab2Title(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_INFODIALOG_TABS_TERMS, pSession, pContext));
        infoDialogParams.setTab2Icon(ImageLoader.getImage(pContext, Images.CONTRACT.toString()));
        // The tab 2 and tab 3 URLs are loaded here at build time. The detail listeners further
        // down load the same texts again when clicked.
        infoDialogParams.setTab2Url(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_TERMS_URL, pSession, pContext));

        infoDialogParams.setTab3Title(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_INFODIALOG_TABS_IMPRINT, pSession, pContext));
        infoDialogParams.setTab3Icon(ImageLoader.getImage(pContext, Images.SCROLL.toString()));
        infoDialogParams.setTab3Url(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_IMPRINT_URL, pSession, pContext));

        infoDialogParams.setTab4Title(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_INFODIALOG_TABS_SUPPORT, pSession, pContext));
        // Tab 4 gets no URL. Its content is two HTML messages with a support logo, and each
        // message has its own link listener.
        infoDialogParams.setTab4Icon(ImageLoader.getImage(pContext, Images.MAIL_EARTH.toString()));

        infoDialogParams.setSupportLogoDrawable(ImageLoader.getImage(pContext, Images.SHOPPINGCART_FLAT.toString()));

        infoDialogParams.setSupportMessage1HTML(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_INFODIALOG_TABS_SUPPORT_MESSAGE, pSession, pContext));
        infoDialogParams.setSupportMessage1LinkListener(new OnClickListener() {
            public void onClick(View v) {

                Uri helpUri = Uri.parse("");
                try {
                    // The support URL is loaded on click. If the lookup fails, the failure is
                    // logged and no browser opens.
                    helpUri = Uri.parse(MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_INAPP_SDK_SUPPORT_URL, pSession, pContext));
                    Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                    startActivity(intent);
                } catch (InvalidConfigurationException e) {
                    LogUtil.logD(MironixActivity.this, "Getting KEY_INAPP_SDK_SUPPORT_URL failed", e);
                }
            }
        });
        infoDialogParams.setSupportMessage2HTML(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_INFODIALOG_TABS_SUPPORT_CONTACT, pSession, pContext));
        infoDialogParams.setSupportMessage2LinkListener(new OnClickListener() {
            public void onClick(View v) {

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The chooser opens even when the mail address lookup fails. In that case the
                // intent has no recipient extra.
                emailIntent.setType("plain/text");
                try {
                    String contactEmail = MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_INAPP_SDK_SUPPORT_MAIL, pSession, pContext);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {contactEmail});
                } catch (InvalidConfigurationException e) {
                    LogUtil.logD(MironixActivity.this, "Getting EXTRA_EMAIL failed", e);
                }
                startActivity(Intent.createChooser(emailIntent, "Choose:"));
            }
        });

        // various listeners

        OnClickListener infoBuyButtonListener = new OnClickListener() {
            public void onClick(View v) {
                // Confirm closes the info dialog, clears the session flag, and then makes the same
                // paymentConfirmed call as the SMS dialog's buy button.
                mironixService.closeInfoDialog();
                pSession.setShowingInfoDialog(false);
                mironixService.paymentConfirmed();

            }
        };

        OnClickListener infoCancelButtonListener = new OnClickListener() {
            public void onClick(View v) {
                mironixService.closeInfoDialog();
                pSession.setShowingInfoDialog(false);
                // Cancel here does not end the payment. It closes the info dialog, clears the flag
                // and asks the service to show the SMS dialog again.
                mironixService.startSendSmsDialog();

            }
        };

        OnClickListener infoWebDetailsListener = new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // A fixed address is used, with no text lookup, so this listener does not depend
                // on message texts like the terms and imprint listeners do.
                i.setData(Uri.parse("http://www.payment-provider.example")); // in Browser
                startActivity(i);
            }
        };


        OnClickListener termsWebDetailsListener = new OnClickListener() {
            public void onClick(View v) {
                String termsUrl = "";
                try {
                    // The terms URL is reloaded on click. If the lookup fails, the failure is
                    // logged and no browser opens.
                    termsUrl = MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_INAPP_SDK_TERMS_URL, pSession, pContext);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(termsUrl));
                    startActivity(i);
                } catch (InvalidConfigurationException e) {
                    LogUtil.logD(MironixActivity.this, "Getting KEY_INAPP_SDK_TERMS_URL failed", e);

                }
            }
        };


        OnClickListener imprintWebDetailsListener = new OnClickListener() {
            public void onClick(View v) {
                String imprintUrl = "";
                try {
                    // The imprint URL is read the same way, with the same logging when the lookup
                    // fails.
                    imprintUrl = MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_INAPP_SDK_IMPRINT_URL, pSession, pContext);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(imprintUrl));
                    startActivity(i);
                } catch (InvalidConfigurationException e) {
                    LogUtil.logD(MironixActivity.this, "Getting KEY_INAPP_SDK_IMPRINT_URL failed", e);
                }
            }
        };

        infoDialogParams.setConfirmButtonListener(infoBuyButtonListener);

        infoDialogParams.setCancelButtonLogo(ImageLoader.getImage(pContext, Images.CROSS_SMALL.toString()));
        infoDialogParams.setCancelButtonListener(infoCancelButtonListener);

        // Only tabs 1 to 3 get a web detail listener. Tab 4 relies on its two message link
        // listeners.
        infoDialogParams.setTab1WebViewDetailListener(infoWebDetailsListener);
        infoDialogParams.setTab2WebViewDetailListener(termsWebDetailsListener);
        infoDialogParams.setTab3WebViewDetailListener(imprintWebDetailsListener);

        return infoDialogParams;
    }

    private <T extends MironixActivity> PaymentDialogParams getPaymentSuccessfulDialogParams(
            T pContext, final MironixSession pSession) throws InvalidConfigurationException {

        // The success dialog has a check icon, a headline, a message, and a help link that opens
        // the support URL. Its OK button closes the dialog and then returns the result.
        PaymentDialogParams paymentDialogParams = new PaymentDialogParams();

        paymentDialogParams
                .setDialogTitle(MessageResourceManager.loadMessageResourceText(
                        MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_SUCCESS_TITLE, pSession,
                        pContext));
        paymentDialogParams.setTitleSeparatorColor(-16736800);
        paymentDialogParams.setTitleSeparatorHeight(1.5F);

        paymentDialogParams.setIconDrawable(ImageLoader.getImage(pContext,Images.CHECK_FLAT.toString()));
        paymentDialogParams.setSentence1Text(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_SUCCESS_HEADLINE, pSession, pContext));
        paymentDialogParams.setSentence2Text(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_SUCCESS_MESSAGE, pSession, pContext));
        paymentDialogParams.setConfirmButtonColor(DialogCreator.DIALOG_CONFIRM_BUTTON_COLOR);
        paymentDialogParams.setConfirmButtonTextColor(Color.WHITE);

        paymentDialogParams.setHelpIconDrawable(ImageLoader.getImage(pContext, Images.HELP.toString()));
        paymentDialogParams.setHelpTextHTML(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_HEADLINE_SUPPORT, pSession, pContext));
        paymentDialogParams.setHelpLinkListener(new OnClickListener() {
            public void onClick(View v) {
                String helpUri = "";
                try {
                    // The support URL is loaded on click. A failed lookup is logged and starts
                    // nothing.
                    helpUri = MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_INAPP_SDK_SUPPORT_URL, pSession, pContext);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUri));
                    startActivity(intent);
                } catch (InvalidConfigurationException e) {
                    LogUtil.logD(MironixActivity.this, "Getting KEY_INAPP_SDK_SUPPORT_URL failed", e);
                }

            }
        });
        paymentDialogParams.setConfirmButtonLabel(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_CONTINUE, pSession, pContext));

        OnClickListener okButtonListener = new OnClickListener() {
            public void onClick(View v) {
                // The dialog is closed first, then the result is returned through the service.
                mironixService.closeSuccessDialog();
                returnPaymentResult();
            }
        };

        paymentDialogParams.setConfirmButtonListener(okButtonListener);

        return paymentDialogParams;
    }

    private <T extends MironixActivity> PaymentDialogParams getPaymentInProgressDialogParams(
            T pContext, final MironixSession pSession) throws InvalidConfigurationException {

        // This dialog is built like the success dialog but with the in-progress texts and a
        // recycle icon. Its OK button closes the not-confirmed dialog before returning the result.
        PaymentDialogParams paymentDialogParams = new PaymentDialogParams();

        paymentDialogParams.setDialogTitle(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_INPROGRESS_TITLE, pSession, pContext));
        paymentDialogParams.setTitleSeparatorColor(-16736800);
        paymentDialogParams.setTitleSeparatorHeight(1.5F);

        paymentDialogParams.setIconDrawable(ImageLoader.getImage(pContext, Images.RECYCLE_FLAT.toString()));
        paymentDialogParams.setSentence1Text(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_INPROGRESS_HEADLINE, pSession, pContext));
        paymentDialogParams.setSentence2Text(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_INPROGRESS_MESSAGE, pSession, pContext));
        paymentDialogParams.setConfirmButtonColor(DialogCreator.DIALOG_CONFIRM_BUTTON_COLOR);
        paymentDialogParams.setConfirmButtonTextColor(Color.WHITE);

        paymentDialogParams.setHelpIconDrawable(ImageLoader.getImage(pContext, Images.HELP.toString()));
        paymentDialogParams.setHelpTextHTML(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_HEADLINE_SUPPORT, pSession, pContext));
        paymentDialogParams.setHelpLinkListener(new OnClickListener() {
            public void onClick(View v) {
                String helpLink = "";
                try {
                    helpLink = MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_INAPP_SDK_SUPPORT_URL, pSession, pContext);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpLink));
                    startActivity(intent);
                } catch (InvalidConfigurationException e) {
                    LogUtil.logD(MironixActivity.this, "Getting KEY_INAPP_SDK_SUPPORT_URL failed", e);
                }
            }
        });
        paymentDialogParams.setConfirmButtonLabel(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_CONTINUE, pSession, pContext));

        OnClickListener okButtonListener = new OnClickListener() {
            public void onClick(View v) {
                mironixService.closeNotConfirmedDialog();
                returnPaymentResult();

            }
        };

        paymentDialogParams.setConfirmButtonListener(okButtonListener);

        return paymentDialogParams;
    }

    private <T extends MironixActivity> PaymentDialogParams getPaymentFailedDialogParams(T pContext,
                                                                                       final MironixSession pSession) throws InvalidConfigurationException {

        // The failed dialog has a warning icon and error texts. Unlike the success and in-progress
        // dialogs, it has no help icon or help link.
        PaymentDialogParams paymentDialogParams = new PaymentDialogParams();
        paymentDialogParams.setDialogTitle(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_ERROR_TITLE, pSession, pContext));
        paymentDialogParams.setTitleSeparatorColor(-16736800);
        paymentDialogParams.setTitleSeparatorHeight(1.5F);

        paymentDialogParams.setIconDrawable(ImageLoader.getImage(pContext, Images.WARNING_FLAT.toString()));
        paymentDialogParams.setSentence1Text(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_ERROR_HEADLINE, pSession, pContext));
        paymentDialogParams.setConfirmButtonColor(DialogCreator.DIALOG_CONFIRM_BUTTON_COLOR);
        paymentDialogParams.setConfirmButtonTextColor(Color.WHITE);

        paymentDialogParams.setSentence2Text(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_ERROR_MESSAGE, pSession, pContext));

        paymentDialogParams.setConfirmButtonLabel(MessageResourceManager.loadMessageResourceText(
                MessageResourceKey.KEY_INAPP_SDK_FINALPAGE_CONTINUE, pSession, pContext));

        OnClickListener okButtonListener = new OnClickListener() {
            public void onClick(View v) {
                // The failed dialog is closed first, then the result is returned.
                mironixService.closeFailedDialog();
                returnPaymentResult();
            }
        };

        paymentDialogParams.setConfirmButtonListener(okButtonListener);

        return paymentDialogParams;
    }

    private <T extends MironixActivity> PaymentDialogParams getDefaultPaymentFailedDialogParams(
            T pContext){

        // All texts here are fixed English strings, with no MessageResourceManager lookup and no
        // session. This is the only params builder without a throws clause, so it can be built
        // even when message texts cannot be loaded.
        PaymentDialogParams paymentDialogParams = new PaymentDialogParams();
        paymentDialogParams.setDialogTitle("Payment failed");
        paymentDialogParams.setTitleSeparatorColor(-16736800);
        paymentDialogParams.setTitleSeparatorHeight(1.5F);

        paymentDialogParams.setIconDrawable(ImageLoader.getImage(pContext, Images.WARNING_FLAT.toString()));
        paymentDialogParams.setSentence1Text("An unexpected exception occured.");
        paymentDialogParams.setConfirmButtonColor(DialogCreator.DIALOG_CONFIRM_BUTTON_COLOR);
        paymentDialogParams.setConfirmButtonTextColor(Color.WHITE);

        // The second sentence is set to an empty string, so only one line of text is given.
        paymentDialogParams.setSentence2Text("");

        paymentDialogParams.setConfirmButtonLabel("Close");

        OnClickListener okButtonListener = new OnClickListener() {
            public void onClick(View v) {
                // Unlike the other three result dialogs, the result is returned before this dialog
                // is closed.
                returnPaymentResult();
                mironixService.closeDefaultFailedDialog();

            }
        };

        paymentDialogParams.setConfirmButtonListener(okButtonListener);

        return paymentDialogParams;
    }

    public void returnPaymentResult() {
        // The OK buttons of all four result dialogs end here. The static service is dereferenced
        // without a check, so a connection must have been made.
        mironixService.returnResult();
    }
}
