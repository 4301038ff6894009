/*
 * Shows a user's friend list in a searchable list. onCreate reads the session token and user id
 * from the stored login, lets an "id" extra replace that id, and starts the background task.
 * do_in_background sends the query, and examineJSONFile fills the parallel lists user_id, name,
 * desc and image from each JSON line of the reply. post_event then builds the rows and shows a
 * dialog for known error codes. Typing in the search box filters those lists locally through
 * update_listview, while position_id keeps the ids of the rows on screen so a tap can open that
 * user's profile.
 */
package com.AlroBex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendPage_UserViewInfo extends BaseActivity{
	
	
    Button back_btn;
	ListView message_listView;
	List<Map<String, Object>> contents;
	MyCustomAdapter mAdapter;
	
	String session_token;
	String uid;

	/**
	 * Chooses the query sent in do_in_background and decides whether examineJSONFile reads each
	 * friend's desc; "my_friends" lists the friends of uid.
	 */
	String status = "my_friends";
	/**
	 * Stays empty until a reply line is parsed; post_event treats an empty code as a timeout, and
	 * examineJSONFile sets it back to empty when a success reply can't be read.
	 */
	String status_code = "";
	String result;
	String message;
	
	/**
	 * These four are parallel lists filled by examineJSONFile, where index i of each describes the
	 * same friend, so they must grow and shrink together, as cleardata does.
	 */
	ArrayList<String> user_id = new ArrayList<String>();
	ArrayList<String> name = new ArrayList<String>();
	ArrayList<String> desc = new ArrayList<String>();
	ArrayList<String> image = new ArrayList<String>();
	/**
	 * Holds the ids of the rows now shown, in row order; update_listview rebuilds it with each
	 * filter so a tapped position maps to an id.
	 */
	ArrayList<String> position_id = new ArrayList<String>();
	
    EditText search_txt;

    @Override
    public void onCreate(Bundle savedInstanceState) {                     

       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.friend_page_userinfoview);
       TextView title = (TextView) this.findViewById(R.id.title);
       title.setText(R.string.friends_list);
       
	   // DatabaseSelect must run first, because it fills login_mapping, which the next two lines
	   // read.
	   DatabaseSelect();
	   session_token = login_mapping.get("session_token");
	   uid = login_mapping.get("sns_user_id");
	   inner_menu_create();
	  
	   search_txt = (EditText) this.findViewById(R.id.SearchLocation);
	   // Each keystroke rebuilds the rows from the data already downloaded; no new request is
	   // made.
	   search_txt.addTextChangedListener(new TextWatcher() {
		   public void onTextChanged(CharSequence s, int start, int before, int count) {
			   update_listview();
		   }
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		   }
		   public void afterTextChanged(Editable s) {
		   }
	   });
	  
	   // An "id" extra replaces the logged-in user's id, so the list shows that user's friends; it
	   // is set before thread_task so the request uses it.
	   Bundle bul_Extra = getIntent().getExtras();
 	   if(bul_Extra!=null)
 		uid = bul_Extra.getString("id");
	  
	   thread_task();  
 		   
       back_btn = (Button) this.findViewById(R.id.back_btn);
       back_btn.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v)
			{
				finish();
			}
       });
    }

    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
         // The event still reaches the views first; the return value then comes only from the
         // gesture detector.
         super.dispatchTouchEvent(ev);
         return detector.onTouchEvent(ev);
    }
    
    /**
     * Pattern.quote makes the search text match literally, so input such as "a.b" or "(" is not
     * read as a regex; find looks for it anywhere in l, ignoring case. For example, s "an" with l
     * "Joanna" gives true, and an empty s matches every name.
     */
    Boolean containCaseInsentive(String s, String l){
		return Pattern.compile(Pattern.quote(s), Pattern.CASE_INSENSITIVE).matcher(l).find();
    }
    
    //apply listview
    private class MyCustomAdapter extends BaseAdapter {
    	
	 	/**
	 	 * Rows added through addFriendList are tagged 0, which getItemViewType turns into
	 	 * TYPE_FRIEND_LIST, so they are drawn with the friend_list layout.
	 	 */
	 	private static final int TYPE_USER_LIST = 0;
	   	private static final int TYPE_FRIEND_LIST = 1;
    	
	   	/**
	   	 * Each row is a map with the keys ID, TITLE, CONTENT and PIC, and type holds a tag for the
	   	 * row at the same index.
	   	 */
	   	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	   	private ArrayList<Integer> type = new ArrayList<Integer>();
	   	private LayoutInflater mInflater;
	    public ImageLoader imageLoader;

	   	public MyCustomAdapter(){
	   		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   		// A new ImageLoader is made for each adapter, and update_listview makes a new adapter
	   		// on every filter change.
	   		imageLoader=new ImageLoader(getApplicationContext());
    	    imageLoader.clearCache();
	   	}
	   	
        /**
         * Appends one row and refreshes the list; it is called once for each matching friend while
         * update_listview builds the adapter.
         */
        public void addFriendList(String item_id, String item, String item_content, String pic) {
            Map<String, Object> map = new HashMap<String, Object>();
            
            map.put("ID", item_id);
            map.put("TITLE", item);
            map.put("CONTENT", item_content);
            map.put("PIC", pic);

        	mData.add(map);        
            type.add(TYPE_USER_LIST);
    	    imageLoader.clearCache();
            notifyDataSetChanged();
        }
        
    	@Override
        public int getItemViewType(int position) {
            return type.get(position) == 0 ? TYPE_FRIEND_LIST : TYPE_USER_LIST;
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
         	// A layout is inflated only when there is no view to reuse; a recycled view already
         	// carries its ViewHolder in its tag, so the findViewById calls run once per inflated
         	// row.
         	int type = this.getItemViewType(position);
         	ViewHolder holder = null;        
            
      		System.out.println("getView " + position + " " + convertView + " type = " + type);        	
            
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
            } else {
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
            		
            		// Row content is HTML: inline emoticon images are removed first, then the rest
            		// becomes plain text. For example, "hi <img src="a.png" class="face"> there"
            		// becomes "hi  there", while an img tag with a space between its attributes
            		// before class is left for Html.fromHtml.
            		String title_content = (String)mData.get(position).get("CONTENT");              
            		
            		// strip inline emoticon images before rendering the HTML
            		Pattern tags = Pattern.compile("<img (\\S+) class=\"face\">");
            		
            		title_content = tags.matcher(title_content).replaceAll("");
            		
            		holder.listitem_content.setText(stipHtml(title_content));        		
                	// The PIC value from the reply is handed to the ImageLoader to fill this row's
                	// picture.
                	imageLoader.DisplayImage((String)mData.get(position).get("PIC"), holder.listitem_pic);                	
                 break;
                }  
            }
            return convertView;
        }
                  
    	/**
    	 * Html.fromHtml parses tags and entities, and toString keeps only the text, so "a &amp;
    	 * <b>b</b>" gives "a & b".
    	 */
    	public String stipHtml(String html){ 
    		return Html.fromHtml(html).toString();
    	}
    	
    	@Override
    	public void notifyDataSetChanged(){
    		super.notifyDataSetChanged();    	    
    	}
        
	}
    
    /**
     * Builds a fresh adapter from the downloaded lists, keeping only the names that contain the
     * search text; when nothing matches, the list's adapter is set to null so the old rows clear.
     */
    private void update_listview(){
  		ListView message_listView = (ListView) this.findViewById(R.id.cs_list);
		contents = new ArrayList<Map<String,Object>>();
        mAdapter = new MyCustomAdapter();                                

 		// only the friends whose names hold the search text; position_id follows the rows shown
 		position_id.clear();
 		for(int i = 0 ; i < name.size(); i++)
 			if(containCaseInsentive(search_txt.getText().toString(), name.get(i))){
 				mAdapter.addFriendList( user_id.get(i),  name.get(i),  desc.get(i),  image.get(i));
 				position_id.add(user_id.get(i));
 			}

		//添加List項
        if(position_id.size()>0)
            message_listView.setAdapter(mAdapter);
        else
            message_listView.setAdapter(null);

		// The listener is set again on every rebuild and reads position_id at tap time, so it
		// always follows the latest filter.
		message_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id)
            {
				if(position >= position_id.size()) return; // the empty footer below the rows
				Log.v("test id", "test id " + user_id.get(position));
							  
              Intent intent = new Intent(FriendPage_UserViewInfo.this, UserViewInfo.class);
              intent.putExtra("id", position_id.get(position));
              // desc is found through the row's index in user_id, because desc follows download
              // order, not row order. For example, with ids [7, 9] and a filter that leaves only
              // 9, row 0 gives id 9, index 1, and desc.get(1).
              intent.putExtra("desc", desc.get(user_id.indexOf(position_id.get(position))));
              startActivityForResult(intent, 1);
   			

            }
        });	    	
    }
	
	//immdediate,update contents after this method
	@Override
	public void do_in_background(){ //long task，connect web
		try {
			// The list query sends uid as request_id; the search query also sends the typed text,
			// URL-encoded as UTF-8 so spaces and non-ASCII names pass through.
			if(status.equals("my_friends"))
				connect_https("https://portal.mobile-service.example/api/friendquery.html?op=list&session_token="+ session_token + "&request_id=" + uid);
			else
				connect_https("https://portal.mobile-service.example/api/friendquery.html?op=search&session_token="+ session_token + "&username="+URLEncoder.encode(search_txt.getText().toString(), "UTF-8")+ "&request_id=" + uid);
		} catch (IOException e) {
			// An IOException is only printed, and status_code keeps its value, which is empty on a
			// first load and leads post_event to the timeout box.
			e.printStackTrace();
		}
		   message_listView = (ListView) this.findViewById(R.id.cs_list);
  		   contents = new ArrayList<Map<String, Object>>();

  		   TextView footer = new TextView(FriendPage_UserViewInfo.this);		
  		   // The footer adds an empty clickable row after the friends, which is why onItemClick
  		   // ignores positions at or past the size of position_id.
  		   message_listView.addFooterView(footer, null, true); //add footer 
   		   
          // Touches on the list are also passed to the activity's onTouchEvent; returning false
          // leaves scrolling and item taps to the list itself.
          message_listView.setOnTouchListener(new View.OnTouchListener() {

    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    	        Log.d("Manoj","onTouch entered");
    	        if(event.getAction()==MotionEvent.ACTION_UP) {
    	            Log.d("Manoj","ACTION_UP");
    	        }
    	        
    	        FriendPage_UserViewInfo.this.onTouchEvent(event);
    			return false;
    		}
          	
          });       
	}
	
	//after thread finished call here
	@Override
	public void post_event(){ //update the events here，interface update after this method
		
		ListView message_listView = (ListView) this.findViewById(R.id.cs_list);
		contents = new ArrayList<Map<String, Object>>();
		TextView footer = new TextView(FriendPage_UserViewInfo.this);
		// Adds one more empty footer, then builds the rows from the parsed lists before the
		// progress dialog is closed.
		message_listView.addFooterView(footer, null, true);
		
		update_listview();
		
		dialog_close();
		// An empty code means no reply line was parsed, or a success reply failed to parse; the
		// codes below get their own dialogs, and "0" or any unlisted code shows the list with no
		// dialog.
		if(status_code.equals(""))
			LoginFail_Dialog("timeout");
		else{
			if(status_code.equals("-701")){
				RepeatFail_Dialog("duplicate");
				return;
			}
			else if(status_code.equals("-304")){
				RepeatFail_Dialog("frequently");
				return;
			}
			else if(status_code.equals("-100") ||  status_code.equals("-202")){
				SessionFailBox();
				return;
			}
			else if(status_code.equals("-301") || status_code.equals("-303")){
				PrivacyFailBox();
				return;
			}
		}
	}
	
	/**
	 * Empties all five lists together, so the parallel indexes stay aligned.
	 */
	void cleardata(){
		position_id.clear();
		user_id.clear();  
		name.clear();
		image.clear();
		desc.clear();		
	}   
	
    
	@Override
	public void examineJSONFile(String response){
		
	    try
		{
	    	// The reply is read line by line, and each line must be one whole JSON object; with
	    	// several lines, the last one sets status_code and result, and friends from every
	    	// success line are appended.
	    	BufferedReader in = new BufferedReader(new StringReader(response));
	    	String line;
			while ((line = in.readLine()) != null){
			
		    	JSONObject jsonObject = new JSONObject(line);

				status_code = jsonObject.getString("status_code");
				result = jsonObject.getString("result");
		    	JSONObject data = jsonObject.getJSONObject("data");
		    	
		    	if(status_code.equals("0")){
		    		JSONArray ja = data.getJSONArray("friends");	
		  			for(int i=0; i<ja.length(); i++){
		  		         JSONObject jo = (JSONObject)ja.get(i);

		  		         // Entries are appended to what the lists already hold; each friend adds
		  		         // exactly one value to user_id, name, image and desc, so the lists keep
		  		         // the same length.
		  		         user_id.add(jo.getString("id")); 
		  		         position_id.add(jo.getString("id")); 
		  		         name.add(jo.getString("name"));
		  		         image.add(jo.getString("image"));    
		  		         // Outside "my_friends" the desc field is not read, and an empty string is
		  		         // stored instead, keeping desc the same length as the other lists.
		  		         if(status.contains("my_friends"))
		  		        	 desc.add(jo.getString("desc"));   
		  		         else
		  		        	 desc.add("");   

		  		         Log.v("friend", "friend id " + jo.getString("id"));   
		  		         Log.v("friend", "friend author_name " +jo.getString("name")); 		  
		  		         Log.v("friend", "friend author_image " +jo.getString("image")); 
		  		         
		  		         if(status.contains("my_friends"))
		  		        	 Log.v("friend", "friend post_content " +jo.getString("desc"));		
		  		         else
		  		        	 Log.v("friend", "friend post_content ");		    
		  		         
		  			}
		    	}
			}
		} catch (Exception exception)
		{
			// a success reply that can't be read in full shows the timeout box, not a partial list
			// (an error reply has no data and keeps its own status)
			if(status_code.equals("0")){
				status_code = "";
				cleardata();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
	   finish();
	}
	
	/**
	 * Holds the child views of one inflated row so getView can skip findViewById on reuse; only
	 * the fields of the inflated layout are set, and the others stay null.
	 */
	public static class ViewHolder {
	    public TextView user_listitem_title;
	    public TextView user_listitem_content;
	    public TextView user_listitem_price;
	    public TextView listitem_title;
	    public TextView listitem_content;
	    public ImageView listitem_pic;
	}	
}
