package com.evnedor.tasteofcincy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;

/**
 * Gives access to the app's database, which starts as a copy of the one bundled in the assets.
 */
public class DataBaseHelper {

	/**
	 * The same name serves for the bundled asset and for the file under the app's database path.
	 * The tests open "festival.db" directly.
	 */
	static final String DB_NAME = "festival.db";

	private Context myContext;

	public DataBaseHelper(Context context) {
		this.myContext = context;
	}

	/**
	 * True when the app's database file exists.
	 */
	public boolean checkDataBase() {
		return myContext.getDatabasePath(DB_NAME).exists();
	}

	/**
	 * Copies the bundled database from the assets to the app's database path.
	 */
	public void copyDataBase() throws IOException {
		File dbFile = myContext.getDatabasePath(DB_NAME);
		// On a first start the database directory may not exist yet, and FileOutputStream cannot
		// create a file in a missing directory.
		dbFile.getParentFile().mkdirs();

		InputStream myInput = myContext.getAssets().open(DB_NAME);
		OutputStream myOutput = new FileOutputStream(dbFile);

		byte[] buffer = new byte[1024];
		int length;
		// The copy runs in 1024-byte chunks. It stops when read returns -1 at the end of the
		// asset.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public SQLiteDatabase openDataBase() {
		return SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}
}
