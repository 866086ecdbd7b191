/*
 * Drives the app from launch to its tabs under Robolectric with native graphics, so each snapshot
 * is really drawn. It starts the feed server, sets up MainActivity and turns the main looper until
 * the splash starts another activity. It then builds MainTabActivity from that intent and gives it
 * about three seconds before the second snapshot.
 */
package com.evnedor.tasteofcincy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user opens it, with Robolectric as the phone: the feeds' stand-in server,
 * the launcher activity and its splash, then the tab host that it opens. Prints the text of each
 * screen and saves a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RoboHost.RealActivityGroup.class, RoboHost.RealTabActivity.class, RoboHost.RealTabHost.class,
		RoboHost.RealTabSpec.class, RoboHost.NoSdkSandbox.class})
public class AppStart {

	@Test
	public void start() throws Exception {
		feeds.FeedServer.start();
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		show("splash", splash);

		// No bound on this loop: it runs until the splash starts an activity. Each sleep lets
		// worker threads run, and each idle delivers whatever they posted to the UI thread.
		Intent next = null;
		while (next == null) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// 30 turns of 100 ms, about three seconds, for the tabs' background loads to post their
		// results before the picture is taken.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		show("maintab", tabs);
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(root);
		// Sized from the decor view that setup() laid out; a zero width or height would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// FileOutputStream creates no directories, so target/ must already exist.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(picture: target/" + name + ".png)");
	}

	private static void print(View view) {
		// A hidden view's whole subtree is skipped, not just the view itself.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty labels are skipped so they print no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
