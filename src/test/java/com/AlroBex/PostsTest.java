/*
 * Tests PostFeed, PostDetails, CreatePost and ReplyPost against StubServer's posts and comments.
 * Each subclass declared here changes one thing and is opened in place of the real screen: two
 * rewrite the JSON reply to drop a field before the real parser sees it, and two take their HTTP
 * client from unanswered(), so every request ends in the Timeout box. clickStarts and
 * clearsTheTask check the intent that a click or Back started. Screens reached after a success box
 * are read from the next activity, so their reloaded lists can be compared.
 */
package com.AlroBex;

import static com.AlroBex.Screens.box;
import static com.AlroBex.Screens.confirm;
import static com.AlroBex.Screens.html;
import static com.AlroBex.Screens.loaded;
import static com.AlroBex.Screens.logIn;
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PostsTest extends Screens {
	/**
	 * Clicks the view, asserts which screen it started and returns the intent so its extras can be
	 * checked.
	 */
	private static Intent clickStarts(Activity screen, View view, Class<?> target) {
		view.performClick();
		Intent intent = started(screen);
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** the intent starts its screen as the root of a new task, so Back can't return to the screen that started it */
	private static Intent clearsTheTask(Intent intent) {
		// Only these two bits are masked out, so other flags on the intent don't affect the check.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(flags, intent.getFlags() & flags);
		return intent;
	}

	@Test
	public void theFeedShowsFriendsPostsSwitchesTypePagesAndOpensAPost() throws Exception {
		logIn("91234567", "123456");
		// as menu button 3 starts it
		PostFeed feed = loaded(open(PostFeed.class, new Intent()));
		assertEquals("Friends' Posts", text(feed.getWindow().getDecorView(), R.id.title));
		// author_name holds the authors in list order; the friends' posts fit on one page, so the
		// footer is hidden.
		assertEquals(Arrays.asList("Chan Tai Man", "Lee Ka Yan", "Wong Siu Ming"), feed.author_name);
		assertEquals(View.GONE, feed.footerView.getVisibility());

		feed.findViewById(R.id.header_view_btn).performClick();
		loaded(feed).findViewById(R.id.all_feeds_btn).performClick();
		// All Posts loads three posts and shows the footer; one view more reaches the end, whose
		// last post is the morning greeting, and the footer then hides.
		assertEquals(3, loaded(feed).id.size());
		assertEquals(View.VISIBLE, feed.footerView.getVisibility());
		feed.findViewById(R.id.view_more_btn).performClick();
		assertEquals("Good morning everyone!", loaded(feed).post_content.get(feed.post_content.size() - 1));
		assertEquals(View.GONE, feed.footerView.getVisibility());

		feed.findViewById(R.id.header_view_btn).performClick();
		assertEquals(View.VISIBLE, feed.findViewById(R.id.my_feed_btn).getVisibility());
		feed.findViewById(R.id.my_feed_btn).performClick();
		// My Posts holds only post 3.
		assertEquals(Arrays.asList("3"), loaded(feed).id);
		assertEquals("My Posts", text(feed.getWindow().getDecorView(), R.id.title));
		assertEquals(0, ((ListView) feed.findViewById(R.id.cs_list)).getSelectedItemPosition());

		View post = row(feed, 0);
		assertEquals("Chan Tai Man", text(post, R.id.news_listitem_title));
		assertEquals("1", clickStarts(feed, post.findViewById(R.id.news_listitem_title), UserViewInfo.class).getStringExtra("id"));
		WebView content = (WebView) post.findViewById(R.id.news_listitem_content);
		// The WebViewClient is called directly with a link, as a tap on the content would call it,
		// and PostDetails opens for the row's post 3.
		shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "detail.html");
		Intent details = started(feed);
		assertEquals(PostDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("3", details.getStringExtra("post_id"));
		post.findViewById(R.id.news_listitem_arrow).performClick();
		// The arrow expands the row, so the row is rebuilt from the adapter to see the comment
		// button it reveals.
		View expanded = row(feed, 0).findViewById(R.id.news_listitem_comment_btn);
		assertEquals(View.VISIBLE, expanded.getVisibility());
		assertEquals("3", clickStarts(feed, expanded, PostDetails.class).getStringExtra("post_id"));
	}

	@Test
	public void aTypeWithNoPostsEmptiesTheList() throws Exception {
		logIn("96789012", "678901");
		PostFeed feed = loaded(open(PostFeed.class, new Intent()));
		feed.findViewById(R.id.header_view_btn).performClick();
		feed.findViewById(R.id.all_feeds_btn).performClick();
		assertEquals(3, rows(loaded(feed)));
		feed.findViewById(R.id.header_view_btn).performClick();
		feed.findViewById(R.id.my_feed_btn).performClick();
		assertEquals(0, rows(loaded(feed)));
		assertEquals("My Posts", text(feed.getWindow().getDecorView(), R.id.title));
	}

	/** the feed, its server leaving comments_count out of the last post */
	public static class PostLackingAFieldFeed extends PostFeed {
		@Override
		public void examineJSONFile(String reply) {
			// The greedy (.*) makes replaceFirst match up to the last comments_count, so only the
			// final post loses the field; with three posts, the third's count is removed and the
			// first two keep theirs.
			super.examineJSONFile(reply.replaceFirst("(.*),\"comments_count\":\"\\d+\"", "$1"));
		}
	}

	@Test
	public void aPostLackingAFieldIsLeftOutAndThoseBeforeItShow() throws Exception {
		logIn("91234567", "123456");
		PostFeed feed = loaded(open(PostLackingAFieldFeed.class, new Intent()));
		// Posts parsed before the incomplete one stay, so two of the three show.
		assertEquals(Arrays.asList("Chan Tai Man", "Lee Ka Yan"), feed.author_name);
		assertEquals(2, rows(feed));
	}

	@Test
	public void detailsShowThePostWithItsCommentsAndReplyOpensReplyPost() throws Exception {
		logIn("91234567", "123456");
		PostDetails details = loaded(open(PostDetails.class, new Intent().putExtra("post_id", "3")));
		assertEquals("Chan Tai Man", text(details.post_details_header, R.id.user_name));
		assertEquals("Hiking at Lion Rock this Sunday, who joins?", html(details.post_details_header, R.id.user_comment));
		View comment = row(details, 1);
		assertEquals("Wong Siu Ming", text(comment, R.id.user_name));
		assertEquals("Count me in!", html(comment, R.id.user_comment));
		assertEquals("Lee Ka Yan", text(row(details, 2), R.id.user_name));
		assertEquals("2", clickStarts(details, comment.findViewById(R.id.user_pic), UserViewInfo.class).getStringExtra("id"));
		assertEquals("3", clickStarts(details, details.findViewById(R.id.comment_txt), ReplyPost.class).getStringExtra("post_id"));

		// a post without comments shows in the empty view
		PostDetails alone = loaded(open(PostDetails.class, new Intent().putExtra("post_id", "4")));
		View empty = alone.findViewById(R.id.empty_view);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("Cheung Wai", text(empty, R.id.user_name));
		assertEquals("Shop opens late today.", html(empty, R.id.user_comment));
	}

	/** the post's details, its server leaving comment_datetime out of a comment */
	public static class CommentLackingAFieldDetails extends PostDetails {
		@Override
		public void examineJSONFile(String reply) {
			// Removes only the first comment_datetime together with its leading comma, so the JSON
			// stays well formed.
			super.examineJSONFile(reply.replaceFirst(",\"comment_datetime\":\"[^\"]*\"", ""));
		}
	}

	@Test
	public void detailsLackingAFieldShowTheTimeoutBox() throws Exception {
		logIn("91234567", "123456");
		loaded(open(CommentLackingAFieldDetails.class, new Intent().putExtra("post_id", "3")));
		// A comment missing a field makes the details screen show the Timeout box.
		assertEquals("Timeout", title(box()));
	}

	@Test
	public void aNewPostWithAnEmoticonShowsInTheFeedAfterTheSuccessBox() throws Exception {
		logIn("96789012", "678901");
		PostFeed feed = loaded(open(PostFeed.class, new Intent()));
		feed.findViewById(R.id.add_icon_btn).performClick();
		CreatePost create = (CreatePost) next(feed);
		EditText text = (EditText) create.findViewById(R.id.post_txt);
		text.setText("Hello");
		create.findViewById(R.id.add_emo_btn).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.emo_keypad).getVisibility());
		create.findViewById(R.id.emo_btn_3).performClick();
		// Emoticon 3 is appended as the text code [em:3:], and picking it closes the keypad.
		assertEquals("Hello[em:3:]", text.getText().toString());
		assertEquals(View.GONE, create.findViewById(R.id.emo_keypad).getVisibility());

		create.findViewById(R.id.submit_btn).performClick();
		AlertDialog box = box();
		assertEquals("Success", title(box));
		// The field is cleared once the post succeeds.
		assertEquals("", text.getText().toString());
		confirm(box);
		// peek leaves the intent queued, so next(create) below can still open it.
		clearsTheTask(shadowOf(create).peekNextStartedActivity());
		PostFeed after = loaded((PostFeed) next(create));
		// The new post tops the feed, under the logged-in user's name.
		assertEquals("Lam Chi", after.author_name.get(0));
		assertEquals("Hello[em:3:]", after.post_content.get(0));
	}

	@Test
	public void aReplyInChineseShowsOnThePostAfterTheSuccessBox() throws Exception {
		logIn("91234567", "123456");
		PostDetails details = loaded(open(PostDetails.class, new Intent().putExtra("post_id", "2")));
		details.findViewById(R.id.comment_txt).performClick();
		ReplyPost reply = (ReplyPost) next(details);
		((EditText) reply.findViewById(R.id.post_txt)).setText("好味！");
		reply.findViewById(R.id.submit_btn).performClick();
		AlertDialog box = box();
		assertEquals("Success", title(box));
		confirm(box);
		clearsTheTask(shadowOf(reply).peekNextStartedActivity());
		PostDetails back = loaded((PostDetails) next(reply));
		// The reply is the last comment, shown under the replying user's name.
		int last = back.comment.size() - 1;
		assertEquals("好味！", back.comment.get(last));
		assertEquals("Chan Tai Man", back.author_name.get(last));
	}

	@Test
	public void anEmptyReplyShowsTheFailBoxAndStays() throws Exception {
		logIn("91234567", "123456");
		ReplyPost reply = open(ReplyPost.class, new Intent().putExtra("post_id", "1"));
		reply.findViewById(R.id.submit_btn).performClick();
		AlertDialog box = box();
		assertEquals("Failed", title(box));
		confirm(box);
		// An empty reply is refused with Failed and starts no screen.
		assertNull(shadowOf(reply).getNextStartedActivity());
	}

	public static class UnansweredCreatePost extends CreatePost {
		@Override
		public HttpClient getNewHttpClient() {
			// Every request from this screen goes to the client from unanswered(), so a submit
			// ends in the Timeout box.
			return unanswered();
		}
	}

	public static class UnansweredReplyPost extends ReplyPost {
		@Override
		public HttpClient getNewHttpClient() {
			return unanswered();
		}
	}

	@Test
	public void aPostOrReplyThatGetsNoAnswerKeepsItsText() throws Exception {
		logIn("91234567", "123456");
		for (Activity screen : Arrays.asList(open(UnansweredCreatePost.class, new Intent()), open(UnansweredReplyPost.class, new Intent().putExtra("post_id", "1")))) {
			EditText text = (EditText) screen.findViewById(R.id.post_txt);
			text.setText("Hello");
			screen.findViewById(R.id.submit_btn).performClick();
			AlertDialog box = box();
			assertEquals("Timeout", title(box));
			box.dismiss();
			// The text stays in the field after the Timeout, so it can be sent again.
			assertEquals("Hello", text.getText().toString());
		}
	}

	@Test
	public void anUnknownSessionShowsTheSessionBox() throws Exception {
		// No login comes before the open, so the request carries no session the server knows.
		server();
		open(PostFeed.class, new Intent());
		assertEquals("Session expired", title(box()));
	}

	@Test
	public void backLeavesCreatePostForTheFeedAndReplyPostForItsPost() {
		CreatePost create = open(CreatePost.class, new Intent());
		create.onBackPressed();
		// Back on CreatePost starts PostFeed as a new task, and Back on ReplyPost starts
		// PostDetails for the same post_id.
		assertEquals(PostFeed.class.getName(), clearsTheTask(started(create)).getComponent().getClassName());
		ReplyPost reply = open(ReplyPost.class, new Intent().putExtra("post_id", "1"));
		reply.onBackPressed();
		Intent back = clearsTheTask(started(reply));
		assertEquals(PostDetails.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("post_id"));
	}
}
