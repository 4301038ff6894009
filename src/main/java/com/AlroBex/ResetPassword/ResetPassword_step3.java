/*
 * Final password reset screen: it tells the user whether the new password comes by SMS or email,
 * based on the receive_channel extra from ResetPassword_step2. Its submit button returns to Login
 * in a cleared task. The receive_channel extra must be present, since onCreate calls equals on it.
 * The options menu offers contact, language switch, terms and logout, handled the same way as in
 * the previous step.
 */
package com.AlroBex.ResetPassword;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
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

import java.util.Locale;

public class ResetPassword_step3 extends BaseActivity {

	int time =(int) System.currentTimeMillis();
	int page_no;
	String user_username,user_password,user_customer_id,user_type,phone_no,receive_channel;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_password_step3);
        
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.reset_password_title);
       
        bul_Extra = this.getIntent().getExtras();
       	if (bul_Extra  != null) {
       		phone_no = bul_Extra.getString("phone_no");
       		receive_channel = bul_Extra.getString("receive_channel");
        }

       TextView term = (TextView) findViewById(R.id.term);
       
       // Only the exact value "sms" selects the SMS notice; any other channel, including "email",
       // shows the email notice.
       if (receive_channel.equals("sms")) {
    	   term.setText(R.string.receive_mark_sms);
		}else{
			term.setText(R.string.receive_mark_email);
		}
       
        Button submit_btn = (Button) findViewById(R.id.submit_btn);
    	submit_btn.setOnClickListener(submit_btn_onClick);
    	
    	Button back_btn = (Button) findViewById(R.id.back_btn);
    	back_btn.setOnClickListener(back_btn_onClick);
    }
    
    
    
    
	public View.OnClickListener submit_btn_onClick = new View.OnClickListener() {
    	public void onClick(View v) {
    		
			Intent intent_main = new Intent().setClass(ResetPassword_step3.this, Login.class);
			intent_main.putExtra("is_logout", "true");
			// FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK.
			// Together they remove the reset screens from the task so that Back cannot return to
			// them. is_logout is passed to Login as the string "true", not a boolean.
			intent_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent_main);
    		
    	}
    };
	
	
	private View.OnClickListener back_btn_onClick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Back finishes only this screen, returning to step two rather than to Login.
	 */
	public void onBackPressed() {
		
		finish();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
	    return false;
	}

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
		// After the locale switch, this activity is relaunched with phone_no and receive_channel,
		// so the notice text is rebuilt in the new language.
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
			intent_main_version.putExtra("receive_channel", receive_channel);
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
	
}
