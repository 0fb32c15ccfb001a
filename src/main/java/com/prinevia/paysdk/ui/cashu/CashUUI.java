/*
 * Runs a CashU payment by POSTing a form to a URL taken from the product's key-value
 * configuration, then polls the server for the order's result. onCreate builds the PrineViaOrder
 * from the fragment arguments, and onActivityCreated sets up the WebView and the overlay and posts
 * the form, signed with an MD5 token. Page script calling Android.showToast posts message 1, which
 * starts an INPROGRESS poll directly. The back key goes through setRetryPolicy and message 2,
 * which resets retryCount and polls for a client game, or finishes as pending for a server game.
 * Polling ends in success through message 3, or in PAYMENT_TIMEOUT after one retry, reported
 * through errorListener.
 */
package com.prinevia.paysdk.ui.cashu;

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
import com.prinevia.paysdk.utils.Utils;
import com.prinevia.sdk.CategoryLoader;
import com.prinevia.sdk.OrderNotifyParam;
import com.prinevia.sdk.OrderNotifier;
import com.prinevia.sdk.ProductItem;
import com.prinevia.sdk.NotifyRequest;
import com.prinevia.sdk.NotifyResponse;
import com.prinevia.sdk.NotifyTask;
import com.prinevia.sdk.PayStatus;
import com.prinevia.sdk.ChannelFragment;
import com.prinevia.sdk.AppConfig;
import com.prinevia.sdk.ResourceUtils;
import com.prinevia.sdk.NotifyError;
import com.prinevia.sdk.ConfigParseException;
import com.prinevia.sdk.KeyValueParser;

/**
 *  CashU paymentUI<br>
 *  Using unipin payment page
 *
 */
public class CashUUI extends ChannelFragment {
    /**
     * Built once in onCreate and handed under the extra "o" to the success and pending callbacks.
     */
    private PrineViaOrder order;
    private ProductItem item;
    private ProductJson product;
    /**
     * Server-issued order id: it is sent in the form as session_id and goodsid, and it keys every
     * status notification.
     */
    private String orderId;

    private View rootView;

    private WebView webView;

    private View loginParent;
    private TextView loginStateText;
    private ImageView loginIconView;
    private AnimationDrawable loginAnimation;

    /**
     * Counts scheduled re-polls. scheduleRetry allows exactly one, so a round makes at most two
     * INPROGRESS notifications.
     */
    private int retryCount = 0;

