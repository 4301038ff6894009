/*
 * Drives the album screens under Robolectric. Each test logs in with a seeded account and opens a
 * screen or reaches it through the menu bar. It then waits for the screen to load and checks what
 * its lists draw, which boxes appear and which activity each button starts. The tests cover: album
 * types with paging, an empty type, whose albums count as one's own, stepping through pictures,
 * feelings sent with and without network or off the UI thread, replies with emoticons, and the
 * album grid.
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
import static com.AlroBex.Screens.rows;
import static com.AlroBex.Screens.started;
import static com.AlroBex.Screens.text;
import static com.AlroBex.Screens.title;
import static com.AlroBex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

import org.apache.http.client.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest extends Screens {
	/** logs in and opens the albums list with the menu bar's button 4 */
	static AlbumsList albums(String phone, String password) throws Exception {
		// Goes through Settings, whose menu bar must be ready before its button can be clicked.
		logIn(phone, password);
		Settings settings = open(Settings.class, new Intent());
		menuReady();
		settings.findViewById(R.id.menu_btn_4).performClick();
		return loaded((AlbumsList) next(settings));
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.cs_list);
	}

	/** row i of the screen's list below its headers, as its adapter draws it */
	static View albumRow(Activity screen, int i) {
		ListView list = list(screen);
		// A null convertView makes the adapter inflate a fresh row, so each call returns a new
		// view that reflects the current data.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** clicks a type of the albums list's panel and waits for the list */
	static void type(AlbumsList albums, int button) throws Exception {
		// The header button opens the panel that holds the type buttons.
		albums.findViewById(R.id.header_view_btn).performClick();
		albums.findViewById(button).performClick();
		loaded(albums);
	}

	@Test
	public void theAlbumsListShowsFriendsAllOrOwnAlbumsPageByPageAndOpensOne() throws Exception {
		AlbumsList albums = albums("91234567", "123456");
		assertEquals("Friends' Albums", text(albums, R.id.title));
		// The friends' type lists only albums by the account's three friends.
		for (int i = 0; i < rows(albums); i++)
			assertTrue(Arrays.asList("Chan Tai Man", "Wong Siu Ming", "Lee Ka Yan").contains(text(albumRow(albums, i), R.id.album1_user)));

		type(albums, R.id.all_albums_btn);
		assertEquals("All Albums", text(albums, R.id.title));
		// The type currently shown has its own button hidden on the panel.
		assertFalse(albums.findViewById(R.id.all_albums_btn).isShown());
		assertEquals(2, rows(albums));
		// The first page of all albums has 2 rows; view more loads one more, giving 3.
		albums.findViewById(R.id.view_more_btn).performClick();
		loaded(albums);
		assertEquals(3, rows(albums));

		type(albums, R.id.my_album_btn);
		assertEquals("My Albums", text(albums, R.id.title));
		View mine = albumRow(albums, 0);
		assertEquals("Chan Tai Man", text(mine, R.id.album1_user));
		mine.findViewById(R.id.album1_pic).performClick();
		Intent content = started(albums);
		assertEquals(AlbumsContent.class.getName(), content.getComponent().getClassName());
		// An album from the own type opens with is_user_album set to true.
		assertTrue(content.getBooleanExtra("is_user_album", false));
	}

	@Test
	public void aTypeWithoutAlbumsEmptiesTheList() throws Exception {
		AlbumsList albums = albums("96789012", "678901");
		// This account has no friends' albums, so the first load shows a box that is confirmed
		// before going on.
		confirm(box());
		type(albums, R.id.all_albums_btn);
		assertTrue(rows(albums) > 0);
		type(albums, R.id.my_album_btn);
		// Switching to an empty type shows No data and removes the rows of the type shown before.
		assertEquals("No data", title(box()));
		assertEquals(0, rows(albums));
	}

	@Test
	public void aProfilesAlbumsOpenAsOwnOnlyForTheViewer() throws Exception {
		logIn("91234567", "123456");
		// Profile "2" belongs to another user, so its album opens with is_user_album false.
		AlbumsList_UserViewInfo friends = loaded(open(AlbumsList_UserViewInfo.class, new Intent().putExtra("id", "2")));
		assertEquals("Dinners", text(albumRow(friends, 0), R.id.album1_name));
		albumRow(friends, 0).findViewById(R.id.album1_pic).performClick();
		Intent content = started(friends);
		assertEquals("2", content.getStringExtra("album_id"));
		assertFalse(content.getBooleanExtra("is_user_album", true));
		// Profile "1" is the logged-in account's own, so its album opens as its own.
		AlbumsList_UserViewInfo own = loaded(open(AlbumsList_UserViewInfo.class, new Intent().putExtra("id", "1")));
		albumRow(own, 0).findViewById(R.id.album1_pic).performClick();
		assertTrue(started(own).getBooleanExtra("is_user_album", false));
	}

	/** album 1 of the seed, as the albums list opens it for its owner */
	static AlbumsContent lionRock() throws Exception {
		logIn("91234567", "123456");
		return loaded(open(AlbumsContent.class, new Intent().putExtra("album_id", "1").putExtra("is_user_album", true)));
	}

	@Test
	public void anAlbumShowsItsPicturesFourToARowAndItsOwnerCanAddSome() throws Exception {
		AlbumsContent content = lionRock();
		View pictures = albumRow(content, 0);
		// The third picture slot is visible and the fourth is gone, so this album's single row
		// holds three pictures.
		assertTrue(pictures.findViewById(R.id.album3_pic).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pictures.findViewById(R.id.album4_pic).getVisibility());
		content.findViewById(R.id.add_icon_btn).performClick();
		Intent add = started(content);
		assertEquals(CreateAlbum.class.getName(), add.getComponent().getClassName());
		assertEquals("1", add.getStringExtra("album_id"));

		// Another user's album shows no add button.
		AlbumsContent other = loaded(open(AlbumsContent.class, new Intent().putExtra("album_id", "2").putExtra("is_user_album", false)));
		assertEquals(1, rows(other));
		assertFalse(other.findViewById(R.id.add_icon_btn).isShown());
	}

	@Test
	public void aPictureStepsForwardAndBackRoundTheAlbumAndOpensItsComments() throws Exception {
		AlbumsContent content = lionRock();
		// Opening the second of three pictures, the first forward step reaches the last. The
		// second forward step wraps past the end, and the two back steps retrace the same titles.
		albumRow(content, 0).findViewById(R.id.album2_pic).performClick();
		AlbumsPicture picture = (AlbumsPicture) next(content);
		assertEquals("Trail", text(picture, R.id.title_bar));
		String[] steps = { "City view", "Summit", "City view", "Trail" };
		int[] buttons = { R.id.btn_forward, R.id.btn_forward, R.id.btn_back, R.id.btn_back };
		for (int i = 0; i < steps.length; i++) {
			picture.findViewById(buttons[i]).performClick();
			assertEquals(steps[i], text(picture, R.id.title_bar));
		}
		// The picture page renders HTML into its WebView, and that HTML contains the picture's
		// path.
		assertTrue(shadowOf((WebView) picture.findViewById(R.id.user_pic)).getLastLoadDataWithBaseURL().data.contains("/img/558b2f.png"));
		picture.findViewById(R.id.btn_comment).performClick();
		// The comment button passes the id of the picture shown, which is "2".
		assertEquals("2", started(picture).getStringExtra("pic_id"));
	}

	static AlbumsDetails details(String pic) throws Exception {
		return loaded(open(AlbumsDetails.class, new Intent().putExtra("pic_id", pic)));
	}

	/** picks a feeling on the like panel and sends it */
	static void feel(AlbumsDetails details, int position) {
		details.findViewById(R.id.header_view_btn).performClick();
		assertTrue(details.findViewById(R.id.reply_feed).isShown());
		((Spinner) details.findViewById(R.id.Spinner01)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		details.findViewById(R.id.submit_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void pictureDetailsShowCommentsAndFeelingsAndTakeOneFeelingAUser() throws Exception {
		logIn("91234567", "123456");
		AlbumsDetails details = details("1");
		View comment = albumRow(details, 0);
		assertEquals("Wong Siu Ming", text(comment, R.id.user_name));
		assertTrue(html(comment, R.id.user_comment).contains("Great view!"));
		// The header is read from the activity's pic_details_header field.
		assertEquals("1", text(details.pic_details_header, R.id.like_icon_1_value));
		comment.findViewById(R.id.user_pic).performClick();
		assertEquals("2", started(details).getStringExtra("id"));

		// Spinner positions start at 0 and the icons start at 1, so position 2 is counted on
		// like_icon_3, as checked below.
		feel(details, 2);
		confirm(box());
		// Confirming the success box finishes the details screen.
		assertTrue(details.isFinishing());
		details = details("1");
		assertEquals("1", text(details.pic_details_header, R.id.like_icon_3_value));
		feel(details, 2);
		// A second feeling from the same user on the same picture is refused.
		assertEquals("Already sent", title(box()));
	}

	@Test
	public void aFeelingSentWithoutNetworkIsNotTakenForSent() throws Exception {
		logIn("91234567", "123456");
		AlbumsDetails details = details("2");
		// Picture 2 has no comments, so the empty view shows, and its first count is 0.
		assertTrue(details.findViewById(R.id.empty_view).isShown());
		assertEquals("0", text(details, R.id.like_icon_1_value));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network isNetworkAvailable is false; the send ends in Timeout and the
		// screen stays open.
		shadowOf(cm).setActiveNetworkInfo(null);
		feel(details, 0);
		assertEquals("Timeout", title(box()));
		assertFalse(details.isFinishing());
	}

	/** picture details whose requests fail on the UI thread, as they do on a device */
	public static class DeviceDetails extends AlbumsDetails {
		@Override
		public HttpClient getNewHttpClient() {
			return offUiThread(super.getNewHttpClient());
		}
	}

	@Test
	public void aFeelingIsSentOffTheUIThread() throws Exception {
		logIn("91234567", "123456");
		// The request must still succeed when its client refuses to run on the UI thread.
		DeviceDetails details = loaded(open(DeviceDetails.class, new Intent().putExtra("pic_id", "2")));
		feel(details, 0);
		assertEquals("Success", title(box()));
	}

	@Test
	public void aReplyWithAnEmoticonIsAddedToThePicturesComments() throws Exception {
		logIn("91234567", "123456");
		AlbumsDetails details = details("4");
		details.findViewById(R.id.comment_txt).performClick();
		ReplyAlbum reply = (ReplyAlbum) next(details);
		((EditText) reply.findViewById(R.id.post_txt)).setText("好味 ");
		reply.findViewById(R.id.add_emo_btn).performClick();
		assertTrue(reply.findViewById(R.id.emo_keypad).isShown());
		reply.findViewById(R.id.emo_btn_3).performClick();
		assertEquals("好味 [em:3:]", text(reply, R.id.post_txt));
		assertFalse(reply.findViewById(R.id.emo_keypad).isShown());
		reply.findViewById(R.id.submit_btn).performClick();
		confirm(box());
		View comment = albumRow(loaded((AlbumsDetails) next(reply)), 0);
		assertEquals("Chan Tai Man", text(comment, R.id.user_name));
		// In the comment list the emoticon code is drawn as an img tag pointing at its picture.
		assertTrue(html(comment, R.id.user_comment).matches("好味 <img src=\"https://.*/img/fbc02d.png\".*"));
	}

	@Test
	public void theAlbumsGridShowsNinePanelsAndItsHeaderButtonOpensFriendInvite() {
		Albums grid = open(Albums.class, new Intent());
		RelativeLayout panels = (RelativeLayout) grid.findViewById(R.id.albums_view);
		// The layout holds 18 children for nine panels; the last child is a TextView captioned
		// "Album Name".
		assertEquals(18, panels.getChildCount());
		assertEquals("Album Name", ((TextView) panels.getChildAt(17)).getText().toString());
		grid.findViewById(R.id.header_view_btn).performClick();
		Intent invite = started(grid);
		assertEquals(FriendInvite.class.getName(), invite.getComponent().getClassName());
		// FriendInvite is started without any extras.
		assertEquals(null, invite.getExtras());
	}
}
