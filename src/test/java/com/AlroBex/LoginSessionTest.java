/*
 * Checks how the login screen treats a session already stored in its local database. Before each
 * test, a token and user name are written into the login table. Each test then builds Login with a
 * different intent and checks whether it moves on to the news feed, or stays on the login screen
 * and empties the stored row.
 */
package com.AlroBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.AlroBex.DatabaseHelper.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {
	private SQLiteDatabase db;

	@Before
	public void storeSession() {
		// Opens the same database file name and version as the app, so Login reads what is written
		// here.
		db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "AlroBex.sqlite", null, 1).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("session_token", "token-1");
		cv.put("user_name", "Someone");
		// The update has no where clause, so it changes every row already there; it inserts none.
		db.update("login", cv, null, null);
	}

	@Test
	public void aStoredSessionOpensTheNewsFeedAtOnce() {
		// setup runs the screen through create, start, resume and becoming visible, which is when
		// it checks the stored session.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(NewsFeed.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void logoutClearsTheStoredRowAndStaysOnLogin() {
		// The logout extra is the string "true", not a boolean.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("is_logout", "true");
		Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
		assertNull(shadowOf(login).getNextStartedActivity());
		Cursor row = db.rawQuery("SELECT session_token, user_name FROM login", null);
		row.moveToFirst();
		// Logging out stores empty strings rather than null.
		assertEquals("", row.getString(0));
		assertEquals("", row.getString(1));
		row.close();
	}

	@Test
	public void aLaunchWithOtherExtrasKeepsTheStoredSession() {
		// An extra other than the logout one leaves the stored session in place.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("phone_no", "91234567");
		Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
		assertEquals(NewsFeed.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
