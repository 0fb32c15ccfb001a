/*
 * Holds the content of a payment dialog on top of the DialogParams base: three lines of text, an
 * icon, and a help section made of HTML text, a click listener for its link and its own icon. Each
 * field is read and written only through a plain getter and setter pair with no checks. A value
 * therefore stays null until its setter is called, and every caller must be ready for null.
 */
package com.mironix.android.rt.impl.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

public class PaymentDialogParams extends DialogParams {

	private String sentence1Text;
	private String sentence2Text;
	private String sentence3Text;
	private Drawable iconDrawable;
	private String helpTextHTML;
	/**
	 * The listener is stored exactly as given, and nothing in this class attaches it to a view.
	 */
	private View.OnClickListener helpLinkListener;
	private Drawable helpIconDrawable;

	public String getSentence1Text() {
		return this.sentence1Text;
	}

	public void setSentence1Text(String pSentence1Text) {
		this.sentence1Text = pSentence1Text;
	}

	public String getSentence2Text() {
		return this.sentence2Text;
	}

	public void setSentence2Text(String pSentence2Text) {
		this.sentence2Text = pSentence2Text;
	}

	public String getSentence3Text() {
		return this.sentence3Text;
	}

	public void setSentence3Text(String pSentence3Text) {
		this.sentence3Text = pSentence3Text;
	}

	public Drawable getIconDrawable() {
		return this.iconDrawable;
	}

	public void setIconDrawable(Drawable pIconDrawable) {
		this.iconDrawable = pIconDrawable;
	}

	public String getHelpTextHTML() {
		return this.helpTextHTML;
	}

	public void setHelpTextHTML(String pHelpTextHTML) {
		this.helpTextHTML = pHelpTextHTML;
	}

	public View.OnClickListener getHelpLinkListener() {
		return this.helpLinkListener;
	}

	public void setHelpLinkListener(View.OnClickListener pHelpLinkListener) {
		this.helpLinkListener = pHelpLinkListener;
	}

	public Drawable getHelpIconDrawable() {
		return this.helpIconDrawable;
	}

	public void setHelpIconDrawable(Drawable pHelpIconDrawable) {
		this.helpIconDrawable = pHelpIconDrawable;
	}
}
