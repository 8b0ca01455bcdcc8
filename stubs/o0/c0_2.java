// Stand-in for androidx.core's obfuscated big-picture notification style; e0_2.a() applies it.
package o0;

import androidx.core.graphics.drawable.IconCompat;

public class c0_2 {
	public CharSequence b;
	public boolean c;
	public IconCompat d;
}
