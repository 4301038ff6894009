/*
 * Checks SplashScreen's hand-over to Login. With no input, nothing has started after 1 s but Login
 * has after 5.5 s, so the splash's wait must fall between those times. A touch-down starts Login
 * within 0.5 s. The timings rest on real sleeps.
 */
package com.AlroBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashHandsOverToLoginAfterItsWait() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Thread.sleep(1000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		Thread.sleep(4500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aTouchEndsTheSplashAtOnce() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The arguments are the down time, event time, action, x, y and meta state: a single
		// ACTION_DOWN at (0, 0).
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
	}
}
