/*
 * Builds each payment dialog in code as a vertical padded column of views wrapped in a ScrollView.
 * The create methods pick fields from their DialogParams subtype and pass them to small helpers:
 * column and row make layouts, text, link, button and addImage make the pieces, and addHeader adds
 * the title row. The dialog helper wraps the result in a title-less, non-cancelable Dialog. The
 * session argument is never read; all colours and sizes come from the params or the constants
 * here.
 */
package com.mironix.android.rt.impl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mironix.android.rt.impl.model.MironixSession;

/**
 * Builds the payment dialogs in code from their params: a header row with logo, title and close
 * icon above a coloured separator, then the dialog's content and buttons. Parts whose params are
 * null are left out. No dialog closes on the back key; each has its own buttons.
 */
public class DialogCreator {

	public static final int DIALOG_CONFIRM_BUTTON_COLOR = 0xFF2E8B2E;
	public static final int DIALOG_CANCEL_BUTTON_COLOR = 0xFF8A8A8A;
	private static final int TEXT_COLOR = 0xFF363636;
	private static final int PADDING_DP = 12;

	private DialogCreator() {
	}

	/**
	 * The session is ignored; this always returns the fixed TEXT_COLOR.
	 */
	public static int getTextColor(MironixSession pSession) {
		return TEXT_COLOR;
	}

	public static Dialog createLoadingDialog(Activity pActivity, DialogParams pParams, MironixSession pSession) {
		// The loading dialog has no header, only a spinner next to the message.
		LinearLayout root = column(pActivity);
		root.addView(progressRow(pActivity, pParams.getDialogMessage()));
		return dialog(pActivity, root);
	}

	public static Dialog createProcessingDialog(Activity pActivity, DialogParams pParams, MironixSession pSession) {
		LinearLayout root = column(pActivity);
		// The header has only title and separator; no logo or close icon.
		addHeader(pActivity, root, pParams, null, null, null, null);
		root.addView(progressRow(pActivity, pParams.getDialogMessage()));
		return dialog(pActivity, root);
	}

