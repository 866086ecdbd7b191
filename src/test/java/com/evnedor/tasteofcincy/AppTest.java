package com.evnedor.tasteofcincy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Base of the tests: Robolectric as the phone, with the framework's own tab host code, and
 * helpers that wait for the app's worker threads to hand their results to the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RoboHost.RealActivityGroup.class, RoboHost.RealTabActivity.class, RoboHost.RealTabHost.class,
		RoboHost.RealTabSpec.class, RoboHost.NoSdkSandbox.class})
abstract class AppTest {

	@BeforeClass
	public static void startFeeds() throws Exception {
		// This runs once per test class, and the feeds then serve every test in it.
		feeds.FeedServer.start();
	}

	/** The database as the first start leaves it: the bundled copy, filled from the feeds. */
	static void firstStartDatabase() throws Exception {
		// copyDataBase overwrites any existing file, so each test starts from the bundled data.
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		helper.copyDataBase();
		DBUpdater.UpdateDB(RuntimeEnvironment.getApplication(), helper.openDataBase(), true, true, true, true, 320);
	}

	static SQLiteDatabase openDatabase() {
		return new DataBaseHelper(RuntimeEnvironment.getApplication()).openDataBase();
	}

	/** Each test starts a new ParseApplication, and Parse may only be initialised once a process. */
	@After
	public void forgetParse() throws Exception {
		// reset is not public, so it is reached by reflection.
		Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
	}

	/** The text of each visible TextView under the view, in order, joined by "|". */
	static String texts(View view) {
		// An invisible or gone view adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) return "";
		// A TextView (Button included) ends the walk and gives its own text.
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		StringBuilder out = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String child = texts(((ViewGroup) view).getChildAt(i));
			// Empty texts add no separator: children "A", "" and "B" give "A|B".
			if (!child.isEmpty()) out.append(out.length() > 0 ? "|" : "").append(child);
		}
		return out.toString();
	}

	/** The texts of each row that the list's adapter makes. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Rows are built by the adapter, so rows off screen count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** The drawable resource an image view shows. */
	static int imageOf(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** Runs the UI thread until the activity starts another one, and returns that intent. */
	static Intent awaitStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so a second call waits for a
		// further start.
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the UI thread until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// 300 rounds of 100 ms give about 30 s. The check follows each idle, so a condition
		// already true returns at once.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(100);
		}
		throw new AssertionError("condition not met in 30 s");
	}
}
