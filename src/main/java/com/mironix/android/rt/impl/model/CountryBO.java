/*
 * Mutable bean with the payment settings for one country: codes, a timeout value, a tariff key,
 * tariff details per service provider, progress bar settings, and the double-confirm and terms
 * flags. getTariffDetail picks the tariff for a network code. FlowLogic reads
 * isDoubleconfirmrequired to decide whether the double-confirm dialog comes before sending.
 */
package com.mironix.android.rt.impl.model;

import java.util.List;

public class CountryBO {

    /**
     * Neither constructor sets this field; it stays null until setMcc is called.
     */
    private String mcc;

    private String isocode;
    private long apicallmstimeout;
    private String tariffkey;
    private List<TariffDetailBO> tariffdetails;
    private Progressbar progressbar;
    private boolean doubleconfirmrequired;
    /**
     * Both constructors leave this false; only setShowTerms changes it.
     */
    private boolean showTerms;


    public CountryBO() {
    }

    /**
     * Leaves mcc null and sets showTerms to false.
     */
    public CountryBO(final String pIsocode, final long pApicallmstimeout, final String pTariffkey, final List<TariffDetailBO> pTariffdetails, final Progressbar pProgressbar, final boolean pDoubleconfirmrequired) {
        this.isocode = pIsocode;
        this.apicallmstimeout = pApicallmstimeout;
        this.tariffkey = pTariffkey;
        this.tariffdetails = pTariffdetails;
        this.progressbar = pProgressbar;
        this.doubleconfirmrequired = pDoubleconfirmrequired;
        this.showTerms = false;
    }

    public long getApicallmstimeout() {
        return apicallmstimeout;
    }

    public void setApicallmstimeout(final long pApicallmstimeout) {
        this.apicallmstimeout = pApicallmstimeout;
    }

    public String getTariffkey() {
        return tariffkey;
    }

    public void setTariffkey(final String pTariffkey) {
        this.tariffkey = pTariffkey;
    }

    public List<TariffDetailBO> getTariffdetails() {
        return tariffdetails;
    }

    public void setTariffdetails(final List<TariffDetailBO> pTariffdetails) {
        this.tariffdetails = pTariffdetails;
    }

    public Progressbar getProgressbar() {
        return progressbar;
    }

    public void setProgressbar(final Progressbar pProgressbar) {
        this.progressbar = pProgressbar;
    }

    public boolean isDoubleconfirmrequired() {
        return doubleconfirmrequired;
    }

    public void setDoubleconfirmrequired(final boolean pDoubleconfirmrequired) {
        this.doubleconfirmrequired = pDoubleconfirmrequired;
    }

    public String getIsocode() {
        return isocode;
    }

    public void setIsocode(final String pIsocode) {
        this.isocode = pIsocode;
    }

    /**
     * Returns the first detail whose service provider equals pMnc, or null when none match. It
     * throws NullPointerException if tariffdetails is null or an entry's provider is null. For
     * example, providers "01" and "02" with pMnc "02" return the second entry.
     */
    public TariffDetailBO getTariffDetail(final String pMnc) {
        TariffDetailBO bo = null;

        for (final TariffDetailBO tariffDetailBO : tariffdetails) {

            if (tariffDetailBO.getServiceprovider().equals(pMnc)) {
                bo = tariffDetailBO;
                break;
            }
        }

        return bo;
    }

    public boolean isShowTerms() {
        return showTerms;
    }

    public void setShowTerms(final boolean pShowTerms) {
        showTerms = pShowTerms;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(final String pMcc) {
        mcc = pMcc;
    }

    /**
     * The tariff details list is left out of the output.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("CountyBO");
        sb.append("{isocode=").append(isocode).append('\'');
        sb.append(", apicallmstimeout='").append(apicallmstimeout).append('\'');
        sb.append(", tariffkey='").append(tariffkey).append('\'');
        sb.append(", progressbar='").append(progressbar).append('\'');
        sb.append(", doubleconfirmrequired=").append(doubleconfirmrequired);
        sb.append(", showTerms=").append(showTerms);
        sb.append(", mcc=").append(mcc);
        sb.append('}');
        return sb.toString();
    }
}
