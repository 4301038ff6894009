/*
 * Exercises the NewsFeed screen against StubServer's data. Tests log in, open the feed, wait for
 * each load with loaded, and then read the screen's public lists (author_id, idtype,
 * comments_count, image, id) to check what the reply put into them. The helpers keep a fixed
 * order: type opens the header panel before picking a feed type, allPages presses view more until
 * the footer hides, and click builds a row from the adapter so one of its views can be clicked.
 * Error paths are checked by the title of the latest dialog box.
 */
package com.AlroBex;

import static com.AlroBex.Screens.box;
import static com.AlroBex.Screens.loaded;
import static com.AlroBex.Screens.logIn;
import static com.AlroBex.Screens.next;
import static com.AlroBex.Screens.open;
import static com.AlroBex.Screens.rows;
import static com.AlroBex.Screens.started;
import static com.AlroBex.Screens.title;
import static com.AlroBex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;
import com.AlroBex.DatabaseHelper.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest extends Screens {
	/**
	 * Logs in, opens NewsFeed with the intent logIn returns, and waits until its first page has
	 * loaded.
	 */
	static NewsFeed feed(String phone, String password) throws Exception {
		return loaded(open(NewsFeed.class, logIn(phone, password)));
	}

	/**
	 * The type button must be visible once the header panel opens, and hidden again once the new
	 * type has loaded, so a type switch closes its own panel.
	 */
	static void type(NewsFeed feed, int button) throws Exception {
		feed.findViewById(R.id.header_view_btn).performClick();
		assertTrue(feed.findViewById(button).isShown());
		feed.findViewById(button).performClick();
		loaded(feed);
		assertFalse(feed.findViewById(button).isShown());
	}

	/** "view more" until the footer hides */
	static void allPages(NewsFeed feed) throws Exception {
		// Stops when the footer is no longer visible, capped at 20 presses so that a feed that
		// never ends fails the assert below instead of looping forever.
		for (int i = 0; i < 20 && feed.footerView.getVisibility() == View.VISIBLE; i++)
			loaded(feed).view_more_btn.performClick();
		assertEquals(View.GONE, loaded(feed).footerView.getVisibility());
	}

	/** clicks a view of the list's row */
	static void click(NewsFeed feed, int row, int view) {
		ListView list = feed.message_listView;
		// getView with a null convertView inflates a fresh row bound to that position, so the row
		// need not be on screen for its view to be clicked.
		list.getAdapter().getView(row, null, list).findViewById(view).performClick();
	}

	/** a page of two news items, the second lacking its picture (image_1) */
	static String pageLackingAField() throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < 2; i++) {
			JSONObject item = new JSONObject();
			for (String key : new String[] { "id", "uid", "icon_image", "userimage", "username", "title_template", "body_template", "dateline", "idtype", "image_1" })
				item.put(key, "");
			items.put(item.put("hot", "0"));
		}
		items.getJSONObject(1).remove("image_1");
		// hasMore "false" marks this as the last page; status_code "0" and result "success" let
		// the parser go on to the feed items.
		JSONObject data = new JSONObject().put("hot", new JSONArray()).put("feed", items).put("hasMore", "false");
		return new JSONObject().put("status_code", "0").put("result", "success").put("data", data).toString();
	}

	@Test
	public void friendsNewsOpensAndTheTypePanelAndViewMoreReloadIt() throws Exception {
		NewsFeed feed = feed("91234567", "123456");
		assertEquals("Friends' News", ((TextView) feed.findViewById(R.id.title)).getText().toString());
		// Five items plus one row for the footer view, which the ListView counts together with the
		// items.
		assertEquals(5 + 1, feed.message_listView.getCount());
		// Every author on the friends' feed must be a friend of user 1 in the store.
		assertTrue(StubServer.store.friendsOf("1").containsAll(feed.author_id));

		feed.view_more_btn.performClick();
		assertTrue(loaded(feed).message_listView.getCount() > 5 + 1);
		allPages(feed);

		type(feed, R.id.hottest_news_btn);
		assertEquals("Hottest News", ((TextView) feed.findViewById(R.id.title)).getText().toString());
		assertEquals(0, feed.message_listView.getFirstVisiblePosition());
		// Hottest News must come in non-increasing comment count, checked pair by pair, e.g. 5, 3,
		// 3 passes and 3, 5 fails.
		for (int i = 1; i < feed.comments_count.size(); i++)
			assertTrue(Integer.parseInt(feed.comments_count.get(i - 1)) >= Integer.parseInt(feed.comments_count.get(i)));

		type(feed, R.id.all_news_btn);
		assertEquals("All News", ((TextView) feed.findViewById(R.id.title)).getText().toString());
		// All News has more than one page, so the footer stays visible after the first load.
		assertEquals(View.VISIBLE, feed.footerView.getVisibility());

		type(feed, R.id.user_news_btn);
		assertEquals("My News", ((TextView) feed.findViewById(R.id.title)).getText().toString());
		// The size check stops the loop below from passing on an empty list.
		assertTrue(feed.author_id.size() > 0);
		for (String author : feed.author_id)
			assertEquals("1", author);
	}

	@Test
	public void anItemsPictureOpensItsPollBlogOrAlbumAndItsAuthorTheProfile() throws Exception {
		NewsFeed feed = feed("92345678", "234567");
		type(feed, R.id.user_news_btn);
		allPages(feed);
		// the user's oldest of each kind: poll 6, blog 1, picture 4 of album 2
		click(feed, feed.idtype.lastIndexOf("pid"), R.id.news_listitem_pic);
		Intent poll = started(feed);
		assertEquals(PollDetails.class.getName(), poll.getComponent().getClassName());
		assertEquals("6", poll.getStringExtra("post_id"));
		click(feed, feed.idtype.lastIndexOf("blogid"), R.id.news_listitem_pic);
		Intent blog = started(feed);
		assertEquals(BlogDetails.class.getName(), blog.getComponent().getClassName());
		assertEquals("1", blog.getStringExtra("post_id"));
		click(feed, feed.idtype.lastIndexOf("picid"), R.id.news_listitem_pic);
		Intent album = started(feed);
		assertEquals(AlbumsContent.class.getName(), album.getComponent().getClassName());
		assertEquals("2", album.getStringExtra("album_id"));

		// Row 0 is the user's newest item, so both its name and its picture open the profile with
		// id 2, the logged-in user.
		click(feed, 0, R.id.news_listitem_username);
		Intent profile = started(feed);
		assertEquals(UserViewInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals("2", profile.getStringExtra("id"));
		click(feed, 0, R.id.news_listitem_user_img);
		assertEquals("2", started(feed).getStringExtra("id"));
	}

	@Test
	public void aRefusedSessionShowsTheSessionBox() throws Exception {
		Screens.server();
		ContentValues cv = new ContentValues();
		cv.put("session_token", "gone");
		// A null where clause updates every login row, so the next request carries a token the
		// server refuses.
		new DatabaseHelper(RuntimeEnvironment.getApplication(), "AlroBex.sqlite", null, 1).getWritableDatabase().update("login", cv, null, null);
		// Login finds a stored session and moves straight on; the screen it starts makes the
		// refused request that shows the Session expired box.
		next(open(Login.class, new Intent()));
		assertEquals("Session expired", title(box()));
	}

	@Test
	public void anEmptyFeedShowsTheNoFriendBox() throws Exception {
		// This user has no items of their own, so My News loads nothing, shows the No data box and
		// hides the footer.
		NewsFeed feed = feed("96789012", "678901");
		type(feed, R.id.user_news_btn);
		assertEquals("No data", title(box()));
		assertEquals(View.GONE, feed.footerView.getVisibility());
	}

	@Test
	public void anItemLackingAFieldIsLeftOutAndShowsTheTimeoutBox() throws Exception {
		NewsFeed feed = feed("91234567", "123456");
		int before = rows(feed);
		// The crafted page goes straight to the parser and post_event, with no network; only its
		// first item is kept, so the row count grows by one.
		feed.examineJSONFile(pageLackingAField());
		feed.post_event();
		assertEquals(before + 1, rows(feed));
		// image and id stay the same length, so the lists remain aligned by index after the
		// incomplete item is dropped.
		assertEquals(feed.image.size(), feed.id.size());
		assertEquals("Timeout", title(box()));
	}
}
