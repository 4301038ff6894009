/*
 * Shows the terms page from bundled HTML assets in a WebView with JavaScript and zoom controls
 * enabled, choosing the Chinese or English asset folder from the language value. The menu button
 * uses the shared listener, and the back button finishes this screen.
 */
package com.AlroBex;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

public class Terms extends BaseActivity
{
	private WebView cs_WebSite;
	Button back_btn;
	
	protected static final String TAG = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);        
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.terms);
        
        inner_menu_create();
        
        TextView titlebar = (TextView)findViewById(R.id.title);
        titlebar.setText(R.string.terms);
        
        cs_WebSite = (WebView)findViewById(R.id.cs_WebSite);   	
    	cs_WebSite.getSettings().setJavaScriptEnabled(true);
    	cs_WebSite.getSettings().setBuiltInZoomControls(true);		//加入縮放的按鈕
    	cs_WebSite.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	cs_WebSite.setBackgroundColor(Color.TRANSPARENT);
    	
    	// A language string starting with the Chinese label loads the Chinese page; anything else
    	// loads the English one.
    	if(language.startsWith("中文"))
    	{
    		cs_WebSite.loadUrl("file:///android_asset/ch/Terms/terms.html");
    	}
    	else
    	{
    		cs_WebSite.loadUrl("file:///android_asset/en/Terms/terms.html");
    	}
        
        Button b1= (Button)findViewById(R.id.menu_btn);
        b1.setOnClickListener(men_btn_onClick);
                
        back_btn = (Button)findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener()
		{
        	public void onClick(View button){
        		finish();
    		}
    	});                
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
	    super.dispatchTouchEvent(ev);
	    // Views get the event first, but the value returned comes from detector.
	    return detector.onTouchEvent(ev);
	}	
}
