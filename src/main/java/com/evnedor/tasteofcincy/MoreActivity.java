/*
 * Shows a fixed list of festival information links and opens the one chosen. onCreate turns each
 * title in listitems into a row through a SimpleAdapter, and onItemClick picks the target from the
 * tapped position. Most entries open MoreWebActivity with a siteurl extra. The photo gallery entry
 * opens GalleryView, and the last entry hands the site to an outside app through a view intent.
 */
package com.evnedor.tasteofcincy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreActivity extends Activity implements AdapterView.OnItemClickListener
{
    /**
     * Order matters: onItemClick maps positions 0 to 7 to these titles, so adding or reordering a
     * title needs the same change in its switch.
     */
    public String[] listitems =
            {"About Taste of Cincinnati","Best of Taste","Directions","Parking","Taste Sponsors", "Photo Gallery", "Taste Highlights","Visit Taste on the Web"};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            setContentView(R.layout.more_list);
            ListView lv=(ListView)findViewById(R.id.moreList);

            // The itemTitle value in each map is shown in the moreTitle view of its row.
            String[] from = { "itemTitle" };
            int[] to = new int[] { R.id.moreTitle};

            List<HashMap<String, String>> fillItems = new ArrayList<HashMap<String, String>>();

            for( int i=0;i < listitems.length; i++)
            {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("itemTitle", listitems[i]);

                fillItems.add( item );
            }

            SimpleAdapter adapter = new SimpleAdapter(this, fillItems, R.layout.more_list_item, from, to);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(this);
        }
        catch(Exception ex)
        {
            ex.toString();
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        Intent intent;
        // Positions follow the order of listitems. Any other position falls back to the site's
        // home page inside MoreWebActivity.
        switch(pos)
        {
            case 0:
                intent = new Intent(this, MoreWebActivity.class);
                intent.putExtra("siteurl", "http://www.festival.example/About/About_Taste.aspx");
                break;
            case 1:
                intent = new Intent(this, MoreWebActivity.class);
                intent.putExtra("siteurl", "http://www.festival.example/Food_and_Drink/Best_of_Taste.aspx");
                break;
            case 2:
                intent = new Intent(this, MoreWebActivity.class);
                intent.putExtra("siteurl", "http://www.festival.example/Getting_here/Directions_to_Taste.aspx");
                break;
            case 3:
                intent = new Intent(this, MoreWebActivity.class);
                intent.putExtra("siteurl", "http://www.festival.example/Getting_here/Parking_at_Taste.aspx");
                break;
            case 4:
                intent = new Intent(this, MoreWebActivity.class);
                intent.putExtra("siteurl", "http://www.festival.example/Taste_Sponsors.aspx");
                break;
            case 5:
                // The gallery entry goes to a different activity but passes the same siteurl
                // extra.
                intent = new Intent(this, GalleryView.class);
                intent.putExtra("siteurl", "http://local.newsmedia.example/commonwidgets/iphone/tastegallery.aspx");
                break;
            case 6:
                intent = new Intent(this, MoreWebActivity.class);
                intent.putExtra("siteurl", "http://www.festival.example/Features/Taste_Highlights.aspx");
                break;
            case 7:
                // Position 7 skips the in-app viewer and sends an ACTION_VIEW intent, so whatever
                // app handles web links opens the site.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.festival.example/"));
                break;
            default:
                intent = new Intent(this, MoreWebActivity.class);
                intent.putExtra("siteurl", "http://www.festival.example/");
                break;
        }

                        // Every branch assigns intent, so startActivity always receives one.
                        startActivity(intent);
    }
}
