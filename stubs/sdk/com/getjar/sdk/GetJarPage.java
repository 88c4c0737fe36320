/* Stand-in for the GetJar SDK (not served here). */
package com.getjar.sdk;

import android.app.AlertDialog;

public class GetJarPage {

	private final GetJarContext context;
	private ConsumableProduct product;

	public GetJarPage(GetJarContext context) {
		this.context = context;
	}

	public void setProduct(ConsumableProduct product) {
		this.product = product;
	}

	public void showPage() {
		new AlertDialog.Builder(context.context)
				.setTitle(product.getProductId())
				.setMessage(product.getAmount() + " GetJar Gold")
				.show();
	}
}
