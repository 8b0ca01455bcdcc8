// Stand-in for androidx.core's IconCompat with its obfuscated bitmap field b.
package androidx.core.graphics.drawable;

import android.graphics.Bitmap;

public class IconCompat {
	public Bitmap b;

	public IconCompat(int type) {
	}
}
