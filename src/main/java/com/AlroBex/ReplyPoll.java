/*
 * An Android screen where the user writes a text reply to a poll, sends it to a web endpoint, and
 * then returns to that poll's details. onCreate reads the poll id and session token, and a tap on
 * the post button calls thread_task. do_in_background then runs create_post, which posts the form
 * and passes the response body to examineJSONFile, which stores status_code. post_event reads that
 * shared status_code to pick a result dialog. The success and failure dialogs set is_back, which
 * PostAction reads to decide whether to reopen PollDetails.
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

public class ReplyPoll extends BaseActivity {

	/**
	 * The reply text, which is sent as "message"; it is cleared in post_event whatever the
	 * outcome.
	 */
	EditText post_feed;
	RelativeLayout  emo_keypad;
	/**
	 * Starts false to match the keypad being hidden in onCreate; only onAddEmoButtonClicked flips
	 * it.
	 */
	Boolean is_emotion_view = false;
	/**
	 * status_code is reset to "" before each send and stays "" unless a parsed response supplies
	 * one, so post_event treats "" as no usable answer.
	 */
	String status_code = "", result = "", post_id, session_token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reply_poll);
		Bundle bul_Extra = this.getIntent().getExtras();
		if(bul_Extra != null){
			// Without extras, post_id stays null, and that null is what gets sent as poll_id and
			// forwarded to PollDetails.
			post_id = (String)bul_Extra.getString("post_id");	
		}
		DatabaseSelect();
		session_token = login_mapping.get("session_token");
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("Reply Poll");
		
		post_feed = (EditText) this.findViewById(R.id.post_txt);
		emo_keypad = (RelativeLayout) this.findViewById(R.id.emo_keypad);
		// The emoji keypad begins hidden so the soft keyboard and the text field are shown first.
		emo_keypad.setVisibility(View.GONE);
		
		inner_menu_create();
	}
	
	/**
	 * super runs first so child views still receive the touch; the return value comes from
	 * detector rather than from super.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return detector.onTouchEvent(ev);
    }
	@Override
	public void do_in_background() {
		// Clears the code from any earlier send, so that a thrown IOException leaves "" and
		// post_event shows the timeout dialog.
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
		post_feed.setText("");
		Log.v("status_code", "status_code "+status_code);
		// Each known code maps to one dialog. For example, "-701" opens
		// RepeatFail_Dialog("duplicate"), and both "-100" and "-202" open SessionFailBox. Any code
		// not listed, such as "5", falls to PostFailBox.
		if(status_code.equals("0")){
			PostSuccessBox();
		}else if(status_code.equals("")){
			LoginFail_Dialog("timeout");
		}else if(status_code.equals("-701")){
			RepeatFail_Dialog("duplicate");
		}else if(status_code.equals("-304")){
			RepeatFail_Dialog("frequently");
		}else if(status_code.equals("-100") || status_code.equals("-202") ){
			SessionFailBox();
		}else if(status_code.equals("-301") || status_code.equals("-303")){
			PrivacyFailBox();
		}else{
			PostFailBox();
		}
	}
	/**
	 * Builds a form with message, session_token and poll_id, executes it, and hands the whole
	 * response body to examineJSONFile; network errors propagate as IOException to
	 * do_in_background.
	 */
	public void create_post() throws IOException {
		HttpPost httppost = new HttpPost("https://portal.example/api/commentPoll.html");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("message", post_feed.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("session_token", session_token));
		nameValuePairs.add(new BasicNameValuePair("poll_id", post_id));
		HttpClient client = getNewHttpClient();
		
		try {
			// If the charset name is rejected, the stack trace is printed and the request is still
			// executed with no body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpResponse response = client.execute(httppost);
		// The response is decoded with the platform default charset, since none is given to
		// InputStreamReader.
		BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
         StringBuffer sb = new StringBuffer("");
         String line = "";
         // readLine drops line breaks, so the lines are joined with nothing between them. A body
         // split as "{...," and "...}" becomes one JSON string here.
         while ((line = in.readLine()) != null) {
                 sb.append(line);
         }
         in.close();
         String return_code = sb.toString();
         examineJSONFile(return_code);
	}
	@Override
	public void examineJSONFile(String return_code){
		try {
			BufferedReader in = new BufferedReader(new StringReader(return_code));
			String line = "";
			while ((line = in.readLine()) != null) {
				JSONObject jsonObject = new JSONObject(line);
				result = jsonObject.getString("result");
				status_code = jsonObject.getString("status_code");
			}
		} catch (Exception e) {
		}
	}
	public void onPostButtonClicked(View v){
		thread_task();
	}
	/**
	 * Toggles between the emoji keypad and the soft keyboard. The keyboard is hidden before the
	 * keypad is shown, and when closing, the keypad is hidden before the keyboard is requested and
	 * the cursor moved to the end.
	 */
	public void onAddEmoButtonClicked(View v){
		if(!is_emotion_view){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(post_feed.getWindowToken(), 0);
			emo_keypad.setVisibility(View.VISIBLE);
		}else{
			emo_keypad.setVisibility(View.GONE);
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(post_feed, InputMethodManager.SHOW_IMPLICIT);
			post_feed.setSelection(post_feed.getText().length());
		}
		// Equivalent to negating the flag; it must run after the branch, which reads the old
		// value.
		is_emotion_view = (!is_emotion_view)?true:false;
	}
	/**
	 * Each emoji button appends its token at the end of the text, not at the cursor. For example,
	 * button 7 turns "hi" into "hi[em:7:]". Buttons whose ids are not listed append nothing, but
	 * they still close the keypad below.
	 */
	public void onEmoButtonClicked(View v){
		switch(v.getId()){
			case R.id.emo_btn_1:
				String content1 = post_feed.getText().toString();
				content1 += "[em:1:]";
				post_feed.setText(content1);
				break;
			case R.id.emo_btn_2:
				String content2 = post_feed.getText().toString();
				content2 += "[em:2:]";
				post_feed.setText(content2);
				break;
			case R.id.emo_btn_3:
				String content3 = post_feed.getText().toString();
				content3 += "[em:3:]";
				post_feed.setText(content3);
				break;
			case R.id.emo_btn_4:
				String content4 = post_feed.getText().toString();
				content4 += "[em:4:]";
				post_feed.setText(content4);
				break;
			case R.id.emo_btn_5:
				String content5 = post_feed.getText().toString();
				content5 += "[em:5:]";
				post_feed.setText(content5);
				break;
			case R.id.emo_btn_6:
				String content6 = post_feed.getText().toString();
				content6 += "[em:6:]";
				post_feed.setText(content6);
				break;
			case R.id.emo_btn_7:
				String content7 = post_feed.getText().toString();
				content7 += "[em:7:]";
				post_feed.setText(content7);
				break;
			case R.id.emo_btn_8:
				String content8 = post_feed.getText().toString();
				content8 += "[em:8:]";
				post_feed.setText(content8);
				break;
			case R.id.emo_btn_9:
				String content9 = post_feed.getText().toString();
				content9 += "[em:9:]";
				post_feed.setText(content9);
				break;
			case R.id.emo_btn_10:
				String content10 = post_feed.getText().toString();
				content10 += "[em:10:]";
				post_feed.setText(content10);
				break;
			case R.id.emo_btn_11:
				String content11 = post_feed.getText().toString();
				content11 += "[em:11:]";
				post_feed.setText(content11);
				break;
			case R.id.emo_btn_12:
				String content12 = post_feed.getText().toString();
				content12 += "[em:12:]";
				post_feed.setText(content12);
				break;
			case R.id.emo_btn_13:
				String content13 = post_feed.getText().toString();
				content13 += "[em:13:]";
				post_feed.setText(content13);
				break;
			case R.id.emo_btn_14:
				String content14 = post_feed.getText().toString();
				content14 += "[em:14:]";
				post_feed.setText(content14);
				break;
			case R.id.emo_btn_15:
				String content15 = post_feed.getText().toString();
				content15 += "[em:15:]";
				post_feed.setText(content15);
				break;
			case R.id.emo_btn_16:
				String content16 = post_feed.getText().toString();
				content16 += "[em:16:]";
				post_feed.setText(content16);
				break;
			case R.id.emo_btn_17:
				String content17 = post_feed.getText().toString();
				content17 += "[em:17:]";
				post_feed.setText(content17);
				break;
			case R.id.emo_btn_18:
				String content18 = post_feed.getText().toString();
				content18 += "[em:18:]";
				post_feed.setText(content18);
				break;
			case R.id.emo_btn_19:
				String content19 = post_feed.getText().toString();
				content19 += "[em:19:]";
				post_feed.setText(content19);
				break;
			case R.id.emo_btn_20:
				String content20 = post_feed.getText().toString();
				content20 += "[em:20:]";
				post_feed.setText(content20);
				break;
			case R.id.emo_btn_21:
				String content21 = post_feed.getText().toString();
				content21 += "[em:21:]";
				post_feed.setText(content21);
				break;
			case R.id.emo_btn_22:
				String content22 = post_feed.getText().toString();
				content22 += "[em:22:]";
				post_feed.setText(content22);
				break;
			case R.id.emo_btn_23:
				String content23 = post_feed.getText().toString();
				content23 += "[em:23:]";
				post_feed.setText(content23);
				break;
			case R.id.emo_btn_24:
				String content24 = post_feed.getText().toString();
				content24 += "[em:24:]";
				post_feed.setText(content24);
				break;
			case R.id.emo_btn_25:
				String content25 = post_feed.getText().toString();
				content25 += "[em:25:]";
				post_feed.setText(content25);
				break;
			case R.id.emo_btn_26:
				String content26 = post_feed.getText().toString();
				content26 += "[em:26:]";
				post_feed.setText(content26);
				break;
			case R.id.emo_btn_27:
				String content27 = post_feed.getText().toString();
				content27 += "[em:27:]";
				post_feed.setText(content27);
				break;
			case R.id.emo_btn_28:
				String content28 = post_feed.getText().toString();
				content28 += "[em:28:]";
				post_feed.setText(content28);
				break;
			case R.id.emo_btn_29:
				String content29 = post_feed.getText().toString();
				content29 += "[em:29:]";
				post_feed.setText(content29);
				break;
			case R.id.emo_btn_30:
				String content30 = post_feed.getText().toString();
				content30 += "[em:30:]";
				post_feed.setText(content30);
				break;
		}
		// After any emoji press, the keypad is hidden and the keyboard requested with the cursor
		// at the end. is_emotion_view is not changed here.
		emo_keypad.setVisibility(View.GONE);
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(post_feed, InputMethodManager.SHOW_IMPLICIT);
		post_feed.setSelection(post_feed.getText().length());	
	}
	@Override
	public void PostSuccessBox(){
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(R.string.post_success_title);
		builder.setMessage(R.string.post_success_message);
		// is_back is set before the dialog is shown, because PostAction reads it only when the
		// button is pressed.
		PostAction logout_action = new PostAction();
		builder.setNegativeButton(R.string.Confirm, logout_action);
		final AlertDialog dialog = builder.create();
		// True means a confirmed success, so pressing the button leaves this screen for
		// PollDetails.
		is_back = true;
	    dialog.show();
	}
	@Override
	public void PostFailBox(){
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(R.string.post_fail_title);
		builder.setMessage(R.string.post_fail_message);
		PostAction logout_action = new PostAction();
		builder.setNegativeButton(R.string.Confirm, logout_action);
		final AlertDialog dialog = builder.create();
		// False keeps the user on this screen after dismissing the dialog so they can try again.
		is_back = false;
	    dialog.show();
	}
	/**
	 * Shared button handler for both result dialogs; only the negative (Confirm) button is acted
	 * on.
	 */
	public class PostAction implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) { 
			switch (which){
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				if(is_back){
					Intent intent_main = new Intent(m_Context, PollDetails.class);
					intent_main.putExtra("post_id", post_id);
					// NEW_TASK with CLEAR_TASK empties the current task, so PollDetails for the
					// same post_id becomes its only activity.
					intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					m_Context.startActivity(intent_main);
				}
				break;
			}
		}
	}
	/**
	 * super is not called, so this activity is not finished here; PollDetails is opened with
	 * request code 1 on the same poll.
	 */
	public void onBackPressed(){
		Intent intent1 = new Intent(this, PollDetails.class); 
		intent1.putExtra("post_id", post_id);
		intent1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		this.startActivityForResult(intent1, 1);
	}
}
