/*
 * Lets the user write a comment on one album picture and send it to a server, then reports the
 * outcome in a dialog. onCreate reads pic_id from the intent extras and the session token from
 * login_mapping after DatabaseSelect. create_post sends the form and hands the response body to
 * examineJSONFile, which stores result and status_code in fields; post_event later reads
 * status_code to pick a dialog. The emotion keypad and the soft keyboard take turns on screen, and
 * emotion buttons append tags to the text. The success dialog sets is_back, which PostAction
 * checks before opening AlbumsDetails for the same pic_id.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReplyAlbum extends BaseActivity{
	
	EditText post_feed;
	RelativeLayout emo_keypad; 
	
	/**
	 * Tracks whether the emotion keypad is showing; onAddEmoButtonClicked flips it on every click.
	 */
	Boolean is_emotion_view = false;
	
	/**
	 * Filled from the server's JSON by examineJSONFile; both start empty so that a post with no
	 * parsed reply is recognisable.
	 */
	String result = "";
	String status_code = "";
	
	String session_token;
	/**
	 * Id of the picture being commented on, taken from the "pic_id" extra; it stays null when the
	 * activity is started without extras.
	 */
	String pic_id;
	
	public void onCreate(Bundle savedInstanceState) 
	{ 
        super.onCreate(savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.reply_album);
		
		Bundle bul_Extra = getIntent().getExtras();
		if(bul_Extra != null )
		{
			pic_id = bul_Extra.getString("pic_id");
		}
		
		// load stored login data and session token.
		DatabaseSelect();
		// Must run after DatabaseSelect, which loads login_mapping; the token is later sent with
		// every post.
		session_token = login_mapping.get("session_token");
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.reply_album);
		
		// reply input field.
		post_feed = (EditText) findViewById(R.id.post_txt);
		
		// emotion keypad, hidden at start.
        emo_keypad = (RelativeLayout) findViewById(R.id.emo_keypad);
        emo_keypad.setVisibility(View.GONE);
        
        inner_menu_create();
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev){
    	
      // The event still goes through normal dispatch so the views receive it, but the value
      // returned is detector's result, not the views'.
      super.dispatchTouchEvent(ev);
      return detector.onTouchEvent(ev);
    }
	
	/**
	 * Any IOException from the request is only printed, so status_code keeps whatever value it had
	 * before, which is empty on a first attempt.
	 */
	public void do_in_background(){
		
		try {
			create_post();
		} catch (IOException e) {
					
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The input is cleared before the outcome is known, so it is emptied on failure as well. An
	 * empty status_code, meaning nothing was parsed, is shown as a timeout; "0" is success, and
	 * each listed negative code gets its own dialog. Any other value falls through to PostFailBox.
	 */
	public void post_event(){
		
	    dialog_close();
		post_feed.setText("");
		Log.v("status_code" ,"status_code "+ status_code);
		if(status_code.equals("0"))
			PostSuccessBox();
		else if(status_code.equals(""))
			LoginFail_Dialog("timeout");
		else if(status_code.equals("-701"))
			RepeatFail_Dialog("duplicate");
		else if(status_code.equals("-304"))
			RepeatFail_Dialog("frequently");
		else if(status_code.equals("-100") || 
			    status_code.equals("-202")){
			
			SessionFailBox();
		}
	else if (status_code.equals("-301") || 
					 status_code.equals("-303"))
			PrivacyFailBox();
		else
			PostFailBox();
	}
	
	public void create_post() throws IOException{
		
		HttpPost httppost = new HttpPost("https://social.example/api/albumquery.html");
		
		// The 2 is only an initial capacity; the list grows to hold the four fields.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("comment",post_feed.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("session_token",session_token));
		nameValuePairs.add(new BasicNameValuePair("id",pic_id));
		nameValuePairs.add(new BasicNameValuePair("type","comment"));
		
		HttpClient client = getNewHttpClient();
		
		try {
			// If UTF-8 were rejected the request would go out with no body; the catch only prints
			// the error.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		HttpResponse response = client.execute(httppost);
		BufferedReader in = new BufferedReader (new InputStreamReader(response.getEntity().getContent()));
		
		// Read JSON File
		StringBuffer sb = new StringBuffer("");
		String line = "";
		
		// Lines are joined with no separator, so a reply such as
		// {"result":"ok",\n"status_code":"0"} becomes one line, and examineJSONFile then parses it
		// as a single object.
		while ((line = in.readLine()) != null) 
		{
			sb.append(line);
		}
		in.close();
		
		// Let's see what we can get from JSON File.
		String return_code = sb.toString();
		examineJSONFile(return_code);
	}
	
	/**
	 * Each line is parsed as a complete JSON object, and later lines overwrite earlier values. The
	 * catch is empty, so an unparsable body, or one missing either key, leaves the fields
	 * unchanged or only partly updated. Here an empty body makes zero passes through the loop.
	 */
	public void examineJSONFile(String result){
		
		try{
			
		    BufferedReader in = new BufferedReader (new StringReader(result));
		    String line = "";

		    while ((line = in.readLine()) != null){

		    	JSONObject jsonObject = new JSONObject(line);
				// The qualified name is needed because the parameter named result hides the field.
				ReplyAlbum.this.result = jsonObject.getString("result");
				ReplyAlbum.this.status_code = jsonObject.getString("status_code");
		    }

		}catch(Exception e){

		}
	}

	
	public void onPostButtonClicked(View view) {

		thread_task();
    }
	
    /**
     * Showing the keypad first hides the soft keyboard so the two do not overlap. Hiding the
     * keypad asks for the keyboard again and puts the cursor at the end of the text.
     */
    public void onAddEmoButtonClicked(View view) {	

		if (!is_emotion_view)
		{			
			// close soft keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  			imm.hideSoftInputFromWindow (post_feed.getWindowToken(), 0);			
			
			emo_keypad.setVisibility(View.VISIBLE);
		}
		else
		{
			emo_keypad.setVisibility(View.GONE);
			
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(post_feed, InputMethodManager.SHOW_IMPLICIT);
            post_feed.setSelection(post_feed.getText().length());
		}		
		// Flips the flag after either branch, so clicks alternate between the two branches.
		is_emotion_view = is_emotion_view ? false : true;
	
    }
 
    /**
     * Each of the thirty buttons appends its tag at the end of the current text, whatever the
     * cursor position. For example, "nice" plus button 3 becomes "nice[em:3:]". An id not in the
     * switch changes no text but still hides the keypad and shows the keyboard.
     */
    public void onEmoButtonClicked(View view) {

		String content = "";
		
		switch(view.getId()){
		
			case R.id.emo_btn_1:{
				content = post_feed.getText().toString();
				content += "[em:1:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_2:{
				content = post_feed.getText().toString();
				content += "[em:2:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_3:{
				content = post_feed.getText().toString();
				content += "[em:3:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_4:{
				content = post_feed.getText().toString();
				content += "[em:4:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_5:{
				content = post_feed.getText().toString();
				content += "[em:5:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_6:{
				content = post_feed.getText().toString();
				content += "[em:6:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_7:{
				content = post_feed.getText().toString();
				content += "[em:7:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_8:{
				content = post_feed.getText().toString();
				content += "[em:8:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_9:{
				content = post_feed.getText().toString();
				content += "[em:9:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_10:{
				content = post_feed.getText().toString();
				content += "[em:10:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_11:{
				content = post_feed.getText().toString();
				content += "[em:11:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_12:{
				content = post_feed.getText().toString();
				content += "[em:12:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_13:{
				content = post_feed.getText().toString();
				content += "[em:13:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_14:{
				content = post_feed.getText().toString();
				content += "[em:14:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_15:{
				content = post_feed.getText().toString();
				content += "[em:15:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_16:{
				content = post_feed.getText().toString();
				content += "[em:16:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_17:{
				content = post_feed.getText().toString();
				content += "[em:17:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_18:{
				content = post_feed.getText().toString();
				content += "[em:18:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_19:{
				content = post_feed.getText().toString();
				content += "[em:19:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_20:{
				content = post_feed.getText().toString();
				content += "[em:20:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_21:{
				content = post_feed.getText().toString();
				content += "[em:21:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_22:{
				content = post_feed.getText().toString();
				content += "[em:22:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_23:{
				content = post_feed.getText().toString();
				content += "[em:23:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_24:{
				content = post_feed.getText().toString();
				content += "[em:24:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_25:{
				content = post_feed.getText().toString();
				content += "[em:25:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_26:{
				content = post_feed.getText().toString();
				content += "[em:26:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_27:{
				content = post_feed.getText().toString();
				content += "[em:27:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_28:{
				content = post_feed.getText().toString();
				content += "[em:28:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_29:{
				content = post_feed.getText().toString();
				content += "[em:29:]";
				post_feed.setText(content);
				break;
			}
			
			case R.id.emo_btn_30:{
				content = post_feed.getText().toString();
				content += "[em:30:]";
				post_feed.setText(content);
				break;
			}
			
		}
		
		// is_emotion_view is not reset here, so after a pick it still reads true, and the next
		// add-emotion click takes the branch that hides the keypad and shows the keyboard.
		emo_keypad.setVisibility(View.GONE);
		
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(post_feed, InputMethodManager.SHOW_IMPLICIT);
        // setText leaves the cursor at the start, so it is moved to the end to let typing continue
        // after the tag.
        post_feed.setSelection(post_feed.getText().length());
    }
	
	public void PostSuccessBox(){
    	
    	  AlertDialog.Builder builder = new AlertDialog.Builder (m_Context);
    	  builder.setTitle(R.string.post_success_title);
    	  builder.setMessage(R.string.post_success_message);
    	  
    	  PostAction logout_action = new PostAction();
    	  builder.setNegativeButton(R.string.Confirm, logout_action);
    	  AlertDialog dialog = builder.create();
    	  // Set before show so that PostAction, run when the button is pressed, returns to the
    	  // album details only after a success.
    	  is_back = true;
    	  dialog.show();
    }
    
    public void PostFailBox(){
    	
    	  AlertDialog.Builder builder = new AlertDialog.Builder (m_Context);
    	  builder.setTitle(R.string.post_fail_title);
    	  builder.setMessage(R.string.post_fail_message);
    	  
    	  PostAction logout_action = new PostAction();
    	  builder.setNegativeButton(R.string.Confirm, logout_action);
    	  AlertDialog dialog = builder.create();
    	  // Uses the same PostAction as the success dialog, but with is_back false, so confirming
    	  // only dismisses the dialog and the user stays on this screen.
    	  is_back = false;
    	  dialog.show();
    }
    
    /**
     * Handles the buttons of both result dialogs. Only the negative button, which
     * setNegativeButton registers and which DialogInterface.BUTTON2 denotes, is acted on.
     */
    public class PostAction implements android.content.DialogInterface.OnClickListener{

    	public void onClick(DialogInterface dialog, int which){

    		switch(which){

    		case DialogInterface.BUTTON2 :{
    			 
    			   dialog.dismiss();		   
    				
    			   if (is_back)
    			   {
    				  Intent intent_main = new Intent(m_Context , AlbumsDetails.class);
    				  intent_main.putExtra("pic_id", pic_id);
    				  // Asks for the current task to be cleared and the details screen to open
    				  // with no transition, carrying the same pic_id back.
    				  intent_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	              m_Context.startActivity(intent_main);
    	           }
    			   
    			   break;
    	           }	
    		}	
    	}
    }
    
    @Override
    public void onBackPressed() { 
    	
    	this.finish();
    }

}
