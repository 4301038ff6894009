/*
 * Lets the user write a text post, optionally with emoticon tags, send it to a web API and react
 * to the reply. onPostButtonClicked starts thread_task. do_in_background runs create_post, which
 * sends the editor text and the stored session token as a form and passes the reply body to
 * examineJSONFile. post_event picks a dialog from the status_code that parsing left behind;
 * status_code is the state these steps share, and an empty value means no usable reply. The
 * emoticon keypad and the soft keyboard take turns on screen, tracked by is_emotion_view.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

public class CreatePost extends BaseActivity {
	
	/**
	 * True while the emoticon keypad is shown in place of the soft keyboard; it starts false to
	 * match emo_keypad being hidden in onCreate.
	 */
	Boolean is_emotion_view = false;
	RelativeLayout emo_keypad;
	EditText post_feed;
	String session_token;
    
    /**
     * Status code from the last parsed reply, compared as a string in post_event; result holds the
     * reply's "result" field.
     */
    String status_code = "";
    String result = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.create_post);
    	
    	TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.create_post);
    	
    	DatabaseSelect();
    	// Read once, after DatabaseSelect, when the screen is created; create_post sends this
    	// value with every post.
    	session_token = login_mapping.get("session_token");
    	
    	post_feed = (EditText)findViewById(R.id.post_txt);
    	emo_keypad = (RelativeLayout)findViewById(R.id.emo_keypad);
    	emo_keypad.setVisibility(View.GONE);
    	
        Button header_view_btn = (Button) findViewById(R.id.header_view_btn);
        header_view_btn.setVisibility(View.GONE);
    	
    	inner_menu_create();
	}
	
	/**
	 * The event is dispatched normally first, but the value returned is the one from detector, not
	 * the one from the view hierarchy.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		
		return detector.onTouchEvent(ev);
    }
	
	public void do_in_background() {
		// Cleared before each request so a code from an earlier attempt cannot reach post_event;
		// if create_post throws, the empty value makes post_event show the timeout dialog.
		status_code = "";
	    try {
			create_post();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: a reply whose status_code is "-304" skips the first three checks and leads to
	 * RepeatFail_Dialog("frequently"), while a code not listed here, such as "-999", falls through
	 * to PostFailBox.
	 */
	public void post_event() {
		dialog_close();
		
		// Only a post that went through clears the text; a failed one keeps it to try again.
		if(status_code.equals("0")) {
			post_feed.setText("");
	    	PostSuccessBox();
	    } else if(status_code.equals("")){
	    	LoginFail_Dialog("timeout");
	    }else if(status_code.equals("-701")) {
	    	RepeatFail_Dialog("duplicate");
	    } else if(status_code.equals("-304")) {
	    	RepeatFail_Dialog("frequently");
	    } else if((status_code.equals("-100"))||(status_code.equals("-202"))) {
	    	SessionFailBox();
	    } else if((status_code.equals("-301"))||(status_code.equals("-303"))) {
	    	PrivacyFailBox();
	    } else {
	    	PostFailBox();
	    }
	}
	
	/**
	 * Sends two form fields, so a post of "hi" with token t goes out as
	 * message=hi&session_token=t.
	 */
	public void create_post() throws IOException {
		HttpPost httppost = new HttpPost("https://api.alrobex.example/api/writePost.html");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("message", post_feed.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("session_token", session_token));
        
        HttpClient httpclient = getNewHttpClient();
    	try {
			// "UTF8" is the charset used to encode the fields; if it were rejected, the exception
			// is only printed and the request is sent without this body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	// An IOException from execute or from reading the reply escapes to the caller before
    	// examineJSONFile runs. status_code is then left empty.
    	HttpResponse response = httpclient.execute(httppost);
    	BufferedReader in = new BufferedReader(new InputStreamReader(
			  response.getEntity().getContent()));
	    // Lines are joined without separators, so a reply spread over several lines reaches
	    // examineJSONFile as one line.
	    StringBuffer sb = new StringBuffer("");
	    String line = "";
	    while((line = in.readLine()) != null) {
			sb.append(line);
	    }
	    in.close();
	    String return_code = sb.toString();
	    
	    examineJSONFile(return_code);
	}
	
	/**
	 * Parses each line as its own JSON object, so with several lines the last one's values win.
	 * Example: {"result":"ok","status_code":"0"} sets result to "ok" and status_code to "0". A
	 * body that is not JSON is ignored and leaves both fields as they were.
	 */
	public void examineJSONFile(String return_code) {
		try{
			BufferedReader in = new BufferedReader(new StringReader(return_code));
			
			String line = "";
		    while((line = in.readLine()) != null){
		    	
		    	JSONObject jsonObject = new JSONObject(line);
		    	// If "result" is missing, getString throws before status_code is assigned. The
		    	// exception is swallowed, so status_code stays empty, as do_in_background left it.
		    	result = jsonObject.getString("result");
		    	status_code = jsonObject.getString("status_code");
		    }
	    } catch (Exception e){
	    	
	    }
	}
	
	/**
	 * The button only starts thread_task; the request itself is made in create_post through
	 * do_in_background.
	 */
	public void onPostButtonClicked(View v) {
		thread_task();
    }
	
	public void onAddEmoButtonClicked(View v) {
		// When the keypad opens, the soft keyboard is hidden first so the two do not share the
		// screen.
		if (!is_emotion_view) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(post_feed.getWindowToken(),0); 
			
			emo_keypad.setVisibility(View.VISIBLE);
		} else {
			emo_keypad.setVisibility(View.GONE);
			
			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			mgr.showSoftInput(post_feed, InputMethodManager.SHOW_IMPLICIT);
			// The cursor goes to the end so typing continues after the existing text.
			post_feed.setSelection(post_feed.getText().length());
		}
		// Flips the flag after either branch, so the next click takes the other branch.
		is_emotion_view = !is_emotion_view?true:false;
	}
	
	public void onEmoButtonClicked(View v) {
		// Each button appends its tag to the end of the text wherever the cursor is, e.g. "hi"
		// plus button 3 becomes "hi[em:3:]". Replacing the whole text moves the cursor, which is
		// why it is put back at the end below.
		switch (v.getId()){
		case R.id.emo_btn_1:
			String text_1 = post_feed.getText().toString();
		    text_1 += "[em:1:]";
		 	post_feed.setText(text_1);
		 	break;
		case R.id.emo_btn_2:
			String text_2 = post_feed.getText().toString();
		    text_2 += "[em:2:]";
		    post_feed.setText(text_2);
		    break;
		case R.id.emo_btn_3:
			String text_3 = post_feed.getText().toString();
		    text_3 += "[em:3:]";
		 	post_feed.setText(text_3);
		 	break;
		case R.id.emo_btn_4:
			String text_4 = post_feed.getText().toString();
		    text_4 += "[em:4:]";
		 	post_feed.setText(text_4);
		 	break;
		case R.id.emo_btn_5:
			String text_5 = post_feed.getText().toString();
		    text_5 += "[em:5:]";
		 	post_feed.setText(text_5);
		 	break;
		case R.id.emo_btn_6:
			String text_6 = post_feed.getText().toString();
		    text_6 += "[em:6:]";
		 	post_feed.setText(text_6);
		 	break;
		case R.id.emo_btn_7:
			String text_7 = post_feed.getText().toString();
		    text_7 += "[em:7:]";
		 	post_feed.setText(text_7);
		 	break;
		case R.id.emo_btn_8:
			String text_8 = post_feed.getText().toString();
		    text_8 += "[em:8:]";
		 	post_feed.setText(text_8);
		 	break;
		case R.id.emo_btn_9:
			String text_9 = post_feed.getText().toString();
		    text_9 += "[em:9:]";
		 	post_feed.setText(text_9);
		 	break;
		case R.id.emo_btn_10:
			String text_10 = post_feed.getText().toString();
		    text_10 += "[em:10:]";
		 	post_feed.setText(text_10);
		 	break;
		case R.id.emo_btn_11:
			String text_11 = post_feed.getText().toString();
		    text_11 += "[em:11:]";
		 	post_feed.setText(text_11);
		 	break;
		case R.id.emo_btn_12:
			String text_12 = post_feed.getText().toString();
		    text_12 += "[em:12:]";
		 	post_feed.setText(text_12);
		 	break;
		case R.id.emo_btn_13:
			String text_13 = post_feed.getText().toString();
		    text_13 += "[em:13:]";
		 	post_feed.setText(text_13);
		 	break;
		case R.id.emo_btn_14:
			String text_14 = post_feed.getText().toString();
		    text_14 += "[em:14:]";
		 	post_feed.setText(text_14);
		 	break;
		case R.id.emo_btn_15:
			String text_15 = post_feed.getText().toString();
		    text_15 += "[em:15:]";
		 	post_feed.setText(text_15);
		 	break;
		case R.id.emo_btn_16:
			String text_16 = post_feed.getText().toString();
		    text_16 += "[em:16:]";
		 	post_feed.setText(text_16);
		 	break;
		case R.id.emo_btn_17:
			String text_17 = post_feed.getText().toString();
		    text_17 += "[em:17:]";
		 	post_feed.setText(text_17);
		 	break;
		case R.id.emo_btn_18:
			String text_18 = post_feed.getText().toString();
		    text_18 += "[em:18:]";
		 	post_feed.setText(text_18);
		 	break;
		case R.id.emo_btn_19:
			String text_19 = post_feed.getText().toString();
		    text_19 += "[em:19:]";
		 	post_feed.setText(text_19);
		 	break;
		case R.id.emo_btn_20:
			String text_20 = post_feed.getText().toString();
		    text_20 += "[em:20:]";
		 	post_feed.setText(text_20);
		 	break;
		case R.id.emo_btn_21:
			String text_21 = post_feed.getText().toString();
		    text_21 += "[em:21:]";
		 	post_feed.setText(text_21);
		 	break;
		case R.id.emo_btn_22:
			String text_22 = post_feed.getText().toString();
		    text_22 += "[em:22:]";
		 	post_feed.setText(text_22);
		 	break;
		case R.id.emo_btn_23:
			String text_23 = post_feed.getText().toString();
		    text_23 += "[em:23:]";
		 	post_feed.setText(text_23);
		 	break;
		case R.id.emo_btn_24:
			String text_24 = post_feed.getText().toString();
		    text_24 += "[em:24:]";
		 	post_feed.setText(text_24);
		 	break;
		case R.id.emo_btn_25:
			String text_25 = post_feed.getText().toString();
		    text_25 += "[em:25:]";
		 	post_feed.setText(text_25);
		 	break;
		case R.id.emo_btn_26:
			String text_26 = post_feed.getText().toString();
		    text_26 += "[em:26:]";
		 	post_feed.setText(text_26);
		 	break;
		case R.id.emo_btn_27:
			String text_27 = post_feed.getText().toString();
		    text_27 += "[em:27:]";
		 	post_feed.setText(text_27);
		 	break;
		case R.id.emo_btn_28:
			String text_28 = post_feed.getText().toString();
		    text_28 += "[em:28:]";
		 	post_feed.setText(text_28);
		 	break;
		case R.id.emo_btn_29:
			String text_29 = post_feed.getText().toString();
		    text_29 += "[em:29:]";
		 	post_feed.setText(text_29);
		 	break;
		case R.id.emo_btn_30:
			String text_30 = post_feed.getText().toString();
		    text_30 += "[em:30:]";
		 	post_feed.setText(text_30);
		}
		// After a tag is added the keypad closes and the soft keyboard returns, with the cursor
		// after the new tag.
		emo_keypad.setVisibility(View.GONE);
		InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		mgr.showSoftInput(post_feed, InputMethodManager.SHOW_IMPLICIT);
		post_feed.setSelection(post_feed.getText().length());
	}
	
	/**
	 * is_back is set true before the dialog is shown, so confirming a successful post takes the
	 * user back to PostFeed.
	 */
	public void PostSuccessBox() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
 		
		builder.setTitle(R.string.post_success_title);
 		builder.setMessage(R.string.post_success_message);
        
        PostAction logout_action = new PostAction();
        builder.setNegativeButton(R.string.Confirm, logout_action);
        
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        is_back = true;
      	dialog.show();
	}
	
	public void PostFailBox() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
 		
		builder.setTitle(R.string.post_fail_title);
 		builder.setMessage(R.string.post_fail_message);
        
        PostAction logout_action = new PostAction();
        builder.setNegativeButton(R.string.Confirm, logout_action);
        
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        // False keeps the user on this screen after confirming, with the unsent text still in the
        // editor.
        is_back = false;
      	dialog.show();
	}
	
	/**
	 * Used by both result dialogs; whether a click leaves the screen depends on is_back when the
	 * click happens.
	 */
	public class PostAction implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which){
			// -2 is DialogInterface.BUTTON_NEGATIVE, the only button these dialogs set.
			if (which == -2) {
				dialog.dismiss();
				
				if(is_back) {
		    		Intent intent_main = new Intent(m_Context, PostFeed.class);
					// CLEAR_TASK with NEW_TASK starts PostFeed in a fresh task, removing this
					// screen and the ones before it from the back stack.
					intent_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
					m_Context.startActivity(intent_main);
				}
			}
		}
	}
	
	/**
	 * Back opens PostFeed in a new cleared task instead of finishing this screen;
	 * super.onBackPressed is not called.
	 */
	public void onBackPressed(){
		Intent intent_main = new Intent(m_Context, PostFeed.class);
		intent_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
		m_Context.startActivity(intent_main);
	}
}
