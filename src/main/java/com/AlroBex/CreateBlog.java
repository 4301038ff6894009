/*
 * Lets the user write a blog post with a title and body, add emoticon tags to the body, send it to
 * the blog API and then show a dialog for the server's status code. onPostButtonClicked hands off
 * to the base activity's thread_task. do_in_background runs create_post, which builds and sends
 * the form, reads the reply and has examineJSONFile store its fields. post_event then turns
 * status_code into one of several dialogs. status_code is the only link between the sending side
 * and post_event, and is_back links the result dialogs to PostAction.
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

public class CreateBlog extends BaseActivity {
	/**
	 * Taken from login_mapping in onCreate and sent as the session_token form field with every
	 * post.
	 */
	String session_token;
	EditText post_feed_content_title;
	EditText post_feed_content;
	RelativeLayout emo_keypad;
	/**
	 * True while the emoticon keypad is showing in place of the soft keyboard; only
	 * onAddEmoButtonClicked flips it, and it starts false to match the keypad being hidden in
	 * onCreate.
	 */
	Boolean is_emotion_view=false;
	/**
	 * Empty until examineJSONFile parses a reply; post_event treats an empty value as no answer
	 * from the server.
	 */
	String status_code="";
	String result="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls keep this
		// order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_blog);
		((TextView) this.findViewById(R.id.title)).setText(R.string.create_blog);		
		
		DatabaseSelect();
		session_token = login_mapping.get("session_token");
		post_feed_content_title = (EditText) this.findViewById(R.id.post_txt_title);
		post_feed_content = (EditText) this.findViewById(R.id.post_txt_content);
		emo_keypad=(RelativeLayout)this.findViewById(R.id.emo_keypad);
		emo_keypad.setVisibility(View.GONE);		
		inner_menu_create();
		Button header_view_btn = (Button) this.findViewById(R.id.header_view_btn);
		header_view_btn.setVisibility(View.GONE);
		
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { 
	    // The event still goes to the views as usual, but the value returned comes from the
	    // inherited detector, not from super.
	    super.dispatchTouchEvent(ev);
	    return detector.onTouchEvent(ev);
	    
	}
	@Override
	public void do_in_background(){
		// Any failure, network or JSON, is only printed. status_code is emptied first, so a
		// failure leaves it empty and post_event shows the timeout box.
		status_code = "";
		try {
			create_post();
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
	@Override
	public void post_event(){
		dialog_close();
		// Both fields are emptied before any dialog opens, whatever the outcome, so a failed post
		// does not keep the typed text.
		post_feed_content_title.setText("");
		post_feed_content.setText("");			
		// "0" means success, "" means nothing was parsed (shown as timeout), "-701" duplicate,
		// "-304" posting too often, "-100"/"-202" session, "-301"/"-303" privacy; any other code
		// gets the generic failure box. For example, a reply with status_code "-202" opens
		// SessionFailBox.
		if(status_code.equals("0")){
			PostSuccessBox();
		}else if(status_code.equals("")){
			LoginFail_Dialog("timeout");
		}else if(status_code.equals("-701")){
			RepeatFail_Dialog("duplicate");
		}else if(status_code.equals("-304")){
			RepeatFail_Dialog("frequently");
		}else if(status_code.equals("-100")||status_code.equals("-202")){
			SessionFailBox();
		}else if(status_code.equals("-301")||status_code.equals("-303")){
			PrivacyFailBox();
		}else{				
			PostFailBox();			
		}		
	}
	public void create_post() throws Exception {
		final HttpPost httppost = new HttpPost("https://api.example/api/blogquery.html");
		// Add your data
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);		
		nameValuePairs.add(new BasicNameValuePair("session_token",
				session_token));
		nameValuePairs.add(new BasicNameValuePair("type",
				"createblog"));
		// The post itself goes as one form field, "blog", holding this JSON: title and content as
		// typed, plus privacy "0", comment_disabled "false" and generate_feed "true", all as
		// strings.
		JSONObject obj = new JSONObject();
		obj.put("title", post_feed_content_title.getText().toString());
		obj.put("content", post_feed_content.getText().toString());
		obj.put("privacy", "0");
		obj.put("comment_disabled", "false");
		obj.put("generate_feed", "true");
		nameValuePairs.add(new BasicNameValuePair("blog", obj
				.toString()));
		
		// Create a new HttpClient and Post Header
		HttpClient client = getNewHttpClient();
		try {
			// If the charset is rejected, the exception is only printed and the request below
			// still runs without these form fields.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Execute HTTP Post Request
		final HttpResponse response = client.execute(httppost);
		// readLine drops line breaks, so a reply spread over several lines is joined into one
		// string with no separators.
		BufferedReader in = new BufferedReader(new InputStreamReader(response
				.getEntity().getContent()));
		StringBuffer sb = new StringBuffer("");
		String line = "";
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		in.close();
		String return_code = sb.toString();
		// Sets result and status_code on this activity before the fields are cleared and control
		// returns to do_in_background.
		examineJSONFile(return_code);
		post_feed_content_title.setText("");
		post_feed_content.setText("");
	}
	@Override
	public void examineJSONFile(String response_data) {
		// Each line is parsed as its own JSON object, and a later line overwrites the values of an
		// earlier one. Since create_post joins the reply into a single line, there is normally one
		// pass. Example: {"result":"ok","status_code":"0"} sets status_code to "0".
		try {				
			BufferedReader bufReader = new BufferedReader(new StringReader(response_data));
			String fileData;
			while ((fileData=bufReader.readLine()) != null)
			{			
				JSONObject jsonObject = new JSONObject(fileData);
				// org.json getString throws if a key is missing. The catch below then ends the
				// loop silently, and because result is read first, a missing "result" leaves
				// status_code unchanged, which is empty on a first failure.
				result = jsonObject.getString("result");
				status_code = jsonObject.getString("status_code");		
		}	
	}catch (Exception e) { // NOTE: this catch may be too generic
	}}
	public void onPostButtonClicked(View view) {
		thread_task();
	}
	public void onAddEmoButtonClicked(View view) {
		// Opening hides the soft keyboard for the body field and shows the keypad. Closing hides
		// the keypad, asks for the keyboard again and puts the cursor at the end of the text.
		if (!is_emotion_view) {
			InputMethodManager imm = (InputMethodManager)getSystemService(   
		 	        Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(post_feed_content.getWindowToken(),0);
			emo_keypad.setVisibility(View.VISIBLE);
		} else {
			emo_keypad.setVisibility(View.GONE);
			InputMethodManager mgr = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
		 mgr.showSoftInput(post_feed_content,InputMethodManager.SHOW_IMPLICIT);
		post_feed_content.setSelection(post_feed_content.getText().length());
		}			
		// Flipped after either branch, so the next tap does the opposite.
		is_emotion_view = !is_emotion_view;			
	}
	public void onEmoButtonClicked(View view) {		
		// Each emo_btn_N appends "[em:N:]" to the end of the body, not at the cursor; for example,
		// button 7 turns "hi" into "hi[em:7:]". An id not listed here adds nothing but still
		// closes the keypad below.
		switch (view.getId()) {
			case R.id.emo_btn_1:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:1:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_2:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:2:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_3:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:3:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_4:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:4:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_5:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:5:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_6:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:6:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_7:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:7:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_8:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:8:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_9:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:9:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_10:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:10:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_11:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:11:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_12:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:12:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_13:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:13:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_14:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:14:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_15:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:15:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_16:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:16:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_17:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:17:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_18:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:18:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_19:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:19:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_20:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:20:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_21:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:21:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_22:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:22:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_23:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:23:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_24:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:24:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_25:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:25:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_26:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:26:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_27:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:27:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_28:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:28:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_29:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:29:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}
			case R.id.emo_btn_30:{
				String str_emo_id=post_feed_content.getText().toString();
				str_emo_id += "[em:30:]";
				post_feed_content.setText(str_emo_id);				
				break;
			}			
		}
		// setText replaced the whole text, so the cursor is moved back to its end once the
		// keyboard is requested again.
		emo_keypad.setVisibility(View.GONE);
		InputMethodManager mgr = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
	 mgr.showSoftInput(post_feed_content,InputMethodManager.SHOW_IMPLICIT);
	post_feed_content.setSelection(post_feed_content.getText().length());
	}


	/**
	 * Listener for the Confirm button in both result dialogs. It always dismisses, and only when
	 * is_back is true does it open BlogFeed with no animation and FLAG_ACTIVITY_CLEAR_TASK.
	 * is_back must be set before the dialog is shown, as both boxes do.
	 */
	public class PostAction implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == AlertDialog.BUTTON_NEGATIVE)
			{
				dialog.dismiss();			
				if(is_back){
					Intent intent_main = new Intent(m_Context, BlogFeed.class);
					intent_main.setFlags(intent_main.FLAG_ACTIVITY_NO_ANIMATION | intent_main.FLAG_ACTIVITY_CLEAR_TASK);
					m_Context.startActivity(intent_main);				
				}
			}
		}
	}
	@Override
	public void PostSuccessBox() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(R.string.post_success_title);
		builder.setMessage(R.string.post_success_message);
		PostAction logout_action = new PostAction();
		builder.setNegativeButton(R.string.Confirm, logout_action);
		final AlertDialog dialog = builder.create();
		// True here so that confirming a successful post leaves this screen for BlogFeed.
		is_back=true;
		dialog.show();
	}

	@Override
	public void PostFailBox() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(R.string.post_fail_title);
		builder.setMessage(R.string.post_fail_message);
		PostAction logout_action = new PostAction();
		builder.setNegativeButton(R.string.Confirm, logout_action);
		final AlertDialog dialog = builder.create();
		// False so that confirming a failure only closes the dialog and the user stays on this
		// screen, with the fields already emptied by post_event.
		is_back=false;
		dialog.show();
	}
    @Override
    public void onBackPressed() {
    	// Does not call super.onBackPressed; back instead starts BlogFeed with the same flags the
    	// success dialog uses.
    	Intent intent_main = new Intent(m_Context, BlogFeed.class);
		intent_main.setFlags(intent_main.FLAG_ACTIVITY_NO_ANIMATION | intent_main.FLAG_ACTIVITY_CLEAR_TASK);
		m_Context.startActivity(intent_main);
    }
}
