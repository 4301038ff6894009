/*
 * Runs a form for creating a poll: a title, an option count, the option texts, a maximum-choice
 * spinner, an expiry date and two flag checkboxes. The option count is read from answer_text into
 * option_number, and both button listeners check it before acting. The option dialog builds one
 * EditText per option into EditTextList and, on Confirm, fills the spinner with the numbers 1..n.
 * The option dialog must be confirmed before submitting for the options and max_choice to be sent.
 * Submit checks the inputs and then posts everything as one JSON string with the session token;
 * the status code that comes back picks the result dialog.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state is kept in fields shared by the listeners; option_number, EditTextList and
 * option_list link the option dialog to the spinner and to PostJson.
 */
public class CreatePolling extends BaseActivity {
	
	TextView title_txt;
	EditText answer_text;	
	int panel_no;
	int panel_width;		
	String session_token;
	AlertDialog OptionDialog ;
	
    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    RelativeLayout layout ;
    ArrayList<String> option_list = new ArrayList<String>();
	private int IdCounter=1;
    int option_number=0;
    /**
     * Flags are sent as the strings "1" or "0". The checkbox listeners keep them in step with the
     * boxes.
     */
    String comment_limitation="0";
    String generate_feed="0";
    Boolean is_success = false;
    List<EditText> EditTextList = new ArrayList<EditText>();
    /**
     * Scratch list used only inside OptionDialog to carry typed texts across a rebuild; it is
     * emptied there again.
     */
    ArrayList<String> history_data = new ArrayList<String>();
    static final int DATE_DIALOG_ID = 0;
    private Button mPickDate;
	private TextView mDateDisplay;
	/**
	 * mMonth is zero-based, as Calendar and DatePicker give it, so every place that shows or sends
	 * it adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_polling);

		inner_menu_create();
		
		DatabaseSelect();
		// The session token comes from login_mapping, which DatabaseSelect is expected to have
		// filled, so that call must come first.
		session_token = login_mapping.get("session_token");

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.create_polling);
		title_txt =(TextView)findViewById(R.id.title_txt);		
		answer_text =(EditText)findViewById(R.id.answer_text);	

		CheckBox friends_only_check_box = (CheckBox)findViewById(R.id.friends_only_check_box);
		friends_only_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked==true){
					comment_limitation="1";
				}else{
					comment_limitation="0";
				}				
			}
		});
		CheckBox generate_feeds_check_box = (CheckBox)findViewById(R.id.generate_feeds_check_box);
		generate_feeds_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked==true){
					generate_feed="1";
				}else{
					generate_feed="0";
				} 
			}
		});
			
		spinner = (Spinner) findViewById(R.id.Spinner01);
		// The adapter wraps option_list, which starts empty, so the spinner has no item until the
		// option dialog is confirmed.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, option_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        spinner.setVisibility(View.VISIBLE);

        mDateDisplay = (TextView) findViewById(R.id.dateDisplay);
        mPickDate = (Button) findViewById(R.id.pickDate);
        mPickDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on the date held in mYear, mMonth and mDay, so it shows the
                // last chosen date rather than resetting.
                new DatePickerDialog(m_Context, mDateSetListener, mYear, mMonth, mDay).show();
            }
        });       
        // The expiry date starts as today. is_greater_than_now rejects today, so the user has to
        // pick a later day before submitting.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDisplay();
		
		Button submit_btn =(Button)findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(submit_btn_onClick);		
		Button icon_add_btn =(Button)findViewById(R.id.icon_add_btn);
		icon_add_btn.setOnClickListener(icon_add_btn_onClick);

        Button header_view_btn =(Button)findViewById(R.id.header_view_btn);
        header_view_btn.setVisibility(View.GONE);
		
	}	
 //===========================================方向與動作==================================================================
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// The event still reaches the views through super, but the result reported back comes from
		// detector.
		return detector.onTouchEvent(ev);
	}
	// =====================================================================================
	private View.OnClickListener submit_btn_onClick = new View.OnClickListener(){
		public void onClick(View v){			
			if(answer_text.getText().toString().length()!=0){
				 // An empty field leaves option_number at its previous value. A number too large
				 // for an int counts as too many options.
				 try {
					 option_number = Integer.parseInt(answer_text.getText().toString());
				 } catch (NumberFormatException e) {
					 option_number = Integer.MAX_VALUE;
				 }
			}
			
			// Checks run in a fixed order and only the first failure is shown. For example, "25"
			// gives option_limit, "0" gives option_empty, "-3" gives option_limit, and any text
			// that fails to parse becomes Integer.MAX_VALUE and also gives option_limit.
			if(title_txt.getText().toString().length()==0){
				PostAlertBox("title_empty");
			}else if(option_number==0){
				PostAlertBox("option_empty");
			}else if((option_number>20)||(option_number<=0)){
				PostAlertBox("option_limit");
			}else if(is_greater_than_now()==false){
				PostAlertBox("expire");
			}else {		    	
				// Any exception from PostJson, including network or JSON errors, is only printed,
				// so the user sees no dialog in that case.
				try {
					PostJson();
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}				
			
		}
	};
	
	private View.OnClickListener icon_add_btn_onClick = new View.OnClickListener(){
		public void onClick(View v){
			
			// Same parsing and range check as submit, so the option dialog only opens for a count
			// from 1 to 20.
			if(answer_text.getText().toString().length()!=0){
				try {
					option_number = Integer.parseInt(answer_text.getText().toString());
				} catch (NumberFormatException e) {
					option_number = Integer.MAX_VALUE;	// too large for an int
				}
			}			
			
			if(option_number==0){
				PostAlertBox("option_empty");
			}else if((option_number>20)||(option_number<=0)){
				PostAlertBox("option_limit");

			}else{
				OptionDialog();	
			
			}				
		}
	};
	
	//================================================================================
	private boolean is_greater_than_now() {
		// Builds the date without zero padding, such as day 5 and mMonth 0 giving "…-1-5"; the
		// "yyyy-MM-dd" pattern still parses that.
		String  date_time = Integer.toString(mYear)+"-"+Integer.toString(mMonth+1)+"-"+Integer.toString(mDay);
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
		Date date = null ;
		try {
		    date = sdf.parse(date_time);
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		Date now = new Date() ;
		// The parsed date is midnight at the start of the chosen day, so today is already before
		// now and returns false; only a later day passes.
		if (date.before(now)) {
		    return false ;  
		}else{
		    return true ;  
		}
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	                // Storing the picked values and refreshing the label keeps the display and the
	                // values sent by PostJson the same.
	                mYear = year;
	                mMonth = monthOfYear;
	                mDay = dayOfMonth;
	                updateDisplay();
	            }
	        };
	    @Override
	    protected Dialog onCreateDialog(int id) {
	        switch (id) {
	        // Only DATE_DIALOG_ID produces a dialog; any other id gets null.
	        case DATE_DIALOG_ID:
	            return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	        }
	        return null;
	    }
	    private void updateDisplay() {	    	
	        // Shows day-month-year with the month made one-based, such as day 5 and mMonth 0
	        // giving "5-1-" and then the year.
	        mDateDisplay.setText(
	            new StringBuilder()
	            	.append(mDay).append("-")
	                .append(mMonth + 1).append("-")
	                .append(mYear).append(" "));
	    }
		    
		    //================================================================================
	/* Wrapping EditText with TextView */
	private TextView addTextView() {
		// Each field is also added to EditTextList, which is the list PostJson reads the option
		// texts from.
		EditText item = new EditText(this);		
		EditTextList.add(item);
		item.setId(IdCounter);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Add rule to position the textviews, below the last one
		if (IdCounter != 1) {
			// Each field after the first is placed below the view whose id is one less, chaining
			// the fields into a column.
			params.addRule(RelativeLayout.BELOW, IdCounter - 1);
		}
		params.setMargins(30, 0, 30, 5);
		String option = getResources().getString(R.string.option);
		// The hint numbers the field by its position, such as "Option 3" style text for the third
		// field.
		item.setHint(option+" " + Integer.toString(IdCounter));
		item.setGravity(Gravity.CENTER);
		item.setLayoutParams(params);
		item.setId(IdCounter);
		// Incrementing after use means the next field gets the next id and is placed below this
		// one.
		IdCounter++;
		return item;
	}
	
