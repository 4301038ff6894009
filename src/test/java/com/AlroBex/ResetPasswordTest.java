/*
 * Tests the three-step password reset reached from Login's forgot-password link. Step 1 checks the
 * phone number, step 2 the identity document and a date, and step 3 reports where the new password
 * went and returns to Login. The helpers build on each other: step1 types the phone and presses
 * reset, passed waits until step 2 is started, step2 opens it, submit fills in and sends step 2,
 * and step3 records the user's stored row before opening the last step. Other tests cover the XML
 * reply handler, the menus, the language switch and a broken request URL.
 */
package com.AlroBex;

import static com.AlroBex.Screens.box;
import static com.AlroBex.Screens.confirm;
import static com.AlroBex.Screens.logIn;
import static com.AlroBex.Screens.next;
import static com.AlroBex.Screens.open;
import static com.AlroBex.Screens.server;
import static com.AlroBex.Screens.started;
import static com.AlroBex.Screens.text;
import static com.AlroBex.Screens.title;
import static com.AlroBex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.AlroBex.ResetPassword.ResetPassword_step1;
import com.AlroBex.ResetPassword.ResetPassword_step2;
import com.AlroBex.ResetPassword.ResetPassword_step3;
import com.AlroBex.XMLFeedHandler.XMLFeedHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends Screens {
	/**
	 * Set by step3 from StubServer.store and compared after step 3's submit.
	 */
	private Map<String, String> user;
	private String password;

	/** Login's "forgot password" with the phone typed in and sent */
	private Activity step1(String phone) throws Exception {
		Activity login = open(Login.class, new Intent());
		// R.id.detail is the forgot-password control that starts step 1.
		login.findViewById(R.id.detail).performClick();
		Activity step1 = next(login);
		((TextView) step1.findViewById(R.id.phone_no_txt)).setText(phone);
		step1.findViewById(R.id.reset_password).performClick();
		return step1;
	}

	/** step 1 once it has started step 2 */
	private Activity passed(String phone) throws Exception {
		Activity step1 = step1(phone);
		// Step 1 checks the phone with the server, so its next screen is started only after a
		// reply arrives.
		waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
		return step1;
	}

	private Activity step2(String phone) throws Exception {
		return next(passed(phone));
	}

	/** types the id number, picks the date and goes on */
	private void submit(Activity step2, String id, int year, int month, int day) {
		((TextView) step2.findViewById(R.id.id_card_txt)).setText(id);
		step2.findViewById(R.id.pickDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 1980, 1, 1 becomes updateDate(1980, 0, 1), which
		// is shown as "1-1-1980 ".
		picker.updateDate(year, month - 1, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the picker's date callback before next_step_btn is pressed, so the chosen date is
		// the one sent.
		shadowOf(Looper.getMainLooper()).idle();
		step2.findViewById(R.id.next_step_btn).performClick();
	}

	private Activity step3(Activity step2, String phone) throws Exception {
		// Keeps the user's row and its password at this point for the test to compare once step 3
		// is submitted.
		user = StubServer.store.find("user", "phone", phone);
		password = user.get("password");
		waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
		return next(step2);
	}

	@Test
	public void aKnownPhoneOpensStep2WithItsEmailAndDocumentType() throws Exception {
		// The intent for step 2 carries the phone, the email on record and the document type as
		// extras.
		Intent intent = started(passed("91234567"));
		assertEquals("91234567", intent.getStringExtra("phone_no"));
		assertEquals("taiman@mail.example", intent.getStringExtra("customer_email"));
		assertEquals("1", intent.getStringExtra("doc_type"));
	}

	@Test
	public void step1RefusesAnEmptyShortOrUnknownPhone() throws Exception {
		// An empty phone, a seven-digit phone, and an eight-digit number the store does not have.
		// Each case opens a fresh Login and step 1.
		String[][] cases = { { "", "No mobile number" }, { "9123456", "Wrong format" }, { "90000000", "Number not found" } };
		for (String[] c : cases) {
			Activity step1 = step1(c[0]);
			assertEquals(c[1], title(box()));
			confirm(box());
			// Confirming the box must leave no started screen behind.
			assertNull(shadowOf(step1).getNextStartedActivity());
		}
	}

	@Test
	public void aReplyOfMoreEntriesThanAskedForGivesTheFirst() throws Exception {
		XMLFeedHandler handler = new XMLFeedHandler(new String[] { "returnCode" }, "ForgetPassword", 1, 1);
		// The reply holds two ForgetPassword elements, returnCode 0 and then -1. Row 0 of the
		// results must hold the first one.
		String xml = "<r><ForgetPassword><returnCode>0</returnCode></ForgetPassword><ForgetPassword><returnCode>-1</returnCode></ForgetPassword></r>";
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		assertEquals("0", handler.getResults()[0][0]);
	}

	@Test
	public void withoutNetworkStep1ShowsTheCheckPhoneBoxNotTheLastStep2() throws Exception {
		Activity step1 = passed("91234567");
		// started takes the step 2 intent off the queue. The null check below therefore proves
		// that no new screen was started.
		started(step1);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, pressing reset again must show a box instead of repeating the
		// earlier step 2.
		shadowOf(cm).setActiveNetworkInfo(null);
		step1.findViewById(R.id.reset_password).performClick();
		assertEquals("Number not found", title(box()));
		assertNull(shadowOf(step1).getNextStartedActivity());
	}

	@Test
	public void aMatchSendsANewPasswordByEmailThatLogsInFromStep3() throws Exception {
		Activity step2 = step2("91234567");
		assertEquals("91234567", text(step2, R.id.phone_no_txt));
		assertEquals("HKID number", text(step2, R.id.id_card));
		// Picks RadioButton02. After it, step 3 shows the email wording.
		step2.findViewById(R.id.RadioButton02).performClick();
		submit(step2, "A1234563", 1980, 1, 1);
		// The display reads day-month-year with a trailing space.
		assertEquals("1-1-1980 ", text(step2, R.id.dateDisplay));
		Activity step3 = step3(step2, "91234567");
		assertEquals(step3.getString(R.string.receive_mark_email), text(step3, R.id.term));
		step3.findViewById(R.id.submit_btn).performClick();
		Intent toLogin = started(step3);
		assertEquals("true", toLogin.getStringExtra("is_logout"));
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		// The stored password has changed, and the new one logs in to NewsFeed.
		assertFalse(password.equals(user.get("password")));
		assertEquals(NewsFeed.class.getName(), logIn("91234567", user.get("password")).getComponent().getClassName());
	}

	@Test
	public void withoutEmailOnlySmsIsOfferedAndAMismatchShowsTheFailBox() throws Exception {
		Activity step2 = step2("92345678");
		// Without an email on record the channel choice is hidden and SMS is the only channel.
		assertFalse(step2.findViewById(R.id.RadioGroup01).isShown());
		assertEquals("SMS", text(step2, R.id.receive_channel_txt));
		assertEquals(step2.getString(R.string.reset_remark_no_email), text(step2, R.id.message));
		// The 6 March birth date does not match and gives "Login failed". The retry with 5 March
		// matches and reaches step 3.
		submit(step2, "B2345674", 1985, 3, 6);
		assertEquals("Login failed", title(box()));
		confirm(box());
		submit(step2, "B2345674", 1985, 3, 5);
		assertEquals(step2.getString(R.string.receive_mark_sms), text(step3(step2, "92345678"), R.id.term));
	}

	@Test
	public void theIdLabelsFollowTheDocumentType() throws Exception {
		// These users carry other document types, which relabel the id field. The staff type also
		// relabels the date as the joining date.
		assertEquals("Passport number", text(step2("93456789"), R.id.id_card));
		Activity staff = step2("94567890");
		assertEquals("Staff ID", text(staff, R.id.id_card));
		assertEquals("Date joined", text(staff, R.id.birthday));
		assertEquals("Staff ID number", ((TextView) staff.findViewById(R.id.id_card_txt)).getHint().toString());
	}

	@Test
	public void eachStepsMenuOpensContactTermsAndLoginAndSwitchesLanguageKeepingItsData() throws Exception {
		Activity step1 = passed("92345678");
		Activity step2 = next(step1);
		// Step 3 is opened directly with the phone and channel extras it reads.
		Activity step3 = open(ResetPassword_step3.class, new Intent().putExtra("phone_no", "92345678").putExtra("receive_channel", "sms"));
		Class<?>[] pages = { Contact.class, Terms.class, Login.class };
		for (Activity step : new Activity[] { step1, step2, step3 })
			for (int i = 0; i < 3; i++) {
				// Maps i to menu items 1, 3 and 4 for Contact, Terms and Login. Item 2 is the
				// language switch used below.
				shadowOf(step).clickMenuItem(i == 0 ? 1 : i + 2);
				assertEquals(pages[i].getName(), started(step).getComponent().getClassName());
			}
		// Switching the language restarts the step with the same data. Step 1 goes to Chinese, and
		// step 2 then switches back to English.
		shadowOf(step1).clickMenuItem(2);
		Activity chinese1 = next(step1);
		assertEquals("忘記密碼", text(chinese1, R.id.title));
		assertEquals("92345678", text(chinese1, R.id.phone_no_txt));
		shadowOf(step2).clickMenuItem(2);
		Activity english2 = next(step2);
		assertEquals("Reset Password", text(english2, R.id.title));
		assertEquals("92345678", text(english2, R.id.phone_no_txt));
		assertEquals("SMS", text(english2, R.id.receive_channel_txt));
		shadowOf(step3).clickMenuItem(2);
		assertEquals("新密碼已以短訊發送到你的手機，請以新密碼登入。", text(next(step3), R.id.term));
	}

	@Test
	public void step3sSubmitClearsTheResetStepsBehindLogin() {
		Activity step3 = open(ResetPassword_step3.class, new Intent().putExtra("phone_no", "92345678").putExtra("receive_channel", "sms"));
		step3.findViewById(R.id.submit_btn).performClick();
		int flags = started(step3).getFlags();
		// Only the two task bits are compared, so Login becomes the only screen of a new task.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, flags & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** step 2 whose request, once broken is set, reaches a page the server does not have */
	public static class BrokenStep2 extends ResetPassword_step2 {
		/**
		 * False by default, so the first submit reaches the real page.
		 */
		boolean broken;

		@Override
		public void connect_https_xml(String url) throws IOException {
			// Only when broken is set is the page name swapped in the URL. replace changes every
			// occurrence.
			super.connect_https_xml(broken ? url.replace("retrievepassword.php", "missing.php") : url);
		}
	}

	@Test
	public void anErrorPageAfterAMismatchShowsTheNoDataBoxNotTheLastOne() throws Exception {
		server();
		BrokenStep2 step2 = open(BrokenStep2.class, new Intent().putExtra("phone_no", "92345678").putExtra("customer_email", "").putExtra("doc_type", "1"));
		submit(step2, "B2345674", 1985, 3, 6);
		assertEquals("Login failed", title(box()));
		confirm(box());
		// Set between the two submits so that the mismatch is answered normally and only the retry
		// fails.
		step2.broken = true;
		submit(step2, "B2345674", 1985, 3, 5);
		// box waits for a dialog that is showing. The confirmed "Login failed" box no longer is,
		// so this reads the new one.
		assertEquals("No data", title(box()));
	}
}
