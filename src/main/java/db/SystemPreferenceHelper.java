/*
 * Writes deletion marks into the app's preference file; getInstance builds a new helper on every
 * call.
 */
package db;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemPreferenceHelper {
	private final SharedPreferences prefs;

	private SystemPreferenceHelper(Context context) {
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
	}

	public static SystemPreferenceHelper getInstance(Context context) {
		return new SystemPreferenceHelper(context);
	}

	public void markDeleted(int keyId) {
		// For example, id 5 gives the key deleted_5; apply writes asynchronously.
		prefs.edit().putBoolean("deleted_" + keyId, true).apply();
	}
}
