/* Stand-in for the GetJar SDK (not served here). */
package com.getjar.sdk;

public class Pricing {

	public Pricing(int price) {
	}
}
