/* Stand-in for the GetJar SDK (not served here). */
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarManager {

	/** Throws, as an SDK failure, for an empty application key. */
	public static GetJarContext createContext(String applicationKey, String encryptionKey, Context context, ResultReceiver receiver) {
		if (applicationKey == null || applicationKey.isEmpty()) {
			throw new IllegalArgumentException("applicationKey cannot be empty");
		}
		return new GetJarContext(context, receiver);
	}

	public static GetJarContext createContext(String applicationKey, Context context, ResultReceiver receiver) {
		return createContext(applicationKey, null, context, receiver);
	}
}
