/*
 * Application subclass that initializes the Parse client when the app process starts.
 */
package com.evnedor.tasteofcincy;

import android.app.Application;

import com.parse.Parse;

public class ParseApplication extends Application {
	@Override
	public void onCreate() {
		// Initialize Parse
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
	}
}
