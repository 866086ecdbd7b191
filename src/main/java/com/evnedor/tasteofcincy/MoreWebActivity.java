/*
 * Shows a web page inside the app, under a custom title bar with a back button. onCreate reads
 * siteurl from the intent. A worker thread then downloads the page through GetWebHtml, strips an
 * XML string wrapper and decodes escaped markup into the static html field. Back on the UI thread,
 * the text is loaded into a WebView. For a gallery address, an outside browser is started instead,
 * but only if the address also contains the festival domain.
 */
package com.evnedor.tasteofcincy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MoreWebActivity extends Activity{
	    
	  /**
	   * Written by GetWebHtml on the worker thread and read by the UI-thread runnable posted after
	   * it.
	   */
	  public static String html;
	  public String siteurl;
	  
	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	       requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // must be above setContentView and setFeatureInt

	        setContentView(R.layout.more_web_view);

	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
	        
	        siteurl=this.getIntent().getStringExtra("siteurl");

			ImageView btnBack = (ImageView) findViewById(R.id.btnBack);

			btnBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					finish();
				}
			});

	    	 Thread t = new Thread() {
	             @Override
	             public void run() {
	            	 try {
	            		 	GetWebHtml();
	            	 } catch (Exception ex)
	            	 {
	            		 ex.toString();
	            	 }
	 	    		runOnUiThread(new Runnable() {   					 
	                 @Override
	                 public void run() {
	                	 // GetWebHtml never downloads gallery addresses, so they take the else
	                	 // branch and do not read html.
	                	 if(!siteurl.contains("tastegallery"))
	                	 {
			 	    		 WebView wv=(WebView)findViewById(R.id.moreWebView);
			 	    		 // The festival host is the base URL, so relative links and images in
			 	    		 // the downloaded text resolve against it.
			 	    		 wv.loadDataWithBaseURL("http://festival.example", html, "text/html", "utf-8", "about:blank");

	                	 }
	                	 	 else{
								 if (siteurl.contains("festival.example")) {

									 Intent browserIntent = new Intent(Intent.ACTION_VIEW,
											 Uri.parse(siteurl));
									 startActivity(browserIntent);
								 }
	                	 		 }
	            		 }
	             	});
	             }
	         };
        t.start();
	        
	    }
		
		void GetWebHtml()
		{
			try 
			{

				if(!siteurl.contains("tastegallery"))
				{
					HttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(siteurl);
					HttpResponse response = client.execute(request);
					InputStream in = response.getEntity().getContent();	

					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					StringBuilder str = new StringBuilder();
					String line = null;
					// Lines are rejoined with a newline, so the wrapper pattern below, which spans
					// a newline, still matches.
					while((line = reader.readLine()) != null)
					{
						str.append(line).append("\n");
					}
					
					html=str.toString();
					// The response is an XML string element. Removing its declaration, opening tag
					// and closing tag leaves the escaped page body for decodeHTML.
					html=html.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://www.festival-mobile.example/\">", "");
					html=html.replace("</string>", "");
					html=decodeHTML(html);

					in.close();

				}

			}
			catch(Exception ex)
			{
				ex.toString();
				// On any failure, including a missing siteurl, a short message replaces the page.
				html="<p>This page could not be loaded.</p>";
			}

		} 
		
		/**
		 * Undoes a fixed set of escapes in order. The patterns hold no regex metacharacters, so
		 * they match literally. Example: &amp;#160; becomes a space, and %2523 becomes %23,
		 * because %25 is decoded after %23.
		 */
		public String decodeHTML(String s) {
			s = s.replaceAll("%23","#");
			s = s.replaceAll("%25","%");
			s = s.replaceAll("&lt;","<");
			s = s.replaceAll("&gt;",">");
			s = s.replaceAll("&amp;#160;"," ");
			return s;
		}
}