    /**
     * Message codes: 0 loads the URL in msg.obj, 1 runs one poll, 2 starts a round after the web
     * step, 3 finishes with success, and -1 finishes with a timeout. The handler binds to the
     * looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj must be a String URL, or the cast throws ClassCastException.
                case 0:
                    hideLoading();
                    String url = (String) msg.obj;
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                    break;
                // One poll: hides the page, shows the overlay and sends INPROGRESS. The callback
                // then either posts 3 or calls scheduleRetry.
                case 1:
                    webView.setVisibility(View.GONE);
                    // 显示前台登陆过程提示Loading
                    showLoading();
                    loginStateText.setText(ResourceUtils.getString(activity,"com_mobogenie_paysdk_in_progress"));
                    // 非阻塞上报
                    notifyServer(PayStatus.INPROGRESS, PrineVia.ErrorCode.UNKNOWN_ERROR);
                    break;

                case 2:
                    webView.setVisibility(View.GONE);
                    // Posted only by setRetryPolicy. For a client game, resetting retryCount gives
                    // the new round its single retry.
                    if(AppConfig.getInstance(activity).getGameType() == GameType.CLIENT_GAME) {
                        retryCount = 0;
                        handler.sendEmptyMessage(1);
                    }else {
                        finishPending(); // for SERVER_GAME,end payment wall directly
                    }
                    break;
                // Success from the notify callback arrives here, so the overlay and the finish
                // both run on the handler's thread.
                case 3:
                    hideLoading();
                    finishSuccess();
                    break;

                case -1:
                    hideLoading();
                    finishWithError(PrineVia.ErrorCode.PAYMENT_TIMEOUT);
                    break;

                default:
                    break;

            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // item, product and orderId are read with no null checks, so the caller must supply them.
        item = (ProductItem) getArguments().getSerializable("item");
        product = (ProductJson) getArguments().getSerializable("product");
        orderId = getArguments().getString("orderId");
        order = new PrineViaOrder();
        // Double.valueOf parses the price string; a non-numeric price throws
        // NumberFormatException.
        order.setAmount(Double.valueOf(item.getPrice()));
        order.setChannelName(product.getChannelName());
        order.setCountry(item.getCountry());
        order.setCurrency(item.getCurrency());
        order.setPrineViaOrderId(orderId);
        order.setOrderId(getArguments().getString("client_orderId"));
        order.setProductName(item.getProductName());
        order.setItemValue(item.getItemValue());
        String categoryId = item.getCategoryId();
        // The category type comes from a local lookup by category id, and the result is used on
        // the next line without a check.
        CategoryJson categoryJson = new CategoryLoader(activity).getCategory(categoryId);
        order.setCategoryType(categoryJson.getCategoryType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not applied.
        rootView = inflater.inflate(ResourceUtils.getLayoutId(activity,"com_mobogenie_paysdk_layout_unipin"), null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // postPaymentForm must run last: it needs webView, and on a configuration error it calls
        // finishWithError, which uses the overlay and the handler.
        super.onActivityCreated(savedInstanceState);
        initWebView();
        initLoginViews();
        postPaymentForm();
    }

    private void initWebView(){
        webView = (WebView) rootView.findViewById(ResourceUtils.getId(activity,"com_mobogenie_paysdk_unipin_webview"));
        // JavaScript is enabled below so page script can reach the "Android" bridge added here.
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        webView.setVisibility(View.VISIBLE);
        webView.addJavascriptInterface(new WebAppInterface(activity), "Android");
        settings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                handler.cancel(); // Reject pages with invalid SSL certificates
            };

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page load shows the progress dialog until onPageFinished hides it.
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressDialog();
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });
    }

    private void postPaymentForm(){
        Uri.Builder builder = new Uri.Builder();
        KeyValueParser parser = null;
        try {
            // product.getOther() holds the channel's key-value configuration. If parsing or a key
            // lookup throws ConfigParseException, the POST is skipped and UNKNOWN_ERROR is
            // reported.
            parser = new KeyValueParser(product.getOther());

            String amount = item.getPrice();
            String merchantId = parser.getString("merchant_id");
            String currency = item.getCurrency();
            // The token is the MD5 of merchant_id:amount:lowercased currency:channel key. For
            // example, merchant M1, amount 10.00 and currency USD hash "M1:10.00:usd:" plus the
            // key. The amount and currency strings must match the ones sent below.
            String mac = Utils.md5(merchantId + ":" + amount + ":" + currency.toLowerCase() + ":" + product.getChannelKey());
            String servicesName = parser.getString("servicesName");
            String productName = item.getProductName();
            // The server order id is sent twice, as session_id and as goodsid.
            String orderNo = orderId;
            String language = parser.getString("language");
            String txt1 = parser.getString("txt1");
            String txt2 = parser.getString("txt2");
            String txt3 = parser.getString("txt3");
            String txt4 = parser.getString("txt4");
            String txt5 = parser.getString("txt5");


            builder.appendQueryParameter("merchant_id", merchantId);
            builder.appendQueryParameter("token", mac);
            builder.appendQueryParameter("display_text", productName);
            builder.appendQueryParameter("session_id", orderNo);
            builder.appendQueryParameter("amount", amount);
            builder.appendQueryParameter("currency", currency);
            builder.appendQueryParameter("goodsid", orderNo);
            builder.appendQueryParameter("language",language);
            builder.appendQueryParameter("txt1", txt1);
            builder.appendQueryParameter("servicesName", servicesName);

            // 作为表单数据POST，去掉查询串前缀"?"
            String paramStrTmp = builder.toString();
            // appendQueryParameter percent-encodes values, so the only literal '?' is the leading
            // one. For example, "?merchant_id=M1&token=ab…" becomes "merchant_id=M1&token=ab…".
            String paramStr = paramStrTmp.replaceAll("\\?", "");

            // After percent-encoding the string is plain ASCII, so the default charset gives the
            // same bytes.
            byte[] data = paramStr.getBytes();
            String url = parser.getString("url");
            // postUrl sends the bytes as the request body with the POST method. A non-network URL
            // would be loaded without them.
            webView.postUrl(url, data);

        } catch (ConfigParseException e) {
            e.printStackTrace();
            finishWithError(PrineVia.ErrorCode.UNKNOWN_ERROR);
        }

    }

    private void initLoginViews(){
        loginParent = rootView.findViewById(ResourceUtils.getId(activity,"com_mobogenie_paysdk_auto_login_parent"));
        // The overlay starts hidden; showLoading and hideLoading check this visibility so they
        // don't act twice.
        loginParent.setVisibility(View.GONE);
        loginIconView = (ImageView) rootView.findViewById(ResourceUtils.getId(activity,"com_mobogenie_paysdk_auto_login_icon"));
        // The icon's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        loginAnimation = (AnimationDrawable) loginIconView.getBackground();
        loginStateText = (TextView) rootView.findViewById(ResourceUtils.getId(activity,"com_mobogenie_paysdk_auto_login_state"));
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
            // ends.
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

    /**
     * Reports ERROR to the server and passes ec to errorListener when one is set. The activity
     * stays open.
     */
    private void finishWithError(PrineVia.ErrorCode ec){
        dismissDialogs();
        Intent intent = new Intent();
        intent.putExtra("o", order);
        intent.putExtra("ec", ec);
        notifyServer(PayStatus.ERROR, ec);
        if (errorListener != null) {
            errorListener.onPaymentError(ec);
        }
    }

