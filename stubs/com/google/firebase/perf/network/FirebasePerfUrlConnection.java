// Stand-in for Firebase Performance's URL wrapper: the URL's content as an InputStream, as on Android.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URL;

public class FirebasePerfUrlConnection {
	public static Object getContent(URL url) throws IOException {
		return url.openConnection().getInputStream();
	}
}
