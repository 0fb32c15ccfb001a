/*
 * Integer codes for purchase categories (gold, VIP, item) and for VIP levels 1 to 3, matched
 * against order category types.
 */
package com.evsara.snsutils;

class ProductData {

	public static class CategoyID {
		/** Gold购买 */
		public static final int GOLD = 1;
		/**  VIP购买 */
		public static final int VIP = 2;
		/** 包购买 */
		public static final int ITEM = 3;

	}
	public static class VIPLevel {
		/** 对应VIP1  */
		public static final int _1 = 1;
		/** 对应VIP2 */
		public static final int _2 = 2;
		/** 对应VIP3 */
		public static final int _3 = 3;

	}

}
