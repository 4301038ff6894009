/*
 * Shows a paged list of polls, switchable between four feeds ("friends", "all", "hottest",
 * "user"), and opens poll details, author profiles or poll creation from it. The request URL is
 * built from type, page_no and session_token. examineJSONFile parses a response into ten parallel
 * lists, and post_event rebuilds a MyCustomAdapter from all of them. Paging adds to the lists,
 * while a feed switch clears them first. is_loading blocks feed switches until post_event
 * finishes. A header button toggles a popover holding the four feed buttons.
 */
package com.AlroBex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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

public class PollFeed extends BaseActivity {

	/**
	 * Feed name sent as the "type" query parameter; the filter buttons set it to "all", "hottest",
	 * "friends" or "user". It starts as "friends" to match the initial title.
	 */
	String type = "friends";

	/**
	 * 1-based page index for the query; the footer button increments it and each filter button
	 * resets it to 1.
	 */
	int page_no = 1;
	/**
	 * Rows subtracted from last_item_no when scrolling after a load, so a few already-seen rows
	 * stay visible above the new ones.
	 */
	int offset= 2;
	/**
	 * True from a filter tap until post_event ends, so further filter taps are ignored while a
	 * feed load is pending.
	 */
	Boolean is_loading = false;
	/**
	 * Tracks whether the popover feed panel is shown; only the header button flips it.
	 */
	Boolean is_panel_open = false;
	TextView title;
	
	ImageView popover_bg;
	Button all_polls_btn;
	Button hottest_poll_btn;	
	Button friends_poll_btn;
	Button user_poll_btn;
	ListView message_listView;
	MyCustomAdapter mAdapter;	
	String session_token;

	/**
	 * Starts as "" and is set from each parsed response; post_event treats "" as no response
	 * (timeout) and maps some negative codes to dialogs.
	 */
	String status_code = "";
	String result;
	/**
	 * Server flag compared to the string "true" to decide whether the "view more" footer is shown.
	 */
	String hasMore;
	
	Button btn1;
	Button btn2;
	/**
	 * Row count before the current page was requested; post_event scrolls to it minus offset, and
	 * clear_list sets it to 0.
	 */
	int last_item_no;

	List<Map<String, Object>> contents;
	
