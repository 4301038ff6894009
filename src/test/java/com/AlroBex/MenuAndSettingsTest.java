/*
 * Checks the shared menu bar, logout and the Settings and Application shortcuts by driving the
 * screens under Robolectric. Each test opens a screen through the inherited Screens helpers,
 * clicks a view, and reads the intent or activity that click started. The logout tests log in
 * first so that a session row exists, then read it back from the local SQLite login table through
 * storedSession. The language test needs the Chinese Settings screen to pass its language on to
 * the Terms page it opens. The applications test registers a launchable package with the shadow
 * package manager before the screen is opened.
 */
package com.AlroBex;

import static com.AlroBex.Screens.logIn;
import static com.AlroBex.Screens.menuReady;
import static com.AlroBex.Screens.next;
import static com.AlroBex.Screens.open;
import static com.AlroBex.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.TextView;

import com.AlroBex.DatabaseHelper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;


@RunWith(RobolectricTestRunner.class)
public class MenuAndSettingsTest extends Screens {
	/**
	 * Reads session_token from the first row of the login table, opening the same database file
	 * the app uses, so a test can see what logout left behind. The table must hold at least one
	 * row, because moveToFirst's result is not checked and getString on an empty cursor throws.
	 */
	private String storedSession() {
		Cursor row = new DatabaseHelper(RuntimeEnvironment.getApplication(), "AlroBex.sqlite", null, 1).getReadableDatabase()
				.rawQuery("SELECT session_token FROM login", null);
		row.moveToFirst();
		String token = row.getString(0);
		row.close();
		return token;
	}

	@Test
	public void theMenuBarMarksItsPageAndEachButtonOpensItsPage() {
		Settings settings = open(Settings.class, new Intent());
		menuReady();
		// Button 9 is the Settings entry in the table below, so it is the one drawn selected while
		// Settings shows.
		assertTrue(settings.findViewById(R.id.menu_btn_9).isSelected());
		assertFalse(settings.findViewById(R.id.menu_btn_1).isSelected());
		// pages[i] is the screen that buttons[i] must start; the two arrays are matched by index,
		// so a new button needs its page at the same position.
		Class<?>[] pages = { NewsFeed.class, FriendPage.class, PostFeed.class, AlbumsList.class, BlogFeed.class,
				PollFeed.class, RelationView.class, Application.class, Settings.class, Login.class };
		int[] buttons = { R.id.menu_btn_1, R.id.menu_btn_2, R.id.menu_btn_3, R.id.menu_btn_4, R.id.menu_btn_5,
				R.id.menu_btn_6, R.id.menu_btn_7, R.id.menu_btn_8, R.id.menu_btn_9, R.id.menu_btn_10 };
		for (int i = 0; i < buttons.length; i++) {
			settings.findViewById(buttons[i]).performClick();
			assertEquals(pages[i].getName(), started(settings).getComponent().getClassName());
		}
	}

	@Test
	public void theMenuBarsClearingButtonsStartANewTask() {
		Settings settings = open(Settings.class, new Intent());
		menuReady();
		// Only these two bits are masked out of the started intent's flags, so any other flags the
		// app adds don't fail the check.
		int both = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
		// Buttons 1 and 9 are left out of this list, so their flags go unchecked.
		int[] buttons = { R.id.menu_btn_2, R.id.menu_btn_3, R.id.menu_btn_4, R.id.menu_btn_5, R.id.menu_btn_6,
				R.id.menu_btn_7, R.id.menu_btn_8, R.id.menu_btn_10 };
		for (int button : buttons) {
			settings.findViewById(button).performClick();
			assertEquals(both, started(settings).getFlags() & both);
		}
	}

	@Test
	public void theMenuButtonHidesAndShowsTheBar() {
		Settings settings = open(Settings.class, new Intent());
		// The bar starts visible: the first click hides it and the second brings it back.
		settings.findViewById(R.id.menu_btn).performClick();
		assertFalse(settings.findViewById(R.id.user_menu).isShown());
		settings.findViewById(R.id.menu_btn).performClick();
		assertTrue(settings.findViewById(R.id.user_menu).isShown());
	}

