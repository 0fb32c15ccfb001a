/*
 * Describes one payment channel for a product: channel type, id, name, key, button id, an extra
 * field and a comma-separated sort string. Setting the sort string through setChannelSort also
 * splits it into channelSortList, so getChannelSortList reflects the last value set and stays null
 * before any call. The constants give a table name, a key for each field, and two keys for
 * category and item ids.
 */
package com.prinevia.paysdk.http.bean;

import java.io.Serializable;

public class ProductJson implements Serializable{

	private String productId;
	private String channelType;
	private String channelId;
	private String channelName;
	private String channelKey;
	private String buttonId;
	private String channelSort;
	private String other;

	public static final String TABLE_NAME = "product_table";

	public static final String PRODUCT_ID = "productId";
	public static final String CHANNEL_TYPE = "channelType";
	public static final String CHANNEL_ID = "channelId";
	public static final String CHANNEL_NAME = "channelName";
	public static final String CHANNEL_KEY = "channelKey";
	public static final String BUTTON_ID = "buttonId";
	public static final String CHANNEL_SORT = "channelSort";
	public static final String OTHER = "other";

	public static final String PRIMARYKEY_CATEGORY_ID = "categoryId";
	public static final String PRIMARYKEY_ITEM_ID = "itemId";

	/**
	 * Derived from channelSort and rebuilt only by splitChannelSort, never set directly.
	 */
	private String[] channelSortList;
	
	/**
	 * String.split drops trailing empty entries: "3,1,2" gives ["3","1","2"], "3,,1" gives
	 * ["3","","1"], and "3,1," gives ["3","1"]. An empty string yields null rather than a
	 * one-element array.
	 */
	private void splitChannelSort(){
		if(channelSort != null && !channelSort.equals("")){
			channelSortList = channelSort.split(",");
		}else{
			channelSortList = null;
		}
	}

	public String[] getChannelSortList(){
		return channelSortList;
	}
	
	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelKey() {
		return channelKey;
	}

	public void setChannelKey(String channelKey) {
		this.channelKey = channelKey;
	}

	public String getButtonId() {
		return buttonId;
	}

	public void setButtonId(String buttonId) {
		this.buttonId = buttonId;
	}

	public String getChannelSort() {
		return channelSort;
	}

	public void setChannelSort(String channelSort) {
		// A null argument is stored as "", so the field is non-null after this call; splitting has
		// to come after the assignment because it reads the field.
		if(channelSort ==null){
			this.channelSort = "";
		}else{
			this.channelSort = channelSort;
		}
		splitChannelSort();
	}

}
