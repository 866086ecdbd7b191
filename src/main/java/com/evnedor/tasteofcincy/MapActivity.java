/*
 * Shows a festival map in a WebView, with a sliding drawer that lists details for whatever the
 * user taps on the map. onCreate reads the map page from a local SQLite database on a background
 * thread. It injects a script that highlights agenda booths and the booth passed in the intent,
 * then loads the page on the UI thread. Taps on map links are caught by MyWebViewClient, which
 * parses the link, loads either a restaurant with its menu or a stage with its events into static
 * fields, and fills the drawer from those fields. An agenda button inserts or deletes an agenda
 * row, then rebuilds and reloads the map page.
 */
package com.evnedor.tasteofcincy;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.omniture.AppMeasurement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MapActivity extends Activity implements SlidingDrawer.OnDrawerOpenListener,SlidingDrawer.OnDrawerCloseListener {
    /**
     * Set to this activity in onCreate and passed to every DataBaseHelper created here.
     */
    public Context context;
    public WebView wv;
    public SlidingDrawer sd;
    /**
     * Values parsed from the last tapped map link. They are static, so they outlive this instance,
     * and GetBoothInfo and GetStageInfo read them.
     */
    public static String boothid, stage,tid;
    public LayoutInflater inflater;
    /**
     * Built by GetMapHtml on a worker thread and read on the UI thread when the WebView is loaded.
     * It is static, so a value from an earlier build remains if a later build fails before
     * assigning it.
     */
    public static String mapHtml;
    /**
     * True when the shown restaurant has a row in restaurantAgenda. It decides whether the agenda
     * button adds or removes, and which icon it shows.
     */
    public boolean onAgenda=false;
    /**
     * Filled with the default display's metrics in onCreate.
     */
    public static DisplayMetrics dm;
    /**
     * Restaurant from the last booth tap. It is null when the tap was a stage or no restaurant
     * matched, and the drawer code checks it first.
     */
    public static Restaurant booth;
    /**
     * Menu rows of that restaurant, ordered by course then name. The list is reused and cleared on
     * each booth lookup.
     */
    public static ArrayList<MenuItem> BoothItems;
    /**
     * Events at the tapped stage in start order. A new list replaces it on each stage lookup.
     */
    public static ArrayList<Event> events;

    /**
     * Both are reassigned by every database method, so each call opens and closes its own
     * connection.
     */
    public DataBaseHelper myDbHelper;
    public SQLiteDatabase db;
    /**
     * Booth id from the launching intent; GetMapHtml marks it as the active booth on the map.
     */
    public static String BoothId;
    public Activity activity;

    /**
     * Analytics tracker that records one page view when the map opens.
     */
    public AppMeasurement s;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.sliding);

        // Tracking errors are caught and printed, so the map still loads without analytics.
        try
        {
            s = new AppMeasurement(getApplication());
            s.account = "YOUR_REPORT_SUITE_ID";
            s.pageName = "Oktoberfest - Map";
            s.prop7 = "OktoberfestAppAndroid" ;
            s.track();
        }
        catch( Exception ex)
        {
            ex.printStackTrace();
        }

        // Null when the intent carries no BoothId; in that case no booth is highlighted as active.
        BoothId=this.getIntent().getStringExtra("BoothId");
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // This activity receives the drawer's open and close events so it can swap the handle
        // icon.
        sd = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
        sd.setOnDrawerOpenListener(MapActivity.this);
        sd.setOnDrawerCloseListener(MapActivity.this);

        // Database work runs off the UI thread. The WebView is touched only inside runOnUiThread,
        // after GetMapHtml has returned, so mapHtml is set before it is loaded.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    GetMapHtml();
                } catch (Exception ex)
                {

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            wv = (WebView) findViewById(R.id.mapUrl);
                            wv.setVerticalScrollbarOverlay(true);
                            wv.setHorizontalScrollBarEnabled(false);
                            // JavaScript must be on for the injected SetHighlightedObjects script
                            // to run.
                            wv.getSettings().setJavaScriptEnabled(true);

                            // The page is loaded from the string, with an empty base URL and
                            // about:blank as its history URL.
                            wv.loadDataWithBaseURL("", mapHtml, "text/html", "utf-8", "about:blank");

                            // From here on, every link tap in the map goes to
                            // shouldOverrideUrlLoading instead of navigating.
                            wv.setWebViewClient(new MyWebViewClient());

                        }catch (Exception ex)
                        {
                            ex.toString();
                        }
                    }
                });
            }
        };
        t.start();
    }

    /**
     * The toggle image lives in the drawer's first child. It shows the open icon while the drawer
     * is closed and the close icon while it is open.
     */
    @Override
    public void onDrawerClosed()
    {
        ImageView imgtoggle	= (ImageView) sd.getChildAt(0).findViewById(R.id.btnToggle);
        imgtoggle.setImageResource(R.drawable.open);
    }

    @Override
    public void onDrawerOpened()
    {
        ImageView imgtoggle	= (ImageView) sd.getChildAt(0).findViewById(R.id.btnToggle);
        imgtoggle.setImageResource(R.drawable.close);
    }

    /**
     * Turns taps on map links into drawer content.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            // Cleared first so that a failed lookup falls through to the placeholder branch
            // instead of showing the previous booth or stage.
            booth=null;
            stage=null;
            // the map link carries tid (1 = booth, otherwise a stage) before '&' and the id after "v="
            boothid=url.substring(url.indexOf("v=")+2);
            // Example: a link containing tid=1&v=12 gives tid "1" and boothid "12". For a stage
            // link, the text after v= is the venue name and becomes stage.
            tid=url.substring((url.indexOf("tid=")+4),url.indexOf("&"));

            // The lookups run synchronously here, before the views are filled from the fields they
            // set.
            if(tid.equals("1")){
                GetBoothInfo();
            }
            else{
                stage=boothid;
                GetStageInfo();
            }


            try
            {
                if(booth!=null)
                {
                    TextView txBoothName=(TextView) findViewById(R.id.boothName);
                    // The name may hold HTML entities, so it is rendered through Html.fromHtml and
                    // flattened to plain text.
                    txBoothName.setText(android.text.Html.fromHtml(booth.Name).toString());

                    TextView txBoothInfo=(TextView) findViewById(R.id.boothNumber);
                    txBoothInfo.setText("Booth: " + booth.Booth);
                    txBoothInfo.setVisibility(View.VISIBLE);
                    final LinearLayout menu_list = (LinearLayout) findViewById(R.id.menuitems);
                    // Rows from a previous tap are removed before the button and menu rows are
                    // added.
                    menu_list.removeAllViews();

                    final ImageView btnAgenda=new ImageView(MapActivity.this);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams.gravity=Gravity.LEFT;
                    lparams.bottomMargin=5;
                    btnAgenda.setLayoutParams(lparams);

                    // The icon reflects the onAgenda value that GetBoothInfo just read.
                    if(onAgenda)
                        btnAgenda.setImageResource(R.drawable.remove);
                    else
                        btnAgenda.setImageResource(R.drawable.agenda);

                    btnAgenda.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Removing: the row delete and map rebuild run on a worker thread.
                            // Afterwards, on the UI thread, the button shows the add icon, the
                            // page reloads with the change and the drawer closes.
                            if(onAgenda)
                            {
                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        try
                                        {
                                            RemoveFromAgenda(booth.Id,booth.Booth);
                                            GetMapHtml();
                                        }
                                        catch(Exception ex)
                                        {

                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try
                                                {
                                                    btnAgenda.setImageResource(R.drawable.agenda);
                                                    onAgenda=false;
                                                    wv.loadDataWithBaseURL("", mapHtml, "text/html", "utf-8", "about:blank");
                                                    sd.close();
                                                }
                                                catch(Exception ex)
                                                {
                                                    ex.toString();
                                                }
                                            }
                                        });
                                    }
                                };
                                t.start();

                            }
                            else
                            {
                                // Adding follows the same order as removing but leaves the drawer
                                // open.
                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        try
                                        {
                                            AddToAgenda(booth.Id,booth.Booth);
                                            GetMapHtml();
                                        }
                                        catch(Exception ex)
                                        {

                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try
                                                {
                                                    btnAgenda.setImageResource(R.drawable.remove);
                                                    onAgenda=true;
                                                    wv.loadDataWithBaseURL("", mapHtml, "text/html", "utf-8", "about:blank");
                                                }
                                                catch(Exception ex)
                                                {
                                                    ex.toString();
                                                }
                                            }
                                        });
                                    }
                                };
                                t.start();
                            }
                        }});

                    menu_list.addView(btnAgenda);

                    inflater = getLayoutInflater();
                    // Rows arrive ordered by course, so a course header appears only on the first
                    // item of each course. Example: courses Dessert, Dessert, Entree show headers
                    // on items 0 and 2 and hide the one on item 1. Starting from an empty string
                    // means the first item always gets a header unless its course is empty.
                    String course="";
                    for(int i=0; i<BoothItems.size(); i++)
                    {
                        View v = inflater.inflate(R.layout.restaurant_menuitem, null);

                        TextView txHeader = (TextView) v.findViewById(R.id.course);
                        if(!BoothItems.get(i).Course.equals(course))
                        {
                            txHeader.setTextColor(Color.WHITE);
                            txHeader.setText(BoothItems.get(i).Course);
                            course=BoothItems.get(i).Course;
                        }
                        else
                        {
                            txHeader.setVisibility(View.GONE);
                        }
                        TextView txItemName = (TextView) v.findViewById(R.id.itemname);
                        txItemName.setTextColor(Color.WHITE);
                        // Each row reads as name, a dash, then the price text exactly as stored.
                        txItemName.setText(BoothItems.get(i).ItemName + " - " + BoothItems.get(i).ItemCost);
                        menu_list.addView(v);
                    }

                }
                else if(stage!=null)
                {
                    final LinearLayout menu_list = (LinearLayout) findViewById(R.id.menuitems);
                    menu_list.removeAllViews();

                    TextView txBoothName=(TextView) findViewById(R.id.boothName);
                    // Stage links use the venue name as their id, so it doubles as the title. The
                    // booth-number line is made invisible but keeps its space.
                    txBoothName.setText(stage);
                    TextView txBoothInfo=(TextView) findViewById(R.id.boothNumber);
                    txBoothInfo.setVisibility(View.INVISIBLE);

                    inflater = getLayoutInflater();
                    for(int i=0; i<events.size(); i++)
                    {
                        View v = inflater.inflate(R.layout.restaurant_menuitem, null);

                        TextView txHeader = (TextView) v.findViewById(R.id.course);
                        txHeader.setTextColor(Color.WHITE);
                        txHeader.setText(android.text.Html.fromHtml(events.get(i).Name).toString());

                        // Timestamps are parsed as local date-times. The start shows weekday and
                        // time, the end shows time with AM/PM in the default locale, and the style
                        // text follows directly. Example: a Saturday event from 13:30:00 to
                        // 15:00:00 renders as Sat 1:30 - 3:00 PM, then its style. A parse failure
                        // jumps to the outer catch and stops adding rows.
                        Date dtStart=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(events.get(i).StartDate);
                        String dtStartFormat="EEE h:mm";
                        SimpleDateFormat sdf=new SimpleDateFormat(dtStartFormat);

                        Date dtEnd=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(events.get(i).EndDate);
                        String dtEndFormat="h:mm a";
                        SimpleDateFormat sdf2=new SimpleDateFormat(dtEndFormat);

                        TextView txItemName = (TextView) v.findViewById(R.id.itemname);
                        txItemName.setTextColor(Color.WHITE);
                        txItemName.setText(sdf.format(dtStart) + " - " + sdf2.format(dtEnd) + android.text.Html.fromHtml(events.get(i).Style).toString());
                        menu_list.addView(v);
                    }

                }
                else
                {
                    // Reached when the tap matched neither a restaurant nor a stage; the drawer is
                    // reset to a prompt.
                    TextView txBoothName=(TextView) findViewById(R.id.boothName);
                    txBoothName.setText("Click a booth above");

                    TextView txBoothInfo=(TextView) findViewById(R.id.boothNumber);
                    if(txBoothInfo!=null)
                        txBoothInfo.setText("");

                    final LinearLayout menu_list = (LinearLayout) findViewById(R.id.menuitems);

                    if(menu_list!=null)
                        menu_list.removeAllViews();
                }
            }
            catch(Exception ex)
            {
                ex.toString();
            }

            // Every link is handled here, so the WebView never loads the tapped URL itself.
            return true;
        }
    }

    /**
     * Loads the restaurant whose booth column equals boothid, along with its menu and agenda
     * status, into booth, BoothItems and onAgenda. onAgenda is reset first, so a missing database
     * or an unmatched booth leaves it false and booth null. Only the first matching restaurant row
     * is used.
     */
    void GetBoothInfo()
    {
        myDbHelper = new DataBaseHelper(context);
        onAgenda=false;
        if(myDbHelper.checkDataBase()){
            try
            {
                db=myDbHelper.openDataBase();

                String selectQuery = "SELECT * FROM restaurant WHERE (booth = ?);";
                Cursor c = db.rawQuery(selectQuery, new String[]{boothid});

                if(!c.moveToFirst())
                {
                    // no restaurant at this booth: booth stays null
                    c.close();
                    db.close();
                    return;
                }

                booth=new Restaurant();
                // Columns are looked up by name, so their order in the table does not matter.
                booth.Id=c.getString(c.getColumnIndex("pkRestaurantId"));
                booth.Name=c.getString(c.getColumnIndex("restaurantName"));
                booth.Booth=boothid;
                booth.Category=c.getString(c.getColumnIndex("category"));

                // BoothItems is static and read by the drawer code, so it is cleared in place
                // rather than replaced.
                if(BoothItems!=null)
                    BoothItems.clear();
                else
                    BoothItems=new ArrayList<MenuItem>();
                c.close();

                selectQuery="SELECT * FROM menuItems WHERE fkRestaurantId = ? ORDER BY course ASC, itemName ASC;";
                c = db.rawQuery(selectQuery, new String[]{booth.Id});

                // With no menu rows, the cursor is already past the end, so the loop adds nothing
                // and the list stays empty.
                c.moveToFirst();

                while (!c.isAfterLast())
                {
                    MenuItem item=new MenuItem();

                    item.ItemName=c.getString(c.getColumnIndex("itemName"));
                    item.ItemCost=c.getString(c.getColumnIndex("price"));
                    item.Course=c.getString(c.getColumnIndex("course"));
                    BoothItems.add(item);
                    c.moveToNext();

                }
                c.close();

                selectQuery="SELECT * FROM restaurantAgenda WHERE restaurantId = ?;";
                c = db.rawQuery(selectQuery, new String[]{booth.Id});

                // Any agenda row with this restaurant id counts, whatever its booth.
                if(c.getCount()>0)
                    onAgenda=true;
                else
                    onAgenda=false;
                c.close();

                db.close();

            }
            catch(Exception e)
            {
                e.toString();
            }
        }
    }

    /**
     * Loads every event whose venue equals stage into a fresh events list in start-date order. An
     * empty result gives an empty list, so the drawer shows only the title.
     */
    void GetStageInfo()
    {
        myDbHelper = new DataBaseHelper(context);
        onAgenda=false;
        if(myDbHelper.checkDataBase()){
            try
            {
                db=myDbHelper.openDataBase();

                String selectQuery = "SELECT * FROM events WHERE (venue = ?) ORDER BY startDate ASC;";
                final Cursor c = db.rawQuery(selectQuery, new String[]{stage});
                c.moveToFirst();

                events=new ArrayList<Event>();

                while (!c.isAfterLast())
                {
                    Event item=new Event();

                    item.Id=c.getString(c.getColumnIndex("pkEventId"));
                    item.Name=c.getString(c.getColumnIndex("eventName"));
                    item.Venue=c.getString(c.getColumnIndex("venue"));
                    item.Url=c.getString(c.getColumnIndex("URL"));
                    item.StartDate=c.getString(c.getColumnIndex("startDate"));
                    item.EndDate=c.getString(c.getColumnIndex("endDate"));
                    item.Style=c.getString(c.getColumnIndex("category"));

                    events.add(item);
                    c.moveToNext();
                }
                c.close();

                db.close();

            }
            catch(Exception e)
            {
                e.toString();
            }
        }
    }

    /**
     * Inserts one agenda row by position, so the two values fill the table's columns in declared
     * order; RemoveFromAgenda names them restaurantId and booth. Database errors are not caught
     * here and reach the caller's catch.
     */
    void AddToAgenda(String id, String booth)
    {
        myDbHelper = new DataBaseHelper(context);
        if(myDbHelper.checkDataBase())
        {
            db=myDbHelper.openDataBase();

            String insertQuery="INSERT INTO restaurantAgenda VALUES(?, ?);";
            db.execSQL(insertQuery, new String[]{id, booth});
            db.close();
        }
    }

    /**
     * Deletes only rows matching both the restaurant id and the booth.
     */
    void RemoveFromAgenda(String id, String booth)
    {
        myDbHelper = new DataBaseHelper(context);
        if(myDbHelper.checkDataBase())
        {
            db=myDbHelper.openDataBase();
            String insertQuery="DELETE FROM restaurantAgenda WHERE restaurantId = ? AND booth = ?;";
            db.execSQL(insertQuery, new String[]{id, booth});
            db.close();
        }
    }

    /**
     * Builds mapHtml from the page stored in settings row 1 by replacing the closing body tag with
     * a script that defines SetHighlightedObjects. That function calls SetBoothsClass once per
     * agenda booth and once for BoothId, so the stored page must define SetBoothsClass. Any
     * exception leaves mapHtml at whatever was last assigned.
     */
    void GetMapHtml()
    {
        try
        {
            myDbHelper = new DataBaseHelper(context);
            if(myDbHelper.checkDataBase())
            {
                db=myDbHelper.openDataBase();

                String selectQuery = "SELECT * FROM settings WHERE settingsId = ?";
                final Cursor c = db.rawQuery(selectQuery, new String[]{"1"});

                // Expects settings row 1 to exist; without it getString throws and the outer catch
                // ends the build.
                c.moveToFirst();

                mapHtml=c.getString(c.getColumnIndex("mapHtml"));
                c.close();

                String agenda="";

                // Agenda rows are joined to restaurants so they can be ordered by restaurant name.
                selectQuery = "SELECT * FROM restaurantAgenda a INNER JOIN restaurant r ON a.restaurantId = r.pkRestaurantId ORDER BY r.restaurantName;";
                final Cursor curAgenda = db.rawQuery(selectQuery, null);
                curAgenda.moveToFirst();

                agenda="<script type=\"text/javascript\">\n"
                        + "function SetHighlightedObjects() {\n";

                if(curAgenda.getCount()>0)
                {
                    while (!curAgenda.isAfterLast())
                    {
                        // Example: agenda booths 12 and 30 give SetBoothsClass('12', 'clickable
                        // agenda', 0); and the same call for '30'. With BoothId 7,
                        // SetBoothsClass('7', 'clickable active', 1); follows, so the intent's
                        // booth is styled last.
                        agenda+="SetBoothsClass('" + curAgenda.getString(curAgenda.getColumnIndex("booth")) + "', 'clickable agenda', 0);\n";

                        curAgenda.moveToNext();
                    }
                }
                curAgenda.close();

                if(BoothId!=null)
                {
                    // a non-numeric BoothId aborts before the script is injected
                    int intBoothId=Integer.parseInt(BoothId);
                    agenda+="SetBoothsClass('" + BoothId + "', 'clickable active', 1);\n";
                }

                agenda+="}\n";
                agenda+="</script></body>";

                // The script ends with the closing body tag, so the page keeps it. Every
                // occurrence of that tag in the page is replaced.
                mapHtml=mapHtml.replace("</body>", agenda);

                db.close();
            }
        }
        catch(Exception ex)
        {
            ex.toString();
        }
    }

    /**
     * Fetches the map image over HTTP, decodes it at full size (sample size 1) and writes it as a
     * PNG at quality 100 to tasteofcincymap.png in the external storage root, replacing any
     * earlier file. Network and file errors are caught, and no file is written after one.
     */
    void DownloadImage()
    {
        try
        {
            URL url = new URL("http://local.newsmedia.example/commonwidgets/iphone/images/taste/taste_map_high.png");
            Bitmap bm; BitmapFactory.Options bmOptions; bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1; InputStream is = null; URLConnection conn = null;

            conn = url.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = httpConn.getInputStream();
            }
            bm = BitmapFactory.decodeStream(is, null, bmOptions);

            String path =  Environment.getExternalStorageDirectory().toString();
            File file = new File(path + "/tasteofcincymap.png");

            OutputStream outStream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        }
        catch(Exception ex)
        {
            ex.toString();
        }



    }
}