	@Test
	public void logoutFromTheMenuBarClearsTheSessionAndShowsLogin() throws Exception {
		// Logging in stores a non-empty token, so reading back an empty string after logout shows
		// that logout cleared it.
		logIn("92345678", "234567");
		Settings settings = open(Settings.class, new Intent());
		menuReady();
		settings.findViewById(R.id.menu_btn_10).performClick();
		Activity login = next(settings);
		assertTrue(login instanceof Login);
		assertEquals("", storedSession());
		// The Login screen starts nothing further once the session is cleared, so the user stays
		// on Login.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logoutFromTheOptionsMenuClearsTheSessionAndShowsLogin() throws Exception {
		logIn("92345678", "234567");
		Settings settings = open(Settings.class, new Intent());
		// Clicks the options-menu item with id 4, which the assertions below treat as logout.
		shadowOf(settings).clickMenuItem(4);
		assertEquals(Login.class.getName(), started(settings).getComponent().getClassName());
		assertEquals("", storedSession());
	}

	@Test
	public void settingsOpensTheOwnProfileContactAndTerms() throws Exception {
		Settings settings = open(Settings.class, new Intent());
		settings.findViewById(R.id.personal_info_btn).performClick();
		Intent profile = started(settings);
		assertEquals(UserViewInfo.class.getName(), profile.getComponent().getClassName());
		// No extras means no user id is passed, which is how the profile of the logged-in user is
		// opened; other screens pass an id extra for someone else's.
		assertEquals(null, profile.getExtras());

		settings.findViewById(R.id.contact_btn).performClick();
		Activity contact = next(settings);
		assertEquals("Contact Us", ((TextView) contact.findViewById(R.id.title)).getText().toString());
		assertEquals("+852 2100 0000", ((TextView) contact.findViewById(R.id.phone_txt)).getText().toString());

		settings.findViewById(R.id.terms_btn).performClick();
		Activity terms = next(settings);
		// The English Terms page is loaded from the en folder of the app's assets.
		assertEquals("file:///android_asset/en/Terms/terms.html", shadowOf((WebView) terms.findViewById(R.id.cs_WebSite)).getLastLoadedUrl());
	}

	@Test
	public void theLanguageButtonBringsSettingsBackInChineseAndTermsFollow() throws Exception {
		Settings settings = open(Settings.class, new Intent());
		settings.findViewById(R.id.language_btn).performClick();
		// The language button starts Settings again, so the new activity is read instead of the
		// old one.
		Activity chinese = next(settings);
		assertEquals("設定", ((TextView) chinese.findViewById(R.id.title)).getText().toString());
		chinese.findViewById(R.id.terms_btn).performClick();
		Activity terms = next(chinese);
		// Terms opened from the Chinese Settings loads the ch asset, which shows the language
		// choice carries over to later screens.
		assertEquals("file:///android_asset/ch/Terms/terms.html", shadowOf((WebView) terms.findViewById(R.id.cs_WebSite)).getLastLoadedUrl());
	}

	@Test
	public void applicationsStartAnInstalledPartnerAppElseItsStorePage() {
		// Registers a package with a MAIN/LAUNCHER activity, so the package manager reports the
		// sync app as installed and can resolve a launch intent for it; the other app stays
		// uninstalled.
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo sync = new PackageInfo();
		sync.packageName = "com.cmhk.misync";
		packages.installPackage(sync);
		ComponentName main = new ComponentName("com.cmhk.misync", "com.cmhk.misync.Main");
		packages.addActivityIfNotPresent(main);
		packages.addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});

		Application apps = open(Application.class, new Intent());
		apps.findViewById(R.id.csapp_txt).performClick();
		// The uninstalled app falls back to a market: URI, so the intent is checked by its data
		// instead of its component.
		assertEquals("market://details?id=com.ChinaMobile", started(apps).getDataString());
		apps.findViewById(R.id.syn_txt).performClick();
		// The installed app is started at exactly the component registered above.
		assertEquals(main, started(apps).getComponent());
	}
}