	/**
	 * Ten parallel lists: index i in each describes the same poll, so each must get exactly one
	 * entry per poll for post_event's index loop to line up.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> post_title = new ArrayList<String>();
	ArrayList<String> author_id = new ArrayList<String>();
	ArrayList<String> author_name = new ArrayList<String>();
	ArrayList<String> author_image = new ArrayList<String>();
	ArrayList<String> post_datetime = new ArrayList<String>();
	ArrayList<String> comments_count = new ArrayList<String>();
	ArrayList<String> involve_count = new ArrayList<String>();
	ArrayList<String> option_title_1 = new ArrayList<String>();
	ArrayList<String> option_title_2 = new ArrayList<String>();
	
	Button view_more_btn;
	View footerView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.poll_feed);

		// login_mapping is read only after DatabaseSelect(); the token taken here is appended to
		// every query URL in do_in_background.
		DatabaseSelect();
		session_token = login_mapping.get("session_token");
		
        menu_create();

		title = (TextView) findViewById(R.id.title);	        
        title.setText(R.string.friends_poll);
        
        popover_bg = (ImageView) findViewById(R.id.popover_bg);
        
        all_polls_btn = (Button) findViewById(R.id.all_polls_btn);
        hottest_poll_btn = (Button) findViewById(R.id.hottest_poll_btn);
        friends_poll_btn = (Button) findViewById(R.id.friends_poll_btn);
        user_poll_btn = (Button) findViewById(R.id.user_poll_btn);

        all_polls_btn.setOnClickListener(all_polls_btn_onClick);
        hottest_poll_btn.setOnClickListener(hottest_poll_btn_onClick);
        friends_poll_btn.setOnClickListener(friends_poll_btn_onClick);
        user_poll_btn.setOnClickListener(user_poll_btn_onClick);

		message_listView = (ListView) findViewById(R.id.cs_list);
		contents = new ArrayList<Map<String, Object>>();
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so it can be handed to addFooterView.
		footerView =  ((LayoutInflater)inflater).inflate(R.layout.post_feed_footer, null, false);
		
		// The footer is added before setAdapter is ever called, as older ListView versions
		// require.
		message_listView.addFooterView(footerView);

		view_more_btn = (Button) footerView.findViewById(R.id.view_more_btn);

        // Loads the next page of the same feed. The lists are not cleared, so the new polls are
        // appended after the ones already shown.
        view_more_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
    			page_no++;
    			// Example: with 20 polls loaded, last_item_no becomes 20 and post_event later
    			// selects row 20 - 2 = 18.
    			last_item_no = id.size();
    			mAdapter.imageLoader.clearCache();				
    			thread_task();
            	}
        	});
           
		// Initial load of page 1 of the "friends" feed.
		thread_task();
		
        Button header_view_btn = (Button) findViewById(R.id.header_view_btn); 
        // Each tap shows or hides the popover and then flips is_panel_open, so the flag describes
        // the state after the tap.
        header_view_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
            	if (!is_panel_open) {
            		panel_visible();
            	} else {
            		panel_invisible();
            	}
            	is_panel_open = !is_panel_open;
            	}
        	});

        Button add_icon_btn = (Button) findViewById(R.id.add_icon_btn);
        add_icon_btn.setVisibility(View.VISIBLE);
        // Request code 1 is the same one the list rows use when they open other screens.
        add_icon_btn.setOnClickListener(new OnClickListener() {
    		
    		public void onClick(View button) {
    	            Intent intent_main = new Intent(PollFeed.this, CreatePolling.class);
    		    	startActivityForResult(intent_main, 1);
    	            }
        	});
		
	}

	/**
	 * The event is first delivered normally through super, then passed to detector. The detector's
	 * result, not super's, is what this method returns.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        super.dispatchTouchEvent(ev);  
        
        return detector.onTouchEvent(ev);  
    }  

	private void panel_visible() {
        popover_bg.setVisibility(View.VISIBLE);
		all_polls_btn.setVisibility(View.VISIBLE);
		hottest_poll_btn.setVisibility(View.VISIBLE);
		friends_poll_btn.setVisibility(View.VISIBLE);
		user_poll_btn.setVisibility(View.VISIBLE);
	}

	private void panel_invisible() {
		popover_bg.setVisibility(View.GONE);
		all_polls_btn.setVisibility(View.GONE);
		hottest_poll_btn.setVisibility(View.GONE);
		friends_poll_btn.setVisibility(View.GONE);
		user_poll_btn.setVisibility(View.GONE);
	}

	/**
	 * Empties all ten lists so the next response fills a fresh list, and resets the scroll target
	 * to the top.
	 */
	private void clear_list() {
        id.clear();
        post_title.clear();
        author_id.clear();
        author_name.clear();
        author_image.clear();
        post_datetime.clear();
        comments_count.clear();
        involve_count.clear();
        option_title_1.clear();
        option_title_2.clear();
        last_item_no = 0;
		// This uses mAdapter, which exists only after a post_event has run, so clear_list must not
		// be reached before the first load completes.
		mAdapter.imageLoader.clearCache();
	}
	
	/**
	 * Each of the four filter listeners follows the same steps: ignore the tap if a load is
	 * pending, reset to page 1, set the feed type and title, clear the old rows, and reload.
	 */
	private  OnClickListener all_polls_btn_onClick = new OnClickListener() { 
        public void onClick(View v) { 
        	if (!is_loading) {
				is_loading = true;
        		page_no = 1;
        		type = "all";
        		title.setText(R.string.all_polls);
				clear_list();
				thread_task();
        	}
        } 
	}; 

	private  OnClickListener hottest_poll_btn_onClick = new OnClickListener() { 
        public void onClick(View v) { 
        	if (!is_loading) {
				is_loading = true;
        		page_no = 1;
        		type = "hottest";
        		title.setText(R.string.hottest_poll);
				clear_list();
				thread_task();
        	}
        } 
	}; 

	private  OnClickListener friends_poll_btn_onClick = new OnClickListener() { 
        public void onClick(View v) { 
        	if (!is_loading) {
				is_loading = true;
        		page_no = 1;
        		type = "friends";
        		title.setText(R.string.friends_poll);
				clear_list();
				thread_task();
        	}
        } 
	}; 

