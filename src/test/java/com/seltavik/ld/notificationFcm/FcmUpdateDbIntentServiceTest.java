/*
 * Robolectric tests that drive the update service through start, which fills an intent with a
 * message, an update body, an optional image URI and an optional next topic, runs the work
 * synchronously and returns the notification posted under id 111. Each test seeds phrase rows and
 * preference values, then checks the table, the preferences, files, the notification or the topic
 * set. In a body, item joins key-value pairs with "#@#" and splits each key from its value with
 * "#$#", and several items are joined with "^^".
 */
package com.seltavik.ld.notificationFcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.seltavik.ld.lang.activity.SplashActivity;

import db.DatabaseHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmUpdateDbIntentServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SQLiteDatabase db = DatabaseHelper.getInstance(context).database;
	/**
	 * Uses the same preference file name as the splash screen and SystemPreferenceHelper, so
	 * values written here are the ones the service reads.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

	static Notification start(String message, String body, String image, String topic) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FcmUpdateDbIntentService.class)
				.putExtra("intent_fcm_message_str", message).putExtra("intent_fcm_update_data_body_str", body)
				.putExtra("imageName", image).putExtra("intent_fcm_next_ready_topic", topic);
		// onHandleWork is called directly, so the database, file and notification work is done
		// when it returns; idling the main looper then runs anything that was posted to it.
		Robolectric.setupService(FcmUpdateDbIntentService.class).onHandleWork(intent);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// Null when nothing was posted under id 111.
		return shadowOf(nm).getNotification(111);
	}

	/**
	 * One-item body that sets the text of phrase row 1 to "x".
	 */
	static final String UPDATE = item("update", "1", "text", "x");

	static String item(String action, String id, String column, String value) {
		// For example, item("update", "1", "text", "one") gives
		// action#$#update#@#entity_table_name#$#phrase#@#entity_id#$#1#@#column_name#$#text#@#value#$#one,
		// and a null column leaves out the column and value pairs.
		return "action#$#" + action + "#@#entity_table_name#$#phrase#@#entity_id#$#" + id
				+ (column == null ? "" : "#@#column_name#$#" + column + "#@#value#$#" + value);
	}

	private void row(int id, String voice) {
		// INSERT OR REPLACE resets a row that already exists, so each test starts from text 'old'.
		db.execSQL("INSERT OR REPLACE INTO phrase (key_id, text, voice) VALUES (?, 'old', ?)", new Object[]{id, voice});
	}

	private String text(int id) {
		return DatabaseUtils.stringForQuery(db, "SELECT text FROM phrase WHERE key_id = ?", new String[]{"" + id});
	}

	private long count(String ids) {
		// ids is a comma-separated list placed in an IN clause.
		return DatabaseUtils.queryNumEntries(db, "phrase", "key_id IN (" + ids + ")");
	}

	@Test
	public void updateChangesTheColumnOfEachItemThatNamesOne() {
		row(1, null);
		row(2, null);
		row(3, null);
		row(4, null);
		// The items cover an id with spaces around it, an item with no column (text must stay
		// 'old'), an empty value (text must become ""), and a trailing "#@#note" pair that must
		// not stop the last item from being applied.
		start("", item("update", "1", "text", "one") + "^^" + item("update", " 2 ", "text", "two") + "^^" + item("update", "3", null, null) + "^^" + item("update", "4", "text", "") + "#@#note", null, null);
		assertEquals("one", text(1));
		assertEquals("two", text(2));
		assertEquals("old", text(3));
		assertEquals("", text(4));
	}

	@Test
	public void deleteRemovesAndMarksEachIdOfTheList() {
		row(5, null);
		row(6, null);
		// A single entity_id of "5, 6" must delete both rows and set both deleted_ marks.
		start("", item("delete", "5, 6", null, null), null, null);
		assertEquals(0, count("5,6"));
		assertTrue(prefs.getBoolean("deleted_5", false));
		assertTrue(prefs.getBoolean("deleted_6", false));
	}

	@Test
	public void imageChangeDeletesOnlyTheEntitysVoiceFile() throws Exception {
		File voice = new File(context.getFilesDir(), "voice");
		voice.mkdirs();
		File mine = new File(voice, "8.mp3"), other = new File(voice, "9.mp3");
		mine.createNewFile();
		other.createNewFile();
		row(8, "8.mp3");
		row(9, "9.mp3");
		// commit writes the path before the service runs; the files sit in a voice folder under
		// this path and are named by the rows' voice column.
		prefs.edit().putString("extractionPath", context.getFilesDir() + "/").commit();
		start("", item("imagechange", "8", null, null), null, null);
		assertFalse(mine.exists());
		assertTrue(other.exists());
	}

	@Test
	public void notificationShowsTheMessageAndOpensTheSplashScreen() {
		Notification n = start("New words", UPDATE, null, null);
		assertEquals("Language app notification", n.getChannelId());
		assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("Language app notification"));
		assertEquals("New words", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("fromGcm", false));
	}

	@Test
	public void notificationWithAnImageShowsTheBigPicture() throws Exception {
		File png = new File(context.getFilesDir(), "thumb.png");
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		// The image extra is the file URI of a 4x3 PNG, and the message is expected as the summary
		// text.
		Notification n = start("Picture", UPDATE, png.toURI().toString(), null);
		assertEquals("android.app.Notification$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
		Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
		assertEquals(4, picture.getWidth());
		assertEquals(3, picture.getHeight());
		assertEquals("Picture", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
	}

	@Test
	public void noNotificationWithoutMessageOrItems() {
		// A blank message posts nothing even with a valid item, and an unknown action posts
		// nothing even with a message.
		assertNull(start(" ", UPDATE, null, null));
		assertNull(start("Hello", "action#$#other", null, null));
	}

	@Test
	public void topicsMoveOnlyWithANextReadyTopic() {
		Set<String> topics = FirebaseMessaging.getInstance().topics;
		// Cleared so topics left by earlier runs can't affect the result.
		topics.clear();
		topics.add("111.2.0");
		topics.add("and.111.2.0");
		prefs.edit().putString("subscribed_topic", "2.0").commit();
		start("", UPDATE, null, null);
		assertEquals(Set.of("111.2.0", "and.111.2.0"), topics);
		// With "3.0", both topics built on the old "2.0" are swapped, so "111.2.0" becomes
		// "111.3.0", and subscribed_topic is updated.
		start("", UPDATE, null, "3.0");
		assertEquals(Set.of("111.3.0", "and.111.3.0"), topics);
		assertEquals("3.0", prefs.getString("subscribed_topic", null));
	}

	@Test
	public void splashScreenSetsTheExtractionPath() {
		// create runs onCreate, which stores filesDir plus "/" only when extractionPath is absent.
		Robolectric.buildActivity(SplashActivity.class).create();
		assertEquals(context.getFilesDir() + "/", prefs.getString("extractionPath", null));
	}
}
