/*
 * Tests the profile screen (UserViewInfo), reaching it from a logged-in news feed or from
 * settings. The static helpers do the chaining: feed and type come from NewsFeedTest, next and
 * started follow started intents, and loaded waits until a screen's progress dialog has closed.
 * Each check reads the views after the server's reply has been shown. Screens restores the seeded
 * store before every test, so the friend request sent in one test does not carry over into
 * another.
 */
package com.AlroBex;

import static com.AlroBex.NewsFeedTest.allPages;
import static com.AlroBex.NewsFeedTest.click;
import static com.AlroBex.NewsFeedTest.feed;
import static com.AlroBex.NewsFeedTest.pageLackingAField;
import static com.AlroBex.NewsFeedTest.type;
import static com.AlroBex.Screens.box;
import static com.AlroBex.Screens.confirm;
import static com.AlroBex.Screens.logIn;
import static com.AlroBex.Screens.loaded;
import static com.AlroBex.Screens.menuReady;
import static com.AlroBex.Screens.next;
import static com.AlroBex.Screens.open;
import static com.AlroBex.Screens.rows;
import static com.AlroBex.Screens.started;
import static com.AlroBex.Screens.text;
import static com.AlroBex.Screens.title;
import static com.AlroBex.Screens.unanswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends Screens {
	/**
	 * Reads the HTML the screen last passed to loadDataWithBaseURL on its feed_txt WebView, so it
	 * relies on the screen having loaded that view.
	 */
	static String page(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.feed_txt)).getLastLoadDataWithBaseURL().data;
	}

	/** the profile of the first author with that id in the user's feed of that type */
	static UserViewInfo profile(NewsFeed feed, String author) throws Exception {
		// Each pass calls loaded(feed) first, so the previous page has arrived before more are
		// asked for. After 20 presses the loop stops even if the id never showed up.
		for (int i = 0; i < 20 && !feed.author_id.contains(author); i++)
			loaded(feed).view_more_btn.performClick();
		// indexOf gives the first row by that author, and pressing that row's picture is what
		// starts the profile.
		click(feed, loaded(feed).author_id.indexOf(author), R.id.news_listitem_user_img);
		// next opens the screen the feed started, with its intent, and loaded waits until the
		// profile's own request has been answered.
		return loaded((UserViewInfo) next(feed));
	}

	@Test
	public void aFriendsProfileShowsItsFieldsAndItsTabsOpenWallFriendsAndAlbums() throws Exception {
		UserViewInfo profile = profile(feed("91234567", "123456"), "2");
		assertEquals("Wong Siu Ming", text(profile, R.id.user_name_txt));
		assertEquals("340", text(profile, R.id.user_exp_txt));
		assertEquals("2010-07-12", text(profile, R.id.user_member_date_txt));
		assertEquals("2012-06-02", text(profile, R.id.user_login_date_txt));
		assertEquals("88", text(profile, R.id.visits_txt));
		assertEquals("Level 2", text(profile, R.id.group_txt));
		assertEquals("<p>Cooking every weekend.</p>", page(profile));
		assertNotNull(((ImageView) profile.findViewById(R.id.user_pic)).getDrawable());
		// The info tab is the one selected when the profile opens, before any tab button is
		// pressed.
		assertTrue(profile.findViewById(R.id.info_btn).isSelected());

		profile.findViewById(R.id.wall_btn).performClick();
		assertTrue(profile.findViewById(R.id.wall_btn).isSelected());
		// The wall is opened from the intent that wall_btn started, and its items are checked only
		// after its progress dialog closes.
		NewsFeed_UserViewInfo wall = loaded((NewsFeed_UserViewInfo) next(profile));
		assertEquals("News Feed", text(wall, R.id.title));
		// The size check keeps the loop below from passing when the wall is empty.
		assertTrue(wall.author_id.size() > 0);
		for (String author : wall.author_id)
			assertEquals("2", author);
		wall.findViewById(R.id.back_btn).performClick();
		assertTrue(wall.isFinishing());

		profile.findViewById(R.id.friends_btn).performClick();
		// Friends and albums are not opened; only their intents are checked, and both carry the
		// profile's id under the "id" extra.
		Intent friends = started(profile);
		assertEquals(FriendPage_UserViewInfo.class.getName(), friends.getComponent().getClassName());
		assertEquals("2", friends.getStringExtra("id"));
		profile.findViewById(R.id.albums_btn).performClick();
		Intent albums = started(profile);
		assertEquals(AlbumsList_UserViewInfo.class.getName(), albums.getComponent().getClassName());
		assertEquals("2", albums.getStringExtra("id"));
	}

	@Test
	public void settingsOpensTheOwnProfile() throws Exception {
		NewsFeed feed = feed("91234567", "123456");
		// The menu buttons are set up only after the bar's one-second delay, so they must be ready
		// before menu_btn_9 is pressed.
		menuReady();
		feed.findViewById(R.id.menu_btn_9).performClick();
		Activity settings = next(feed);
		settings.findViewById(R.id.personal_info_btn).performClick();
		UserViewInfo profile = loaded((UserViewInfo) next(settings));
		assertEquals("Chan Tai Man", text(profile, R.id.user_name_txt));
		assertEquals("120", text(profile, R.id.user_exp_txt));
	}

	@Test
	public void aStrangersProfileOffersAddFriendWhichSendsOneRequest() throws Exception {
		NewsFeed feed = feed("95678901", "567890");
		// Switches the feed with all_news_btn before the search, so author 4 is looked for in that
		// list.
		type(feed, R.id.all_news_btn);
		UserViewInfo profile = profile(feed, "4");
		// Opening this profile shows the "Private" box at once, and its about page is a fallback
		// sentence rather than the user's text.
		assertEquals("Private", title(box()));
		assertEquals("Cheung Wai", text(profile, R.id.user_name_txt));
		assertEquals("<html><body>Cheung Wai has not provided any information.</body></html>", page(profile));
		profile.findViewById(R.id.add_friend_btn).performClick();
		AlertDialog sent = box();
		assertEquals("Request sent", title(sent));
		// Confirming the "Request sent" box finishes the profile screen.
		confirm(sent);
		assertTrue(profile.isFinishing());

		// The first request is still in the store within this test, so a second request for the
		// same user is refused.
		profile = profile(feed, "4");
		profile.findViewById(R.id.add_friend_btn).performClick();
		assertEquals("Request not sent", title(box()));
	}

	/** a profile whose server does not answer */
	public static class UnansweredProfile extends UserViewInfo {
		/**
		 * The profile sends its requests through this client. unanswered routes them through a
		 * fixed proxy, so no reply arrives and the screen shows its timeout box.
		 */
		@Override
		public HttpClient getNewHttpClient() {
			return unanswered();
		}
	}

	@Test
	public void noReplyShowsTheTimeoutBox() throws Exception {
		// The screen is built straight from an intent carrying only the id. No login is done
		// because the request never reaches the server.
		open(UnansweredProfile.class, new Intent().putExtra("id", "2"));
		assertEquals("Timeout", title(box()));
	}

	@Test
	public void aWallItemLackingAFieldIsLeftOutAndShowsTheTimeoutBox() throws Exception {
		// Logs in first so that the wall's own request is answered before the extra page is fed
		// in.
		logIn("91234567", "123456");
		NewsFeed_UserViewInfo wall = loaded(open(NewsFeed_UserViewInfo.class, new Intent().putExtra("id", "2")));
		int before = rows(wall);
		// Feeds the page in directly and then applies it with post_event. One row is expected to
		// be added, and image and id must stay the same length, so no item is half-added to the
		// parallel lists.
		wall.examineJSONFile(pageLackingAField());
		wall.post_event();
		assertEquals(before + 1, rows(wall));
		assertEquals(wall.image.size(), wall.id.size());
		assertEquals("Timeout", title(box()));
	}
}
