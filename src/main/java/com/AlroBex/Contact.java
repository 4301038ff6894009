/*
 * Shows the contact page under the inner-page header with its title set, and passes every touch to
 * the shared gesture detector after normal dispatch.
 */
package com.AlroBex;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

/**
 * Contact page: the phone, fax and e-mail of customer service, behind a header with a back button.
 */
public class Contact extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView, which it would follow too late to take effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact);

		inner_menu_create();

		TextView titlebar = (TextView)findViewById(R.id.title);
		titlebar.setText(R.string.contact);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		super.dispatchTouchEvent(ev);
		// Normal dispatch runs first, but the detector's answer is what this method returns.
		return detector.onTouchEvent(ev);
	}
}
