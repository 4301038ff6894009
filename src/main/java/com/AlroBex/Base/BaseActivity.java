/*
 * Gives each screen its shared plumbing. onCreate sets the context, display language and database
 * helper. thread_task shows a progress dialog and runs do_in_background on a new thread, then
 * returns to the main thread to close the dialog and call post_event. A subclass's background work
 * can call connect_https or connect_https_xml, which fetch a URL, record the HTTP status in
 * return_code and pass the body to an examine hook. DatabaseSelect fills login_mapping from the
 * login table, Logout blanks both, and the message boxes and options menu end in close_action or
 * to_login.
 */
package com.AlroBex.Base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.AlroBex.Contact;
import com.AlroBex.Login;
import com.AlroBex.R;
import com.AlroBex.Terms;
import com.AlroBex.DatabaseHelper.DatabaseHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base of the app's screens: the stored login row, the progress dialog and background task, the
 * HTTPS calls, the common message boxes and the header / menu bar.
 */
public class BaseActivity extends Activity {
	/**
	 * Set to this in onCreate, so the dialogs and intents built here need onCreate to have run
	 * first.
	 */
	public Context m_Context;
	/**
	 * Display name of the default locale. Its Chinese prefix picks the progress message and the
	 * language that the options menu switches to.
	 */
	public String language = "";
	/**
	 * Built with a listener that reacts to nothing; Contact passes its touch events to it.
	 */
	public GestureDetector detector;
	/**
	 * Opened through DatabaseHelper at version 1.
	 */
	public String db_name = "AlroBex.sqlite";	//db_name
	public String table_name = "login";	//table_name
	public DatabaseHelper helper;
	protected SQLiteDatabase db;	//sqlite
	/**
	 * Maps column name to value for the login row. DatabaseSelect adds to it, and Logout blanks
	 * its seven account columns.
	 */
	public HashMap<String, String> login_mapping = new HashMap<String, String>();
	/**
	 * Replaced by each thread_task call; dialog_close and close_action dismiss it.
	 */
	public ProgressDialog dialog;
	public boolean is_back = false;
	public Bundle bul_Extra;
	/**
	 * The status code of the last reply as text, such as "200"; get_https resets it to "" before
	 * each request.
	 */
	public String return_code = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Context = this;
		language = Locale.getDefault().getDisplayLanguage();
		helper = new DatabaseHelper(this, db_name, null, 1);
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener());
	}

	// Background task: progress dialog, do_in_background off the UI thread, then post_event on it
	public void thread_task() {
		// A new dialog each call, styled with the app's CustomDialog theme.
		dialog = new ProgressDialog(m_Context, R.style.CustomDialog);
		if (language.startsWith("中文"))
			dialog.setMessage("處理中. 請等候...");
		else
			dialog.setMessage("Loading. Please wait...");
		// Touching outside hides the dialog only; the thread keeps running and post_event still
		// follows.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// Bound to the main looper, so the finishing Runnable runs on the UI thread whichever
		// thread started the task.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					do_in_background();
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					handler.post(new Runnable() {
						public void run() {
							// The dialog closes before post_event, so a box shown there is not
							// covered by the spinner.
							dialog_close();
							post_event();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Hook that runs on the worker thread, so it must not touch views. It is empty by default.
	 */
	public void do_in_background() {
	}

	/**
	 * Hook that runs on the main thread once do_in_background has returned or thrown.
	 */
	public void post_event() {
	}

	/**
	 * Receives the UTF-8 body fetched by connect_https, on the same thread as that call.
	 */
	public void examineJSONFile(String response) {
	}

	public void examineXMLFile(String response) {
	}

	/**
	 * A new client for each request, with 10 s to connect and 20 s of silence allowed while
	 * reading. Subclasses override this to change how requests behave.
	 */
	public HttpClient getNewHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		return new DefaultHttpClient(params);
	}

	// return_code is "" until a reply arrives; the examine hooks may replace it with the reply's code
	private String get_https(String url) throws IOException {
		return_code = "";
		// Throws IOException on a timeout or with no connection; the caller receives it and the
		// examine hook is skipped.
		HttpResponse response = getNewHttpClient().execute(new HttpGet(url));
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		// The status is recorded only after the body has been read, so a failed read leaves
		// return_code as "".
		return_code = String.valueOf(response.getStatusLine().getStatusCode());
		return body;
	}

	public void connect_https(String url) throws IOException {
		examineJSONFile(get_https(url));
	}

	public void connect_https_xml(String url) throws IOException {
		examineXMLFile(get_https(url));
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network at all (null) as well as when the active one is
		// not connected.
		return info != null && info.isConnected();
	}

	// The single row of the login table, column name to value ("" for none)
	public void DatabaseSelect() {
		db = helper.getReadableDatabase();
		// Reads all columns of every row, but only the first row is used.
		Cursor cursor = db.query(table_name, null, null, null, null, null, null);
		// With an empty table the map keeps whatever it held before.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String value = cursor.getString(i);
				// SQL NULL is stored as "", so callers compare strings without null checks.
				login_mapping.put(cursor.getColumnName(i), value == null ? "" : value);
			}
		}
		cursor.close();
	}

	public void Logout() {
		ContentValues cv = new ContentValues();
		// Only these seven columns are blanked, in both the table and the map; any other column
		// keeps its value.
		String[] columns = {"user_phone", "password", "session_token", "sns_user_id", "user_id", "user_name", "user_type"};
		for (String column : columns) {
			cv.put(column, "");
			login_mapping.put(column, "");
		}
		db = helper.getWritableDatabase();
		// With a null where clause, every row of the table is updated.
		db.update(table_name, cv, null, null);
	}

	public void dialog_close() {
		// dialog stays null until the first thread_task call.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * Title and message are string resource ids. The one button is the negative button, labelled
	 * Confirm.
	 */
	private void message_box(int title, int message, DialogInterface.OnClickListener action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.Confirm, action);
		builder.create().show();
	}

	/**
	 * Closes the box and also any progress dialog still showing.
	 */
	private DialogInterface.OnClickListener close_action = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface box, int which) {
			box.dismiss();
			dialog_close();
		}
	};

	public void NoInternetBox() {
		message_box(R.string.no_internet_title, R.string.no_internet_message, close_action);
	}

	public void NoInternetBox(String type) {
		// Any other type, for example "timeout", falls back to the no-internet box.
		if (type.equals("no_data"))
			message_box(R.string.no_data_title, R.string.no_data_message, close_action);
		else
			NoInternetBox();
	}

	public void LoginFail_Dialog(String type) {
		// Only "timeout" gets its own box; every other type shows the login-failure text.
		if (type.equals("timeout"))
			message_box(R.string.timeout_title, R.string.timeout_message, close_action);
		else
			message_box(R.string.login_fail_title, R.string.login_fail_message, close_action);
	}

	public void RepeatFail_Dialog(String type) {
		if (type.equals("duplicate"))
			message_box(R.string.duplicate_fail_title, R.string.duplicate_fail_message, close_action);
		else
			message_box(R.string.frequently_fail_title, R.string.frequently_fail_message, close_action);
	}

	// The session is no longer valid: its row is cleared and Login shown
	public void SessionFailBox() {
		// Unlike close_action, Confirm here goes on to the Login screen.
		message_box(R.string.session_fail_title, R.string.session_fail_message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface box, int which) {
				box.dismiss();
				dialog_close();
				to_login();
			}
		});
	}

	public void PrivacyFailBox() {
		message_box(R.string.privacy_fail_title, R.string.privacy_fail_message, close_action);
	}

	public void No_Friend_Dialog() {
		message_box(R.string.no_data_provided, R.string.no_data_provided_message, close_action);
	}

	public void PostSuccessBox() {
		message_box(R.string.post_success_title, R.string.post_success_message, close_action);
	}

	public void PostFailBox() {
		message_box(R.string.post_fail_title, R.string.post_fail_message, close_action);
	}

	private void to_login() {
		Intent intent_main = new Intent(m_Context, Login.class);
		// The flag is passed as the string "true", not a boolean. This screen is not finished and
		// stays below Login.
		intent_main.putExtra("is_logout", "true");
		startActivity(intent_main);
	}

	// Header of the main pages: the menu button shows or hides the UserMenu bar
	public View.OnClickListener men_btn_onClick = new View.OnClickListener() {
		public void onClick(View v) {
			menu_control();
		}
	};

	public void menu_control() {
		View user_menu = findViewById(R.id.user_menu);
		if (user_menu != null)
			user_menu.setVisibility(user_menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void menu_create() {
		// a screen may have set its own listeners before
		Button menu_btn = (Button) findViewById(R.id.menu_btn);
		// The null check covers layouts without a menu button.
		if (menu_btn != null && !menu_btn.hasOnClickListeners())
			menu_btn.setOnClickListener(men_btn_onClick);
	}

	// Header of the inner pages: a back button besides the menu button
	public void inner_menu_create() {
		// The menu button is wired first, and the same rules apply to it.
		menu_create();
		Button back_btn = (Button) findViewById(R.id.back_btn);
		if (back_btn != null && !back_btn.hasOnClickListeners())
			back_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Closes only this screen, which returns to whichever screen started it.
					finish();
				}
			});
	}

	public int dip(Context context, int value) {
		// Converts dp to pixels, rounded to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5
		// = 8.0, so 8.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// Options menu: 1 Contact, 2 Language, 3 Terms, 4 Logout
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids run from Menu.FIRST to Menu.FIRST + 3, and onOptionsItemSelected switches
		// on them.
		menu.add(0, Menu.FIRST, 0, R.string.contact);
		menu.add(0, Menu.FIRST + 1, 1, R.string.language);
		menu.add(0, Menu.FIRST + 2, 2, R.string.terms);
		menu.add(0, Menu.FIRST + 3, 3, R.string.logout);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			startActivity(new Intent(m_Context, Contact.class));
			break;
		case Menu.FIRST + 1:
			// Toggles the language: a Chinese display language switches to English, and anything
			// else switches to Chinese.
			Locale locale = language.startsWith("中文") ? new Locale("en") : new Locale("zh");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Changes the configuration of the base context's resources. Strings then load in the
			// new language when the next screen is inflated.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			// Starts a new instance of the same screen class so its texts reload. The current
			// instance is not finished.
			startActivity(new Intent(m_Context, getClass()));
			break;
		case Menu.FIRST + 2:
			startActivity(new Intent(m_Context, Terms.class));
			break;
		case Menu.FIRST + 3:
			// The row is blanked before Login starts, so Login finds no account data.
			Logout();
			to_login();
			break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}
}
