/*
 * Signs a user in. onCreate logs out first when the "is_logout" extra is "true", then goes
 * straight to NewsFeed if a session token is already stored. The login button takes the phone
 * number and password and starts the background task, and do_in_background posts them with the
 * device's Android id. examineJSONFile reads the JSON reply and, on success, saves the returned
 * session and user fields to the local table. post_event then chooses NewsFeed or a failure dialog
 * by status_code.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.AlroBex.Base.BaseActivity;
import com.AlroBex.ResetPassword.ResetPassword_step1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Login extends BaseActivity{
	EditText username;
	EditText password;
	
	String session_token;
	String sns_user_id;
	String user_id;
	String user_name;
	String user_type;
	
	String user_phone;
	String user_password;
	
	/**
	 * Starts empty and is reset before each attempt; it stays empty when the request or the first
	 * parse fails, and post_event shows that as a timeout.
	 */
	String status_code = "";
	String result;
	String is_logout = "false";
	
	@Override  

	public void onCreate(Bundle savedInstanceState) {                     
	   super.onCreate(savedInstanceState);
	   
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   setContentView(R.layout.login);
	   
	   Bundle bul_Extra = getIntent().getExtras();
	   if(bul_Extra!=null)
		   is_logout = bul_Extra.getString("is_logout", "false");
	   if(is_logout.equals("true")){
		   Logout();
	   }	   	   
	   
	   // DatabaseSelect runs after the optional Logout call, so the token check below reads the
	   // stored state that follows it.
	   DatabaseSelect();
	   
	   // A non-empty stored token counts as a live session: NewsFeed opens without asking for the
	   // phone number and password, and this screen stays beneath it.
	   if(!login_mapping.get("session_token").equals("")){
  		  	Intent intent_main = new Intent(Login.this, NewsFeed.class);
  		  	startActivityForResult(intent_main, 1);
	   }
	   
	   username = (EditText)findViewById(R.id.username);
	   password = (EditText)findViewById(R.id.password);  
	   // The password field accepts digits only and is shown masked.
	   password.setInputType(InputType.TYPE_CLASS_NUMBER);
	   password.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
	
	public void onLoginButtonClicked(View view) {
		if(isNetworkAvailable()){
		   user_phone = username.getText().toString();
		   user_password = password.getText().toString();
		   // Clearing the code first means a failed request reads as a timeout rather than reusing
		   // the result of the last attempt.
		   status_code = "";
	
		   thread_task();
		}
		else
			NoInternetBox();
	}

	@Override
	public void do_in_background(){ //long task，connect web
    	// ANDROID_ID is a per-device value from Settings.Secure, sent as device_id with the login.
    	String android_id = Secure.getString(getBaseContext().getContentResolver(),
                Secure.ANDROID_ID); 
		try {				
			// The login fields go in the POST body, so the password stays out of the address.
			HttpPost httppost = new HttpPost("https://portal.mobile-service.example/api/login.html");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("username", user_phone));
			nameValuePairs.add(new BasicNameValuePair("password", user_password));
			nameValuePairs.add(new BasicNameValuePair("device_id", android_id));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// The whole reply body is read as UTF-8 text and handed to examineJSONFile.
			examineJSONFile(EntityUtils.toString(getNewHttpClient().execute(httppost).getEntity(), "UTF-8"));
		} catch (IOException e) {
			// On an IOException nothing is parsed, and status_code stays empty.
			e.printStackTrace();
		}	
	}
	
	@Override
	public void post_event(){ //update the events here
		Log.v("login","login " + status_code);
		if(status_code.equals(""))
			LoginFail_Dialog("timeout");
		else{
			// -203 gets the not-registered dialog, any other non-zero code gets the plain login
			// failure, and "0" opens NewsFeed.
			if(status_code.equals("-203")){
				No_Register_Dialog();
			}
			else if(!status_code.equals("0")){
				LoginFail_Dialog("login_fail");
			}
			else{
		  		Intent intent_main = new Intent(Login.this, NewsFeed.class);
		  		startActivityForResult(intent_main, 1);
			}
		}
	}
	
	@Override
	public void examineJSONFile(String response){
			
		   try{
			BufferedReader in = new BufferedReader(new StringReader(response));
    		String line;
     		while ((line = in.readLine()) != null){
     			JSONObject jsonObject = new JSONObject(line);
     			
     			// result is read before status_code, so a line without result throws while
     			// status_code is still empty, which leads to the timeout dialog.
     			result = jsonObject.getString("result");
     			status_code = jsonObject.getString("status_code");      			
     			// Only a "0" reply must carry user_info; each getString throws if its key is
     			// missing, and the catch below skips the rest of the reply.
     			if(status_code.equals("0")){
     				JSONObject user_info = jsonObject.getJSONObject("user_info");

     				session_token = user_info.getString("session_token");     				
     				sns_user_id = user_info.getString("sns_user_id");
     				user_id = user_info.getString("user_id");
     				user_name = user_info.getString("user_name");
     				user_type = user_info.getString("user_type");
     				
     	        	Log.v("output", "output result " + result);
     	        	Log.v("output", "output status_code " + status_code);
     	        	Log.v("output", "output sns_user_id " + sns_user_id); 
     	        	Log.v("output", "output user_id " + user_id); 
     	        	Log.v("output", "output user_name " + user_name); 
     	        	Log.v("output", "output user_type " + user_type); 
     	        	     	        	
     				// Stores the typed phone number and password together with the fields the
     				// server returned.
     				DatabaseUpdate(user_phone, user_password, session_token, sns_user_id, user_id, user_name, user_type);

     			}
     		}     		     		
		} catch (Exception e) {           
		}
	}
	
	/**
	 * The update has no where clause, so every row of table_name gets these values; nothing is
	 * inserted, so a table with no rows stays empty.
	 */
	void DatabaseUpdate(String user_phone, String password, String session_token, String sns_user_id, String user_id, String user_name, String user_type){		
    	db = helper.getWritableDatabase(); 

    	ContentValues cv = new ContentValues();
    	cv.put("user_phone", user_phone);
    	cv.put("password", password);
    	cv.put("session_token", session_token);
    	cv.put("sns_user_id", sns_user_id);
    	cv.put("user_id", user_id);
    	cv.put("user_name", user_name);
    	cv.put("user_type", user_type);
    	
    	db.update(table_name, cv, null, null);
	}
		
	@Override
	public void onBackPressed() {  
		// Back sends the user to the home screen instead of returning to the previous screen.
		Intent intent_home = new Intent(Intent.ACTION_MAIN);
		intent_home.addCategory(Intent.CATEGORY_HOME);
		intent_home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent_home);
	}
	
	/**
	 * Returns false and does nothing, so touches that reach the activity are not handled here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    //do nothing
	    return false;
	}  
    
	public void detail_onClick(View v)
	{
		Intent intent_main = new Intent(m_Context, ResetPassword_step1.class);
		startActivity(intent_main);
	}
	
	//pop no register notice
    public void No_Register_Dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
		builder.setTitle(R.string.no_register);  
		builder.setMessage(R.string.no_register_message);  		
		NoRegisterAction data_action = new NoRegisterAction();
		builder.setNegativeButton(R.string.Confirm, data_action);		

		AlertDialog dialog= builder.create();  	
		dialog.show();
    }
	
    public class NoRegisterAction implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// -2 is DialogInterface.BUTTON_NEGATIVE, the Confirm button set in No_Register_Dialog.
			if(which==-2){
				dialog_close();
				Intent intent = new Intent();
			      intent.setAction(Intent.ACTION_VIEW);
			      intent.addCategory(Intent.CATEGORY_BROWSABLE);
			      // The ACTION_VIEW intent with the browsable category opens the site's login page
			      // in a browser.
			      intent.setData(Uri.parse("https://portal.mobile-service.example/site/login.html"));
			      startActivity(intent);
			}
		}
    }
	
}
