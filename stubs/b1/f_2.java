// Stand-in for androidx.core's obfuscated notification-channel helpers.
package b1;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public class f_2 {
	public static NotificationChannel c() {
		return new NotificationChannel("Language app notification", "Language app notification", NotificationManager.IMPORTANCE_DEFAULT);
	}

	public static void o(NotificationChannel channel) {
		channel.setShowBadge(true);
	}
}
