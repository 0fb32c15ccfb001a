/*
 * Runs a payment through a hosted web page inside a WebView and then polls the server for the
 * order's outcome. onCreate builds a PrineViaOrder from the fragment arguments, and
 * onActivityCreated wires the views, configures the WebView and loads the dispatch URL built from
 * the item and product. When page script calls Android.showToast, or the user presses back,
 * setRetryPolicy stores a retry limit and delay and posts message 1 to the handler. For a client
 * game that starts a polling loop (message 0, then notifyServer, then scheduleRetry); a server
 * game ends at once with a pending result. The loop ends in finishSuccess, finishWithError, or a
 * PAYMENT_TIMEOUT error once the retries run out.
 */
package com.prinevia.paysdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevia.paysdk.channel.mironix.PrineViaActivity;
import com.prinevia.paysdk.http.bean.CategoryJson;
import com.prinevia.paysdk.http.bean.ProductJson;
import com.prinevia.paysdk.pay.PrineVia;
import com.prinevia.paysdk.pay.PrineViaOrder;
import com.prinevia.paysdk.user.GameType;
import com.prinevia.paysdk.utils.DebugUtils;
import com.prinevia.sdk.CategoryLoader;
import com.prinevia.sdk.OrderReport;
import com.prinevia.sdk.OrderNotifyParam;
import com.prinevia.sdk.OrderNotifier;
import com.prinevia.sdk.ProductItem;
import com.prinevia.sdk.NotifyRequest;
import com.prinevia.sdk.NotifyResponse;
import com.prinevia.sdk.NotifyTask;
import com.prinevia.sdk.RecordManager;
import com.prinevia.sdk.PayStatus;
import com.prinevia.sdk.ChannelFragment;
import com.prinevia.sdk.AppConfig;
import com.prinevia.sdk.ResourceUtils;
import com.prinevia.sdk.NotifyError;

/**
 * 处理通过网页页面进行跳转的支付
 *
 */

public class WebPagePaymentUI extends ChannelFragment{

    /**
     * Used only as the log tag in notifyServer.
     */
    private static final String  TAG                 = WebPagePaymentUI.class.getName();
    private WebView webView;

    /**
     * 渠道类型
     */
    private int channelType = -1;
    /**
     * 当前正在处理的支付条目
     */
    private ProductItem item;
    private ProductJson product;
    /**
     * Built once in onCreate and handed under the extra "o" to the payment callback by
     * finishSuccess and finishPending.
     */
    private PrineViaOrder order;
    /**
     * Server-issued order id: it is sent in the page URL and is the key of every status
     * notification. It is kept apart from the caller's own id, which is stored with setOrderId.
     */
    private String orderId;

    /**
     * Loading overlay views, assigned in initViews and toggled only by showLoading and
     * hideLoading.
     */
    private AnimationDrawable loginAnimation;
    private ImageView loginIconView;
    private View loginParent;
    private TextView loginStateText;


    private View rootView;

    /**
     * Counts the delayed polls already scheduled in the current round. Message 1 resets it to 0,
     * and scheduleRetry compares it against retryLimit.
     */
    private int retryCount = 0;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the fragment, and all polling and finishing runs there. Message 0 is one poll;
     * message 1 is the entry point once the page or the back key ends the web step.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // One poll: shows the overlay, then sends an INPROGRESS notification whose
                // callback either finishes or schedules the next message 0.
                case 0:
                    // 显示前台登陆过程提示Loading
                    showLoading();
                    loginStateText.setText(ResourceUtils.getString(activity,"com_mobogenie_paysdk_in_progress"));
                    // 非阻塞上报
                    notifyServer(PayStatus.INPROGRESS,
                            PrineVia.ErrorCode.UNKNOWN_ERROR);
                    break;

                // Posted only by setRetryPolicy. The WebView is hidden in both branches, so the
                // page can't be used again while the result is settled.
                case 1:
                    webView.setVisibility(View.GONE);
                    if(AppConfig.getInstance(activity).getGameType() == GameType.CLIENT_GAME) {
                        // Resetting here gives each round the full retryLimit. For example, with a
                        // limit of 5 there is the first poll plus up to five retries, six
                        // notifications in all.
                        retryCount = 0;
                        handler.sendEmptyMessage(0);
                    }else {
                        finishPending(); // for SERVER_GAME,end payment wall directly
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // item, product and orderId are read with no null checks, so the caller must supply them;
        // a missing one fails with an exception in the lines below.
        item = (ProductItem) getArguments().getSerializable("item");
        channelType = getArguments().getInt("channelType");
        product = (ProductJson) getArguments().getSerializable("product");
        orderId = getArguments().getString("orderId");
        order = new PrineViaOrder();
        // Double.valueOf parses the price string, so a non-numeric price throws
        // NumberFormatException. The same raw string is later sent in the URL.
        order.setAmount(Double.valueOf(item.getPrice()));
        order.setChannelName(product.getChannelName());
        order.setCountry(item.getCountry());
        order.setCurrency(item.getCurrency());
        order.setPrineViaOrderId(orderId);
        order.setOrderId(getArguments().getString("client_orderId"));
        order.setProductName(item.getProductName());
        order.setItemValue(item.getItemValue());
        String categoryId = item.getCategoryId();
        // The category type comes from a local lookup by the item's category id; the result is
        // dereferenced on the next line without a check.
        CategoryJson categoryJson = new CategoryLoader(activity).getCategory(categoryId);
        order.setCategoryType(categoryJson.getCategoryType());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initViews must assign webView and the overlay views before setupWebView
        // configures it and loadPaymentUrl starts the first load.
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupWebView();
        loadPaymentUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not applied. rootView
        // is kept for initViews, which runs later in onActivityCreated.
        rootView = inflater.inflate(ResourceUtils.getLayoutId(activity,"com_mobogenie_paysdk_layout_paymentwall"),
                null);
        return rootView;
    }

