/*
 * Drives the login screen: typeIn fills the phone and password fields and presses login, and each
 * test checks the dialog or the next screen that follows. Tests call server() before opening the
 * screen to use the test server. The subclasses override getNewHttpClient: one can stop the server
 * from answering, the other records the method and path of each request it sends.
 */
package com.AlroBex;

import static com.AlroBex.Screens.box;
import static com.AlroBex.Screens.confirm;
import static com.AlroBex.Screens.logIn;
import static com.AlroBex.Screens.open;
import static com.AlroBex.Screens.server;
import static com.AlroBex.Screens.title;
import static com.AlroBex.Screens.unanswered;
import static com.AlroBex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.AlroBex.DatabaseHelper.DatabaseHelper;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Screens {
	/**
	 * Fills both fields and clicks login; the caller then reads the dialog or the started
	 * activity.
	 */
	private Login typeIn(Login login, String phone, String password) {
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void aKnownPhoneStoresItsSessionAndOpensTheNewsFeed() throws Exception {
		// logIn returns the intent started after a successful login.
		Intent next = logIn("91234567", "123456");
		assertEquals(NewsFeed.class.getName(), next.getComponent().getClassName());
		// Reads back the row the app stores after login, using the same database name and version.
		Cursor row = new DatabaseHelper(RuntimeEnvironment.getApplication(), "AlroBex.sqlite", null, 1).getReadableDatabase()
				.rawQuery("SELECT user_phone, sns_user_id, user_name, user_type, session_token FROM login", null);
		row.moveToFirst();
		assertEquals("91234567", row.getString(0));
		assertEquals("1", row.getString(1));
		assertEquals("Chan Tai Man", row.getString(2));
		assertEquals("POSTPAID", row.getString(3));
		// Only the token's length of 32 characters is checked, because its value differs on each
		// login.
		assertEquals(32, row.getString(4).length());
		row.close();
	}

	@Test
	public void aWrongPasswordShowsTheLoginFailBox() throws Exception {
		server();
		typeIn(open(Login.class, new Intent()), "91234567", "999999");
		// A known phone with the wrong password gets the login failed box.
		assertEquals("Login failed", title(box()));
	}

	@Test
	public void anUnknownPhoneShowsTheNotRegisteredBoxWhoseConfirmOpensTheSite() throws Exception {
		server();
		Login login = typeIn(open(Login.class, new Intent()), "90000000", "123456");
		AlertDialog box = box();
		assertEquals("Not registered", title(box));
		// Confirming the not registered box opens a web page with a view intent.
		confirm(box);
		Intent site = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("https://portal.mobile-service.example/site/login.html", site.getDataString());
	}

	@Test
	public void withoutNetworkTheNoInternetBoxShows() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for a device with no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		typeIn(open(Login.class, new Intent()), "91234567", "123456");
		assertEquals("No network", title(box()));
	}

	/** Login whose server does not answer, unless answered is set */
	public static class UnansweredLogin extends Login {
		/**
		 * False by default; a test sets it to true to get real replies first.
		 */
		boolean answered;

		@Override
		public HttpClient getNewHttpClient() {
			return answered ? super.getNewHttpClient() : unanswered();
		}
	}

	@Test
	public void aTryWithNoReplyAfterAnUnknownPhoneShowsTheTimeoutBoxNotTheLastOne() throws Exception {
		server();
		UnansweredLogin login = open(UnansweredLogin.class, new Intent());
		login.answered = true;
		// An unknown phone first gets the not registered box.
		typeIn(login, "90000000", "123456");
		AlertDialog box = box();
		assertEquals("Not registered", title(box));
		// Dismissing that box first means the next box read comes from the second try.
		box.dismiss();
		login.answered = false;
		typeIn(login, "91234567", "123456");
		// With no reply, the box is Timeout, not the not registered box from the first try.
		assertEquals("Timeout", title(box()));
	}

	/** Login that keeps the request line of each request it sends */
	public static class SeenLogin extends Login {
		/**
		 * Collects one line per request, in the form method, space, path.
		 */
		final List<String> requests = new ArrayList<String>();

		@Override
		public HttpClient getNewHttpClient() {
			// The cast assumes super returns a DefaultHttpClient, which is needed to add an
			// interceptor.
			DefaultHttpClient client = (DefaultHttpClient) super.getNewHttpClient();
			// The interceptor runs for every request this client sends and records its request
			// line.
			client.addRequestInterceptor((request, context) -> requests.add(request.getRequestLine().getMethod() + " " + request.getRequestLine().getUri()));
			return client;
		}
	}

	@Test
	public void theLoginFieldsGoInAPostBodyNotInTheAddress() throws Exception {
		server();
		SeenLogin login = open(SeenLogin.class, new Intent());
		typeIn(login, "91234567", "123456");
		// The login reply arrives asynchronously, so the test waits until the next screen has been
		// started.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(NewsFeed.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Exactly one request was sent: a POST to the login path with no query string, so the
		// phone and password travel in the body.
		assertEquals("[POST /api/login.html]", login.requests.toString());
	}
}
