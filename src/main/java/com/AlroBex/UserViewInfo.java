/*
 * Shows another member's profile page from a JSON profile response. In onCreate the target user
 * comes from the intent's "id" extra, or else from the logged-in user's sns_user_id.
 * do_in_background requests the profile and downloads the picture, and examineJSONFile parses the
 * response into the string fields. post_event then reads those fields: status code "0" builds the
 * full friend layout with tabs, any other code builds a reduced layout with an add-friend button.
 * The status field decides whether a parsed response is profile data to display or the result of a
 * friend request, which is shown in a confirmation dialog that closes the screen.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import org.json.JSONObject;

public class UserViewInfo extends BaseActivity {
	/**
	 * desc may come from the intent extras, but a successful profile parse replaces it with the
	 * server's value.
	 */
	String desc, sns_user_id;
    String id, name, image, member_since, last_login, visits, exp, group, space;
    /**
     * status_code starts empty, so it stays "" when no response line is parsed, and post_event
     * treats that as a timeout.
     */
    String status_code = "", result;
	String session_token;
	Drawable drawable;
    /**
     * Either "display" or "submit". It tells examineJSONFile how to treat the next response, and
     * the add-friend click changes it.
     */
    String status="display";
    /**
     * These tab buttons are assigned only in addListener, which runs only for the friend layout.
     */
    Button wall_btn, info_btn, friends_btn, albums_btn;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
    	// Get the layout
		setContentView(R.layout.user_view_info);

        // Get the Title Bar instance
        TextView title_bar = (TextView) findViewById (R.id.title);

        // Set the title bar text
        title_bar.setText(R.string.user_view_info);
		
		// Get bundle
		bul_Extra = this.getIntent().getExtras();
		
		// Get DB Data
		DatabaseSelect();
		
		// Read before the id branch because both profile requests send the session token.
		session_token = login_mapping.get("session_token");
		
		// Assign id
		if(bul_Extra!=null) {
			id = bul_Extra.getString("id");
			desc = bul_Extra.getString("desc");
		}
		else {
			// With no extras, id stays null, and do_in_background then requests the profile by
			// sns_user_id.
			sns_user_id = login_mapping.get("sns_user_id");
		}
		
		inner_menu_create();
		
		thread_task();
		
		Button header_view_btn = (Button) findViewById(R.id.header_view_btn);
		header_view_btn.setVisibility(View.GONE);
    }
	
	// Ontouch
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	     super.dispatchTouchEvent(ev);
	    // The views get the event first, and the gesture detector's result decides what is
	    // reported as handled.
	    return detector.onTouchEvent(ev);
	}
	
	@Override
	public void do_in_background() {
		// Connect api and load the profile picture
		try { 
			
			// A null id means no user was passed in, so the logged-in user's own profile is
			// requested.
			if(id==null) {
				connect_https("https://sns.example/api/user.html?type=profile&id="+ sns_user_id +"&session_token="+ session_token);
				} 
			else {
				connect_https("https://sns.example/api/user.html?type=profile&id="+ id +"&session_token="+ session_token);
				}
				
			// image is only known after the profile response has filled the fields. If it is still
			// null, LoadImageFromWeb returns null and the picture stays empty.
			drawable = LoadImageFromWeb(image);
		} catch(IOException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void post_event() {
		
		// "0" means the viewer may see the full profile. Any other code, including "" from a
		// failed or empty response, shows the reduced layout; for example "-301" shows the reduced
		// layout and then PrivacyFailBox.
		if (status_code.equals("0")) {
			/* Set view */							
			// Get the layout	
			RelativeLayout bodycontain = (RelativeLayout) findViewById(R.id.content_view);
			
			// Change layout
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent and then added to content_view, so the findViewById calls
			// below find views inside this layout.
			View replacer = inflater.inflate(R.layout.user_view_friend, null);
			
			// Set new layout to origin
			bodycontain.addView(replacer);
			
			// new instance the layout view
			TextView user_name_txt = (TextView) findViewById(R.id.user_name_txt);
			TextView user_exp_txt = (TextView) findViewById(R.id.user_exp_txt);
			TextView user_member_date_txt = (TextView) findViewById(R.id.user_member_date_txt);
			TextView user_login_date_txt = (TextView) findViewById(R.id.user_login_date_txt);
			TextView visits_txt = (TextView) findViewById(R.id.visits_txt);
			TextView group_txt = (TextView) findViewById(R.id.group_txt);
			WebView desc_txt = (WebView) findViewById(R.id.feed_txt);
			ImageView user_pic_image_view = (ImageView) findViewById(R.id.user_pic);

			// Change text
			user_name_txt.setText(name);
			user_exp_txt.setText(exp);
			user_member_date_txt.setText(member_since);
			user_login_date_txt.setText(last_login);
			visits_txt.setText(visits);
			
			// Group codes "1" to "9" map to fixed strings; any other value leaves group_txt
			// unchanged.
			if(group.equals("1")) {
				group_txt.setText(R.string.group1);
			}
			else if(group.equals("2")) {
				group_txt.setText(R.string.group2);
			}
			else if(group.equals("3")) {
				group_txt.setText(R.string.group3);
			}
			else if(group.equals("4")) {
				group_txt.setText(R.string.group4);
			}
			else if(group.equals("5")) {
				group_txt.setText(R.string.group5);
			}
			else if(group.equals("6")) {
				group_txt.setText(R.string.group6);
			}
			else if(group.equals("7")) {
				group_txt.setText(R.string.group7);
			}
			else if(group.equals("8")) {
				group_txt.setText(R.string.group8);
			}
			else if(group.equals("9")) {
				group_txt.setText(R.string.group9);
			}
			
			// A null base URL means the HTML in desc cannot resolve relative links or images.
			desc_txt.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);
			user_pic_image_view.setImageDrawable(drawable);
			
			// Wires the tabs only now, because their buttons exist only in the friend layout.
			this.addListener();
				
		}	
		else {
			/* Set view */							
			// Get the layout	
			RelativeLayout bodycontain = (RelativeLayout) findViewById(R.id.content_view);
			
			// Change layout
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View replacer = inflater.inflate(R.layout.user_view_non_friend, null);
			
			// Set new layout to origin
			bodycontain.addView(replacer);
			
			// new instance the layout view
			TextView user_name_txt = (TextView) findViewById(R.id.user_name_txt);
			WebView desc_txt = (WebView) findViewById(R.id.feed_txt);
			ImageView user_pic_image_view = (ImageView) findViewById(R.id.user_pic);

			// Change text
			user_name_txt.setText(name);
			
			// The "data" object never sets desc, so when no description came with the intent this
			// builds one from the HTML-escaped name.
			if(desc==null)
				desc = "<html><body>"+ TextUtils.htmlEncode(String.valueOf(name)) +" "+ getString(R.string.no_info) +"</body></html>";
				
			desc_txt.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);
			user_pic_image_view.setImageDrawable(drawable);
			
			// new instance
			Button add_friend_btn = (Button) findViewById(R.id.add_friend_btn);
			
			add_friend_btn.setOnClickListener(add_friend_btn_onClick);
			
		}
		// Closed after the view is built, and before any error dialog opens on top of it.
		dialog_close();
		
		// Runs after either layout was added, so these dialogs appear over the reduced layout.
		if ( status_code.equals("") ) {
	    	   this.LoginFail_Dialog("timeout");
	       }
	       else if(status_code.equals("-701")) {
	    	   this.RepeatFail_Dialog("duplicate");
	       }
	       else if(status_code.equals("-304")) {
	    	   this.RepeatFail_Dialog("frequently");
	       }
	       else if(status_code.equals("-100") || status_code.equals("-202")) {
	        	SessionFailBox();
	        }
	       else if(status_code.equals("-301") || status_code.equals("-303")) {
	        	PrivacyFailBox();
	        }
	}
	
	private Button.OnClickListener add_friend_btn_onClick = new Button.OnClickListener() {
    	public void onClick(View v) {
    		try {
    			// Created on each click, so every request gets a fresh progress dialog.
    			dialog = new ProgressDialog(m_Context, R.style.CustomDialog);
            	
    			// language is compared by prefix to pick the Chinese or English wait message.
    			if(language.startsWith("中文"))
            		dialog.setMessage("處理中. 請等候...");
            	else 
            		dialog.setMessage("Loading. Please wait...");

                dialog.setCanceledOnTouchOutside(true);
            		
                dialog.show();
                
                // Set before the request so that examineJSONFile shows a success or fail dialog
                // instead of overwriting the profile fields.
                status="submit";
    		
    			// The id filled from the profile response is sent as request_id.
    			connect_https("https://sns.example/api/friendadd.html?request_id="+ id +"&session_token="+ session_token);
    			dialog_close();
    			
    		} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    };
    
    public void addListener() {
    	wall_btn = (Button) findViewById(R.id.wall_btn);
    	wall_btn.setOnClickListener(wall_btn_onClick);
    	
    	info_btn = (Button) findViewById(R.id.info_btn);
    	info_btn.setOnClickListener(info_btn_onClick);
    	
    	friends_btn = (Button) findViewById(R.id.friends_btn);
    	friends_btn.setOnClickListener(friends_btn_onClick);
    	
    	albums_btn = (Button) findViewById(R.id.albums_btn);
    	albums_btn.setOnClickListener(albums_btn_onClick);

    	// Info is the tab for this screen, so it starts selected.
    	info_btn.setSelected(true);
    }
	
	private Button.OnClickListener wall_btn_onClick = new Button.OnClickListener() {
    	public void onClick(View v) {
    		// Each tab click clears all four selections, so only one tab is highlighted.
    		clear_selection();
    		
    		wall_btn.setSelected(true);
    		
    		Intent intent_main = new Intent(UserViewInfo.this, NewsFeed_UserViewInfo.class);
    		intent_main.putExtra("id", id);
            // All tabs use request code 1; onActivityResult does not check it and resets the
            // highlight to Info for any of them.
            startActivityForResult(intent_main, 1);
    	}
    };
				
	private Button.OnClickListener info_btn_onClick = new Button.OnClickListener() {
    	public void onClick(View v) {
    		clear_selection();
    		
    		info_btn.setSelected(true);
    	}
    };
				
	private Button.OnClickListener friends_btn_onClick = new Button.OnClickListener() {
    	public void onClick(View v) {
    		clear_selection();
    		
    		friends_btn.setSelected(true);
    		
    		Intent intent_main = new Intent(UserViewInfo.this, FriendPage_UserViewInfo.class);
    		intent_main.putExtra("id", id);
            startActivityForResult(intent_main, 1);
    	}
    };
				
	private Button.OnClickListener albums_btn_onClick = new Button.OnClickListener() {
    	public void onClick(View v) {
    		clear_selection();
    		
    		albums_btn.setSelected(true);
    		
    		Intent intent_main = new Intent(UserViewInfo.this, AlbumsList_UserViewInfo.class);
    		intent_main.putExtra("id", id);
            startActivityForResult(intent_main, 1);
    	}
    };
    
    @Override
    public void examineJSONFile(String target) {
    	
        String value;
        
		try {
			BufferedReader reader = null;
			reader = new BufferedReader(new StringReader(target));
			// Each line is parsed as its own JSON object, so with several lines the last one sets
			// the final status_code and fields.
			while((value = reader.readLine()) != null) {
               JSONObject json = new JSONObject(value);
               status_code = json.getString("status_code");
               result = json.getString("result");
               
               // Success profiles carry every field under "user". Other codes send only id, name
               // and image under "data", which is enough for the reduced layout.
               if(status_code.equals("0")) {
            	   
            	   if(status.equals("display")) {
            		   JSONObject user_data = json.getJSONObject("user");
            		   
            		   id = user_data.getString("id");
            		   name = user_data.getString("name");
            		   image = user_data.getString("image");
            		   member_since = user_data.getString("member_since");
            		   last_login = user_data.getString("last_login");
            		   visits = user_data.getString("visits");
            		   exp = user_data.getString("exp");
            		   group = user_data.getString("group");
            		   desc = user_data.getString("desc");
            		   space = user_data.getString("space");
            		   
            		   Log.v("user_data", "user_data "+user_data.getString("id"));
            		   Log.v("user_data", "user_data "+user_data.getString("name"));
            		   Log.v("user_data", "user_data "+user_data.getString("image"));
            		   Log.v("user_data", "user_data "+user_data.getString("member_since"));
            		   Log.v("user_data", "user_data "+user_data.getString("last_login"));
            		   Log.v("user_data", "user_data "+user_data.getString("visits"));
            		   Log.v("user_data", "user_data "+user_data.getString("exp"));
            		   Log.v("user_data", "user_data "+user_data.getString("group"));
            		   Log.v("user_data", "user_data "+user_data.getString("desc"));
            		   Log.v("user_data", "user_data "+user_data.getString("space"));
            	   }
            	   else {
						ResponseActionBox("success");
					}
					
            	   
               }
               else {
            	   // On a failed profile load the basic identity is still stored, so the reduced
            	   // layout can show a name and picture.
            	   if(status.equals("display")) {
            		   JSONObject user_data = json.getJSONObject("data");
            		   
            		   id = user_data.getString("id");
            		   name = user_data.getString("name");
            		   image = user_data.getString("image");
            		   
            		   Log.v("user_data", "user_data "+user_data.getString("id"));
            		   Log.v("user_data", "user_data "+user_data.getString("name"));
            		   Log.v("user_data", "user_data "+user_data.getString("image"));
            	   }
            	   else {
						ResponseActionBox("fail");
					}
               }
            
			}
		}
		catch (Exception e) {}
    }
	
    // Set selection false
	private void clear_selection() {
		// Would throw if the tab buttons were never assigned, but it is only called from tab
		// listeners, which exist only after addListener has run.
		wall_btn.setSelected(false);
		info_btn.setSelected(false);
		friends_btn.setSelected(false);
		albums_btn.setSelected(false);
   }
	
	/**
	 * Any message other than "success" gets the fail title and text.
	 */
	private void ResponseActionBox(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if( message.equals("success") ) {
			builder.setTitle(R.string.user_success_title);
			builder.setMessage(R.string.user_success_message);
		}
		else {
			builder.setTitle(R.string.user_fail_title);
			builder.setMessage(R.string.user_fail_message);
		}
		ResponseAction logout_action = new ResponseAction();
		// The confirm button is set as the negative button, so ResponseAction's BUTTON2 check
		// matches it.
		builder.setNegativeButton(R.string.Confirm, logout_action);
		AlertDialog dialog = builder.create();

        dialog.show();
    }
	
	private class ResponseAction implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			
			// BUTTON2 is the older constant for the negative button, so only the Confirm press
			// closes the progress dialog and finishes the screen.
			if(which == DialogInterface.BUTTON2) {
				dialog_close();

				UserViewInfo.this.finish();
			}
		}
	}
	
	/**
	 * Returns null on any failure, such as a null or malformed URL or a network error, so callers
	 * get an empty image instead of an exception.
	 */
	private Drawable LoadImageFromWeb(String url)
    {
         try
         {
             InputStream is = (InputStream) new URL(url).getContent();
             BitmapFactory.Options options = new BitmapFactory.Options();
             options.inJustDecodeBounds = false;
             // A sample size of 2 decodes at half width and half height, so a 400x300 picture
             // becomes 200x150 and uses a quarter of the memory.
             options.inSampleSize = 2;
			 Bitmap btp = BitmapFactory.decodeStream(is, null, options);
             
			// Built with the context's resources, so the bitmap is scaled for the screen density.
			Drawable d = new BitmapDrawable(m_Context.getResources(), btp);
             return d;
         }catch (Exception e) {
             System.out.println("Exc="+e);
             return null;
         }
     }
    
    /**
     * Called when a child tab screen returns, and resets the highlight to Info because this screen
     * is the Info tab.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	wall_btn.setSelected(false);
		info_btn.setSelected(true);
		friends_btn.setSelected(false);
		albums_btn.setSelected(false);
       
   }
    
    @Override
    public void onBackPressed() {
    	// Finishing directly closes the screen without any extra handling on back.
    	this.finish();
    }
}
