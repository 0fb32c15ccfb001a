/*
 * Payment plugin for the PrineVia SDK that turns completed orders into game credits. init reads
 * the app settings, labels each of the game's IAP items with a productName, starts the SDK in its
 * live environment and registers a processor callback that hands orders to dealOrder.
 * requestConfig loads the store catalog into itemListObj; buyItem maps a game item onto a catalog
 * product, by name or by nearest count, and starts the payment. dealOrder credits gold orders
 * through the game data listener, reports them with SNSPaymentSendRequest and adds card amounts to
 * PaySharedPreferences.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.prinevia.paysdk.PrineViaInterface;
import com.prinevia.paysdk.Environment;
import com.prinevia.paysdk.http.bean.ItemBean;
import com.prinevia.paysdk.http.bean.ProductInfo;
import com.prinevia.paysdk.pay.PrineVia;
import com.prinevia.paysdk.pay.PrineViaOrder;
import com.prinevia.paysdk.pay.PrineViaProCallback;
import com.prinevia.paysdk.pay.PrineViaResultCallback;
import com.prinevia.paysdk.pay.RequestConfigCallback;
import com.prinevia.paysdk.user.UserInfo;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSCYPayHelper extends SNSPluginBase implements SNSPaymentSendListener{
	private static SNSCYPayHelper helper = null;
	
	private Activity activity = null;
	
	private String appId = null;
	private String appSecret = null;
	
	JSONObject itemListObj = null;
	
	/**
	 * Set by the first init; until then, requestConfig and buyItem do nothing.
	 */
	private boolean initSession = false;
    private final String TAG = "SNSCYPayHelper";    
    
	public static SNSCYPayHelper getHelper() {
		if (helper == null) {
			helper = new SNSCYPayHelper();
		}
		return helper;
	}

	public SNSCYPayHelper()
	{
		
	}
	public void init(Activity act)
	{
		if ( !initSession )
		{
			activity = act;
			appId = SNSConfigManager.getConfigManager().getSystemInfoValue("kPrineViaAppKey");
			appSecret = SNSConfigManager.getConfigManager().getSystemInfoValue("kPrineViaAppSecret");
			setProductName();
			// setProductName has already run, so any order that the processor callback delivers
			// can be matched by productName.
			PrineViaInterface.init(act, Environment.LIVE);
			PrineVia.getInstance().startPayProcessor(act,mPrineViaProCallback);
			initSession = true;
		}
	}
	/**
	 * Labels each IAP item with its count plus a plural currency word: a count of 100 with the
	 * name "gold" gives "100coin" and then "100Coins", and the name "gem" gives "100Gems". buyItem
	 * and dealOrder read this productName back from getIAPItems(), so they see it only if the
	 * listener returns the same JSONObject each time.
	 */
	private void setProductName()
	{
		String itemID = null;
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		JSONObject itemList = mgr.getGameDataListener().getIAPItems();
		SNSGameDataListener lsn = mgr.getGameDataListener();
		JSONArray ary =itemList.names();
		for (int i = 0; i<ary.length();i++)
		{
			itemID = ary.optString(i);
			int itemcount = lsn.getIAPItemCount(itemID);
			String key_comp = new StringBuilder(String.valueOf(itemcount))
					.append(lsn.getIAPItemName(itemID).replace("gold", "coin")).toString()
					.replace("coin", "Coins").replace("gem", "Gems");
			try {
				itemList.optJSONObject(itemID).put("productName", key_comp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	    
	    
	public void requestConfig()
	{
		if ( initSession)
		{
			// Requested only while no catalog is loaded; the callback fills itemListObj
			// asynchronously.
			if ( itemListObj == null)
				PrineVia.getInstance().requestConfig(activity, mRequestConfigCallback, "ID");
		}
	}
	public void buyItem(String itemID)
	{
		if (initSession) {
			// A random UUID with its hyphens removed, used as this payment's order id.
			String orderId = UUID.randomUUID().toString().replaceAll("-", "");
			// Without a catalog, the purchase is not queued: the call only requests the config,
			// and the caller must buy again later.
			if (itemListObj == null) {
				requestConfig();
			} else {
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				SNSGameDataListener lsn = mgr.getGameDataListener();
				int itemcount = lsn.getIAPItemCount(itemID);
				JSONObject itemlist = lsn.getIAPItems();
				String productName = itemlist.optJSONObject(itemID).optString(
						"productName");
				// Tries an exact match on the catalog's product name first; the nearest-count
				// search below runs only when that fails.
				JSONObject itemobj = itemListObj.optJSONObject(productName);
				if (itemobj == null) {
					Iterator<String> it = itemListObj.keys();
					String key = null;
					int minDiff = 99999999;
					while (it.hasNext()) {
						key = it.next();
						// Gem items skip catalog keys containing "Coins" and all other items skip
						// keys containing "Gems", so the search stays within one currency.
						if (lsn.getIAPItemName(itemID).equals("gem")) {
							if (key.indexOf("Coins") > -1)
								continue;
						} else {
							if (!lsn.getIAPItemName(itemID).equals("gem")) {
								if (key.indexOf("Gems") > -1)
									continue;
							}
						}
						JSONObject obj = itemListObj.optJSONObject(key);
						int count = obj.optInt("productCount");
						// The strict < keeps the first key on a tie. Example: an item count of 120
						// against catalog counts of 100 and 150 gives differences of 20 and 30, so
						// the 100 product wins.
						if (Math.abs(itemcount - count) < minDiff) {
							minDiff = Math.abs(itemcount - count);
							productName = key;
							itemobj = itemListObj.optJSONObject(productName);
						}
					}
					// When every key was filtered out, the last key iterated is used as the
					// product.
					if (itemobj == null && key!=null)
						itemobj = itemListObj.optJSONObject(key);
				}
				if (itemobj != null) {
					String pid = itemobj.optString("productId");
					if (pid != null) {
						UserInfo userInfo = new UserInfo("", "");
						PrineVia.getInstance().pay(activity, userInfo, pid,
								orderId, appSecret, new PrineViaResultCallback() {
							@Override
							public void onPaymentSuccess(
									PrineViaOrder payOrder) {
								Toast.makeText(activity, "pay_success", Toast.LENGTH_SHORT)
								.show();
								dealOrder(payOrder);
							}

							@Override
							public void onPaymentInprogress(
									PrineViaOrder payOrder) {
								Toast.makeText(activity, "pay_pending", Toast.LENGTH_SHORT)
								.show();
							}

							@Override
							public void onPaymentError(
									PrineVia.ErrorCode errorCode) {
								// A cancel by the user ends silently; other errors are logged and
								// shown as a toast.
								if(errorCode != PrineVia.ErrorCode.USER_CANCELED){
									try {
										Log.e(TAG,"payError ---> " + errorCode);
										Toast.makeText(activity,"pay_Error", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						});
					}
				}
			}
		}
	}
	/**
	 * Credits one finished order according to its category: gold orders go through the game data
	 * listener and the payment report, VIP orders store a level, and item orders only show a
	 * toast. A non-numeric category type lands in the outer catch, and nothing is credited.
	 */
	private void dealOrder(PrineViaOrder payOrder)
	{
		try {
			switch (Integer.parseInt(payOrder.getCategoryType())) {
			case ProductData.CategoyID.GOLD://  gold order add gold
				int number = 0;
				
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				SNSGameDataListener lsn = mgr.getGameDataListener();
				JSONObject itemlist = lsn.getIAPItems();
				Iterator<String> it = itemlist.keys();
				String key,itemID=null;
				JSONObject item;
				while (it.hasNext()) {
					key = it.next();
					item = itemlist.optJSONObject(key);
					// Finds the game item whose productName, as set by setProductName, equals the
					// order's, and takes its "ID" field as the item id; with no match, nothing is
					// credited.
					if (item.optString("productName").equals(payOrder.getProductName())) {
						itemID = item.optString("ID");
						break;
					}
				}
				if ( itemID != null )
			    {
					String itemName = lsn.getIAPItemName(itemID);
					int type = lsn.getIAPItemType(itemName);
					int amount = lsn.getIAPItemCount(itemID);
					
					try {
					   // Card orders are credited from the paid amount instead of the item's fixed
					   // count. The bonus rate comes from the priciest item of the same type whose
					   // price does not exceed that amount. Example: same-type prices of 1000 and
					   // 5000 with rates of 0 and 10, and a payment of 6000, pick rate 10.
					   if (payOrder.isCard()) {
					       number = (int) payOrder.getCardAmount();
					       int count_base = 0;
					       List al = lsn.getIAPItemIDList();
					       JSONObject items = lsn.getIAPItems();
					       int userate = 0;
					       String id;
					       int price_base =0;
					       for (int i = 0; i < al.size(); i++) {
					           id = (String) al.get(i);
					           int price = lsn.getIAPItemPriceInt(id);
					           String name_tmp = lsn.getIAPItemName(id);
					           int type_itm = lsn.getIAPItemType(name_tmp);
					           if ( type_itm ==type )
					           {
					               if (number >= price ) {
					                   if ( price > price_base)
					                   { 
					                		JSONObject record = items.optJSONObject(id);
					                		userate = record.optInt("BonusRate");
					                		price_base = price;
					                   }
					               }
					           }
					       }
					       // Config param 4 picks the conversion. With "2", type-1 items give the
					       // card amount times 20 and type-2 items give the amount divided by
					       // 1000. With "1", any type gives the amount divided by 1000. Other
					       // values leave the base at 0.
					       if (lsn.getGameConfigParam(4).equals("2")) {
					           if (type == 1) {
					               count_base = number*20;
					           }
					           else if (type == 2) {
					               count_base = number/1000;
					           }
					       }
					       else if (lsn.getGameConfigParam(4).equals("1")) {
					       count_base = number/1000;
					       }
					       // nothing is credited when the card amount maps to no base count
					       if (count_base <= 0) {
					           // This break leaves the whole switch, skipping the credit, the
					           // payment report and the saveGold call below.
					           break;
					       }
					       // The bonus is rounded up: a base of 125 at rate 10 gives 12.5, so 13
					       // free and an amount of 138, while a base of 120 gives exactly 12.
					       float free_float = count_base*userate/100.0F;
					       int free_int = (int) free_float;
					       if (free_float > free_int) {
					           free_int = free_int+1;
					       }
					       amount = count_base + free_int;
					   }
					   
					   // The credit comes before the report, and the report sends the card amount
					   // for card orders or the item's listed price otherwise.
					   lsn.onBuyIAPItem(itemID, amount, payOrder.getPrineViaOrderId());
					   SNSPaymentSendRequest loader = new SNSPaymentSendRequest(SNSCYPayHelper.getHelper(), "");
					   
					   int  price = lsn.getIAPItemPriceInt(itemID);
					   if (payOrder.isCard())
					       price = number;
					   loader.start(itemID, payOrder.getPrineViaOrderId(), price);
					   }
					   catch (Exception e) {
					       e.printStackTrace();
					   }
					
	               // Runs even if the credit threw; number stays 0 for non-card orders, so only
	               // card amounts add to the stored gold.
	               PaySharedPreferences.getInstance(activity).saveGold(number);
					   }
				
				break;
			case ProductData.CategoyID.VIP:// category_vip add vip level
				int level =0;
				try {
					// A non-numeric item value stores VIP level 0.
					level = Integer.parseInt(payOrder.getItemValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
				PaySharedPreferences.getInstance(activity).saveVip(level);
				break;

			case ProductData.CategoyID.ITEM:// category_item add item

				Toast.makeText(activity,
						payOrder.getProductName()+" "+" GET !!",
						Toast.LENGTH_SHORT).show();
						
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	public void login()
	{
		if ( initSession)
		{
		}
	}
	private PrineViaProCallback mPrineViaProCallback = new PrineViaProCallback() {
		@Override
		public void onPaySuccess(List<PrineViaOrder> arrayList) {
			// Each order that the processor delivers is credited through dealOrder; failed orders
			// are only logged.
			for(int i = 0;i<arrayList.size();i++){
				PrineViaOrder payOrder=arrayList.get(i);
				dealOrder(payOrder);
			}
			Log.d(TAG, "PrineViaProCallback onPaySuccess:" + arrayList.size());
		}

		@Override
		public void onPayError(List<PrineViaOrder> arrayList) {
			Log.d(TAG, "PrineViaProCallback onPayError:" + arrayList.size());
		}
	};
	

	private RequestConfigCallback mRequestConfigCallback = new RequestConfigCallback() {
		@Override
		public void onSuccess(List<ProductInfo> productInfos) {
			// An empty or null list leaves any earlier catalog in place.
			if (productInfos == null || productInfos.size() == 0) {
				return;
			}
			for (int i = 0; i < productInfos.size(); i++) {
				ProductInfo pi = productInfos.get(i);
				if(pi.getCategoryType().equals("1"))//CategoyID ID
				{
					List<ItemBean> itemBeanList = pi.getItems();
					if(itemBeanList!=null)
					{
						// Each category "1" product starts a new object, so after the loop
						// itemListObj holds the items of the last such product, keyed by product
						// name.
						itemListObj = new JSONObject();
						for ( int j = 0; j<itemBeanList.size();j++)
						{
							ItemBean ib =itemBeanList.get(j);
							
							JSONObject itemobj = new JSONObject();
							
							try {
								itemobj.put("productId", ib.getProductId());
								itemobj.put("productName", ib.getProductName());
								itemobj.put("productCount", Integer.parseInt(ib.getItemValue()));
								itemListObj.put(ib.getProductName(), itemobj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
			
							Log.d(TAG, "pid:"+ib.getProductId()+" pname:"+ib.getProductName()+" pvalue:"
									+ib.getItemValue());
						}
					}
				}
			}

			Log.d(TAG, "RequestConfigCallback onSuccess:" + productInfos.size());
		}

		@Override
		public void onError(PrineVia.ErrorCode errorCode) {
			Toast.makeText(activity, "RequestConfigCallback fail:" + errorCode.getErrorMsg(), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onVerifySuccess(boolean verifyResult, String transactionId) {
		
	}

	@Override
	public void onVerifyFailed(String errorID) {
		
	}
}
