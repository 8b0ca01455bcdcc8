// Stand-in for androidx.core's obfuscated ContextCompat.
package p0;

import android.content.Context;

public class k_2 {
	public static int getColor(Context context, int id) {
		return context.getColor(id);
	}
}
