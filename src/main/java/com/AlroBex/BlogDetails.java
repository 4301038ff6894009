/*
 * Shows one blog post with its comments and lets the user send an emotion feedback on it. In the
 * background, do_in_background fetches the post by post_id and caches the author's picture, and
 * examineJSONFile parses the reply into index-aligned comment and feedback lists plus post-level
 * fields. post_event then fills the header, tallies feedbacks per code and feeds the comments to
 * MyCustomAdapter. The submit button runs create_post on a worker thread after a 500 ms delay and
 * maps the returned status_code to a dialog on the UI thread. status_code is shared by both paths:
 * an empty string means no status was ever parsed.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;
import com.AlroBex.lazylist.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for one post; the background fetch, result and error-dialog hooks it overrides are
 * declared in BaseActivity.
 */
public class BlogDetails  extends BaseActivity {
	
	/**
	 * Built fresh in post_event from the parsed lists; it is only attached to the list view when
	 * at least one comment came back.
	 */
	MyCustomAdapter mAdapter;
	ListView message_listView;
	String type = "hot";
	int page_no = 1;
	int last_item_no, offset = 2;
	Boolean is_loading = false, is_panel_open = false;
	/**
	 * status_code is written by the JSON parsers on worker threads and read on the UI thread;
	 * blog_id and the other blog_ fields are filled only when a details reply has status "0".
	 */
	String status_code = "", result, post_id, drawable, blog_id, session_token, blog_datetime, blog_author_name, blog_author_image, blog_full_content, blog_views;
	View blog_details_header, blog_details_footer;
	RelativeLayout like_panel;
	Spinner spinner;
	Button btn1, btn2;
	/**
	 * These six lists are index-aligned, one entry per comment. id receives the same author_id
	 * value as author_id.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> author_id = new ArrayList<String>();
	ArrayList<String> author_name = new ArrayList<String>();
	ArrayList<String> author_image = new ArrayList<String>();
	ArrayList<String> comment = new ArrayList<String>();
	ArrayList<String> comment_datetime  = new ArrayList<String>();
	/**
	 * Index-aligned per feedback entry; post_event tallies only feedback_title.
	 */
	ArrayList<String> feedback_id = new ArrayList<String>();
	ArrayList<String> feedback_title = new ArrayList<String>();
	ArrayList<String> feedback_image = new ArrayList<String>();
	/**
	 * Per-code feedback tallies shown in the header, e.g. titles ["16","1","16"] give
	 * like_icon_value_1 = 2 and like_icon_value_8 = 1.
	 */
	int like_icon_value_1 = 0, like_icon_value_2 = 0, like_icon_value_3 = 0, like_icon_value_4 = 0, like_icon_value_5 = 0, like_icon_value_6 = 0, like_icon_value_7 = 0, like_icon_value_8 = 0;
	/**
	 * Feedback code sent by create_post, overwritten by the spinner listener; "1" is used if no
	 * selection is ever reported.
	 */
	String feedback_id_value = "1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.blog_details);	
		Bundle bul_Extra = getIntent().getExtras();
        if (bul_Extra != null) {            
        	post_id = bul_Extra.getString("post_id");            
        }	
		// login_mapping is read on the next line, so the session token depends on this call
		// running first.
		DatabaseSelect();
		session_token = login_mapping.get("session_token");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.blog_detail);
		message_listView = (ListView) findViewById(R.id.cs_list);
		blog_details_header = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.blog_details_header, null, false);
		// The header is both a list header and the empty view, so the post body is visible before
		// any comments load; post_event later swaps the empty view for R.id.empty_view.
		message_listView.addHeaderView(blog_details_header);
		message_listView.setEmptyView(blog_details_header);	
		inner_menu_create();	
        thread_task();		
        TextView comment_txt = (TextView) findViewById(R.id.comment_txt);
        comment_txt.setOnClickListener(new TextView.OnClickListener() {
        	public void onClick(View button) {
        		Intent intent_main = new Intent(BlogDetails.this, ReplyBlog.class);        		
        		intent_main.putExtra("post_id", post_id);
			    startActivityForResult( intent_main, 1);
        	}
        });
        Button header_view_btn = (Button) findViewById(R.id.header_view_btn);
        header_view_btn.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View button) {        		
        		// like_panel is assigned a few lines below; this is safe because the click can
        		// only happen after onCreate has returned.
        		like_panel.setVisibility(View.VISIBLE);        		
        	}
        });
        like_panel = (RelativeLayout) findViewById(R.id.reply_feed);
        spinner = (Spinner) findViewById(R.id.Spinner01);
		// customizedAdapter is a field initializer, so it already exists when onCreate runs.
		spinner.setAdapter(customizedAdapter);
		spinner.setPromptId(R.string.select_emotion);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			  @Override
			  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				  Log.v("spinner","spinner " + pos);
				  // Maps spinner position to the feedback code that is posted. Positions 0 to 7
				  // use the same codes that post_event counts, in the same order as
				  // like_icon_value_1 to 8. Position 8 sends "6", which has no counter.
				  switch (pos) {
				    case 0:
				    	feedback_id_value = "16";
				    	break;
				    case 1:
				    	feedback_id_value = "20";
				    	break;
				    case 2:
				    	feedback_id_value = "21";
				    	break;
				    case 3:
				    	feedback_id_value = "2";
				    	break;
				    case 4:
				    	feedback_id_value = "4";
				    	break;
				    case 5:
				    	feedback_id_value = "5";
				    	break;
				    case 6:
				    	feedback_id_value = "3";
				    	break;
				    case 7:
				    	feedback_id_value = "1";
				    	break;
				    case 8:
				    	feedback_id_value = "6";
				    	break;
				  }
			  }
			  @Override
			  public void onNothingSelected(AdapterView<?> parent) {
			  }
		});

        Button submit_btn = (Button) findViewById(R.id.submit_btn);  
        submit_btn.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View button) {
        		//in progress calculating
        		if( language.startsWith("中文")){
				    dialog = ProgressDialog.show(m_Context, "","處理中. 請等候...", true);
				}else{
				    dialog = ProgressDialog.show(m_Context, "","Loading. Please wait...", true);
				}
        		// The Handler is created on the UI thread, so every Runnable posted to it touches
        		// views safely while create_post blocks on the worker thread.
        		final Handler handler = new Handler();
        		handler.postDelayed(new Runnable(){
        		    public void run(){ new Thread(){ public void run(){
        		    	// Reset so a code left over from the page load or an earlier submit cannot
        		    	// be mistaken for this request's answer. If create_post throws, it stays
        		    	// "" and the timeout dialog is shown.
        		    	status_code = "";
        		    	if(isNetworkAvailable()){
			            	try {
								create_post();							
							} catch (IOException e) {
								e.printStackTrace();
							}
			            }else{				            	
			            	handler.post(new Runnable(){ public void run(){ NoInternetBox(); }});
			            }
			            handler.post(new Runnable(){ public void run(){
			            dialog_close();
			            // "0" is success. The negative codes get specific dialogs, and any other
			            // parsed code falls through to PostFailBox.
			            if( status_code.equals("0") ){			            
			            	PostSuccessBox();
						}else if( status_code.equals("") ){
							LoginFail_Dialog("timeout");
						}else if( status_code.equals("-701") ){
						    RepeatFail_Dialog("duplicate");
						}else if( status_code.equals("-304") ){
						    RepeatFail_Dialog("frequently");
						}else if( status_code.equals("-100") || status_code.equals("-202") ){
							SessionFailBox();
				        }else if( status_code.equals("-301") || status_code.equals("-303") ){
				            PrivacyFailBox();
						}else{
			            	PostFailBox();
			            }
			            // The panel is hidden whatever the outcome, including after the no-network
			            // box.
			            like_panel.setVisibility(View.GONE);
			            }});
			        }}.start(); }
        		}, 500);                 		  
        	}
        });
        
        final Button cancel_btn = (Button) findViewById(R.id.cancel_btn);        
        cancel_btn.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View button) {        		        		
        		like_panel.setVisibility(View.GONE);
        	}
        });        
	}	
	
	 // Icons and titles for the emotion spinner
    private int[] drawableIDs = new int[] { R.drawable.like_icon_01,
											R.drawable.like_icon_02,
											R.drawable.like_icon_03,
											R.drawable.like_icon_04, 
											R.drawable.like_icon_05,
											R.drawable.like_icon_06,
											R.drawable.like_icon_07,
											R.drawable.like_icon_08,
											R.drawable.like_icon_09
										};
    /**
     * Parallel to drawableIDs: position n in the spinner shows drawableIDs[n] with nameIDs[n].
     * Both hold nine entries, matching the nine cases of the spinner switch.
     */
    private int[] nameIDs = new int[] { R.string.like_icon_1_title,
			   							R.string.like_icon_2_title,
			   							R.string.like_icon_3_title,
			   							R.string.like_icon_4_title,
			   							R.string.like_icon_5_title,
			   							R.string.like_icon_6_title,
			   							R.string.like_icon_7_title,
			   							R.string.like_icon_8_title,
			   							R.string.like_icon_9_title
									};
    /**
     * Builds every spinner row from scratch (icon 40x40 px plus blue title) without reusing
     * convertView; getItem returns the drawable resource id.
     */
    private BaseAdapter customizedAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return drawableIDs.length;
        }
        
        @Override
        public Object getItem(int position) {
            return drawableIDs[position];
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout linearLayout = new LinearLayout(BlogDetails.this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            
            ImageView img = new ImageView(BlogDetails.this);
            img.setImageResource(drawableIDs[position]);
            img.setLayoutParams(new LayoutParams(40, 40));
            linearLayout.addView(img);
            
            TextView txtView = new TextView(BlogDetails.this);
            txtView.setText(nameIDs[position]);
            txtView.setTextSize(14.0f);
            txtView.setTextColor(Color.BLUE);
            linearLayout.addView(txtView);
            
            return linearLayout;
        }
    };
   
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// The event is always dispatched normally first; the value returned to the system comes
    	// from detector, not from super.
    	super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
    }	
   	
	@Override    
	public void do_in_background(){ 	
		try {
			// connect_https must have run examineJSONFile before the next line, because
			// blog_author_image is only assigned there. drawable ends up as the saved file path,
			// or null if the download or decode failed.
			connect_https("https://blog.service.example/api/blogquery.html?type=details&id="+post_id+"&session_token="+session_token);
			drawable = loadImageFromWebOperations( blog_author_image, "/data/data/com.AlroBex/blog_image.png" );	
		} catch (IOException e) {            	
           	e.printStackTrace();                    	
		}		    
    }
	
	@Override
	public void post_event(){
		// A new adapter is built on each call, so rows come only from the lists as they are at
		// this moment.
		mAdapter = new MyCustomAdapter();							
		// Iterates by author_name's size and reads all six comment lists at the same index, which
		// relies on them growing together in examineJSONFile.
		for (int i = 0; i < author_name.size(); i++) {				
			mAdapter.addBlogList(id.get(i), author_id.get(i) , author_name.get(i), comment.get(i), author_image.get(i), comment_datetime.get(i) );					
		}			
		message_listView.setEmptyView(findViewById(R.id.empty_view));
		// With comments, the header's views are found through blog_details_header. Without
		// comments the adapter is never set, so the same ids are looked up through the activity's
		// own view tree instead.
		if( author_name.size() > 0 ){
			TextView user_name = (TextView) blog_details_header.findViewById(R.id.user_name);
			user_name.setText(blog_author_name);	
			TextView user_create_date = (TextView) blog_details_header.findViewById(R.id.user_create_date);
			user_create_date.setText(blog_datetime);			
			WebView user_comment = (WebView) blog_details_header.findViewById(R.id.user_comment);
			user_comment.loadDataWithBaseURL(null, blog_full_content, "text/html", "utf-8", null);
			ImageView user_pic = (ImageView) blog_details_header.findViewById(R.id.user_pic);		
			Bitmap myBitmap = BitmapFactory.decodeFile(drawable); 
	        user_pic.setImageBitmap( myBitmap );  
	        
	        // Each feedback title is compared with the same eight codes the spinner sends; titles
	        // matching none are ignored.
	        for (int index = 0; index < feedback_title.size(); index++) {
	        	if( feedback_title.get(index).equals("16") ){
				    like_icon_value_1++;
				}else if( feedback_title.get(index).equals("20") ){
				    like_icon_value_2++;
				}else if( feedback_title.get(index).equals("21") ){
				    like_icon_value_3++;
				}else if( feedback_title.get(index).equals("2") ){
				    like_icon_value_4++;
				}else if( feedback_title.get(index).equals("4") ){
				    like_icon_value_5++;
				}else if( feedback_title.get(index).equals("5") ){
				    like_icon_value_6++;
				}else if( feedback_title.get(index).equals("3") ){
				    like_icon_value_7++;
				}else if( feedback_title.get(index).equals("1") ){
					like_icon_value_8++;
				}
	        }
	        TextView like_icon_1_value_txt = (TextView) blog_details_header.findViewById(R.id.like_icon_1_value);
			like_icon_1_value_txt.setText(Integer.toString(like_icon_value_1));
			TextView like_icon_2_value_txt = (TextView) blog_details_header.findViewById(R.id.like_icon_2_value);
			like_icon_2_value_txt.setText(Integer.toString(like_icon_value_2));
			TextView like_icon_3_value_txt = (TextView) blog_details_header.findViewById(R.id.like_icon_3_value);
			like_icon_3_value_txt.setText(Integer.toString(like_icon_value_3));
			TextView like_icon_4_value_txt = (TextView) blog_details_header.findViewById(R.id.like_icon_4_value);
			like_icon_4_value_txt.setText(Integer.toString(like_icon_value_4));
			TextView like_icon_5_value_txt = (TextView) blog_details_header.findViewById(R.id.like_icon_5_value);
			like_icon_5_value_txt.setText(Integer.toString(like_icon_value_5));
			TextView like_icon_6_value_txt = (TextView) blog_details_header.findViewById(R.id.like_icon_6_value);
			like_icon_6_value_txt.setText(Integer.toString(like_icon_value_6));
			TextView like_icon_7_value_txt = (TextView) blog_details_header.findViewById(R.id.like_icon_7_value);
			like_icon_7_value_txt.setText(Integer.toString(like_icon_value_7));
			TextView like_icon_8_value_txt = (TextView) blog_details_header.findViewById(R.id.like_icon_8_value);
			like_icon_8_value_txt.setText(Integer.toString(like_icon_value_8));
	        
			// Set only after the header is filled, and only in this branch.
			message_listView.setAdapter(mAdapter);		  
		}else{
			TextView user_name = (TextView) findViewById(R.id.user_name);
			user_name.setText(blog_author_name);	
			TextView user_create_date = (TextView) findViewById(R.id.user_create_date);
			user_create_date.setText(blog_datetime);			
			WebView user_comment = (WebView) findViewById(R.id.user_comment);
			user_comment.loadDataWithBaseURL(null, blog_full_content, "text/html", "utf-8", null);
			ImageView user_pic = (ImageView) findViewById(R.id.user_pic);		
			Bitmap myBitmap = BitmapFactory.decodeFile(drawable); 
	        user_pic.setImageBitmap( myBitmap );  
	        
	        for (int index = 0; index < feedback_title.size(); index++) {
				if( feedback_title.get(index).equals("16") ){
				    like_icon_value_1++;
				}else if( feedback_title.get(index).equals("20") ){
				    like_icon_value_2++;
				}else if( feedback_title.get(index).equals("21") ){
				    like_icon_value_3++;
				}else if( feedback_title.get(index).equals("2") ){
				    like_icon_value_4++;
				}else if( feedback_title.get(index).equals("4") ){
				    like_icon_value_5++;
				}else if( feedback_title.get(index).equals("5") ){
				    like_icon_value_6++;
				}else if( feedback_title.get(index).equals("3") ){
				    like_icon_value_7++;
				}else if( feedback_title.get(index).equals("1") ){
					like_icon_value_8++;
				}
	        }
	        TextView like_icon_1_value_txt = (TextView) findViewById(R.id.like_icon_1_value);
			like_icon_1_value_txt.setText(Integer.toString(like_icon_value_1));
			TextView like_icon_2_value_txt = (TextView) findViewById(R.id.like_icon_2_value);
			like_icon_2_value_txt.setText(Integer.toString(like_icon_value_2));
			TextView like_icon_3_value_txt = (TextView) findViewById(R.id.like_icon_3_value);
			like_icon_3_value_txt.setText(Integer.toString(like_icon_value_3));
			TextView like_icon_4_value_txt = (TextView) findViewById(R.id.like_icon_4_value);
			like_icon_4_value_txt.setText(Integer.toString(like_icon_value_4));
			TextView like_icon_5_value_txt = (TextView) findViewById(R.id.like_icon_5_value);
			like_icon_5_value_txt.setText(Integer.toString(like_icon_value_5));
			TextView like_icon_6_value_txt = (TextView) findViewById(R.id.like_icon_6_value);
			like_icon_6_value_txt.setText(Integer.toString(like_icon_value_6));
			TextView like_icon_7_value_txt = (TextView) findViewById(R.id.like_icon_7_value);
			like_icon_7_value_txt.setText(Integer.toString(like_icon_value_7));
			TextView like_icon_8_value_txt = (TextView) findViewById(R.id.like_icon_8_value);
			like_icon_8_value_txt.setText(Integer.toString(like_icon_value_8));
		}		
		// There is no "0" case: a successful load needs no dialog, and codes not listed here are
		// silent.
		dialog_close();	
		if( status_code.equals("") ){
			LoginFail_Dialog("timeout");
		}else if( status_code.equals("-701") ){
			RepeatFail_Dialog("duplicate");
		}else if( status_code.equals("-304") ){
			RepeatFail_Dialog("frequently");
		}else if( status_code.equals("-100") || status_code.equals("-202") ){
	    	SessionFailBox();
		}else if( status_code.equals("-301") || status_code.equals("-303") ){
		    PrivacyFailBox();
		}		
	}
		
	@Override
	public void examineJSONFile(String data){  	           
        try {        	        	    
            BufferedReader in = new BufferedReader( new StringReader(data) );
            String line;
            JSONObject json;
            while ( ( line = in.readLine() ) != null ){
              	json = new JSONObject( line );
              	status_code = json.getString("status_code");
                result = json.getString("result");
                
                // Read before the status check, so a reply without "data" throws here after
                // status_code is already set, and the lists stay unchanged.
                JSONObject jo_obj = json.getJSONObject("data");
                if( status_code.equals("0") ){										
					// Only a "0" status fills the lists and blog fields; any other code leaves
					// them empty or null, and post_event still runs on that state.
					JSONArray ja_comment = jo_obj.getJSONArray("comments");
                    int i = 0;
                    for( i=0; i<ja_comment.length(); i++ ){
                    	JSONObject jo = (JSONObject) ja_comment.get(i);
                    	// every field is read before any list grows, so a missing one leaves the lists in step
                    	String jo_author_id = jo.getString("author_id"), jo_author_name = jo.getString("author_name"), jo_author_image = jo.getString("author_image"), jo_comment = jo.getString("comment"), jo_datetime = jo.getString("comment_datetime");
                    	id.add( jo_author_id );
                    	author_id.add( jo_author_id );
					    author_name.add( jo_author_name );
					    author_image.add( jo_author_image );
					    comment.add( jo_comment );					    
					    comment_datetime.add( jo_datetime );
						// These logs re-read keys already validated above, so they cannot throw
						// after the lists have grown.
						Log.v("blog_data","blog_data a1 " + jo.getString("author_id") );
						Log.v("blog_data","blog_data a2 " + jo.getString("author_name") );
						Log.v("blog_data","blog_data a3 " + jo.getString("author_image") );
						Log.v("blog_data","blog_data a4 " + jo.getString("comment") );
						Log.v("blog_data","blog_data a5 " + jo.getString("comment_datetime") );
                    }
                    
                    JSONArray ja_feedback = jo_obj.getJSONArray("feedbacks");                   
                    for( i=0; i<ja_feedback.length(); i++ ){
                    	JSONObject jo = (JSONObject) ja_feedback.get(i);
                    	// Unlike the comment loop, each list is appended as its key is read, so a
                    	// feedback missing "title" or "author_image" leaves feedback_id one entry
                    	// longer than the others.
                    	feedback_id.add( jo.getString("id") );
					    feedback_title.add( jo.getString("title") );
					    feedback_image.add( jo.getString("author_image") );

						Log.v("blog_data","blog_data c1 " + jo.getString("id") );
						Log.v("blog_data","blog_data c2 " + jo.getString("title") );
						Log.v("blog_data","blog_data c3 " + jo.getString("author_image") );
                    }
                    
                    // Assigned after both arrays, so an exception in either loop leaves these post
                    // fields unset.
                    blog_id = jo_obj.getString("id");
					blog_datetime  = jo_obj.getString("datetime");
					blog_author_name = jo_obj.getString("author");
					blog_author_image = jo_obj.getString("author_image");
					blog_full_content = jo_obj.getString("full_content");
					blog_views = jo_obj.getString("views");
					
					Log.v("blog_data","blog_data b1 " + jo_obj.getString("id") );
					Log.v("blog_data","blog_data b2 " + jo_obj.getString("datetime") );
					Log.v("blog_data","blog_data b3 " + jo_obj.getString("author") );
					Log.v("blog_data","blog_data b4 " + jo_obj.getString("author_image") );
					Log.v("blog_data","blog_data b5 " + jo_obj.getString("full_content") );
					Log.v("blog_data","blog_data b6 " + jo_obj.getString("views") );
					
                }                    
            }		           
        } catch (Exception e) {
        }
    }
    
    /**
     * Downloads an image, scales it so its longer side is exactly 800 px, and writes it as JPEG at
     * quality 100 to toFile. Returns the absolute path, or null if the stream does not decode or
     * any URL or IO error occurs.
     */
    public static String loadImageFromWebOperations(String Url, String toFile) {   	    	    
		float MAX_IMAGE_SIZE = 800;
    	InputStream is;				
		try {			
			is = (InputStream) new URL(Url).getContent();		
	    	Bitmap realImage = BitmapFactory.decodeStream(is);
	    	if( realImage == null ){
	    		return null;
	    	}
			
	    	// The smaller ratio fits both sides in 800. A 1600x1200 image gives min(0.5, 0.667) =
	    	// 0.5, so 800x600. A 400x200 image gives min(2, 4) = 2, so it is enlarged to 800x400.
	    	float ratio = Math.min(
	    		    (float) MAX_IMAGE_SIZE / realImage.getWidth(),
	    		    (float) MAX_IMAGE_SIZE / realImage.getHeight());
	    	int width = Math.round((float) ratio * realImage.getWidth());
	    	int height = Math.round((float) ratio * realImage.getHeight());
	    	
	    	Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);		
			
			File imageFile = new File(toFile);						
			FileOutputStream fo = new FileOutputStream(imageFile);						
			fo.write(bytes.toByteArray());
			String imageFileToString = imageFile.getAbsolutePath();
			return imageFileToString;
			
		} catch (MalformedURLException e) {			
			e.printStackTrace();
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}   	    	
		return null;
    }
	
	/**
	 * Confirm handler shared by the success and fail boxes. On the negative button it dismisses
	 * the dialog, and it returns to BlogFeed, clearing the task, only when is_back is true.
	 */
	public class PostAction implements DialogInterface.OnClickListener {
		public void onClick( DialogInterface dialog, int which ){
	    	if( which == DialogInterface.BUTTON_NEGATIVE ){
	    		dialog.dismiss();
	    		if(is_back){
		    		Intent intent_main = new Intent(m_Context,BlogFeed.class);
				    intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				    m_Context.startActivity(intent_main);	    		
		    	}
	    	}
		}
	}
	
	public void create_post() throws IOException{	
		// Posts the chosen feedback for blog_id. blog_id comes only from a successful details
		// load, so it is null if that never happened.
		HttpPost httppost = new HttpPost("https://blog.service.example/api/blogquery.html");		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);			
		nameValuePairs.add( new BasicNameValuePair("type", "feedback") );
		nameValuePairs.add( new BasicNameValuePair("session_token", session_token) );
		nameValuePairs.add( new BasicNameValuePair("blogid", blog_id) );
		nameValuePairs.add( new BasicNameValuePair("feedback", feedback_id_value) );		
		HttpClient client = getNewHttpClient();
		try {
			httppost.setEntity( new UrlEncodedFormEntity(nameValuePairs) );
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
	    HttpResponse response = client.execute(httppost);	    	    
        String return_code;
        BufferedReader in = new BufferedReader(new InputStreamReader( response.getEntity().getContent()));
        StringBuffer sb = new StringBuffer("");
        String line="";
        // readLine drops the line breaks, so the joined body reaches examineJSONFile_for_like as
        // one line and only its status_code is used.
        while ( (line = in.readLine()) != null) {
            sb.append(line);            	
        }
        in.close();        
        return_code = sb.toString();
	    examineJSONFile_for_like(return_code);	
	}
	
	public void examineJSONFile_for_like(String data){
		// Takes only status_code from each line; a parse error is swallowed and leaves status_code
		// as the submit handler reset it.
		try {        	        	    
            BufferedReader in = new BufferedReader( new StringReader(data) );
            String line;
            JSONObject json;
            while ( ( line = in.readLine() ) != null ){
              	json = new JSONObject( line );
              	status_code = json.getString("status_code");
            }		           
        } catch (Exception e) {}
	}
	
    @Override
    public void PostSuccessBox(){
		AlertDialog.Builder builder = new AlertDialog.Builder( m_Context );
	    builder.setTitle( R.string.post_success_title);
	    builder.setMessage( R.string.post_success_message );
	    PostAction logout_action = new PostAction();	    
	    builder.setNegativeButton( R.string.Confirm, logout_action);
	    
	    AlertDialog dialog = builder.create();
	    // is_back is set before show, so the PostAction click reads true here and false for
	    // PostFailBox.
	    is_back = true;
	    dialog.show();
	}
    
    @Override
    public void PostFailBox(){
		AlertDialog.Builder builder = new AlertDialog.Builder( m_Context );
	    builder.setTitle( R.string.post_fail_title);
	    builder.setMessage( R.string.post_fail_message );
	    PostAction logout_action = new PostAction();	    
	    builder.setNegativeButton( R.string.Confirm, logout_action);
	    
	    AlertDialog dialog = builder.create();
	    is_back = false;
	    dialog.show();
	}
    
    @Override  
    public void onBackPressed() {  
    	// Finishes directly instead of using the default back handling.
    	finish();
    }
	
	/**
	 * Rows for the comment list, each stored as a map keyed ID, AUTHOR_ID, USER, CONTENT, PIC and
	 * DATE.
	 */
	private class MyCustomAdapter extends BaseAdapter {		
		private static final int TYPE_USER_LIST = 0;
		private static final int TYPE_BLOG_LIST = 1;
		private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();		
		private ArrayList<Integer> type = new ArrayList<Integer>();
		private LayoutInflater mInflater;
		public ImageLoader imageLoader;
		
		public MyCustomAdapter() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader=new ImageLoader(getApplicationContext());
			imageLoader.clearCache();
		}

		public void addBlogList(String item_id, String author_id, String item, String item_content, String pic, String date) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ID", item_id);
			map.put("AUTHOR_ID", author_id);
			map.put("USER", item);
			map.put("CONTENT", item_content);
			map.put("PIC", pic);
			map.put("DATE", date);
			mData.add(map);
			// Every entry is tagged TYPE_USER_LIST, which getItemViewType turns into
			// TYPE_BLOG_LIST, so each row is drawn with the comment_list layout.
			type.add(TYPE_USER_LIST);
			imageLoader.clearCache();
			notifyDataSetChanged();
		}
		
		@Override
		public int getItemViewType(int position) {			
			return type.get(position) == TYPE_USER_LIST ? TYPE_BLOG_LIST : TYPE_USER_LIST;
		}
		
		@Override
		public int getViewTypeCount() {
			return mData.size();
		}	

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {			

			int type = getItemViewType(position);
			
			System.out.println("getView " + position + " " + convertView + " type = " + type);
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag gives the child views without further lookups.
			if( convertView == null ) {
				holder = new ViewHolder();
				switch (type) {
				case TYPE_USER_LIST:
					convertView = mInflater.inflate(R.layout.user_list, null);
					holder.user_listitem_title = (TextView) convertView.findViewById(R.id.user_listitem_title);
					holder.user_listitem_content = (TextView) convertView.findViewById(R.id.user_listitem_content);
					holder.user_listitem_price = (TextView) convertView.findViewById(R.id.user_listitem_price);
					break;
				case TYPE_BLOG_LIST:
					convertView = mInflater.inflate(R.layout.comment_list, null);
					holder.note_listitem_user = (TextView) convertView.findViewById(R.id.user_name);
					holder.note_listitem_content = (WebView) convertView.findViewById(R.id.user_comment);
					holder.note_listitem_date = (TextView) convertView.findViewById(R.id.user_create_date);
					holder.note_listitem_pic = (ImageView) convertView.findViewById(R.id.user_pic);					
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();				
			}
			if( mData.get(position) != null ){				
				switch (type) {
				case TYPE_USER_LIST:
					holder.user_listitem_title.setText((String)mData.get(position).get("TITLE"));
					holder.user_listitem_content.setText((String)mData.get(position).get("CONTENT"));
					holder.user_listitem_price.setText((String)mData.get(position).get("PRICE"));
					break;
				case TYPE_BLOG_LIST:
					holder.note_listitem_user.setText((String)mData.get(position).get("USER"));
					holder.note_listitem_content.setBackgroundColor(Color.parseColor("#EFFBFB"));
					// The comment is rendered as HTML in a WebView on a fixed light background,
					// and the same is done for the post body in the header.
					holder.note_listitem_content.loadDataWithBaseURL(null, (String)mData.get(position).get("CONTENT"), "text/html", "utf-8", null);					
					
					imageLoader.DisplayImage((String)mData.get(position).get("PIC"), holder.note_listitem_pic);//給予個別ID抓圖
					// position is final, so each click opens UserViewInfo for the author of the
					// row the listener was bound for, even after the view is recycled.
					holder.note_listitem_pic.setOnClickListener(new ImageView.OnClickListener(){				
						public void onClick(View button) {
							Intent intent1 = new Intent(BlogDetails.this, UserViewInfo.class);
							intent1.putExtra("id", (String)mData.get(position).get("AUTHOR_ID"));
					        startActivityForResult(intent1, 1);   	  
						}
					 });					
					holder.note_listitem_date.setText((String)mData.get(position).get("DATE"));
					break;
				}			}
			return convertView;
		}
		
		// 手動更新ListView
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		public boolean isEmpty() {
			// Empty exactly when no comment was added.
			return mData.size() == 0;
		}
		
	}

	/**
	 * Child views cached per row via setTag. The user_listitem_ fields serve the user_list layout
	 * and the note_listitem_ fields serve comment_list.
	 */
	public static class ViewHolder {
    	public TextView user_listitem_title;
    	public TextView user_listitem_content;
    	public TextView user_listitem_price;
    	public TextView note_listitem_user;
		public WebView note_listitem_content;
		public ImageView note_listitem_pic;
		public TextView note_listitem_date;
	}
}
