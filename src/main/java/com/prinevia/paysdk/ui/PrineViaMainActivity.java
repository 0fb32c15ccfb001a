/*
 * Runs a payment session inside one activity. onCreate either adds a fragment for a function id,
 * or loads the item's products and shows a pay dialog. A tap in that dialog sends an order request
 * through startAddOrderTask. A successful result goes to onOrderAdded, which routes to a child
 * activity, the dialog's own payment, or a channel fragment via dispatchUI. Errors from child
 * activities, fragments and order requests end either in showError, which reopens the dialog, or
 * in finishWithError, which reports through PrineVia's callback and finishes. The steps share
 * product, orderResult, lastChannelType, skipDialog and fragment, and the tap handler must set
 * product before initOrder or onOrderAdded read it.
 */
package com.prinevia.paysdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevia.paysdk.channel.coda.CodaUI;
import com.prinevia.paysdk.channel.fortumo.FortumoActivity;
import com.prinevia.paysdk.channel.mironix.PrineViaActivity;
import com.prinevia.paysdk.http.bean.ProductJson;
import com.prinevia.paysdk.pay.PrineVia;
import com.prinevia.paysdk.pay.PrineVia.ErrorCode;
import com.prinevia.paysdk.ui.cashu.CashUUI;
import com.prinevia.paysdk.user.GameType;
import com.prinevia.paysdk.user.UserInfo;
import com.prinevia.paysdk.utils.DebugUtils;
import com.prinevia.paysdk.utils.Utils;
import com.prinevia.paysdk.view.DashingToast;
import com.prinevia.sdk.FragmentUI;
import com.prinevia.sdk.FragmentUI2;
import com.prinevia.sdk.FragmentUI3;
import com.prinevia.sdk.FragmentUI4;
import com.prinevia.sdk.FragmentUI5;
import com.prinevia.sdk.FragmentUI6;
import com.prinevia.sdk.FragmentUI7;
import com.prinevia.sdk.CategoryLoader;
import com.prinevia.sdk.OrderResult;
import com.prinevia.sdk.OrderRequest;
import com.prinevia.sdk.ProductItem;
import com.prinevia.sdk.AddOrderTask;
import com.prinevia.sdk.MainFragment;
import com.prinevia.sdk.HomeFragment;
import com.prinevia.sdk.BaseFragment;
import com.prinevia.sdk.ChannelFragment;
import com.prinevia.sdk.FragmentUI8;
import com.prinevia.sdk.FragmentUI9;
import com.prinevia.sdk.PayDialog;
import com.prinevia.sdk.PortraitPayDialog;
import com.prinevia.sdk.LandscapePayDialog;
import com.prinevia.sdk.ProductListDialog;
import com.prinevia.sdk.EventTracker;
import com.prinevia.sdk.FragmentUI10;
import com.prinevia.sdk.AppConfig;
import com.prinevia.sdk.NetworkUtils;
import com.prinevia.sdk.ResourceUtils;
import com.prinevia.sdk.ActivityHelper;
import com.prinevia.sdk.StatisticsReporter;
import com.prinevia.sdk.NotifyError;

import java.util.List;

/**
 * Hosts the payment flow. It shows a product/channel dialog, creates a server order for the chosen
 * channel, then hands off to a channel activity, the dialog, or a channel fragment. Every error
 * path ends in PrineVia's payment callback.
 */
public class PrineViaMainActivity extends FragmentActivity implements DialogInterface.OnCancelListener, ChannelFragment.ErrorListener {

    private static final String TAG = PrineViaMainActivity.class.getName();
    private UserInfo userInfo;
    /**
     * Last successful order result; it is set only in the task's onSuccess and reused when the
     * same channel is tapped again.
     */
    private OrderResult orderResult;
    private String itemId;
    /**
     * Client order id from the intent. It is sent as the request's client order id and passed to
     * children as "client_orderId", while the server's id comes from orderResult.
     */
    private String orderId;
    /**
     * Orientation from the intent. It is reapplied on configuration changes and picks the portrait
     * or landscape dialog.
     */
    private int orientation;
    private CategoryLoader categoryLoader;
    /**
     * The item being bought; product below is the channel row the user tapped, and both are handed
     * to every payment screen.
     */
    private ProductItem item;
    private ProductJson product;
    /**
     * Current fragment from initFragment or dispatchUI; the back key is delegated to it.
     */
    private BaseFragment fragment;
    private PayDialog dialog;
    private String appSecret;
    /**
     * True while the loading overlay is shown; onKeyDown swallows the back key while it is set.
     */
    private boolean loading = false;
    private ImageView loadingIcon;
    private TextView loadingState;
    private AnimationDrawable loadingAnimation;
    private View autoLoginParent;

