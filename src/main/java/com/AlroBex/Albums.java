/*
 * Builds a screen of nine placeholder album panels at runtime, each an image with an "Album Name"
 * caption under it, laid out two per row in a RelativeLayout. addIcon and addTextView share
 * IdCounter: each view takes the next ID and is placed by rules that point at IDs created before
 * it, so the two must be called in icon-then-caption pairs. The header button opens FriendInvite
 * for a result.
 */
package com.AlroBex;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

public class Albums extends BaseActivity {
	/**
	 * Next view ID to hand out, starting at 1; every addIcon or addTextView call consumes one, and
	 * the positioning rules below assume they alternate.
	 */
	private int IdCounter = 1;
	int panel_width;
	int panel_no;

    //  *****************************************************************************
    //      System StartUp
    //  *****************************************************************************

    public void onCreate(Bundle savedInstanceState) {    	
    	// 消除標題列
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.album);
        inner_menu_create();
        
        // 設定AppTitle
        TextView TitleTextBox = (TextView) findViewById(R.id.title);
    	TitleTextBox.setText(R.string.menu_name_4);
        
        //  Render Album Panels
        panel_width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, this.getResources().getDisplayMetrics());        
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.albums_view);
        panel_no = 9;
        for(int i = 0; i < panel_no; i++)
        {
        	// Each pair takes two consecutive IDs, so panel n (from 0) gets icon ID 2n+1 and
        	// caption ID 2n+2.
        	layout.addView(addIcon(panel_width)); 
        	layout.addView(addTextView(panel_width, "Album Name"));
        } 
        Button update_btn = (Button) findViewById(R.id.header_view_btn);
        update_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// 設定到下一個Activity
					Intent intent_main = new Intent(Albums.this,FriendInvite.class);
                    startActivityForResult(intent_main, 1);
				}
			});
    }	
    
    
    //  *****************************************************************************
    //      System Event
    //  *****************************************************************************
    public boolean dispatchTouchEvent(MotionEvent event) 
    {
		super.dispatchTouchEvent(event);
		// The view tree sees the event first, but the value returned comes from the base
		// activity's gesture detector.
		return detector.onTouchEvent(event);
    }
    
           
    //  *****************************************************************************
    //      User Custom: Create Dynamic Object
    //  *****************************************************************************
    private ImageView addIcon(int width) 
    {
        ImageView item = new ImageView(this);        
        item.setImageResource(R.drawable.album_panel);
        item.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(panel_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A row uses four IDs (icon, caption, icon, caption), so first-column icons are 4k+1.
        // Trace: icon 5 goes below caption 2; icon 7 goes right of icon 5 and below caption 4.
        if ((IdCounter - 1) % 4 == 0)	// case 1,5,9..
        {
        	params.addRule(RelativeLayout.BELOW, IdCounter - 3);
        }
        else if (IdCounter == 1 || IdCounter <= 4)		// case 2,3,4
        {        	
        	params.addRule(RelativeLayout.RIGHT_OF, IdCounter -2);       	
        }
        else	// case 6,7,8,10....
        {        	
        	params.addRule(RelativeLayout.RIGHT_OF, IdCounter -2);  
        	params.addRule(RelativeLayout.BELOW, IdCounter - 3);
        }
        params.setMargins(30, 30 , 30, 0);
        item.setLayoutParams(params);
        item.setId(IdCounter);
        IdCounter++;
        return item;
    }
    
    private TextView addTextView(int width, String name) 
    {        
        TextView item = new TextView(this);
        item.setText(name);
        item.setId(IdCounter);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, IdCounter -1);
        // Second-column captions (4, 8, ...) also go right of their row's first icon, e.g. caption
        // 8 right of icon 5, which puts them under icon 7.
        if (IdCounter % 4 == 0)	// case 4,8,12
        {
        	params.addRule(RelativeLayout.RIGHT_OF, IdCounter -3);        	
        } 
        
        params.setMargins(30, 0 , 30, 30);
        item.setGravity(Gravity.CENTER);
        item.setLayoutParams(params);
        item.setId(IdCounter);       
        IdCounter++;                
        return item;
    }
}
