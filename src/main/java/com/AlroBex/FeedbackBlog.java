/*
 * Lets the user write feedback on one blog entry, optionally with emotion tokens, and posts it
 * with the stored session token. Tapping post calls the inherited thread_task. do_in_background
 * resets status_code and sends the form through create_post, which reads the reply and passes it
 * to examineJSONFile to fill status_code and result. post_event then reads status_code to choose
 * which dialogs to show and clears the text box. The field is_emotion_view tracks whether the
 * emotion panel or the soft keyboard is showing.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class FeedbackBlog extends BaseActivity {
	EditText post_feed;
	String post_id;
	RelativeLayout emo_keypad;
	/**
	 * Starts false to match the panel being hidden in onCreate; onAddEmoButtonClicked flips it on
	 * each tap.
	 */
	Boolean is_emotion_view = false;
	/**
	 * Empty means no status was parsed; post_event treats that as a timeout.
	 */
	String status_code = "";
	String result = "";
	String session_token;
	
	/* onCreate */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reply_blog);
		
		/* Get extra information from Blog */
		Bundle bul_Extra = this.getIntent().getExtras();
		// When the activity starts without extras, post_id stays null and is sent as the blogid
		// value as it stands.
		if(bul_Extra != null) post_id = bul_Extra.getString("post_id");
		
		/* Get session token - DB */
		DatabaseSelect();
		// DatabaseSelect is called before login_mapping is read here, and the token read here is
		// reused for every post from this screen.
		session_token = login_mapping.get("session_token");
		
		/* Title view */
		TextView textview_title = (TextView) findViewById(R.id.title);
		textview_title.setText(R.string.feedback_blog);
		
		/* Settings */
		post_feed = (EditText) findViewById(R.id.post_txt);
		emo_keypad = (RelativeLayout) findViewById(R.id.emo_keypad);
		// The panel starts hidden, so the first tap on the emotion button takes the show branch.
		emo_keypad.setVisibility(View.GONE);
		
		inner_menu_create();
	}
	
	public boolean dispatchTouchEvent(MotionEvent e) {
		super.dispatchTouchEvent(e);
		// The event is passed on to the views first, but the return value is whatever the
		// inherited detector reports, not the result from super.
		return detector.onTouchEvent(e);
	}
	
	public void do_in_background() {
		// Resetting before each request means a failed request leaves "", so post_event does not
		// reuse an earlier response's code.
		status_code = "";
		try {
			create_post();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void post_event() {
		dialog_close();
		// Only "0" counts as success. Any other code shows the fail box first, and the checks
		// below may add a second dialog; for example "-701" gives the fail box and then
		// RepeatFail_Dialog("duplicate").
		if(status_code.equals("0")) PostSuccessBox();
		else PostFailBox();
		// The text is cleared whether the post succeeded or failed.
		post_feed.setText("");
		
		/* Error Handler: an empty status code means no response */
		if(status_code.equals("")) LoginFail_Dialog("timeout");
		else if(status_code.equals("-701")) RepeatFail_Dialog("duplicate");
		else if(status_code.equals("-304")) RepeatFail_Dialog("frequently");
		else if(status_code.equals("-100") || status_code.equals("-202")) SessionFailBox();
		else if(status_code.equals("-301") || status_code.equals("-303")) PrivacyFailBox();
	}
	
    /* Post the feedback for the blog entry */
	public void create_post() throws IOException{
		HttpPost httppost = new HttpPost("https://mobile-portal.example/api/blogquery.html");
		
		/* List Name Value Couples */
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// The form carries four fields: feedback text, session token, blog id and a fixed type of
		// "feedback".
		nameValuePairs.add(new BasicNameValuePair("feedback", post_feed.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("session_token", session_token));
		nameValuePairs.add(new BasicNameValuePair("blogid", post_id));
		nameValuePairs.add(new BasicNameValuePair("type", "feedback"));
		
		
		/* Create new HttpClient */
		HttpClient client = getNewHttpClient();
		
		/* Get HttpResponse Status */
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A network failure throws here and reaches do_in_background, skipping the response
		// handling below.
		HttpResponse http_response = client.execute(httppost);
		
		/* InputStream */
		BufferedReader in = new BufferedReader(new InputStreamReader(http_response.getEntity().getContent()));
		
		StringBuffer sb = new StringBuffer("");
		String line = "";
		// readLine strips line breaks, so a reply split over several lines is joined into one line
		// before parsing.
		while( (line = in.readLine()) != null){
			sb.append(line);
		}
		
		in.close();
		String return_code = sb.toString();
		
		/* Read result and status code from the response */
		examineJSONFile(return_code);
	}
	
	/* Examine the string in JSON format */
	public void examineJSONFile(String json_string) {
		try {
			BufferedReader reader = new BufferedReader(new StringReader(json_string));

			String line = "";
			// Each line is parsed as its own JSON object, and later lines overwrite earlier
			// values. Because create_post joins the reply into a single line, this loop normally
			// runs once.
			while ((line = reader.readLine()) != null) {
				JSONObject json_blog = new JSONObject(line);
				
				/* Get basic information */
				result = json_blog.getString("result");
				// If "result" parses but "status_code" is missing, the exception below leaves
				// status_code at its previous value.
				status_code = json_blog.getString("status_code");
			}
			
		} catch (Exception ex) {
		}
	}
	
	public void onPostButtonClicked(View v) {
		// The request is not sent from this handler; sending and result handling go through the
		// inherited thread_task.
		thread_task();
	}
	
	public void onAddEmoButtonClicked(View v) {
		if(!is_emotion_view) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			// The keyboard is hidden before the panel is shown, so the two do not compete for the
			// same screen space.
			imm.hideSoftInputFromWindow(post_feed.getWindowToken(), 0);  
			emo_keypad.setVisibility(View.VISIBLE);
		} else {
			emo_keypad.setVisibility(View.GONE);
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(post_feed, InputMethodManager.SHOW_IMPLICIT);
			// Moving the cursor to the end means the next typed text follows the existing content.
			post_feed.setSelection(post_feed.getText().length());
		}
		// The flag is flipped after either branch, so the taps alternate between panel and
		// keyboard.
		is_emotion_view = (is_emotion_view == false)? true : false;
	}
	
	/* Append the emotion code of the pressed button and return to the keyboard */
	public void onEmoButtonClicked(View v) {
		// Each of the thirty button ids appends its matching token "[em:N:]", where N runs from 1
		// to 30. For example, emo_btn_7 turns "hi" into "hi[em:7:]". An unmatched id appends
		// nothing.
		switch(v.getId()) {
		case R.id.emo_btn_1:
			post_feed.setText(post_feed.getText().toString() + "[em:1:]");
			break;
		case R.id.emo_btn_2:
			post_feed.setText(post_feed.getText().toString() + "[em:2:]");
			break;
		case R.id.emo_btn_3:
			post_feed.setText(post_feed.getText().toString() + "[em:3:]");
			break;
		case R.id.emo_btn_4:
			post_feed.setText(post_feed.getText().toString() + "[em:4:]");
			break;
		case R.id.emo_btn_5:
			post_feed.setText(post_feed.getText().toString() + "[em:5:]");
			break;
		case R.id.emo_btn_6:
			post_feed.setText(post_feed.getText().toString() + "[em:6:]");
			break;
		case R.id.emo_btn_7:
			post_feed.setText(post_feed.getText().toString() + "[em:7:]");
			break;
		case R.id.emo_btn_8:
			post_feed.setText(post_feed.getText().toString() + "[em:8:]");
			break;
		case R.id.emo_btn_9:
			post_feed.setText(post_feed.getText().toString() + "[em:9:]");
			break;
		case R.id.emo_btn_10:
			post_feed.setText(post_feed.getText().toString() + "[em:10:]");
			break;
		case R.id.emo_btn_11:
			post_feed.setText(post_feed.getText().toString() + "[em:11:]");
			break;
		case R.id.emo_btn_12:
			post_feed.setText(post_feed.getText().toString() + "[em:12:]");
			break;
		case R.id.emo_btn_13:
			post_feed.setText(post_feed.getText().toString() + "[em:13:]");
			break;
		case R.id.emo_btn_14:
			post_feed.setText(post_feed.getText().toString() + "[em:14:]");
			break;
		case R.id.emo_btn_15:
			post_feed.setText(post_feed.getText().toString() + "[em:15:]");
			break;
		case R.id.emo_btn_16:
			post_feed.setText(post_feed.getText().toString() + "[em:16:]");
			break;
		case R.id.emo_btn_17:
			post_feed.setText(post_feed.getText().toString() + "[em:17:]");
			break;
		case R.id.emo_btn_18:
			post_feed.setText(post_feed.getText().toString() + "[em:18:]");
			break;
		case R.id.emo_btn_19:
			post_feed.setText(post_feed.getText().toString() + "[em:19:]");
			break;
		case R.id.emo_btn_20:
			post_feed.setText(post_feed.getText().toString() + "[em:20:]");
			break;
		case R.id.emo_btn_21:
			post_feed.setText(post_feed.getText().toString() + "[em:21:]");
			break;
		case R.id.emo_btn_22:
			post_feed.setText(post_feed.getText().toString() + "[em:22:]");
			break;
		case R.id.emo_btn_23:
			post_feed.setText(post_feed.getText().toString() + "[em:23:]");
			break;
		case R.id.emo_btn_24:
			post_feed.setText(post_feed.getText().toString() + "[em:24:]");
			break;
		case R.id.emo_btn_25:
			post_feed.setText(post_feed.getText().toString() + "[em:25:]");
			break;
		case R.id.emo_btn_26:
			post_feed.setText(post_feed.getText().toString() + "[em:26:]");
			break;
		case R.id.emo_btn_27:
			post_feed.setText(post_feed.getText().toString() + "[em:27:]");
			break;
		case R.id.emo_btn_28:
			post_feed.setText(post_feed.getText().toString() + "[em:28:]");
			break;
		case R.id.emo_btn_29:
			post_feed.setText(post_feed.getText().toString() + "[em:29:]");
			break;
		case R.id.emo_btn_30:
			post_feed.setText(post_feed.getText().toString() + "[em:30:]");
			break;
		}
		// After any emotion button, the panel closes and the keyboard returns, even when the id
		// matched no case.
		emo_keypad.setVisibility(View.GONE);
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(post_feed, InputMethodManager.SHOW_IMPLICIT);
        // setText puts the cursor at the start, so it is moved to the end here to let typing
        // continue after the token.
        post_feed.setSelection(post_feed.getText().length());
	}
	
	public class PostAction implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// -2 is DialogInterface.BUTTON_NEGATIVE, the Cancel button attached by both result
			// boxes.
			if(which == -2) /* Cancel */ dialog_close();
		}
	}
	
	/* Post Success Dialog box */
	public void PostSuccessBox() {
		/* Create a Builder */
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(R.string.post_success_title);
		builder.setMessage(R.string.post_success_message);
		PostAction logout_action = new PostAction();
		// The only button is Cancel, and its handler calls dialog_close.
		builder.setNegativeButton(R.string.Cancel, logout_action);
		
		/* Create the AlertDialog */
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/* Post Fail Dialog box */
	public void PostFailBox() {
		/* Create a Builder */
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(R.string.post_fail_title);
		builder.setMessage(R.string.post_fail_message);
		PostAction logout_action = new PostAction();
		builder.setNegativeButton(R.string.Cancel, logout_action);
		
		/* Create the AlertDialog */
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
