/*
 * Delivers fetched product categories as ProductInfo, or a PrineVia.ErrorCode on failure.
 */
package com.prinevia.paysdk.pay;

import com.prinevia.paysdk.http.bean.ProductInfo;

import java.util.List;

public interface RequestConfigCallback {
	void onSuccess(List<ProductInfo> data);
	void onError(PrineVia.ErrorCode error);
}
