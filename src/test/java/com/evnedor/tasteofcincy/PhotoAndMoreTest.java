/*
 * Drives the Photo and More tabs through Robolectric: each test opens a tab by index via
 * MainTabActivity, clicks buttons or list rows, then reads the intents the activity started from
 * its shadow. Where the target is another screen of the app, the test builds that screen from the
 * captured intent and goes on. Both photo paths, camera capture on the Photo tab and gallery pick
 * on GalleryView, must end in the same mail intent, which assertMailsPhoto checks. The
 * MoreWebActivity test reads its static html field and the WebView shadow to see which page text
 * was loaded.
 */
package com.evnedor.tasteofcincy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PhotoAndMoreTest extends AppTest {

	private Activity openTab(int tab) {
		// The tab index travels as a String extra, so 3 is sent as "3". The tab host's current
		// activity is returned, not the host itself.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("currentTab", "" + tab)).setup().get();
		return tabs.getCurrentActivity();
	}

	/** The mail that GalleryView and the Photo tab send a photo with. */
	private void assertMailsPhoto(Intent mail, Uri photo) {
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// An explicit component, so the send goes to that one compose screen instead of a chooser.
		assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
		assertEquals(photo, mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void photoTabTakesAPhotoWithTheCameraAndMailsIt() throws Exception {
		Activity photo = openTab(3);
		assertTrue(photo instanceof PhotoBoothActivity);
		photo.findViewById(R.id.imageButtonTakePhoto).performClick();

		ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(output);
		// Null data, as a camera given EXTRA_OUTPUT may return, so the mailed Uri has to be the
		// output Uri the activity chose before starting the camera.
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertMailsPhoto(shadowOf(photo).getNextStartedActivity(), output);
	}

	@Test
	public void moreTabOpensItsPagesTheGalleryAndTheWebSite() throws Exception {
		MoreActivity more = (MoreActivity) openTab(4);
		ListView list = more.findViewById(R.id.moreList);
		assertEquals(asList(more.listitems), rows(list));

		list.performItemClick(null, 0, 0);
		Intent page = awaitStarted(more);
		// Robolectric does not launch started activities, so the captured intent is replayed into
		// a new MoreWebActivity to see what row 0 opens.
		MoreWebActivity web = Robolectric.buildActivity(MoreWebActivity.class, page).setup().get();
		android.webkit.WebView shown = web.findViewById(R.id.moreWebView);
		await(() -> shadowOf(shown).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(shown).getLastLoadDataWithBaseURL().data.startsWith("<h2>About Taste</h2>"));
		web.findViewById(R.id.btnBack).performClick();
		assertTrue(web.isFinishing());

		// Row 5 leads to GalleryView; the position and the id are both passed as the row index.
		list.performItemClick(null, 5, 5);
		GalleryView gallery = Robolectric.buildActivity(GalleryView.class, awaitStarted(more)).setup().get();
		assertEquals("http://local.newsmedia.example/commonwidgets/iphone/tastegallery.aspx",
				shadowOf((android.webkit.WebView) gallery.findViewById(R.id.galleryView)).getLastLoadedUrl());
		gallery.findViewById(R.id.btnSubmitPhoto).performClick();
		Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Unlike the camera path, the photo Uri here arrives as the result's data.
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertMailsPhoto(shadowOf(gallery).getNextStartedActivity(), picked);

		list.performItemClick(null, 7, 7);
		Intent site = awaitStarted(more);
		// Action and data are joined into one string so that a failure shows both.
		assertEquals(Intent.ACTION_VIEW + " http://www.festival.example/", site.getAction() + " " + site.getData());
	}

	@Test
	public void moreWebActivityUnwrapsTheServicePageOrSaysItCannotBeLoaded() throws Exception {
		MoreWebActivity web = Robolectric.buildActivity(MoreWebActivity.class,
				new Intent().putExtra("siteurl", "http://www.festival.example/Getting_here/Parking_at_Taste.aspx")).setup().get();
		// html is static, so it may still hold an earlier page; waiting for "Parking" rather than
		// just non-null makes sure this activity's fetch is the one read.
		await(() -> MoreWebActivity.html != null && MoreWebActivity.html.contains("Parking"));
		// The expected text has a plain % and # and unescaped tags, the characters FeedServer.wrap
		// escapes or percent-encodes, so this passes only if the activity reverses that encoding.
		assertEquals("<h2>Parking</h2>\n<p>Garages on Vine and Race, 50% off\nwith ticket #1.</p>\n\n", MoreWebActivity.html);

		MoreWebActivity failed = Robolectric.buildActivity(MoreWebActivity.class,
				new Intent().putExtra("siteurl", "http://localhost:1/About/About_Taste.aspx")).setup().get();
		android.webkit.WebView shown = failed.findViewById(R.id.moreWebView);
		await(() -> shadowOf(shown).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>This page could not be loaded.</p>", shadowOf(shown).getLastLoadDataWithBaseURL().data);
	}
}
