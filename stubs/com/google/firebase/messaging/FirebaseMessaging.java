// Stand-in for Firebase Messaging: the push server's part is the set of subscribed topics.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

import kb.j_2;

public class FirebaseMessaging {
	private static FirebaseMessaging instance;
	public final Set<String> topics = new HashSet<String>();
	public final Task<FirebaseMessaging> i = Tasks.forResult(this);

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) instance = new FirebaseMessaging();
		return instance;
	}

	public Task<Void> g(String topic) {
		return i.onSuccessTask(new j_2(topic, 1));
	}
}
