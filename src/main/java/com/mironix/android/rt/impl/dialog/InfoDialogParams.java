/*
 * Adds the fields of the info dialog's four tabs. The tabs are, in order, purchase details, two
 * web pages and support; titles and icons make up the tab buttons. DialogCreator builds all four
 * pages at once and shows one at a time.
 */
package com.mironix.android.rt.impl.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The info dialog's four tabs: purchase details, terms page, imprint page and support.
 */
public class InfoDialogParams extends DialogParams {

	/**
	 * Tab titles are button labels, with the matching icon drawn above them.
	 */
	private String tab1Title;
	private Drawable tab1Icon;
	/**
	 * The details page shows three title and message pairs, titles small and bold, then tab1Text.
	 * Null or empty entries are left out.
	 */
	private String tab1Label1Title;
	private String tab1Label1Message;
	private String tab1Label2Title;
	private String tab1Label2Message;
	private String tab1Label3Title;
	/**
	 * Also used as the label of the buy button on the details page.
	 */
	private String tab1Label3Message;
	private String tab1Text;
	/**
	 * Runs when the header logo is tapped, not from the details page.
	 */
	private View.OnClickListener tab1WebViewDetailListener;
	private String tab2Title;
	private Drawable tab2Icon;
	/**
	 * Loaded into the second page's WebView and also shown below it as the link text.
	 */
	private String tab2Url;
	/**
	 * Runs when the URL link below the second page's WebView is tapped.
	 */
	private View.OnClickListener tab2WebViewDetailListener;
	private String tab3Title;
	private Drawable tab3Icon;
	/**
	 * Loaded into the third page's WebView and also shown below it as the link text.
	 */
	private String tab3Url;
	/**
	 * Runs when the URL link below the third page's WebView is tapped.
	 */
	private View.OnClickListener tab3WebViewDetailListener;
	private String tab4Title;
	private Drawable tab4Icon;
	/**
	 * Shown at the top of the support page; null leaves it out.
	 */
	private Drawable supportLogoDrawable;
	/**
	 * Shown as HTML links on the support page, each running its own listener; null HTML shows an
	 * empty link.
	 */
	private String supportMessage1HTML;
	private View.OnClickListener supportMessage1LinkListener;
	private String supportMessage2HTML;
	private View.OnClickListener supportMessage2LinkListener;

	public String getTab1Title() { return tab1Title; }
	public void setTab1Title(String pTitle) { tab1Title = pTitle; }
	public Drawable getTab1Icon() { return tab1Icon; }
	public void setTab1Icon(Drawable pIcon) { tab1Icon = pIcon; }
	public String getTab1Label1Title() { return tab1Label1Title; }
	public void setTab1Label1Title(String pText) { tab1Label1Title = pText; }
	public String getTab1Label1Message() { return tab1Label1Message; }
	public void setTab1Label1Message(String pText) { tab1Label1Message = pText; }
	public String getTab1Label2Title() { return tab1Label2Title; }
	public void setTab1Label2Title(String pText) { tab1Label2Title = pText; }
	public String getTab1Label2Message() { return tab1Label2Message; }
	public void setTab1Label2Message(String pText) { tab1Label2Message = pText; }
	public String getTab1Label3Title() { return tab1Label3Title; }
	public void setTab1Label3Title(String pText) { tab1Label3Title = pText; }
	public String getTab1Label3Message() { return tab1Label3Message; }
	public void setTab1Label3Message(String pText) { tab1Label3Message = pText; }
	public String getTab1Text() { return tab1Text; }
	public void setTab1Text(String pText) { tab1Text = pText; }
	public View.OnClickListener getTab1WebViewDetailListener() { return tab1WebViewDetailListener; }
	public void setTab1WebViewDetailListener(View.OnClickListener pListener) { tab1WebViewDetailListener = pListener; }
	public String getTab2Title() { return tab2Title; }
	public void setTab2Title(String pTitle) { tab2Title = pTitle; }
	public Drawable getTab2Icon() { return tab2Icon; }
	public void setTab2Icon(Drawable pIcon) { tab2Icon = pIcon; }
	public String getTab2Url() { return tab2Url; }
	public void setTab2Url(String pUrl) { tab2Url = pUrl; }
	public View.OnClickListener getTab2WebViewDetailListener() { return tab2WebViewDetailListener; }
	public void setTab2WebViewDetailListener(View.OnClickListener pListener) { tab2WebViewDetailListener = pListener; }
	public String getTab3Title() { return tab3Title; }
	public void setTab3Title(String pTitle) { tab3Title = pTitle; }
	public Drawable getTab3Icon() { return tab3Icon; }
	public void setTab3Icon(Drawable pIcon) { tab3Icon = pIcon; }
	public String getTab3Url() { return tab3Url; }
	public void setTab3Url(String pUrl) { tab3Url = pUrl; }
	public View.OnClickListener getTab3WebViewDetailListener() { return tab3WebViewDetailListener; }
	public void setTab3WebViewDetailListener(View.OnClickListener pListener) { tab3WebViewDetailListener = pListener; }
	public String getTab4Title() { return tab4Title; }
	public void setTab4Title(String pTitle) { tab4Title = pTitle; }
	public Drawable getTab4Icon() { return tab4Icon; }
	public void setTab4Icon(Drawable pIcon) { tab4Icon = pIcon; }
	public Drawable getSupportLogoDrawable() { return supportLogoDrawable; }
	public void setSupportLogoDrawable(Drawable pDrawable) { supportLogoDrawable = pDrawable; }
	public String getSupportMessage1HTML() { return supportMessage1HTML; }
	public void setSupportMessage1HTML(String pHtml) { supportMessage1HTML = pHtml; }
	public View.OnClickListener getSupportMessage1LinkListener() { return supportMessage1LinkListener; }
	public void setSupportMessage1LinkListener(View.OnClickListener pListener) { supportMessage1LinkListener = pListener; }
	public String getSupportMessage2HTML() { return supportMessage2HTML; }
	public void setSupportMessage2HTML(String pHtml) { supportMessage2HTML = pHtml; }
	public View.OnClickListener getSupportMessage2LinkListener() { return supportMessage2LinkListener; }
	public void setSupportMessage2LinkListener(View.OnClickListener pListener) { supportMessage2LinkListener = pListener; }
}
