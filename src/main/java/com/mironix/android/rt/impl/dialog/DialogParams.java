/*
 * Holds what a payment dialog shows: title, message, title separator, logos, terms link and the
 * confirm and cancel buttons. DialogCreator reads the fields and leaves out null texts and images.
 * Subclasses add the fields of single dialogs.
 */
package com.mironix.android.rt.impl.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Texts, colours, images and listeners of a payment dialog that DialogCreator builds. Anything
 * left null is not shown.
 */
public class DialogParams {

	private String dialogTitle;
	/**
	 * Shown next to the spinner in the loading and processing dialogs and as body text in the
	 * others.
	 */
	private String dialogMessage;
	/**
	 * An ARGB colour; the default 0 draws a transparent separator.
	 */
	private int titleSeparatorColor;
	/**
	 * DialogCreator draws at least 1 pixel, even for 0.
	 */
	private float titleSeparatorHeight;
	/**
	 * The header logo of the send-SMS and double-confirm dialogs.
	 */
	private Drawable shoppingBasketLogo;
	/**
	 * Shown below the buttons of the send-SMS dialog and as the header logo of the info dialog.
	 */
	private Drawable mironixLogo;
	/** The terms checkbox text as HTML. */
	private String checkBoxHTMLText;
	/**
	 * Runs when the terms text is tapped, in the send-SMS dialog and on the info dialog's details
	 * page.
	 */
	private View.OnClickListener checkBoxTextLinkListener;
	private String confirmButtonLabel;
	/**
	 * An ARGB background colour; the default 0 is transparent.
	 */
	private int confirmButtonColor;
	private int confirmButtonTextColor;
	/**
	 * Runs from the confirm buttons, including the info dialog's buy button.
	 */
	private View.OnClickListener confirmButtonListener;
	/**
	 * Only the double-confirm dialog shows a cancel button with this label and its colours.
	 */
	private String cancelButtonLabel;
	private int cancelButtonColor;
	private int cancelButtonTextColor;
	/**
	 * Shown as the close icon in the header of the send-SMS and info dialogs.
	 */
	private Drawable cancelButtonLogo;
	/**
	 * Runs from that close icon and from the double-confirm dialog's cancel button.
	 */
	private View.OnClickListener cancelButtonListener;

	public String getDialogTitle() { return dialogTitle; }
	public void setDialogTitle(String pDialogTitle) { dialogTitle = pDialogTitle; }
	public String getDialogMessage() { return dialogMessage; }
	public void setDialogMessage(String pDialogMessage) { dialogMessage = pDialogMessage; }
	public int getTitleSeparatorColor() { return titleSeparatorColor; }
	public void setTitleSeparatorColor(int pColor) { titleSeparatorColor = pColor; }
	/** In dp. */
	public float getTitleSeparatorHeight() { return titleSeparatorHeight; }
	public void setTitleSeparatorHeight(float pHeight) { titleSeparatorHeight = pHeight; }
	public Drawable getShoppingBasketLogo() { return shoppingBasketLogo; }
	public void setShoppingBasketLogo(Drawable pLogo) { shoppingBasketLogo = pLogo; }
	public Drawable getMironixLogo() { return mironixLogo; }
	public void setMironixLogo(Drawable pLogo) { mironixLogo = pLogo; }
	public String getCheckBoxHTMLText() { return checkBoxHTMLText; }
	public void setCheckBoxHTMLText(String pText) { checkBoxHTMLText = pText; }
	public View.OnClickListener getCheckBoxTextLinkListener() { return checkBoxTextLinkListener; }
	public void setCheckBoxTextLinkListener(View.OnClickListener pListener) { checkBoxTextLinkListener = pListener; }
	public String getConfirmButtonLabel() { return confirmButtonLabel; }
	public void setConfirmButtonLabel(String pLabel) { confirmButtonLabel = pLabel; }
	public int getConfirmButtonColor() { return confirmButtonColor; }
	public void setConfirmButtonColor(int pColor) { confirmButtonColor = pColor; }
	public int getConfirmButtonTextColor() { return confirmButtonTextColor; }
	public void setConfirmButtonTextColor(int pColor) { confirmButtonTextColor = pColor; }
	public View.OnClickListener getConfirmButtonListener() { return confirmButtonListener; }
	public void setConfirmButtonListener(View.OnClickListener pListener) { confirmButtonListener = pListener; }
	public String getCancelButtonLabel() { return cancelButtonLabel; }
	public void setCancelButtonLabel(String pLabel) { cancelButtonLabel = pLabel; }
	public int getCancelButtonColor() { return cancelButtonColor; }
	public void setCancelButtonColor(int pColor) { cancelButtonColor = pColor; }
	public int getCancelButtonTextColor() { return cancelButtonTextColor; }
	public void setCancelButtonTextColor(int pColor) { cancelButtonTextColor = pColor; }
	public Drawable getCancelButtonLogo() { return cancelButtonLogo; }
	public void setCancelButtonLogo(Drawable pLogo) { cancelButtonLogo = pLogo; }
	public View.OnClickListener getCancelButtonListener() { return cancelButtonListener; }
	public void setCancelButtonListener(View.OnClickListener pListener) { cancelButtonListener = pListener; }
}
