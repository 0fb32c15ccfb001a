/*
 * Prepares a payment session in the background and reports success to an IOnInitPaymentExecuted
 * listener on the UI thread. run() preloads images, then writes the button, country and tariff
 * detail into the shared MironixSession, taken either from a button id or, for purchase type 2,
 * from a tariff key. It then checks that all three are set and that the device's network is not
 * excluded, and only then sets the purchase id and preloads message keys. Each rejection stores
 * ErrorDetails on the session's payment status, and any exception makes the result false.
 */
package com.mironix.android.rt.impl.tasks;

import android.os.AsyncTask;

import com.mironix.android.api.IMironixPurchase;
import com.mironix.android.api.MironixActivity;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.error.StaticMessages;
import com.mironix.android.rt.impl.error.exception.InvalidConfigurationException;
import com.mironix.android.rt.impl.localisation.MessageResourceManager;
import com.mironix.android.rt.impl.model.ButtonBO;
import com.mironix.android.rt.impl.model.CountryBO;
import com.mironix.android.rt.impl.model.ErrorDetails;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.model.ProjectBO;
import com.mironix.android.rt.impl.model.TariffDetailBO;
import com.mironix.android.rt.impl.model.enums.StartOption;
import com.mironix.android.rt.impl.util.IdGenerator;
import com.mironix.android.rt.impl.util.ImageLoader;

import java.util.List;

public class InitPaymentAsyncTask extends AsyncTask<Void, Void, Void> {
    private final MironixActivity context;
    private final IOnInitPaymentExecuted listener;
    private final MironixSession session;
    private final IMironixPurchase purchase;
    /**
     * Written by doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background work finishes.
     */
    private boolean success;

    public InitPaymentAsyncTask(MironixActivity pContext, IOnInitPaymentExecuted pListener,
            IMironixPurchase pPurchase, MironixSession pSession)
    {
        super();
        this.context = pContext;
        this.listener = pListener;
        this.purchase = pPurchase;
        session = pSession;
    }

    @Override
    protected Void doInBackground(Void... pVoids) {
        this.success = run();
        return null;
    }

    @Override
    protected void onPostExecute(Void pResult) {
        try {
            // With no context or no listener, the outcome is not reported to anyone.
            if (context != null && this.listener != null) {
                this.listener.initExecuted(this.success);
            }
        } catch (Exception e) {
            LogUtil.logD(InitPaymentAsyncTask.class, "Could not finish init: ", e);
        }
    }

    /**
     * Returns true only on the path that sets the purchase id; every other path returns false, and
     * all of them except the exception path also store ErrorDetails on the session.
     */
    private boolean run() {
        boolean result = false;
        try {
            // Images are loaded before any check, so they are preloaded even when the payment is
            // later rejected.
            ImageLoader.preloadAllImages(this.context);

            // 1) select button and country and preselect tariffDetail.
            if (session.getStartParams().getStartOption() == StartOption.ByButtonId) {
                // A button-id start takes precedence over the purchase type; it throws when the
                // button or country is missing, and the catch below turns that into false.
                startPaymentByButtonId();
            } else if (purchase.getType() == 2) {
                startPaymentByTariffKey();
            } else {
                // Neither start option applies: the same error code used for failed validation is
                // stored, and initialisation stops.
                ErrorDetails ed =
                        new ErrorDetails(20090101L, 0L,
                                StaticMessages
                                        .getStaticErrorMessageForMerchantCallback(20090101L));
                session.getPaymentStatusBO().setErrordetails(ed);
                return result;
            }

            // if validation fails, payment will be aborted.
            if (session.getButtonBO() != null && session.getCountryBO() != null
                    && session.getUsedTariffDetailBO() != null)
            {
                // check if the network is excluded
                if (isExcludedNetwork()) {
                    // The device's network is on the project's exclusion list, so the payment is
                    // refused with its own error code and the result stays false.
                    ErrorDetails ed =
                            new ErrorDetails(20090127L, 0L,
                                    StaticMessages
                                            .getStaticErrorMessageForMerchantCallback(20090127L));
                    session.getPaymentStatusBO().setErrordetails(ed);
                } else {
                    // generate purchaseID for this session
                    LogUtil.setCurrentPurchaseId(IdGenerator.generatePurchaseID(this.context,
                            session));

                    MessageResourceManager.preloadKeys(this.context, session);
                    result = true;
                }
            } else {
                ErrorDetails ed =
                        new ErrorDetails(20090101L, 0L,
                                StaticMessages
                                        .getStaticErrorMessageForMerchantCallback(20090101L));
                session.getPaymentStatusBO().setErrordetails(ed);
            }
        } catch (Exception e) {
            // Exceptions end here with false and no new ErrorDetails, including
            // InvalidConfigurationException and the IllegalArgumentException for an unknown button
            // id.
            LogUtil.logD(InitPaymentAsyncTask.class, "Init payment failed:", e);
            result = false;
        }
        return result;
    }

    /**
     * Compares each excluded entry with MCC followed by MNC as one string, so an MCC of "262" and
     * an MNC of "01" match only the entry "26201"; the first match returns true.
     */
    private boolean isExcludedNetwork() {
        List<String> excludedNetworks = session.getProjectBO().getExcludedNetworks();
        for (String s : excludedNetworks) {
            if (s.equals(session.getMcc() + session.getMnc())) {
                return true;
            }
        }
        return false;
    }

