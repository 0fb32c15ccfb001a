/*
 * Shows the item, the user's name when it is known, and the payment channels; the host's click
 * listener reacts to a choice. For a card channel the host calls startPayment, which builds the
 * order that the success callback delivers and puts a card form in place of the list. Pressing pay
 * sends the card in a notify request and repeats it until the server reports the order paid or
 * failed, or the retries run out. Every ending is reported to the server, and a report that fails
 * is kept for later.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinevia.paysdk.channel.mironix.PrineViaActivity.OrderStatus;
import com.prinevia.paysdk.http.bean.ProductJson;
import com.prinevia.paysdk.pay.PrineVia;
import com.prinevia.paysdk.pay.PrineVia.ErrorCode;
import com.prinevia.paysdk.pay.PrineViaOrder;
import com.prinevia.paysdk.user.UserInfo;

import java.util.List;

/**
 * The pay dialog: the item, its payment channels (each row carries its ProductJson as tag), a
 * progress line, and for the card channels the card form. A card payment is answered by the pay
 * server's status polling; the order it returns carries the amount the card paid.
 */
public class PayDialog extends Dialog {
	/**
	 * Retries after the first request, so one payment sends at most 6 notify requests.
	 */
	private static final int MAX_POLLS = 5;
	/**
	 * Milliseconds between requests; 5 retries add 15 seconds of waiting on top of the requests
	 * themselves.
	 */
	private static final long POLL_DELAY = 3000;

	protected final Activity activity;
	private final LinearLayout root;
	private final AbsListView channels;
	private final View progress;
	private final TextView progressText;
	private View cardForm;
	/**
	 * Created with the dialog, so the delayed polls run on the looper of the thread that built it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Set by startPayment and read by the polling and finishing steps; the notify calls in those
	 * steps use these fields, so startPayment must run before pay is pressed.
	 */
	private ProductItem item;
	private ProductJson product;
	private String orderId;
	private PrineViaOrder order;
	private int pollCount;

