/* Stand-in for the GetJar SDK (not served here). */
package com.getjar.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.getjar.sdk.listener.EnsureUserAuthListener;

public class UserAuth {

	private final GetJarContext context;

	public UserAuth(GetJarContext context) {
		this.context = context;
	}

	/** On a thread of its own: the user of the device's first account, or null when it has none. */
	public void ensureUserAsync(String title, final EnsureUserAuthListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Account[] accounts = AccountManager.get(context.context).getAccounts();
				listener.userAuthCompleted(accounts.length > 0 ? new User(accounts[0].name) : null);
			}
		}).start();
	}
}
