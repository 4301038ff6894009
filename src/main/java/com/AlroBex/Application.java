/*
 * Main-menu screen that hands off to two other apps. Each click handler launches its app when the
 * package is installed, and otherwise opens that package's store page through a market: URI. The
 * handlers are public and take a View, the signature that a layout's onClick attribute needs.
 */
package com.AlroBex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

public class Application extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.application);
		/**
		 * Main Menu Title Setting
		 */
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.menu_name_8);
		/**
		 * BaseActivity Methods
		 * Only One Menu(Main Menu)
		 */
		menu_create();
		/**
		 * Hide the Inner Menu button
		 */
		Button header_view_btn = (Button) findViewById(R.id.header_view_btn);
		header_view_btn.setVisibility(View.GONE);
	}

	/**
	 * Override for BaseActivity (dispatchTouchEvent)
	 * Passes touch events on to the gesture detector after normal dispatch
	 */
	@Override
	public boolean dispatchTouchEvent (MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// Touch handling reports whatever the gesture detector returns and drops the result of
		// normal dispatch.
		return detector.onTouchEvent(ev);
	}
	public void csapp_onClick(View v)
	{
		// When installed, the package's launcher intent is started; otherwise the store listing
		// for the same package name is viewed.
		boolean app_installed = appInstalledOrNot("com.ChinaMobile");
		if(app_installed){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			Intent mIntent = getPackageManager().getLaunchIntentForPackage("com.ChinaMobile");  
			mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(mIntent);
		}
		else{
			String url = "market://details?id=com.ChinaMobile";  
	        Intent i = new Intent(Intent.ACTION_VIEW);  
	        i.setData(Uri.parse(url));  
	        startActivity(i);  
		}
	}
	public void sync_onClick(View v)
	{
		// Same flow as csapp_onClick, applied to a second package.
		boolean app_installed = appInstalledOrNot("com.cmhk.misync");
		if(app_installed){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			Intent mIntent = getPackageManager().getLaunchIntentForPackage("com.cmhk.misync");  
			mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(mIntent);
		}
		else{
			String url = "market://details?id=com.cmhk.misync";  
	        Intent i = new Intent(Intent.ACTION_VIEW);  
	        i.setData(Uri.parse(url));  
	        startActivity(i);  
		}
	}
	
	/**
	 * Any NameNotFoundException means the package is absent. GET_ACTIVITIES only adds detail to
	 * the returned info, which is discarded.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