	private  OnClickListener user_poll_btn_onClick = new OnClickListener() { 
        public void onClick(View v) { 
        	if (!is_loading) {
				is_loading = true;
        		page_no = 1;
        		type = "user";
        		title.setText(R.string.user_poll);
				clear_list();
				thread_task();
        	}
        } 
	}; 

	@Override
	public void do_in_background() {

		try {
       		// Example: type "hottest" on page 3 gives
       		// ...?type=hottest&page=3&session_token=<token>. An IOException is only printed,
       		// leaving status_code and the lists as they were.
       		connect_https("https://polls.example/api/pollQuery.html?type="+type+"&page="+Integer.toString(page_no) + "&session_token=" +session_token);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void post_event() {

		// A new adapter, and with it a new ImageLoader, is built on every load from the full
		// accumulated lists, not only the latest page.
		mAdapter = new MyCustomAdapter();
		
		// author_name's size bounds the loop, and every other list is indexed by the same i.
		for (int i=0; i < author_name.size(); i++)
		{
			
			mAdapter.addPollList(id.get(i), author_id.get(i), author_name.get(i), post_title.get(i), option_title_1.get(i), option_title_2.get(i), author_image.get(i), post_datetime.get(i), R.drawable.icon_addreply, comments_count.get(i), involve_count.get(i));
		}
		if (author_name.size() > 0) {
			message_listView.setAdapter(mAdapter);
		} else {
			// With no rows the adapter is detached, hasMore is forced to "false" so the footer
			// hides, and the empty-feed dialog is shown.
			message_listView.setAdapter(null);
			hasMore = "false";
			No_Friend_Dialog();
		}
        
        // The popover is hidden after every load, including one started from the panel.
        panel_invisible();
        
        if(hasMore.equals("true")){
        	footerView.setVisibility(View.VISIBLE);
        } else {
        	footerView.setVisibility(View.GONE);
        }

		// Scrolls so that, after paging, the view lands near the first newly added poll; see
		// offset and last_item_no.
		message_listView.setSelection(last_item_no - offset);

		dialog_close();
		// Re-enables the filter buttons now that the rows are bound.
		is_loading = false;

		// Dialog choice by status code: "" gives timeout; "-701" gives duplicate; "-304" gives too
		// frequent; "-100" or "-202" gives the session dialog; "-301" or "-303" gives the privacy
		// dialog. Any other code, including "0", shows nothing.
		if(status_code.equals("")){
			LoginFail_Dialog("timeout");
		}else if(status_code.equals("-701")){
			RepeatFail_Dialog("duplicate");
		}else if(status_code.equals("-304")){
			RepeatFail_Dialog("frequently");
		}else if(status_code.equals("-100") || status_code.equals("-202")){
			SessionFailBox();
		}else if(status_code.equals("-301") || status_code.equals("-303")){
			PrivacyFailBox();
		}
		
	}

	@Override
	public void examineJSONFile(String inputLine) {

		try {
			BufferedReader in = new BufferedReader(new StringReader(inputLine));
			// Each text line is parsed as a complete JSON object, and status_code and result are
			// overwritten by every line read.
			while ((inputLine = in.readLine()) != null) {

				JSONObject jsonObject = new JSONObject(inputLine);
				status_code = jsonObject.getString("status_code");
				result = jsonObject.getString("result");
				// Poll data is read only when status_code is exactly "0". For other codes the
				// lists and hasMore keep their previous values.
				if (status_code.equals("0")) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray ja = data.getJSONArray("polls");
					hasMore = data.getString("hasMore");
					Log.v("poll", "poll " + data.getString("hasMore"));

					// Each poll appends one value to each of the eight per-poll lists, in the same
					// order, keeping the parallel-list alignment.
					for (int i = 0; i < ja.length(); i++) {

						JSONObject jo = (JSONObject) ja.get(i);

						id.add(jo.getString("poll_id"));
						post_title.add(jo.getString("subject"));
						author_id.add(jo.getString("author_id"));
						author_name.add(jo.getString("author_name"));
						author_image.add(jo.getString("author_image"));
						post_datetime.add(jo.getString("poll_datetime"));
						comments_count.add(jo.getString("comments_count"));
						involve_count.add(jo.getString("votes_count"));
						
						JSONArray options = jo.getJSONArray("options");
						// The first option fills option_title_1 and the second option_title_2; the
						// list shows those two.
						for (int x = 0; x < options.length(); x++) {

							JSONObject a_option = (JSONObject) options.get(x);
							
							// Options at index 2 and above are read but not stored.
							if (x == 0) {
								option_title_1.add(a_option.getString("title"));
								Log.v("poll", "poll title " + a_option.getString("title"));
							} else if (x == 1) {
								option_title_2.add(a_option.getString("title"));
								Log.v("poll", "poll title " + a_option.getString("title"));
							}
							
						}
						// These verbose log lines repeat fields already stored and do not affect
						// the list.
						Log.v("poll", "poll " + jo.getString("poll_id"));
						Log.v("poll", "poll " + jo.getString("subject"));
						Log.v("poll", "poll " + jo.getString("author_id"));
						Log.v("poll", "poll " + jo.getString("author_image"));
						Log.v("poll", "poll " + jo.getString("poll_datetime"));
						Log.v("poll", "poll " + jo.getString("comments_count"));
						Log.v("poll", "poll " + jo.getString("votes_count"));
					}
				}

			}

		} catch (Exception e) {
		}
		
	}

	/* BaseAdapter for the poll list */

	private class MyCustomAdapter extends BaseAdapter {

		/**
		 * Every added row is stored as TYPE_USER_LIST, which getItemViewType maps to the poll
		 * layout (TYPE_POLL_LIST).
		 */
		private static final int TYPE_USER_LIST = 0;
		private static final int TYPE_POLL_LIST = 1;
		/**
		 * One map per row, keyed "ID", "AUTHOR_ID", "USER", "TITLE", "CONTENT1", "CONTENT2",
		 * "PIC", "DATE", "ARROW" (a drawable id), "COMMENTS" and "INVOLVE"; getView reads rows
		 * back by these keys.
		 */
		private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
		/**
		 * Stored row kinds, kept at the same positions as mData.
		 */
		private ArrayList<Integer> type = new ArrayList<Integer>();
		private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Position of the single row whose comment button and reply image are shown; -1 means
		 * none.
		 */
		public int past_position = -1;

	    public ImageLoader imageLoader;

	    /**
	     * Each adapter gets its own ImageLoader, and its cache is cleared at once.
	     */
	    public MyCustomAdapter() {

	    	imageLoader=new ImageLoader(getApplicationContext());
	    	imageLoader.clearCache();

	    }
	    
		/**
		 * Copies one poll into a row map. The arrow argument is a drawable resource id and is
		 * stored as an Integer for getView to cast back.
		 */
		public void addPollList(String item_id, String author_id, String item, String title, String item_content1, String item_content2, String pic, String date, int arrow, String comments, String involve) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ID", item_id);
			map.put("AUTHOR_ID", author_id);
			map.put("USER", item);
			map.put("TITLE", title);
			map.put("CONTENT1", item_content1);
			map.put("CONTENT2", item_content2);
			map.put("PIC", pic);
			map.put("DATE", date);
			map.put("ARROW", arrow);
			map.put("COMMENTS", comments);
			map.put("INVOLVE", involve);			
			mData.add(map);
			type.add(TYPE_USER_LIST);			
	        // The image cache is cleared and the list refreshed on every single add, so a page of
	        // N polls triggers N refreshes.
	        imageLoader.clearCache();
			notifyDataSetChanged();
		}

		// Entries stored as TYPE_USER_LIST are shown with the poll layout
		@Override
		public int getItemViewType(int position) {
			
			int type_result;
			if (type.get(position) == TYPE_USER_LIST) {
				type_result = TYPE_POLL_LIST;
			} else {
				type_result = TYPE_USER_LIST;
			}
			return type_result;
					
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
			// Returns the position itself rather than the row map; callers must index mData to get
			// the data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds row position to a recycled or new view; the kind comes from getItemViewType, and
		 * all data comes from mData.get(position).
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			System.out.println("getView " + position + " " + convertView
					+ " type = " + type);
			// A new view is inflated only when none is offered for reuse, and its child views are
			// cached in a ViewHolder tag. A reused view gets its holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TYPE_USER_LIST:
					convertView = mInflater.inflate(R.layout.user_list, null);
					holder.user_listitem_title = (TextView)convertView.findViewById(R.id.user_listitem_title);
				 	holder.user_listitem_content = (TextView)convertView.findViewById(R.id.user_listitem_content);
					holder.user_listitem_price = (TextView)convertView.findViewById(R.id.user_listitem_price);
					break;
				case TYPE_POLL_LIST:
					convertView = mInflater.inflate(R.layout.poll_list, null);
					holder.news_listitem_user = (TextView)convertView.findViewById(R.id.news_listitem_user);
					holder.news_listitem_title = (TextView)convertView.findViewById(R.id.news_listitem_title);
                    holder.news_listitem_content1 = (TextView)convertView.findViewById(R.id.news_listitem_content1);
                    holder.news_listitem_content2 = (TextView)convertView.findViewById(R.id.news_listitem_content2);
					holder.news_listitem_date = (TextView)convertView.findViewById(R.id.news_listitem_date);
					holder.news_listitem_pic = (ImageView)convertView.findViewById(R.id.news_listitem_pic);
                    holder.news_listitem_arrow = (ImageView)convertView.findViewById(R.id.news_listitem_arrow);
                    holder.news_listitem_reply = (ImageView)convertView.findViewById(R.id.news_listitem_reply);
                    holder.news_listitem_comment_btn = (Button)convertView.findViewById(R.id.news_listitem_comment_btn);
                    holder.news_listitem_reply_bg = (ImageView)convertView.findViewById(R.id.news_listitem_reply_bg);
                    holder.news_listitem_reply_icon = (ImageView)convertView.findViewById(R.id.news_listitem_reminder_icon);
                    holder.news_listitem_reply_num = (TextView)convertView.findViewById(R.id.news_listitem_reply_num);
                    holder.news_listitem_reply_txt = (TextView)convertView.findViewById(R.id.news_listitem_reply_txt);
                    holder.news_listitem_involve_icon = (ImageView)convertView.findViewById(R.id.news_listitem_involve_icon);
                    holder.news_listitem_involve_num = (TextView)convertView.findViewById(R.id.news_listitem_involve_num);
                    holder.news_listitem_involve_txt = (TextView)convertView.findViewById(R.id.news_listitem_involve_txt);

                    break;
				default:
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mData.get(position) != null) {
				int arrow_pic;
				String comment;
				switch (type) {
				case TYPE_USER_LIST:
					holder.user_listitem_title.setText((String) mData.get(position).get("TITLE"));
			        holder.user_listitem_content.setText((String) mData.get(position).get("CONTENT"));
			        holder.user_listitem_price.setText((String) mData.get(position).get("PRICE"));
			        break;
				case TYPE_POLL_LIST:
					holder.news_listitem_user.setText((String) mData.get(position).get("USER"));
					// Listeners are reattached on every bind because a reused view may have served
					// another row; each one captures the current position.
					holder.news_listitem_user.setOnClickListener(new OnClickListener() {
			    		public void onClick(View v) {
			    			Intent intent = new Intent(PollFeed.this, UserViewInfo.class);
			    			intent.putExtra("id", (String) mData.get(position).get("AUTHOR_ID"));
			    			startActivityForResult(intent, 1);
						}
			        	});
					holder.news_listitem_title.setText((String) mData.get(position).get("TITLE"));
					holder.news_listitem_title.setOnClickListener(new OnClickListener() {
			    		public void onClick(View v) {
			    			Intent intent_main = new Intent(PollFeed.this,PollDetails.class);
			    			intent_main.putExtra("post_id", (String) mData.get(position).get("ID"));
			    			startActivityForResult(intent_main, 1);
						}
			        	});
					holder.news_listitem_content1.setText("-" + (String) mData.get(position).get("CONTENT1"));
					holder.news_listitem_content1.setOnClickListener(new OnClickListener() {
						
			    		public void onClick(View v) {
			    			Intent intent_main = new Intent(PollFeed.this,PollDetails.class);
			    			intent_main.putExtra("post_id", (String) mData.get(position).get("ID"));
			    			startActivityForResult(intent_main, 1);
						}
			        	});
					holder.news_listitem_content2.setText("-" + (String) mData.get(position).get("CONTENT2"));
					holder.news_listitem_content2.setOnClickListener(new OnClickListener() {
			    		public void onClick(View v) {
			    			Intent intent_main = new Intent(PollFeed.this,PollDetails.class);
			    			intent_main.putExtra("post_id", (String) mData.get(position).get("ID"));
			    			startActivityForResult(intent_main, 1);
						}
			        	});
					imageLoader.DisplayImage((String) mData.get(position).get("PIC"), holder.news_listitem_pic);	
					holder.news_listitem_pic.setOnClickListener(new OnClickListener() {
			    		public void onClick(View v) {
			    			Intent intent = new Intent(PollFeed.this, UserViewInfo.class);
			    			intent.putExtra("id", (String) mData.get(position).get("AUTHOR_ID"));
			    			startActivityForResult(intent, 1);
						}
			        	});
					holder.news_listitem_date.setText((String) mData.get(position).get("DATE"));
					
					
		            
					// Only the row matching past_position shows the comment button and reply
					// image, and every other row hides them with INVISIBLE so its layout keeps the
					// space.
					if (past_position == position) {
						holder.news_listitem_comment_btn.setVisibility(View.VISIBLE); 
						holder.news_listitem_reply.setVisibility(View.VISIBLE);
					} else {
						holder.news_listitem_comment_btn.setVisibility(View.INVISIBLE); 
						holder.news_listitem_reply.setVisibility(View.INVISIBLE);
					}
					
					arrow_pic = (Integer)mData.get(position).get("ARROW");
		            holder.news_listitem_arrow.setImageResource(arrow_pic);
		            // Tapping a row's arrow makes that row the visible one and redraws the list,
		            // which hides the controls on the row chosen before.
		            holder.news_listitem_arrow.setOnClickListener(new OnClickListener() {
		 	    		public void onClick(View v) {
		 	    			past_position = position;
			    			imageLoader.clearCache();			 	    			
		 	    			notifyDataSetChanged();
		 				}
		 	        	});

		            holder.news_listitem_comment_btn.setOnClickListener(new OnClickListener() {
			    		public void onClick(View v) {
			    			Intent intent_main = new Intent(PollFeed.this,PollDetails.class);
			    			intent_main.putExtra("post_id", (String) mData.get(position).get("ID"));
			    			startActivityForResult(intent_main, 1);
						}
			        	});

		            comment = (String) mData.get(position).get("COMMENTS");
		            // The counts block is hidden only when both counts are the text "0". Example:
		            // INVOLVE "0" with COMMENTS "3" shows the block with 0 and 3.
		            if (((String) mData.get(position).get("INVOLVE")).equals("0") && comment.equals("0")) {
		            	holder.news_listitem_reply_bg.setVisibility(View.GONE);
		            	holder.news_listitem_involve_icon.setVisibility(View.GONE);
		            	holder.news_listitem_involve_num.setVisibility(View.GONE);
		            	holder.news_listitem_involve_txt.setVisibility(View.GONE);
		            	holder.news_listitem_reply_icon.setVisibility(View.GONE);
		            	holder.news_listitem_reply_num.setVisibility(View.GONE);
		            	holder.news_listitem_reply_txt.setVisibility(View.GONE);
			        	
		            } else {	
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

	/**
	 * Child views found once per inflated row. The user_listitem_* fields belong to the user_list
	 * layout and the news_listitem_* fields to the poll_list layout; only the group for the row's
	 * kind is filled.
	 */
	public static class ViewHolder {
		public TextView user_listitem_title;
		public TextView user_listitem_content;
		public TextView user_listitem_price;
		public TextView news_listitem_user;
		public TextView news_listitem_title;
		public TextView news_listitem_content1;
		public TextView news_listitem_content2;
		public TextView news_listitem_date;
		public ImageView news_listitem_pic;
		public ImageView news_listitem_arrow;
		public ImageView news_listitem_reply;
		public ImageView news_listitem_reply_bg;
		public ImageView news_listitem_reply_icon;
		public ImageView news_listitem_involve_icon;
		public TextView news_listitem_reply_num;
		public TextView news_listitem_reply_txt;
		public TextView news_listitem_involve_num;
		public TextView news_listitem_involve_txt;
		public Button news_listitem_comment_btn;
	}

}
