package com.evnedor.tasteofcincy;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

/**
 * The Photo tab: the camera app takes a photo, which is then sent by email as GalleryView sends one.
 */
public class PhotoBoothActivity extends Activity {

	/**
	 * This field carries the photo's location from the click to onActivityResult. The result's
	 * data intent is not read; the photo is found here.
	 */
	public Uri photoUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_booth);

		ImageView btnTakePhoto = (ImageView) findViewById(R.id.imageButtonTakePhoto);
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The camera app writes the photo to a new entry in the media store.
				photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				// onActivityResult matches this request code, 1234.
				startActivityForResult(camera, 1234);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed capture sends no mail.
		if (requestCode == 1234 && resultCode == RESULT_OK) {
			startActivity(GalleryView.mailIntent(photoUri));
		}
	}
}
