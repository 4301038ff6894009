/*
 * Shows a paged feed of posts from a remote JSON service, filtered as all posts, friends' posts or
 * the user's own. do_in_background requests the current type and page, examineJSONFile appends the
 * returned posts to seven parallel lists, and post_event rebuilds the adapter from those lists,
 * sets the footer and scroll position, and reports error codes. The filter buttons reset the page
 * and clear the lists before fetching. The footer button keeps the lists and asks for the next
 * page, so posts accumulate across pages.
 */
package com.AlroBex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;
import com.AlroBex.lazylist.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostFeed extends BaseActivity{

	/**
	 * Sent as the type query parameter. The filter buttons set it to "all", "friends" or "user",
	 * and the default matches the friends title set in onCreate.
	 */
	String type = "friends";
	int page_no = 1;
	/**
	 * Number of rows subtracted from last_item_no when post_event scrolls, so a few already-seen
	 * rows stay in view above the new page.
	 */
	int offset = 2;
	/**
	 * Set by the filter buttons and cleared at the end of post_event, so filter taps are ignored
	 * while a filtered fetch is running.
	 */
	Boolean is_loading = false;
	Boolean is_panel_open = false;

	String session_token;
	String user_id;
	/**
	 * Reset to empty before each request and filled from the response. If it is still empty when
	 * post_event runs, the timeout dialog is shown.
	 */
	String status_code = "";
	String result;
	
	TextView title;
	
	ImageView popover_bg;
	Button all_feeds_btn;
	Button friends_feed_btn;
	Button my_feed_btn;
	
	
	ListView message_listView;
	MyCustomAdapter mAdapter;
	List<Map<String, Object>> contents;
	
	Button view_more_btn;

	/**
	 * Holds the server's "hasMore" text. Only the exact string "true" keeps the view-more footer
	 * visible.
	 */
	String hasMore;
	View footerView;
	
	/**
	 * Row count before a next-page fetch, used by post_event to choose which row to scroll to.
	 */
	int last_item_no;
	Button btn1, btn2;

	/**
	 * Index i of these seven lists together describes one post. They are appended in step by
	 * examineJSONFile and read in step by post_event.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> author_id = new ArrayList<String>();
	ArrayList<String> author_name = new ArrayList<String>();
	ArrayList<String> post_content = new ArrayList<String>();
	ArrayList<String> author_image = new ArrayList<String>();
	ArrayList<String> post_datetime = new ArrayList<String>();
	ArrayList<String> comments_count = new ArrayList<String>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.post_feed);
		
		// The session token and user id are read from login_mapping right after DatabaseSelect,
		// and both go into every request URL.
		DatabaseSelect();
		session_token = login_mapping.get("session_token");
        user_id = login_mapping.get("sns_user_id");
        
        menu_create();
		
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.friends_posts);   
        
        popover_bg = (ImageView) findViewById(R.id.popover_bg);
        all_feeds_btn = (Button) findViewById(R.id.all_feeds_btn);
        friends_feed_btn = (Button) findViewById(R.id.friends_feed_btn);
        my_feed_btn = (Button) findViewById(R.id.my_feed_btn);
        all_feeds_btn.setOnClickListener(all_feeds_btn_onClick);
        friends_feed_btn.setOnClickListener(friends_feed_btn_onClick);
        my_feed_btn.setOnClickListener(my_feed_btn_onClick);
        message_listView = (ListView) findViewById(R.id.cs_list);
        contents = new ArrayList<Map<String, Object>>();
		
        //load view more button
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);	        
		// The footer is inflated with no parent and added before any adapter is set, because on
		// older Android versions addFooterView must come before setAdapter.
		footerView = inflater.inflate(R.layout.post_feed_footer, null, false);
		message_listView.addFooterView(footerView);
		view_more_btn = (Button)footerView.findViewById(R.id.view_more_btn);

		view_more_btn.setOnClickListener(new Button.OnClickListener(){
    		public void onClick(View button){ 
				// The lists are not cleared here, so the next page is appended to the posts
				// already loaded. last_item_no records the count before the fetch, for example 20,
				// so post_event can scroll to row 18 once the new rows are in.
				page_no++;
				last_item_no = id.size();
				mAdapter.imageLoader.clearCache();					
				thread_task();
    		}
        });      
		
		// First load uses the defaults: type "friends" and page 1.
		thread_task();

		//Action bar
        Button header_view_btn = (Button) findViewById(R.id.header_view_btn);
        header_view_btn.setOnClickListener(new Button.OnClickListener(){
    		public void onClick(View button){ 
    			// is_panel_open records whether the filter popover is showing. post_event hides
    			// the popover and resets the flag, so the next tap opens it again.
    			if (is_panel_open==false) {
    				panel_visible();	
    			} 
    			else {
    				panel_invisible();	
    			}
    			is_panel_open = !is_panel_open;
    		}
    	});
		
        Button add_icon_btn = (Button) findViewById(R.id.add_icon_btn);
        add_icon_btn.setVisibility(View.VISIBLE);
        add_icon_btn.setOnClickListener(new Button.OnClickListener(){   
            public void onClick(View button){ 

            	Intent intent_main = new Intent(PostFeed.this, CreatePost.class);
                startActivityForResult(intent_main, 1);

            }
         });		
        
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// The event is passed to the views first so taps still reach them. The value returned
    	// comes from the gesture detector instead.
    	super.dispatchTouchEvent(ev);
        return detector.onTouchEvent(ev);
    }

	/**
	 * The popover is the dimmed background plus the three filter buttons. They are shown and
	 * hidden together.
	 */
	private void panel_visible() {
		popover_bg.setVisibility(View.VISIBLE);
		all_feeds_btn.setVisibility(View.VISIBLE);
		friends_feed_btn.setVisibility(View.VISIBLE);
		my_feed_btn.setVisibility(View.VISIBLE);
	}
	
	private void panel_invisible() {
		popover_bg.setVisibility(View.GONE);	
		all_feeds_btn.setVisibility(View.GONE);
		friends_feed_btn.setVisibility(View.GONE);
		my_feed_btn.setVisibility(View.GONE);
	}

	/**
	 * Empties all seven lists together so they stay the same length, and resets the scroll anchor
	 * so a new filter starts from the top of the list.
	 */
	private void clear_list() {
		id.clear();
		author_id.clear();
		author_name.clear();
		author_image.clear();
		post_content.clear();
		post_datetime.clear();
		comments_count.clear();
		last_item_no = 0;
		mAdapter.imageLoader.clearCache();
	}
    
	private android.view.View.OnClickListener all_feeds_btn_onClick = new android.view.View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// page_no goes back to 1 and the old posts are cleared, so the new filter's first page
			// is not mixed with the previous results.
			if (!is_loading) {
				is_loading = true;
				page_no = 1;
				type = "all";
				title.setText(R.string.all_posts);
				clear_list();
				thread_task();	
			}
		}
		
	};
	
	private android.view.View.OnClickListener friends_feed_btn_onClick = new android.view.View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (!is_loading) {
				is_loading = true;
				page_no = 1;
				type = "friends";
				title.setText(R.string.friends_posts);
				clear_list();
				thread_task();	
			}


		}		
	};

	private android.view.View.OnClickListener my_feed_btn_onClick = new android.view.View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (!is_loading) {
				is_loading = true;
				page_no = 1;
				type = "user";
				title.setText(R.string.my_post);
				clear_list();
				thread_task();	
			}

		}		
	};
	
	/**
	 * Runs the request for the current type and page. It does not touch the views.
	 */
	@Override
	public void do_in_background() {
	
        // If the connection throws, or no line of the response is parsed, status_code stays empty
        // and post_event shows the timeout dialog.
        status_code = "";
        try {
                // The query carries the filter type, page number, session token and user id. For
                // example, page 2 of all posts sends type=all&page=2.
                String url = "https://feed.example/api/postQuery.html?type="+type+"&page="+Integer.toString(page_no)+"&session_token="+session_token+"&request_id="+user_id;

                connect_https(url);
        } catch (IOException e) {

                e.printStackTrace();
        }
		    
	}

	/**
	 * Reads the lists filled by examineJSONFile, so it must run after the response has been
	 * parsed.
	 */
	@Override
	public void post_event(){
		//add adapter
		
		mAdapter = new MyCustomAdapter();
		for(int i=0; i<author_name.size(); i++) {
			mAdapter.addNotificationList(id.get(i), author_id.get(i), author_name.get(i), post_content.get(i), author_image.get(i), post_datetime.get(i), R.drawable.icon_addreply, comments_count.get(i));
		}

		// When nothing was parsed, the list is emptied and hasMore is forced to "false" so the
		// footer is hidden.
		if (author_name.size() > 0) {
			message_listView.setAdapter(mAdapter); 
		}
		else {
			message_listView.setAdapter(null);
			hasMore = "false";
		}
		// The popover is closed after every load, whichever button started it.
		panel_invisible();
		is_panel_open = false;
		
		if (hasMore.equals("true")) {
			footerView.setVisibility(View.VISIBLE);
		} 
		else {
			footerView.setVisibility(View.GONE);
		}
		// Scrolls to two rows above the first new post. For example, with last_item_no 20 and
		// offset 2, row 18 is selected.
		message_listView.setSelection(last_item_no - offset);
		
		dialog_close();
		
		// is_loading is cleared before the status checks. Any of the dialogs below can show while
		// the filter buttons are already accepting taps again.
		is_loading = false;
		// Maps server status codes to dialogs. Empty means no usable response. -701 and -304 show
		// repeat messages, -100 and -202 show the session dialog, and -301 and -303 show the
		// privacy dialog. "0" and any other code show nothing.
		if (status_code.equals("")) {
			LoginFail_Dialog("timeout");
		}
		else if (status_code.equals("-701")) {
			RepeatFail_Dialog("duplicate");
		}
		else if (status_code.equals("-304")) {
			RepeatFail_Dialog("frequently");
		}	
		else if (status_code.equals("-100") || status_code.equals("-202")) {
			SessionFailBox();
		}
		else if (status_code.equals("-301") || status_code.equals("-303")) {
			PrivacyFailBox();
		}
	}
	
	/**
	 * Holds one map per row with keys ID, AUTHOR_ID, TITLE, CONTENT, PIC, DATE, ARROW and
	 * COMMENTS. It binds each map to a row layout, and the activity clears its image cache through
	 * the public imageLoader field.
	 */
	private class MyCustomAdapter extends BaseAdapter {
		
		private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

		private LayoutInflater mInflater;
		public ImageLoader imageLoader;
		
	    private static final int TYPE_USER_LIST = 0;
	    private static final int TYPE_POLL_LIST = 1;
	    
	    private ArrayList<Integer> type = new ArrayList<Integer>();
	        
	    /**
	     * Position of the row whose arrow was tapped last, or -1 for none. Only that row shows the
	     * comment button and reply image.
	     */
	    public int past_position = -1;
		
		public MyCustomAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	        	        
			//Image loader
			imageLoader=new ImageLoader(getApplicationContext());
			imageLoader.clearCache();
		}
		
	    /**
	     * Stores one post under fixed keys and tags the row with TYPE_USER_LIST. It clears the
	     * image cache and notifies the list after every single row, not once per page.
	     */
	    public void addNotificationList(String item_id, String author_id, String item, String item_content, String pic, String date, int arrow, String comments) {
	        Map<String, Object> map = new HashMap<String, Object>();
			map.put("ID", item_id);
			map.put("AUTHOR_ID", author_id);
	        map.put("TITLE", item);
	        map.put("CONTENT", item_content);
	        map.put("PIC", pic);
	        map.put("DATE", date);
	        map.put("ARROW", arrow);
	        map.put("COMMENTS", comments);
	        mData.add(map);
	        type.add(TYPE_USER_LIST);
	        imageLoader.clearCache();
	        notifyDataSetChanged();
	    }
		
	    @Override
	    public int getItemViewType(int pos) {
	        if(type.get(pos) == 0)
	            return 1;
	        else
	            return 0;
	    }        
	    
	    @Override
	    public int getViewTypeCount() {
	        return mData.size();
	    }
	    
		public int getCount() {
			return mData.size();
		}

		/**
		 * Returns the position itself rather than the row's map, and getItemId does the same.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			 int type = getItemViewType(position);
		        System.out.println("getView " + position + " " + convertView + " type = " + type);
		        ViewHolder holder = null;
		        // A new row is inflated only when the list has no view to recycle. The holder
		        // keeps the found child views on the view's tag, so recycled rows skip
		        // findViewById.
		        if (convertView == null) {
		            holder = new ViewHolder();
		        switch(type) { 
		        case TYPE_USER_LIST:
		            convertView = mInflater.inflate(R.layout.user_list, null);
		            
		            holder.user_listitem_title = (TextView)convertView.findViewById(R.id.user_listitem_title);
					holder.user_listitem_content = (TextView)convertView.findViewById(R.id.user_listitem_content);
					holder.user_listitem_price = (TextView)convertView.findViewById(R.id.user_listitem_price);
				
		            break;
		        case TYPE_POLL_LIST:
		        	convertView = mInflater.inflate(R.layout.post_list, null);
		            holder.news_listitem_title = (TextView)convertView.findViewById(R.id.news_listitem_title);
					holder.news_listitem_content = (WebView)convertView.findViewById(R.id.news_listitem_content);
					
					holder.news_listitem_date = (TextView)convertView.findViewById(R.id.news_listitem_date);
					holder.news_listitem_pic = (ImageView)convertView.findViewById(R.id.news_listitem_pic);
					holder.news_listitem_arrow = (ImageView)convertView.findViewById(R.id.news_listitem_arrow);
					holder.news_listitem_reply = (ImageView)convertView.findViewById(R.id.news_listitem_reply);
					holder.news_listitem_comment_btn = (Button)convertView.findViewById(R.id.news_listitem_comment_btn);
					holder.news_listitem_reply_bg = (ImageView)convertView.findViewById(R.id.news_listitem_reply_bg);
					holder.news_listitem_reply_icon = (ImageView)convertView.findViewById(R.id.news_listitem_reminder_icon);
					holder.news_listitem_reply_num = (TextView)convertView.findViewById(R.id.news_listitem_reply_num);		
					holder.news_listitem_reply_txt = (TextView)convertView.findViewById(R.id.news_listitem_reply_txt);		

		        break;
		        default:
		        break;
		        }
		        convertView.setTag(holder);
		    } else {
		        holder = (ViewHolder) convertView.getTag();
		    }
		        
		    // Listeners are set again on every bind, so a recycled view's handlers capture the
		    // current position and not the one it was first built for.
		    if (mData.get(position) != null) {
		        switch(type) {
		        case TYPE_USER_LIST:
			            holder.user_listitem_title.setText((String) mData.get(position).get("TITLE"));
			            holder.user_listitem_content.setText((String) mData.get(position).get("CONTENT"));
			            holder.user_listitem_price.setText((String) mData.get(position).get("PRICE"));
		
		        break;
		        case TYPE_POLL_LIST:
		        	//super title
		        	holder.news_listitem_title.setText((String) mData.get(position).get("TITLE"));
		        	holder.news_listitem_title.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent1 = new Intent(PostFeed.this, UserViewInfo.class);
			                intent1.putExtra("id", (String) mData.get(position).get("AUTHOR_ID"));
							startActivityForResult(intent1, 1);
							
						}
		        		
		        	});
		    		
		    		//content, wrapped in a link that opens the post details
					String css_header = "<style>a{color:#000000; text-decoration:none;}</style>"+
							"<span style='font-size: 14px; color: #000000'>"+
							"<a href='detail.html'>";
					
					String css_footer = "</a></span>";

		            String inner_content = (String) mData.get(position).get("CONTENT");
					// The post text is HTML-escaped before it goes inside the styled link, so
					// markup in a post shows as text. A null content becomes an empty link.
					inner_content = css_header + TextUtils.htmlEncode(inner_content == null ? "" : inner_content) + css_footer;
					// Loaded with no base URL, so the relative detail.html link is only a target
					// for the WebViewClient below to catch.
					holder.news_listitem_content.loadDataWithBaseURL(null, inner_content, "text/html", "utf-8", null);
					holder.news_listitem_content.setWebViewClient(new WebViewClient(){
						@Override
						public boolean shouldOverrideUrlLoading(WebView wView,String url)
						{
			                // Any link load in this WebView opens PostDetails for this row's post.
			                // Returning true stops the WebView itself from navigating.
			                Intent intent_main = new Intent(PostFeed.this, PostDetails.class);
			                intent_main.putExtra("post_id", (String) mData.get(position).get("ID"));
							startActivityForResult(intent_main, 1);
				
							return true;
						};
					}); 

					// The author picture is fetched by the image loader into this row's image
					// view. Tapping the picture, like tapping the name, opens UserViewInfo with
					// the author's id.
					imageLoader.DisplayImage((String)mData.get(position).get("PIC"), holder.news_listitem_pic);
					holder.news_listitem_pic.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent1 = new Intent(PostFeed.this, UserViewInfo.class);
			                intent1.putExtra("id", (String) mData.get(position).get("AUTHOR_ID"));
							startActivityForResult(intent1, 1);
							
						}
		        		
		        	});
					
					holder.news_listitem_date.setText((String) mData.get(position).get("DATE"));

					if(past_position == position) {
						holder.news_listitem_comment_btn.setVisibility(View.VISIBLE);
						holder.news_listitem_reply.setVisibility(View.VISIBLE);
					}
					else {
						holder.news_listitem_comment_btn.setVisibility(View.INVISIBLE);
						holder.news_listitem_reply.setVisibility(View.INVISIBLE);
					}
					holder.news_listitem_arrow.setImageResource((Integer)mData.get(position).get("ARROW"));


					holder.news_listitem_arrow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
		                	// Marks this row as selected and rebinds all rows, so the comment
		                	// button moves here and is hidden on the row that had it before.
		                	past_position = position;
		                	imageLoader.clearCache();
		                    notifyDataSetChanged(); 			
						}
						
					});
					
					holder.news_listitem_comment_btn.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
			                Intent intent_main = new Intent(PostFeed.this, PostDetails.class);
			                intent_main.putExtra("post_id", (String) mData.get(position).get("ID"));
							startActivityForResult(intent_main, 1);
							
						}
		        		
		        	});

					// A comment count of exactly "0" hides the four reply-badge views. Any other
					// value shows them, with the count text in the number view.
					if(((String) mData.get(position).get("COMMENTS")).equals("0")) {
						holder.news_listitem_reply_bg.setVisibility(View.GONE);
						holder.news_listitem_reply_icon.setVisibility(View.GONE);
						holder.news_listitem_reply_num.setVisibility(View.GONE);
						holder.news_listitem_reply_txt.setVisibility(View.GONE);						
					}
					else {
						holder.news_listitem_reply_bg.setVisibility(View.VISIBLE);
						holder.news_listitem_reply_icon.setVisibility(View.VISIBLE);
						holder.news_listitem_reply_num.setVisibility(View.VISIBLE);	
						holder.news_listitem_reply_txt.setVisibility(View.VISIBLE);
						holder.news_listitem_reply_num.setText((String) mData.get(position).get("COMMENTS"));
					}

		        break;
		        default:
		        break;
		        }
		        	
		    }
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
	        super.notifyDataSetChanged();
		}

	}
	
	@Override
	public void examineJSONFile(String tempString){
		

         try {
        	 
                 BufferedReader br = new BufferedReader(new StringReader(tempString));
                 String line;
                 while ((line = br.readLine()) != null) {

                         JSONObject jsonObject = new JSONObject(line);

                         status_code = jsonObject.getString("status_code");

                         result = jsonObject.getString("result");
                         
                         //status_code is 0 means success
                         if (status_code.equals("0")) {

	                                  JSONObject data = jsonObject.getJSONObject("data");

	                                   // hasMore is taken from the successful line and later read
	                                   // by post_event to show or hide the footer.
	                                   hasMore = data.getString("hasMore");

	                                   JSONArray ja = data.getJSONArray("posts");

	                                   // Each post appends one value to each of the seven lists,
	                                   // in the same order that post_event reads them. All seven
	                                   // are read first, so a post lacking one adds to no list.
	                                   for(int i = 0; i < ja.length(); i++){
	                                           JSONObject jo = (JSONObject) ja.get(i);

	                                           String post_id = jo.getString("id");
	                                           String post_author_id = jo.getString("author_id");
	                                           String post_author_name = jo.getString("author_name");
	                                           String post_author_image = jo.getString("author_image");
	                                           String post_text = jo.getString("post_content");
	                                           String post_date = jo.getString("post_datetime");
	                                           String post_comments = jo.getString("comments_count");

	                                           id.add(post_id);
	                                           author_id.add(post_author_id);
	                                           author_name.add(post_author_name);
	                                           author_image.add(post_author_image);
	                                           post_content.add(post_text);
	                                           post_datetime.add(post_date);
	                                           comments_count.add(post_comments);
	                                           
	                                           // Each field is logged after the post is stored, so
	                                           // a logging failure cannot leave the seven lists at
	                                           // different lengths.
	                                           Log.v("data", "data "+jo.getString("id"));
	                                           Log.v("data", "data "+jo.getString("author_name"));
	                                           Log.v("data", "data "+jo.getString("author_image"));
	                                           Log.v("data", "data "+jo.getString("post_content"));
	                                           Log.v("data", "data "+jo.getString("post_datetime"));
	                                           Log.v("data", "data "+jo.getString("comments_count"));
	                                           Log.v("data", "data "+data.getString("hasMore"));
	                                   }
                         }
                 }

         } catch (Exception e) {
               
         }
	}
	
	/**
	 * Caches the child views of one row. The news_listitem fields are filled for post_list rows
	 * and the user_listitem fields for user_list rows. A holder has only one of the two groups
	 * set.
	 */
	public static class ViewHolder {
	
		public TextView news_listitem_title;
		public WebView news_listitem_content;
		
		public TextView news_listitem_date;
		public ImageView news_listitem_pic;
		public ImageView news_listitem_arrow;
		public ImageView news_listitem_reply;
		public Button news_listitem_comment_btn;
		public ImageView news_listitem_reply_bg;
		/**
		 * This field is bound to R.id.news_listitem_reminder_icon in getView.
		 */
		public ImageView news_listitem_reply_icon;
		public TextView news_listitem_reply_num;
		public TextView news_listitem_reply_txt;
		
	
		public TextView user_listitem_title;
		public TextView user_listitem_content;
		public TextView user_listitem_price;
	}


}
