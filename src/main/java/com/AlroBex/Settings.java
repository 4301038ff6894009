/*
 * Settings screen with four buttons: three open the personal-info, contact and terms screens, and
 * the fourth toggles the app locale between English and Chinese. The toggle sets the default
 * locale, updates the base context's resources and starts a new Settings so its labels are loaded
 * again. The other buttons start their activities on top of this one, and back simply finishes it.
 */
package com.AlroBex;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

import java.util.Locale;

public class Settings extends BaseActivity
{
	Button contact_btn;
	Button language_btn;
	Button personal_info_btn;
	Button terms_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);
        
        TextView titlebar = (TextView)findViewById(R.id.title);
        titlebar.setText(R.string.menu_name_9);        
        menu_create();        
              
        personal_info_btn = (Button)findViewById(R.id.personal_info_btn);
        personal_info_btn.setOnClickListener(personal_info_btn_onClick);
        
        contact_btn = (Button)findViewById(R.id.contact_btn);
        contact_btn.setOnClickListener(contact_btn_onClick);
        
        terms_btn = (Button)findViewById(R.id.terms_btn);
        terms_btn.setOnClickListener(terms_btn_onClick);
        
        language_btn = (Button)findViewById(R.id.language_btn);
        language_btn.setOnClickListener(language_btn_onClick);     
        
        Button btnView = (Button)findViewById(R.id.header_view_btn);
	    btnView.setVisibility(View.GONE);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
	    super.dispatchTouchEvent(ev);
	    // Views get the event first, but the value returned comes from detector.
	    return detector.onTouchEvent(ev);
	}
	
	private View.OnClickListener personal_info_btn_onClick = new View.OnClickListener()
    {
        public void onClick(View arg0)
        {
        	Intent intent_main = new Intent(Settings.this, UserViewInfo.class);
    		startActivity(intent_main);
        }
    };
    
    private View.OnClickListener contact_btn_onClick = new View.OnClickListener()
    {
    	public void onClick(View v)
        {
    		Intent intent_main = new Intent(Settings.this, Contact.class);
    		startActivity(intent_main);
        }
    };
    
    private View.OnClickListener language_btn_onClick = new View.OnClickListener ()
    {
    	public void onClick(View arg0)
        {
    		Locale locale;
    		
    		// Picks the opposite of the current language: a language string starting with the
    		// Chinese label switches to English, and anything else switches to Chinese.
    		if(language.startsWith("中文"))
    		{
    			// 選擇轉成英文
    			locale = new Locale("en");
    		}
    		else
    		{
    			// 選擇轉成中文
    			locale = new Locale("zh");
    		}
    		
    		// The default locale and the base context's resource configuration are both updated,
    		// so strings loaded afterwards resolve in the new language.
    		Locale.setDefault(locale);
        	Configuration config = new Configuration();
        	config.locale = locale;
        	getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    		// A new Settings is started so its layout is built with the new resources; this
    		// instance is not finished and stays beneath it.
    		Intent intent_main = new Intent(Settings.this, Settings.class);
    		startActivity(intent_main);
        }
    };
    
    private View.OnClickListener terms_btn_onClick = new View.OnClickListener()
    {
    	public void onClick(View v)
        {
    		Intent intent_main = new Intent(Settings.this, Terms.class);
    		startActivity(intent_main);
        }
    };
    
    @Override
    public void onBackPressed() 
    {
    	finish();
	}
}
