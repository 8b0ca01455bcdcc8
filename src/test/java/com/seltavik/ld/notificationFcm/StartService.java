/*
 * Runs start once with values taken from system properties, then prints the notification's title,
 * text, style, tap target and fromGcm flag, or a line saying none was posted, followed by the
 * subscribed topic set.
 */
package com.seltavik.ld.notificationFcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

//Start example: plays the host's part, starting the service with -Dmessage, -Dbody, -Dimage and -Dtopic
@RunWith(RobolectricTestRunner.class)
public class StartService {
	@Test
	public void start() {
		// A property that isn't set is passed on as null.
		Notification n = FcmUpdateDbIntentServiceTest.start(System.getProperty("message"), System.getProperty("body"), System.getProperty("image"), System.getProperty("topic"));
		if (n == null) {
			System.out.println("No notification posted");
		} else {
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | style "
					+ n.extras.getString(Notification.EXTRA_TEMPLATE) + " | tap opens " + tap.getComponent().getClassName() + ", fromGcm " + tap.getBooleanExtra("fromGcm", false));
		}
		// Printed in both cases, since topics can change without a notification.
		System.out.println("Subscribed topics: " + FirebaseMessaging.getInstance().topics);
	}
}