	protected PayDialog(Activity activity, ProductItem item, List<ProductJson> products, UserInfo userInfo,
			AbsListView channels, AdapterView.OnItemClickListener listener) {
		super(activity);
		this.activity = activity;
		this.channels = channels;
		if (activity instanceof DialogInterface.OnCancelListener)
			setOnCancelListener((DialogInterface.OnCancelListener) activity);
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(24, 24, 24, 24);
		addText(item.getProductName() + "  " + item.getPrice() + " " + item.getCurrency());
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getServiceUserName()))
			addText(userInfo.getServiceUserName());
		// Resource id 0 is never inflated because getView builds its own rows; each row's tag is
		// its ProductJson, so the click listener can tell which channel was picked.
		channels.setAdapter(new ArrayAdapter<ProductJson>(activity, 0, products) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
				row.setPadding(16, 24, 16, 24);
				row.setText(getItem(position).getChannelName());
				row.setTag(getItem(position));
				return row;
			}
		});
		channels.setOnItemClickListener(listener);
		root.addView(channels);
		LinearLayout progressRow = new LinearLayout(activity);
		progressRow.addView(new ProgressBar(activity));
		progressText = new TextView(activity);
		progressRow.addView(progressText);
		progressRow.setVisibility(View.GONE);
		progress = progressRow;
		root.addView(progress);
		setContentView(root);
	}

	private void addText(String text) {
		TextView view = new TextView(activity);
		view.setText(text);
		root.addView(view);
	}

	public void showProgress(String message) {
		channels.setVisibility(View.GONE);
		if (cardForm != null)
			cardForm.setVisibility(View.GONE);
		progressText.setText(message);
		progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the card form from the layout rather than hiding it, so the next startPayment builds
	 * fresh, empty fields.
	 */
	private void showChannels() {
		progress.setVisibility(View.GONE);
		if (cardForm != null)
			root.removeView(cardForm);
		cardForm = null;
		channels.setVisibility(View.VISIBLE);
	}

	/**
	 * Pays a card channel inside the dialog: the user enters the card, the pay server is asked for
	 * the order's status until it is paid, failed or the polls run out.
	 */
	public void startPayment(int channelType, ProductItem item, ProductJson product, String serverOrderId,
			String clientOrderId) {
		this.item = item;
		this.product = product;
		this.orderId = serverOrderId;
		order = new PrineViaOrder();
		// The price must parse as a number; otherwise Double.valueOf throws NumberFormatException
		// before the form is built.
		order.setAmount(Double.valueOf(item.getPrice()));
		order.setChannelName(product.getChannelName());
		order.setCountry(item.getCountry());
		order.setCurrency(item.getCurrency());
		order.setPrineViaOrderId(serverOrderId);
		order.setOrderId(clientOrderId);
		order.setProductName(item.getProductName());
		order.setItemValue(item.getItemValue());
		order.setCategoryType(new CategoryLoader(activity).getCategory(item.getCategoryId()).getCategoryType());

		// showChannels clears any earlier form and the progress line; the list is then hidden so
		// that only the new form shows.
		showChannels();
		channels.setVisibility(View.GONE);
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText number = new EditText(activity);
		number.setHint(ResourceUtils.getString(activity, "com_mobogenie_paysdk_card_number"));
		final EditText pin = new EditText(activity);
		pin.setHint(ResourceUtils.getString(activity, "com_mobogenie_paysdk_card_pin"));
		pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		Button pay = new Button(activity);
		pay.setText(ResourceUtils.getString(activity, "com_mobogenie_paysdk_pay"));
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card travels in an INPROGRESS request carrying UNKNOWN_ERROR's code, and the
				// same request object is sent again on every retry.
				NotifyRequest request = new NotifyRequest(orderId, PayStatus.INPROGRESS,
						ErrorCode.UNKNOWN_ERROR.getErrorCode());
				request.setCard(number.getText().toString(), pin.getText().toString());
				showProgress(ResourceUtils.getString(activity, "com_mobogenie_paysdk_in_progress"));
				// Resetting the count gives each press of pay its full set of retries.
				pollCount = 0;
				poll(request);
			}
		});
		form.addView(number);
		form.addView(pin);
		form.addView(pay);
		cardForm = form;
		// Placed right after the channel list and before the progress line.
		root.addView(form, 1 + root.indexOfChild(channels));
	}

	private void poll(final NotifyRequest request) {
		new NotifyTask(activity) {
			@Override
			protected void onSuccess(NotifyResponse response) {
				// Only a final status ends polling; any other status, and any failed request, goes
				// to pollAgain.
				if (response.getOrderStatus() == OrderStatus.ORDERSTATUE_ONNOTIFY_SUCCESS)
					finishSuccess(response.getAmount());
				else if (response.getOrderStatus() == OrderStatus.ORDERSTATUE_ONNOTIFY_ERROR)
					finishWithError(ErrorCode.PAYMENT_FAILED);
				else
					pollAgain(request);
			}

			@Override
			protected void onError(NotifyError error) {
				pollAgain(request);
			}
		}.execute(request);
	}

	private void pollAgain(final NotifyRequest request) {
		// Trace: if the first answer is not final, the count goes from 0 to 1 and a retry runs 3 s
		// later; the fifth retry raises the count to 5, and if that sixth answer is still not
		// final the payment ends with PAYMENT_TIMEOUT.
		if (pollCount < MAX_POLLS) {
			pollCount++;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					poll(request);
				}
			}, POLL_DELAY);
		} else {
			finishWithError(ErrorCode.PAYMENT_TIMEOUT);
		}
	}

	/**
	 * Order matters: the card amount goes into the order before it reaches the payment callback,
	 * and success is reported to the server before the dialog and activity close.
	 */
	private void finishSuccess(String cardAmount) {
		order.setCard(true);
		order.setCardAmount(cardAmount);
		Intent data = new Intent();
		data.putExtra("o", order);
		PrineVia.getInstance().ensurePaymentCallback(PrineVia.REQUEST_CODE, PrineVia.RESULT_SUCCESS, data);
		notifyServer(PayStatus.SUCCESS, ErrorCode.UNKNOWN_ERROR);
		dismiss();
		activity.finish();
	}

	/**
	 * After reporting the failure, the channel list comes back so the user can pick again, and the
	 * activity hears of the error when it implements ChannelFragment.ErrorListener.
	 */
	private void finishWithError(ErrorCode ec) {
		notifyServer(PayStatus.ERROR, ec);
		showChannels();
		if (activity instanceof ChannelFragment.ErrorListener)
			((ChannelFragment.ErrorListener) activity).onPaymentError(ec);
	}

	/** Tells the pay server the end of the payment; one that fails is kept and reported later. */
	private void notifyServer(final PayStatus status, ErrorCode ec) {
		// Only a failed request leaves a trace: OrderNotifier keeps the parameters for resending,
		// and RecordManager gets an OrderReport with report state "0".
		final OrderNotifyParam param = new OrderNotifyParam(orderId, status, ec.getErrorCode());
		new NotifyTask(activity) {
			@Override
			protected void onError(NotifyError error) {
				new OrderNotifier(getContext()).save(param);
				RecordManager.getInstance(getContext()).addReport(new OrderReport(orderId, product.getChannelName(),
						item.getCountry(), "0", item.getProductName(), item.getPrice(), item.getCurrency()));
			}
		}.execute(param.toRequest());
	}
}
