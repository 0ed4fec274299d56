package com.prisano.mitenia.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of every screen. maincontent holds the application context for brideno.HttpsUtils,
 * which reads the version name from it for the User-Agent of each request.
 * onCreate looks up no view, because some screens call setContentView before super.onCreate.
 */
public class BaseActivity extends Activity {

	public static Context maincontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maincontent = getApplicationContext();
	}
}
