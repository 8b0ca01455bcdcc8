/*
 * Turns a data-update payload from the intent into update, delete and image-change records,
 * applies them to the local database and voice files, and then may post a notification and move
 * the topic subscription. onHandleWork does this in a fixed order: parse, column updates, row
 * deletions, file deletions, and finally the notification and topic switch. Instance fields carry
 * state between these phases. The success flag decides whether the last phase runs. When the body
 * is empty or has no recognised actions, success stays false, so no notification is shown and no
 * topic changes.
 */
package com.seltavik.ld.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.icelandic.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import db.DatabaseHelper;
import db.SystemPreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import model.FcmUpdateEntity;

public class FcmUpdateDbIntentService extends JobIntentService {
	public int notificationId;
	public String message;
	public String imageUrl;
	public String updateDataBody;
	public String readyTopic;
	/**
	 * Raw lists that hold only FcmUpdateEntity items; they stay null when the intent carries no
	 * update body.
	 */
	public ArrayList updateList;
	public ArrayList deleteList;
	public ArrayList imageChangeList;
	/**
	 * Set true when a non-empty phase starts and false when a step in it throws; it gates both the
	 * notification and the topic switch.
	 */
	public boolean success = false;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	@Override
	public final void onHandleWork(Intent intent) {

		// The same preference file supplies "extractionPath" for voice files and
		// "subscribed_topic" for the topic switch.
		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		try {
			// The id is fixed, so each new notification replaces the one this service posted
			// before.
			notificationId = 111;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		message = intent.getStringExtra("intent_fcm_message_str");
		updateDataBody = intent.getStringExtra("intent_fcm_update_data_body_str");
		imageUrl = intent.getStringExtra("imageName");
		readyTopic = intent.getStringExtra("intent_fcm_next_ready_topic");
		// Cleared on every call, so lists or flags left by an earlier job on the same instance
		// cannot leak into this one.
		updateList = deleteList = imageChangeList = null;
		success = false;

		// If the body is null or empty, the three lists stay null and every phase below is
		// skipped.
		if (updateDataBody != null && !updateDataBody.equalsIgnoreCase("")) {
			//ArrayList of FcmUpdateEntity object
			updateList = new ArrayList<FcmUpdateEntity>();
			deleteList = new ArrayList<FcmUpdateEntity>();
			imageChangeList = new ArrayList<FcmUpdateEntity>();
			FcmUpdateEntity fcmUpdateEntity;

			// Items are split on "^^", fields on "#@#" and key from value on "#$#". For example,
			// "entity_id#$#5#@#entity_table_name#$#words#@#action#$#delete" gives one delete
			// entity with id "5" and table "words".
			String[] allItems = updateDataBody.split("\\^\\^");
			//fill list
			for (int i = 0; i < allItems.length; i++) {
				boolean isUpdateItem = false;
				boolean isDeleteItem = false;
				boolean isImageChange = false;
				fcmUpdateEntity = new FcmUpdateEntity();
				String[] itemArray = allItems[i].split("#@#");
				for (int j = 0; j < itemArray.length; j++) {

					// The -1 limit keeps trailing empty strings, so "value#$#" yields an empty
					// value rather than null. A field with no separator yields null. In
					// "a#$#b#$#c" only "b" is kept.
					String[] pair = itemArray[j].split("#\\$#", -1);
					String key = pair[0];
					String value = pair.length > 1 ? pair[1] : null;
					// Keys match case-insensitively, unknown keys are ignored, and a repeated key
					// overwrites the earlier value.
					if ("entity_id".equalsIgnoreCase(key)) {
						fcmUpdateEntity.entityId = value;
					} else if ("entity_table_name".equalsIgnoreCase(key)) {
						fcmUpdateEntity.tableName = value;
					} else if ("column_name".equalsIgnoreCase(key)) {
						fcmUpdateEntity.columnName = value;
					} else if ("value".equalsIgnoreCase(key)) {
						fcmUpdateEntity.value = value;
					} else if ("action".equalsIgnoreCase(key)) {
						// An item whose action is missing or unrecognised sets no flag and is
						// dropped.
						if ("update".equalsIgnoreCase(value)) {// check if update, delete or image change
							isUpdateItem = true;
						} else if ("delete".equalsIgnoreCase(value)) {
							isDeleteItem = true;
						} else if ("imagechange".equalsIgnoreCase(value)) {
							isImageChange = true;
						}
					}
				}//end inner for loop : j
				// Each entity goes into at most one list. If several actions appear, update wins
				// over delete and delete wins over imagechange.
				if (isUpdateItem) {
					updateList.add(fcmUpdateEntity);
				} else if (isDeleteItem) {
					deleteList.add(fcmUpdateEntity);
				} else if (isImageChange) {
					imageChangeList.add(fcmUpdateEntity);
				}
			}//end for loop : i
		}

		//db updation, image updation and file deletion
		// first do updation
		//the notification is only shown if the update/delete/image change operations did not fail
		if (updateList != null && updateList.size() > 0) {
			success = true;
			try {
				for (int i = 0; i < updateList.size(); i++) {
					String tableName = ((FcmUpdateEntity) updateList.get(i)).tableName;
					String keyId = ((FcmUpdateEntity) updateList.get(i)).entityId;
					String columnName = ((FcmUpdateEntity) updateList.get(i)).columnName;
					String value = ((FcmUpdateEntity) updateList.get(i)).value;
					// An entry missing any of the four fields is skipped silently and leaves
					// success unchanged.
					if (tableName != null && keyId != null && columnName != null && value != null) {
						try {
							DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
							dbHelper.updateColumn(tableName.trim(),keyId.trim(),columnName.trim(),value.trim());
						}catch (Exception e) {
							e.printStackTrace();
							success = false;
						}
					}
				}
			} catch (Exception e) {//log error
				e.printStackTrace();
				success = false;
			}
		}

		// second do deletion
		if (deleteList != null && deleteList.size() > 0) {
			success = true;
			try {
				for (int i = 0; i < deleteList.size(); i++) {
					String tableName = ((FcmUpdateEntity) deleteList.get(i)).tableName;
					String keyId = ((FcmUpdateEntity) deleteList.get(i)).entityId;
					if (tableName != null && keyId != null) {
						try {
							//Delete
							DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
							// The id field may hold a comma-separated list. For " 3, 7 ", ids
							// becomes ["3","7"], the placeholders become "?,?", and the clause is
							// " key_id in ( ?,? )" with the ids bound as arguments.
							String[] ids = keyId.trim().split(",");
							StringBuilder placeholders = new StringBuilder();
							for (int k = 0; k < ids.length; k++) {
								ids[k] = ids[k].trim();
								placeholders.append(k == 0 ? "?" : ",?");
							}
							String whereClause = " key_id in ( " + placeholders + " )";
							dbHelper.database.delete(tableName.trim(), whereClause, ids);
						} catch (Exception e) {//log error
							e.printStackTrace();
							success = false;
						}

						if (tableName != null && keyId != null) {
							try {
								//Mark the entity as deleted in the system preferences
								SystemPreferenceHelper systemPref = SystemPreferenceHelper.getInstance(this);
								// Each id is parsed as an int. A non-numeric id throws
								// NumberFormatException, which is caught here without touching
								// success, and ids before it in the list stay marked.
								for (String id : keyId.trim().split(",")) systemPref.markDeleted(Integer.parseInt(id.trim()));
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				}

			} catch (Exception e) {//log error
				e.printStackTrace();
				success = false;
			}
		}

		// third do image change
		if (imageChangeList != null && imageChangeList.size() > 0) {
			success = true;
			try {
				//all voice file names to be deleted
				ArrayList<String> rowFileNameCtrAllFinal;
				// File names are gathered for all entities first and deleted only after every
				// lookup has run.
				rowFileNameCtrAllFinal = new ArrayList<String>();
				//file names of the current entity
				ArrayList<String> rowFileNameCtrCurrent;

				for (int i = 0; i < imageChangeList.size(); i++) {
					rowFileNameCtrCurrent = new ArrayList<String>();

					String tableName = ((FcmUpdateEntity) imageChangeList.get(i)).tableName;
					String keyId = ((FcmUpdateEntity) imageChangeList.get(i)).entityId;

					if (tableName != null && keyId != null) {
						try {
							DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
							// If the lookup throws, rowFileNameCtrCurrent keeps its fresh empty
							// list, so the addAll below adds nothing.
							rowFileNameCtrCurrent = dbHelper.getFileNames(tableName.trim(), keyId.trim());
						} catch (Exception e) {
							e.printStackTrace();
							success = false;
						}
					}

					rowFileNameCtrAllFinal.addAll(rowFileNameCtrCurrent);
				}//end for loop

				//delete all files in the list
				if (rowFileNameCtrAllFinal.size() > 0) {
					for (int a = 0; a < rowFileNameCtrAllFinal.size(); a++) {
						// The stored extraction path is joined directly to "voice/", so it has to
						// end with a separator to point into that folder.
						File file = new File(prefs.getString("extractionPath", "") + "voice/" + rowFileNameCtrAllFinal.get(a));
						try {
							if (file.exists()) {
								// The result of delete is ignored, and a file that cannot be
								// removed does not clear success.
								file.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {//log error
				e.printStackTrace();
				success = false;
			}
		}

		//show notification if all operations are successful
		if (success) {
			//only show notification if message is not empty
			if (message != null && !message.trim().equalsIgnoreCase("")) {
				//display notification
				NotificationCompat.Builder nBuilder = null;
				NotificationManager nManager = null;
				Notification notification = null;
				Intent notificationIntent = null;
				PendingIntent pIntent = null;

				NotificationCompat.BigPictureStyle bigPictureStyle = null;
				Bitmap bmNew = null;
				//init notification
				bigPictureStyle = new NotificationCompat.BigPictureStyle();
				bigPictureStyle.setSummaryText(message);
				//if thumb image is available set big picture style
				try {

					// The image is skipped when the URL is null, empty or the literal text "null".
					if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
						URL url = new URL(imageUrl);
						// The image is downloaded on the worker thread. An IOException, including
						// a malformed URL, leaves the big picture unset, but the notification is
						// still posted.
						try (InputStream in = (InputStream) FirebasePerfUrlConnection.getContent(url)) {
							bmNew = BitmapFactory.decodeStream(in);
						}
						bigPictureStyle.bigPicture(bmNew);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				nManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

				notificationIntent = new Intent();
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notificationIntent.setClass(getApplicationContext(), SplashActivity.class);
				notificationIntent.putExtra("fromGcm", true);
				// From Android S onward the PendingIntent must state its mutability, so
				// FLAG_IMMUTABLE is used there and FLAG_UPDATE_CURRENT on older versions.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
					pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
				}else {
					pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// The channel id must equal the id passed to the builder below, or the
					// notification has no channel on Android O and later.
					NotificationChannel channel = new NotificationChannel("Language app notification", "Language app notification", NotificationManager.IMPORTANCE_DEFAULT);
					channel.setShowBadge(true);
					channel.enableLights(true);
					channel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_action_bar));
					channel.enableVibration(true);
					// Register the channel with the system. You can't change the importance
					// or other notification behaviors after this.
					nManager.createNotificationChannel(channel);
				}
				nBuilder = new NotificationCompat.Builder(getApplicationContext(),"Language app notification");

				// Both branches set the same fields. The image branch then calls setStyle again,
				// and the last call wins, so the big picture replaces the big text style.
				if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
					nBuilder.setSmallIcon(R.drawable.android_l_logo);
					nBuilder.setTicker("Speak Icelandic");
					nBuilder.setWhen(0);
					nBuilder.setAutoCancel(true);
					nBuilder.setContentTitle("Speak Icelandic");
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
					bigTextStyle.bigText(message);
					nBuilder.setStyle(bigTextStyle);
					nBuilder.setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar));
					nBuilder.setContentIntent(pIntent);
					nBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					nBuilder.setContentText(message);
					nBuilder.setStyle(bigPictureStyle);

				} else {
					nBuilder.setSmallIcon(R.drawable.android_l_logo);
					nBuilder.setTicker("Speak Icelandic");
					nBuilder.setWhen(0);
					nBuilder.setAutoCancel(true);
					nBuilder.setContentTitle("Speak Icelandic");
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
					bigTextStyle.bigText(message);
					nBuilder.setStyle(bigTextStyle);
					nBuilder.setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar));
					nBuilder.setContentIntent(pIntent);
					nBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					nBuilder.setContentText(message);
				}

				notification = nBuilder.build();
				// Assigning the field replaces every flag that build produced with
				// FLAG_AUTO_CANCEL alone.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				nManager.notify(notificationId, notification);
			}
			try {
				if (readyTopic != null && !readyTopic.equalsIgnoreCase("")) {
					// The old topic is rebuilt from the stored value, with "1.0" as the default.
					// For example, if "2.3" is stored and readyTopic is "2.4", the code
					// unsubscribes from "111.2.3" and "and.111.2.3", subscribes to "111.2.4" and
					// "and.111.2.4", and stores "2.4".
					String TOPIC_LOCAL_DB_UPDATE = "111." + prefs.getString("subscribed_topic", "1.0");
					//unsubscribe old topic
					FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_LOCAL_DB_UPDATE);
					FirebaseMessaging.getInstance().unsubscribeFromTopic("and." + TOPIC_LOCAL_DB_UPDATE);
					FirebaseMessaging.getInstance().subscribeToTopic("111." + readyTopic); //subscribe to new topic
					FirebaseMessaging.getInstance().subscribeToTopic("and.111." + readyTopic);
					// Storing the new topic lets the next switch unsubscribe from it. The
					// preference is written without waiting for the subscribe calls to finish.
					prefsEditor.putString("subscribed_topic", readyTopic).apply();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
