/*
 * Starts a password reset: the user confirms an 8-character phone number and the server is queried
 * about it. Step two opens only when the XML reply allows it. The reset button checks the input
 * and calls thread_task, and do_in_background sends the number only when a network is available.
 * examineXMLFile fills return_code, doc_type, handling_type and customer_email from the reply.
 * post_event checks these values before passing the phone number, email and document type on, and
 * a rejected or missing reply shows the check-phone dialog. The options menu opens the contact or
 * terms screen, toggles the app language, or logs out.
 */
package com.AlroBex.ResetPassword;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ResetPassword_step1 extends BaseActivity {
	
	String phone_no, customer_email;
	String handling_type, doc_type;
	String xmldata[][];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password_step1);
		
		// Change title
		TextView title_txt  = (TextView) findViewById(R.id.title);
		title_txt.setText(R.string.forget_password_title);
		((TextView) findViewById(R.id.phone_no_txt)).setText(getIntent().getStringExtra("phone_no"));
		
		// Reset password
		Button reset_password_btn = (Button) findViewById(R.id.reset_password);
		reset_password_btn.setOnClickListener(reset_password_btn_onClick);
		
		// back button on click
		Button back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(back_btn_onClick);
		
	}
	
	// Reset password on click
	public View.OnClickListener reset_password_btn_onClick =  new View.OnClickListener(){
    	
    	public void onClick(View v) {
    		
    		TextView phone_no_txt  = (TextView) findViewById(R.id.phone_no_txt);
            phone_no = phone_no_txt.getText().toString();
    		
    		// Empty input shows the no-phone dialog; otherwise the length must be exactly 8, so
    		// e.g. a 7- or 9-character entry shows the format dialog and no request is made.
    		if (phone_no.equals("")){
        		PhoneActionBox("null");
        	}else {
        		if (phone_no.length() != 8){
        			PhoneActionBox("length");
        		}else{
        			
        				thread_task();
        			
        		}
        	}
			
    	}
    	
    };
	
	public void do_in_background() {
		if (isNetworkAvailable()){
			try {
				connect_https_xml("https://service.example/csapp/retrievepassword.php?step=0&phone="+URLEncoder.encode(phone_no, "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// With no network return_code is cleared, and since an empty string never equals 0,
			// post_event falls to the check-phone dialog.
			return_code = "";
		}
	}

	public void post_event() {
		
		// All three must hold: return code 0, handling type 1 or 3, and document type 1, 2 or 5;
		// e.g. return code 0 with handling type 2 still shows the check-phone dialog.
		if (return_code.equals("0")&&(handling_type.equals("1")||handling_type.equals("3"))&&(doc_type.equals("1")||doc_type.equals("2")||doc_type.equals("5"))){
			
			Intent intent_main = new Intent(this, ResetPassword_step2.class);
			intent_main.putExtra("phone_no",phone_no);
			intent_main.putExtra("customer_email",customer_email);
			intent_main.putExtra("doc_type",doc_type);
            startActivity(intent_main);
		}else{
			NoInternetBox();
		}
		
		dialog_close();
		
	}
	
	// Menu
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
    		Intent intent_contact = new Intent(this,Contact.class);
    	    startActivityForResult(intent_contact, 1);
            break;
        case 2:
        	Locale locale;
			// Flips between the two languages: a Chinese display language switches to en, any
			// other to zh.
			if(Locale.getDefault().getDisplayLanguage().startsWith("中文")){
        		locale = new Locale("en");
        	}else{
        		locale = new Locale("zh");
        	}
				Locale.setDefault(locale);
	        	Configuration config = new Configuration();
	        	config.locale = locale;
	        	// The new locale is written into the resources' configuration before the relaunch,
	        	// so the new activity's strings load in the chosen language.
	        	getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	        	Intent intent_main = new Intent(this, getClass());
	        	// The phone number typed so far is carried over so that the relaunched screen
	        	// shows it.
	        	intent_main.putExtra("phone_no",((TextView) findViewById(R.id.phone_no_txt)).getText().toString());
	        	intent_main.putExtra("response",customer_email);
	            startActivity(intent_main);
            break;
        case 3:
	    	Intent intent_terms = new Intent(this,Terms.class);
	        startActivityForResult(intent_terms, 1);
    	    break;    
        case 4:
            DatabaseSelect();
            Logout();
        	
        	Intent default_page = new Intent(this, Login.class);
			startActivity(default_page);
            break;
            
        }
        return true;
    }
    
    public void examineXMLFile(String response)
	{ 
		try{
			InputSource is = new InputSource();
	        is.setEncoding("UTF-8");
	        is.setCharacterStream(new StringReader(response));
			
	        SAXParserFactory factory = SAXParserFactory.newInstance();
	        SAXParser parser = factory.newSAXParser();
	        XMLReader xmlreader = parser.getXMLReader();
	        // Do not resolve external entities
	        xmlreader.setEntityResolver(new EntityResolver() {
	        	public InputSource resolveEntity(String publicId, String systemId) {
	        		return new InputSource(new StringReader(""));
	        	}
	        });
	        String key[] = {"returnCode","idDocType","handlingType","customerEmail"};
			// The handler is given the four tag names to collect under the ForgetPassword element;
			// row 0 of its results is read below, column by column in the order of key.
			XMLFeedHandler feed_handler = new XMLFeedHandler(key,"ForgetPassword",4,1);
	        xmlreader.setContentHandler(feed_handler);
	        
	        xmlreader.parse(is);
			
			xmldata = feed_handler.getResults();
			
			return_code = xmldata[0][0];
			// idDocType is column 1 and handlingType column 2, matching their places in key, so
			// doc_type and handling_type are not swapped.
			doc_type = xmldata[0][1];
			handling_type = xmldata[0][2];
			
			customer_email = xmldata[0][3];
			
   		}catch (Exception e) {

   		}
	}
    
    private void PhoneActionBox(String message){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if(message.equals("null")){
			builder.setTitle(R.string.no_phone_title);
			builder.setMessage(R.string.no_phone_message);
		}else{
			builder.setTitle(R.string.phone_format_title);
			builder.setMessage(R.string.phone_format_message);
		}
		
		PhoneAction logout_action = new PhoneAction();
		builder.setNegativeButton(R.string.Confirm, logout_action);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private class PhoneAction implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int button) {
			// -2 is DialogInterface.BUTTON_NEGATIVE, the Confirm button of both phone dialogs.
			if(button == -2){
				dialog_close();
			}
		}
		
	}
	
	public void NoInternetBox(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.check_phone_title);
		builder.setMessage(R.string.check_phone_message);

		NoInternetAction logout_action = new NoInternetAction();
		builder.setNegativeButton(R.string.Cancel, logout_action);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public class NoInternetAction implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int button) {
			// Unlike PhoneAction, this dismisses only the dialog passed in.
			if(button == -2){
				dialog.dismiss();
			}
		}
	}
	
	private View.OnClickListener back_btn_onClick =  new View.OnClickListener(){
    	
    	public void onClick(View v) {
    		// Back returns to the previous activity rather than starting a new one.
    		finish();
    	}
    	
    };

    public boolean onTouchEvent(MotionEvent event) {
    	return false;
	}
    
    @Override 
    public void onBackPressed()
	    {
		    finish();
	    }
}
