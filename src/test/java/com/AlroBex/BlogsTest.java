/*
 * Drives the blog screens under Robolectric: the feed opened from the menu bar, its types and
 * paging, and likes sent from the feed or from a blog's details. It also covers new blogs and
 * replies with emoticons, text feedback checked in StubServer.store, and the boxes for an expired
 * session, empty data, no network, a repeated like and a missing title. The nested subclasses
 * override getNewHttpClient. One set checks that sending happens off the UI thread; the other
 * stops the server answering after one reply, so an unanswered send shows Timeout.
 */
package com.AlroBex;

import static com.AlroBex.Screens.box;
import static com.AlroBex.Screens.confirm;
import static com.AlroBex.Screens.html;
import static com.AlroBex.Screens.loaded;
import static com.AlroBex.Screens.logIn;
import static com.AlroBex.Screens.menuReady;
import static com.AlroBex.Screens.next;
import static com.AlroBex.Screens.open;
import static com.AlroBex.Screens.row;
import static com.AlroBex.Screens.rows;
import static com.AlroBex.Screens.server;
import static com.AlroBex.Screens.started;
import static com.AlroBex.Screens.text;
import static com.AlroBex.Screens.title;
import static com.AlroBex.Screens.unanswered;
import static com.AlroBex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BlogsTest extends Screens {
	/** logs in and opens the blog feed from the menu bar (button 5), once it has loaded */
	private static BlogFeed feed(String phone, String password) throws Exception {
		// Opening the feed through Settings follows the same path a user takes from the menu bar.
		logIn(phone, password);
		Settings settings = open(Settings.class, new Intent());
		menuReady();
		settings.findViewById(R.id.menu_btn_5).performClick();
		return loaded((BlogFeed) next(settings));
	}

	private static ListView list(BaseActivity screen) {
		return screen.findViewById(R.id.cs_list);
	}

	/** shows the like panel's emotion at that position and sends it (the panel waits half a second) */
	private static AlertDialog like(BaseActivity screen, int emotion) throws Exception {
		// The panel must already be open: by the like button on a feed row, or by the header
		// button on the details screen.
		assertTrue(screen.findViewById(R.id.reply_feed).isShown());
		((Spinner) screen.findViewById(R.id.Spinner01)).setSelection(emotion);
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.submit_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return box();
	}

	private static void pick(BlogFeed feed, int type) throws Exception {
		// The header button reveals the type buttons, which are clicked only once they are shown.
		feed.findViewById(R.id.header_view_btn).performClick();
		assertTrue(feed.findViewById(type).isShown());
		feed.findViewById(type).performClick();
		loaded(feed);
	}

	@Test
	public void theFeedShowsFriendsBlogsThenAllWithMoreAndOpensABlogAndItsAuthor() throws Exception {
		BlogFeed feed = feed("91234567", "123456");
		assertEquals("Friends' blogs", text(feed.getWindow().getDecorView(), R.id.title));
		// The friends' feed fits on one page of five rows, so view more stays hidden.
		assertEquals(5, rows(feed));
		assertFalse(feed.findViewById(R.id.view_more_btn).isShown());
		View first = row(feed, 0);
		assertEquals("Exam week", text(first, R.id.news_listitem_title));
		first.findViewById(R.id.news_listitem_title).performClick();
		// Clicking the title opens that blog, post "5"; clicking its author opens UserViewInfo for
		// user "3".
		assertEquals("5", started(feed).getStringExtra("post_id"));
		first.findViewById(R.id.news_listitem_user).performClick();
		Intent profile = started(feed);
		assertEquals(UserViewInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("id"));

		pick(feed, R.id.all_feeds_btn);
		assertEquals("All blogs", text(feed.getWindow().getDecorView(), R.id.title));
		assertEquals(5, rows(feed));
		// All blogs starts with five rows. View more adds the rest and then hides because nothing
		// is left.
		feed.findViewById(R.id.view_more_btn).performClick();
		loaded(feed);
		assertTrue(rows(feed) > 5);
		assertFalse(feed.findViewById(R.id.view_more_btn).isShown());

		pick(feed, R.id.friends_feed_btn);
		shadowOf(Looper.getMainLooper()).idle();
		// Switching back to friends scrolls the list to the top.
		assertEquals(0, list(feed).getFirstVisiblePosition());
	}

	@Test
	public void aLikeFromTheFeedShowsSuccessAndTheBlogCountsIt() throws Exception {
		BlogFeed feed = feed("91234567", "123456");
		// The arrow reveals the row's action buttons, and the row is drawn again afterwards to see
		// them.
		row(feed, 0).findViewById(R.id.news_listitem_arrow).performClick();
		View first = row(feed, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.news_listitem_like_btn).getVisibility());
		first.findViewById(R.id.news_listitem_like_btn).performClick();
		// Position 1 is counted on like_icon_2, which is the count checked on the details screen
		// afterwards.
		assertEquals("Success", title(like(feed, 1)));
		// Sending hides the like panel.
		assertFalse(feed.findViewById(R.id.reply_feed).isShown());
		first.findViewById(R.id.news_listitem_comment_btn).performClick();
		BlogDetails details = loaded((BlogDetails) next(feed));
		assertEquals("1", text(details.getWindow().getDecorView(), R.id.like_icon_2_value));
	}

	@Test
	public void theDetailsShowTheBlogItsCommentsAndCountsTakeALikeAndOpenTheReply() throws Exception {
		BlogFeed feed = feed("91234567", "123456");
		row(feed, 4).findViewById(R.id.news_listitem_content).performClick();
		BlogDetails details = loaded((BlogDetails) next(feed));
		// Row 0 is the blog itself and row 1 its first comment.
		View header = row(details, 0);
		assertEquals("Wong Siu Ming", text(header, R.id.user_name));
		assertTrue(html(header, R.id.user_comment).contains("Slow cook"));
		assertEquals("1", text(header, R.id.like_icon_8_value));
		View comment = row(details, 1);
		assertEquals("Chan Tai Man", text(comment, R.id.user_name));
		assertEquals("Will try this weekend.", html(comment, R.id.user_comment));
		comment.findViewById(R.id.user_pic).performClick();
		assertEquals("1", started(details).getStringExtra("id"));

		details.findViewById(R.id.header_view_btn).performClick();
		AlertDialog box = like(details, 2);
		assertEquals("Success", title(box));
		confirm(box);
		// Confirming a like sent from the details screen starts the feed.
		assertEquals(BlogFeed.class.getName(), started(details).getComponent().getClassName());

		details.findViewById(R.id.comment_txt).performClick();
		Intent reply = started(details);
		assertEquals(ReplyBlog.class.getName(), reply.getComponent().getClassName());
		// The reply carries the id of the blog being shown.
		assertEquals("1", reply.getStringExtra("post_id"));
	}

	@Test
	public void aNewBlogWithAnEmoticonIsSentAndLeadsToTheFeedThatShowsIt() throws Exception {
		BlogFeed feed = feed("94567890", "456789");
		feed.findViewById(R.id.add_icon_btn).performClick();
		CreateBlog create = (CreateBlog) next(feed);
		((EditText) create.findViewById(R.id.post_txt_title)).setText("Shop news");
		((EditText) create.findViewById(R.id.post_txt_content)).setText("Open till nine");
		create.findViewById(R.id.add_emo_btn).performClick();
		assertTrue(create.findViewById(R.id.emo_keypad).isShown());
		create.findViewById(R.id.emo_btn_3).performClick();
		assertFalse(create.findViewById(R.id.emo_keypad).isShown());
		// This emoticon code is appended straight after the content, with no space.
		assertEquals("Open till nine[em:3:]", text(create.getWindow().getDecorView(), R.id.post_txt_content));
		create.findViewById(R.id.submit_btn).performClick();
		AlertDialog box = box();
		assertEquals("Success", title(box));
		confirm(box);
		// After confirming, the feed opens with the new blog first, its emoticon code shown as
		// typed.
		BlogFeed shown = loaded((BlogFeed) next(create));
		assertEquals("Shop news", text(row(shown, 0), R.id.news_listitem_title));
		assertEquals("Open till nine[em:3:]", text(row(shown, 0), R.id.news_listitem_content));
	}

	@Test
	public void aReplyIsSentAndTheBlogShowsItWhileBackReturnsToTheBlog() throws Exception {
		BlogFeed feed = feed("93456789", "345678");
		row(feed, 3).findViewById(R.id.news_listitem_title).performClick();
		BlogDetails details = loaded((BlogDetails) next(feed));
		// A blog without comments draws its header in the empty view.
		assertEquals("Lee Ka Yan", text(details.findViewById(R.id.empty_view), R.id.user_name));
		details.findViewById(R.id.comment_txt).performClick();
		ReplyBlog reply = (ReplyBlog) next(details);
		// Back from the reply starts the details of post "2" again and finishes the reply screen.
		reply.onBackPressed();
		assertEquals("2", started(reply).getStringExtra("post_id"));
		assertTrue(reply.isFinishing());
		details.findViewById(R.id.comment_txt).performClick();
		reply = (ReplyBlog) next(details);

		((EditText) reply.findViewById(R.id.post_txt)).setText("好聽！");
		reply.findViewById(R.id.submit_btn).performClick();
		AlertDialog box = box();
		assertEquals("Success", title(box));
		confirm(box);
		BlogDetails back = loaded((BlogDetails) next(reply));
		// The new reply appears as row 1, straight after the blog.
		assertEquals("好聽！", html(row(back, 1), R.id.user_comment));
	}

	@Test
	public void aTextFeedbackIsSentAndStored() throws Exception {
		logIn("95678901", "567890");
		FeedbackBlog feedback = open(FeedbackBlog.class, new Intent().putExtra("post_id", "7"));
		((EditText) feedback.findViewById(R.id.post_txt)).setText("很好的旅程");
		feedback.findViewById(R.id.submit_btn).performClick();
		assertEquals("Success", title(box()));
		// The stored feedback row links the text to blog "7", the post_id that was passed in.
		assertEquals("7", StubServer.store.find("blog_feedback", "text", "很好的旅程").get("blog_id"));
	}

	@Test
	public void aRefusedSessionShowsTheSessionBoxWhoseConfirmOpensLogin() throws Exception {
		// No logIn call precedes this; the feed's load ends in the Session expired box, whose
		// Confirm starts Login.
		server();
		Settings settings = open(Settings.class, new Intent());
		menuReady();
		settings.findViewById(R.id.menu_btn_5).performClick();
		BlogFeed feed = loaded((BlogFeed) next(settings));
		AlertDialog box = box();
		assertEquals("Session expired", title(box));
		confirm(box);
		assertEquals(Login.class.getName(), started(feed).getComponent().getClassName());
	}

	@Test
	public void anEmptyFeedShowsTheNoDataBoxAndNoneOfTheRowsBefore() throws Exception {
		// This account has no friends' blogs, so the feed opens on the No data box.
		BlogFeed feed = feed("96789012", "678901");
		AlertDialog box = box();
		assertEquals("No data", title(box));
		confirm(box);
		pick(feed, R.id.all_feeds_btn);
		assertEquals(5, rows(feed));
		pick(feed, R.id.my_feed_btn);
		// An empty own feed removes the five rows shown before and repeats No data.
		assertEquals(0, rows(feed));
		assertEquals("No data", title(box()));
	}

	@Test
	public void aLikeWithoutNetworkShowsNoSuccessAndARepeatedLikeIsRefused() throws Exception {
		BlogFeed feed = feed("91234567", "123456");
		row(feed, 4).findViewById(R.id.news_listitem_title).performClick();
		BlogDetails details = loaded((BlogDetails) next(feed));
		ConnectivityManager cm = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so it can be restored after the offline attempt.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		details.findViewById(R.id.header_view_btn).performClick();
		// Without a network, the like panel's send ends in Timeout instead of Success.
		assertEquals("Timeout", title(like(details, 7)));
		shadowOf(cm).setActiveNetworkInfo(network);
		details.findViewById(R.id.header_view_btn).performClick();
		// With the network back, the same emotion on the same blog is answered Already sent.
		assertEquals("Already sent", title(like(details, 7)));
	}

	@Test
	public void aBlogWithoutTitleIsRefusedAndTheScreenStays() throws Exception {
		logIn("96789012", "678901");
		CreateBlog create = open(CreateBlog.class, new Intent());
		((EditText) create.findViewById(R.id.post_txt_content)).setText("No title here");
		// Content without a title is refused; after confirming, no screen is started.
		create.findViewById(R.id.submit_btn).performClick();
		AlertDialog box = box();
		assertEquals("Failed", title(box));
		confirm(box);
		assertNull(shadowOf(create).getNextStartedActivity());
	}

	public static class DeviceBlogFeed extends BlogFeed {
		@Override
		public HttpClient getNewHttpClient() {
			// The feed's like is also expected to run off the UI thread.
			return offUiThread(super.getNewHttpClient());
		}
	}

	public static class DeviceBlogDetails extends BlogDetails {
		@Override
		public HttpClient getNewHttpClient() {
			return offUiThread(super.getNewHttpClient());
		}
	}

	@Test
	public void aLikeFromTheFeedOrTheBlogIsSentOffTheUiThread() throws Exception {
		logIn("91234567", "123456");
		DeviceBlogFeed feed = loaded(open(DeviceBlogFeed.class, new Intent()));
		row(feed, 0).findViewById(R.id.news_listitem_arrow).performClick();
		row(feed, 0).findViewById(R.id.news_listitem_like_btn).performClick();
		assertEquals("Success", title(like(feed, 1)));
		DeviceBlogDetails details = loaded(open(DeviceBlogDetails.class, new Intent().putExtra("post_id", "1")));
		details.findViewById(R.id.header_view_btn).performClick();
		assertEquals("Success", title(like(details, 2)));
	}

	/** a text feedback whose server stops answering once answered is cleared */
	public static class UnansweredFeedbackBlog extends FeedbackBlog {
		/**
		 * Starts true, so the first send reaches the server; the test clears it to switch to the
		 * client that never answers.
		 */
		boolean answered = true;

		@Override
		public HttpClient getNewHttpClient() {
			return answered ? super.getNewHttpClient() : unanswered();
		}
	}

	/** a reply whose server stops answering once answered is cleared */
	public static class UnansweredReplyBlog extends ReplyBlog {
		boolean answered = true;

		@Override
		public HttpClient getNewHttpClient() {
			// Same switch as in UnansweredFeedbackBlog, applied to a reply.
			return answered ? super.getNewHttpClient() : unanswered();
		}
	}

	@Test
	public void aTextFeedbackWithNoReplyAfterASentOneShowsTheTimeoutBox() throws Exception {
		logIn("95678901", "567890");
		UnansweredFeedbackBlog feedback = open(UnansweredFeedbackBlog.class, new Intent().putExtra("post_id", "7"));
		((EditText) feedback.findViewById(R.id.post_txt)).setText("很好的旅程");
		feedback.findViewById(R.id.submit_btn).performClick();
		AlertDialog sent = box();
		assertEquals("Success", title(sent));
		sent.dismiss();
		// After one successful send, clearing the flag makes the next send use the unanswered
		// client, which ends in the Timeout box.
		feedback.answered = false;
		((EditText) feedback.findViewById(R.id.post_txt)).setText("再去一次");
		feedback.findViewById(R.id.submit_btn).performClick();
		assertEquals("Timeout", title(box()));
	}

	@Test
	public void aReplyWithNoReplyAfterASentOneShowsTheTimeoutBox() throws Exception {
		logIn("93456789", "345678");
		UnansweredReplyBlog reply = open(UnansweredReplyBlog.class, new Intent().putExtra("post_id", "2"));
		((EditText) reply.findViewById(R.id.post_txt)).setText("Nice song");
		reply.findViewById(R.id.submit_btn).performClick();
		AlertDialog sent = box();
		assertEquals("Success", title(sent));
		sent.dismiss();
		// Same sequence as the feedback test: one success, then silence gives Timeout.
		reply.answered = false;
		((EditText) reply.findViewById(R.id.post_txt)).setText("Again please");
		reply.findViewById(R.id.submit_btn).performClick();
		assertEquals("Timeout", title(box()));
	}
}
