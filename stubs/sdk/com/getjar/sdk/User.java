/* Stand-in for the GetJar SDK (not served here). */
package com.getjar.sdk;

public class User {

	User(String accountName) {
	}
}