    /**
     * Delivers the success callback before sending the SUCCESS notification, then closes the
     * activity. The result of that notification doesn't change the outcome.
     */
    private void finishSuccess(){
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
     * Fire-and-forget notification; only the callbacks act on the result. Responses to SUCCESS and
     * ERROR reports are ignored, so the finish methods don't trigger themselves again.
     */
    private void notifyServer(final PayStatus status, final PrineVia.ErrorCode ec) {
        DebugUtils.v("UnipinUI", "notifyPayServer("   + status.toString() + ") PayOrderId=" + orderId);
        NotifyRequest request = new NotifyRequest(orderId, status, ec.getErrorCode());
        NotifyTask task = new NotifyTask(activity) {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(NotifyResponse response) {
                super.onSuccess(response);
                if (this.request.getStatus() == PayStatus.INPROGRESS) {
                    if (response.getOrderStatus() == PrineViaActivity.OrderStatus.ORDERSTATUE_ONNOTIFY_SUCCESS) {
                        // Removes any queued poll, then routes success through message 3 instead
                        // of finishing inside the callback.
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(3);
                    } else {
                        // Any status other than success, including an error status, uses up the
                        // retry.
                        scheduleRetry();
                    }
                }

            }

            @Override
            protected void onError(NotifyError e) {
                super.onError(e);
                PayStatus payStatus = this.request.getStatus();
                // A final report that fails to reach the server is saved through OrderNotifier so
                // it is kept. A failed INPROGRESS poll just uses up a retry.
                if (payStatus == PayStatus.SUCCESS || payStatus == PayStatus.ERROR) {
                    OrderNotifyParam param = new OrderNotifyParam(orderId, payStatus, this.request.getErrorCode());
                    OrderNotifier orderNotifier = new OrderNotifier(CashUUI.this.activity);
                    orderNotifier.save(param);
                } else {
                    scheduleRetry();
                }
            }

        };
        task.execute(request);
    }

    /**
     * Uses a fixed budget of one retry 3000 ms later. The first failure sets retryCount to 1 and
     * re-posts message 1; the second removes any queued poll and reports PAYMENT_TIMEOUT.
     */
    private void scheduleRetry(){
        if(retryCount <= 0){
            retryCount++;
            handler.sendEmptyMessageDelayed(1,3 * 1000);
        }else{
            handler.removeMessages(1);
            finishWithError(PrineVia.ErrorCode.PAYMENT_TIMEOUT);
        }
    }

    @Override
    public boolean onBackPressed() {
        dismissDialogs();
        setRetryPolicy(1,1);
        return false;
    }

    /**
     * Bridge for page script, called on the WebView's JavaScript bridge thread.
     * Android.showToast() posts message 1 directly, so it skips message 2's retryCount reset and
     * the server-game pending branch.
     */
    public class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void showToast() {
            // 显示前台登陆过程提示Loading
            handler.sendEmptyMessage(1);
        }

    }

    /**
     * Stores the limit and delay, then posts message 2 to start settling the result.
     */
    private void setRetryPolicy(int times,long delay){
        retryLimit = times;
        retryDelay = delay;
        handler.sendEmptyMessage(2);
    }
}
