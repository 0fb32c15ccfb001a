/*
 * Keeps the activity and payment choices passed to init, and either buys at once or adds an
 * overlay of choice buttons on top of the activity's content. A button closes the overlay, then
 * purchase dispatches on platform_type. Type 2 goes to the game's purchaseAlipay on the GL thread,
 * type 3 goes through SNSConfigManager.callPluginMethod by class and method name, and any other
 * type is only logged. The popup field is shared state: non-null means shown, and it blocks a
 * second popup.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the player choose how to pay (platforms 6 and 10): a popup over the game lists the payment
 * choices ({"title", "platform_type"}); the chosen one buys the item. platform_type 2 is Alipay
 * (handed to the game), 3 the China Mobile MM plugin (reached by name).
 */
public class SNSMultiIAPBillingHelper {

	private static SNSMultiIAPBillingHelper helper = null;

	private Activity activity = null;
	/**
	 * Starts as an empty list, so a purchase before init goes to showPopupView, which returns
	 * because no activity is set.
	 */
	private ArrayList<HashMap<String, Object>> choices = new ArrayList<HashMap<String, Object>>();
	private LinearLayout popup = null;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public static SNSMultiIAPBillingHelper getHelper() {
		if (helper == null) {
			helper = new SNSMultiIAPBillingHelper();
		}
		return helper;
	}

	public void init(Activity act, ArrayList<HashMap<String, Object>> data) {
		activity = act;
		choices = data;
	}

	/** Buys with the only choice at once; with more, the player picks one in the popup. */
	public void purchaseProductAuto(String productID, int count) {
		// With exactly one choice no popup appears. With zero choices showPopupView returns early
		// and nothing is bought.
		if (choices.size() == 1) {
			purchase(choices.get(0), productID, count);
		} else {
			showPopupView(productID, count);
		}
	}

	/** The player picks the payment choice in the popup. */
	public void purchaseProductByMultiIAPId(String productID, int count) {
		showPopupView(productID, count);
	}

	private void purchase(HashMap<String, Object> choice, final String productID, int count) {
		Object type = choice.get("platform_type");
		SNSConfigManager.getConfigManager().logErrorInfo("multi IAP " + productID + " with " + choice.get("title"));
		// Compares against a boxed Integer. A platform_type stored as a Long or as the string "2"
		// matches neither branch and is only logged.
		if (Integer.valueOf(2).equals(type)) {
			final SNSGameDataListener game = SNSConfigManager.getConfigManager().getGameDataListener();
			game.runOnGLThread(new Runnable() {
				public void run() {
					game.purchaseAlipay(productID);
				}
			});
		} else if (Integer.valueOf(3).equals(type)) {
			SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper", "purchaseProduct", productID, count);
		}
	}

	private void showPopupView(final String productID, final int count) {
		// The isVisible check keeps a second request from stacking another popup while one is
		// open.
		if (activity == null || choices.isEmpty() || isVisible()) {
			return;
		}
		popup = new LinearLayout(activity);
		popup.setOrientation(LinearLayout.VERTICAL);
		popup.setGravity(Gravity.CENTER);
		popup.setBackgroundColor(0xcc000000);
		TextView title = new TextView(activity);
		title.setText(SNSConfigManager.getConfigManager().getLocalizedString("multiiap_title", "选择支付方式"));
		title.setTextColor(Color.WHITE);
		popup.addView(title);
		for (final HashMap<String, Object> choice : choices) {
			Button b = new Button(activity);
			b.setText(String.valueOf(choice.get("title")));
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Closed before buying, so the overlay is gone before the purchase is handed
					// to the game or the plugin.
					closePopupView();
					purchase(choice, productID, count);
				}
			});
			popup.addView(b);
		}
		Button close = new Button(activity);
		close.setText(SNSConfigManager.getConfigManager().getLocalizedString("prompt_close", "Close"));
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closePopupView();
			}
		});
		popup.addView(close);
		// MATCH_PARENT in both directions makes the overlay cover the whole content area on top of
		// the views already there.
		activity.addContentView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isVisible() {
		return popup != null;
	}

	/** Removes the popup; may be called from any thread. */
	public void closePopupView() {
		// The field is cleared at once on the calling thread, so isVisible turns false even when
		// the removal is posted. The captured view keeps the removal aimed at the popup that was
		// open.
		final View view = popup;
		popup = null;
		if (view != null) {
			Runnable remove = new Runnable() {
				public void run() {
					if (view.getParent() != null) {
						((ViewGroup) view.getParent()).removeView(view);
					}
				}
			};
			// On the main thread the view is removed directly; from any other thread the removal
			// is posted to the main looper.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				remove.run();
			} else {
				uiHandler.post(remove);
			}
		}
	}
}
