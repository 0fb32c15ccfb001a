/*
 * Adds the fields that only the send-SMS dialog shows: a bold subtitle, a caller-built price view,
 * the charge text, the terms checkbox switch and the info button placed beside confirm.
 */
package com.mironix.android.rt.impl.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The send-SMS dialog: product, price, charge text, the optional terms checkbox and the info
 * button.
 */
public class SmsDialogParams extends DialogParams {

	/**
	 * The default false shows no checkbox and leaves confirm enabled from the start.
	 */
	private boolean showTermsCheckBox;
	private String subTitle1;
	/**
	 * Added to the dialog as is; an Android view can have only one parent, so one instance cannot
	 * be used in two dialogs at once.
	 */
	private View priceView;
	private String chargeMessage;
	/**
	 * Drawn left of the info button's label; null shows no icon.
	 */
	private Drawable infoButtonDrawable;
	private String infoButtonLabel;
	private View.OnClickListener infoButtonListener;

	public boolean isShowTermsCheckBox() { return showTermsCheckBox; }
	public void setShowTermsCheckBox(boolean pShow) { showTermsCheckBox = pShow; }
	public String getSubTitle1() { return subTitle1; }
	public void setSubTitle1(String pSubTitle1) { subTitle1 = pSubTitle1; }
	public View getPriceView() { return priceView; }
	public void setPriceView(View pPriceView) { priceView = pPriceView; }
	public String getChargeMessage() { return chargeMessage; }
	public void setChargeMessage(String pChargeMessage) { chargeMessage = pChargeMessage; }
	public Drawable getInfoButtonDrawable() { return infoButtonDrawable; }
	public void setInfoButtonDrawable(Drawable pDrawable) { infoButtonDrawable = pDrawable; }
	public String getInfoButtonLabel() { return infoButtonLabel; }
	public void setInfoButtonLabel(String pLabel) { infoButtonLabel = pLabel; }
	public View.OnClickListener getInfoButtonListener() { return infoButtonListener; }
	public void setInfoButtonListener(View.OnClickListener pListener) { infoButtonListener = pListener; }
}
