package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

//launcher screen, also opened by the update notification (extra fromGcm)
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		//folder of the voice files that the update service deletes
		if (!prefs.contains("extractionPath")) prefs.edit().putString("extractionPath", getFilesDir() + "/").apply();
	}
}
