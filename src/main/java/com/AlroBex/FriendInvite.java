/*
 * Shows a friends screen with two tabs: incoming friend requests, loaded when status is "list",
 * and recommended users, loaded when status is "recommend". examineJSONFile parses each reply into
 * parallel lists, and only ever appends to them. post_event then builds a new MyCustomAdapter from
 * those lists, shows or hides the list, and maps status_code to an error dialog. Request rows
 * carry approve and reject buttons. Each button sends its call on a worker thread and, when the
 * call succeeds, switches that row to an approved or rejected view. Both tab buttons clear every
 * list and the image cache before loading again.
 */
package com.AlroBex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses these base activity members: login_mapping, detector, language, m_Context, thread_task,
 * connect_https, dialog_close and the failure dialogs.
 */
public class FriendInvite extends BaseActivity {
	ListView message_listView;	
	List<Map<String, Object>> contents;
	SimpleAdapter adapter;
	MyCustomAdapter mAdapter; 
	Button approve_btn;
	Button request_btn;	
	
	String[] user_icon;
	String[] temp_friend_list;
	/**
	 * Holds the "result" field of the last parsed reply line. In examineJSONFile the parameter of
	 * the same name hides this field, so that method writes this.result.
	 */
	String result;
	String session_token;
	/**
	 * Three values are used. "list" selects the request query and "recommend" the recommendation
	 * query. "response" is set while an approve or reject call runs. do_in_background sends the
	 * recommend query for every value except "list".
	 */
	String status = "list"; 
	/**
	 * An empty string means no status was parsed, and post_event shows the timeout dialog in that
	 * case.
	 */
	String status_code = "";	
	/**
	 * user_id, name, desc, image and mutual_friend_list are parallel: index i in each describes
	 * row i. The three mutual_friend_id, _name and _image lists are flat across all rows. For
	 * example, two requests with 2 and 1 mutual friends give user_id size 2 but mutual_friend_name
	 * size 3.
	 */
	ArrayList<String> user_id = new ArrayList<String>();
	ArrayList<String> name = new ArrayList<String>(); 
	ArrayList<String> desc = new ArrayList<String>(); 
    ArrayList<String> image = new ArrayList<String>();
	ArrayList<String> mutual_friend_id = new ArrayList<String>();
	ArrayList<String> mutual_friend_name = new ArrayList<String>();
	ArrayList<String> mutual_friend_image = new ArrayList<String>();
	/**
	 * Holds one string per request row: the mutual friend names, each preceded by a space, for
	 * example " X Y".
	 */
	ArrayList<String> mutual_friend_list = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.friends_recommend_page);
		inner_menu_create();	
		DatabaseSelect();	
		// session_token is read after DatabaseSelect, from login_mapping, and is appended to every
		// request URL below.
		session_token = login_mapping.get("session_token");
		
		// The first load runs with the default status "list". This matches approve_btn being
		// selected below.
		thread_task();	
		TextView view_title = (TextView) findViewById(R.id.title);	
		view_title.setText(R.string.friends);

		message_listView = (ListView) findViewById(R.id.cs_list);   	
		contents = new ArrayList<Map<String, Object>>();
		TextView footer = new TextView(this);
		// The empty TextView footer adds one row after all data rows. The item click guard in
		// post_event skips that row.
		message_listView.addFooterView(footer, null, true);
		       
	       Button headerview_btn = (Button)findViewById(R.id.header_view_btn); //headerview's right button	      
	       headerview_btn.setVisibility(View.GONE);
	       
	       approve_btn = (Button) findViewById(R.id.approve_btn);
	       request_btn = (Button) findViewById(R.id.request_btn);	       
	       // approve_btn switches to the "list" load and request_btn to the "recommend" load, as
	       // their listeners show.
	       approve_btn.setSelected(true);
	       request_btn.setSelected(false);
	       
	       request_btn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View button) { 
					// Lists are emptied before the refetch because parsing only appends. A tap before
					// the first load is done (mAdapter still null) is ignored, as that load still
					// fills the lists.
					if(mAdapter == null){
						return;
					}
					clear_list();
					status = "recommend";
					approve_btn.setSelected(false);
					request_btn.setSelected(true);
					thread_task();
				}});
	 
	       approve_btn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View button) { 
					if(mAdapter == null){
						return;
					}
					clear_list();
					status = "list";
					approve_btn.setSelected(true);
					request_btn.setSelected(false);
					thread_task();
				}});
	}	
	
	/**
	 * Runs the normal dispatch first so views still get every touch, and then hands the same event
	 * to detector. The value returned is the detector's result, not the result of the view
	 * dispatch.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {    	
		super.dispatchTouchEvent(ev);
		
		return detector.onTouchEvent(ev);
	 }
	
	@Override
	public void do_in_background()	{		
		try {
			if(status.equals("list")){
				connect_https("https://social.example/api/friendquery.html?op=request&session_token="+session_token);
			}else{
				connect_https("https://social.example/api/friendquery.html?op=recommend&session_token="+session_token);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	@Override
	public void post_event() {
		mAdapter = new MyCustomAdapter();			
		
		if(status.equals("list")){			
			// mutual_friend_list.get(i) lines up with user_id because examineJSONFile adds exactly
			// one joined string per request entry.
			for(int i=0; i<name.size(); i++){
				Log.v("recommend", "recommend mutual_friend_id " + Integer.toString(i));
				mAdapter.addWaitingList(user_id.get(i), name.get(i), image.get(i), mutual_friend_list.get(i));		
			}
		}else{
			for(int i=0; i<name.size(); i++){
				mAdapter.addRecommendList(user_id.get(i), name.get(i), desc.get(i), image.get(i));		
			}
			
			// Here position indexes the parallel lists directly; the footer comes after all data
			// rows, and a tap on it opens nothing.
			message_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					if(position >= user_id.size()){
						return;
					}
					Log.v("test id", "test id "+user_id.get(position));
					Intent intent = new Intent(FriendInvite.this, UserViewInfo.class);
					intent.putExtra("id", user_id.get(position));
					intent.putExtra("desc", desc.get(position));
					// Passes the row's id and the desc entry at the same index. For recommend
					// rows, desc holds the "desc" key.
					startActivityForResult(intent, 1);	
				}
			});
			
		}
		
		// With no rows, the list view is hidden and no adapter is set, so the footer-only list
		// never shows.
		if(name.size()>0){
		Log.v("recommend", "recommend mutual_friend_id end");
			
			message_listView.setVisibility(View.VISIBLE);
			message_listView.setAdapter(mAdapter);
		}else{	
			message_listView.setVisibility(View.GONE);
		}
		
		// The loading dialog is closed before any failure dialog below, so it is not left above
		// them.
		dialog_close();			
		
		// Only these codes get a dialog. An empty code gives the timeout dialog, "-701" duplicate,
		// "-304" frequently, "-100" or "-202" the session box, and "-301" or "-303" the privacy
		// box. "0" and any other code show nothing.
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
    public void onStop(){
    	super.onStop();		    	
    	// mAdapter is only assigned in post_event, so it is null until the first load is done.
    	if(mAdapter != null){
    		mAdapter.imageLoader.clearCache();
    	}
    }	
	/**
	 * Empties all eight lists and the image cache. It dereferences mAdapter, so both tab listeners
	 * check that mAdapter is not null before calling it.
	 */
	void clear_list(){
		user_id.clear();
		name.clear();
		desc.clear();
		image.clear();
		mutual_friend_id.clear();
		mutual_friend_name.clear();
		mutual_friend_image.clear();
		mutual_friend_list.clear();
		mAdapter.imageLoader.clearCache();
	}
	@Override
	public void examineJSONFile(String	result)
	{
		try {					
			BufferedReader in = new BufferedReader(new StringReader(result));						
			// The parameter result is reused to hold the current line.
			while((result = in.readLine()) != null){				
						JSONObject nextPair;
						JSONObject jo = new JSONObject(result);		
						status_code = jo.getString("status_code");	
						this.result = jo.getString("result");	
						JSONObject json_data = jo.getJSONObject("data");
						// Rows are appended only when status_code is "0". Other codes leave the
						// lists as they were.
						if(status_code.equals("0")){
							if(status.equals("list")){
								 // Request entries use the "message" key for desc, and each entry
								 // must also carry a "mutual_friends" array.
								 JSONArray ja = json_data.getJSONArray("friends");
								 for(int i=0; i<ja.length(); i++){ 
									 	  jo = (JSONObject)ja.get(i);
										  user_id.add(jo.getString("id"));	
										  name.add(jo.getString("name"));	
										  image.add(jo.getString("image"));	
										  desc.add(jo.getString("message"));	
										  
										  Log.v("recommend", "recommend id " + jo.getString("id"));
										  Log.v("recommend", "recommend author_name " + jo.getString("name"));
										  Log.v("recommend", "recommend author_image " + jo.getString("image"));
										  Log.v("recommend", "recommend post_content " + jo.getString("message"));	
										  
										  // The local temp_friend_list hides the field of the same
										  // name. Each name is appended after a space, so mutual
										  // friends X and Y give " X Y", and an empty array gives
										  // "".
										  String temp_friend_list = "";
										  JSONArray aja = jo.getJSONArray("mutual_friends");
										  for(int a=0; a<aja.length(); a++){ 
											  nextPair = (JSONObject)aja.get(a);
											  mutual_friend_id.add(nextPair.getString("mutual_friend_id"));	
											  mutual_friend_name.add(nextPair.getString("mutual_friend_name"));	
											  mutual_friend_image.add(nextPair.getString("mutual_friend_image"));
											  temp_friend_list = temp_friend_list + " " +nextPair.getString("mutual_friend_name");
											  
											  Log.v("recommend", "recommend mutual_friend_id " + nextPair.getString("mutual_friend_id"));
											  Log.v("recommend", "recommend mutual_friend_name " + nextPair.getString("mutual_friend_name"));
											  Log.v("recommend", "recommend mutual_friend_image " + nextPair.getString("mutual_friend_image"));
										  }
										  // Exactly one string is added per request entry, even
										  // when it is empty, which keeps this list in step with
										  // user_id.
										  mutual_friend_list.add(temp_friend_list);
			                         }
							}else if(status.equals("recommend")){
								 // Recommend entries use the "desc" key and have no mutual
								 // friends, so mutual_friend_list stays empty in this mode.
								 // post_event does not read it for recommend rows.
								 JSONArray ja = json_data.getJSONArray("friends");
								 for(int i=0; i<ja.length(); i++){ 
									  jo = (JSONObject)ja.get(i);
									  user_id.add(jo.getString("id"));
									  name.add(jo.getString("name"));	
									  image.add(jo.getString("image"));
									  desc.add(jo.getString("desc"));								  							    								  
									  Log.v("recommend", "recommend id " + jo.getString("id"));
									  Log.v("recommend", "recommend author_name " + jo.getString("name"));
									  Log.v("recommend", "recommend author_image " + jo.getString("image"));
									  Log.v("recommend", "recommend post_content " + jo.getString("desc"));									  
			                     }
							}
							
						}
				}				 
		}catch (Exception e) {
		}		

	}
   
    /**
     * Four view types exist. Rows are added as waiting or recommend; a request row takes the
     * approve or reject type once it is decided.
     */
    private class MyCustomAdapter extends BaseAdapter {
    	/**
    	 * ProgressDialog_Show assigns this field and ProgressDialog_Dismiss closes it. Because
    	 * there is only one field, a second show before the dismiss replaces the reference.
    	 */
    	public ProgressDialog dialog; 
    	
        /**
         * The values 0 to 3 must stay below getViewTypeCount, because ListView requires view types
         * in the range 0 to count minus 1.
         */
        private static final int TYPE_APPROVE_LIST			= 1;
        private static final int TYPE_REJECT_LIST			= 2;
        private static final int TYPE_RECOMMEND_LIST		= 3;
        private static final int TYPE_WAITING_LIST			= 0;

        /**
         * mData and type are parallel: type.get(i) is the view type of row i.
         */
        private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
        
        private ArrayList<Integer> type = new ArrayList<Integer>();
        
        /**
         * Both values are set only after a successful approve or reject. A later decision replaces
         * the earlier one, so only one row at a time goes through the fresh-inflate path in
         * getView.
         */
        private int delegate_position = -1;
        private int user_desicion_type = 0; //0 default, 1 approve, 2 reject
        
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public ImageLoader imageLoader=new ImageLoader(getApplicationContext());
        
        public MyCustomAdapter() {
        	// Clears the image cache when the adapter is created. Each add method clears it again.
        	imageLoader.clearCache();
        }

        public void addWaitingList(String id, String name, String image, String list) {
        	Map<String,Object> map = new HashMap<String,Object>();
        	
        	map.put("WAITING_ID", id);
        	map.put("WAITING_NAME", name);
        	map.put("WAITING_IMAGE", image);
        	map.put("WAITING_LIST", list);		// mutual friend names

         	mData.add(map);   
            type.add(TYPE_WAITING_LIST);
            imageLoader.clearCache();
            notifyDataSetChanged();
        }

        public void addRecommendList(String id, String name, String message, String image) {
        	Map<String,Object> map = new HashMap<String,Object>();
        	
        	map.put("RECOMMEND_ID", id);
        	map.put("RECOMMEND_NAME", name);
        	map.put("RECOMMEND_CONTENT", message);
        	map.put("RECOMMEND_IMAGE", image);
        	
         	mData.add(map);   
            type.add(TYPE_RECOMMEND_LIST);
            imageLoader.clearCache();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the stored type. Any value other than 0, 1 or 2 is treated as a recommend
            // row.
            return (type.get(position) == TYPE_WAITING_LIST ? TYPE_WAITING_LIST : 
                		 (type.get(position) == TYPE_APPROVE_LIST ? TYPE_APPROVE_LIST : 
                			 (type.get(position) == TYPE_REJECT_LIST ? TYPE_REJECT_LIST : TYPE_RECOMMEND_LIST)));
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int pos) {
        	// Returns the position itself, boxed, not the row's map.
        	return pos;
        }

        public long getItemId(int position) {
            return position;
	
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View holder_view = convertView;
            ViewHolder holder = null;
            int type = getItemViewType(position);
            System.out.println("getView " + position + " " + convertView + " type = " + type);	    	
            
            // the row whose request was just approved or rejected
            if(delegate_position != -1 && delegate_position == position){
            		if(user_desicion_type == TYPE_APPROVE_LIST){            			
            			holder_view = mInflater.inflate(R.layout.approve_list, null);
            			holder = new ViewHolder();
            			holder.approve_user_pic = (ImageView)holder_view.findViewById(R.id.approve_user_pic);
            			holder.approve_user_message = (TextView)holder_view.findViewById(R.id.approve_message);
            			holder.approve_user_message.setText(mData.get(position).get("WAITING_NAME")+" is your friend now.");
            			imageLoader.DisplayImage((String) mData.get(position).get("WAITING_IMAGE"), holder.approve_user_pic);   
            		}else{
            			holder_view = mInflater.inflate(R.layout.reject_list, null);
            			holder = new ViewHolder();
            			holder.reject_user_pic = (ImageView)holder_view.findViewById(R.id.reject_user_pic);
            			holder.reject_user_message = (TextView)holder_view.findViewById(R.id.reject_message);
            			holder.reject_user_message.setText(getString(2131099855)+" "+mData.get(position).get("WAITING_NAME")+"'s Request.");
            			imageLoader.DisplayImage((String) mData.get(position).get("WAITING_IMAGE"), holder.reject_user_pic);   
            		}
            		holder_view.setTag(holder);
            	
            }else{
	            // ListView only passes a convertView of the same view type, so a recycled view's
	            // tag holds a ViewHolder whose fields fit this type.
	            if (holder_view == null) {
	                holder = new ViewHolder();
	            	
	                switch (type) {
	                    case TYPE_WAITING_LIST:
	                        holder_view = mInflater.inflate(R.layout.waiting_list, null);
	                        holder.waiting_user_pic = (ImageView)holder_view.findViewById(R.id.user_pic);
	                        holder.waiting_user_name_txt = (TextView)holder_view.findViewById(R.id.user_name_txt);
	                        holder.waiting_mutual_friends_txt = (TextView)holder_view.findViewById(R.id.mutual_friends_txt);
	                        holder.waiting_approve_btn = (Button)holder_view.findViewById(R.id.approve_btn);
	                        holder.waiting_reject_btn = (Button)holder_view.findViewById(R.id.reject_btn);	
	                        break;	                        
	                    case TYPE_APPROVE_LIST:
	                        holder_view = mInflater.inflate(R.layout.approve_list, null);
	                        holder.approve_user_pic = (ImageView)holder_view.findViewById(R.id.approve_user_pic);
	                        holder.approve_user_message = (TextView)holder_view.findViewById(R.id.approve_message);
	                        
	                        break;
	                    case TYPE_REJECT_LIST:
	                        holder_view = mInflater.inflate(R.layout.reject_list, null);
	                        holder.reject_user_pic = (ImageView)holder_view.findViewById(R.id.reject_user_pic);
	                        holder.reject_user_message = (TextView)holder_view.findViewById(R.id.reject_message);
	                      
	                        break;	    
	                    case TYPE_RECOMMEND_LIST:
	                        holder_view = mInflater.inflate(R.layout.recommend_list, null);
	                        holder.recommend_user_pic = (ImageView)holder_view.findViewById(R.id.listitem_pic);
	                        holder.recommend_user_title = (TextView)holder_view.findViewById(R.id.listitem_title);
	                        holder.recommend_user_message = (TextView)holder_view.findViewById(R.id.listitem_content);
	                        
	                        break;	                      
	                }	                   
	                
	                
	                holder_view.setTag(holder); 
	            } else {
	                holder = (ViewHolder)holder_view.getTag();	                
	            }
	            	            
	            // Every row but the one just decided is bound here.
	            if(mData.get(position) != null){                
					switch (type) {					
						case TYPE_WAITING_LIST:
							holder.waiting_user_name_txt.setText((String) mData.get(position).get("WAITING_NAME"));	
							// Removes tags of the form <img src class="face">, where the part
							// between "img " and " class" has no spaces. For example, " X <img
							// a.png class="face"> Y" becomes " X  Y".
							String title_content_c = (String) mData.get(position).get("WAITING_LIST");					
							Pattern tags_c = Pattern.compile("<img (\\S+) class=\"face\">");
							Matcher m_c = tags_c.matcher(title_content_c);
							title_content_c = m_c.replaceAll("");							
							// The emptiness test uses the stored string, not the stripped one. An
							// empty string means there are no mutual friends, so the label is left
							// out.
							if(mData.get(position).get("WAITING_LIST").equals("")){
								holder.waiting_mutual_friends_txt.setText("");		
							}else{
								holder.waiting_mutual_friends_txt.setText(getString(R.string.mutual_friend) + title_content_c);		
							}
							
							imageLoader.DisplayImage((String) mData.get(position).get("WAITING_IMAGE"), holder.waiting_user_pic);
							
							// Listeners are set again on every bind because a recycled view may
							// still hold another row's listener. Each listener captures the
							// position it was bound for.
							holder.waiting_approve_btn.setOnClickListener(new View.OnClickListener(){
	                    	      @Override
	                    	      public void onClick(View clicked) {
	                         		// 顯示ProgressDialog
	                    	    	  ProgressDialog_Show();
	                        		// postDelay 500ms
	                        		  Handler handler = new Handler();
	                        		  // After 500 ms, which lets the progress dialog draw first,
	                        		  // the request runs on a worker thread and its reply is
	                        		  // handled back on the UI thread through this Handler.
	                        		  // status remains "response" until a tab button resets it.
	                        		  handler.postDelayed(new Runnable() {

	                        		   public void run()
	                        		   {
			                        	    // Set on the UI thread before the worker starts. A
			                        	    // later tab switch sets status back to "list" or
			                        	    // "recommend".
			                        	    status = "response";
			                        	    new Thread() { public void run() {
			                       			// Reset before the call so the check below only sees a
			                       			// code from this request.
			                       			status_code = "";
			                       			try {								
			                       				connect_https("https://social.example/api/friendinvite.html?op=approve&session_token="+session_token+"&request_id="+mData.get(position).get("WAITING_ID"));
			                       				
			                       			} catch (IOException e) {
			                       				e.printStackTrace();
			                       			}
			                        	    handler.post(new Runnable() { public void run() {
			                       			
			                       			// On success, three changes are made:
			                       			// delegate_position sends the row through the
			                       			// fresh-inflate path, type.set changes its view type
			                       			// so waiting views are not recycled for it, and the
			                       			// data set is refreshed. The progress dialog is
			                       			// dismissed on every outcome.
			                       			if(status_code.equals("0")){
			                       				delegate_position = position;
			                       				user_desicion_type = TYPE_APPROVE_LIST;
			                       				MyCustomAdapter.this.type.set(position, TYPE_APPROVE_LIST);
			                       				imageLoader.clearCache();
			    	            				notifyDataSetChanged();
			                       			}
	                           				ProgressDialog_Dismiss();
			                        	    }});
			                        	    }}.start();
	                        		   }
	                        		  }, 500); 	                    	    	  	                             
	                         	  };
	                    	  });
							
							// Follows the same flow as approve, but with op=ignore, and on success
							// it sets the row to TYPE_REJECT_LIST.
							holder.waiting_reject_btn.setOnClickListener(new View.OnClickListener(){
	                    	      @Override
	                    	      public void onClick(View clicked) {
	                         		ProgressDialog_Show();
	                        		// postDelay 500ms
	                        		  Handler handler = new Handler();
	                        		  handler.postDelayed(new Runnable() {

	                        		   public void run()
	                        		   {
			                        	    status = "response";
			                        	    new Thread() { public void run() {
			                       			status_code = "";
			                       			try {								
			                       				connect_https("https://social.example/api/friendinvite.html?op=ignore&session_token="+session_token+"&request_id="+mData.get(position).get("WAITING_ID"));
			                       			} catch (IOException e) {
			                       				e.printStackTrace();
			                       			}
			                        	    handler.post(new Runnable() { public void run() {
			                       			
			                       			if(status_code.equals("0")){	
			                       				delegate_position = position;
			                       				user_desicion_type = TYPE_REJECT_LIST;
			                       				MyCustomAdapter.this.type.set(position, TYPE_REJECT_LIST);
			                       				imageLoader.clearCache();
			    	            				notifyDataSetChanged();
			                       			}    							
	                            			ProgressDialog_Dismiss();
			                        	    }});
			                        	    }}.start();
	                        		   }
	                        		  }, 500); 		
	                         	}
	                    	  });
							
							break;
		                    case TYPE_APPROVE_LIST:
		                    	// Approve and reject rows start as waiting rows, so they are bound
		                    	// from the WAITING_ keys.
		                    	holder.approve_user_message.setText(mData.get(position).get("WAITING_NAME")+" is your friend now.");
		                    	imageLoader.DisplayImage((String) mData.get(position).get("WAITING_IMAGE"), holder.approve_user_pic); 
		                        break;
		                    case TYPE_REJECT_LIST:
		                    	holder.reject_user_message.setText(getString(2131099855)+" "+mData.get(position).get("WAITING_NAME")+"'s Request.");
		                    	imageLoader.DisplayImage((String) mData.get(position).get("WAITING_IMAGE"), holder.reject_user_pic); 
		                        break;
		                    case TYPE_RECOMMEND_LIST:
		                    	holder.recommend_user_title.setText((String) mData.get(position).get("RECOMMEND_NAME"));	
		                    	String title_content_r = (String) mData.get(position).get("RECOMMEND_CONTENT");					
								Pattern tags_r = Pattern.compile("<img (\\S+) class=\"face\">");
								Matcher m_r = tags_r.matcher(title_content_r);
								title_content_r = m_r.replaceAll("");			    	                  
		                    	holder.recommend_user_message.setText(title_content_r);	
		                    	
								imageLoader.DisplayImage((String) mData.get(position).get("RECOMMEND_IMAGE"), holder.recommend_user_pic); 
		                        break;		                        	    
						}
                 
	            }
            }
            return holder_view;            
        }
        
        /**
         * Only calls the BaseAdapter method.
         */
        public void notifyDataSetChanged(){
        	super.notifyDataSetChanged();			
        }
        
        public void ProgressDialog_Show(){	
			
			// Uses the base activity's m_Context and language. The Chinese message is used when
			// language starts with "中文", and the English one otherwise.
			dialog = new ProgressDialog(m_Context,R.style.CustomDialog);	        
			if(language.startsWith("中文")){
				dialog.setMessage("處理中. 請等候...");
			}else{
				dialog.setMessage("Loading. Please wait...");
			}
			// Tapping outside closes the dialog, but the request keeps running. Its reply still
			// updates the row and calls dismiss.
			dialog.setCanceledOnTouchOutside(true);     			
			dialog.show();
        }
        
        public void ProgressDialog_Dismiss(){
        	
			// ProgressDialog_Show must have run first, because dialog is null until then.
			dialog.dismiss();			
        }
    }
    
	/**
	 * Holds fields for all four layouts, but only the fields for the row's view type are filled
	 * in.
	 */
	public static class ViewHolder {    
	    public ImageView approve_user_pic;
	    public TextView  approve_user_message;
	    public ImageView reject_user_pic;
	    public TextView  reject_user_message;
	    public ImageView recommend_user_pic;
	    public TextView  recommend_user_title;
	    public TextView  recommend_user_message;
	    public ImageView waiting_user_pic;
	    public TextView  waiting_user_name_txt;
	    public TextView  waiting_mutual_friends_txt;
	    public Button    waiting_approve_btn;
	    public Button	 waiting_reject_btn;
	}
		
	@Override
	public void onBackPressed() {  
		// Back closes this activity with finish.
		finish();
	}
}
