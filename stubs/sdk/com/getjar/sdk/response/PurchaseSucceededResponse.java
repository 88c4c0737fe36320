/* Stand-in for the GetJar SDK (not served here). */
package com.getjar.sdk.response;

import java.io.Serializable;

/** Serializable, to go into the Bundle that reports it. */
public class PurchaseSucceededResponse implements Serializable {

	private final String productId;

	public PurchaseSucceededResponse(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}
}
