/*
 * Shows a list of food vendors, drink vendors or events, chosen by the "dataType" intent extra and
 * read from the local SQLite database. onCreate records a page view, highlights the current tab
 * and picks a sponsor banner and link. It then starts two threads. One runs GetListData to fill
 * ListItems and posts the adapter setup and dialog dismissal to the UI thread; the other runs
 * DBUpdater on its own database connection. Tapping a row opens a detail screen with that row's
 * fields as extras, and tapping a tab restarts MainTabActivity with a new dataType.
 */
package com.evnedor.tasteofcincy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.omniture.AppMeasurement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RestaurantsActivity extends Activity implements View.OnClickListener {

  /**
   * Filled by GetListData on the background thread, then read by the adapter and the item click
   * listener once the UI-thread runnable has set them up.
   */
  public ArrayList<ListItem> ListItems;
  public ListView lv;

  public DataBaseHelper myDbHelper;
  public SQLiteDatabase db;

  /**
   * Shown just before loading starts and dismissed from the UI-thread runnable after the adapter
   * is set.
   */
  public static ProgressDialog dialog;

  /**
   * Static copy of the "dataType" extra, read by the loader, the adapter and the click listener to
   * choose the query, the row text and the detail screen.
   */
  public static String dataType;

  public Context context;
  public Activity activity;
  public AppMeasurement s;
  public String adUrl;
  /**
   * Filled in onCreate before the update thread starts, which passes its widthPixels to DBUpdater.
   */
  public static DisplayMetrics dm;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.context = this;
    this.activity = this;

    try {

      // Tracking failures are caught and printed so they cannot stop the screen from loading.
      s = new AppMeasurement(this.getApplication());
      s.account = "YOUR_REPORT_SUITE_ID";
      s.pageName = "TaseOfCincinnati - Restaurants List";
      s.prop7 = "TasteAppAndroid";
      s.track();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    setContentView(R.layout.restaurant_list);

    Intent intent = getIntent();

    dataType = intent.getStringExtra("dataType");

    ImageView btnFood = (ImageView) findViewById(R.id.foodTab);
    btnFood.setOnClickListener(this);
    ImageView btnDrinks = (ImageView) findViewById(R.id.drinksTab);
    btnDrinks.setOnClickListener(this);
    ImageView btnEvents = (ImageView) findViewById(R.id.eventsTab);
    btnEvents.setOnClickListener(this);
    Button adButton = (Button) findViewById(R.id.adButton);
    adUrl = "";

    // Each matching type swaps its own tab to the "_off" image and sets the sponsor link and
    // banner. If no type matches, adUrl stays an empty string and the tabs keep their layout
    // images.
    if (dataType.equals("Food")) {
      btnFood.setImageResource(R.drawable.food_off);
      btnDrinks.setImageResource(R.drawable.drinks);
      btnEvents.setImageResource(R.drawable.events);
      adUrl = "http://www.sponsor-one.example/burgers.html";
      adButton.setBackgroundResource(R.drawable.food_640x100);
    }

    if (dataType.equals("Drinks")) {
      btnFood.setImageResource(R.drawable.food);
      btnDrinks.setImageResource(R.drawable.drinks_off);
      btnEvents.setImageResource(R.drawable.events);
      adUrl = "http://www.sponsor-one.example/";
      adButton.setBackgroundResource(R.drawable.drink_640x100);
    }

    if (dataType.equals("Events")) {
      btnFood.setImageResource(R.drawable.food);
      btnDrinks.setImageResource(R.drawable.drinks);
      btnEvents.setImageResource(R.drawable.events_off);
      adUrl = "http://m.sponsor-two.example/";
      adButton.setBackgroundResource(R.drawable.events_640x100);
    }

    dialog = ProgressDialog.show(RestaurantsActivity.this, "Loading " + dataType, "Please wait...");

    Thread t2 = new Thread() {
      @Override
      public void run() {

        try {
          // Exceptions are swallowed, so if loading fails partway the list still appears with the
          // items added before the failure.
          GetListData(dataType);
        } catch (Exception ex) {
          ex.toString();
        }

        // Views may only be changed on the UI thread, so the adapter and click listener are set up
        // in a posted runnable.
        runOnUiThread(new Runnable() {
          public void run() {

            lv = (ListView) findViewById(R.id.genericList);
            // Set list adapter
            FoodListAdapter adapter = new FoodListAdapter(context, ListItems, activity);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Row positions map one to one onto ListItems, so position indexes the list
                // directly. Events pass venue, style, URL and dates; restaurants pass booth,
                // category, phone and COID.
                if (dataType.equals("Events")) {
                  Intent myIntent = new Intent(RestaurantsActivity.this, EventDetailActivity.class);
                  myIntent.putExtra("Id", ListItems.get(position).Id);
                  myIntent.putExtra("Name", ListItems.get(position).Name);
                  myIntent.putExtra("Venue", ListItems.get(position).Venue);
                  myIntent.putExtra("Style", ListItems.get(position).Style);
                  myIntent.putExtra("Url", ListItems.get(position).Url);
                  myIntent.putExtra("StartDate", ListItems.get(position).StartDate);
                  myIntent.putExtra("EndDate", ListItems.get(position).EndDate);
                  startActivity(myIntent);
                } else {
                  Intent myIntent = new Intent(RestaurantsActivity.this, RestaurantDetailActivity.class);
                  myIntent.putExtra("Id", ListItems.get(position).Id);
                  myIntent.putExtra("Name", ListItems.get(position).Name);
                  myIntent.putExtra("Booth", ListItems.get(position).Booth);
                  myIntent.putExtra("Category", ListItems.get(position).Category);
                  myIntent.putExtra("Phone", ListItems.get(position).Phone);
                  myIntent.putExtra("COID", ListItems.get(position).COID);
                  startActivity(myIntent);
                }
              }
            });

            // Guards against dismissing a dialog that is no longer showing.
            if (dialog.isShowing()) {
              dialog.dismiss();
            }
          }

        });
      }
    };

    t2.start();

    // Initiate database check / update operations.
    Thread t = new Thread() {
      @Override
      public void run() {

        try {

          // Uses its own helper and connection, separate from GetListData, and only runs the
          // update when checkDataBase reports that the database exists. Any exception is
          // swallowed.
          DataBaseHelper refreshHelper = new DataBaseHelper(context);
          if (refreshHelper.checkDataBase()) {
            DBUpdater.UpdateDB(RestaurantsActivity.this, refreshHelper.openDataBase(), true, true, true, false, dm.widthPixels);
          }

        } catch (Exception ex) {
          ex.toString();
        }
      }
    };
    t.start();

  }

  /**
   * Opens the sponsor link chosen in onCreate in whichever app handles ACTION_VIEW for it.
   */
  public void adClicked(View view) {
    Intent webIntent = new Intent(Intent.ACTION_VIEW);
    webIntent.setData(Uri.parse(adUrl));
    startActivity(webIntent);
  }

  /**
   * Only the three tab images register this listener in onCreate. Each one starts MainTabActivity
   * with its own dataType and no transition animation.
   */
  public void onClick(View v) {
    int Id = v.getId();

    Intent intent = null;

    if (Id == R.id.foodTab) {
      intent = new Intent().setClass(this, MainTabActivity.class);
      intent.putExtra("dataType", "Food");
    }
    if (Id == R.id.drinksTab) {
      intent = new Intent().setClass(this, MainTabActivity.class);
      intent.putExtra("dataType", "Drinks");
    }
    if (Id == R.id.eventsTab) {
      intent = new Intent().setClass(this, MainTabActivity.class);
      intent.putExtra("dataType", "Events");
    }

    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivity(intent);
  }

  /**
   * Rebuilds ListItems from scratch. Food, and any unrecognised type, takes every restaurant whose
   * category is not 'Drinks'; Drinks takes only that category. Both are sorted by name, while
   * events are sorted by startDate ascending. If checkDataBase is false, nothing is queried and
   * ListItems stays empty.
   */
  void GetListData(String dataType) {
    ListItems = new ArrayList<ListItem>();

    Cursor c;

    myDbHelper = new DataBaseHelper(context);
    if (myDbHelper.checkDataBase()) {
      db = myDbHelper.openDataBase();

      if (dataType.equals("Food")) {
        c = db.rawQuery("SELECT * FROM restaurant WHERE category != 'Drinks' ORDER BY restaurantName;", null);
      } else if (dataType.equals("Drinks")) {
        c = db.rawQuery("SELECT * FROM restaurant WHERE category == 'Drinks' ORDER BY restaurantName;", null);
      } else if (dataType.equals("Events")) {
        c = db.rawQuery("SELECT * FROM events ORDER BY startDate ASC;", null);
      } else {
        c = db.rawQuery("SELECT * FROM restaurant WHERE category != 'Drinks' ORDER BY restaurantName;", null);
      }

      // On an empty result the cursor is already after the last row, so neither loop adds
      // anything.
      c.moveToFirst();

      ListItem item;

      if (dataType.equals("Events")) {
        while (!c.isAfterLast()) {
          item = new ListItem();

          item.Id = c.getString(c.getColumnIndex("pkEventId"));
          item.Name = c.getString(c.getColumnIndex("eventName"));
          item.Venue = c.getString(c.getColumnIndex("venue"));
          item.Url = c.getString(c.getColumnIndex("URL"));
          item.StartDate = c.getString(c.getColumnIndex("startDate"));
          item.EndDate = c.getString(c.getColumnIndex("endDate"));
          item.Style = c.getString(c.getColumnIndex("category"));
          ListItems.add(item);
          c.moveToNext();
        }
      } else {
        while (!c.isAfterLast()) {
          String size = c.getString(c.getColumnIndex("booth"));
          // A restaurant with several booths gets one list entry per booth.
          if (size.contains(",")) {
            System.out.println("size " + size);
            // For example, a booth value of "12,14" splits into "12" and "14", giving two items
            // with the same Id and details but different Booth values. Spaces are not trimmed, so
            // "12, 14" yields " 14".
            String[] arr = size.split(",");

            for (int i = 0; i < arr.length; i++) {
              item = new ListItem();
              item.Id = c.getString(c.getColumnIndex("pkRestaurantId"));
              item.Name = c.getString(c.getColumnIndex("restaurantName"));
              item.Address = c.getString(c.getColumnIndex("address"));
              item.City = c.getString(c.getColumnIndex("city"));
              item.Phone = c.getString(c.getColumnIndex("phone"));
              item.Url = c.getString(c.getColumnIndex("URL"));
              item.Category = c.getString(c.getColumnIndex("category"));
              item.COID = c.getString(c.getColumnIndex("COID"));
              item.DirAddress = c.getString(c.getColumnIndex("directoryAddress"));
              item.Booth = arr[i];
              System.out.println("booth " + item.Booth);
              ListItems.add(item);
            }
          } else {
            item = new ListItem();

            item.Id = c.getString(c.getColumnIndex("pkRestaurantId"));
            item.Name = c.getString(c.getColumnIndex("restaurantName"));
            item.Address = c.getString(c.getColumnIndex("address"));
            item.City = c.getString(c.getColumnIndex("city"));
            item.Phone = c.getString(c.getColumnIndex("phone"));
            item.Url = c.getString(c.getColumnIndex("URL"));
            item.Booth = c.getString(c.getColumnIndex("booth"));
            item.COID = c.getString(c.getColumnIndex("COID"));
            item.DirAddress = c.getString(c.getColumnIndex("directoryAddress"));
            item.Category = c.getString(c.getColumnIndex("category"));

            ListItems.add(item);

          }
          c.moveToNext();

        }

      }
      // Both cursor and database are closed here, so the adapter depends only on the in-memory
      // ListItems.
      c.close();

      db.close();
    }
  }

  /**
   * Renders each entry of the list it is given as a title and subtitle row, reusing recycled rows
   * through a ViewHolder stored as the view's tag. getItem returns the position itself, and
   * callers read ListItems directly.
   */
  public class FoodListAdapter extends BaseAdapter {

    Activity mActivity;
    private ArrayList<ListItem> ListItems;
    LayoutInflater inflater;

    public FoodListAdapter(Context context, ArrayList<ListItem> results, Activity _activity) {
      mActivity = _activity;
      ListItems = results;
      // Takes the inflater from the enclosing activity rather than from the context argument.
      inflater = getLayoutInflater();
    }

    public int getCount() {
      return ListItems.size();

    }

    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder holder;
      try {

        // A new row is inflated only when there is no recycled view to reuse. Otherwise the holder
        // saved in its tag supplies the text views.
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.restaurant_list_item, null);
          holder = new ViewHolder();
          holder.Title = (TextView) convertView.findViewById(R.id.title);
          holder.Booth = (TextView) convertView.findViewById(R.id.boothName);
          convertView.setTag(holder);

        } else {
          holder = (ViewHolder) convertView.getTag();
        }

        if (dataType.equals("Events")) {
          // Html.fromHtml turns stored markup into plain text, so a name such as "Fish &amp;
          // Chips" displays as "Fish & Chips".
          holder.Title.setText(Html.fromHtml(ListItems.get(position).Name).toString());
          try {
            // Parses start dates like "2012-05-26T07:30:00" with the 24-hour HH field and shows
            // them as, for example, "Sat 7:30 AM". If parsing fails, the row keeps whatever
            // subtitle text it already had.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = sdf.parse(ListItems.get(position).StartDate);
            SimpleDateFormat formatter = new SimpleDateFormat("EEE h:mm a");
            String outputDate = formatter.format(date);

            // The subtitle combines the formatted time and the venue, for example "Sat 7:30 AM -
            // Fountain Square".
            holder.Booth.setText(outputDate + " - " + ListItems.get(position).Venue);
          } catch (ParseException e) {
            e.printStackTrace();
          }

        } else {
          holder.Title.setText(Html.fromHtml(ListItems.get(position).Name).toString());
          System.out.println("~~~~~~~!!!!! booth : " + ListItems.get(position).Booth + "    " + position);
          // Non-event rows show category and booth, for example "Drinks - Booth: 12".
          holder.Booth.setText(ListItems.get(position).Category + " - " + "Booth: " + ListItems.get(position).Booth);
        }

      } catch (Exception ex) {
        // Any other error is swallowed, and the row is returned with whatever text it already had.
        ex.toString();
      }

      return convertView;
    }
  }

  /**
   * Holds a row's two text views so that recycled rows skip repeated findViewById lookups.
   */
  public class ViewHolder {
    public TextView Title, Booth;

  }

}
