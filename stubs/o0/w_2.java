// Stand-in for androidx.core's obfuscated intent-service base: hands each intent to d(Intent) on a worker thread.
package o0;

import android.app.IntentService;
import android.content.Intent;

public abstract class w_2 extends IntentService {
	public w_2() {
		super("w_2");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		d(intent);
	}

	public abstract void d(Intent intent);
}
