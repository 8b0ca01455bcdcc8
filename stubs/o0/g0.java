// Stand-in for androidx.core's obfuscated notification-channel helpers.
package o0;

import android.app.NotificationChannel;

public class g0 {
	public static void y(NotificationChannel channel) {
		channel.enableLights(true);
	}

	public static void A(NotificationChannel channel) {
		channel.enableVibration(true);
	}
}