	/**
	 * With the terms checkbox shown, the confirm button is enabled only while the box is checked.
	 */
	public static Dialog createSendSmsDialog(Activity pActivity, SmsDialogParams pParams, MironixSession pSession) {
		LinearLayout root = column(pActivity);
		addHeader(pActivity, root, pParams, pParams.getShoppingBasketLogo(), null, pParams.getCancelButtonLogo(),
				pParams.getCancelButtonListener());
		addText(pActivity, root, pParams.getSubTitle1(), 16, true);
		if (pParams.getPriceView() != null) {
			root.addView(pParams.getPriceView());
		}
		addText(pActivity, root, pParams.getChargeMessage(), 14, false);
		// The confirm button is built before the checkbox so the checkbox listener can capture it
		// and toggle it.
		final Button confirm = button(pActivity, pParams.getConfirmButtonLabel(), pParams.getConfirmButtonColor(),
				pParams.getConfirmButtonTextColor(), pParams.getConfirmButtonListener());
		if (pParams.isShowTermsCheckBox()) {
			CheckBox checkBox = new CheckBox(pActivity);
			// It starts disabled because the box starts unchecked; without the checkbox, confirm
			// stays enabled.
			confirm.setEnabled(false);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton pButton, boolean pChecked) {
					confirm.setEnabled(pChecked);
				}
			});
			LinearLayout termsRow = row(pActivity);
			termsRow.addView(checkBox);
			// Tapping the text runs the link listener; only the box itself changes the checked
			// state.
			termsRow.addView(link(pActivity, pParams.getCheckBoxHTMLText(), pParams.getCheckBoxTextLinkListener()));
			root.addView(termsRow);
		}
		addText(pActivity, root, pParams.getDialogMessage(), 12, false);
		LinearLayout buttons = row(pActivity);
		// The info button is white with the normal text colour and its drawable on the left.
		Button info = button(pActivity, pParams.getInfoButtonLabel(), Color.WHITE, TEXT_COLOR,
				pParams.getInfoButtonListener());
		info.setCompoundDrawablesWithIntrinsicBounds(pParams.getInfoButtonDrawable(), null, null, null);
		// Both buttons take equal halves of the row.
		buttons.addView(info, weighted());
		buttons.addView(confirm, weighted());
		root.addView(buttons);
		addImage(pActivity, root, pParams.getMironixLogo(), null);
		return dialog(pActivity, root);
	}

	public static Dialog createDoubleConfirmDialog(Activity pActivity, DoubleConfirmDialogParams pParams,
			MironixSession pSession) {
		LinearLayout root = column(pActivity);
		// This header has no close icon, so the two buttons are the only controls.
		addHeader(pActivity, root, pParams, pParams.getShoppingBasketLogo(), null, null, null);
		addText(pActivity, root, pParams.getDialogMessage(), 14, false);
		LinearLayout buttons = row(pActivity);
		buttons.addView(button(pActivity, pParams.getCancelButtonLabel(), pParams.getCancelButtonColor(),
				pParams.getCancelButtonTextColor(), pParams.getCancelButtonListener()), weighted());
		buttons.addView(button(pActivity, pParams.getConfirmButtonLabel(), pParams.getConfirmButtonColor(),
				pParams.getConfirmButtonTextColor(), pParams.getConfirmButtonListener()), weighted());
		root.addView(buttons);
		return dialog(pActivity, root);
	}

	/**
	 * A row of four tab buttons above four pages, of which only the chosen one shows: the purchase
	 * details with the buy button (labelled with the price), the terms and imprint pages with a
	 * link to open them in the browser, and the support texts. The logo links to the provider's
	 * page.
	 */
	public static Dialog createInfoDialog(Activity pActivity, InfoDialogParams pParams, MironixSession pSession) {
		LinearLayout root = column(pActivity);
		addHeader(pActivity, root, pParams, pParams.getMironixLogo(), pParams.getTab1WebViewDetailListener(),
				pParams.getCancelButtonLogo(), pParams.getCancelButtonListener());

		LinearLayout details = column(pActivity);
		addText(pActivity, details, pParams.getTab1Label1Title(), 12, true);
		addText(pActivity, details, pParams.getTab1Label1Message(), 14, false);
		addText(pActivity, details, pParams.getTab1Label2Title(), 12, true);
		addText(pActivity, details, pParams.getTab1Label2Message(), 14, false);
		addText(pActivity, details, pParams.getTab1Label3Title(), 12, true);
		addText(pActivity, details, pParams.getTab1Label3Message(), 14, false);
		addText(pActivity, details, pParams.getTab1Text(), 12, false);
		// The purchase details page shows the same HTML text as the send-SMS dialog's checkbox.
		details.addView(link(pActivity, pParams.getCheckBoxHTMLText(), pParams.getCheckBoxTextLinkListener()));
		// The buy button reuses the third label's message as its label and always uses the fixed
		// confirm colour.
		details.addView(button(pActivity, pParams.getTab1Label3Message(), DIALOG_CONFIRM_BUTTON_COLOR, Color.WHITE,
				pParams.getConfirmButtonListener()));

		LinearLayout support = column(pActivity);
		addImage(pActivity, support, pParams.getSupportLogoDrawable(), null);
		support.addView(link(pActivity, pParams.getSupportMessage1HTML(), pParams.getSupportMessage1LinkListener()));
		support.addView(link(pActivity, pParams.getSupportMessage2HTML(), pParams.getSupportMessage2LinkListener()));

		// Index i of pages, titles and icons belongs to the same tab; the array is final so the
		// tab listeners can capture it.
		final View[] pages = { details, webPage(pActivity, pParams.getTab2Url(), pParams.getTab2WebViewDetailListener()),
				webPage(pActivity, pParams.getTab3Url(), pParams.getTab3WebViewDetailListener()), support };
		String[] titles = { pParams.getTab1Title(), pParams.getTab2Title(), pParams.getTab3Title(), pParams.getTab4Title() };
		Drawable[] icons = { pParams.getTab1Icon(), pParams.getTab2Icon(), pParams.getTab3Icon(), pParams.getTab4Icon() };

		LinearLayout tabs = row(pActivity);
		for (int i = 0; i < pages.length; i++) {
			// Each tab listener captures its own index. Tapping tab 2 shows pages[2], the second
			// web page, and hides pages 0, 1 and 3.
			final int index = i;
			Button tab = button(pActivity, titles[i], Color.WHITE, TEXT_COLOR, new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					for (int j = 0; j < pages.length; j++) {
						pages[j].setVisibility(j == index ? View.VISIBLE : View.GONE);
					}
				}
			});
			tab.setCompoundDrawablesWithIntrinsicBounds(null, icons[i], null, null);
			tabs.addView(tab, weighted());
		}
		root.addView(tabs);
		for (int i = 0; i < pages.length; i++) {
			// Only the details page shows when the dialog opens.
			pages[i].setVisibility(i == 0 ? View.VISIBLE : View.GONE);
			root.addView(pages[i]);
		}
		return dialog(pActivity, root);
	}

	public static Dialog createPaymentDialog(Activity pActivity, PaymentDialogParams pParams, MironixSession pSession) {
		LinearLayout root = column(pActivity);
		addHeader(pActivity, root, pParams, null, null, null, null);
		addImage(pActivity, root, pParams.getIconDrawable(), null);
		addText(pActivity, root, pParams.getSentence1Text(), 16, true);
		addText(pActivity, root, pParams.getSentence2Text(), 14, false);
		addText(pActivity, root, pParams.getSentence3Text(), 14, false);
		// The help row is built only when help text exists; its icon and text run the same
		// listener.
		if (pParams.getHelpTextHTML() != null) {
			LinearLayout help = row(pActivity);
			addImage(pActivity, help, pParams.getHelpIconDrawable(), pParams.getHelpLinkListener());
			help.addView(link(pActivity, pParams.getHelpTextHTML(), pParams.getHelpLinkListener()));
			root.addView(help);
		}
		root.addView(button(pActivity, pParams.getConfirmButtonLabel(), pParams.getConfirmButtonColor(),
				pParams.getConfirmButtonTextColor(), pParams.getConfirmButtonListener()));
		return dialog(pActivity, root);
	}

	private static Dialog dialog(Activity pActivity, View pContent) {
		Dialog dialog = new Dialog(pActivity);
		// Hiding the title must come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The ScrollView lets long content scroll on small screens.
		ScrollView scroll = new ScrollView(pActivity);
		scroll.setBackgroundColor(Color.WHITE);
		scroll.addView(pContent);
		dialog.setContentView(scroll);
		// The back key and taps outside the dialog do not close it.
		dialog.setCancelable(false);
		return dialog;
	}

	private static void addHeader(Activity pActivity, LinearLayout pRoot, DialogParams pParams, Drawable pLogo,
			View.OnClickListener pLogoListener, Drawable pCloseIcon, View.OnClickListener pCloseListener) {
		LinearLayout header = row(pActivity);
		// The logo sits left, the title takes the remaining width, and the close icon sits right;
		// null images are left out.
		addImage(pActivity, header, pLogo, pLogoListener);
		TextView title = text(pActivity, pParams.getDialogTitle(), 18, true);
		header.addView(title, weighted());
		addImage(pActivity, header, pCloseIcon, pCloseListener);
		pRoot.addView(header);
		View separator = new View(pActivity);
		separator.setBackgroundColor(pParams.getTitleSeparatorColor());
		// The height in dp is converted to pixels with a minimum of 1, e.g. 0.3 dp at density 2
		// gives 0.6, cut to 0, raised to 1.
		pRoot.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Math.max(1, dp(pActivity, pParams.getTitleSeparatorHeight()))));
	}

	private static View progressRow(Activity pActivity, String pMessage) {
		LinearLayout row = row(pActivity);
		row.addView(new ProgressBar(pActivity));
		row.addView(text(pActivity, pMessage, 16, false));
		return row;
	}

	/**
	 * The WebView is 240 dp tall and starts loading when the dialog is built, even while its tab
	 * is hidden; below it the URL itself is shown as a link to pListener.
	 */
	private static View webPage(Activity pActivity, String pUrl, View.OnClickListener pDetailListener) {
		LinearLayout page = column(pActivity);
		WebView webView = new WebView(pActivity);
		webView.loadUrl(pUrl);
		page.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(pActivity, 240)));
		page.addView(link(pActivity, pUrl, pDetailListener));
		return page;
	}

	private static LinearLayout column(Activity pActivity) {
		LinearLayout layout = new LinearLayout(pActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Every column has 12 dp padding on all sides, so nested columns add up.
		int padding = dp(pActivity, PADDING_DP);
		layout.setPadding(padding, padding, padding, padding);
		return layout;
	}

	private static LinearLayout row(Activity pActivity) {
		LinearLayout layout = new LinearLayout(pActivity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		return layout;
	}

	private static LinearLayout.LayoutParams weighted() {
		// A zero width with weight 1 makes siblings share the row width equally.
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
	}

	private static TextView text(Activity pActivity, String pText, int pSizeSp, boolean pBold) {
		TextView view = new TextView(pActivity);
		view.setText(pText);
		view.setTextColor(TEXT_COLOR);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, pSizeSp);
		if (pBold) {
			view.setTypeface(null, Typeface.BOLD);
		}
		return view;
	}

	private static void addText(Activity pActivity, LinearLayout pParent, String pText, int pSizeSp, boolean pBold) {
		// Null or empty texts add no view, so missing texts leave no gap.
		if (pText != null && !pText.isEmpty()) {
			pParent.addView(text(pActivity, pText, pSizeSp, pBold));
		}
	}

	/** HTML text shown as a link that runs pListener when tapped. */
	private static TextView link(Activity pActivity, String pHtml, View.OnClickListener pListener) {
		TextView view = text(pActivity, null, 14, false);
		// Null HTML shows as an empty link.
		view.setText(Html.fromHtml(pHtml == null ? "" : pHtml));
		view.setTextColor(0xFF0060A0);
		view.setOnClickListener(pListener);
		return view;
	}

	private static void addImage(Activity pActivity, LinearLayout pParent, Drawable pImage,
			View.OnClickListener pListener) {
		// A null image adds nothing, and its listener is then ignored.
		if (pImage != null) {
			ImageView view = new ImageView(pActivity);
			view.setImageDrawable(pImage);
			if (pListener != null) {
				view.setOnClickListener(pListener);
			}
			pParent.addView(view);
		}
	}

	private static Button button(Activity pActivity, String pLabel, int pColor, int pTextColor,
			View.OnClickListener pListener) {
		Button button = new Button(pActivity);
		button.setText(pLabel);
		button.setBackgroundColor(pColor);
		button.setTextColor(pTextColor);
		button.setOnClickListener(pListener);
		return button;
	}

	private static int dp(Activity pActivity, float pDp) {
		// The result is cut toward zero, e.g. 12 dp at density 1.5 is 18 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDp,
				pActivity.getResources().getDisplayMetrics());
	}
}
