/*
 * Process-wide store for gold and VIP values in a private SharedPreferences file; gold
 * accumulates, while VIP is overwritten.
 */
package com.evsara.snsutils;

import android.content.Context;
import android.content.SharedPreferences;

class PaySharedPreferences {

	private SharedPreferences sp;
	public final static String NAME = "cypaydemo_sp_package";

	private static PaySharedPreferences instance;

	private final String NODE_GOLD = "node_gold";
	private final String NODE_VIP = "node_vip";

	private PaySharedPreferences(Context ctx) {
		sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The Context from the first call opens the file, and later calls reuse that instance whatever
	 * Context they pass.
	 */
	public static PaySharedPreferences getInstance(Context ctx) {
		synchronized (PaySharedPreferences.class) {
			if (instance == null) {
				instance = new PaySharedPreferences(ctx);
			}
			return instance;
		}
	}

	public void saveGold(int gold) {
		SharedPreferences.Editor edit = sp.edit();
		// Adds to the stored total rather than replacing it: with 100 stored, saveGold(50) leaves
		// 150, and a negative argument subtracts.
		edit.putInt(NODE_GOLD, sp.getInt(NODE_GOLD, 0) + gold);
		edit.commit();
	}

	/**
	 * 获取金币值
	 * 
	 * @return 金币值
	 */
	public int getGold() {
		return sp.getInt(NODE_GOLD, 0);
	}

	public void saveVip(int vip) {
		SharedPreferences.Editor edit = sp.edit();
		// Replaces the previous level outright.
		edit.putInt(NODE_VIP, vip);
		edit.commit();
	}

	/**
	 * 获取vip值
	 * 
	 * @return vip值
	 */
	public int getVip() {
		return sp.getInt(NODE_VIP, 0);
	}

}
