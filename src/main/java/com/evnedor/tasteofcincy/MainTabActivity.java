/*
 * Hosts five tabs, each running its own activity: food, agenda, map, photo and more. onCreate
 * reads the dataType, eventType, currentTab and BoothId extras and forwards dataType to the food
 * tab, BoothId to the map tab and eventType to the photo tab. It builds each tab's indicator with
 * createTabView and finally selects the tab whose index currentTab names. A failure anywhere while
 * building the tabs is swallowed, leaving whatever tabs were already added.
 */
package com.evnedor.tasteofcincy;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity{
	private TabHost tabHost;
	private String dataType;
	private String eventType;
	private String currentTab;
	private String BoothId;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 
	 // The custom title feature has to be requested before setContentView, and its layout is set
	 // after it.
	 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
     setContentView(R.layout.maintabhost);
     
     getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

     try{
    	 
    	Intent _intent = getIntent();
    	dataType = _intent.getStringExtra("dataType");
    	eventType = _intent.getStringExtra("eventType");
    	currentTab = _intent.getStringExtra("currentTab");
    	BoothId = _intent.getStringExtra("BoothId");
    	
    	// Missing extras default to Food and the first tab, so a plain intent opens on the food
    	// tab with dataType Food.
    	if(dataType == null){ dataType = "Food"; }
    	if(currentTab == null){ currentTab = "0"; }
    	
	    TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab
	    View tabview;
	
	    tabHost = getTabHost();
	    
	    //*****Food tab*****
	    intent = new Intent().setClass(this, RestaurantsActivity.class);
	    intent.putExtra("dataType", dataType); //Optional parameters
	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    
	    tabview = createTabView(tabHost.getContext(),1);  
	    spec= tabHost.newTabSpec("food").setIndicator(tabview)
	                      .setContent(intent);
	    tabHost.addTab(spec);
	    
	    //*****Agenda tab*****    
	    intent = new Intent().setClass(this, AgendaActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	    tabview = createTabView(tabHost.getContext(),2);  
	    
	    spec= tabHost.newTabSpec("agenda").setIndicator(tabview)
	                      .setContent(intent);
	    tabHost.addTab(spec);
	    
	    
	    //*****Map tab*****
	    intent = new Intent().setClass(this, MapActivity.class);
	    intent.putExtra("BoothId", BoothId); //Optional parameters
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	    tabview = createTabView(tabHost.getContext(),3); 
	    spec= tabHost.newTabSpec("map").setIndicator(tabview)
	                      .setContent(intent);
	    tabHost.addTab(spec);
	
	    //*****Events tab*****
	    intent = new Intent().setClass(this, PhotoBoothActivity.class);
	    
	    tabview = createTabView(tabHost.getContext(),4); 
	    spec= tabHost.newTabSpec("events").setIndicator(tabview)
	                      .setContent(intent);
	    intent.putExtra("eventType", eventType); //Optional parameters
	    
        tabHost.addTab(spec);
        
        //*****More tab*****
	    intent = new Intent().setClass(this, MoreActivity.class);
	    
	    tabview = createTabView(tabHost.getContext(),5); 
	    spec= tabHost.newTabSpec("more").setIndicator(tabview)
	                      .setContent(intent);
        tabHost.addTab(spec);
	    // currentTab is a string index into the tabs in the order added: "0" food, "1" agenda, "2"
	    // map, "3" photo, "4" more; a non-numeric value throws and is swallowed by the catch
	    // below.
	    tabHost.setCurrentTab(Integer.parseInt(currentTab));
	 }
	 catch(Exception ex) { ex.toString(); }
	}
    
    @Override
	 protected void onChildTitleChanged(Activity childActivity, 
	                                   CharSequence title) {
		super.onChildTitleChanged(childActivity, title);
		// Index 2 is the map tab, the third one added.
		if(this.tabHost.getCurrentTab()==2)
		{
			//Add Booth information here
		}
	}

	
	/**
	 * Builds one tab indicator from the main_tab_bg layout; img 1 to 5 selects the icon and label
	 * in tab order, and any other value falls back to the Food pair.
	 */
	public View createTabView(final Context context, int img) {
		  View view = getLayoutInflater().inflate(R.layout.main_tab_bg, null);
		  ImageView tab = (ImageView) view.findViewById(R.id.imgTab);
		  TextView tabText = (TextView) view.findViewById(R.id.tabText);
		  switch (img) {
		  case 1:  tab.setImageResource(R.drawable.tab_food); 
		  			tabText.setText("Food");
		           break;
		  case 2:  tab.setImageResource(R.drawable.tab_agenda); 
		  			tabText.setText("Agenda");
		           break;
		  case 3:  tab.setImageResource(R.drawable.tab_map); 
		  			tabText.setText("Map");
		  			break;
		  case 4:  tab.setImageResource(R.drawable.tab_photo); 
		  			tabText.setText("Photo");
		  			break;
		  case 5:  tab.setImageResource(R.drawable.tab_more); 
		  			tabText.setText("More");
		  			break;
		  default: tab.setImageResource(R.drawable.tab_food); 
		  			tabText.setText("Food");
		  				break;
		  }
		  return view;
		}
}
