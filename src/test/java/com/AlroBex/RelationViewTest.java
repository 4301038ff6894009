/*
 * Tests the relation view reached through menu button 7: a two-step pass-code check, then
 * RelationView with a chart and a rating table of contacts, and its settings screen. The server
 * writes each pass code to standard output, so System.out is teed into a buffer before every test
 * and passCode reads the newest code from it. The helpers chain together: fromTheMenu, then after,
 * then enter, then shown. validated runs the whole path for tests that only need the finished
 * view. Screens' own @Before resets the store before readTheLog runs.
 */
package com.AlroBex;

import static com.AlroBex.Screens.box;
import static com.AlroBex.Screens.confirm;
import static com.AlroBex.Screens.logIn;
import static com.AlroBex.Screens.menuReady;
import static com.AlroBex.Screens.next;
import static com.AlroBex.Screens.open;
import static com.AlroBex.Screens.started;
import static com.AlroBex.Screens.title;
import static com.AlroBex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.AlroBex.RelationViewValidation.relation_view_validation_step1;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RelationViewTest extends Screens {
	/**
	 * Holds everything printed during one test. It is never cleared, so later codes simply follow
	 * earlier ones.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	/**
	 * The original System.out, kept so that restore can put it back.
	 */
	private PrintStream console;

	/** the stand-in "sends" pass codes by writing them to its log */
	@Before
	public void readTheLog() throws Exception {
		console = System.out;
		// FilterOutputStream routes array writes through write(int), so overriding only that
		// method catches every byte. Each byte still reaches the console before it is copied into
		// log. The stream is created with autoflush set to true.
		System.setOut(new PrintStream(new FilterOutputStream(console) {
			public void write(int b) throws IOException {
				super.write(b);
				log.write(b);
			}
		}, true));
	}

	@After
	public void restore() {
		// Without this, later tests would keep writing through the tee into this test's buffer.
		System.setOut(console);
	}

	private String passCode() {
		// Scans the whole log and keeps the last match. For example, a log with "pass code: 1234"
		// and then "pass code: 5678" gives "5678". The result is null if no code was printed.
		Matcher sent = Pattern.compile("pass code: (\\d+)").matcher(log.toString());
		String code = null;
		while (sent.find())
			code = sent.group(1);
		return code;
	}

	/** the screen the given one starts, once it has started one */
	private static Activity after(Activity from) throws Exception {
		// peekNextStartedActivity leaves the intent queued, so next can still take it and open
		// that screen.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	/** logs in and presses menu button 7 */
	private static Activity fromTheMenu(String phone, String password) throws Exception {
		logIn(phone, password);
		// Settings is built directly after logIn, because only its menu bar is needed.
		Settings settings = open(Settings.class, new Intent());
		menuReady();
		// What this button opens depends on the user: the first validation step, or for a prepaid
		// number a box shown on that screen.
		settings.findViewById(R.id.menu_btn_7).performClick();
		return next(settings);
	}

	private static void enter(Activity step2, String code) {
		((EditText) step2.findViewById(R.id.pass_no_txt)).setText(code);
		step2.findViewById(R.id.next_step_btn).performClick();
	}

	/** RelationView once its reply is shown */
	private static Activity shown(Activity view) throws Exception {
		// The view counts as shown once containerBody has any child. validated relies on this for
		// a user without records as well.
		waitFor(() -> ((ViewGroup) view.findViewById(R.id.containerBody)).getChildCount() > 0);
		return view;
	}

	private Activity validated(String phone, String password) throws Exception {
		// The full path: menu, then step 1, then its next button, then step 2 with the newest
		// code, and finally RelationView.
		Activity step1 = after(fromTheMenu(phone, password));
		step1.findViewById(R.id.next_step_btn).performClick();
		Activity step2 = after(step1);
		enter(step2, passCode());
		return shown(after(step2));
	}

	private static TableLayout table(Activity view) {
		return (TableLayout) view.findViewById(R.id.rating_table);
	}

	private static String phone(TableLayout table, int row) {
		// The first cell of each table row holds the contact's phone number.
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(0)).getText().toString();
	}

	@Test
	public void theFirstVisitAsksForAPassCodeAndOnlyTheLastOneMadeOpensTheView() throws Exception {
		Activity step1 = after(fromTheMenu("91234567", "123456"));
		assertTrue(step1 instanceof relation_view_validation_step1);
		step1.findViewById(R.id.next_step_btn).performClick();
		Activity step2 = after(step1);
		String first = passCode();

		// first + "9" is always one digit longer than the code that was sent, so it cannot match.
		enter(step2, first + "9");
		assertEquals("Wrong pass code", title(box()));
		confirm(box());
		// Regenerating prints a new code to the log, and passCode then returns it.
		step2.findViewById(R.id.regenerate_session_btn).performClick();
		assertEquals("New pass code", title(box()));
		confirm(box());
		String second = passCode();
		// If the new code happens to have the same digits, the old one is still valid, so the
		// check that it is refused is skipped.
		if (!first.equals(second)) {
			enter(step2, first);
			assertEquals("Wrong pass code", title(box()));
			confirm(box());
		}
		enter(step2, second);
		Activity view = shown(after(step2));
		assertTrue(view instanceof RelationView);
		// With the default settings the table shows five entries.
		assertEquals(5, table(view).getChildCount());
	}

	@Test
	public void theChartAndStarsShowTheBestContactsByTotalScore() throws Exception {
		Activity view = validated("91234567", "123456");
		ViewGroup chart = (ViewGroup) view.findViewById(R.id.containerBody);
		assertTrue(chart.getChildAt(0) instanceof GraphicalView);
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.empty_title).getVisibility());
		TableLayout table = table(view);
		// The phone numbers are expected in descending order of total score.
		String[] best = { "61234567", "92345678", "62345678", "93456789", "64567890" };
		for (int i = 0; i < best.length; i++)
			assertEquals(best[i], phone(table, i));
		// 51 points: two full stars, a half and two empty
		ViewGroup stars = (ViewGroup) ((TableRow) table.getChildAt(2)).getChildAt(1);
		// Each star ImageView is matched by the drawable resource it was created from.
		int[] expected = { R.drawable.star_full, R.drawable.star_full, R.drawable.star_half, R.drawable.star_empty, R.drawable.star_empty };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aUserWithoutRecordsSeesTheEmptyTitle() throws Exception {
		Activity view = validated("94567890", "456789");
		// With no records the table is empty, the chart container is hidden and the empty title is
		// shown instead.
		assertEquals(0, table(view).getChildCount());
		assertEquals(View.GONE, view.findViewById(R.id.containerBody).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.empty_title).getVisibility());
	}

	@Test
	public void aPrepaidUserGetsThePrepaidBoxWhichClosesTheView() throws Exception {
		// The prepaid box appears on the screen the menu opened, and confirming it finishes that
		// screen without starting a validation step.
		Activity view = fromTheMenu("93456789", "345678");
		assertEquals("Prepaid number", title(box()));
		confirm(box());
		assertTrue(view.isFinishing());
		assertEquals(null, shadowOf(view).getNextStartedActivity());
	}

	@Test
	public void theSettingsChangeTheScoreTypeAndTheNumberOfEntries() throws Exception {
		Activity view = validated("91234567", "123456");
		view.findViewById(R.id.header_view_btn).performClick();
		Activity settings = next(view);
		assertTrue(((RadioButton) settings.findViewById(R.id.RadioGroup_type_all)).isChecked());
		// The defaults are the "all" type and a seek bar reading of 50%.
		assertEquals("50%", ((TextView) settings.findViewById(R.id.duration_value)).getText().toString());

		settings.findViewById(R.id.RadioGroup_type_duration).performClick();
		settings.findViewById(R.id.RadioGroup_entries_value_10).performClick();
		((SeekBar) settings.findViewById(R.id.duration_seekbar)).setProgress(80);
		assertEquals(false, ((RadioButton) settings.findViewById(R.id.RadioGroup_type_all)).isChecked());
		settings.findViewById(R.id.update_btn).performClick();
		assertEquals("Settings saved", title(box()));
		confirm(box());

		// The update starts RelationView again. Only six rows come back although ten were asked
		// for, and 64567890 moves up because the order now follows talk time.
		Activity updated = shown(next(settings));
		String[] byTalkTime = { "61234567", "92345678", "64567890", "62345678", "93456789", "66789012" };
		assertEquals(byTalkTime.length, table(updated).getChildCount());
		for (int i = 0; i < byTalkTime.length; i++)
			assertEquals(byTalkTime[i], phone(table(updated), i));
		updated.findViewById(R.id.header_view_btn).performClick();
		Activity saved = next(updated);
		// Reopening the settings shows the saved choices rather than the defaults.
		assertTrue(((RadioButton) saved.findViewById(R.id.RadioGroup_type_duration)).isChecked());
		assertTrue(((RadioButton) saved.findViewById(R.id.RadioGroup_entries_value_10)).isChecked());
		assertEquals("80%", ((TextView) saved.findViewById(R.id.duration_value)).getText().toString());
	}

	/** RelationView started as the only screen of a new task */
	private static void assertAlone(Intent view) {
		assertEquals(RelationView.class.getName(), view.getComponent().getClassName());
		// Only the two task bits are compared, so other flags may also be set. For example,
		// NEW_TASK|CLEAR_TASK|SINGLE_TOP still passes.
		int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(task, view.getFlags() & task);
	}

	@Test
	public void theSettingsBackAndUpdateReopenTheViewAsTheOnlyScreen() throws Exception {
		// Opened without a login. started takes each intent off the queue, so every assertion sees
		// the one just made by the back button, the system back or update.
		relation_view_settings settings = open(relation_view_settings.class, new Intent());
		settings.findViewById(R.id.back_btn).performClick();
		assertAlone(started(settings));
		settings.onBackPressed();
		assertAlone(started(settings));
		settings.findViewById(R.id.update_btn).performClick();
		confirm(box());
		assertAlone(started(settings));
	}
}
