/*
 * Shows the signed-in user's friend list and lets them search for other users, using the session
 * token and user id read from the login record. Two tab buttons set status. In "my_friends" mode,
 * typing or pressing search filters the names already loaded. In "all" mode, the search text is
 * sent to the server. Each server request runs on a worker thread behind a progress dialog.
 * examineJSONFile turns a response into index-aligned per-friend lists, and update_listview wraps
 * them in a MyCustomAdapter on the UI thread. Every path shares these lists, status and mAdapter,
 * so each request clears them before it starts.
 */
package com.AlroBex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;
import com.AlroBex.lazylist.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendPage extends BaseActivity
{
	
	EditText search_txt;

	/**
	 * Either "my_friends" or "all"; it decides between local filtering and a server search, and
	 * whether examineJSONFile keeps each friend's desc.
	 */
	String status="my_friends";
	String uid,session_token;
	
	MyCustomAdapter mAdapter;
	
	List<Map<String,Object>> contents = new ArrayList<Map<String,Object>>();
	ListView message_listView;
	
	String result=null;
	String message=null;
	/**
	 * Last status_code read from a response. It stays empty until one is parsed, and post_event
	 * reports empty as a timeout.
	 */
	String status_code="";
	/**
	 * user_id, name, desc and image are parallel lists in response order: index i of each
	 * describes the same friend.
	 */
	ArrayList<String>   user_id = new ArrayList<String>();
	ArrayList<String>   name = new ArrayList<String>();
	ArrayList<String>   desc = new ArrayList<String>();
	ArrayList<String>   image = new ArrayList<String>();
	/**
	 * Ids of the rows currently shown, in row order, so a clicked position maps to a friend id
	 * even after filtering.
	 */
	ArrayList<String>   position_id = new ArrayList<String>();
	Button search_all_btn;
	Button search_my_friend_btn;

	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_page);
		
		 TextView section_title = (TextView)findViewById(R.id.title);
		 section_title.setText(R.string.menu_name_2);
		
		DatabaseSelect();
		 session_token = login_mapping.get("session_token");
		 uid = login_mapping.get("sns_user_id");
		
		menu_create();
		thread_task();				
		Button back_btn = (Button)findViewById(R.id.header_view_btn);
		back_btn.setVisibility(View.GONE);
		Button add_icon_btn = (Button)findViewById(R.id.add_icon_btn);
		add_icon_btn.setVisibility(View.VISIBLE);
		
       
		
		add_icon_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View button) {
				Intent intent_main = new Intent(FriendPage.this, FriendInvite.class);
	            startActivityForResult(intent_main,1);
			}
	    });
		
		
        search_txt = (EditText)this.findViewById(R.id.SearchLocation);
		
		search_txt.addTextChangedListener(new TextWatcher()
	    {
			     
	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        	
	        	// In "all" mode typing does nothing; the text is only sent when the search button
	        	// or the "all" tab is pressed.
	        	if(status.contains("my_friends")){
	        		update_list();
	        	}


	        }

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				
			}

			public void afterTextChanged(Editable s) {

				
			}
	    });
		
		Button search_btn =(Button)findViewById(R.id.search_btn);
		search_btn.setOnClickListener(search_btn_onClick);
		
		
		
		
		search_my_friend_btn =(Button)findViewById(R.id.search_my_friend_btn);
		search_my_friend_btn.setOnClickListener(search_my_friend_btn_onClick);

		search_all_btn =(Button)findViewById(R.id.search_all_btn);
		search_all_btn.setOnClickListener(search_all_btn_onClick);
		

		search_my_friend_btn.setSelected(true);
		search_all_btn.setSelected(false);
		
	} 
	
	private View.OnClickListener search_btn_onClick = new View.OnClickListener() 
	{
		
		public void onClick(View v) 
		{
	
			// The keyboard is hidden first so it no longer covers the list that is about to
			// change.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_txt.getWindowToken(), 0);
			
			if(status.contains("my_friends")){
				Log.v("friends","friends search");
				update_list();
			}
			else{
				dialog = new ProgressDialog(m_Context,R.style.CustomDialog);
				if(language.startsWith("中文")){
					dialog.setMessage("處理中. 請等候...");
				}
				else{
					dialog.setMessage("Loading. Please wait...");}

				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				        
		        // Created inside the click on the UI thread, so runnables posted to it, including
		        // the one posted from the worker thread, may touch views.
		        final Handler handler = new Handler();
				// The 500 ms delay gives the progress dialog a chance to be drawn. The request then
				// runs on a worker thread, and the list is filled back on the UI thread.
				handler.postDelayed(new Runnable()
				{
				    public void run() 
				    {
				    	if(isNetworkAvailable()==true){
							// examineJSONFile appends rather than replaces, so the lists and
							// adapter must be emptied before each request or old rows would stay.
							cleardata();
							mAdapter.clearMap();
							new Thread(){
								public void run(){
									try {
										// The text is URL-encoded as UTF-8 so spaces and non-ASCII
										// names survive in the query, e.g. "Amy Lee" becomes
										// "Amy+Lee".
										connect_https("https://friends.example/api/friendquery.html?op=search&session_token="+session_token+"&username="+URLEncoder.encode(search_txt.getText().toString(), "UTF-8")+"&request_id="+uid);
									} catch (IOException e) {
										e.printStackTrace();					
									}
									handler.post(new Runnable(){
										public void run(){
											update_listview();
											dialog_close();
										}
									});
								}
							}.start();
				    	}

				    	else{
							// Without a network the lists are left untouched, so the previously
							// shown rows stay on screen.
							NoInternetBox();
							dialog_close();
						}
				    }
				    
				}, 500);

			}
			
		}

	};
	

	private View.OnClickListener search_my_friend_btn_onClick = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			
			// Switching back to this tab reloads the whole friend list from the server (op=list,
			// no username), replacing any earlier search results.
			status="my_friends";
			
			
			
			search_my_friend_btn.setSelected(true);
			search_all_btn.setSelected(false);
			dialog = new ProgressDialog(m_Context,R.style.CustomDialog);
			if(language.startsWith("中文")){
				dialog.setMessage("處理中. 請等候...");
			}
			else{
				dialog.setMessage("Loading. Please wait...");}

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			        
	        final Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
			    public void run() 
			    {
			    	if(isNetworkAvailable()==true){
						cleardata();
						mAdapter.clearMap();
						new Thread(){
							public void run(){
								try {
									connect_https("https://friends.example/api/friendquery.html?op=list&session_token="+session_token+"&request_id="+uid);
								} catch (IOException e) {
									e.printStackTrace();					
								}
								handler.post(new Runnable(){
									public void run(){
										update_listview();
										dialog_close();
									}
								});
							}
						}.start();
			    	}

			    	else{
						NoInternetBox();
						dialog_close();
					}
			    }
			    
			}, 500);
		}
	};
	
	private View.OnClickListener search_all_btn_onClick = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
		

			// The "all" tab searches at once with whatever is in the box; an empty box sends an
			// empty username.
			status = "all";
			search_all_btn.setSelected(true);
			search_my_friend_btn.setSelected(false);
			
			dialog = new ProgressDialog(m_Context,R.style.CustomDialog);
			if(language.startsWith("中文")){
				dialog.setMessage("處理中. 請等候...");
			}
			else{
				dialog.setMessage("Loading. Please wait...");}

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			        
	        final Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
			    public void run() 
			    {
			    	if(isNetworkAvailable()==true){
						cleardata();
						mAdapter.clearMap();
						new Thread(){
							public void run(){
								try {
									connect_https("https://friends.example/api/friendquery.html?op=search&session_token="+session_token+"&username="+URLEncoder.encode(search_txt.getText().toString(), "UTF-8")+"&request_id="+uid);
								} catch (IOException e) {
									e.printStackTrace();					
								}
								handler.post(new Runnable(){
									public void run(){
										update_listview();
					// Builds a second adapter from the same lists; unlike update_listview, an
					// empty result detaches the adapter, so old rows disappear.
					mAdapter = new MyCustomAdapter();
	
						for(int i=0;i<name.size();i++){
							
							mAdapter.addFriendList(user_id.get(i), name.get(i), desc.get(i), image.get(i));
	
						}
	
						
						if(name.size()>0 ){
							message_listView.setAdapter(mAdapter);
						}else{
							message_listView.setAdapter(null);							
						}
	
						// Replaces the click listener just set by update_listview with one that
						// does the same thing.
						message_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				        {
				            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				            {
					               if(position>=position_id.size()) return; // the empty footer below the rows
					               Log.v("test id", "test id "+user_id.get(position));
					               Intent intent1 = new Intent(FriendPage.this, UserViewInfo.class);
					               intent1.putExtra("id",position_id.get(position));
					               // Looks up desc by id, not by position. With names [Amy, Bob]
					               // filtered to [Bob], position 0 gives Bob's id, and indexOf
					               // finds index 1 in user_id.
					               intent1.putExtra("desc",desc.get(user_id.indexOf(position_id.get(position))));
					               startActivityForResult(intent1,1);  					         

	
				            	
				            }
				        });
										dialog_close();
									}
								});
							}
						}.start();
			    	}

			    	else{
						NoInternetBox();
						dialog_close();
					}
			    }
			    
			}, 500);
		}
	};
	
	
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		super.dispatchTouchEvent(ev);
		// Every event still reaches the views through super, but the detector's result decides
		// whether the event counts as consumed.
		return detector.onTouchEvent(ev);
	}
	
	/**
	 * Pattern.quote makes the search text literal, so "." or "(" match themselves. An empty
	 * substring matches any string. CASE_INSENSITIVE without UNICODE_CASE folds only US-ASCII
	 * letters.
	 */
	Boolean containCaseInsentive(String substring, String string) 
	{
        Pattern pattern = Pattern.compile(Pattern.quote(substring), Pattern.CASE_INSENSITIVE);
        return pattern.matcher(string).find();
    }
	
	/**
	 * Rebuilds mAdapter from all parsed friends in response order. Here position_id still equals
	 * user_id, because examineJSONFile fills both alike.
	 */
	private void update_listview(){
		
		   // This local variable shadows the message_listView field, so the field is not set here.
		   ListView message_listView=(ListView)findViewById(R.id.cs_list);
		   contents = new ArrayList<Map<String,Object>>();

		   mAdapter = new MyCustomAdapter();

				   for(int i=0;i<name.size();i++){
				    	  
					   mAdapter.addFriendList(user_id.get(i), name.get(i), desc.get(i), image.get(i));
				    	  
				   }
				
				   
				   // With no names, the previous adapter stays in place.
				   if(name.size()>0 ){
					   message_listView.setAdapter(mAdapter);
				   }
	

				   message_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			        {
			            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			            {
				               if(position>=position_id.size()) return; // the empty footer below the rows
				               Log.v("test id", "test id "+user_id.get(position));
				               Intent intent1 = new Intent(FriendPage.this, UserViewInfo.class);
				               intent1.putExtra("id",position_id.get(position));
				               // Same id-to-index lookup as in the "all" tab listener, which keeps
				               // desc correct when a filter has reordered the rows.
				               intent1.putExtra("desc",desc.get(user_id.indexOf(position_id.get(position))));
				               startActivityForResult(intent1,1);  					         

				            	
			            }
			        });
		
	}
    
	/**
	 * Filters the loaded friends in place on the current adapter instead of asking the server.
	 * With names [Amy, Bob, Cara] and text "a", Amy and Cara are kept, and position_id becomes
	 * their two ids.
	 */
	private void update_list(){
		contents.clear();

		// Before any names are loaded, nothing is cleared, so filtering early leaves the list as
		// it is.
		if(name.size()>0){
			// position_id is rebuilt in the same order as rows are added to the adapter, which
			// keeps clicked positions aligned with ids.
			position_id.clear();
			mAdapter.clearMap();
		    for(int i=0;i<name.size();i++){
		    	 if((containCaseInsentive(search_txt.getText().toString(), name.get(i)))||(search_txt.getText().toString().length()==0)){
			          mAdapter.addFriendList(user_id.get(i), name.get(i), desc.get(i), image.get(i));
			          position_id.add(user_id.get(i));
		    	 }
		    
		    }
		
		}
		
	}
    
	/**
	 * Sends the request that matches the current mode: the full friend list for "my_friends", or a
	 * username search otherwise.
	 */
	public void do_in_background() {
		try {
			if(status.equals("my_friends")){
				connect_https("https://friends.example/api/friendquery.html?op=list&session_token="+session_token+"&request_id="+uid);
			}else{
				connect_https("https://friends.example/api/friendquery.html?op=search&session_token="+session_token+"&username="+URLEncoder.encode(search_txt.getText().toString(), "UTF-8")+"&request_id="+uid);
			}
			
		} catch (IOException e) {
			e.printStackTrace();					
		}
        
		message_listView=(ListView)findViewById(R.id.cs_list);
		contents = new ArrayList<Map<String,Object>>();
		final TextView footer = new TextView(this);
		// The footer is added as selectable, so clicks on it reach the item listeners; their
		// position guards return early for it.
		message_listView.addFooterView(footer, null, true);

	}
	
	/**
	 * Adds a footer, rebuilds the list from the parsed lists, closes the dialog, then maps the
	 * last status_code to an error dialog. Codes not listed below, such as "0", show no dialog.
	 */
	public void post_event() {
		   
		   ListView message_listView=(ListView)findViewById(R.id.cs_list);
		   contents = new ArrayList<Map<String,Object>>();
		   final TextView footer = new TextView(this);
		   message_listView.addFooterView(footer, null, true);
		
			update_listview();
			dialog_close();
			// Empty means no status_code was read from any response, which is shown as a timeout.
			if(status_code.equals("")){
				LoginFail_Dialog("timeout");
			}
			else if(status_code.equals("-701")){
				RepeatFail_Dialog("duplicate");
			}
			else if(status_code.equals("-304")){
				RepeatFail_Dialog("frequently");
			}
			else if((status_code.equals("-100"))||(status_code.equals("-202"))){
				SessionFailBox();
			}
			else if((status_code.equals("-301"))||(status_code.equals("-303"))){
				PrivacyFailBox();
			}
			
		}
	
	/**
	 * All five lists are cleared together so their indexes stay aligned for the next response.
	 */
	void cleardata(){
		position_id.clear();
		user_id.clear();
		name.clear();
		image.clear();
		desc.clear();
	   	
		
	}
	
	  /**
	   * Reads the response one line at a time, and each line must be one complete JSON object. On
	   * status_code "0", each entry of data.friends is appended to the parallel lists, so repeated
	   * calls accumulate rows.
	   */
	  public void examineJSONFile(String test_result){
			try{
					BufferedReader in = new BufferedReader(new StringReader(test_result));
		            String f = "";
	            	
		            while ((f = in.readLine()) != null) {
		                JSONObject result_status = new JSONObject(f);
		                // status_code and result are stored before data is read, so they still
		                // reflect this response even if a later step throws.
		                status_code = result_status.getString("status_code");
		                result = result_status.getString("result");
		                // data is required even for error codes; if it is missing, the exception
		                // ends parsing with status_code already set.
		                JSONObject data= result_status.getJSONObject("data");
		                if(status_code.equals("0")){
						
							JSONArray ja = (JSONArray) data.getJSONArray("friends");
							
							for(int i = 0;i<ja.length();i++)
							{
							    JSONObject jo = (JSONObject) ja.get(i);
								  user_id.add(jo.getString("id"));  
								  position_id.add(jo.getString("id"));
								  name.add(jo.getString("name"));
								  image.add(jo.getString("image"));
								 
								  
								  if(status.contains("my_friends")){
									  desc.add(jo.getString("desc"));  
								  }
								  else{
									  // Search results carry no desc field in this code path, so
									  // an empty string is added to keep desc aligned with the
									  // other lists.
									  desc.add("");  
								  }
								  Log.v("friend","friend id "+jo.getString("id"));
								  Log.v("friend","friend author_name "+jo.getString("name"));
								  Log.v("friend", "friend author_image "+jo.getString("image"));	
								  if(status.contains("my_friends")){
									  Log.v("friend", "friend post_content "+jo.getString("desc"));
								  }
								  else{
									  Log.v("friend", "friend post_content ");
								  }
								  
							}

		                }
		                
		            }
		    
		 
		        }catch(Exception e){
		        
		        }
		    
		    }
	
	/**
	 * Holds one map per row with keys ID, TITLE, CONTENT and PIC, and renders each row through a
	 * cached ViewHolder so recycled views skip the findViewById calls.
	 */
	private class MyCustomAdapter extends BaseAdapter {


	    private static final int TYPE_USER_LIST = 0;
	    private static final int TYPE_FRIEND_LIST = 1;
	    
	    private List<Map<String,Object>> mData = new ArrayList<Map<String,Object>>();
	    /**
	     * One entry per added row; addFriendList is the only writer and always adds
	     * TYPE_USER_LIST.
	     */
	    private ArrayList<Integer> type = new ArrayList<Integer>();
	    private LayoutInflater mInflater;
	    public ImageLoader imageLoader; 

	    public MyCustomAdapter() {
	        // The image cache is cleared here and again on every added row.
	        imageLoader=new ImageLoader(getApplicationContext());
	        imageLoader.clearCache();
	        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    /**
	     * Only mData is cleared; the type list keeps its entries, but all of them are equal, so
	     * lookups are unaffected.
	     */
	    public void clearMap(){
	    	mData.clear();
	    	notifyDataSetChanged();
	    }
	    public void addFriendList(String item_id,String item, String item_content,String pic) {
	        final Map<String,Object> map = new HashMap<String,Object>();
	    	map.put("ID", item_id);
	    	map.put("TITLE", item);
	        map.put("CONTENT", item_content);
	        map.put("PIC",pic);
	        mData.add(map);
	        type.add(TYPE_USER_LIST);
	        imageLoader.clearCache();
	        // Notifies the list on every added row, so a load of n friends triggers n refreshes.
	        notifyDataSetChanged();
	    }
	    @Override
	    public int getItemViewType(int position) {

	    	// Flips the stored type. Since every stored entry is TYPE_USER_LIST, this always
	    	// returns TYPE_FRIEND_LIST, and rows use the friend_list layout.
	    	return type.get(position) == TYPE_USER_LIST ? TYPE_FRIEND_LIST : TYPE_USER_LIST;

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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

		    	ViewHolder holder = null;
	            int type = getItemViewType(position);
	            System.out.println("getView " + position + " " + convertView + " type = " + type);
	            // A new view is inflated for its type and its child views are kept in the tag; a
	            // recycled view reuses that holder.
	            if (convertView == null) {
	                holder = new ViewHolder();
	                switch (type) {
	                case TYPE_USER_LIST:
	                    convertView = mInflater.inflate(R.layout.user_list, null);
	                    holder.user_listitem_title = (TextView)convertView.findViewById(R.id.user_listitem_title);
	                    holder.user_listitem_content = (TextView)convertView.findViewById(R.id.user_listitem_content);
	                    holder.user_listitem_price = (TextView)convertView.findViewById(R.id.user_listitem_price);
	                    break;
	                case TYPE_FRIEND_LIST:
	                    convertView = mInflater.inflate(R.layout.friend_list, null);
	                    holder.listitem_title = (TextView)convertView.findViewById(R.id.listitem_title);
	                    holder.listitem_content = (TextView)convertView.findViewById(R.id.listitem_content);
	                    holder.listitem_pic = (ImageView)convertView.findViewById(R.id.listitem_pic);
	                    break;
	                }
	                convertView.setTag(holder);
	           } 
	           else 
	           {
	                holder = (ViewHolder)convertView.getTag();

	           }

	        	if(mData.get(position)!=null){
	                switch (type) {
	                case TYPE_USER_LIST:
	                	holder.user_listitem_title.setText((String)mData.get(position).get("TITLE"));
		        		holder.user_listitem_content.setText((String)mData.get(position).get("CONTENT"));
		        		holder.user_listitem_price.setText((String)mData.get(position).get("PRICE"));
	                break;
	                case TYPE_FRIEND_LIST:
	                	holder.listitem_title.setText((String)mData.get(position).get("TITLE"));
	                	
	                	String title_content=(String)mData.get(position).get("CONTENT");
	        			
	        				// Face-icon image tags are removed first, then Html.fromHtml strips
	        				// the remaining markup. For example, Hi<img src="a.png" class="face">
	        				// &amp; bye becomes "Hi & bye". The tag must have exactly one
	        				// space-free attribute before class="face" to match.
	        				Pattern tags = Pattern.compile("<img (\\S+) class=\"face\">");
	        			    //Get a matcher that finds the face image tags
	        			    Matcher tokenizer = tags.matcher(title_content);
	        			    //Replace each match with empty string
	        			    title_content = tokenizer.replaceAll("");

	        			holder.listitem_content.setText(stipHtml(title_content));
	                    // PIC holds the image address from the response, handed to the ImageLoader
	                    // together with the row's image view.
	                    imageLoader.DisplayImage((String)mData.get(position).get("PIC"), holder.listitem_pic);
	                    break;
	                }  


	          	}

	            return convertView;
	    }
		public String stipHtml(String html){
			   return Html.fromHtml(html).toString();
			}
		
		@Override
		public void notifyDataSetChanged(){         
		    super.notifyDataSetChanged();
			}
	   
	}
	    
	/**
	 * Holds the child views of both row layouts; only the fields for the layout that was inflated
	 * are set.
	 */
	public static class ViewHolder {
        public TextView listitem_title,listitem_content;
        public ImageView listitem_pic;
        public TextView user_listitem_title,user_listitem_content, user_listitem_price;
	}
	
	
}
