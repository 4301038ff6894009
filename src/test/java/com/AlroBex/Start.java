package com.AlroBex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric: the manifest's launcher activity, then the screen it hands
 * over to, printing each screen and the texts it shows, with the server stand-in running. Run by
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Screens.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.AlroBex");
		Activity screen = show(launch);
		Intent next = null;
		// Robolectric records started activities on the shadow instead of launching them, so the
		// next screen is read from there; if none comes, only the first screen is printed.
		for (int waited = 0; next == null && waited < 10000; waited += 100) {
			Thread.sleep(100);
			next = shadowOf(screen).getNextStartedActivity();
		}
		if (next != null)
			show(next);
	}

	private Activity show(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the decor view holds the
		// content before print walks it.
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("Screen: " + type.getSimpleName());
		print(screen.getWindow().getDecorView());
		return screen;
	}

	private void print(View view) {
		// An invisible or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text shows its hint in brackets, so an empty field with the hint Password
			// prints [Password]; with no hint this gives "[null]", which is dropped.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			if (!shown.equals("[null]"))
				System.out.println("  " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
