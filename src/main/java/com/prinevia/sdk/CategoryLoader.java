/*
 * Keeps the last product configuration as one JSON string in private SharedPreferences and answers
 * lookups from it. save writes through and caches the object. Every reader goes through config(),
 * which parses the stored string once per loader. Lookups walk categories, then items, in order;
 * find pairs an item with its category so getItem and getProducts agree. Missing arrays read as
 * empty, so a loader with nothing stored returns null or empty lists rather than throwing.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevia.paysdk.http.bean.CategoryJson;
import com.prinevia.paysdk.http.bean.ItemBean;
import com.prinevia.paysdk.http.bean.ProductInfo;
import com.prinevia.paysdk.http.bean.ProductJson;
import com.prinevia.paysdk.user.GameType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the product configuration that PrineVia.requestConfig stored: categories, their items
 * (by item id) and each item's payment channels.
 * <pre>
 * {"gameType":0, "dialogType":"0", "categories":[{"categoryId", "categoryType", "categoryName",
 *   "items":[{"itemId", "productName", "amount", "currency", "currencySymbol", "itemValue",
 *     "country", "serviceCode", "products":[{"productId", "channelType", "channelId",
 *     "channelName", "channelKey", "buttonId", "channelSort", "other"}]}]}]}
 * </pre>
 */
public class CategoryLoader {
	private static final String PREFS = "prinevia_config";
	private static final String KEY = "config";

	private final SharedPreferences prefs;
	/**
	 * The parsed cache is null until save or the first read and is never reloaded after that, so a
	 * later save by another loader is not seen here.
	 */
	private JSONObject config;

	public CategoryLoader(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void save(JSONObject config) {
		// commit writes before returning, so a loader created right afterwards reads the new
		// configuration.
		prefs.edit().putString(KEY, config.toString()).commit();
		this.config = config;
	}

	private JSONObject config() {
		if (config == null) {
			try {
				// Nothing stored reads as "{}", and a stored value that fails to parse also falls
				// back to an empty object with no categories.
				config = new JSONObject(prefs.getString(KEY, "{}"));
			} catch (JSONException e) {
				config = new JSONObject();
			}
		}
		return config;
	}

	private JSONArray categories() {
		JSONArray categories = config().optJSONArray("categories");
		// A missing or non-array categories field counts as no categories.
		return categories != null ? categories : new JSONArray();
	}

	private JSONArray items(JSONObject category) {
		JSONArray items = category.optJSONArray("items");
		return items != null ? items : new JSONArray();
	}

	/** The item with this id and its category, or null. */
	private JSONObject[] find(String itemId) {
		// The first match wins; a later item with the same id, in any category, is never found.
		JSONArray categories = categories();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.optJSONObject(i);
			JSONArray items = items(category);
			for (int j = 0; j < items.length(); j++)
				if (items.optJSONObject(j).optString("itemId").equals(itemId))
					return new JSONObject[] { category, items.optJSONObject(j) };
		}
		return null;
	}

	public ProductItem getItem(String itemId) {
		JSONObject[] found = find(itemId);
		// For example, with item "gold" in category "c1", this builds a ProductItem from that item
		// and "c1"; an unknown id gives null.
		return found == null ? null : new ProductItem(found[1], found[0].optString("categoryId"));
	}

	public List<ProductJson> getProducts(String itemId) {
		List<ProductJson> list = new ArrayList<ProductJson>();
		JSONObject[] found = find(itemId);
		// An unknown item, or one without a products array, gives an empty list, never null.
		JSONArray products = found == null ? null : found[1].optJSONArray("products");
		for (int i = 0; products != null && i < products.length(); i++) {
			JSONObject json = products.optJSONObject(i);
			ProductJson product = new ProductJson();
			product.setProductId(json.optString(ProductJson.PRODUCT_ID));
			product.setChannelType(json.optString(ProductJson.CHANNEL_TYPE));
			product.setChannelId(json.optString(ProductJson.CHANNEL_ID));
			product.setChannelName(json.optString(ProductJson.CHANNEL_NAME));
			product.setChannelKey(json.optString(ProductJson.CHANNEL_KEY));
			product.setButtonId(json.optString(ProductJson.BUTTON_ID));
			product.setChannelSort(json.optString(ProductJson.CHANNEL_SORT));
			// other defaults to null, so KeyValueParser reports the channel settings as missing.
			product.setOther(json.optString(ProductJson.OTHER, null));
			list.add(product);
		}
		return list;
	}

	public CategoryJson getCategory(String categoryId) {
		JSONArray categories = categories();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject json = categories.optJSONObject(i);
			// Builds a fresh CategoryJson holding only id, type and name; an unknown id gives
			// null.
			if (json.optString(CategoryJson.CATEGORY_ID).equals(categoryId)) {
				CategoryJson category = new CategoryJson();
				category.setCategoryId(categoryId);
				category.setCategoryType(json.optString(CategoryJson.CATEGORY_TYPE));
				category.setCategoryName(json.optString(CategoryJson.CATEGORY_NAME));
				return category;
			}
		}
		return null;
	}

	/** The categories and their items, as the game sees them. */
	public List<ProductInfo> getProductInfos() {
		List<ProductInfo> infos = new ArrayList<ProductInfo>();
		JSONArray categories = categories();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.optJSONObject(i);
			ProductInfo info = new ProductInfo();
			info.setCategoryType(category.optString(CategoryJson.CATEGORY_TYPE));
			info.setCategoryName(category.optString(CategoryJson.CATEGORY_NAME));
			List<ItemBean> beans = new ArrayList<ItemBean>();
			JSONArray items = items(category);
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.optJSONObject(j);
				ItemBean bean = new ItemBean();
				// The item's itemId becomes the bean's product id, so the id the game reads back
				// is the one that getItem and getProducts look up.
				bean.setProductId(item.optString("itemId"));
				bean.setProductName(item.optString("productName"));
				// A missing or non-numeric amount becomes 0.
				bean.setAmount(item.optDouble("amount", 0));
				bean.setCurrency(item.optString("currency"));
				bean.setCurrencySymbol(item.optString("currencySymbol"));
				bean.setItemValue(item.optString("itemValue"));
				bean.setCountry(item.optString("country"));
				beans.add(bean);
			}
			info.setItems(beans);
			infos.add(info);
		}
		return infos;
	}

	public Config getConfig() {
		// Wraps the object cached at this moment; a later save replaces the cache but not this
		// Config's object.
		return new Config(config());
	}

	/** How the stored configuration wants payments run. */
	public static class Config {
		private final JSONObject json;

		Config(JSONObject json) {
			this.json = json;
		}

		public GameType getGameType() {
			// A missing gameType reads as 0 before GameType maps it.
			return GameType.getGameTypeByCode(json.optInt("gameType"));
		}

		/** "0" shows the plain product list, anything else the portrait or landscape pay dialog. */
		public String getDialogType() {
			return json.optString("dialogType", "0");
		}
	}
}
