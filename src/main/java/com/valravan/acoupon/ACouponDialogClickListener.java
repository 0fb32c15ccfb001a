/*
 * Callback that the coupon control calls when its close button is tapped.
 */
package com.valravan.acoupon;

import android.view.View;

/**
 *  X버튼에 대한 리스너
 */
public interface ACouponDialogClickListener {
	public void onClick(View v);
}
