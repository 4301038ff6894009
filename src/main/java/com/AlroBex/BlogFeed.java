/*
 * Shows a paged feed of blog posts and lets the user send an emotion feedback on a post. The feed
 * type (friends, all or user) and page_no decide what do_in_background requests. examineJSONFile
 * appends each returned post to ten parallel ArrayLists that share one index, and post_event
 * rebuilds a MyCustomAdapter from those lists, shows or hides the footer from hasMore and maps
 * status_code to dialogs. A row's like button records blog_id and opens like_panel, and the
 * spinner sets feedback_id. Submit then sends both through create_post on a worker thread, and the
 * status code it leaves picks the result box.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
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

public class BlogFeed extends BaseActivity {
    
	String user_id;
	/**
	 * Holds the server's hasMore text; only the exact string "true" shows the view-more footer in
	 * post_event.
	 */
	String hasMore;
	/**
	 * Filled from the "result" field of each parsed feed response; nothing in this class reads it
	 * afterwards.
	 */
	String result;
	String session_token;

	/**
	 * Row index of the post whose like button was tapped last; it is set together with blog_id.
	 */
	int blog_position;
	/**
	 * Size of the lists before a "view more" load; post_event scrolls to this index minus offset,
	 * and clear_list resets it to 0.
	 */
	int last_item_no;

	String type = "friends";		        //分享鏈類型
	int page_no  = 1;						          //第幾頁
	/**
	 * With offset 2 and 10 rows loaded before tapping view more, the list lands on row 8 after the
	 * reload, so the last two old rows stay in sight.
	 */
	int offset = 2;								      //behaviour after reload list 

	/**
	 * Set by the three feed buttons and cleared at the end of post_event, so a second feed switch
	 * is ignored while a load is running.
	 */
	Boolean is_loading = false;	            	//防重複按
	Boolean is_panel_open = false;
	
	/**
	 * Empty means no parsed status; both the submit result and post_event treat "" as the timeout
	 * case.
	 */
	String status_code = "";               	//狀態碼

	/**
	 * The ten lists below are parallel: index i in each belongs to the same post, so every add or
	 * clear must touch all of them.
	 */
	ArrayList<String> id = new ArrayList<String>();  			//動態ID
	ArrayList<String> author_id = new ArrayList<String>();  			//作者ID  
	ArrayList<String> post_title = new ArrayList<String>();
	ArrayList<String> author_name = new ArrayList<String>();
	ArrayList<String> post_content = new ArrayList<String>();
	ArrayList<String> author_image = new ArrayList<String>();
	ArrayList<String> post_datetime = new ArrayList<String>();
	ArrayList<String> comments_count = new ArrayList<String>();
	ArrayList<String> involve_count = new ArrayList<String>();
	ArrayList<String> heat_count = new ArrayList<String>();

    @Override
	public void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);    	        	
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.blog_feed);
        
        DatabaseSelect();
        // session_token and user_id are read once here and reused for every feed request and every
        // feedback post.
        session_token = login_mapping.get("session_token");
        user_id = login_mapping.get("sns_user_id");        
	    
        menu_create();		//底部選單
        
        title = (TextView)findViewById(R.id.title);
    	title.setText(R.string.friends_blogs);
    	
        
        popover_bg = (ImageView)findViewById(R.id.popover_bg);
        all_feeds_btn = (Button)findViewById(R.id.all_feeds_btn);
        friends_feed_btn = (Button)findViewById(R.id.friends_feed_btn);
        my_feed_btn = (Button)findViewById(R.id.my_feed_btn);
        
        all_feeds_btn.setOnClickListener(all_feeds_btn_onClick);
        friends_feed_btn.setOnClickListener(friends_feed_btn_onClick);
        my_feed_btn.setOnClickListener(my_feed_btn_onClick);
		
		message_listView = (ListView)findViewById(R.id.cs_list);                	
        
        contents = new ArrayList<Map<String, Object>>();
        LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added before any adapter is set; older ListView versions require
        // addFooterView to be called before setAdapter.
        footerView = inflater1.inflate(R.layout.post_feed_footer, null, false);
        message_listView.addFooterView(footerView);
        view_more_btn = (Button)footerView.findViewById(R.id.view_more_btn);
        view_more_btn.setOnClickListener(new Button.OnClickListener() {
             public void onClick(View button)
             {
            	 // Pages accumulate: the lists are not cleared here, so the next response is
            	 // appended after the rows already shown.
            	 page_no = page_no + 1;
            	 // Recorded before the load so post_event can scroll back to where the previous
            	 // page ended.
            	 last_item_no = id.size();
            	 mAdapter.imageLoader.clearCache(); 
            	 thread_task();
             }
        });
              
        
        thread_task();
        
        final Button header_view_btn = (Button)findViewById(R.id.header_view_btn);
        header_view_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View button)
            {	        		
            	// Toggles the feed-type panel; is_panel_open flips after the call, and post_event
            	// forces it closed again after each load.
            	if(is_panel_open == false)
            	{
            		panel_visible();
            	}
            	else
            	{
            		panel_invisible();
            	}
            	is_panel_open = !is_panel_open;
            }
       });
       
       like_panel = (RelativeLayout)findViewById(R.id.reply_feed);       
       
       
        spinner = (Spinner)findViewById(R.id.Spinner01);
        // The spinner rows come from customizedAdapter, one per entry of drawableIDs and nameIDs.
        spinner.setAdapter(customizedAdapter);
        spinner.setPromptId(R.string.select_emotion);
        
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {     
		    	Log.v("spinner", "spinner " + pos);   
		    	// Maps the spinner position (0 to 8, one per icon) to the feedback_id sent by
		    	// create_post; until a selection fires, feedback_id keeps its default "1".
		    	switch(pos)
		    	{
		    		case 0:
		    			feedback_id = "16";
		    			break;
		    		case 1:
		    			feedback_id = "20";
		    			break;
		    		case 2:
		    			feedback_id = "21";
		    			break;
		    		case 3:
		    			feedback_id = "2";
		    			break;
		    		case 4:
		    			feedback_id = "4";
		    			break;
		    		case 5:
		    			feedback_id = "5";
		    			break;
		    		case 6:
		    			feedback_id = "3";
		    			break;
		    		case 7:
		    			feedback_id = "1";
		    			break;
		    		case 8:
		    			feedback_id = "6";
		    			break;
		    	}
	        }
	        
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
       
       
       
        
		final Button submit_btn = (Button)findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new Button.OnClickListener() {
             public void onClick(View button)
             {
            	 // The wait text is chosen by whether the base-class language string starts with
            	 // "中文".
            	 if (language.startsWith("中文"))
     			{
            		 dialog = ProgressDialog.show(m_Context, "", "處理中. 請等候...", true);
     			}
     			else
     			{
     				dialog = ProgressDialog.show(m_Context, "", "Loading. Please wait...", true);
     			}
     	        
     	        final Handler handler = new Handler();
     	    	Runnable runnable = new Runnable() {
     	    		
     				public void run() { new Thread() { public void run() {
     					
     					// Reset first so that a failed or skipped request leaves "" and the result
     					// runnable below reports the timeout case.
     					status_code = "";
     					if(isNetworkAvailable())
     					{
     						try {
     							// An IOException from the request is only printed; status_code
     							// then stays "" and the timeout dialog follows.
     							create_post();
     						} catch (IOException e) {
     							e.printStackTrace();
     						}
     					}
     					else
     					{
     						// Without a network the request is skipped, and the result runnable
     						// posted next still runs with status_code "".
     						handler.post(new Runnable() { public void run() { NoInternetBox(); } });
     					}	
     					
     					// Runs on the UI thread after the worker finishes, so the dialogs and the
     					// like_panel change happen on the thread that owns the views.
     					handler.post(new Runnable() { public void run() {
     					dialog_close();
     					
     					// "0" shows the success box and "" the timeout dialog. The listed error
     					// codes each pick their own dialog, and any other value falls back to
     					// PostFailBox.
     					if (status_code.equals("0"))
     					{
     						PostSuccessBox();
     					}
     					else
     					if (status_code.equals(""))
     					{					
     						LoginFail_Dialog("timeout");
     					}	
     					else
     					if (status_code.equals("-701"))
     					{
     						RepeatFail_Dialog("duplicate"); //已經post過了
     					}   
     					else
     					if (status_code.equals("-304"))
     					{
     						RepeatFail_Dialog("frequently");
     					}   
     					else
     					if (status_code.equals("-100") || status_code.equals("-202"))
     					{
     						SessionFailBox();
     					}
     					else
     					if (status_code.equals("-301") || status_code.equals("-303"))
     					{
     						PrivacyFailBox();		//privacy block
     					}	
     					else
     					{
     						PostFailBox();
     					}
     					
     					// The like panel is hidden whatever the outcome, so each feedback starts
     					// again from a row's like button.
     					like_panel.setVisibility(View.GONE);     							
     					} });
     				} }.start(); }
     			};
     			
     			// The Handler was created on the UI thread, so the runnable runs there 500 ms
     			// after the tap. This happens after the progress dialog is shown. It sends the
     			// like on a worker thread, which posts the boxes back through the Handler.
     			handler.postDelayed(runnable, 500);
             }
        });
        
        Button cancel_btn = (Button)findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View button)
            {
           	 	// Closes the like panel without sending anything; blog_id and feedback_id keep
           	 	// their values.
           	 	like_panel.setVisibility(View.GONE);
            }
       });
        
       Button add_icon_btn = (Button)findViewById(R.id.add_icon_btn);
       add_icon_btn.setVisibility(View.VISIBLE);
       add_icon_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View button)
            {	        		
            	Intent intent_main = new Intent(BlogFeed.this, CreateBlog.class);        			
    			// Each startActivityForResult in this class uses request code 1.
    			startActivityForResult(intent_main, 1);
            }
       });
    }

    public boolean dispatchTouchEvent(MotionEvent ev)
	{
	    // The event goes through normal dispatch first so the views still get it, but the value
	    // returned comes from detector, not from the view hierarchy.
	    super.dispatchTouchEvent(ev);
	    return detector.onTouchEvent(ev);
	}
	
	//panel visible 
	private void panel_visible()
	{
		popover_bg.setVisibility(View.VISIBLE);
		all_feeds_btn.setVisibility(View.VISIBLE);
		friends_feed_btn.setVisibility(View.VISIBLE);
		my_feed_btn.setVisibility(View.VISIBLE);
	}
	
	//panel invisible 
	private void panel_invisible()
	{
		popover_bg.setVisibility(View.GONE);
		all_feeds_btn.setVisibility(View.GONE);
		friends_feed_btn.setVisibility(View.GONE);
		my_feed_btn.setVisibility(View.GONE);
	}
	
	//清空list
	private void clear_list()
	{
		// All ten parallel lists are emptied together so their indexes stay aligned for the next
		// load.
		id.clear();
		author_id.clear();
		author_name.clear();
		author_image.clear();
		post_title.clear();
		post_content.clear();
		post_datetime.clear();
		comments_count.clear();
		involve_count.clear();
		heat_count.clear();
		last_item_no = 0;
		// mAdapter must already exist here, because its image loader cache is cleared on every
		// reset.
		mAdapter.imageLoader.clearCache(); 
	}
	
	//分享鏈
	public void do_in_background()
	{
		try {
			// The query carries type, page_no, session_token and user_id as plain concatenated
			// parameters; connect_https is given the whole URL.
			connect_https("https://api.blogservice.example/api/blogquery.html?type=" + type + "&page=" + Integer.toString(page_no) + "&session_token=" + session_token + "&request_id=" + user_id);
		} catch (IOException e) {
			// The exception is only printed, so callers see no failure except that status_code and
			// the lists stay as they were.
			e.printStackTrace();
		}
	}
	
	public void post_event()
	{			
    	// A new adapter is built on every call and filled from the full lists, so after page 2 it
    	// holds page 1 and page 2 rows, and past_position starts again at -1.
    	mAdapter = new MyCustomAdapter();      
    	
    	Log.v("blog", "blog 0 " + id.size());
        for (int i = 0; i < id.size(); i++)
        {
        	Log.v("blog", "blog 1 " + i);
        	// Every row gets the same arrow drawable; the counts stay strings and are compared as
        	// text in getView.
        	mAdapter.addBlogList(id.get(i), author_id.get(i),author_name.get(i), 
        			 post_title.get(i), post_content.get(i), author_image.get(i), post_datetime.get(i), R.drawable.icon_addreply, comments_count.get(i), involve_count.get(i), heat_count.get(i));  
        }  
        Log.v("blog", "blog 2 ");
        // With no posts, hasMore is forced to "false" so the footer hides, the adapter is removed
        // and the no-friend dialog is shown.
        if (id.size()>0)
     	{
     		message_listView.setAdapter(mAdapter);
     	}
     	else
     	{
     		hasMore = "false";
     		message_listView.setAdapter(null);
     		No_Friend_Dialog();
     	}

        Log.v("blog", "blog 3 ");
        panel_invisible();
        is_panel_open = false;
        // Only the exact text "true" keeps the footer visible; any other value, including a failed
        // parse that set "false", hides it.
        if (hasMore.equals("true"))
    	{
    		footerView.setVisibility(View.VISIBLE);
    	}
    	else
    	{    		
    		footerView.setVisibility(View.GONE);
    	}
        Log.v("blog", "blog 4 ");
        // Restores the scroll position after the adapter swap; see offset for a worked example.
        message_listView.setSelection(last_item_no -offset);
        Log.v("blog", "blog 5 ");
        dialog_close();   
		// Cleared only after the adapter and footer are updated, so a feed switch cannot start
		// while the list is still being rebuilt.
		is_loading = false;

		// Same status-to-dialog mapping as the submit result, except that "0" and any unlisted
		// code show nothing here.
		if (status_code.equals(""))
		{					
			LoginFail_Dialog("timeout");
		}	
		else
		if (status_code.equals("-701"))
		{
			RepeatFail_Dialog("duplicate"); //已經post過了
		}   
		else
		if (status_code.equals("-304"))
		{
			RepeatFail_Dialog("frequently");
		}   
		else
		if (status_code.equals("-100") || status_code.equals("-202"))
		{
			SessionFailBox();
		}
		else
		if (status_code.equals("-301") || status_code.equals("-303"))
		{
			PrivacyFailBox();		//privacy block
		}	
	}	

	public void examineJSONFile(String response) 
	{	
		try   
		{  
			// Each line of the response is parsed as its own JSON object, and fields from a later
			// line overwrite status_code, result and hasMore.
			BufferedReader in = new BufferedReader(new StringReader(response));
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				JSONObject jsonObject = new JSONObject(line);
				status_code = jsonObject.getString("status_code");
				result = jsonObject.getString("result");
				// Posts are appended only for status "0"; other codes leave the lists unchanged,
				// and "-100" or "-202" also show the session box.
				if (status_code.equals("0"))
				{
					hasMore = jsonObject.getString("hasMore"); 
					
					JSONArray ja = jsonObject.getJSONArray("data"); 
				
				 	for (int i = 0; i < ja.length(); i++) 
				 	{
				 		JSONObject jo = (JSONObject)ja.get(i);
                        // The append order here must match every list so that index i refers to
                        // one post; note the JSON "views" value feeds involve_count and
                        // "brief_content" feeds post_content.
                        id.add(jo.getString("id"));
                        post_title.add(jo.getString("title"));
                        author_id.add(jo.getString("author_id"));         
                        author_name.add(jo.getString("author"));
                        author_image.add(jo.getString("author_image"));
                        post_content.add(jo.getString("brief_content"));
                        post_datetime.add(jo.getString("datetime"));
                        comments_count.add(jo.getString("comments"));
                        involve_count.add(jo.getString("views"));
                        heat_count.add(jo.getString("heat_rate"));
                        Log.v("data", "data " + jo.getString("id"));
                        Log.v("data", "data " + jo.getString("title"));
                        Log.v("data", "data " + jo.getString("author"));
                        Log.v("data", "data " + jo.getString("author_id"));
                        Log.v("data", "data " + jo.getString("author_image"));
                        Log.v("data", "data " + jo.getString("brief_content"));
                        Log.v("data", "data " + jo.getString("datetime"));
                        Log.v("data", "data " + jo.getString("comments"));
                        Log.v("data", "data " + jo.getString("views"));
                        Log.v("data", "data " + jo.getString("heat_rate"));
                        Log.v("data", "data " + jsonObject.getString("hasMore"));
				 	}
				}
				else
				if (status_code.equals("-100") || status_code.equals("-202"))
				{
					SessionFailBox();	
				}
			}  
		}   
		catch (Exception e)   
		{
		}
	}
	
	
	public void create_post() throws IOException
	 {	
		// Sends a form-encoded POST with the type "feedback", the session token, the post id from
		// blog_id and the chosen feedback_id.
		HttpPost httppost = new HttpPost("https://api.blogservice.example/api/blogquery.html");
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
       
		nameValuePairs.add(new BasicNameValuePair("type", "feedback"));
		nameValuePairs.add(new BasicNameValuePair("session_token", session_token));
		nameValuePairs.add(new BasicNameValuePair("blogid", blog_id));
		nameValuePairs.add(new BasicNameValuePair("feedback", feedback_id));
                    	                                                                                                                                                                   
        HttpClient client = getNewHttpClient();
        try {
      	  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
      	  e.printStackTrace();
        }
        // An IOException from execute propagates to the submit worker, which prints it and leaves
        // status_code "".
        HttpResponse response = client.execute(httppost);
        
        BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        StringBuffer sb = new StringBuffer("");
        String line = "";
        // readLine drops line breaks and the lines are appended without them, so a body of several
        // lines reaches the parser as one line.
        while ((line = in.readLine()) != null) {
         sb.append(line);
        }
        
        in.close();
        
        String return_code = sb.toString();
        // Only the status code is taken from this response; status_code is what the submit result
        // runnable checks.
        examineJSONFile_for_like(return_code);	
	 }

	//解析回應表情的狀態碼
	public void examineJSONFile_for_like(String response) 
	{
		try   
		{  
			BufferedReader in = new BufferedReader(new StringReader(response));
			// If several lines are present, the last parsed status_code wins; a parse error leaves
			// the value set before the call.
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				JSONObject jsonObject = new JSONObject(line);
				status_code = jsonObject.getString("status_code");
			}  
		}   
		catch (Exception e)   
		{
		}
	}
			
	public void PostSuccessBox()
	{   		 
		// Only this success box sets is_back to true; PostFailBox has the same single Confirm
		// button but sets it to false.
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);  
    	builder.setTitle(R.string.post_success_title);  
    	builder.setMessage(R.string.post_success_message);  
  
    	PostAction logout_action = new PostAction();  
    	builder.setNegativeButton(R.string.Confirm, logout_action);
  
    	AlertDialog dialog = builder.create();  
    	is_back = true;
    	dialog.show(); 
	}
			  
	public void PostFailBox()
	{   		 
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);  
    	builder.setTitle(R.string.post_fail_title);  
    	builder.setMessage(R.string.post_fail_message);  
  
    	PostAction logout_action = new PostAction();  
    	builder.setNegativeButton(R.string.Confirm, logout_action);
  
    	AlertDialog dialog = builder.create();  
    	is_back = false;
    	dialog.show(); 
	}
	
	/**
	 * Both post result boxes use this listener; it dismisses the dialog for the negative button,
	 * the only button they add.
	 */
	public class PostAction implements DialogInterface.OnClickListener 
	{  
    	public void onClick(DialogInterface dialog, int which) 
    	{  
    		if (which == DialogInterface.BUTTON_NEGATIVE)
    		{
    			dialog.dismiss(); 
    		}
    	}  
	} //class action end

	
	/**
	 * Builds the spinner's rows from drawableIDs and nameIDs by the same position, so both arrays
	 * must keep the same length and order.
	 */
	private BaseAdapter customizedAdapter = new BaseAdapter(){
		  
		  public int getCount() {
			  return drawableIDs.length;
		  }
	  
		  public Object getItem(int position) {
			  return drawableIDs[position];
		  }
	  
		  public long getItemId(int position) {
			  return position;
		  }
	  
		  public View getView(int position, View convertView, ViewGroup parent) {
			  // A new row is built on every call; convertView is not reused.
			  LinearLayout ll = new LinearLayout(BlogFeed.this);
			  ll.setOrientation(LinearLayout.HORIZONTAL);
			  ll.setGravity(Gravity.CENTER_VERTICAL);
	  	
			  ImageView iv = new ImageView(BlogFeed.this);
			  iv.setImageResource(drawableIDs[position]);
			  // The icon size is given in pixels, 40 by 40, not in density-independent units.
			  iv.setLayoutParams(new ViewGroup.LayoutParams(40,40));
			  ll.addView(iv);
	  
			  TextView tv = new TextView(BlogFeed.this);
			  tv.setText(nameIDs[position]);
			  tv.setTextSize(14f);
			  tv.setTextColor(Color.BLUE);
			  ll.addView(tv);
			  return ll;
		  }
	};
	
	/**
	 * Holds the child views found once per inflated row and stored as the row's tag, so rebinding
	 * a recycled row skips findViewById.
	 */
	public static class ViewHolder 
	{ //自定義控件的結構
	  //common
	      public TextView user_listitem_title;
	      public TextView user_listitem_content; 
	      public TextView user_listitem_price;
	      //news
	      public TextView news_listitem_user;
	      public TextView news_listitem_title;
	      public TextView news_listitem_content;
	      public TextView news_listitem_date;
	      public ImageView news_listitem_pic;
	      public ImageView news_listitem_arrow;
	      public ImageView news_listitem_reply;
	      public Button news_listitem_comment_btn;
	      public Button news_listitem_like_btn;
	     
	      public ImageView news_listitem_reply_bg;
	      public ImageView news_listitem_reply_icon;
	      public TextView news_listitem_reply_num;
	      public TextView news_listitem_reply_txt;
	      
	      public ImageView news_listitem_involve_icon;
	      public TextView news_listitem_involve_num;
	      public TextView news_listitem_involve_txt;
	      
	      public TextView news_listitem_heat_txt;
	      
	}
	
	/**
	 * Keeps one map per post in mData with upper-case keys that getView reads back, plus a
	 * parallel list of stored item types and the image loader for author pictures.
	 */
	private class MyCustomAdapter extends BaseAdapter 
	{ 
	  private static final int TYPE_USER_LIST = 0; //Item類型：USER
	  private static final int TYPE_BLOG_LIST = 1; //Item類型：Blog 
	  
	  private LayoutInflater mInflater; 	
	  private ArrayList<Integer> type = new ArrayList<Integer>(); //每個Item的類型
	  private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>(); //每個Item的內容
	  /**
	   * Row index whose action buttons are shown; -1 means none, and tapping a row's arrow moves
	   * it to that row.
	   */
	  public int past_position = -1;
	  public ImageLoader imageLoader; 
	  
	  public MyCustomAdapter() 
	  { 
		  mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  imageLoader=new ImageLoader(getApplicationContext());
		  // The image cache is also cleared on each addBlogList and on each arrow tap.
		  imageLoader.clearCache();
	  } 
	  public void addBlogList(String item_id, String item_user_id, String item, String title, String item_content, String pic, String date, int arrow, String comments, String involve, String heat) 
	  { 	    
	      Map<String, Object> map = new HashMap<String, Object>();
	      map.put("ID", item_id);
	      map.put("AUTHOR_ID", item_user_id);
	      map.put("USER", item);
	      map.put("TITLE", title);
	      map.put("CONTENT", item_content);
	      map.put("PIC", pic);
	      map.put("DATE", date);
	      map.put("ARROW", arrow);
	      map.put("COMMENTS", comments);
	      map.put("INVOLVE", involve);
	      map.put("HEAT", heat);

	      mData.add(map); 
	      // Each post notifies the list, so filling an adapter of n posts triggers n change
	      // notifications.
	      type.add(TYPE_USER_LIST);  //存0，getItemViewType會轉為TYPE_BLOG_LIST
	      imageLoader.clearCache();
	      notifyDataSetChanged();  	    
	  } 
	  
	  @Override 
	  public int getItemViewType(int position) 
	  { //取得當前Item的類型
		  // Inverts the stored value: a stored 0 returns 1 (TYPE_BLOG_LIST) and anything else
		  // returns 0.
		  return type.get(position) == 0 ? 1 : 0; 
	  } 
	  public int getViewTypeCount() 
	  {
		  // The view-type count grows with the number of posts; ListView requires getItemViewType
		  // to stay below this value.
		  return mData.size();
	  } 
	  public int getCount() 
	  {
		  return mData.size();
	  }
	  public Object getItem(int position) 
	  { 	   	 
		  return position;
	  } 
	  public long getItemId(int position) 
	  { 	  
		  return position;
	  } 
	  public View getView(final int position, View convertView, ViewGroup parent) 
	  { 
	      int type = getItemViewType(position); 
	      System.out.println("getView " + position + " " + convertView + " type = " + type); 
	      ViewHolder holder = null; 
	      // A new row is inflated only when nothing is recycled, and the layout chosen depends on
	      // the item type.
	      if (convertView == null) 
	      { 
	          holder = new ViewHolder();	         
	          switch (type)
	          {
		          case TYPE_USER_LIST:		          
		        	  convertView = mInflater.inflate(R.layout.user_list, null);		          
		              holder.user_listitem_title = (TextView) convertView.findViewById(R.id.user_listitem_title); 
		              holder.user_listitem_content = (TextView) convertView.findViewById(R.id.user_listitem_content); 	         
		              holder.user_listitem_price = (TextView) convertView.findViewById(R.id.user_listitem_price);
		              break; 
		          case TYPE_BLOG_LIST:
		        	  convertView = mInflater.inflate(R.layout.blog_list, null);		          
		        	  holder.news_listitem_user  = (TextView) convertView.findViewById(R.id.news_listitem_user);
		        	  holder.news_listitem_title = (TextView) convertView.findViewById(R.id.news_listitem_title); 
		        	  holder.news_listitem_content = (TextView) convertView.findViewById(R.id.news_listitem_content); 
		        	  holder.news_listitem_date = (TextView) convertView.findViewById(R.id.news_listitem_date);
		              holder.news_listitem_pic  = (ImageView) convertView.findViewById(R.id.news_listitem_pic);
		              holder.news_listitem_arrow  = (ImageView) convertView.findViewById(R.id.news_listitem_arrow);
		              holder.news_listitem_reply  = (ImageView) convertView.findViewById(R.id.news_listitem_reply);
		              holder.news_listitem_comment_btn  = (Button) convertView.findViewById(R.id.news_listitem_comment_btn);
		              holder.news_listitem_like_btn  = (Button) convertView.findViewById(R.id.news_listitem_like_btn);
		              holder.news_listitem_reply_bg  = (ImageView) convertView.findViewById(R.id.news_listitem_reply_bg);
		              holder.news_listitem_reply_icon  = (ImageView) convertView.findViewById(R.id.news_listitem_reminder_icon);
		              holder.news_listitem_reply_num = (TextView) convertView.findViewById(R.id.news_listitem_reply_num);   
		              holder.news_listitem_reply_txt = (TextView) convertView.findViewById(R.id.news_listitem_reply_txt);
		              
		              holder.news_listitem_involve_icon  = (ImageView) convertView.findViewById(R.id.news_listitem_involve_icon);
		              holder.news_listitem_involve_num = (TextView) convertView.findViewById(R.id.news_listitem_involve_num);   
		              holder.news_listitem_involve_txt = (TextView) convertView.findViewById(R.id.news_listitem_involve_txt);
		              
		              holder.news_listitem_heat_txt = (TextView) convertView.findViewById(R.id.news_listitem_heat_txt);
	                                 
		              break; 
	          }
	          
	          
	                             		    	  
	          convertView.setTag(holder); 	         
	      } 
	      else 
	      { //重用convertView，直接拿tag
	          // A recycled row keeps the holder from its first inflation, and its fields are
	          // overwritten below for the new position.
	          holder = (ViewHolder) convertView.getTag(); 
	      }
	      
	      if (mData.get(position) != null)
	      {
		      switch (type)
		      { //依Item類型填入資料
		          case TYPE_USER_LIST: 
		        	  	holder.user_listitem_title.setText((String) mData.get(position).get("TITLE"));  //自定義控件
				        holder.user_listitem_content.setText((String) mData.get(position).get("CONTENT"));  
				        holder.user_listitem_price.setText((String) mData.get(position).get("PRICE"));  
		              break; 
		          case TYPE_BLOG_LIST: 	 
		        	  holder.news_listitem_user.setText((String) mData.get(position).get("USER"));   //自定義控件
		        	  // Listeners are set again on every bind, so each one captures the current
		        	  // position, not the row's old one.
		        	  holder.news_listitem_user.setOnClickListener(new Button.OnClickListener() {
	    		            public void onClick(View v) {
	    		            	Intent intent1 = new Intent(BlogFeed.this, 	UserViewInfo.class);
	     	    			 	intent1.putExtra("id", (String)mData.get(position).get("AUTHOR_ID")); 
	     	    				startActivityForResult(intent1, 1);			 
	    		            }
	    		      });
		        	  holder.news_listitem_title.setText((String) mData.get(position).get("TITLE"));  
		        	  holder.news_listitem_title.setOnClickListener(new Button.OnClickListener() {
	    		            public void onClick(View v) {
	    		                Intent intent_main = new Intent(BlogFeed.this, 	BlogDetails.class);		        	
	    		            	intent_main.putExtra("post_id", (String)mData.get(position).get("ID"));
	    				        startActivityForResult(intent_main, 1);
	    		            }
	    		      });
		        	  holder.news_listitem_content.setText((String) mData.get(position).get("CONTENT"));
		        	  holder.news_listitem_content.setOnClickListener(new Button.OnClickListener() {
	    		            public void onClick(View v) {
	    		                Intent intent_main = new Intent(BlogFeed.this, 	BlogDetails.class);		        	
	    		            	intent_main.putExtra("post_id", (String)mData.get(position).get("ID"));
	    				        startActivityForResult(intent_main, 1);
	    		            }
	    		      });
		        	  
		        	  // The author picture is loaded by URL from the PIC entry into the row's
		        	  // image view through the adapter's ImageLoader.
		        	  imageLoader.DisplayImage((String)mData.get(position).get("PIC"), holder.news_listitem_pic);
		        	  
		        	  holder.news_listitem_pic.setOnClickListener(new Button.OnClickListener() {
	    		            public void onClick(View v) {
	    		            	Intent intent1 = new Intent(BlogFeed.this, 	UserViewInfo.class);
	     	    			 	intent1.putExtra("id", (String)mData.get(position).get("AUTHOR_ID")); 
	     	    				startActivityForResult(intent1, 1);			 
	    		            }
	    		      });
		        	  
		        	  holder.news_listitem_date.setText((String) mData.get(position).get("DATE"));
		        	  
	                  // Only the row matching past_position shows its comment, like and reply
	                  // views; the others are made invisible but keep their space.
	                  if (past_position == position)
	                  {
	                	  holder.news_listitem_comment_btn.setVisibility(View.VISIBLE); 
	                	  holder.news_listitem_like_btn.setVisibility(View.VISIBLE);
	                	  holder.news_listitem_reply.setVisibility(View.VISIBLE);   	                	  
	                  }
	                  else
	                  {
	   	                	  holder.news_listitem_comment_btn.setVisibility(View.INVISIBLE); 
	   	                	  holder.news_listitem_like_btn.setVisibility(View.INVISIBLE); 
	   	                	  holder.news_listitem_reply.setVisibility(View.INVISIBLE);  	      
	                  }	
	                  
	                  holder.news_listitem_arrow.setImageResource((Integer) mData.get(position).get("ARROW")); 
	                  holder.news_listitem_arrow.setOnClickListener(new Button.OnClickListener() { 
		      	          public void onClick(View v) {	
		      	        		// Redrawing the list moves the visible buttons from the previous
		      	        		// row to this one.
		      	        		past_position = position;
		      	        		imageLoader.clearCache(); 
		      	        		notifyDataSetChanged();		      	                
		      	          } 
		                  });	
	                  
	                  holder.news_listitem_comment_btn.setOnClickListener(new Button.OnClickListener() { 
		      	          public void onClick(View v) {	
		      	        	    Intent intent_main = new Intent(BlogFeed.this, 	BlogDetails.class);		        	
	    		            	    intent_main.putExtra("post_id", (String)mData.get(position).get("ID"));
	    				        startActivityForResult(intent_main, 1);		     	        		
		      	          } 
		                  });
	                  
	                  holder.news_listitem_like_btn.setOnClickListener(new Button.OnClickListener() { 
		      	          public void onClick(View v) {	  	  	        	    
	    	                	   // Stores which post the feedback is for, then opens the panel
	    	                	   // where submit sends it.
	    	                	   blog_id = (String)mData.get(position).get("ID");
	    	                	   like_panel.setVisibility(View.VISIBLE);
	    	                	   blog_position = position;	      	        		    		      	                
		      	          } 
		                  });	
	                  
	                  String comment = (String) mData.get(position).get("COMMENTS");             
	                  String check_comment = (String) mData.get(position).get("INVOLVE");
	                  // The reply and involve block is hidden only when both counts are the text
	                  // "0"; if either is non-zero, both numbers are shown.
	                  if (check_comment.equals("0") && comment.equals("0"))
	                  {
	                	  holder.news_listitem_reply_bg.setVisibility(View.GONE);
	                	  holder.news_listitem_involve_icon.setVisibility(View.GONE);
	                	  holder.news_listitem_involve_num.setVisibility(View.GONE);
	                	  holder.news_listitem_involve_txt.setVisibility(View.GONE);
	                	  holder.news_listitem_reply_icon.setVisibility(View.GONE);
	                	  holder.news_listitem_reply_num.setVisibility(View.GONE);
	                	  holder.news_listitem_reply_txt.setVisibility(View.GONE);
	                  }
	                  else
	                  {
	                	  holder.news_listitem_reply_bg.setVisibility(View.VISIBLE);
	                	  holder.news_listitem_involve_icon.setVisibility(View.VISIBLE);
	                	  holder.news_listitem_involve_num.setVisibility(View.VISIBLE);
	                	  holder.news_listitem_involve_txt.setVisibility(View.VISIBLE);
	                	  holder.news_listitem_reply_icon.setVisibility(View.VISIBLE);
	                	  holder.news_listitem_reply_num.setVisibility(View.VISIBLE);
	                	  holder.news_listitem_reply_txt.setVisibility(View.VISIBLE);
	                	  
	                	  holder.news_listitem_reply_num.setText((String) mData.get(position).get("COMMENTS"));
	                	  holder.news_listitem_involve_num.setText((String) mData.get(position).get("INVOLVE"));
	                  } 
	                  
	                  String heat_count = (String) mData.get(position).get("HEAT");
	                  // With heat "12" the label reads the "heat" string resource followed by ":
	                  // 12"; a heat of "0" hides the label.
	                  if (heat_count.equals("0"))
	                  {
	                	  holder.news_listitem_heat_txt.setVisibility(View.GONE);	                	  
	                  }
	                  else
	                  {
	                	  holder.news_listitem_heat_txt.setVisibility(View.VISIBLE);
	                	  holder.news_listitem_heat_txt.setText(getStringResourceByName("heat") + ": " + (String) mData.get(position).get("HEAT"));  
	                  }	             
	                 
		              break; 
		      }
	      }	      
	      
	      return convertView; 
	  }

	@Override
	public void notifyDataSetChanged() {
		// Only calls the superclass method; each call makes the ListView rebind its visible rows.
		super.notifyDataSetChanged();
	}	
	
	private String getStringResourceByName(String aString)
	{
	  // getIdentifier returns 0 when no string resource has that name, and getString then throws,
	  // so the "heat" resource must exist.
	  int resId = getResources().getIdentifier(aString, "string", getPackageName());
	  return getString(resId);
	}
	
	}
	
	
			   		 	 		  	
	Button view_more_btn;
	View footerView;
	
	Button all_feeds_btn;
	Button friends_feed_btn;
	Button my_feed_btn;
	ImageView popover_bg;
	TextView title;
	
	MyCustomAdapter mAdapter; 
    ListView message_listView;
    
    List<Map<String, Object>> contents;
    /**
     * Set by a row's like button and sent as the blogid field by create_post.
     */
    String blog_id;
     
    RelativeLayout like_panel; 
    Spinner spinner; 
 
    /**
     * Nine icons, one per spinner row; the spinner listener's cases 0 to 8 assume this count.
     */
    private int[] drawableIDs = {R.drawable.like_icon_01, R.drawable.like_icon_02, 
			           R.drawable.like_icon_03, R.drawable.like_icon_04, 
			           R.drawable.like_icon_05, R.drawable.like_icon_06, 
			           R.drawable.like_icon_07, R.drawable.like_icon_08, 
			           R.drawable.like_icon_09 };

    /**
     * Titles for the spinner rows, in the same order as drawableIDs.
     */
    private int[] nameIDs = {R.string.like_icon_1_title, R.string.like_icon_2_title, R.string.like_icon_3_title, 
    		                 R.string.like_icon_4_title, R.string.like_icon_5_title, R.string.like_icon_6_title, 
	          				 R.string.like_icon_7_title, R.string.like_icon_8_title, R.string.like_icon_9_title };  
    
    /**
     * Default feedback value until the spinner reports a selection.
     */
    String feedback_id = "1";
	
	private View.OnClickListener all_feeds_btn_onClick = new View.OnClickListener()
	{
		public void onClick(View button)
     	{	
			// Ignored while a load is in progress; otherwise the feed restarts at page 1 with
			// empty lists for the new type.
			if (is_loading == false)
			{
				is_loading  = true;
				page_no = 1;
				type = "all";
				title.setText(R.string.all_blogs);
        		clear_list();
		    	thread_task();
	           	
			}
		}
	};
	
	private View.OnClickListener friends_feed_btn_onClick = new View.OnClickListener()
	{
		public void onClick(View button)
     	{	
			if (is_loading == false)
			{
				is_loading  = true;
				page_no = 1;
				// Same steps as the all-feeds button, but with the "friends" type and title.
				type = "friends";
				title.setText(R.string.friends_blogs);
            	clear_list();
    			thread_task();
    						
			}
		}
	};
	
	private View.OnClickListener my_feed_btn_onClick = new View.OnClickListener()
	{
		public void onClick(View button)
     	{	
			if (is_loading == false)
			{
				is_loading  = true;
				page_no = 1;
				// Same steps as the other feed buttons, with the type "user" for the current
				// user's own posts.
				type = "user";
				title.setText(R.string.my_blog);
				clear_list();
				thread_task();
			}
		}
	};
}