    /**
     * True for channel types the dialog pays for itself. The dialog then stays open with its own
     * progress, and the full-screen overlay is not used.
     */
    private boolean skipDialog = false;
    /**
     * Channel type of the previous tap, compared with the next tap to decide whether the stored
     * order can be reused.
     */
    private String lastChannelType;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // Without a connection only a toast is shown, and product and lastChannelType keep their
      // previous values.
      if (!NetworkUtils.isNetworkAvailable(PrineViaMainActivity.this.getApplicationContext())) {
    	  Toast.makeText(PrineViaMainActivity.this.getApplicationContext(), ResourceUtils.getString(PrineViaMainActivity.this.getApplicationContext(), "com_mobogenie_paysdk_no_connection"), Toast.LENGTH_SHORT).show();
        return;
      }
      // Each dialog row carries its ProductJson as the view tag; rows without a tag are ignored.
      if (view.getTag() != null) {
    	  PrineViaMainActivity.this.product = ((ProductJson)view.getTag());
        if (PrineViaMainActivity.this.product != null) {
          System.out.println("step1");
          int i = Integer.parseInt(PrineViaMainActivity.this.product.getChannelType());
          // This set must match the set in onOrderAdded that calls dialog.startPayment. A type in
          // only one of the two lists would either close the dialog that is meant to pay, or leave
          // it open while another screen starts.
          if ((i == 9) || (i == 13) || (i == 12) || (i == 8) || (i == 15)  || (i == 40)  || (i == 42)  || (i == 41)  || (i == 43)  || (i == 46)) {
        	  PrineViaMainActivity.this.skipDialog = true;
          } else {
        	  PrineViaMainActivity.this.skipDialog = false;
            if (PrineViaMainActivity.this.dialog != null) {
            	// For other channel types the dialog is dismissed before the request; showError
            	// shows it again if the payment fails.
            	PrineViaMainActivity.this.dialog.dismiss();
            }
          }
          // An order is created only once per channel choice. Tapping the same channel again
          // reuses the stored result without a network call, unless its payment failed or was
          // cancelled (showError forgets the channel). Tapping a different channel sends a new
          // request with reorder set to true.
          if (PrineViaMainActivity.this.orderResult == null)
          {
            // The dialog's progress replaces the overlay that the task's onStart skips when
            // skipDialog is set.
            if ((PrineViaMainActivity.this.skipDialog) && (PrineViaMainActivity.this.dialog != null)) {
            	PrineViaMainActivity.this.dialog.showProgress("");
            }
            PrineViaMainActivity.this.initOrder(false);
            Log.w("mcdebug", "Step1, initOrder(false) <mOrderResult = null>");
          }
          else if ((!TextUtils.isEmpty(PrineViaMainActivity.this.lastChannelType)) && (PrineViaMainActivity.this.lastChannelType.equals(PrineViaMainActivity.this.product.getChannelType()))) {
	          
            Log.w("mcdebug", "Step1, success");
            PrineViaMainActivity.this.onOrderAdded(PrineViaMainActivity.this.orderResult);
          }
          else {
            if ((PrineViaMainActivity.this.skipDialog) && (PrineViaMainActivity.this.dialog != null)) {
            	PrineViaMainActivity.this.dialog.showProgress("");
            }
            	Log.w("mcdebug", "Step1, initOrder(true) <mOrderResult != null>");
            PrineViaMainActivity.this.initOrder(true);
          }
          // Recorded after the request starts, so the comparison above always sees the previous
          // tap. Example: taps on "24" then "24" reuse the order, while "24" then "19" reorders.
          PrineViaMainActivity.this.lastChannelType = PrineViaMainActivity.this.product.getChannelType();
        }
      }
    }
  };
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtils.getLayoutId(this, "com_mobogenie_paysdk_layout_mobomain"));
    autoLoginParent = findViewById(ResourceUtils.getId(this, "com_mobogenie_paysdk_auto_login_parent"));
    // The overlay starts hidden; showLoading acts only while it is not visible.
    autoLoginParent.setVisibility(View.GONE);
    ActivityHelper.init(this);
    
    Intent intent = getIntent();
    
    // Defaults to portrait when the extra is missing.
    orientation = intent.getIntExtra("app_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setRequestedOrientation(orientation);
    
    // Function ids 1, 2, 4 and 10 take the fragment path; any other value, including the default
    // -1, runs the payment dialog flow.
    int functionId = intent.getIntExtra("function_id", -1);
		if (functionId != 1 
				&& functionId != 2
				&& functionId != 10 
				&& functionId != 4) {
			
			// Order data from the intent: the item key, the user under "u", the client order id
			// and the app secret, all read later by initOrder.
			itemId = getIntent().getStringExtra("itemId");
			userInfo = getIntent().getParcelableExtra("u");
			orderId = getIntent().getStringExtra("orderId");
			appSecret = intent.getStringExtra("app_secret");
			
			categoryLoader = new CategoryLoader(this);
			item = categoryLoader.getItem(itemId);
			// An unknown item ends the flow with CHECK_ORDER_DENIED before any overlay view is
			// bound.
			if (item == null) {
				finishWithError(PrineVia.ErrorCode.CHECK_ORDER_DENIED);
			} else {
				GameType gameType = categoryLoader.getConfig().getGameType();
				// A mismatch is only logged; the loader's game type replaces the app config's
				// value in either case.
				if (gameType.getTypeCode() != AppConfig.getInstance(getApplicationContext()).getGameType().getTypeCode()) {
					DebugUtils.e(TAG, "Game Type mismatch");
				}
				AppConfig.getInstance(getApplicationContext()).setGameType(gameType);

				// The overlay views are bound only on this path, and showLoading and hideLoading
				// read them.
				loadingIcon = (ImageView) findViewById(ResourceUtils.getId(this, "com_mobogenie_paysdk_auto_login_icon"));
				loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
				loadingState = (TextView) findViewById(ResourceUtils.getId(this, "com_mobogenie_paysdk_auto_login_state"));
				// Dialog type "0" gives the product list dialog; any other value gives the
				// portrait or landscape dialog, chosen by the stored orientation.
				String payDialogType = categoryLoader.getConfig().getDialogType();
				showPayDialog(payDialogType);
			}
		} else {
			initFragment(functionId);
		}
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Re-requests the stored orientation whenever the reported one differs from it.
    if (orientation != newConfig.orientation) 
      setRequestedOrientation(orientation);
  }

  /**
   * Guarded by visibility, so a second call does not restart the slide-in or the frame animation.
   */
  public void showLoading() {
    if (autoLoginParent.getVisibility() != View.VISIBLE) {
      loading = true;
      autoLoginParent.setVisibility(View.VISIBLE);
      Animation loadInAnim = AnimationUtils.loadAnimation(getApplicationContext(), 
    		  ResourceUtils.getAnimId(this, "com_mobogenie_paysdk_auto_load_in_anim"));
      autoLoginParent.startAnimation(loadInAnim);
      loadingAnimation.start();
    }
  }

  /**
   * loading is cleared at once, but the overlay is set GONE and the frame animation stopped only
   * when the slide-out animation ends.
   */
  public void hideLoading() {
    if (autoLoginParent.getVisibility() == View.VISIBLE) {
      loading = false;
      Animation loadOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), 
    		  ResourceUtils.getAnimId(this, "com_mobogenie_paysdk_auto_load_out_anim"));
      loadOutAnim.setAnimationListener(new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
          autoLoginParent.setVisibility(View.GONE);
          loadingAnimation.stop();
        }
      });
      autoLoginParent.startAnimation(loadOutAnim);
    }
  }

  private void showPayDialog(String dialogType) {
    // All three dialog variants get the same product list and the same click listener.
    List<ProductJson> products = categoryLoader.getProducts(itemId);
    // Any exception from building or showing the dialog is printed and swallowed, so dialog can
    // stay null.
    try {
      if (dialogType.equals("0")) {
        this.dialog = new ProductListDialog(this, item, products, itemClickListener);
      }
      else {
      if (this.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        this.dialog = new PortraitPayDialog(this, this.item, products, userInfo, itemClickListener);
      else {
    	  this.dialog = new LandscapePayDialog(this, this.item, products, userInfo, itemClickListener);
        }
      
      }
      this.dialog.show();

    } catch (Exception e) {
      e.printStackTrace();
    }
    // The tracking event is sent even when building the dialog threw.
    EventTracker.getInstance().track(new EventTracker.TrackEvent(6, ""));
  }

  /**
   * Builds an order for the tapped product with a fixed order type "0" and quantity "1". reorder
   * is true when an earlier order exists for a different channel.
   */
  private void initOrder(boolean reorder) {
      OrderRequest request = new OrderRequest();
      request.setClientOrderId(this.orderId);
      request.setProductId(this.product.getProductId());
      request.setOrderType("0");
      request.setQuantity("1");
      request.setUserName(this.userInfo.getServiceUserName());
      request.setReorder(reorder);
      request.setExtra("");
      request.setDeviceId(Utils.getDeviceId(getApplicationContext()));
      request.setAppSecret(this.appSecret);
      startAddOrderTask(request);
    
  }

  /**
   * The dialog is shown again so another channel can be chosen; the next choice gets a new order.
   * Cancel and timeout give no toast, and PAYMENT_FAILED gets the generic error toast.
   */
  public void showError(ErrorCode errorCode) {
    lastChannelType = null;
    if (dialog != null)
      dialog.show();

    if ((errorCode == PrineVia.ErrorCode.USER_CANCELED) || (errorCode == PrineVia.ErrorCode.PAYMENT_TIMEOUT)) {
      return;
    }

    if (errorCode == PrineVia.ErrorCode.PAYMENT_FAILED) {
      DashingToast.showError(this);
      return;
    }

    // Any other error shows its own message from getErrorMsg.
    DashingToast.showError(this, errorCode.getErrorMsg());
  }

  /**
   * Called from the task's onSuccess and directly from the tap handler when the stored order is
   * reused.
   */
  private void onOrderAdded(OrderResult orderResult) {
    Log.w("mcdebug", "Step4, onOrderAdded ---- isOrderAdded : " + orderResult.isOrderAdded());
	// A server-side rejection is tracked with its error code, reported, and ends the activity with
	// that code; unlike showError, the dialog is not reopened.
	if (!orderResult.isOrderAdded()) {
      EventTracker.getInstance().track(new EventTracker.TrackEvent(10, String.valueOf(orderResult.getError().getErrorCode())));
      StatisticsReporter.getInstance().report(this, Utils.getAppId(this), "");
      finishWithError(orderResult.getError());
      return;
    }

    DebugUtils.v(TAG, "Add order success examplepayOrderId:" + orderResult.getOrderId());

    // Dispatch by channel type. Type 1 opens PrineViaActivity, the in-dialog set uses startPayment,
    // and 17 opens FortumoActivity. Every other type is handed to dispatchUI, which picks a
    // fragment, or offers the channels again for a type it has none for.
    int channelType = Integer.parseInt(product.getChannelType());
System.out.println("onOrderAdded ..... "+channelType);
    if (channelType == 1) {
      // Channel type 1 gets the security code and the server order id as extras.
      startPrineVia(this, orderResult.getSecurityCode(), orderResult.getOrderId());
    } else if ((channelType == 8) || (channelType == 9) || (channelType == 13) || (channelType == 12) || (channelType == 15) || (channelType == 40) || (channelType == 42) || (channelType == 41) || (channelType == 43) || (channelType == 46)) {
      // The dialog runs the payment itself and gets both the server order id and the client order
      // id.
      dialog.startPayment(channelType, item, product, orderResult.getOrderId(), orderId);
    } else if (channelType == 17) {
    	startFortumo(this, orderResult.getOrderId());
    } else {
      dispatchUI(channelType, orderResult.getSecurityCode(), orderResult.getOrderId(), orderId);
    }
  }

  /**
   * Runs an AddOrderTask subclass whose callbacks drive the overlay, store the result and start
   * dispatch.
   */
  private void startAddOrderTask(OrderRequest orderRequest) {
    Log.w("mcdebug", "Step2, startAddOrderTask.net ---- token: " + orderRequest.getToken());
    new AddOrderTask(this.getApplicationContext()) {
      @Override
      protected void onStart() {
        super.onStart();
        // The overlay is shown only when the dialog is not already showing its own progress.
        if (!PrineViaMainActivity.this.skipDialog) {
        	PrineViaMainActivity.this.loadingState.setText(ResourceUtils.getString(PrineViaMainActivity.this, "com_mobogenie_paysdk_loading"));
        	PrineViaMainActivity.this.showLoading();
        }
      }

      @Override
      protected void onSuccess(OrderResult result) {
        super.onSuccess(result);
        Log.w("mcdebug", "Step3, startAddOrderTask.net<success> ---- orderResultID: " + result.getOrderId());
        // Stored before onOrderAdded so a later tap on the same channel can reuse it.
        PrineViaMainActivity.this.orderResult = result;
        PrineViaMainActivity.this.onOrderAdded(result);
        // With skipDialog the overlay was never shown, so there is nothing to hide.
        if (PrineViaMainActivity.this.skipDialog) return;
        PrineViaMainActivity.this.hideLoading();
      }

      @Override
      protected void onError(NotifyError proNotifyError) {
			super.onError(proNotifyError);
	        Log.w("mcdebug", "Step3, startAddOrderTask.net<error> ---- code: " + proNotifyError.getCode() +"  ,message = " + proNotifyError.getMessage());
			DebugUtils.v(PrineViaMainActivity.TAG, "Add order failed:" + proNotifyError.getMessage());
			// Any request failure becomes CONNECTION_ERROR and ends the activity, even if an
			// earlier order is stored.
			PrineViaMainActivity.this.finishWithError(ErrorCode.CONNECTION_ERROR);
			EventTracker.getInstance().track(new EventTracker.TrackEvent(10, String.valueOf(ErrorCode.CONNECTION_ERROR.getErrorCode())));
			StatisticsReporter.getInstance().report(PrineViaMainActivity.this, Utils.getAppId(PrineViaMainActivity.this), "");
			if (PrineViaMainActivity.this.skipDialog)
				return;
			PrineViaMainActivity.this.hideLoading();
      }
    }
    .execute(new OrderRequest[] { orderRequest });
  }

  /**
   * Sends the error under "ec" with RESULT_ERROR to PrineVia's callback, the same shape onCancel
   * uses, then finishes without reopening the dialog.
   */
  private void finishWithError(ErrorCode errCode) {
    Intent intent = new Intent();
    intent.putExtra("ec", errCode);
    PrineVia.getInstance().ensurePaymentCallback(PrineVia.REQUEST_CODE, PrineVia.RESULT_ERROR, intent);
    finish();
  }

  /**
   * Unlike startPrineVia it passes no security code or user info; the current requested
   * orientation is forwarded.
   */
  private void startFortumo(Activity activity, String serverOrderId) {
    Intent intent = new Intent();
    intent.putExtra("app_orientation", activity.getRequestedOrientation());
    intent.setClass(this, FortumoActivity.class);
    intent.putExtra("client_orderId", orderId);
    intent.putExtra("orderId", serverOrderId);
    intent.putExtra("item", item);
    intent.putExtra("product", product);
    startActivityForResult(intent, PrineVia.REQUEST_CODE);
  }
  /**
   * The orderId parameter is the server id and hides the field; the field, read as this.orderId,
   * goes out as "client_orderId".
   */
  private void startPrineVia(Activity activity, String sec, String orderId) {
	    Intent intent = new Intent();
	    intent.putExtra("app_orientation", activity.getRequestedOrientation());
	    intent.setClass(this, PrineViaActivity.class);
	    intent.putExtra("client_orderId", this.orderId);
	    intent.putExtra("orderId", orderId);
	    intent.putExtra("item", item);
	    intent.putExtra("product", product);
	    intent.putExtra("sec", sec);
	    intent.putExtra("u", userInfo);
	    startActivityForResult(intent, PrineVia.REQUEST_CODE);
	  }

/**
 * Adds the fragment to the main root container, whereas dispatchUI replaces whatever is there.
 */
private void initFragment(int functionId) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		if (functionId == 1) {
			fragment = new HomeFragment();
		} else if (functionId == 4) {
			Bundle bundle = getIntent().getExtras();
			fragment = new MainFragment();
			fragment.setArguments(bundle);
		}
		transaction.add(ResourceUtils.getId(this, "com_prinevia_activity_main_root"), fragment);
		transaction.commit();
	}
  
  /**
   * The bundle keys match the extras of startPrineVia, so channel fragments read the same names as
   * the child activities.
   */
  private void dispatchUI(int channelType, String securityCode, String orderResultId, String orderId) {
	  Log.w("mcdebug", "Step5, executeUIDispatcher ---- channelType : " + channelType);
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("item", item);
	    // Here orderId is the client order id passed in by onOrderAdded, and orderResultId is the
	    // server's id.
	    bundle.putString("client_orderId", orderId);
	    bundle.putSerializable("product", product);
	    bundle.putString("orderId", orderResultId);
	    bundle.putString("sec", securityCode);
	    bundle.putParcelable("u", userInfo);
	    bundle.putInt("channelType", channelType);
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	    switch (channelType) {
    case 45: {
        fragment = new FragmentUI(); 
    	break;
    }
    case 24: {
        fragment = new FragmentUI2(); 
    	break;
    }
    case 19: {
        fragment = new FragmentUI3();
    	break;
    }
    case 16: {
        fragment = new FragmentUI4();
    	break;
    }
    case 18: {
    	// Only channel type 18 also receives the app secret.
    	bundle.putString("app_secret", appSecret);
        fragment = new FragmentUI5();
    	break;
    }
    case 21: {
        fragment = new FragmentUI6();
    	break;
    }
    case 3: {
        fragment = new FragmentUI7();
    	break;
    }
    case 20: {
        fragment = new FragmentUI8();
    	break;
    }
    case 10: {
        fragment = new FragmentUI9();
    	break;
    }
    case 4: 
    case 14:{
        fragment = new FragmentUI10();
    	break;
    }
    case 2:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
    case 37:
    case 38:{
        fragment = new PaymentWallUI();
    	break;
    }
    case 7: {
        fragment = new CodaUI();
    	break;
    }
    case 6: {
        fragment = new GudangVUI();
    	break;
    }
    case 22: {
        fragment = new AstroPayCardUI();
    	break;
    }
    case 23: {
        fragment = new AstroPayDirectUI();
    	break;
    }
    case 11: {
        fragment = new CashUUI();
    	break;
    }
    case 25: 
    case 47: {
        fragment = new WebPagePaymentUI();
    	break;
    }

    default:
        // An unmatched type commits no transaction; onPaymentError reopens the dialog and removes
        // any current fragment.
        onPaymentError(ErrorCode.UNKNOWN_ERROR);
        return;
	   }
	    fragment.setArguments(bundle);
	    // Replacing swaps out an earlier channel fragment left in the container.
	    transaction.replace(ResourceUtils.getId(this, "com_prinevia_activity_main_root"), fragment);
	    transaction.commit();
  }


  @Override
  public void onCancel(DialogInterface dialog) {
    Intent intent = new Intent();
    intent.putExtra("ec", PrineVia.ErrorCode.USER_CANCELED);
    PrineVia.getInstance().ensurePaymentCallback(PrineVia.REQUEST_CODE, PrineVia.RESULT_ERROR, intent);
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  protected void onStart()
  {
    super.onStart();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // While loading, it returns false without calling super, so the default back handling does not
    // run. With a fragment present, that fragment's onBackPressed decides the result and super is
    // skipped as well.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (loading) return false;
      if (fragment != null) return fragment.onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Result 201 from a child payment screen means an error. It is shown and this activity stays
    // open, so the user can pick another channel. Any other result is passed on to PrineVia and ends
    // the flow.
    if (requestCode == PrineVia.REQUEST_CODE)
      if (resultCode == PrineVia.RESULT_ERROR) {
        ErrorCode ec = (ErrorCode) data.getSerializableExtra("ec");
        showError(ec);
      } else {
        // Results other than RESULT_ERROR go to PrineVia unchanged, and the activity closes.
        PrineVia.getInstance().ensurePaymentCallback(requestCode, resultCode, data);
        finish();
      }
  }

  @Override
  public void onPaymentError(ErrorCode ec) {
    showError(ec);
    if (fragment != null) {
      FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
      ft.remove(fragment);
      ft.commitAllowingStateLoss();
    }
  }

}
