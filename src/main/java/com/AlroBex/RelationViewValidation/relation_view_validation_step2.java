/*
 * Lets the user enter the pass code from step one and either validate it or ask the server for a
 * new one. The field status is set by whichever button was pressed, before thread_task. It steers
 * both do_in_background (which request to send) and post_event (what success means).
 * examineJSONFile stores status_code and result from the JSON reply. With status_code 0, status
 * next opens the relation view and status regenerate shows a confirmation dialog; any other code
 * shows the failure box.
 */
package com.AlroBex.RelationViewValidation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;
import com.AlroBex.R;
import com.AlroBex.RelationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class relation_view_validation_step2 extends BaseActivity {
	
	String[][] xmldata;
	String pass_code, session_token;
	/**
	 * Defaults to next, so the validate path is taken unless the regenerate button has changed it.
	 */
	String status = "next";
	String status_code, result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.relation_view_validation_step2);
		
		DatabaseSelect();
		session_token  = login_mapping.get("session_token");
		
		// Change title
		TextView title_txt  = (TextView) findViewById(R.id.title);
		title_txt.setText(R.string.relation_view_step_2_title);
		
		// next step
		Button next_step_btn = (Button) findViewById(R.id.next_step_btn);
		next_step_btn.setOnClickListener(next_step_btn_onClick);
		
		// regenerate pass code
		Button regenerate_session_btn = (Button) findViewById(R.id.regenerate_session_btn);
		regenerate_session_btn.setOnClickListener(regenerate_session_btn_onClick);
		
		// menu
		Button menu_btn = (Button) findViewById(R.id.menu_btn);
		menu_btn.setOnClickListener(men_btn_onClick);
		
		// back button on click
		Button back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(back_btn_onClick);
		
        inner_menu_create();
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}
	
	
	// Validate pass code on click
	public View.OnClickListener next_step_btn_onClick =  new View.OnClickListener(){
    	
    	public void onClick(View v) {
    		
    		// Reset on every press, because an earlier regenerate press would otherwise leave
    		// status at regenerate.
    		status = "next";
		
			TextView pass_code_txt  = (TextView) findViewById(R.id.pass_no_txt);
			// Read at click time, so whatever is typed in the field just before the press is what
			// gets sent.
			pass_code = pass_code_txt.getText().toString();
			if (isNetworkAvailable()){
				thread_task();
	        }else{
	        	NoInternetBox();
			}
			
    	}
    	
    };
    
    // Regenerate pass code on click
	public View.OnClickListener regenerate_session_btn_onClick =  new View.OnClickListener(){
    	
    	public void onClick(View v) {
    		
    		status = "regenerate";
		
			if (isNetworkAvailable()){
				thread_task();
	        }else{
	        	NoInternetBox();
			}
			
    	}
    	
    };
    
	public void do_in_background() {
		try {
			if(status.equals("next")){
				// The pass code is URL-encoded as UTF-8 so spaces or symbols typed into it are
				// escaped in the query string; the session token is appended as it is.
				connect_https("https://portal.example/api/validatePasscode.html?session_token="+session_token+"&code="+URLEncoder.encode(pass_code, "UTF-8"));
			}else{
				String lang_choice;
				// Same locale rule as step one: a display language starting with the Chinese name
				// gives zh_hk, anything else gives en.
				if(Locale.getDefault().getDisplayLanguage().startsWith("中文")){
					lang_choice = "zh_hk";
				}else{
					lang_choice = "en";
				}
				
				// regenerate pass code
				connect_https("https://portal.example/api/generatepasscode.html?session_token="+session_token+"&lang="+lang_choice);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void post_event() {
		
		if(!return_code.equals("")){
			
			// status_code comes from examineJSONFile; only the string 0 counts as success, so e.g.
			// 1 shows the code failure dialog.
			if(status_code.equals("0")){
				
				if(status.equals("next")){
					
					// Next step
					Intent intent_main = new Intent(this, RelationView.class);
					startActivityForResult(intent_main, 1);
					
				}else{
					Regenerate_Code_Dialog();
				}
				
				
			}else{
				
	        	LoginFailBox();
	        	
	        }
			
		}else{
			NoInternetBox("no_data");
		}
		
		dialog_close();
	}
	
	public void Regenerate_Code_Dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.regenerate_code);
		builder.setMessage(R.string.regenerate_code_message);
		
		RegenerateAction data_action = new RegenerateAction();
		builder.setNegativeButton(R.string.Cancel, data_action);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void examineJSONFile(String response)
    { 
		try{
			BufferedReader in = new BufferedReader(new StringReader(response));
			String sTemp;
			
			// Each line of the reply is parsed as its own JSON object, so with several lines the
			// last one's status_code and result win; a line that fails to parse ends the loop and
			// keeps the values from earlier lines.
			while ((sTemp = in.readLine()) != null) {
				JSONObject jsonObject = new JSONObject(sTemp);
				status_code = jsonObject.getString("status_code");
				result = jsonObject.getString("result");
			}
   		}catch (Exception e) {

   		}
    }
	
    public void LoginFailBox(){
    	
    		// Built on m_Context rather than this, unlike Regenerate_Code_Dialog.
    		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
    		
			builder.setTitle(R.string.code_fail_title);
			builder.setMessage(R.string.code_fail_message);
			
			LoginFailAction logout_action = new LoginFailAction();
			builder.setNegativeButton(R.string.Cancel, logout_action);

			AlertDialog dialog = builder.create();
			dialog.show();
    }
    
    public class RegenerateAction implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int button) {
			// -2 is the value of DialogInterface.BUTTON_NEGATIVE, the Cancel button set in
			// Regenerate_Code_Dialog.
			if(button == -2){
				dialog_close();
			}
		}
	}
    
    public class LoginFailAction implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int button) {
			// Same check for the Cancel button of LoginFailBox.
			if(button == -2){
				dialog_close();
			}
		}
	}
    
    private View.OnClickListener back_btn_onClick =  new View.OnClickListener(){
    	
    	public void onClick(View v) {
    		
    		// finish returns to the previous activity on the stack instead of starting a new one
    		// as step one does.
    		finish();
    	}
    	
    };

    public boolean onTouchEvent(MotionEvent event) {
    	return false;
	}
    
    @Override 
    public void onBackPressed()
        {		
	        finish();
        }
    
}