	//================================================================================
	void OptionDialog(){	
		ScrollView scroll_view =new ScrollView(this);
		
		layout = new RelativeLayout(this);		
		scroll_view.addView(layout);
		// IdCounter goes back to 1 so each rebuild numbers its fields 1..n. The BELOW rule in
		// addTextView relies on that numbering.
		layout.removeAllViews();
		IdCounter = 1;
		
		// The texts of the previous fields are saved before EditTextList is cleared, so typed
		// options survive a reopen.
		if(EditTextList.size()>0){
			for(int i=0;i<EditTextList.size();i++){
				history_data.add(EditTextList.get(i).getText().toString());
			}			
		}		
		EditTextList.clear();
		
		for (int i = 0; i < option_number; i++) {
			layout.addView(addTextView());
		}
		
		if(history_data.size()>0){
			for(int i=0;i<history_data.size();i++){
				 // Saved texts are copied back by position; if the count shrank, extra texts are
				 // dropped, and if it grew, the new fields stay blank. For example, three saved
				 // texts and a new count of 2 keep the first two.
				 if(i<EditTextList.size()){
					 EditTextList.get(i).setText(history_data.get(i));
				 }

			}			
		}		
		history_data.clear();
				
		OptionDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.option)				
		.setView(scroll_view)		
		.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The spinner list becomes "1".."n" for the confirmed count. The one picked is
				// what PostJson sends as max_choice.
				option_list.clear();
				for(int i=0;i<option_number;i++){
					option_list.add(Integer.toString(i+1));
				}				
				// A new adapter is built and set so the spinner shows the rebuilt list; the old
				// one still points at the same option_list.
				adapter = new ArrayAdapter<String>(m_Context, android.R.layout.simple_spinner_item, option_list);
		        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        spinner.setAdapter(adapter);
		        dialog.cancel();
			}
		})
		.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel leaves the spinner as it was, but the fields already built here stay in
				// EditTextList and are what PostJson will send.
				dialog.cancel();
			}
		})
		.show();
		
	}
	//================================================================================
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
	    /**
	     * Selection needs no handling: PostJson reads the current item straight from the spinner.
	     */
	    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    }
	    public void onNothingSelected(AdapterView<?> arg0) {}
	}
    //==========================================Alert================================================================
	public  void PostAlertBox(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		// The key picks the title and message; a key not listed here still shows a dialog with
		// only the Confirm button.
		if(message.equals("title_empty")){
			builder.setTitle(R.string.no_title);
			builder.setMessage(R.string.no_title_message);		
		}else if(message.equals("option_empty")){
			builder.setTitle(R.string.option_empty);
			builder.setMessage(R.string.option_empty_message);
		}else if(message.equals("option_limit")){
			builder.setTitle(R.string.option_limit);
			builder.setMessage(R.string.option_limit_message);
			
		}else if(message.equals("expire")){
			builder.setTitle(R.string.expire);
			builder.setMessage(R.string.expire_message);
		}else if(message.equals("fail")){
			builder.setTitle(R.string.post_fail_title);
			builder.setMessage(R.string.post_fail_message);
		}else if(message.equals("success")){
			builder.setTitle(R.string.post_success_title);
			builder.setMessage(R.string.polling_create);
			// This flag tells PostAction, when the dialog is dismissed, to leave the form for the
			// poll feed.
			is_success = true;
		}		
		PostAction logout_action = new PostAction();
		// Confirm is attached as the negative button, which is why PostAction checks for -2, the
		// value of DialogInterface.BUTTON_NEGATIVE.
		builder.setNegativeButton(R.string.Confirm, logout_action);		
		AlertDialog dialog = builder.create();
		dialog.show();
				
	} 
	public class PostAction implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			if(which==-2){
				dialog_close();
				if(is_success==true){	
					// The flag is reset before leaving so a later alert does not navigate again.
					is_success = false;
					Intent intent_main =new Intent(m_Context, PollFeed.class);
					// CLEAR_TASK, which takes NEW_TASK, stops the back button from returning to this form.
					intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					m_Context.startActivity(intent_main);					
				}
			}
			
		}		
	}
	//#########Json######################################################
    
	public void PostJson() throws Exception {
		
		String title = title_txt.getText().toString();
		// max_choice is the number picked in the spinner, out of the option count last confirmed
		// in the option dialog. There is none until the dialog's Confirm button has been pressed
		// once.
		String max_choice = (String) spinner.getSelectedItem();
		// Sent in the same unpadded year-month-day form that is_greater_than_now checked.
		String expiration = Integer.toString(mYear)+"-"+Integer.toString(mMonth+1)+"-"+Integer.toString(mDay);
		Log.v("create","create subject "+title);
		Log.v("create","create max choice "+max_choice);
		Log.v("create","create expiration "+expiration);
		Log.v("create","create comment_limition "+comment_limitation);
		Log.v("create","create generate_feed "+generate_feed);
		for(int i=0;i<EditTextList.size();i++){
			// The fields of the most recent OptionDialog call, the ones sent below; none before
			// the dialog is first opened.
			EditText option_edit =EditTextList.get(i);
			Log.v("create","create option_list "+i+" "+option_edit.getText().toString());
		}
		

		HttpPost httppost = new HttpPost("https://polls.example/api/writePoll.html");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// The request body has two form fields: the session token and the whole poll as a JSON
		// string.
		nameValuePairs.add(new BasicNameValuePair("session_token", session_token));	
		
	    // Starts with building the JSONArray
	    JSONArray jsonArray = new JSONArray();
		for(int i=0;i<EditTextList.size();i++){
			jsonArray.put(EditTextList.get(i).getText().toString());
		}	
	    JSONObject obj = new JSONObject();
	    obj.put("options", jsonArray);
	    obj.put("subject",title); 
	    // If no spinner item exists, max_choice is null, and org.json's put with a null value
	    // leaves the key out of the object.
	    obj.put("max_choice", max_choice);
	    obj.put("expiration", expiration);
	    obj.put("comment_limitation", comment_limitation);
	    obj.put("generate_feed", generate_feed);
		nameValuePairs.add(new BasicNameValuePair("poll", obj.toString()));
		Log.v("jsonpoll", "jsonpoll "+obj.toString());
		HttpClient httpclient = getNewHttpClient();      
		try {
			// The form is encoded as UTF-8 so non-ASCII titles and option texts reach the server
			// intact.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		

		HttpResponse response = httpclient.execute(httppost);
		BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuffer sb = new StringBuffer("");
		String line = "";

		// readLine strips line breaks, so the body is joined into one string; that does not change
		// valid JSON.
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		in.close();
		
		String return_code = sb.toString();		
		JSONObject jsonResponse = new JSONObject(return_code);
		// getString throws if status_code is missing, and that exception reaches the submit
		// listener's catch.
		String status_code = jsonResponse.getString("status_code");
		// "0" means the poll was created; the listed error codes go to the matching dialog
		// helpers, and any other code shows the generic failure alert.
		if(status_code.equals("0")) PostAlertBox("success");
		else if(status_code.equals("")) LoginFail_Dialog("timeout");
		else if(status_code.equals("-701")) RepeatFail_Dialog("duplicate");
		else if(status_code.equals("-304")) RepeatFail_Dialog("frequently");
		else if(status_code.equals("-100")||status_code.equals("-202")) SessionFailBox();
		else if(status_code.equals("-301")||status_code.equals("-303")) PrivacyFailBox();
		else PostAlertBox("fail");
				
	}	 
}
