/*
 * Runs a background loop that waits for a PrineViaProCallback and then sends stored order reports
 * to the server through ReportTask. handleOrders sorts the returned items into success and error
 * lists, removes their records from RecordManager and saves it, and posts each list to the
 * handler. The handler calls the callback on the thread that created the service and then notifies
 * the pay server of each success. Binding starts the loop and unbinding stops it, and no report is
 * sent until setPayCallback has been called.
 */
package com.prinevia.paysdk.pay;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.prinevia.paysdk.utils.DebugUtils;
import com.prinevia.sdk.PayServerNotifier;
import com.prinevia.sdk.OrderNotifier;
import com.prinevia.sdk.OrderNotifyParam;
import com.prinevia.sdk.OrderReport;
import com.prinevia.sdk.NotifyRequest;
import com.prinevia.sdk.NotifyResponse;
import com.prinevia.sdk.NotifyTask;
import com.prinevia.sdk.ReportRequest;
import com.prinevia.sdk.ReportResponse;
import com.prinevia.sdk.ReportTask;
import com.prinevia.sdk.RecordManager;
import com.prinevia.sdk.PayStatus;
import com.prinevia.sdk.NotifyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bound service that polls every 25 seconds. Each poll sends stored order reports to the server
 * and passes the server's results to the PrineViaProCallback.
 */
public class PrineViaService extends Service {
	/**
	 * While null, the polling loop waits in 1-second steps, and handleOrders and the handler do
	 * nothing.
	 */
	private PrineViaProCallback payCallback;
	private final long pollIntervalMillis = 25 * 1000;
	/**
	 * Volatile so the polling thread sees the write made by stopPolling; the loop checks it only
	 * between passes, so it exits after its current sleep ends.
	 */
	private volatile boolean running = false;
	/**
	 * Both codes are compile-time constants, which lets them serve as case labels in
	 * handleMessage.
	 */
	private final int successWhat = 10;
	private final int errorWhat = 12;
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread constructing the
	 * service, and the callbacks run there rather than on the polling or task threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case successWhat:
				if (payCallback != null) {
					List<PrineViaOrder> successList = (List<PrineViaOrder>) msg.obj;

					payCallback.onPaySuccess(successList);

					// Each order is notified separately and its exception is caught, so one failed
					// notification does not stop the rest; UNKNOWN_ERROR's code is sent alongside
					// the SUCCESS status.
					for (int index = 0; index < successList.size(); index++) {
						try {
							notifyOrderStatus(successList.get(index),PayStatus.SUCCESS,PrineVia.ErrorCode.UNKNOWN_ERROR);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case errorWhat:
				if (payCallback != null) {
					payCallback.onPayError((List<PrineViaOrder>) msg.obj);
				}
				break;
			}
		}
	};

