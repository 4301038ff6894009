/*
 * Asks the server to generate a pass code for the stored session token, then opens validation step
 * two once a non-empty return code comes back. DatabaseSelect runs first in onCreate so
 * login_mapping can supply session_token. The next button calls thread_task. do_in_background
 * sends the request with a language code taken from the device locale. post_event either moves on
 * or shows the no-data box, and always closes the dialog. Both the on-screen back button and the
 * system back key open the news feed.
 */
package com.AlroBex.RelationViewValidation;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;
import com.AlroBex.NewsFeed;
import com.AlroBex.R;

import java.io.IOException;
import java.util.Locale;

public class relation_view_validation_step1 extends BaseActivity {
	
	String session_token;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.relation_view_validation_step1);
		
		DatabaseSelect();
		session_token  = login_mapping.get("session_token");
		
		// Change title
		TextView title_txt  = (TextView) findViewById(R.id.title);
		title_txt.setText(R.string.relation_view_step_1_title);
		
		// next step
		Button next_step_btn = (Button) findViewById(R.id.next_step_btn);
		next_step_btn.setOnClickListener(next_step_btn_onClick);
		
		// back button on click
		Button back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(back_btn_onClick);
        
        inner_menu_create();
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// The parent still dispatches the event to the views, but the value returned is the
		// gesture detector's, not the views'.
		return detector.onTouchEvent(ev);
	}
	
	// Generate pass code on click
	public View.OnClickListener next_step_btn_onClick =  new View.OnClickListener(){
    	
    	public void onClick(View v) {
			thread_task();
			
    	}
    	
    };
        
	public void do_in_background() {
		try {
			String lang_choice;
			// A display language whose name starts with the Chinese name sends zh_hk; any other,
			// e.g. English or French, sends en.
			if(Locale.getDefault().getDisplayLanguage().startsWith("中文")){
				lang_choice = "zh_hk";
			}else{
				lang_choice = "en";
			}
			
			// generate pass code
			connect_https("https://portal.example/api/generatepasscode.html?session_token="+session_token+"&lang="+lang_choice);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void post_event() {
		
		// An empty return_code means no reply, so the user stays on this screen and sees the
		// no-data box instead of step two.
		if(!return_code.equals("")){
			Intent intent_main = new Intent(this, relation_view_validation_step2.class);
	        startActivity(intent_main);
		}else{
			NoInternetBox("no_data");
		}
		
		dialog_close();
	}
	
	private View.OnClickListener back_btn_onClick =  new View.OnClickListener(){
    	
    	public void onClick(View v) {
    		Intent intent_main = new Intent(relation_view_validation_step1.this, NewsFeed.class);
            startActivity(intent_main);
    	}
    	
    };

    public boolean onTouchEvent(MotionEvent event) {
    	return false;
	}
    
    @Override 
    public void onBackPressed()
	    {
		    Intent intent_main = new Intent(this, NewsFeed.class);
	        startActivity(intent_main);
	    }
    
}
