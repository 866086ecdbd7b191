/*
 * Opens or creates the private "TasteOfCincy" database and makes sure the FoodVendors table
 * exists. It logs the first vendor's Name when there is one, then shows a plain "DB Created."
 * label. Database errors are logged, and the label appears either way.
 */
package com.evnedor.tasteofcincy;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class SQLiteActivity extends Activity {
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      SQLiteDatabase db = openOrCreateDatabase("TasteOfCincy", MODE_PRIVATE, null);
      db.execSQL("CREATE TABLE IF NOT EXISTS FoodVendors (Name VARCHAR, Phone VARCHAR);");
      Cursor c = db.rawQuery("SELECT * FROM FoodVendors", null);
      // With an empty table there is no row to log.
      if (c.moveToFirst())
        Log.d("DEV", c.getString(c.getColumnIndex("Name")));
      c.close();
      db.close();
    } catch (Exception ex) {
      Log.e("log_tag", "Error creating database: " + ex.toString());
    }

    TextView tx = new TextView(this);
    tx.setText("DB Created.");
    setContentView(tx);
  }
}
