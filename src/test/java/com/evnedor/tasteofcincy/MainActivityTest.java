package com.evnedor.tasteofcincy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

	@Test
	public void firstStartCopiesTheDatabaseThenOpensTheTabs_aLaterStartKeepsIt() throws Exception {
		File dbFile = RuntimeEnvironment.getApplication().getDatabasePath("festival.db");
		assertFalse(dbFile.exists());

		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = awaitStarted(first);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(dbFile.exists());

		SQLiteDatabase db = new DataBaseHelper(first).openDataBase();
		db.execSQL("INSERT INTO eventAgenda VALUES (42);");
		db.close();

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MainTabActivity.class.getName(), awaitStarted(second).getComponent().getClassName());
		db = new DataBaseHelper(second).openDataBase();
		assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "eventAgenda"));
		db.close();
	}
}
