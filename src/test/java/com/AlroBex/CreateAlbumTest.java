/*
 * Drives the album creation screen under Robolectric: each test logs in, opens CreateAlbum, types
 * an album title, attaches photos from the camera or the gallery, submits, and checks the dialog
 * the screen answers with. The helpers build on each other: addPhoto clicks the gallery button,
 * answers the pick intent it started with a content URI backed by the PNG bytes, then calls name,
 * which types that photo's title into the prompt that follows. submit clicks submit, confirms
 * whatever box appears and returns its title, so one helper serves both success and every refusal.
 * UnansweredCreateAlbum swaps in a server that never replies, which drives the timeout cases.
 */
package com.AlroBex;

import static com.AlroBex.AlbumsTest.albumRow;
import static com.AlroBex.Screens.box;
import static com.AlroBex.Screens.confirm;
import static com.AlroBex.Screens.loaded;
import static com.AlroBex.Screens.logIn;
import static com.AlroBex.Screens.next;
import static com.AlroBex.Screens.open;
import static com.AlroBex.Screens.rows;
import static com.AlroBex.Screens.started;
import static com.AlroBex.Screens.text;
import static com.AlroBex.Screens.title;
import static com.AlroBex.Screens.unanswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import org.apache.http.client.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class CreateAlbumTest extends Screens {
	/**
	 * Fixed image bytes used as every photo's content: the camera test writes them to the output
	 * file, and addPhoto registers them as the stream behind each gallery URI.
	 */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	/** the device's media store, which the platform asks for the camera's file (here it keeps it) */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String file, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
			return out;
		}

		/**
		 * Returning true marks the provider as created and ready for calls.
		 */
		public boolean onCreate() { return true; }
		/**
		 * The query, type, insert, delete and update operations answer with null or 0 and keep
		 * nothing.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** types the title the screen asks for a photo */
	static void name(CreateAlbum create, String title) throws Exception {
		// The photo title prompt is taken as the latest alert dialog, and its view is cast
		// straight to EditText, so the prompt must use a bare EditText as its view or this cast
		// throws.
		AlertDialog ask = box();
		((EditText) shadowOf(ask).getView()).setText(title);
		// Confirming the prompt is what hands the typed title to the screen, which then adds the
		// photo row under that title.
		confirm(ask);
	}

	/** picks a photo in the gallery */
	static void addPhoto(CreateAlbum create, String title) throws Exception {
		create.findViewById(R.id.library_btn).performClick();
		// started returns the pick intent the gallery button launched; receiveResult below needs
		// that same intent to route the answer back to this screen.
		Intent pick = started(create);
		// The URI is built from the title, so two photos with the same title share a URI and the
		// second registration replaces the first stream.
		Uri photo = Uri.parse("content://media/photo/" + title);
		// Registering the stream means that when the screen opens this URI through its content
		// resolver, it reads the PNG bytes.
		shadowOf(create.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
		// Answers the pick with RESULT_OK and the URI as data, as if the user had chosen that
		// image in the gallery.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		name(create, title);
	}

	static String submit(CreateAlbum create) throws Exception {
		create.findViewById(R.id.submit_btn).performClick();
		AlertDialog box = box();
		confirm(box);
		// The title is read from the same dialog object after confirming it, so it is still
		// available after the box has been dismissed.
		return title(box);
	}

	@Test
	public void anAlbumOfACameraAndAGalleryPhotoShowsInTheAlbumsList() throws Exception {
		// Opens the albums list already logged in with the test account.
		AlbumsList albums = AlbumsTest.albums("91234567", "123456");
		albums.findViewById(R.id.add_icon_btn).performClick();
		CreateAlbum create = (CreateAlbum) next(albums);
		assertEquals("Create Album", text(create, R.id.title));
		((EditText) create.findViewById(R.id.album_title)).setText("Picnic");
		// The Media provider is registered under the authority "media" before the camera button is
		// pressed, so the screen's request for an output file through that authority is answered
		// by Media.call.
		Robolectric.buildContentProvider(Media.class).create("media");
		create.findViewById(R.id.photo_btn).performClick();
		Intent camera = started(create);
		// Writes the image to the path of the EXTRA_OUTPUT URI, standing in for the camera app
		// saving its shot there.
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), PNG);
		// The camera result carries no data intent, because the photo is handed over through the
		// output file rather than through the result.
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
		name(create, "Lawn");
		addPhoto(create, "Cake");
		// Two rows: the camera shot and the gallery pick.
		assertEquals(2, rows(create));

		// Submits by hand instead of calling submit, so the Success title can be checked before
		// confirming leads on to the albums list.
		create.findViewById(R.id.submit_btn).performClick();
		AlertDialog done = box();
		assertEquals("Success", title(done));
		confirm(done);
		AlbumsList shown = loaded((AlbumsList) next(create));
		assertEquals("Picnic", text(albumRow(shown, 0), R.id.album1_name));
		albumRow(shown, 0).findViewById(R.id.album1_pic).performClick();
		AlbumsContent content = loaded((AlbumsContent) next(shown));
		// Both photo titles reach the album in the order they were added: the camera photo first,
		// then the gallery photo.
		assertEquals(Arrays.asList("Lawn", "Cake"), content.title);
	}

	@Test
	public void theUploadWantsATitleAndOneToFivePhotos() throws Exception {
		logIn("91234567", "123456");
		CreateAlbum create = open(CreateAlbum.class, new Intent());
		// Checks run in order: a missing title is reported before a missing photo, and the photo
		// count is checked only after both are present.
		assertEquals("No title", submit(create));
		((EditText) create.findViewById(R.id.album_title)).setText("Too many");
		assertEquals("No photo", submit(create));
		// Six photos is one more than the allowed five.
		for (int i = 1; i <= 6; i++)
			addPhoto(create, "Photo " + i);
		assertEquals("Too many photos", submit(create));
		// Deleting the first row brings the count back to the upper bound of five, which the
		// screen keeps.
		albumRow(create, 0).findViewById(R.id.delete_btn).performClick();
		assertEquals(5, rows(create));
	}

	@Test
	public void anotherUsersAlbumRefusesPhotosAgainOnARetry() throws Exception {
		logIn("91234567", "123456");
		// Album id "2" is an album of another user, so the server refuses photos for it.
		CreateAlbum create = open(CreateAlbum.class, new Intent().putExtra("album_id", "2"));
		((EditText) create.findViewById(R.id.album_title)).setText("Dinners");
		addPhoto(create, "Noodles");
		assertEquals("Private", submit(create));
		// After the refusal the photo rows are cleared, so the retry must add its photo again.
		assertEquals(0, rows(create));
		addPhoto(create, "Noodles");
		// The retry gets the same Private box, not a stale one and not a success.
		assertEquals("Private", submit(create));
	}

	@Test
	public void aPhotoShownInTheListIsNotRecycledByTheUpload() throws Exception {
		logIn("91234567", "123456");
		CreateAlbum create = open(CreateAlbum.class, new Intent());
		((EditText) create.findViewById(R.id.album_title)).setText("Picnic");
		addPhoto(create, "Cake");
		// Keeps the bitmap shown in the first row, so the test can check it is still usable after
		// the upload.
		Bitmap shown = ((BitmapDrawable) ((ImageView) albumRow(create, 0).findViewById(R.id.listitem_pic)).getDrawable()).getBitmap();
		assertEquals("Success", submit(create));
		// The upload must not recycle the bitmap the list is still drawing.
		assertFalse(shown.isRecycled());
	}

	/** the screen whose server does not answer, unless answered is set */
	public static class UnansweredCreateAlbum extends CreateAlbum {
		/**
		 * False by default, so the server does not answer until a test sets this field.
		 */
		boolean answered;

		@Override
		public HttpClient getNewHttpClient() {
			// super's client answers normally; unanswered() gives one whose requests get no reply.
			return answered ? super.getNewHttpClient() : unanswered();
		}
	}

	@Test
	public void anUploadWithNoReplyShowsTheTimeoutBoxAndEndsItsProgress() throws Exception {
		logIn("91234567", "123456");
		CreateAlbum create = open(UnansweredCreateAlbum.class, new Intent());
		((EditText) create.findViewById(R.id.album_title)).setText("Picnic");
		addPhoto(create, "Cake");
		assertEquals("Timeout", submit(create));
		// The progress bar must be hidden again once the timeout box shows.
		assertFalse(create.findViewById(R.id.progressbar).isShown());
	}

	@Test
	public void aRetryWithNoReplyShowsTheTimeoutBoxNotTheLastOne() throws Exception {
		logIn("91234567", "123456");
		UnansweredCreateAlbum create = open(UnansweredCreateAlbum.class, new Intent().putExtra("album_id", "2"));
		// The first submit gets a real answer, the Private refusal, before replies are switched
		// off.
		create.answered = true;
		((EditText) create.findViewById(R.id.album_title)).setText("Dinners");
		addPhoto(create, "Noodles");
		assertEquals("Private", submit(create));
		create.answered = false;
		addPhoto(create, "Noodles");
		// The second box must say Timeout, which shows that the refusal title from the first try
		// is not shown again.
		assertEquals("Timeout", submit(create));
	}

	@Test
	public void backAndAnUploadLeaveForTheAlbumsListInAClearedTask() throws Exception {
		logIn("91234567", "123456");
		CreateAlbum create = open(CreateAlbum.class, new Intent());
		// Both flags together: starting in a new task and clearing the old one, so the albums list
		// does not stack on top of older screens.
		int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		create.onBackPressed();
		// Masking with the two flags checks that both are set while ignoring any other flags the
		// intent carries.
		assertEquals(cleared, started(create).getFlags() & cleared);
		((EditText) create.findViewById(R.id.album_title)).setText("Picnic");
		addPhoto(create, "Cake");
		assertEquals("Success", submit(create));
		// A successful upload leaves for the albums list with the same two flags as the back
		// button.
		assertEquals(cleared, started(create).getFlags() & cleared);
	}
}
