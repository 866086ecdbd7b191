/*
 * Shows the web page named by the siteurl extra in a WebView, with a back button that finishes the
 * activity and a submit button that lets the user pick an image from external storage. The pick
 * uses request code 1234, which onActivityResult matches before passing the chosen image's URI to
 * mailIntent and starting the resulting send intent.
 */
package com.evnedor.tasteofcincy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class GalleryView extends Activity {
	
	public String siteurl;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 
	 try{
		 
     requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
     
     setContentView(R.layout.gallery_view);

     getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
     
     siteurl = getIntent().getStringExtra("siteurl");

     ImageView btnBack = (ImageView)findViewById(R.id.btnBack);
     btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
                }
            });

     ImageView btnSubmit = (ImageView)findViewById(R.id.btnSubmitPhoto);
     btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // 1234 has to match the case in onActivityResult, otherwise the picked image is
                // ignored.
                startActivityForResult(i, 1234);
            }
        });    
                
     final WebView wv = (WebView) findViewById(R.id.galleryView);
     wv.setVerticalScrollbarOverlay(true);

     wv.loadUrl(siteurl);
     
     wv.setWebViewClient(new MyWebViewClient());
     
	 }
	 catch(Exception ex)
	 {
		ex.printStackTrace(); 
	 }
    	 	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

        switch(requestCode) { 
        case 1234:
            // A cancelled pick returns a result other than RESULT_OK, so nothing is sent.
            if(resultCode == RESULT_OK){  

                Uri selectedImage = imageReturnedIntent.getData();
                
                startActivity(mailIntent(selectedImage));
                                
            }

        }
    }

    /** The mail that sends a photo; PhotoBoothActivity sends its photos the same way. */
    public static Intent mailIntent(Uri photo) {
                Intent gmail = new Intent(Intent.ACTION_SEND);
                
                // The compose activity is named explicitly, so the send goes straight to that one
                // mail app rather than through a chooser, and starting it fails if that app is not
                // installed.
                gmail.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                gmail.setType("text/plain");

                gmail.putExtra(Intent.EXTRA_SUBJECT, "Greetings from Taste of Cincinnati");
                gmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"photos@share.example"});
                gmail.putExtra(Intent.EXTRA_TEXT, "I took this photo with my Taste of Cincinnati Android app!");
                // The image URI goes in EXTRA_STREAM so it is attached, while the type stays
                // text/plain.
                gmail.putExtra(Intent.EXTRA_STREAM, photo);
                return gmail;
    }
        
    public class MyWebViewClient extends WebViewClient {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	 	// Returning false lets the WebView load every followed link itself instead of
        	 	// handing it to another app.
        	 	return false;
         }
     }
}
