/*
 * Shows one picture at a time in a WebView, with buttons that step forward and back through a
 * list, wrapping at both ends, and one that opens the comment screen for the current picture. The
 * id, title and image lists and the start position arrive as intent extras and are used as
 * parallel lists indexed by position. Each step rebuilds a small HTML page around the escaped
 * image address and loads it with the app assets as its base.
 */
package com.AlroBex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

import java.util.ArrayList;

public class AlbumsPicture extends BaseActivity
{
	Button btn_back,btn_forward,btn_comment;
	TextView pic_title;
	ArrayList<String> id;
	ArrayList<String> title;
	ArrayList<String> image;
	int position;
	WebView wev_WebSite;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_pic);
		/**
		 * Create Inner Menu
		 * Function is implemented in BaseActivity(function name : inner_menu_create)
		 */
		inner_menu_create();
		/**
		 * Get Bundle Variable from other Class
		 */
		bul_Extra = getIntent().getExtras();
		if(bul_Extra != null) {
			id = bul_Extra.getStringArrayList("id");
			title = bul_Extra.getStringArrayList("title");
			image = bul_Extra.getStringArrayList("image");
			position = bul_Extra.getInt("position");
		}
		
		// The inner menu is created, but its header button is hidden on this screen.
		Button header_view_btn = (Button) findViewById(R.id.header_view_btn);
		header_view_btn.setVisibility(View.GONE);
		pic_title = (TextView) findViewById(R.id.title_bar);
		// The first title is shown even if it is empty; only the step buttons hide the bar for an
		// empty title.
		pic_title.setText(title.get(position));
		
		/**
		 * Forward, Back, Comment Button on Click Methods
		 */
		btn_forward = (Button) findViewById(R.id.btn_forward);
		btn_forward.setOnClickListener(btn_forward_onClick);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(btn_back_onClick);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(btn_comment_onClick);
		/**
		 * Show the current picture in the web view
		 */
		wev_WebSite = (WebView) findViewById(R.id.user_pic);
		// Overview mode with a wide viewport scales the page to the screen width, and the built-in
		// zoom controls let the picture be enlarged.
		wev_WebSite.getSettings().setLoadWithOverviewMode(true);
		wev_WebSite.getSettings().setUseWideViewPort(true);
		wev_WebSite.getSettings().setBuiltInZoomControls(true);
		wev_WebSite.getSettings().setJavaScriptEnabled(true);
		wev_WebSite.setBackgroundColor(Color.BLACK);
		// htmlEncode escapes the address so that quotes in it cannot end the src attribute. The
		// asset base URL resolves relative addresses against the app's assets.
		wev_WebSite.loadDataWithBaseURL("file:///android_asset/", "<html><body><table width=\"100%\" height=\"100%\"><tr><td align=\"center\" valign=\"center\"><img src=\""+TextUtils.htmlEncode(image.get(position))+"\" width=\"100%\"/></td></tr></table></body></html>", "text/html", "utf-8", null);
	}
	private View.OnClickListener btn_forward_onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Stepping past the last picture wraps to the first: with 3 pictures, position 2 goes
			// to 0. The bound is id.size(), so title and image must be at least that long.
			if(position+1>= id.size())
			{
				position = 0;
			}
			else
			{
				position++;
			}
			// An empty title hides the bar with INVISIBLE, which keeps its space so the layout
			// does not shift.
			if(title.get(position).equals(""))
			{
				pic_title.setVisibility(View.INVISIBLE);
			}
			else
			{
				pic_title.setVisibility(View.VISIBLE);
				pic_title.setText(title.get(position));
			}
			wev_WebSite.loadDataWithBaseURL("file:///android_asset/", "<html><body><table width=\"100%\" height=\"100%\"><tr><td align=\"center\" valign=\"center\"><img src=\""+TextUtils.htmlEncode(image.get(position))+"\" width=\"100%\"/></td></tr></table></body></html>", "text/html", "utf-8", null);
		}
	};
	private View.OnClickListener btn_back_onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Stepping before the first picture wraps to the last: with 3 pictures, position 0
			// goes to 2.
			if(position-1<0)
			{
				position = id.size()-1;
			}
			else
			{
				position--;
			}
			if(title.get(position).equals(""))
			{
				pic_title.setVisibility(View.INVISIBLE);
			}
			else
			{
				pic_title.setVisibility(View.VISIBLE);
				pic_title.setText(title.get(position));
			}
			wev_WebSite.loadDataWithBaseURL("file:///android_asset/", "<html><body><table width=\"100%\" height=\"100%\"><tr><td align=\"center\" valign=\"center\"><img src=\""+TextUtils.htmlEncode(image.get(position))+"\" width=\"100%\"/></td></tr></table></body></html>", "text/html", "utf-8", null);
		}
	};
	private View.OnClickListener btn_comment_onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent_main = new Intent(AlbumsPicture.this,AlbumsDetails.class);
			// The comment screen receives the id of the picture now shown.
			intent_main.putExtra("pic_id", id.get(position));
			startActivityForResult(intent_main, 1);
		}
	};
	
	/**
	 * Override for BaseActivity (dispatchTouchEvent)
	 * Passes touch events on to the gesture detector after normal dispatch
	 */
	@Override
	public boolean dispatchTouchEvent (MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// The gesture detector's result, not that of normal dispatch, is what this method returns.
		return detector.onTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