    /**
     * determineTariffDetail reads the country set by loadButtonBOAndCountryBO, so the two calls
     * must stay in this order.
     */
    private void startPaymentByTariffKey() throws InvalidConfigurationException {
        session.setProjectId(session.getProjectBO().getId());
        loadButtonBOAndCountryBO(session.getProjectBO());
        session.setUsedTariffDetailBO(determineTariffDetail());
    }

    /**
     * Selects the button by id, then the first of its countries whose ISO code equals the locale's
     * country ignoring case, so "de" matches a locale country of "DE"; the tariff detail is chosen
     * only after the country is set, since determineTariffDetail reads it from the session.
     */
    private void startPaymentByButtonId() throws InvalidConfigurationException {
        session.setProjectId(session.getProjectBO().getId());
        session.setButtonBO(loadPaymentConfigByButtonId(session.getProjectBO()));

        List<CountryBO> countries = session.getButtonBO().getCountries();
        for (CountryBO countryBO : countries) {
            if (countryBO.getIsocode().equalsIgnoreCase(session.getLocale().getCountry())) {
                session.setCountryBO(countryBO);

                break;
            }
        }

        // No matching country means the payment cannot start; the exception reaches run(), which
        // returns false.
        if (session.getCountryBO() == null) {
            LogUtil.logD(getClass(), "No CountryBO with IsoCode" + session.getLocale().getCountry()
                    + " found. Can't start Payment.");
            throw new InvalidConfigurationException("No CountryBO with IsoCode"
                    + session.getLocale().getCountry() + " found. Can't start Payment.");
        }

        // Now get the TariffDetail
        session.setUsedTariffDetailBO(determineTariffDetail());
    }

    /**
     * Scans every country of every button without stopping, so when several countries share the
     * tariff key, the last one found wins together with its button; with no match, the session's
     * button and country are left unchanged.
     */
    private void loadButtonBOAndCountryBO(ProjectBO pProjectBO) throws InvalidConfigurationException
    {
        String tariffKey = session.getStartParams().getTariffKey();
        List<ButtonBO> listButtons = pProjectBO.getButtons();

        for (ButtonBO buttonBO : listButtons) {
            List<CountryBO> listCountries = buttonBO.getCountries();

            for (CountryBO country : listCountries) {
                if (country.getTariffkey().equals(tariffKey)) {
                    session.setButtonBO(buttonBO);
                    session.setCountryBO(country);
                }
            }
        }
    }

    /**
     * Returns the first button whose id equals the start parameter's button id; an unknown id
     * throws IllegalArgumentException, which run() catches.
     */
    private ButtonBO loadPaymentConfigByButtonId(ProjectBO pProjectBO) {
        final String buttonId;

        ButtonBO buttonBO = null;
        buttonId = session.getStartParams().getButtonId();
        List<ButtonBO> listButtons = pProjectBO.getButtons();

        for (ButtonBO tmp : listButtons) {
            if (tmp.getId().equals(buttonId)) {
                buttonBO = tmp;

                break;
            }
        }

        if (buttonBO == null) {
            throw new IllegalArgumentException("ButtonID not found in config");
        }

        return buttonBO;
    }

    /**
     * Picks the tariff detail for the session's country in priority order. First comes any
     * non-default detail whose service provider MNC and MCC both match the session, returned at
     * once. Otherwise it takes the first default detail, and failing that the detail with the
     * highest amount. A provider match wins even when it comes after a default, so [default D,
     * matching M] gives M.
     */
    private TariffDetailBO determineTariffDetail() throws InvalidConfigurationException {
        TariffDetailBO result = null;
        TariffDetailBO defaultTariffDetail = null;
        TariffDetailBO maxAmountTariff = null;
        List<TariffDetailBO> tariffDetailList = session.getCountryBO().getTariffdetails();
        for (TariffDetailBO t : tariffDetailList) {
            if (!t.isDefaultTariffDetail() && session.getMnc().equals(t.getServiceprovider())
                    && session.getMcc().equals(t.getServiceproviderMcc()))
            {
                LogUtil.logD(InitPaymentAsyncTask.class,
                        "Using tariffDetail:" + t.getTariffdetailid());
                return t;
            }
            if (t.isDefaultTariffDetail() && defaultTariffDetail == null) {
                defaultTariffDetail = t;
            }
            // Strict > keeps the earliest of equal maxima: amounts 3, 9, 9 select the first 9.
            if (maxAmountTariff == null || t.getAmount() > maxAmountTariff.getAmount()) {
                maxAmountTariff = t;
            }
        }
        if (defaultTariffDetail != null) {
            result = defaultTariffDetail;
            LogUtil.logD(InitPaymentAsyncTask.class,
                    "Using default tariffDetail:" + defaultTariffDetail.getTariffdetailid());
        } else {
            // A non-empty list guarantees maxAmountTariff was set, since the first element always
            // replaces null.
            if (1 <= tariffDetailList.size()) {
                result = maxAmountTariff;
                LogUtil.logD(InitPaymentAsyncTask.class,
                        "Using maxAmountTariff tariffDetail:" + maxAmountTariff.getTariffdetailid());
            } else {
                LogUtil.logD(InitPaymentAsyncTask.class,
                        "tariffDetailList is empty, can't start payment");
                // An empty list is a configuration error; run() turns it into false.
                throw new InvalidConfigurationException(
                        "tariffDetailList is empty, can't start payment");
            }
        }
        return result;
    }
}
