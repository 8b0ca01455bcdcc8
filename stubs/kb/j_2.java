// Stand-in for Firebase Messaging's obfuscated topic continuation: mode 0 unsubscribes the topic, else subscribes it.
package kb;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

public class j_2 implements SuccessContinuation<FirebaseMessaging, Void> {
	private final String topic;
	private final int mode;

	public j_2(String topic, int mode) {
		this.topic = topic;
		this.mode = mode;
	}

	@Override
	public Task<Void> then(FirebaseMessaging messaging) {
		if (mode == 0) messaging.topics.remove(topic);
		else messaging.topics.add(topic);
		return Tasks.forResult(null);
	}
}
