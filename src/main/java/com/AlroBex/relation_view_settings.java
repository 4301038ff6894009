/*
 * Settings screen that loads five string preferences (type, entries, duration, frequency, sms)
 * from the default SharedPreferences and shows them in radio buttons, seek bars and percent
 * labels. Listeners copy each change into the matching field, and nothing is persisted until the
 * update button writes all five fields at once. After saving, a dialog's confirm button opens
 * RelationView in a cleared task. The back button and the system back key go there directly, so
 * unsaved changes are dropped.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

public class relation_view_settings extends BaseActivity {

	Button back_btn, update_btn, personal_info_btn, contact_btn, language_btn, terms_btn;

	RadioButton RadioGroup_type_all, RadioGroup_type_duration,  RadioGroup_type_frequency,  RadioGroup_type_sms ;
	RadioButton RadioGroup_entries_value_5, RadioGroup_entries_value_10, RadioGroup_entries_value_20;
	
	RadioGroup RadioGroup_typeAll, RadioGroup_typeDuration, RadioGroup_typeFrequency, RadioGroup_typeSMS, RadioGroup_entries;
	
	TextView duration_value, frequency_value, sms_value;

	/**
	 * Holds TOTAL_SCORE, VOICE, NUM_OF_CALL or SMS once a type button is clicked. An unrecognised
	 * stored value checks the "all" button but stays in this field until a click replaces it.
	 */
	String type;
	
	/**
	 * Kept as decimal strings because they are saved as strings. duration, frequency and sms go
	 * through Integer.parseInt in onCreate, so a non-numeric stored value throws there.
	 */
	String duration, frequency, sms, entries;
	
	SeekBar duration_seekbar, frequency_seekbar, sms_seekbar;

	SharedPreferences prefs;

	/**
	 * One listener serves all three seek bars and tells them apart by view id. It updates both the
	 * field and its label, so progress 30 on the duration bar gives duration "30" and the label
	 * "30%".
	 */
	private SeekBar.OnSeekBarChangeListener SeekBarChangeListener      = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged( SeekBar seek_bar, int progress, boolean isFromUser )
		{
			if(seek_bar.getId() == R.id.duration_seekbar) {
				duration = Integer.toString(progress);
				duration_value.setText(duration + "%");
			}
			else if(seek_bar.getId() == R.id.frequency_seekbar) {
				frequency = Integer.toString(progress);
				frequency_value.setText(frequency + "%");
			}
			else if(seek_bar.getId() == R.id.sms_seekbar) {
				sms = Integer.toString(progress);
				sms_value.setText(sms + "%");
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.relation_view_settings);

		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.menu_name_9);
		
		//inner menu 생성
		inner_menu_create();
		
		// SharedPreferences에서 저장값을 가져옴
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Defaults apply only when a key has never been saved: TOTAL_SCORE, 5 entries, 50%
        // duration, 50% frequency and 5% sms.
        type = prefs.getString("type", "TOTAL_SCORE");
        
        entries = prefs.getString("entries", "5");
        
        duration = prefs.getString("duration", "50");
        frequency = prefs.getString("frequency", "50");
        sms = prefs.getString("sms", "5");
        
        RadioGroup_type_all = (RadioButton)findViewById(R.id.RadioGroup_type_all);
        RadioGroup_type_duration = (RadioButton)findViewById(R.id.RadioGroup_type_duration);
        RadioGroup_type_frequency = (RadioButton)findViewById(R.id.RadioGroup_type_frequency);
        RadioGroup_type_sms = (RadioButton)findViewById(R.id.RadioGroup_type_sms);
        
        // Each type button is paired with its own group here. Because of that, the click listener
        // below has to clear the other three groups by hand so that only one type appears checked.
        RadioGroup_typeAll = (RadioGroup)findViewById(R.id.RadioGroup_typeAll);
		RadioGroup_typeAll.setOnCheckedChangeListener(m_RadioGroupChangeListener);
		
		RadioGroup_typeDuration = (RadioGroup)findViewById(R.id.RadioGroup_typeDuration);
		RadioGroup_typeDuration.setOnCheckedChangeListener(m_RadioGroupChangeListener);
		
		RadioGroup_typeFrequency = (RadioGroup)findViewById(R.id.RadioGroup_typeFrequency);
		RadioGroup_typeFrequency.setOnCheckedChangeListener(m_RadioGroupChangeListener);
		
		RadioGroup_typeSMS = (RadioGroup)findViewById(R.id.RadioGroup_typeSMS);
		RadioGroup_typeSMS.setOnCheckedChangeListener(m_RadioGroupChangeListener);
        
        // Maps the stored type to a button. For example, "SMS" checks the sms button, and anything
        // unmatched checks "all". Checking fires m_RadioGroupChangeListener, which ignores these
        // groups, so type keeps its stored value.
        if(type.equals("VOICE")) {
    		RadioGroup_type_duration.setChecked(true);
    	}
        else if(type.equals("NUM_OF_CALL")) {
    		RadioGroup_type_frequency.setChecked(true);
    	}
        else if(type.equals("SMS")) {
    		RadioGroup_type_sms.setChecked(true);
    	}else {
    		RadioGroup_type_all.setChecked(true);
    	}
        
        
        RadioGroup_entries_value_5 = (RadioButton)findViewById(R.id.RadioGroup_entries_value_5);
        RadioGroup_entries_value_10 = (RadioButton)findViewById(R.id.RadioGroup_entries_value_10);
        RadioGroup_entries_value_20 = (RadioButton)findViewById(R.id.RadioGroup_entries_value_20);
        RadioGroup_entries = (RadioGroup)findViewById(R.id.RadioGroup_entries);
        RadioGroup_entries.setOnCheckedChangeListener(m_RadioGroupChangeListener);
        
        // The group listener is already attached here, so checking a button updates entries. A
        // stored "7" checks the 5 button, and the listener then rewrites entries to "5".
        if(entries.equals("10")) {
    		RadioGroup_entries_value_10.setChecked(true);
    	}
        else if(entries.equals("20")) {
    		RadioGroup_entries_value_20.setChecked(true);
    	}
        else {
    		RadioGroup_entries_value_5.setChecked(true);
    	}
        
        duration_value = (TextView) findViewById(R.id.duration_value);
        frequency_value = (TextView) findViewById(R.id.frequency_value);
        sms_value = (TextView) findViewById(R.id.sms_value);
        
        // The labels are filled directly because each seek bar's listener is attached only after
        // setProgress. The initial progress therefore never reaches SeekBarChangeListener.
        duration_value.setText(duration + "%");
        frequency_value.setText(frequency + "%");
        sms_value.setText(sms + "%");
        
        duration_seekbar = (SeekBar) findViewById(R.id.duration_seekbar);
        duration_seekbar.setProgress(Integer.parseInt(duration));
        duration_seekbar.setOnSeekBarChangeListener(SeekBarChangeListener);
        
        frequency_seekbar = (SeekBar) findViewById(R.id.frequency_seekbar);
        frequency_seekbar.setProgress(Integer.parseInt(frequency));
        frequency_seekbar.setOnSeekBarChangeListener(SeekBarChangeListener);
        
        sms_seekbar = (SeekBar) findViewById(R.id.sms_seekbar);
        sms_seekbar.setProgress(Integer.parseInt(sms));
        sms_seekbar.setOnSeekBarChangeListener(SeekBarChangeListener);
        
		back_btn = (Button) findViewById(R.id.back_btn);
		View.OnClickListener back_listener = new View.OnClickListener() {    
            public void onClick(View button) {
                    
                    // Leaves without saving, replacing the task with a fresh RelationView.
                    Intent intent_main = new Intent(m_Context, RelationView.class);
    				intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
    				m_Context.startActivity(intent_main);
            }
		};
		back_btn.setOnClickListener(back_listener);
		
		update_btn = (Button) findViewById(R.id.update_btn);
		View.OnClickListener update_listener = new View.OnClickListener() {    
            public void onClick(View button) {
                    //SharedPreferences에 설정값 저장하기
    				SharedPreferences.Editor editor = prefs.edit();
    				editor.putString("duration", duration);
    				editor.putString("frequency", frequency);
    				editor.putString("sms", sms);
    				editor.putString("type", type);
    				editor.putString("entries", entries);
    				
    				editor.commit();	//완료한다.
    				
    				UpdateActionBox();
    				
            }
		};
		update_btn.setOnClickListener(update_listener);
		
		//  라디오버튼이 변경되었을 때 호출되는 리스너
		View.OnClickListener radioClickListener = new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				if( v.getId() == R.id.RadioGroup_type_all )
				{
					type = "TOTAL_SCORE";
					
					RadioGroup_typeDuration.clearCheck();
					RadioGroup_typeFrequency.clearCheck();
					RadioGroup_typeSMS.clearCheck();
				}
				else if( v.getId() == R.id.RadioGroup_type_duration )
				{
					type = "VOICE";
					
					RadioGroup_typeAll.clearCheck();
					RadioGroup_typeFrequency.clearCheck();
					RadioGroup_typeSMS.clearCheck();
				}
				else if( v.getId() == R.id.RadioGroup_type_frequency )
				{
					type = "NUM_OF_CALL";
					
					RadioGroup_typeAll.clearCheck();
					RadioGroup_typeDuration.clearCheck();
					RadioGroup_typeSMS.clearCheck();
				}
				else if( v.getId() == R.id.RadioGroup_type_sms )
				{
					type = "SMS";
					
					RadioGroup_typeAll.clearCheck();
					RadioGroup_typeDuration.clearCheck();
					RadioGroup_typeFrequency.clearCheck();
				}
			}
		};

		RadioGroup_type_all.setOnClickListener(radioClickListener);
		RadioGroup_type_duration.setOnClickListener(radioClickListener);
		RadioGroup_type_frequency.setOnClickListener(radioClickListener);
		RadioGroup_type_sms.setOnClickListener(radioClickListener);
		
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// The event is still dispatched normally, but the value returned to the system comes from
		// detector's result rather than from super.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	private RadioGroup.OnCheckedChangeListener m_RadioGroupChangeListener = new RadioGroup.OnCheckedChangeListener(){
    	 	
        public void onCheckedChanged(RadioGroup group, int checkedId){      
    		
    		// Only the entries group updates a field here. The type groups share this listener,
    		// but their changes are handled by radioClickListener instead.
    		if(group.getId()  == R.id.RadioGroup_entries) {
	    		if(checkedId == R.id.RadioGroup_entries_value_5)
	    		{
	    			entries = "5";
	    		}
	    		else if(checkedId == R.id.RadioGroup_entries_value_10)
	    		{
	    			entries = "10";
	    		}else if(checkedId == R.id.RadioGroup_entries_value_20)
	    		{
	    			entries = "20";
	    		}
    		}
            
        
        }    
    };
	
	    	
    /**
     * Shows a confirmation whose single button is the negative one and is handled by UpdateAction.
     */
    private void UpdateActionBox() {

		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setTitle(R.string.update_action_title);

		ad.setMessage(R.string.update_action_message);

		DialogInterface.OnClickListener UpdateAction = new UpdateAction();

		ad.setNegativeButton(R.string.Confirm, UpdateAction);
		
		AlertDialog dialog = ad.create();
		dialog.show();				
	}

	private class UpdateAction implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {

			// BUTTON2 has the same value as BUTTON_NEGATIVE, which matches the only button added
			// in UpdateActionBox.
			if (which == AlertDialog.BUTTON2) {
				
				dialog_close();
				
				Intent intent_main = new Intent(m_Context, RelationView.class);
				intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intent_main);
			}
		}
	}
	
	/**
	 * super is not called, so the activity does not simply finish. Instead it starts RelationView
	 * in a cleared task without saving pending changes.
	 */
	public void onBackPressed() { 
		Intent intent_main = new Intent(m_Context, RelationView.class);
		intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		m_Context.startActivity(intent_main);
	}	
}
