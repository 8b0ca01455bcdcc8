// Stand-in for androidx.core's obfuscated big-text notification style; e0_2.a() applies it.
package o0;

public class d0_2 {
	CharSequence text;

	public void d(CharSequence text) {
		this.text = text;
	}
}