    private void initViews(){
        loginParent = rootView.findViewById(ResourceUtils.getId(activity,"com_mobogenie_paysdk_auto_login_parent"));
        // The overlay starts hidden; showLoading and hideLoading check this visibility so they
        // don't restart the enter animation or hide twice.
        loginParent.setVisibility(View.GONE);
        loginIconView = (ImageView) rootView.findViewById(ResourceUtils.getId(activity,"com_mobogenie_paysdk_auto_login_icon"));
        // The icon's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        loginAnimation = (AnimationDrawable) loginIconView.getBackground();
        loginStateText = (TextView) rootView.findViewById(ResourceUtils.getId(activity,"com_mobogenie_paysdk_auto_login_state"));

        webView = (WebView) rootView.findViewById(ResourceUtils.getId(activity,"com_mobogenie_paysdk_paymentwall_webview"));
        webView.setVisibility(View.VISIBLE);
    }

    private void setupWebView(){
        // WebView的相关设置
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        // JavaScript must be on for page script to reach the bridge registered below.
        settings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Exposes WebAppInterface under the name "Android", so page script calls
        // Android.showToast() to signal that the user is done on the page.
        webView.addJavascriptInterface(new WebAppInterface(activity), "Android");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                handler.cancel(); // Reject pages with invalid SSL certificates
            };

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page load shows the progress dialog, and the matching onPageFinished hides
                // it.
                onLoadPageStarted();
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onLoadPageFinished();
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * 页面开始加载的回调
     */
    private void onLoadPageStarted(){
        showProgressDialog();
    }

    /**
     * 页面加载结束的回调
     */
    private void onLoadPageFinished(){
        hideProgressDialog();
    }

    private void loadPaymentUrl(){
        Uri.Builder builder = new Uri.Builder();
        // The switch has only a default branch, so every channelType builds the same dispatch URL.
        switch (channelType) {
            default:{
                // 获取mo付参数
                builder.appendQueryParameter("channelId", product.getChannelId());
                builder.appendQueryParameter("price", item.getPrice());
                // The language and style values are fixed, whatever the device locale.
                builder.appendQueryParameter("language", "en");
                builder.appendQueryParameter("countryCode", item.getCountry());
                // orderId links the page's transaction to the id that notifyServer later polls.
                builder.appendQueryParameter("orderId", orderId);
                builder.appendQueryParameter("style","android");
                builder.appendQueryParameter("currency", item.getCurrency());
                builder.appendQueryParameter("productName", item.getProductName());
                builder.appendQueryParameter("other", "{\"buttonId\":BUTTON_ID_PLACEHOLDER}");

                // 最终url
                String url = "https://api.payment.example/channel/dispatch.htm" + builder.toString();
                webView.loadUrl(url);
                break;
            }
        }

    }



    /**
     * 向服务器上报订单状态
     */
    private void notifyServer(final PayStatus status, final PrineVia.ErrorCode ec) {
        // Fire-and-forget: the NotifyTask runs on its own, and only its callbacks act on the
        // result.
        DebugUtils.v(TAG, "notifyPayServer("   + status.toString() + ") PayOrderId=" + orderId);
        // The error code is sent as its number. Callers reporting INPROGRESS or SUCCESS pass
        // UNKNOWN_ERROR.
        NotifyRequest request = new NotifyRequest(orderId, status, ec.getErrorCode());
        NotifyTask task = new NotifyTask(activity) {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(NotifyResponse response) {
                super.onSuccess(response);
                // Only INPROGRESS polls drive the flow. Responses to the SUCCESS and ERROR reports
                // sent by the finish methods are ignored, so those methods don't trigger
                // themselves again.
                if (this.request.getStatus() == PayStatus.INPROGRESS) {
                    if (response.getOrderStatus() == PrineViaActivity.OrderStatus.ORDERSTATUE_ONNOTIFY_SUCCESS) {
                        // Drops any queued poll so a delayed message 0 can't fire after the result
                        // is settled.
                        handler.removeMessages(0);
                        finishSuccess();
                    } else if (response.getOrderStatus() == PrineViaActivity.OrderStatus.ORDERSTATUE_ONNOTIFY_ERROR) {
                        handler.removeMessages(0);
                        finishWithError(PrineVia.ErrorCode.PAYMENT_FAILED);
                    } else {
                        // Any other status, meaning still pending, counts as an attempt against
                        // the retry budget.
                        scheduleRetry();
                    }
                }
            }

            @Override
            protected void onError(NotifyError e) {
                super.onError(e);
                PayStatus payStatus = this.request.getStatus();
                // A final SUCCESS or ERROR report that fails to reach the server is saved through
                // OrderNotifier and recorded as an OrderReport with state "0" and amount "0", so
                // it is kept. A failed INPROGRESS poll just uses up a retry.
                if (payStatus == PayStatus.SUCCESS || payStatus == PayStatus.ERROR) {
                    OrderNotifyParam param = new OrderNotifyParam(orderId, payStatus, this.request.getErrorCode());
                    OrderNotifier orderNotifier = new OrderNotifier(WebPagePaymentUI.this.activity);
                    orderNotifier.save(param);

                    OrderReport report = new OrderReport();
                    report.setReportState("0");
                    report.setChannelName(product.getChannelName());
                    report.setCurrency(item.getCurrency());
                    report.setProductName(item.getProductName());
                    report.setAmount("0");
                    report.setOrderId(orderId);
                    RecordManager.getInstance(WebPagePaymentUI.this.activity).addReport(report);
                } else {
                    scheduleRetry();
                }
            }

        };
        task.execute(request);
    }


