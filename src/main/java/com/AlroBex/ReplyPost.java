/*
 * Lets the user write a reply to the post named by the "post_id" extra, add emoticon tags from an
 * on-screen panel, and send the reply as a UTF-8 form POST together with the stored session token.
 * do_in_background resets status_code and runs create_post, which reads the whole response into
 * one string and passes it to examineJSONFile; that method stores the parsed "result" and
 * "status_code" in fields. post_event then closes the progress dialog and turns status_code into
 * one of several dialogs. status_code, result and is_back are state shared between these steps and
 * the dialog listener. A confirmed success dialog returns to PostDetails, while a confirmed
 * generic-failure dialog only closes.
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

public class ReplyPost extends BaseActivity
{
	/**
	 * Text field whose content is sent as the "message" form field; the emoticon buttons append
	 * their tags to it.
	 */
	EditText post_feed;
	RelativeLayout emo_keypad;
	String post_id;
	/**
	 * True while the emoticon panel is shown instead of the soft keyboard; onAddEmoButtonClicked
	 * flips it at the end of each call.
	 */
	Boolean is_emotion_view = false;
	/**
	 * The empty string means no code was parsed, and post_event treats that as a timeout.
	 */
	String status_code = "";
	String result = "";
	
	String session_token;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);      
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reply_post);
        
        // If the intent has no extras, post_id stays null and is still sent and passed on to
        // PostDetails as it is.
        Bundle bul_Extra = this.getIntent().getExtras();
        if (bul_Extra != null)
	    {
        	post_id = bul_Extra.getString("post_id");
	    }	
        
        DatabaseSelect();	    
        // Read once here and reused by every create_post call made while this activity lives.
        session_token = login_mapping.get("session_token");
	    
        TextView titlebar = (TextView)findViewById(R.id.title);
        titlebar.setText("Post Feed");
        
        post_feed = (EditText)findViewById(R.id.post_txt);
        emo_keypad = (RelativeLayout)findViewById(R.id.emo_keypad);
        // Hidden at start, matching the initial is_emotion_view value of false.
        emo_keypad.setVisibility(View.GONE);
        
        inner_menu_create();
        
	    Button header_view_btn = (Button)findViewById(R.id.header_view_btn);
	    header_view_btn.setVisibility(View.GONE);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
	    super.dispatchTouchEvent(ev);
	    // Views get the event first, but the value returned comes from detector, not from the
	    // normal dispatch.
	    return detector.onTouchEvent(ev);
	}
	
	public void do_in_background()
    {
    	// Reset before each attempt, so an IOException from create_post leaves it empty and
    	// post_event shows the timeout dialog rather than a stale code.
    	status_code = "";
    	try 
    	{
    		create_post();
		} 
    	catch (IOException e) 
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * Maps status_code to a dialog; only a reply that went through clears the text field.
	 */
	public void post_event()
    {
    	dialog_close();
    	
    	Log.v("status_code","status_code "+status_code);
    	
    	// "0" is success: the field is cleared before the success dialog, whose confirm then
    	// leaves this screen.
    	if(status_code.equals("0"))
    	{    		
    		post_feed.setText("");
    		PostSuccessBox();
    	}
    	else if (status_code.equals("")) 
    	{
    		// Empty means the request threw, the response could not be parsed, or it had no
    		// status_code key.
    		LoginFail_Dialog("timeout");
		} 
    	else if(status_code.equals("-701"))
    	{    		    		
    		// -701 and -304 share RepeatFail_Dialog and differ only by the key passed in.
    		RepeatFail_Dialog("duplicate");
    	}
    	else if(status_code.equals("-304"))
    	{    		    		
    		RepeatFail_Dialog("frequently");
    	}
    	else if(status_code.equals("-100") || status_code.equals("-202"))
    	{
    		// -100 and -202 both show the session-failure dialog.
    		SessionFailBox();    		
    	}
    	else if(status_code.equals("-301") || status_code.equals("-303"))
    	{
    		PrivacyFailBox();    		
    	}
    	else
    	{
    		// Any other value, including codes not listed above, falls back to the generic failure
    		// dialog.
    		PostFailBox();
    	}    	
    }
	
	public void create_post() throws IOException
    {
		// Form fields sent: message (the current text), session_token and post_id.
		HttpPost httppost = new HttpPost("https://api.feed-service.example/api/replyPost.html");
		
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("message", post_feed.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("session_token", session_token));
		nameValuePairs.add(new BasicNameValuePair("post_id", post_id));

		HttpClient client = getNewHttpClient();
		
  		try
  		{
  			// If the encoding were rejected, the trace is printed and the request still runs with
  			// no body.
  			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF8"));
  		} 
  		catch (UnsupportedEncodingException e) 
  		{
  			e.printStackTrace();
  		}
  		// An IOException from execute or from reading the body propagates to do_in_background.
  		HttpResponse response = client.execute(httppost);
  	
  		BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

  		StringBuffer sb = new StringBuffer("");
  		String line = "";
  	
  		// readLine drops line breaks, so a response like {"a":1}\n{"b":2} arrives here as the
  		// single string {"a":1}{"b":2}.
  		while ((line = in.readLine()) != null)
  		{
  			sb.append(line);
  		}
  	
  		in.close();
  	
  		String return_code = sb.toString();
  		examineJSONFile(return_code);
    }
	
	public void examineJSONFile(String response)
	{
	    // Parses the response one line at a time; each line must be a complete JSON object. For
	    // {"result":"ok","status_code":"0"} result becomes "ok" and status_code becomes "0". Any
	    // failure (bad JSON, missing "result") is caught silently, leaving status_code as it was.
	    String readLine = null;
	    try
	    {
	    	BufferedReader bufReader = new BufferedReader(  new StringReader(response) ); 
	        while( (readLine = bufReader.readLine()) != null )
	        {
	        	JSONObject jsonObject = new JSONObject(readLine);
	            // If "result" exists but "status_code" is missing, result is updated while
	            // status_code stays empty, as do_in_background left it.
	            result = jsonObject.getString("result");
	            status_code = jsonObject.getString("status_code");             
	        }              
	    }
	    catch (Exception ex) 
	    {
	    }
	}
    
	public void onPostButtonClicked(View view)
    {        
	    thread_task();      		
    }
	
	public void onAddEmoButtonClicked(View view)
    {        
		// Showing the panel hides the soft keyboard; hiding it brings the keyboard back and puts
		// the cursor at the end of the text.
		if(!is_emotion_view)
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(post_feed.getWindowToken(), 0);
			
	        emo_keypad.setVisibility(View.VISIBLE);
		}
		else
		{			
			emo_keypad.setVisibility(View.GONE);
			
			InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(post_feed, InputMethodManager.SHOW_IMPLICIT);
			post_feed.setSelection(post_feed.getText().length());
		}
		
		is_emotion_view = !is_emotion_view;		
    }
    
    /**
     * Appends the tag "[em:N:]", where N is the number in the button's id from 1 to 30, to the end
     * of the text. For example, "hi" plus button 3 gives "hi[em:3:]". An unmatched id appends
     * nothing, but the panel is still hidden.
     */
    public void onEmoButtonClicked(View view)
    {        
    	String content = "";
		
    	switch(view.getId())
		{
        	case R.id.emo_btn_1:
        		content = post_feed.getText().toString();
        		content += "[em:1:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_2:
        		content = post_feed.getText().toString();
        		content += "[em:2:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_3:
        		content = post_feed.getText().toString();
        		content += "[em:3:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_4:
        		content = post_feed.getText().toString();
        		content += "[em:4:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_5:
        		content = post_feed.getText().toString();
        		content += "[em:5:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_6:
        		content = post_feed.getText().toString();
        		content += "[em:6:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_7:
        		content = post_feed.getText().toString();
        		content += "[em:7:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_8:
        		content = post_feed.getText().toString();
        		content += "[em:8:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_9:
        		content = post_feed.getText().toString();
        		content += "[em:9:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_10:
        		content = post_feed.getText().toString();
        		content += "[em:10:]";
        		post_feed.setText(content);
        		break;
        		
        	case R.id.emo_btn_11:
        		content = post_feed.getText().toString();
        		content += "[em:11:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_12:
        		content = post_feed.getText().toString();
        		content += "[em:12:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_13:
        		content = post_feed.getText().toString();
        		content += "[em:13:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_14:
        		content = post_feed.getText().toString();
        		content += "[em:14:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_15:
        		content = post_feed.getText().toString();
        		content += "[em:15:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_16:
        		content = post_feed.getText().toString();
        		content += "[em:16:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_17:
        		content = post_feed.getText().toString();
        		content += "[em:17:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_18:
        		content = post_feed.getText().toString();
        		content += "[em:18:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_19:
        		content = post_feed.getText().toString();
        		content += "[em:19:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_20:
        		content = post_feed.getText().toString();
        		content += "[em:20:]";
        		post_feed.setText(content);
        		break;
        		
        	case R.id.emo_btn_21:
        		content = post_feed.getText().toString();
        		content += "[em:21:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_22:
        		content = post_feed.getText().toString();
        		content += "[em:22:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_23:
        		content = post_feed.getText().toString();
        		content += "[em:23:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_24:
        		content = post_feed.getText().toString();
        		content += "[em:24:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_25:
        		content = post_feed.getText().toString();
        		content += "[em:25:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_26:
        		content = post_feed.getText().toString();
        		content += "[em:26:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_27:
        		content = post_feed.getText().toString();
        		content += "[em:27:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_28:
        		content = post_feed.getText().toString();
        		content += "[em:28:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_29:
        		content = post_feed.getText().toString();
        		content += "[em:29:]";
        		post_feed.setText(content);
        		break;
        	case R.id.emo_btn_30:
        		content = post_feed.getText().toString();
        		content += "[em:30:]";
        		post_feed.setText(content);
        		break;
		}
    	
    	emo_keypad.setVisibility(View.GONE);
		
		InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(post_feed, InputMethodManager.SHOW_IMPLICIT);
		// setText moves the cursor to the start, so it is put back at the end for further typing.
		post_feed.setSelection(post_feed.getText().length());
    }
    
    public void PostSuccessBox()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(R.string.post_success_title);
        builder.setMessage(R.string.post_success_message);
        PostAction logout_action = new PostAction();
        builder.setNegativeButton(R.string.Confirm, logout_action);
        AlertDialog dialog = builder.create();
        // is_back true makes PostAction go back to PostDetails once the dialog is confirmed.
        is_back = true;
        dialog.show();
	}
	
	public void PostFailBox()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(R.string.post_fail_title);
        builder.setMessage(R.string.post_fail_message);
        PostAction logout_action = new PostAction();
        builder.setNegativeButton(R.string.Confirm, logout_action);
        AlertDialog dialog = builder.create();
        // is_back false makes the confirm button only close the dialog and keep the user on this
        // screen.
        is_back = false;
        dialog.show();
	}
	
	/**
	 * Listener for the Confirm button, which is set as the negative button; BUTTON2 is the same
	 * value as the negative-button constant, so both checks match that tap.
	 */
	public class PostAction implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which)
   		{
			
			if(which == AlertDialog.BUTTON2)
			{
				dialog.dismiss();
			}
			if(which == AlertDialog.BUTTON2 && is_back == true)
			{
				Intent intent_main = new Intent(m_Context, PostDetails.class);
				intent_main.putExtra("post_id", post_id);
				// CLEAR_TASK with NEW_TASK starts PostDetails as the only activity of a fresh
				// task, so ReplyPost does not remain behind it.
				intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intent_main);
			}
		}
	}
	
	public void onBackPressed() 
    {
    	// Back returns to PostDetails with the post_id extra, started for a result with request
    	// code 1.
    	Intent intent1 = new Intent(ReplyPost.this,PostDetails.class );
    	intent1.putExtra("post_id", post_id);
    	// Same flags as PostAction, so the back stack is cleared rather than popped.
    	intent1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivityForResult(intent1, 1);
	}
}
