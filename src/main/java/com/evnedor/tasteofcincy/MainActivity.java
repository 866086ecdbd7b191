/*
 * Splash screen that subscribes to push notifications, records a page view and stores the display
 * metrics in a static field. A worker thread then waits out the splash time and prepares the local
 * database on first start. When the thread finishes, whether it succeeded or not, it returns to
 * the UI thread to dismiss the progress dialog and open the tab host.
 */
package com.evnedor.tasteofcincy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.omniture.AppMeasurement;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

	public class MainActivity extends Activity {
    	
	/**
	 * While this stays true, the splash loop keeps counting; once it is false, the wait ends
	 * early.
	 */
	public boolean active = true; // used to control splash screen
	public int splashTime = 2000; // splash screen display time
	private ProgressDialog dialog;
	/**
	 * Filled in onCreate before the worker thread starts, and the thread reads widthPixels from it
	 * for the first database load.
	 */
	public static DisplayMetrics dm;
		
	private AppMeasurement s;
	
	public Context context;
	public DataBaseHelper myDbHelper;
	public SQLiteDatabase db;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.splash_page);
            
            ParsePush.subscribeInBackground("", new SaveCallback() {
                @Override
                public void done(ParseException e) {
                  if (e == null) {
                    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                  } else {
                    Log.e("com.parse.push", "failed to subscribe for push", e);
                  }
                }
              });
            
            {
    			try
    			{
    				s = new AppMeasurement(getApplication());
    				s.account="YOUR_REPORT_SUITE_ID";
    				s.pageName="TaseOfCincinnati - Main";
    				s.prop7 = "TasteAppAndroid";
    				s.track();
    			}
    			catch (Exception ex)
    			{
    				ex.printStackTrace();
    			}
    		}
            
            dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            
            context = this;
            myDbHelper = new DataBaseHelper(context);
            
            dialog = ProgressDialog.show(MainActivity.this, "Updating data", "Please wait...");
            
            
            
            Thread t = new Thread() {
    			public void run() {
    			 try
    			{
    				 
    				 int waited = 0;
        	         // Sleeps in 100 ms steps until splashTime is reached; with 2000, that is 20
        	         // steps, about two seconds.
        	         while(active && (waited < splashTime)) {
        	                 sleep(100);
        	                 if(active) {
        	                         waited += 100;
        	                 }
        	         }

        	         // Only a start with no existing database copies it, opens it and runs the
        	         // full update; later starts go straight on to the tab host.
        	         if(!myDbHelper.checkDataBase()){ 
        	     			myDbHelper.copyDataBase();
        	     			db = myDbHelper.openDataBase();
        	     			DBUpdater.UpdateDB(MainActivity.this, db, true, true, true, true, dm.widthPixels);
        	         }
    				 
    			}
    			catch (Exception ex) {
    				// A failed copy or first load leaves no database behind, so the next start
    				// copies and loads it again.
    				Log.e("MainActivity", "database copy or first load failed", ex);
    				// db is still null if the failure came before openDataBase, hence the check.
    				if (db != null) db.close();
    				deleteDatabase(DataBaseHelper.DB_NAME);
    			}
    		 
    			// Return to UI thread
    			runOnUiThread(new Runnable() {
    			  public void run() {
    				  
    				  dialog.dismiss();
    				  
    			      Intent intent = new Intent(MainActivity.this, MainTabActivity.class);
            	      startActivity(intent);
    			  }
    			});
    	    	 	         		         		         	
    			}
    		};
    		
    		// Start the thread ASYNC
    		t.start();
    }

    
    @Override
	protected void onPause() {
		super.onPause();
		// The dialog is also dismissed when the splash is paused, such as when the tab host comes
		// to the front.
		dialog.dismiss();
	}

	}