    /**
     * Delivers the success callback before sending the SUCCESS notification, then closes the host
     * activity. The result of that notification doesn't change the outcome.
     */
    private void finishSuccess() {
        dismissDialogs();
        Intent intent = new Intent();
        intent.putExtra("o", order);
        PrineVia.getInstance().ensurePaymentCallback(PrineVia.REQUEST_CODE, PrineVia.RESULT_SUCCESS, intent);
        // for notify
        notifyServer(PayStatus.SUCCESS, PrineVia.ErrorCode.UNKNOWN_ERROR);
        activity.finish();
    }

    private void finishPending() {
        dismissDialogs();
        Intent intent = new Intent();
        intent.putExtra("o", order);
        PrineVia.getInstance().ensurePaymentCallback(PrineVia.REQUEST_CODE, PrineVia.RESULT_INPROGRESS, intent);
        activity.finish();
    }

    /**
     * Unlike the other finish paths, this leaves the activity open: it reports ERROR, hides the
     * overlay and passes the code to errorListener when one is set.
     */
    private void finishWithError(PrineVia.ErrorCode ec) {
        dismissDialogs();
        notifyServer(PayStatus.ERROR, ec);
        hideLoading();
        if (errorListener != null) {
            errorListener.onPaymentError(ec);
        }
    }

    /**
     * retryCount <= retryLimit - 1 is the same as retryCount < retryLimit. With setRetryPolicy(5,
     * 3000) a round allows five retries 3 s apart before PAYMENT_TIMEOUT. With (1, 1) it allows
     * one retry after 1 ms, so two polls at most.
     */
    private void scheduleRetry(){
        if(retryCount <= retryLimit - 1){
            retryCount++;
            handler.sendEmptyMessageDelayed(0,retryDelay);
        }else{
            handler.removeMessages(0);
            finishWithError(PrineVia.ErrorCode.PAYMENT_TIMEOUT);
        }
    }


    private void showLoading() {
        if (loginParent.getVisibility() != View.VISIBLE) {
            loginParent.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(activity,ResourceUtils.getAnimId(activity,"com_mobogenie_paysdk_auto_load_in_anim"));
            loginParent.startAnimation(animation);
            loginAnimation.start();
        }
    }

    private void hideLoading() {
        if (loginParent.getVisibility() == View.VISIBLE) {
            // The overlay is hidden and the frame animation stopped only when the exit animation
            // ends, so the overlay stays visible during the transition.
            Animation animation = AnimationUtils.loadAnimation(activity,ResourceUtils.getAnimId(activity,"com_mobogenie_paysdk_auto_load_out_anim"));
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loginParent.setVisibility(View.GONE);
                    loginAnimation.stop();
                }
            });
            loginParent.startAnimation(animation);
        }
    }



    @Override
    public boolean onBackPressed() {
        // Switches to one retry with a 1 ms delay and posts message 1, so leaving the page still
        // settles the order status quickly. Returning false leaves the back handling itself to the
        // caller.
        dismissDialogs();
        setRetryPolicy(1,1);
        return false;
    }

    /**
     * Bridge object for page script. Its method is called on the WebView's JavaScript bridge
     * thread, not the UI thread, so it only sets fields and posts to handler.
     */
    public class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            context = c;
        }

        /**
         * Despite its name, this call starts status polling with five retries 3000 ms apart.
         */
        @JavascriptInterface
        public void showToast() {

            // 显示前台登陆过程提示Loading
            setRetryPolicy(5,3000);
        }

    }

    /**
     * retryLimit and retryDelay must be set before message 1 is posted, because scheduleRetry
     * reads them on later polls.
     */
    private void setRetryPolicy(int times,long delay){
        retryLimit = times;
        retryDelay = delay;
        handler.sendEmptyMessage(1);
    }



}
