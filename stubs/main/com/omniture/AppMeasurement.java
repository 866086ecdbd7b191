/*
 * Stand-in for the Omniture (Adobe) AppMeasurement analytics SDK, which no registry serves.
 * It holds the members the app sets and, on track(), logs the hit it would send instead of
 * sending it.
 */
package com.omniture;

import android.app.Application;
import android.util.Log;

public class AppMeasurement {
	public String account;
	public String pageName;
	public String channel;
	public String prop1;
	public String prop7;
	public String products;

	private final Application application;

	public AppMeasurement(Application application) {
		this.application = application;
	}

	public void track() {
		Log.i("AppMeasurement", "hit from " + application.getPackageName() + ": account=" + account
				+ " pageName=" + pageName + " channel=" + channel + " prop1=" + prop1
				+ " prop7=" + prop7 + " products=" + products);
	}
}
