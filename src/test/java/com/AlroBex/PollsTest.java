/*
 * Drives the poll screens (PollFeed, PollDetails, CreatePolling and ReplyPoll) against
 * StubServer's data, logging in first so that requests carry a session. PollDetails lists its
 * options from row 1, followed by the row holding the Vote button and then the comments; check and
 * vote find those rows by position. Each action that answers with a dialog is checked by the box's
 * title or message and then dismissed with confirm. Screens reached afterwards are opened from the
 * intent or activity the previous one started, so the reloaded data can be read.
 */
package com.AlroBex;

import static com.AlroBex.Screens.box;
import static com.AlroBex.Screens.confirm;
import static com.AlroBex.Screens.loaded;
import static com.AlroBex.Screens.logIn;
import static com.AlroBex.Screens.next;
import static com.AlroBex.Screens.open;
import static com.AlroBex.Screens.row;
import static com.AlroBex.Screens.rows;
import static com.AlroBex.Screens.started;
import static com.AlroBex.Screens.text;
import static com.AlroBex.Screens.title;
import static com.AlroBex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PollsTest extends Screens {
	/**
	 * Logs in, opens the poll feed and waits for its first page.
	 */
	private static PollFeed feed(String phone, String password) throws Exception {
		logIn(phone, password);
		return loaded(open(PollFeed.class, new Intent()));
	}

	@Test
	public void theFeedShowsFriendsPollsWithTwoOptionsEachPagesOnSwitchesTypeAndOpensAPoll() throws Exception {
		PollFeed feed = feed("91234567", "123456");
		ListView list = feed.findViewById(R.id.cs_list);
		assertEquals("Friends' Polls", text(feed, R.id.title));
		// The first page gives four list rows; view more below brings the count to five.
		assertEquals(4, list.getCount());
		View second = row(feed, 1);
		assertEquals("Where shall we eat on Friday?", text(second, R.id.news_listitem_title));
		assertEquals("-Dim sum", text(second, R.id.news_listitem_content1));
		assertEquals("-Hot pot", text(second, R.id.news_listitem_content2));
		assertEquals("Wong Siu Ming", text(second, R.id.news_listitem_user));

		feed.findViewById(R.id.view_more_btn).performClick();
		loaded(feed);
		assertEquals(5, list.getCount());
		assertEquals("Football on Saturday or Sunday?", text(row(feed, 3), R.id.news_listitem_title));

		feed.findViewById(R.id.header_view_btn).performClick();
		feed.findViewById(R.id.user_poll_btn).performClick();
		loaded(feed);
		assertEquals("My Polls", text(feed, R.id.title));
		assertEquals(2, list.getCount());
		// Switching type puts the selection back at the top of the list.
		assertEquals(0, list.getSelectedItemPosition());
		row(feed, 0).findViewById(R.id.news_listitem_title).performClick();
		Intent details = started(feed);
		assertEquals(PollDetails.class.getName(), details.getComponent().getClassName());
		// The first of the user's own polls is poll 4, passed on as the post_id extra.
		assertEquals("4", details.getStringExtra("post_id"));
	}

	@Test
	public void aTypeWithNoPollsEmptiesTheListUnderTheNoDataBox() throws Exception {
		PollFeed feed = feed("96789012", "678901");
		feed.findViewById(R.id.header_view_btn).performClick();
		feed.findViewById(R.id.all_polls_btn).performClick();
		// All Polls must load rows before My Polls is chosen, so the zero count below comes from
		// an empty reply and not from a list that never filled.
		assertTrue(rows(loaded(feed)) > 0);
		feed.findViewById(R.id.header_view_btn).performClick();
		feed.findViewById(R.id.user_poll_btn).performClick();
		assertEquals(0, rows(loaded(feed)));
	}

	/** logs in, opens the poll of that subject from the first page of the poll feed */
	private static PollDetails poll(String phone, String password, String subject) throws Exception {
		PollFeed feed = feed(phone, password);
		// Only the first three rows are searched, so the subject must be among them on the first
		// page.
		for (int i = 0; i < 3; i++) {
			View row = row(feed, i);
			if (text(row, R.id.news_listitem_title).equals(subject))
				row.findViewById(R.id.news_listitem_title).performClick();
		}
		return loaded((PollDetails) next(feed));
	}

	/** checks the option row at a position of the poll's list */
	private static void check(PollDetails poll, int position) {
		((CheckBox) row(poll, position).findViewById(R.id.vote_check_box)).setChecked(true);
	}

	/** presses Vote (the row after the options) and returns the box it shows */
	private static AlertDialog vote(PollDetails poll) throws Exception {
		// Option rows start at row 1, so with n options the row after the last one is n + 1.
		row(poll, poll.option_id.size() + 1).findViewById(R.id.vote_btn).performClick();
		return box();
	}

	@Test
	public void aPollShowsItsOptionsAndCommentsAndAVoteChangesTheCounts() throws Exception {
		PollDetails poll = poll("91234567", "123456", "Where shall we eat on Friday?");
		assertEquals("Where shall we eat on Friday?", text(poll, R.id.poll_title));
		assertEquals("Wong Siu Ming", text(poll, R.id.user_name));
		// Before the vote, two people have voted and both chose Hot pot, shown as 2 (100%).
		assertEquals("2", text(poll, R.id.voter_txt));
		assertEquals("Hot pot", text(row(poll, 2), R.id.option_title));
		assertEquals("2 (100%)", text(row(poll, 2), R.id.bar_chart_txt));
		assertEquals("Lee Ka Yan", text(row(poll, 5), R.id.user_name));

		check(poll, 1);
		// Checking an option marks the Vote button selected.
		assertTrue(row(poll, 4).findViewById(R.id.vote_btn).isSelected());
		AlertDialog box = vote(poll);
		assertEquals("Success", title(box));
		confirm(box);
		// Confirming the Success box starts the poll again, so the new counts are read from the
		// next activity.
		PollDetails again = loaded((PollDetails) next(poll));
		assertEquals("3", text(again, R.id.voter_txt));
		// Three votes now split 1 and 2, shown rounded: 1/3 as 33% and 2/3 as 67%.
		assertEquals("1 (33%)", text(row(again, 1), R.id.bar_chart_txt));
		assertEquals("2 (67%)", text(row(again, 2), R.id.bar_chart_txt));
	}

	@Test
	public void theVoteIsRefusedPastTheLimitOnAnExpiredPollAfterAVoteAndOnASecondVote() throws Exception {
		PollDetails closed = poll("94567890", "456789", "Shop opening hours?");
		check(closed, 1);
		check(closed, 2);
		// This poll allows one choice, so two checked options give Too many choices; once one is
		// unchecked, the vote passes the limit and is refused because the poll has closed.
		AlertDialog box = vote(closed);
		assertEquals("Too many choices", title(box));
		assertEquals("You may choose at most 1 option(s).", shadowOf(box).getMessage().toString());
		confirm(box);
		((CheckBox) row(closed, 2).findViewById(R.id.vote_check_box)).setChecked(false);
		assertEquals("Poll closed", title(vote(closed)));

		// This user has already voted on the Friday poll, so another vote gets Cannot vote.
		PollDetails voted = poll("95678901", "567890", "Where shall we eat on Friday?");
		check(voted, 1);
		assertEquals("Cannot vote", title(vote(voted)));

		// Two details screens of the same poll are opened before either one votes; the first vote
		// succeeds and the second, sent from the older screen, gets Failed.
		PollFeed feed = feed("93456789", "345678");
		row(feed, 0).findViewById(R.id.news_listitem_title).performClick();
		PollDetails first = loaded((PollDetails) next(feed));
		row(feed, 0).findViewById(R.id.news_listitem_title).performClick();
		PollDetails second = loaded((PollDetails) next(feed));
		check(first, 1);
		confirm(vote(first));
		check(second, 2);
		assertEquals("Failed", title(vote(second)));
	}

	/** a poll whose requests fail on the UI thread, as they do on a device */
	public static class DevicePollDetails extends PollDetails {
		@Override
		public HttpClient getNewHttpClient() {
			// offUiThread wraps the real client, so the test below reaches Success only if the
			// vote request is made off the main thread.
			return offUiThread(super.getNewHttpClient());
		}
	}

	@Test
	public void aVoteIsSentOffTheUiThread() throws Exception {
		logIn("91234567", "123456");
		PollDetails poll = loaded(open(DevicePollDetails.class, new Intent().putExtra("post_id", "1")));
		check(poll, 1);
		assertEquals("Success", title(vote(poll)));
	}

	@Test
	public void aPollWithOneOptionAndNoCommentsTakesAVote() throws Exception {
		logIn("91234567", "123456");
		// A poll inserted directly into the store with one option and comment_limitation 0, a far
		// expiration so it is still open, and max_choice 1 so the single option is within the
		// limit.
		String id = StubServer.store.insert("poll", "uid", "2", "datetime", Store.now(), "subject", "Tea at four?", "expiration", "2030-12-31",
				"max_choice", "1", "comment_limitation", "0", "generate_feed", "0").get("id");
		StubServer.store.insert("poll_option", "poll_id", id, "title", "Yes");
		PollDetails poll = loaded(open(PollDetails.class, new Intent().putExtra("post_id", id)));
		ListView list = poll.findViewById(R.id.cs_list);
		// The selection is applied by idling the main looper before the option is checked and the
		// vote is pressed.
		list.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		check(poll, 1);
		assertEquals("Success", title(vote(poll)));
	}

	@Test
	public void aNewPollWithItsOptionsEndDateAndMaxChoicesShowsInTheFeed() throws Exception {
		PollFeed feed = feed("96789012", "678901");
		feed.findViewById(R.id.add_icon_btn).performClick();
		CreatePolling create = (CreatePolling) next(feed);
		((TextView) create.findViewById(R.id.title_txt)).setText("Lunch on Monday?");
		((TextView) create.findViewById(R.id.answer_text)).setText("3");
		create.findViewById(R.id.icon_add_btn).performClick();
		AlertDialog options = box();
		String[] titles = { "Sushi", "Ramen", "Curry" };
		for (int i = 0; i < 3; i++)
			((EditText) options.findViewById(i + 1)).setText(titles[i]);
		press(options, AlertDialog.BUTTON_POSITIVE);
		((Spinner) create.findViewById(R.id.Spinner01)).setSelection(1);
		int year = endsNextYear(create);
		// The picked date shows as day-month-year with an unpadded month and a trailing space,
		// e.g. "15-1-" + year + " ".
		assertEquals("15-1-" + year + " ", text(create, R.id.dateDisplay));

		create.findViewById(R.id.submit_btn).performClick();
		AlertDialog box = box();
		assertEquals("Your poll has been created.", shadowOf(box).getMessage().toString());
		confirm(box);
		Intent back = started(create);
		// Only the NEW_TASK bit is masked out of the flags of the intent back to the feed.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		PollFeed polls = loaded(open(PollFeed.class, back));
		View row = row(polls, 0);
		assertEquals("Lunch on Monday?", text(row, R.id.news_listitem_title));
		// The feed row shows the second option as content2, with a leading dash.
		assertEquals("-Ramen", text(row, R.id.news_listitem_content2));
		row.findViewById(R.id.news_listitem_title).performClick();
		PollDetails poll = loaded((PollDetails) next(polls));
		// PollDetails shows the same end date as year-month-day, with the month padded to two
		// digits.
		assertEquals(year + "-01-15", text(poll, R.id.finish_time_date_txt));
		assertEquals("Curry", text(row(poll, 3), R.id.option_title));
		check(poll, 1);
		check(poll, 2);
		check(poll, 3);
		// Three checked options against a limit of two give the message with the limit 2.
		assertEquals("You may choose at most 2 option(s).", shadowOf(vote(poll)).getMessage().toString());
	}

	@Test
	public void aPollWithoutTitleOptionsOrLaterEndDateIsStoppedAndARefusedOneShowsTheFailBox() throws Exception {
		logIn("96789012", "678901");
		CreatePolling create = open(CreatePolling.class, new Intent());
		TextView answer = create.findViewById(R.id.answer_text);
		String[] boxes = { "No title", "No options", "Wrong number of options", "Invalid end date" };
		// Each pass leaves one thing wrong: an empty title, then a missing count, then a count of
		// 21, then a count of 2 with no end date picked; the title is empty only on the first
		// pass.
		String[] counts = { "", "", "21", "2" };
		for (int i = 0; i < boxes.length; i++) {
			((TextView) create.findViewById(R.id.title_txt)).setText(i == 0 ? "" : "Empty options");
			answer.setText(counts[i]);
			create.findViewById(R.id.submit_btn).performClick();
			AlertDialog box = box();
			assertEquals(boxes[i], title(box));
			confirm(box);
		}
		// Accepting the options dialog with every field blank and then picking a valid date gets
		// the form past its own checks, so the Failed box comes from the submit itself.
		create.findViewById(R.id.icon_add_btn).performClick();
		press(box(), AlertDialog.BUTTON_POSITIVE);
		endsNextYear(create);
		create.findViewById(R.id.submit_btn).performClick();
		AlertDialog box = box();
		assertEquals("Failed", title(box));
		confirm(box);
		// A failed create starts no screen, so the user stays on the form.
		assertNull(shadowOf(create).getNextStartedActivity());
	}

	@Test
	public void aPollSubmittedBeforeItsOptionsOrAfterRaisingTheirCountIsAnswered() throws Exception {
		logIn("96789012", "678901");
		CreatePolling create = open(CreatePolling.class, new Intent());
		((TextView) create.findViewById(R.id.title_txt)).setText("Lunch on Monday?");
		TextView answer = create.findViewById(R.id.answer_text);
		answer.setText("2");
		endsNextYear(create);
		// Submitting before the options dialog has ever been opened gets Failed rather than a form
		// check.
		create.findViewById(R.id.submit_btn).performClick();
		AlertDialog box = box();
		assertEquals("Failed", title(box));
		confirm(box);

		create.findViewById(R.id.icon_add_btn).performClick();
		AlertDialog options = box();
		((EditText) options.findViewById(1)).setText("Sushi");
		((EditText) options.findViewById(2)).setText("Ramen");
		press(options, AlertDialog.BUTTON_POSITIVE);
		// The count is raised to 3 after only two options were filled, and the poll is still
		// created.
		answer.setText("3");
		create.findViewById(R.id.submit_btn).performClick();
		assertEquals("Your poll has been created.", shadowOf(box()).getMessage().toString());
	}

	@Test
	public void aCommentSentFromThePollShowsOnItAndBackReturnsToIt() throws Exception {
		PollDetails poll = poll("92345678", "234567", "Where shall we eat on Friday?");
		poll.findViewById(R.id.comment_txt).performClick();
		ReplyPoll reply = (ReplyPoll) next(poll);
		reply.onBackPressed();
		// Back from the reply returns to the poll it came from, carrying its post_id.
		assertEquals("1", started(reply).getStringExtra("post_id"));

		EditText text = reply.findViewById(R.id.post_txt);
		text.setText("好啊，打邊爐！");
		reply.findViewById(R.id.submit_btn).performClick();
		AlertDialog box = box();
		assertEquals("Success", title(box));
		// The text box is emptied as soon as the comment is sent.
		assertEquals("", text.getText().toString());
		confirm(box);
		Intent back = started(reply);
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		PollDetails again = loaded(open(PollDetails.class, back));
		// The new comment is the last row of the list.
		View comment = row(again, ((ListView) again.findViewById(R.id.cs_list)).getCount() - 1);
		assertEquals("Wong Siu Ming", text(comment, R.id.user_name));
		// Comments render in a WebView, so the text is read from the data last loaded into it.
		assertEquals("好啊，打邊爐！", shadowOf((WebView) comment.findViewById(R.id.user_comment)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aCommentOnAPollForItsAuthorsFriendsOnlyShowsThePrivacyBox() throws Exception {
		logIn("91234567", "123456");
		// Poll 3 lets only its author's friends comment, so this user's comment is refused with
		// the Private box.
		ReplyPoll reply = open(ReplyPoll.class, new Intent().putExtra("post_id", "3"));
		((EditText) reply.findViewById(R.id.post_txt)).setText("Evening please");
		reply.findViewById(R.id.submit_btn).performClick();
		assertEquals("Private", title(box()));
	}

	/** picks 15 January of next year as the poll's end date; returns that year */
	private static int endsNextYear(CreatePolling create) {
		// Month 0 is January in updateDate, so (year, 0, 15) is 15 January of next year.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		create.findViewById(R.id.pickDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, 0, 15);
		press(date, AlertDialog.BUTTON_POSITIVE);
		return year;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs whatever the click posted, such as the dialog's listener,
		// before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
