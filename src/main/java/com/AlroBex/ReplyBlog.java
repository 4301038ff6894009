/*
 * A screen where the user writes a comment on one blog post and sends it to a server. The post id
 * arrives as the "post_id" extra, and the session token is read when the screen opens. Tapping
 * post hands off to the base class's thread_task. do_in_background sends the form through
 * create_post, and examineJSONFile stores the reply's "result" and "status_code" in fields.
 * post_event reads status_code to pick a dialog. An emoji panel appends "[em:N:]" tags to the
 * text. A confirmed success dialog returns to BlogDetails with the same post_id.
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

public class ReplyBlog extends BaseActivity {
	/**
	 * Stays null when the screen opens without extras. It is then sent as "blogid" and passed back
	 * to BlogDetails.
	 */
	String post_id;
	/**
	 * Starts false to match the emoji panel being set to GONE in onCreate. Only
	 * onAddEmoButtonClicked flips it.
	 */
	Boolean is_emotion_view = false;
	String session_token;
	EditText post_feed;
	RelativeLayout emo_keypad;
	/**
	 * The empty string means no reply was parsed. post_event shows that as a timeout, so it must
	 * be reset before each request.
	 */
	String status_code = "";
	/**
	 * Only written by examineJSONFile and logged by create_post. No branch reads it.
	 */
	String result = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reply_blog);
        
        //取得傳來的blogid
        Bundle bul_Extra = getIntent().getExtras();
		if(bul_Extra != null) {
			post_id = bul_Extra.getString("post_id");
		}
        
		// The token is read once, right after DatabaseSelect(), so every later request sends the
		// value present when the screen opened.
		DatabaseSelect();
		session_token = login_mapping.get("session_token");
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.reply_blog);
		post_feed = (EditText)findViewById(R.id.post_txt);
        
		emo_keypad = (RelativeLayout)findViewById(R.id.emo_keypad);
		// The panel starts hidden, which keeps the view in line with is_emotion_view = false.
		emo_keypad.setVisibility(View.GONE);
        
		inner_menu_create();
		Button header_view_btn = (Button)findViewById(R.id.header_view_btn);
		header_view_btn.setVisibility(View.GONE);
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches still reach the views through super. The value returned to the caller is the
		// detector's result, not the views'.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}
	
	/**
	 * status_code is emptied before each try, so a request that throws or a reply that does not
	 * parse shows the timeout box, not the previous outcome.
	 */
	@Override
	public void do_in_background() {
		status_code = "";
		try {
			create_post();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void post_event() {
    	dialog_close();

		// The input is cleared before the outcome is checked, so it is empty after success and
		// failure alike.
		post_feed.setText("");
    	Log.v("status_code", "status_code "+ status_code );
    	// Codes are compared as strings in this order. For example, "-701" shows the duplicate
    	// box, and "-100" or "-202" shows the session box. Any other non-empty code, such as
    	// "-999", falls through to PostFailBox.
    	if(status_code.equals("0")) {
    		PostSuccessBox();
    	}else if(status_code.equals("")) {
    		LoginFail_Dialog("timeout");
    	}else if(status_code.equals("-701")) {
    		RepeatFail_Dialog("duplicate");    		
    	}else if(status_code.equals("-304")) {
    		RepeatFail_Dialog("frequently");
    	}else if(status_code.equals("-100") || status_code.equals("-202")){
    		SessionFailBox();
    	}else if(status_code.equals("-301") || status_code.equals("-303")) {
    		PrivacyFailBox();
    	}else {
    		PostFailBox();
    	}
	}
	
	
	public void create_post() throws IOException {
					
    	String url  = "https://api.mobile.example/api/blogquery.html";
    	HttpPost httppost = new HttpPost(url);
		// The 2 is only the initial capacity. The list grows to hold the four fields added below.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		Log.v("status_code", "status_code post_id result "+ result);
		Log.v("status_code", "status_code post_id "+ post_id);
		// The comment text is read from the EditText here, at request time, so any emoji tags
		// appended so far are sent with it.
		nameValuePairs.add(new BasicNameValuePair("comment", post_feed.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("session_token", session_token));
		nameValuePairs.add(new BasicNameValuePair("blogid", post_id));	
		nameValuePairs.add(new BasicNameValuePair("type", "comment"));	
		
		HttpClient client = getNewHttpClient();
        try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        // The request runs on the calling thread and throws IOException on network failure.
        // do_in_background catches it, leaving status_code empty.
        HttpResponse response = client.execute(httppost);
        BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent())); 
        StringBuffer sb = new StringBuffer("");
        String line = "";
        // readLine drops line breaks, so a reply spread over several lines reaches examineJSONFile
        // as one joined line.
        while((line = in.readLine()) != null){
            sb.append(line);
        }
        in.close();
        
        String return_code = sb.toString();
        
        examineJSONFile(return_code);
        
	}

	@Override
	public void examineJSONFile(String response) {
		BufferedReader in;
	 	try {
			in = new BufferedReader(new StringReader(response));
			String read;
			while ((read = in.readLine()) != null) {
				JSONObject jsonObject = new JSONObject(read);
				result = jsonObject.getString("result");
				status_code = jsonObject.getString("status_code");
			}
		} catch (Exception e) {
			
		}
	}
	
	public void onPostButtonClicked(View view){		
		// The request and its dialog come from the base class's thread_task. This method only
		// triggers it.
		thread_task();
		
	}
	
	public void onAddEmoButtonClicked(View view){
		// When the panel is hidden, the keyboard is closed first so the panel takes its place.
		// Otherwise the panel is hidden and the keyboard reopened.
		if(is_emotion_view==false) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(post_feed.getWindowToken(), 0);
			emo_keypad.setVisibility(View.VISIBLE);
		}else {
			emo_keypad.setVisibility(View.GONE);
				
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);			
			mgr.showSoftInput(post_feed, InputMethodManager.SHOW_IMPLICIT);
			// The caret is put at the end of the text so typing resumes after the last character.
			post_feed.setSelection(post_feed.getText().length());
		}
		// This is the same as negating the flag. It runs after the branch, so the branch always
		// acts on the state before the tap.
		is_emotion_view = (!is_emotion_view) ?  true : false ;
	}
	
	/**
	 * Each known button appends its tag at the end of the text, not at the caret. For example,
	 * "Hi" followed by button 3 becomes "Hi[em:3:]". is_emotion_view is left unchanged here, so it
	 * stays true after the panel closes. The next tap on the emoji toggle then takes its hide
	 * branch and sets the flag back to false.
	 */
	public void onEmoButtonClicked(View view){
		switch(view.getId()){
		case R.id.emo_btn_1:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:1:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_2:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:2:]";
				post_feed.setText(content);
			}
			
			break;
		case R.id.emo_btn_3:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:3:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_4:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:4:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_5:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:5:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_6:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:6:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_7:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:7:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_8:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:8:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_9:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:9:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_10:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:10:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_11:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:11:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_12:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:12:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_13:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:13:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_14:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:14:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_15:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:15:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_16:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:16:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_17:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:17:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_18:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:18:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_19:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:19:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_20:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:20:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_21:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:21:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_22:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:22:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_23:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:23:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_24:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:24:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_25:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:25:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_26:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:26:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_27:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:27:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_28:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:28:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_29:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:29:]";
				post_feed.setText(content);
			}
			break;
		case R.id.emo_btn_30:
			{
				String content = post_feed.getText().toString();
				content = content + "[em:30:]";
				post_feed.setText(content);
			}
			break;
			// Unknown ids add nothing, but still reach the panel-closing steps below.
			default:
				break;			
		}
		// These steps run after every emoji tap, whatever the id. They close the panel, reopen the
		// keyboard, and move the caret past the new tag, since setText replaces the whole text.
		emo_keypad.setVisibility(View.GONE);
			
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);			
		mgr.showSoftInput(post_feed, InputMethodManager.SHOW_IMPLICIT);
		post_feed.setSelection(post_feed.getText().length());						
	}
	
	@Override
	public void PostSuccessBox() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        builder.setTitle(R.string.post_success_title);
        builder.setMessage(R.string.post_success_message);
        DialogInterface.OnClickListener logout_action = new PostAction();
        builder.setNegativeButton(R.string.Confirm, logout_action);
        AlertDialog dialog = builder.create();
        // Set before show so PostAction sees true and opens BlogDetails when Confirm is tapped.
        is_back = true;
        dialog.show();
	}
	
	@Override
	public void PostFailBox() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        builder.setTitle(R.string.post_fail_title);
        builder.setMessage(R.string.post_fail_message);
        DialogInterface.OnClickListener logout_action = new PostAction();
        builder.setNegativeButton(R.string.Confirm, logout_action);
        AlertDialog dialog = builder.create();
        // With false, Confirm only dismisses the dialog and the user stays on this screen, with
        // the input already cleared by post_event.
        is_back = false;
        dialog.show();
	}
	
    /**
     * Both PostSuccessBox and PostFailBox use this listener. They differ only in the is_back value
     * set just before showing. It reads that field when clicked, not when created.
     */
    public class PostAction implements DialogInterface.OnClickListener {
    	
        @Override
        public void onClick(DialogInterface dialog, int which) {
             // Confirm is set as the negative button in both dialogs, so this is the one click
             // that is handled.
             if(which==DialogInterface.BUTTON_NEGATIVE) {
                   dialog.dismiss();
                   if(is_back) {
                	   Intent intent_main = new Intent(ReplyBlog.this.m_Context, BlogDetails.class);
	                   // Passing post_id back lets BlogDetails open the same post that was
	                   // commented on.
	                   intent_main.putExtra("post_id", post_id);
	                   intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                   ReplyBlog.this.m_Context.startActivity(intent_main);
                   }
              }
        }
    }
    
    @Override
    public void onBackPressed(){
    	// Back does not return to an earlier screen. It opens BlogDetails for this post_id and
    	// finishes this activity.
    	Intent intent1 = new Intent(this, BlogDetails.class);
    	intent1.putExtra("post_id", post_id);
    	startActivityForResult(intent1, 1);
    	finish();
    }

}
