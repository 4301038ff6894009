/*
 * Second step of a password reset: it shows the phone number passed in and collects an ID number
 * and a date from a picker. When an email was supplied, it also lets the user choose between SMS
 * and email delivery. Submitting formats the date as year-month-day and, if a network is
 * available, calls thread_task; do_in_background sends the four values as URL-encoded query
 * parameters through connect_https_xml. examineXMLFile parses returnCode and returnDesc into
 * xmldata, and post_event then opens ResetPassword_step3 or shows a failure dialog. The
 * customer_email and doc_type extras must be present, since onCreate calls equals on both.
 */
package com.AlroBex.ResetPassword;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;
import com.AlroBex.Contact;
import com.AlroBex.Login;
import com.AlroBex.R;
import com.AlroBex.Terms;
import com.AlroBex.XMLFeedHandler.XMLFeedHandler;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResetPassword_step2 extends BaseActivity {

	/**
	 * Filled by examineXMLFile from the parsed reply; post_event reads only xmldata[0][0], the
	 * returnCode, as an integer.
	 */
	String[][] xmldata;
	
	/**
	 * receive_channel starts as "sms", so it keeps that value when the radio group is hidden for
	 * an empty email or is never changed.
	 */
	String phone_no,id_card_no,birthday,customer_email,receive_channel = "sms",doc_type;
	
	EditText mDateDisplay;
    Button mPickDate;
    RadioButton m_Button1,m_Button2;
    RadioGroup m_RadioGroup;
    TextView receive_channel_txt;
    static final int DATE_DIALOG_ID = 0;
    /**
     * Set when the date picker is first opened; until then updateDisplay leaves the date field
     * untouched, so the field stays blank while the default date is in use.
     */
    Boolean is_already_start = false;

    /**
     * Default picker date is 1 January 1990; mMonth is zero-based like DatePicker months, so 0
     * means January.
     */
    int mYear = 1990;
    int mMonth = 0;
    int mDay = 1;
    
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_password_step2);
        
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.reset_password_title);
        
        bul_Extra = this.getIntent().getExtras();
       	if (bul_Extra  != null) {
       		phone_no = bul_Extra.getString("phone_no");
       		customer_email = bul_Extra.getString("customer_email");
       		doc_type = bul_Extra.getString("doc_type");
        }
       	
       	TextView phone_no_txt = (TextView) findViewById(R.id.phone_no_txt);
       	phone_no_txt.setText(phone_no);
       	
       	
       	m_Button1 = (RadioButton) findViewById(R.id.RadioButton01);
		m_Button2 = (RadioButton) findViewById(R.id.RadioButton02);
		m_RadioGroup = (RadioGroup) findViewById(R.id.RadioGroup01);
		receive_channel_txt = (TextView) findViewById(R.id.receive_channel_txt);
		TextView message = (TextView) findViewById(R.id.message);
		
		// An empty email leaves SMS as the only channel: the choice controls are hidden and the
		// fixed label reads SMS. Otherwise the listener is attached so the radio choice updates
		// receive_channel.
		if (customer_email.equals("")) {
			 m_Button1.setVisibility(View.GONE);
			 m_Button2.setVisibility(View.GONE);
			 m_RadioGroup.setVisibility(View.GONE);
			 receive_channel_txt.setText("SMS");
			 message.setText(R.string.reset_remark_no_email);
		}else{
			receive_channel_txt.setVisibility(View.GONE);
			m_RadioGroup.setOnCheckedChangeListener(m_RadioGroupChangeListener);
			 message.setText(R.string.reset_remark_email);
		}
		
       
        TextView id_card = (TextView) findViewById(R.id.id_card);
        TextView birthday = (TextView) findViewById(R.id.birthday);
        
        // doc_type chooses the labels for the two identity inputs: "5" uses the staff ID and join
        // date strings with a staff hint, "2" the passport label, and any other value the ID card
        // label.
        if (doc_type.equals("5")) {
        	birthday.setText(R.string.staff_join_date);
            id_card.setText(R.string.staff_id);
            EditText  id_card_txt = (EditText) findViewById(R.id.id_card_txt);
            id_card_txt.setHint(R.string.staff_id_hint);
		}else if (doc_type.equals("2")) {
			 id_card.setText(R.string.passport);
		}
		else{
			 id_card.setText(R.string.id_card);
		}
        

        // capture our View elements
        mDateDisplay = (EditText) findViewById(R.id.dateDisplay);
        mPickDate = (Button) findViewById(R.id.pickDate);

        // add a click listener to the button
        mPickDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The dialog opens at the last chosen date, and the flag is set so that later
            	// selections are shown in the field.
            	new DatePickerDialog(m_Context, mDateSetListener, mYear,mMonth, mDay).show();
            	is_already_start = true;
            }
        });

        // display the selected date (this method is below)
        updateDisplay();

        Button submit_btn = (Button) findViewById(R.id.next_step_btn);
    	submit_btn.setOnClickListener(submit_btn_onClick);
    	
    	Button back_btn = (Button) findViewById(R.id.back_btn);
    	back_btn.setOnClickListener(back_btn_onClick);
    }
    
    private RadioGroup.OnCheckedChangeListener m_RadioGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {   
        public void onCheckedChanged(RadioGroup group, int checkedId) {   
            // Only RadioButton01 maps to sms; any other checked button in RadioGroup01 selects
            // email.
            if(group.getId() == R.id.RadioGroup01)   
            {   
                if(checkedId == R.id.RadioButton01)   
                {   
                	receive_channel = "sms";
                }   
                else   
                {   
                	receive_channel = "email";
                }   
            }   
   
               
        }   
    };  
    
    // updates the date in the TextView
    private void updateDisplay() {
    	// Example: mDay 5, mMonth 0 and mYear 1990 display "5-1-1990 " with a trailing space. This
    	// is only the on-screen form; the request uses the zero-padded form built in
    	// submit_btn_onClick.
    	if(is_already_start){
    		mDateDisplay.setText(
                new StringBuilder()
                        // Month is 0 based so add 1
                       .append(mDay).append("-").append(mMonth + 1).append("-").append(mYear).append(" "));
    	}
        
    }


 // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
       		   public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Storing the picked values before refreshing keeps the next dialog and the submitted
            // birthday on the same date.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };
    
    /**
     * 选项菜单
     */
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 联系我们
		case Menu.FIRST:
			Intent intent_main = new Intent().setClass(this, Contact.class);
			startActivityForResult(intent_main, 1);
			break;
		// Toggles the language: a display language starting with 中文 switches to English and
		// anything else to Chinese. The resources are then updated and this activity is started
		// again with the same three extras, so its texts reload.
		case Menu.FIRST + 1:
			Locale language_locale;
			String cl = Locale.getDefault().getDisplayLanguage();
			if(cl.startsWith("中文")){
				language_locale = new Locale("en");
			}else{
				language_locale = new Locale("zh");
			}
			Locale.setDefault(language_locale);
			Configuration config = new Configuration();
			config.locale = language_locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());


			Intent intent_main_version = new Intent().setClass(this, this.getClass());
			intent_main_version.putExtra("phone_no", phone_no);
			intent_main_version.putExtra("customer_email", customer_email);
			intent_main_version.putExtra("doc_type", doc_type);
			startActivity(intent_main_version);
			break;
		// 条款
		case Menu.FIRST + 2:
			Intent intent_main_terms = new Intent().setClass(this, Terms.class);
			startActivityForResult(intent_main_terms, 1);
			break;
		// 登出
		case Menu.FIRST +3:
			DatabaseSelect();
			Logout();
			Intent intent_close_main = new Intent().setClass(this, Login.class);
			startActivity(intent_close_main);
			break;
		default:
			break;
		}
		
		return true;
	}
    
 // creates the DatePickerDialog for the given dialog id
    protected Dialog onCreateDialog(int id){
        Dialog dig2=null;
        switch (id) {
        	case DATE_DIALOG_ID:
        		 // Builds the picker at the stored date; any id other than DATE_DIALOG_ID returns
        		 // null.
        		 dig2  = new DatePickerDialog(this,mDateSetListener,mYear, mMonth, mDay);
        		break ;
        }
        return dig2;
    }
    
	/**
	 * 提交按钮响应事件
	 */
    public View.OnClickListener submit_btn_onClick = new View.OnClickListener() {
    	public void onClick(View v) {
    		//获取电话号码
    		TextView phone_no_txt = (TextView) findViewById(R.id.phone_no_txt);
    		// The phone number is read back from its TextView, which onCreate filled from the
    		// phone_no extra.
    		phone_no = phone_no_txt.getText().toString();
    		
    		TextView id_card_txt = (TextView) findViewById(R.id.id_card_txt);
    		id_card_no = id_card_txt.getText().toString();
    		
    		final int day = mDay;
    		// Example: mDay 5, mMonth 0 and mYear 1990 give month 1 and day 5, padded to "01" and
    		// "05", so birthday becomes "1990-01-05".
    		final int month = mMonth+1;
    		final int year = mYear;
    		String year_str = Integer.toString(year);
    		String month_str;
    		if(month < 10)
    			month_str = "0"+Integer.toString(month);
    		else
    			month_str = Integer.toString(month);
    		String day_str;
    		if(day < 10)
    			day_str = "0"+Integer.toString(day);
    		else
    			day_str = Integer.toString(day);
    		birthday = year_str+"-"+month_str+"-"+day_str;
    		
    		//如果网络开启
			if (isNetworkAvailable()) {
				// thread_task is called only when a network is available; otherwise NoInternetBox
				// is shown and no request is built.
				thread_task();
			} else {
				NoInternetBox();
			}
    		
    	}
    };
    
	public void do_in_background() {
		try {
			// Each value is URL-encoded so that spaces or '+' in the input survive the query
			// string. The encoder's UnsupportedEncodingException is an IOException, so it lands in
			// the same catch as connection failures.
			connect_https_xml("https://cmapp.hk.chinamobile.com/csapp/retrievepassword.php?step=1&phone="+URLEncoder.encode(phone_no, "UTF-8")+"&hkid="+URLEncoder.encode(id_card_no, "UTF-8")+"&birthDate="+URLEncoder.encode(birthday, "UTF-8")+"&type="+URLEncoder.encode(receive_channel, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void post_event() {
		// An empty return_code, which examineXMLFile sets on any parse error, gives the no-data
		// box. Otherwise a returnCode of zero or more advances to step three and a negative one
		// shows the failure dialog; dialog_close runs after every branch.
		if(!return_code.equals("")){
			
			if (Integer.parseInt(xmldata[0][0]) >= 0) {
				 Intent intent_main = new Intent().setClass(this, ResetPassword_step3.class);
				 intent_main.putExtra("phone_no", phone_no);
				 intent_main.putExtra("receive_channel", receive_channel);
				 startActivityForResult(intent_main, 1);
			}else{
				LoginFailBox();
			}
		}else{
			NoInternetBox("no_data");
		}
		dialog_close();
	}

	public void examineXMLFile(String xml_string) {
		try {

			InputSource is = new InputSource();
			is.setEncoding("UTF-8");
			is.setCharacterStream(new StringReader(xml_string));

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			try {
				// Disabling external entities stops the parser from loading outside resources
				// named in the reply. A parser lacking these features throws SAXException, which
				// is ignored so that parsing still proceeds.
				xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support these features
			}
			String[] key = {"returnCode","returnDesc"};
			// The handler is given the two keys to collect and the ForgetPassword name; its
			// results become xmldata.
			XMLFeedHandler tfh = new XMLFeedHandler(key, "ForgetPassword", 2, 1);
			xmlreader.setContentHandler(tfh);
			xmlreader.parse(is);

			// Assigned only when parsing completes. A reply that fails to parse or lacks a numeric
			// returnCode clears return_code, so post_event shows the no-data box.
			xmldata = tfh.getResults();
			Integer.parseInt(xmldata[0][0]);
		} catch (Exception e) {
			return_code = "";
		}
	}
	
	/**
	 * Offers only a Cancel button, which is handled by LoginFailAction.
	 */
	public void LoginFailBox() {
		  
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(R.string.login_fail_title);
		builder.setMessage(R.string.login_fail_message);
		DialogInterface.OnClickListener logout_action = new LoginFailAction();
		builder.setNegativeButton(R.string.Cancel,logout_action);
		
		
		AlertDialog dialog= builder.create();
		dialog.show();
	}
	
	
	public class LoginFailAction implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which){
			// -2 is the value of DialogInterface.BUTTON_NEGATIVE, the Cancel button set in
			// LoginFailBox.
			if (which == -2) {
				dialog_close();
			}  
		}
	}
	
	
	private View.OnClickListener back_btn_onClick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Returning false leaves touch events unconsumed by the activity.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	// 虚拟按键响应事件
	public void onBackPressed() {
		
		// Both the back key and the back button finish only this screen, returning to whatever
		// started it.
		finish();
	}
}
