// Stand-in for androidx.core's obfuscated notification builder, handing on to android.app.Notification.Builder.
package o0;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class e0_2 {
	public Notification v = new Notification();
	public int r;
	public PendingIntent g;
	private final Notification.Builder builder;
	private Object style;

	public e0_2(Context context, String channelId) {
		builder = new Notification.Builder(context, channelId);
	}

	public static CharSequence b(CharSequence text) {
		return text;
	}

	public void c(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
	}

	public void d(CharSequence text) {
		builder.setContentText(text);
	}

	public void e(CharSequence title) {
		builder.setContentTitle(title);
	}

	public void g(Uri sound) {
		builder.setSound(sound);
	}

	public void h(Object s) {
		style = s;
	}

	public void i(CharSequence ticker) {
		builder.setTicker(ticker);
	}

	public Notification a() {
		if (style instanceof d0_2) builder.setStyle(new Notification.BigTextStyle().bigText(((d0_2) style).text));
		if (style instanceof c0_2) {
			c0_2 p = (c0_2) style;
			Notification.BigPictureStyle picture = new Notification.BigPictureStyle().bigPicture(p.d == null ? null : p.d.b);
			builder.setStyle(p.c ? picture.setSummaryText(p.b) : picture);
		}
		return builder.setSmallIcon(v.icon).setWhen(v.when).setColor(r).setContentIntent(g).build();
	}
}
