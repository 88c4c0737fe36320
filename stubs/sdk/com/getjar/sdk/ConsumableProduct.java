/* Stand-in for the GetJar SDK (not served here). */
package com.getjar.sdk;

public class ConsumableProduct {

	private final String productId;
	private final long amount;

	public ConsumableProduct(String productId, long amount) {
		this.productId = productId;
		this.amount = amount;
	}

	public String getProductId() {
		return productId;
	}

	public long getAmount() {
		return amount;
	}
}
