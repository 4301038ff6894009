/*
 * Tests the friends screens: the friends page opened from the settings menu bar, another user's
 * friends tab, and the requests page with its recommended tab. rows reads the text of one view id
 * from each adapter row, ignoring footers, and the tests compare those lists after typing into the
 * search box or pressing tab buttons. click advances the main looper by 600 ms so a request the
 * page posts with a delay runs, and press then waits for the list to load. The subclasses override
 * getNewHttpClient to make requests fail on the UI thread, hold back the first reply until the
 * test releases it, or never answer.
 */
package com.AlroBex;

import static com.AlroBex.Screens.box;
import static com.AlroBex.Screens.loaded;
import static com.AlroBex.Screens.logIn;
import static com.AlroBex.Screens.menuReady;
import static com.AlroBex.Screens.next;
import static com.AlroBex.Screens.open;
import static com.AlroBex.Screens.server;
import static com.AlroBex.Screens.started;
import static com.AlroBex.Screens.title;
import static com.AlroBex.Screens.unanswered;
import static com.AlroBex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends Screens {
	/** the texts of the list's rows that have a view of that id */
	private static List<String> rows(Activity screen, int id) {
		// Every friends screen here shows its rows in a ListView with the id cs_list.
		ListView list = (ListView) screen.findViewById(R.id.cs_list);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<>();
		// Subtracting the footer count keeps the trailing footer row out of the result; a null
		// adapter, as before the first load, gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// Builds each row fresh from the adapter with no view to reuse, so rows that are not
			// laid out on screen are read as well.
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
			// Rows without a view of this id, such as an empty result row, are skipped rather than
			// added as blanks.
			if (text != null)
				texts.add(text.getText().toString().trim());
		}
		return texts;
	}

	/** clicks the view and lets the delayed request run */
	private static void click(View view) {
		view.performClick();
		// Idling the main looper for 600 ms of clock time runs the work the click posted with a
		// delay, including the request it starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** presses a button of the friends page and waits for the list it loads */
	private static void press(Activity page, int button) throws Exception {
		click(page.findViewById(button));
		// The cast means press only works on FriendPage screens, whose loaded state it waits for.
		loaded((FriendPage) page);
	}

	private static void clickRow(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.cs_list);
		// Clicks a freshly built view for the row, using the position as both position and id, as
		// a tap on that list item would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void assertProfile(Activity from, String id, String desc) {
		// The profile screen is opened with the person's id and their description, both passed as
		// string extras.
		Intent profile = started(from);
		assertEquals(UserViewInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals(id, profile.getStringExtra("id"));
		assertEquals(desc, profile.getStringExtra("desc"));
	}

	/** logs in as Chan Tai Man and opens the friends page from the menu bar */
	private static Activity friendPage() throws Exception {
		logIn("91234567", "123456");
		Activity settings = open(Settings.class, new Intent());
		// Waits for the menu bar to be ready; the second menu button then opens the friends page.
		menuReady();
		settings.findViewById(R.id.menu_btn_2).performClick();
		Activity page = next(settings);
		// Returns only once at least one friend title is listed.
		waitFor(() -> !rows(page, R.id.listitem_title).isEmpty());
		return page;
	}

	/** logs in as Chan Tai Man and opens Wong Siu Ming's friends, as his profile's Friends tab starts them */
	private static Activity profileFriends() throws Exception {
		logIn("91234567", "123456");
		// The id extra chooses whose friends are listed; "2" is another user, not the one who
		// logged in.
		Activity friends = open(FriendPage_UserViewInfo.class, new Intent().putExtra("id", "2"));
		waitFor(() -> !rows(friends, R.id.listitem_title).isEmpty());
		return friends;
	}

	@Test
	public void theFriendsPageListsFiltersSearchesAllAndOpensAProfile() throws Exception {
		Activity page = friendPage();
		assertEquals(Arrays.asList("Wong Siu Ming", "Lee Ka Yan"), rows(page, R.id.listitem_title));
		assertEquals("Cooking every weekend.", rows(page, R.id.listitem_content).get(0));
		EditText search = (EditText) page.findViewById(R.id.SearchLocation);
		// Upper case search text still matches, so the local filter ignores case.
		search.setText("LEE");
		assertEquals(Arrays.asList("Lee Ka Yan"), rows(page, R.id.listitem_title));
		clickRow(page, 0);
		// The description is passed on as stored, HTML tags included.
		assertProfile(page, "3", "<p>Student, loves music.</p>");
		search.setText("");
		// The search box is emptied first, so the all-users list is not filtered: six users.
		press(page, R.id.search_all_btn);
		assertTrue(page.findViewById(R.id.search_all_btn).isSelected());
		assertFalse(page.findViewById(R.id.search_my_friend_btn).isSelected());
		assertEquals(6, rows(page, R.id.listitem_title).size());
		search.setText("tai man");
		// search_btn asks the server for users matching the text across all users, including the
		// user who is logged in.
		press(page, R.id.search_btn);
		assertEquals(Arrays.asList("Chan Tai Man"), rows(page, R.id.listitem_title));
		search.setText("nobody");
		press(page, R.id.search_btn);
		// With no match, the list still has a first child, but it has no title view: an empty
		// result row is shown instead.
		assertNull(((ListView) page.findViewById(R.id.cs_list)).getChildAt(0).findViewById(R.id.listitem_title));

		// Returning to my friends selects that tab and restores the friends list.
		press(page, R.id.search_my_friend_btn);
		assertTrue(page.findViewById(R.id.search_my_friend_btn).isSelected());
		assertEquals(Arrays.asList("Wong Siu Ming", "Lee Ka Yan"), rows(page, R.id.listitem_title));
	}

	@Test
	public void aProfilesFriendsTabListsThatUsersFriendsAndSearchesAmongThem() throws Exception {
		Activity friends = profileFriends();
		assertEquals("Friends List", ((TextView) friends.findViewById(R.id.title)).getText().toString());
		// Lists the friends of the profile's user, not the friends of the user who is logged in.
		assertEquals(Arrays.asList("Chan Tai Man", "Cheung Wai", "Ho Mei"), rows(friends, R.id.listitem_title));
		((TextView) friends.findViewById(R.id.SearchLocation)).setText("HO");
		assertEquals(Arrays.asList("Ho Mei"), rows(friends, R.id.listitem_title));
		clickRow(friends, 0);
		assertProfile(friends, "5", "<p>Travels a lot.</p>");
		friends.findViewById(R.id.back_btn).performClick();
		// The back button finishes this screen instead of starting another one.
		assertTrue(friends.isFinishing());
	}

	@Test
	public void aProfilesFriendsSearchWithNoMatchShowsAnEmptyListAndClearingItAllFriends() throws Exception {
		Activity friends = profileFriends();
		TextView search = (TextView) friends.findViewById(R.id.SearchLocation);
		search.setText("Zelda");
		// A search that matches nothing gives an empty list rather than an error row.
		assertEquals(Arrays.asList(), rows(friends, R.id.listitem_title));
		search.setText("");
		// Clearing the search brings back every friend in the original order.
		assertEquals(Arrays.asList("Chan Tai Man", "Cheung Wai", "Ho Mei"), rows(friends, R.id.listitem_title));
	}

	@Test
	public void aTapOnTheEmptyFooterBelowTheFriendsOpensNoProfile() throws Exception {
		Activity page = friendPage();
		// The position after the last titled row is the footer, which must not open a profile.
		clickRow(page, rows(page, R.id.listitem_title).size());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void aTapOnTheEmptyFooterBelowAProfilesFriendsOpensNoProfile() throws Exception {
		Activity friends = profileFriends();
		// Clears activities started while the screen opened, so the check below concerns the tap
		// alone.
		shadowOf(friends).clearNextStartedActivities();
		clickRow(friends, rows(friends, R.id.listitem_title).size());
		assertNull(shadowOf(friends).getNextStartedActivity());
	}

	/** a friends page whose requests fail on the UI thread, as they do on a device */
	public static class DeviceFriendPage extends FriendPage {
		@Override
		public HttpClient getNewHttpClient() {
			// offUiThread wraps the client, so a request sent from the UI thread fails here as it
			// would on a device.
			return offUiThread(super.getNewHttpClient());
		}
	}

	@Test
	public void theFriendsPageButtonsRequestOffTheUiThread() throws Exception {
		logIn("91234567", "123456");
		DeviceFriendPage page = loaded(open(DeviceFriendPage.class, new Intent()));
		for (int button : new int[] { R.id.search_all_btn, R.id.search_btn, R.id.search_my_friend_btn })
			press(page, button);
		assertFalse(rows(page, R.id.listitem_title).isEmpty());
	}

	/** a friends page whose first reply waits until the test lets it come */
	public static class AwaitedFriendPage extends FriendPage {
		/**
		 * The latch starts at one, so the first request blocks until the test counts it down;
		 * later requests go through at once.
		 */
		final CountDownLatch answer = new CountDownLatch(1);

		@Override
		public HttpClient getNewHttpClient() {
			try {
				// An interrupt is swallowed, and the client is still returned.
				answer.await();
			} catch (InterruptedException e) {
			}
			return super.getNewHttpClient();
		}
	}

	@Test
	public void typingBeforeTheFriendsHaveLoadedStillShowsThem() throws Exception {
		logIn("91234567", "123456");
		AwaitedFriendPage page = open(AwaitedFriendPage.class, new Intent());
		((EditText) page.findViewById(R.id.SearchLocation)).setText("Lee");
		page.answer.countDown();
		// Once the reply comes, the loaded list is filtered by the text typed earlier, and the
		// matching friend still appears.
		assertTrue(rows(loaded(page), R.id.listitem_title).contains("Lee Ka Yan"));
	}

	@Test
	public void requestsShowMutualFriendsAndApprovingMakesAFriendIgnoringDropsTheRequest() throws Exception {
		Activity page = friendPage();
		// The add icon opens the requests page, whose rows show each sender and their mutual
		// friends.
		click(page.findViewById(R.id.add_icon_btn));
		Activity invites = next(page);
		waitFor(() -> !rows(invites, R.id.user_name_txt).isEmpty());
		assertEquals(Arrays.asList("Cheung Wai", "Lam Chi"), rows(invites, R.id.user_name_txt));
		// A request with no mutual friends shows an empty mutual friends text.
		assertEquals(Arrays.asList("Mutual friends: Wong Siu Ming", ""), rows(invites, R.id.mutual_friends_txt));

		ListView list = (ListView) invites.findViewById(R.id.cs_list);
		// Lets the list lay out its children, which getChildAt in decide needs.
		shadowOf(Looper.getMainLooper()).idle();
		decide(invites, 1, R.id.approve_btn);
		// An approved row keeps its place and shows a message in place of the request.
		assertEquals("Lam Chi is your friend now.", ((TextView) list.getChildAt(1).findViewById(R.id.approve_message)).getText().toString());
		decide(invites, 0, R.id.reject_btn);
		assertEquals("Reject Cheung Wai's Request.", ((TextView) list.getChildAt(0).findViewById(R.id.reject_message)).getText().toString());

		// Clicks the first view with the approve_btn id found in the activity; afterwards the list
		// is hidden.
		click(invites.findViewById(R.id.approve_btn));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, list.getVisibility());
		// On the friends page, the newly approved friend appears after the existing two.
		press(page, R.id.search_my_friend_btn);
		assertEquals(Arrays.asList("Wong Siu Ming", "Lee Ka Yan", "Lam Chi"), rows(page, R.id.listitem_title));
	}

	@Test
	public void theRecommendedTabListsFriendsOfFriendsAndOpensTheirProfile() throws Exception {
		Activity page = friendPage();
		click(page.findViewById(R.id.add_icon_btn));
		Activity invites = next(page);
		waitFor(() -> !rows(invites, R.id.user_name_txt).isEmpty());
		// request_btn switches to the recommended tab, which lists people by title and
		// description.
		invites.findViewById(R.id.request_btn).performClick();
		waitFor(() -> !rows(invites, R.id.listitem_title).isEmpty());
		assertTrue(invites.findViewById(R.id.request_btn).isSelected());
		assertEquals(Arrays.asList("Cheung Wai", "Ho Mei"), rows(invites, R.id.listitem_title));
		assertEquals(Arrays.asList("Runs a small shop.", "Travels a lot."), rows(invites, R.id.listitem_content));
		clickRow(invites, 1);
		// Recommended profiles pass on their description without HTML tags.
		assertProfile(invites, "5", "Travels a lot.");
	}

	/** taps the button of request row i and waits until its progress dialog is gone (the reply handled) */
	private static void decide(Activity invites, int i, int button) throws Exception {
		// getChildAt works only on rows already laid out, so i must be a visible row.
		click(((ListView) invites.findViewById(R.id.cs_list)).getChildAt(i).findViewById(button));
		// The progress dialog closing marks that the reply has been handled.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** logs in as Chan Tai Man and opens the requests page, or one that probes it, once its requests are listed */
	private static <T extends FriendInvite> T invites(Class<T> type) throws Exception {
		logIn("91234567", "123456");
		T invites = open(type, new Intent());
		// Returns once the requests are listed.
		waitFor(() -> !rows(invites, R.id.user_name_txt).isEmpty());
		return invites;
	}

	/** the requests page as on a device (no request on the UI thread); its server answers unless told not to */
	public static class ProbedInvite extends FriendInvite {
		/**
		 * True by default; a test can set it to false before a decision to get no reply.
		 */
		boolean answered = true;

		@Override
		public HttpClient getNewHttpClient() {
			// Both the answering and the silent client are wrapped, so neither may be used on the
			// UI thread.
			return offUiThread(answered ? super.getNewHttpClient() : unanswered());
		}
	}

	@Test
	public void approvingARequestAsksTheServerOffTheUiThread() throws Exception {
		ProbedInvite invites = invites(ProbedInvite.class);
		decide(invites, 1, R.id.approve_btn);
		assertEquals("Lam Chi is your friend now.", text(((ListView) invites.findViewById(R.id.cs_list)).getChildAt(1), R.id.approve_message));
	}

	@Test
	public void anApprovalWithNoReplyLeavesTheRequestWaiting() throws Exception {
		ProbedInvite invites = invites(ProbedInvite.class);
		invites.answered = false;
		decide(invites, 1, R.id.approve_btn);
		// With no reply, both requests stay listed and neither is decided.
		assertEquals(Arrays.asList("Cheung Wai", "Lam Chi"), rows(invites, R.id.user_name_txt));
	}

	@Test
	public void requestRowsDrawnAgainAfterADecisionShowTheirPersonOrTheirDecision() throws Exception {
		FriendInvite invites = invites(FriendInvite.class);
		decide(invites, 0, R.id.reject_btn);
		// A decided row shows its decision instead of a name, so only the row still waiting has a
		// user name.
		assertEquals(Arrays.asList("Lam Chi"), rows(invites, R.id.user_name_txt));
		decide(invites, 1, R.id.approve_btn);
		// After the second decision, the first row still shows its rejection message when the list
		// is drawn again.
		assertEquals(Arrays.asList("Reject Cheung Wai's Request."), rows(invites, R.id.reject_message));
	}

	@Test
	public void tappingTheFooterBelowTheRecommendationsOpensNothing() throws Exception {
		FriendInvite invites = invites(FriendInvite.class);
		invites.findViewById(R.id.request_btn).performClick();
		waitFor(() -> !rows(invites, R.id.listitem_title).isEmpty());
		// Two recommendations are listed, so position 2 is the footer, which must open nothing.
		clickRow(invites, 2);
		assertNull(shadowOf(invites).getNextStartedActivity());
	}

	@Test
	public void leavingTheRequestsPageBeforeItsFirstLoadIsDoneStopsIt() throws Exception {
		logIn("91234567", "123456");
		// not made visible, so its reply waits on the UI thread: the first load is not done
		ActivityController<FriendInvite> page = Robolectric.buildActivity(FriendInvite.class, new Intent()).create().start().resume();
		// Pausing and stopping before the first load finishes must close its progress dialog.
		page.pause().stop();
		waitFor(() -> !page.get().dialog.isShowing());
	}

	@Test
	public void aTabTappedBeforeTheFirstLoadIsDoneLeavesTheRequestsListed() throws Exception {
		logIn("91234567", "123456");
		// not made visible, so its reply waits on the UI thread: the first load is not done
		FriendInvite invites = Robolectric.buildActivity(FriendInvite.class, new Intent()).create().start().resume().get();
		// Taps the recommended tab while the first load is still pending.
		invites.findViewById(R.id.request_btn).performClick();
		waitFor(() -> !rows(invites, R.id.user_name_txt).isEmpty());
		assertEquals(Arrays.asList("Cheung Wai", "Lam Chi"), rows(invites, R.id.user_name_txt));
		// The requests stay listed and the requests tab stays selected: the tap does not take over
		// the pending first load.
		assertTrue(invites.findViewById(R.id.approve_btn).isSelected());
	}

	@Test
	public void aRefusedSessionShowsTheSessionBoxAndNoNetworkTheNoInternetBox() throws Exception {
		// With no login, each screen's first request is refused as an invalid session.
		server();
		Intent profile = new Intent().putExtra("id", "2");
		for (Activity screen : new Activity[] { open(FriendPage.class, new Intent()), open(FriendPage_UserViewInfo.class, profile),
				open(FriendInvite.class, new Intent()) })
			assertEquals(screen.getString(R.string.session_fail_title), title(box()));

		FriendPage page = open(FriendPage.class, new Intent());
		// Waits for the first load's dialog to close before taking the network away.
		waitFor(() -> !page.dialog.isShowing());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for a device with no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(page.findViewById(R.id.search_all_btn));
		assertEquals("No network", title(box()));
	}
}
