/*
 * Shared base and static helpers for the Robolectric tests. Before each test the stub server is
 * started if needed and its store is reloaded from the seed file, and after each test the locale
 * goes back to English. Screens open through Robolectric's activity builder, and next follows a
 * started intent into the next screen. waitFor is the single polling loop that lets background
 * replies land, and box, loaded, logIn and the subclasses' waits all rest on it. server must run
 * before any request, because it also adjusts this JVM's XML and URL handling.
 */
package com.AlroBex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.AlroBex.Base.BaseActivity;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.InetAddress;
import java.net.URLConnection;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Test helpers: the server stand-in, opening screens as the app does, waiting for replies. Test
 * classes that extend it start each test from the stand-in's seed and end it in English.
 */
public class Screens {
	@Before
	public void seed() throws Exception {
		reset();
	}

	@After
	public void english() {
		// Tests that switch the app's language leave the default locale changed, so it is set back
		// here.
		Locale.setDefault(Locale.ENGLISH);
	}

	/** starts the server stand-in at the address the app's hosts lead to, unless it runs */
	public static void server() throws Exception {
		// The JVM adjustments come first so that the app's parsing and picture loading behave as
		// on a device.
		android();
		// Resolves the app's host name and has StubServer listen at that address if it is not
		// already running.
		StubServer.ensure(InetAddress.getByName("community.example"));
	}

	/** the stand-in's state back to its seed, so that a test sees nothing another test wrote */
	public static void reset() throws Exception {
		server();
		// Replaces the static store with one read from seed.txt under the stub.dir property
		// (default stubs/server), so rows written earlier are gone.
		StubServer.store = new Store(Paths.get(System.getProperty("stub.dir", "stubs/server"), "seed.txt"));
	}

	/** Android's SAX parser gives local names as it is; the desktop one only when namespace aware */
	public static class AndroidSax extends SAXParserFactory {
		/**
		 * newDefaultInstance ignores the system property set in android(), so this never builds
		 * another AndroidSax.
		 */
		private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();
		{ jdk.setNamespaceAware(true); }
		/**
		 * The app's own setNamespaceAware call lands on this wrapper and is not forwarded, so the
		 * parsers it builds always stay namespace aware.
		 */
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException { return jdk.newSAXParser(); }
		public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException { jdk.setFeature(name, value); }
		public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException { return jdk.getFeature(name); }
	}

	/** where this JVM differs from Android in what the app relies on: SAX local names, and a picture's getContent() giving its stream */
	private static void android() {
		// Makes SAXParserFactory.newInstance() return AndroidSax for the app's code and for the
		// tests.
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSax.class.getName());
		try {
			// The content handler factory can be set only once per JVM, and a second call throws
			// an Error. Swallowing that Error lets server run before every test. Returning null
			// for types other than images keeps the default handlers.
			URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through creation, start and resume, as if it were launched.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** the intent the screen started last (fails when none) */
	public static Intent started(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so each call sees the next
		// one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		return next;
	}

	/** opens the screen that the given one started */
	public static Activity next(Activity from) throws Exception {
		Intent intent = started(from);
		// Opens the named class with the same intent, so its extras reach the new screen.
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** runs the UI thread until the condition holds (background replies arrive meanwhile) */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each pass runs the tasks posted to the UI thread, then sleeps so that background threads
		// can proceed. That gives up to 300 × 50 ms, about 15 seconds of sleep, before failing.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** lets the UserMenu bar set up its buttons (it waits one second) */
	public static void menuReady() {
		// idleFor also advances the UI thread's clock by one second, so the delayed setup runs
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/** the message box shown last, once it is there */
	public static AlertDialog box() throws Exception {
		// ProgressDialog extends AlertDialog, so it is excluded. The isShowing check skips a box
		// that has already been confirmed.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** presses the box's Confirm (its negative button) */
	public static void confirm(AlertDialog box) {
		// The app's boxes put Confirm on the negative button.
		box.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String title(AlertDialog box) {
		// String.valueOf turns a missing title into "null" rather than throwing.
		return String.valueOf(shadowOf(box).getTitle());
	}

	/** logs in through the Login screen; returns the screen it starts */
	public static Intent logIn(String phone, String password) throws Exception {
		server();
		Login login = open(Login.class, new Intent());
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// The login reply arrives on a background thread, so this waits until the Login screen
		// starts its next screen.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return started(login);
	}

	/** the screen once its request is answered (its progress dialog closed) */
	public static <T extends BaseActivity> T loaded(T screen) throws Exception {
		// Requires the screen's dialog field to be set. It polls until that dialog has closed.
		waitFor(() -> !screen.dialog.isShowing());
		return screen;
	}

	/** row i of the screen's list (cs_list), as its adapter draws it */
	public static View row(Activity screen, int i) {
		ListView list = (ListView) screen.findViewById(R.id.cs_list);
		// A null convertView makes the adapter build a fresh row view.
		return list.getAdapter().getView(i, null, list);
	}

	/** the rows of the screen's list, headers and footers left out */
	public static int rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.cs_list);
		// For example, a count of 12 with one header and one footer gives 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** the page a WebView was given */
	public static String html(View view, int id) {
		return shadowOf((WebView) view.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	/** the client as a device gives it: none on the UI thread */
	public static HttpClient offUiThread(HttpClient client) {
		// Mirrors the device's refusal of network use on the UI thread, so a client wrapped in
		// this fails in the same place.
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new NetworkOnMainThreadException();
		return client;
	}

	/** an HTTP client whose server does not answer */
	public static HttpClient unanswered() {
		DefaultHttpClient client = new DefaultHttpClient();
		// Every request goes through the proxy set here rather than to its own host.
		client.getParams().setParameter("http.route.default-proxy", new HttpHost("localhost", 9));
		return client;
	}
}