	public class LocalBinder extends Binder {
		public PrineViaService getService() {
			return PrineViaService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LocalBinder binder = new LocalBinder();
		// Only a bind made while the loop is stopped starts a thread; a bind while it is running
		// just returns a new binder.
		if (!running) {
			running = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (running) {
						// wait until a callback has been set before reporting orders
						if (payCallback == null) {
							try {
								Thread.sleep(1 * 1000);
								continue;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						try {
							// Any exception from the report or the flush is caught, so the loop
							// keeps running and tries again on the next pass.
							syncPendingOrders();
							RecordManager.getInstance(PrineViaService.this).flush();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							Thread.sleep(pollIntervalMillis);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
		return binder;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		RecordManager.getInstance(this).setEnabled(true);
		RecordManager.getInstance(this).getOrderReports();
	}

	/**
	 * Sends the status for the order's prineviaOrderId through NotifyTask. If sending fails, a
	 * SUCCESS or ERROR status is saved through OrderNotifier and any other status is dropped.
	 */
	private void notifyOrderStatus(final PrineViaOrder order, final PayStatus payStatus, PrineVia.ErrorCode errorCode) {
		DebugUtils.v(PayServerNotifier.class.getName(), "notifyPayServer(" + payStatus.toString() + ") PayOrderId=" + order.getPrineViaOrderId());

		final NotifyRequest request = new NotifyRequest(order.getPrineViaOrderId(), payStatus, errorCode.getErrorCode());
		new NotifyTask(getApplicationContext()) {
			@Override
			protected void onStart() {
				super.onStart();
			};

			@Override
			protected void onSuccess(NotifyResponse response) {
				super.onSuccess(response);
			}

			@Override
			protected void onError(NotifyError error) {
				super.onError(error);
				PayStatus status = this.request.getStatus();
				if (status == PayStatus.SUCCESS || status == PayStatus.ERROR) {
					new OrderNotifier(getContext()).save(new OrderNotifyParam(order.getPrineViaOrderId(), status, this.request.getErrorCode()));
				}
			}
		}.execute(request);
	}

	private void syncPendingOrders() {
		Map<String, OrderReport> chargeUpOrders = RecordManager.getInstance(this).getOrderReports();
		// Nothing is sent when there are no stored reports, and the reply reaches handleOrders
		// only when both it and its data are non-null.
		if (chargeUpOrders != null && chargeUpOrders.size() > 0) {
			ReportRequest reportRequest = new ReportRequest(chargeUpOrders);
			new ReportTask(this) {
				@Override
				protected void onStart() {
					super.onStart();
				};

				@Override
				protected void onSuccess(ReportResponse response) {
					super.onSuccess(response);

					if (response != null) {
						try {
							if (response.getData() != null) {
								List<ReportResponse.ReportItem> resultList = response.getData().getItems();
								handleOrders(resultList);
							}
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				}

				@Override
				protected void onError(NotifyError error) {
					super.onError(error);
				}
			}.execute(reportRequest);
		}
	}
	

	public void handleOrders(List<ReportResponse.ReportItem> list) {
		if (list != null && list.size() > 0) {
			if (payCallback != null) {
				List<PrineViaOrder> successList = new ArrayList<PrineViaOrder>();
				List<PrineViaOrder> errorList = new ArrayList<PrineViaOrder>();
				for (int index = 0; index < list.size(); index++) {
					ReportResponse.ReportItem item = list.get(index);
					PrineViaOrder prineviaOrder = new PrineViaOrder();
					prineviaOrder.setAmount(item.getAmount());
					prineviaOrder.setChannelName(item.getChannelName());
					prineviaOrder.setCountry(item.getCountry());
					prineviaOrder.setCurrency(item.getCurrency());
					prineviaOrder.setPrineViaOrderId(item.getPrineviaOrderId());
					prineviaOrder.setOrderId(item.getOrderId());
					prineviaOrder.setProductName(item.getProductName());
					prineviaOrder.setCategoryType(item.getCategoryType());
					prineviaOrder.setItemValue(item.getItemValue());
					// Channel type 2 counts as success and 1 as error, and any other value is
					// skipped. For types 2, 1 and 3, one order goes into each list and the third
					// is not removed from RecordManager, so it is reported again on the next poll.
					if (item.getChannelType() == 2) {
						successList.add(prineviaOrder);
					}else if(item.getChannelType() == 1){
						errorList.add(prineviaOrder);
					}
				}

				if (successList.size() > 0) {
					Message msg = new Message();
					msg.what = successWhat;
					msg.obj = successList;
					// The list is posted before its ids are removed from RecordManager, and the
					// handler reads it later on its own thread, so the list must not be changed
					// after sending.
					handler.sendMessage(msg);
					
					if (payCallback != null) {
						for (int index = 0; index < successList.size(); index++) {
	
							RecordManager.getInstance(PrineViaService.this).remove(successList.get(index).getPrineViaOrderId());
						}
					}
				}
				
				if (errorList.size() > 0) {
					Message msg = new Message();
					msg.what = errorWhat;
					msg.obj = errorList;
					handler.sendMessage(msg);
					
					if (payCallback != null) {
						for (int index = 0; index < errorList.size(); index++) {
							RecordManager.getInstance(PrineViaService.this).remove(errorList.get(index).getPrineViaOrderId());
						}
					}
				}
				
				
				// Persists the removals made above in a single save once both lists are processed.
				RecordManager.getInstance(this).save();
			}
		}
	}
	
	public void setPayCallback(PrineViaProCallback callback){
		payCallback = callback;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Stops the loop and RecordManager together; the loop thread may still finish its current
		// sleep and pass.
		stopPolling();
		RecordManager.getInstance(this).stop();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void stopPolling() {
		running = false;
	}
}
