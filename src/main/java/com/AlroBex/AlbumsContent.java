/*
 * Shows the pictures of one album as a list with up to four pictures per row, and opens a picture
 * viewer on tap. onCreate reads the album and flags from the launching extras and the session from
 * login_mapping, then starts the server task. do_in_background requests the album detail;
 * examineJSONFile fills four parallel lists and status_code from a response; post_event needs
 * those lists filled, groups them into rows for MyCustomAdapter and shows a dialog for known error
 * codes. Each row remembers the list index of each picture so taps can open AlbumsPicture at that
 * index.
 */
package com.AlroBex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

public class AlbumsContent extends BaseActivity 
{
	// Intent 設定值
	String album_id;
	String user_id;
	/**
	 * Only when true is the add button shown, leading to CreateAlbum for this album_id.
	 */
	Boolean is_user_album = false;	
	/**
	 * When true, Back restarts NewsFeed in a fresh task instead of just finishing.
	 */
	Boolean is_from_news_feed = false;
	View footerView;
	ListView message_listView;
	MyCustomAdapter mAdapter;
	
	/* login後取得的回傳值  */
	String session_token;
	String result;
	/**
	 * Stays empty until a response line is parsed; post_event treats empty as a timeout.
	 */
	String status_code = "";	
	
	/**
	 * Four parallel lists with one entry per picture in response order, so index i names the same
	 * picture in each; id, title and image are passed whole to AlbumsPicture.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> title = new ArrayList<String>();
	ArrayList<String> image = new ArrayList<String>();
	ArrayList<String> datetime = new ArrayList<String>();
	
    //  *****************************************************************************
    //      System StartUp
    //  ***************************************************************************** 
	public void onCreate(Bundle savedInstanceState) 
	{    	
		// 消除標題列
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.album_folder);
        
        Bundle bul_Extra = getIntent().getExtras();		               
        // Without extras album_id stays null and both flags keep their false defaults.
        if (bul_Extra != null) 
        {
        	album_id = bul_Extra.getString("album_id");
        	is_user_album = bul_Extra.getBoolean("is_user_album");
        	is_from_news_feed = bul_Extra.getBoolean("is_from_news_need");
        }
        // Loads login_mapping, which has to happen before the session token and user ID are read
        // from it.
        DatabaseSelect();       
        session_token = login_mapping.get("session_token");
        user_id = login_mapping.get("user_id");
        
    	//Setting InnerMenu
        inner_menu_create();
        
    	// 設定AppTitle
    	TextView TitleTextBox = (TextView) findViewById(R.id.title);
    	TitleTextBox.setText(R.string.albums_details);
    	
    	// Setting ListView
    	message_listView = (ListView) findViewById(R.id.cs_list);
    	
    	if (is_user_album)
    	{
    		// Setting Add Icon
        	Button add_icon_btn = (Button) findViewById(R.id.add_icon_btn);
        	add_icon_btn.setVisibility(View.VISIBLE);
        	add_icon_btn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// 設定到下一個Activity
    				Intent intent_main = new Intent(AlbumsContent.this,CreateAlbum.class);
    				intent_main.putExtra("album_id",album_id);
                    startActivityForResult(intent_main, 1);
    			}
    		});
    	}
    	
    	//開啟Server連線
		thread_task();
	}
	
	//  *****************************************************************************
    //      System Event
    //  *****************************************************************************
    public boolean dispatchTouchEvent(MotionEvent event) 
    {
		super.dispatchTouchEvent(event);
		return detector.onTouchEvent(event);
    }

    //  *****************************************************************************
    //      Thread Control  do_in_background() 執行動作內容
    //  *****************************************************************************   
    public void do_in_background() 
    {
    	try {
			// album_id and session_token are appended as-is; a null album_id becomes the text
			// "null" in the query.
			connect_https("https://albums.example/api/albumquery.html?type=detail" +
							"&id=" + album_id +
							"&session_token=" + session_token);
			
		} catch (IOException e) {
			
			// A failed connection is only logged; if nothing was parsed, status_code stays empty
			// and post_event shows the timeout dialog.
			e.printStackTrace();
		}
    			
    }
    //  *****************************************************************************
    //      page turn after post event
    //  ***************************************************************************** 
 	public void post_event() 
    {
 		mAdapter = new MyCustomAdapter();
 		// Chunks pictures into rows of four, padding the last row with nulls. With 6 pictures: i=0
 		// gives a full row; i=4 fails the (i+2) test, giving two pictures and two nulls.
 		for (int i = 0; i < id.size(); i+=4) 
 		{
 			if ((i+1) >= id.size())
 			{
 				mAdapter.addAlbumsList(id.get(i), null, null, null, 
 										image.get(i), null, null, null);
 			}
 			else if ((i+2) >= id.size())
 			{
 				mAdapter.addAlbumsList(id.get(i), id.get(i+1), null, null, 
 						image.get(i), image.get(i+1), null, null);
 			}
 			else if ((i+3) >= id.size())
 			{
 				mAdapter.addAlbumsList(id.get(i), id.get(i+1), id.get(i+2), null, 
 						image.get(i), image.get(i+1), image.get(i+2), null);
 			}
 			else
 			{
 				mAdapter.addAlbumsList(id.get(i), id.get(i+1), id.get(i+2), id.get(i+3), 
 						image.get(i), image.get(i+1), image.get(i+2), image.get(i+3));
 			}
 			
		}
        
        //append the newly read data to the adapter
     	if(id.size() > 0) message_listView.setAdapter(mAdapter);
       	message_listView.setDivider(null);
       	
       	//Resume Application
   		dialog_close();
   		
   		//  Judge Result
    	if(status_code.equals("")){
    		LoginFail_Dialog("timeout");//Timeout failure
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
 	
	//  *****************************************************************************
    //      Parse server JSON response
    //  *****************************************************************************
	public void examineJSONFile(String result_json){
        // Any exception, such as a missing key or a malformed line, ends parsing silently and
        // keeps whatever was set before it.
        try {
        	// Get JSON data
        	BufferedReader in  = new BufferedReader(new StringReader(result_json));
            String line = null;
            // Each line is parsed as its own JSON object, so status_code and result end up with
            // the last line's values, while pictures from every successful line accumulate.
            while((line = in.readLine()) != null) {
                JSONObject jsonObject = new JSONObject(line);
                status_code = jsonObject.getString("status_code");
                result = jsonObject.getString("result");
                // Pictures are read only for status "0"; then data.pictures and all four keys of
                // each picture must exist or parsing stops.
                if(status_code.equals("0"))
                {
                	JSONObject jo_data = jsonObject.getJSONObject("data");
                    JSONArray ja = jo_data.getJSONArray("pictures");                        
                    for (int i = 0; i < ja.length(); i++) {
                    	JSONObject jo = (JSONObject) ja.get(i);
                    	id.add(jo.getString("id"));
                   		title.add(jo.getString("title"));
                   		image.add(jo.getString("image"));
                   		datetime.add(jo.getString("datetime"));
                   		Log.v("album", "album " + jo.getString("id"));
                   		Log.v("album", "album " + jo.getString("title"));
                   		Log.v("album", "album " + jo.getString("image"));
                   		Log.v("album", "album " + jo.getString("datetime"));
                   	}
                }
            }
        } catch(Exception e) { }
    }

	@Override
	public void onBackPressed() 
	{		
		if(is_from_news_feed)
		{
			Intent intent1 = new Intent(AlbumsContent.this,NewsFeed.class);		
			// CLEAR_TASK with NEW_TASK drops the current back stack, so NewsFeed starts as the
			// only activity in its task.
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | 
					Intent.FLAG_ACTIVITY_NO_ANIMATION); 
			startActivityForResult(intent1, 1);	
		}
		else
		{
			this.finish();
		}
    }
	
	//  *****************************************************************************
    //      User Custom: Result Custom ClassView
    //  *****************************************************************************  
	public static class ViewHolder {
		/**
		 * Caches one row's child views; album rows fill the four picture fields, user rows the
		 * three text fields, and the others stay null.
		 */
		public ImageView album1_pic;
		public ImageView album2_pic;
		public ImageView album3_pic;
		public ImageView album4_pic;
		public TextView user_listitem_title;
        public TextView user_listitem_content;
        public TextView user_listitem_price;
    }
	    
	/**
	 * Rows are maps holding up to four picture URLs and each picture's index in the outer lists;
	 * type records each row's layout in step with mData.
	 */
	private class MyCustomAdapter extends BaseAdapter {
		private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	    private ArrayList<Integer> type = new ArrayList<Integer>();
	    private static final int TYPE_ALBUM_LIST = 0;
	    private static final int TYPE_USER_LIST = 1;
	    private LayoutInflater mInflater;
	    public ImageLoader imageLoader;
	    /**
	     * Running picture index; each row takes four values even for null slots, so row k slot j
	     * (from 0) gets 4k+j, matching id index i+j in post_event. Example: row 1, IMAGE3 gets 6,
	     * i.e. id.get(6).
	     */
	    public int order=0;
	    //******************************************************************
	    //  Album Adapter Init
	    //******************************************************************
	    public void addAlbumsList(String item_id_1, String item_id_2, String item_id_3, String item_id_4, 
	    		String image1_pic, String image2_pic,String image3_pic, String image4_pic) 
	    {
	        Map<String, Object> map = new HashMap<String, Object>();
	        map.put("ID1", item_id_1);
	        map.put("ID2", item_id_2);
	        map.put("ID3", item_id_3);
	        map.put("ID4", item_id_4);
	        map.put("IMAGE1_PIC",image1_pic);
	        map.put("IMAGE2_PIC",image2_pic);
	        map.put("IMAGE3_PIC",image3_pic);
	        map.put("IMAGE4_PIC",image4_pic);
	        map.put("IMAGE1_ORDER", Integer.toString(order));
			order++;
			map.put("IMAGE2_ORDER", Integer.toString(order));
			order++;
			map.put("IMAGE3_ORDER", Integer.toString(order));
			order++;
			map.put("IMAGE4_ORDER", Integer.toString(order));
			order++;
	        mData.add(map);
	        type.add(TYPE_ALBUM_LIST);
	        // The image cache is cleared on every added row as well as in the constructor.
	        imageLoader.clearCache();
	        notifyDataSetChanged();//resetting the list
	    }
	    @Override
	    public int getItemViewType(int position) 
	    {
	    	// Any stored value other than TYPE_ALBUM_LIST maps to TYPE_USER_LIST; addAlbumsList
	    	// only records album rows.
	    	return type.get(position) == TYPE_ALBUM_LIST ? TYPE_ALBUM_LIST : TYPE_USER_LIST;
	    }
	     
	    @Override
	    public int getViewTypeCount() 
	    {
	        // Returns the row count, so it is zero for an empty adapter.
	        return mData.size();
	    }
	     
	    @Override
	    public int getCount() 
	    {
	        return mData.size();
	    }
	 
	    @Override
	    public Object getItem(int position) 
	    {
	        // Returns the position itself rather than the row's map.
	        return position;
	    }
	 
	    @Override
	    public long getItemId(int position) 
	    {
	        return position;
	    }
	    
	    public MyCustomAdapter() 
	    {
	        // Services come from the enclosing activity; the ImageLoader is given the application
	        // context.
	        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        imageLoader= new ImageLoader(getApplicationContext());
	        imageLoader.clearCache();
	        order = 0;
	    }
	 
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {	    	//	Get List Type
	        final int type = getItemViewType(position);
	        System.out.println("getView " + position + " " + convertView + " type = " + type);	         
			ViewHolder holder = null;
	        // Holder pattern: a new row inflates the layout for its type and stores its children
	        // in the tag; a recycled row reuses the stored holder.
	        if (convertView == null) 
	        {
	        	holder = new ViewHolder();
	        	switch (type) {
				case TYPE_ALBUM_LIST:
					convertView = mInflater.inflate(
							R.layout.album_detail_list, null);										
					holder.album1_pic = (ImageView)convertView.findViewById(R.id.album1_pic);
					holder.album2_pic = (ImageView)convertView.findViewById(R.id.album2_pic);
					holder.album3_pic = (ImageView)convertView.findViewById(R.id.album3_pic);
					holder.album4_pic = (ImageView)convertView.findViewById(R.id.album4_pic);
					break;
				case TYPE_USER_LIST:
					convertView = mInflater.inflate(
							R.layout.user_list, null);
					holder.user_listitem_title = (TextView) convertView.findViewById(R.id.user_listitem_title);
					holder.user_listitem_content = (TextView) convertView.findViewById(R.id.user_listitem_content);
					holder.user_listitem_price = (TextView) convertView.findViewById(R.id.user_listitem_price);
					break;
				default:
					break;
				}
        
	            convertView.setTag(holder);
	            
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        if (mData.get(position) != null) 
	        {	     
	        	switch (type) {
				case TYPE_ALBUM_LIST:
					imageLoader.DisplayImage(
							(String) mData.get(position).get("IMAGE1_PIC"),
							holder.album1_pic);
					imageLoader.DisplayImage(
							(String) mData.get(position).get("IMAGE2_PIC"),
							holder.album2_pic);
					imageLoader.DisplayImage(
							(String) mData.get(position).get("IMAGE3_PIC"),
							holder.album3_pic);
					imageLoader.DisplayImage(
							(String) mData.get(position).get("IMAGE4_PIC"),
							holder.album4_pic);
					
					// Slot 1 is always filled because each row holds at least one picture; slots 2
					// to 4 are hidden when empty and shown otherwise, since a recycled row may
					// still carry a slot hidden for a shorter last row.
					if(mData.get(position).get("IMAGE2_PIC") == null)
					{
						holder.album2_pic.setVisibility(View.GONE);
					}
					else
					{
						holder.album2_pic.setVisibility(View.VISIBLE);
					}
					
					if(mData.get(position).get("IMAGE3_PIC") == null)
					{
						holder.album3_pic.setVisibility(View.GONE);
					}
					else
					{
						holder.album3_pic.setVisibility(View.VISIBLE);
					}
					
					if(mData.get(position).get("IMAGE4_PIC") == null)
					{
						holder.album4_pic.setVisibility(View.GONE);
					}
					else
					{
						holder.album4_pic.setVisibility(View.VISIBLE);
					}
					
					// Listeners are set on every bind so a recycled row opens its current
					// pictures. Each passes all three lists plus the slot's stored order, so
					// AlbumsPicture starts at the tapped picture's index.
					holder.album1_pic.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putStringArrayList("id", id);
							b.putStringArrayList("title", title);
							b.putStringArrayList("image", image);
							b.putInt("position", Integer.parseInt((String) mData.get(position).get("IMAGE1_ORDER")));
					        Intent intent_main = new Intent(AlbumsContent.this,AlbumsPicture.class);
					        intent_main.putExtras(b);
			                startActivityForResult(intent_main, 1);							
						}
					});
					holder.album2_pic.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putStringArrayList("id", id);
							b.putStringArrayList("title", title);
							b.putStringArrayList("image", image);
							b.putInt("position", Integer.parseInt((String) mData.get(position).get("IMAGE2_ORDER")));
					        Intent intent_main = new Intent(AlbumsContent.this,AlbumsPicture.class);
					        intent_main.putExtras(b);
			                startActivityForResult(intent_main, 1);							
						}
					});
					holder.album3_pic.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putStringArrayList("id", id);
							b.putStringArrayList("title", title);
							b.putStringArrayList("image", image);
							b.putInt("position", Integer.parseInt((String) mData.get(position).get("IMAGE3_ORDER")));
					        Intent intent_main = new Intent(AlbumsContent.this,AlbumsPicture.class);
					        intent_main.putExtras(b);
			                startActivityForResult(intent_main, 1);							
						}
					});
					holder.album4_pic.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putStringArrayList("id", id);
							b.putStringArrayList("title", title);
							b.putStringArrayList("image", image);
							b.putInt("position", Integer.parseInt((String) mData.get(position).get("IMAGE4_ORDER")));
					        Intent intent_main = new Intent(AlbumsContent.this,AlbumsPicture.class);
					        intent_main.putExtras(b);
			                startActivityForResult(intent_main, 1);							
						}
					});
					break;
				case TYPE_USER_LIST:
					// Reads TITLE, CONTENT and PRICE keys, which addAlbumsList does not store.
					holder.user_listitem_title.setText((String) mData.get(position).get("TITLE"));
					holder.user_listitem_content.setText((String) mData.get(position).get("CONTENT"));
					holder.user_listitem_price.setText((String) mData.get(position).get("PRICE"));
					break;
				default:
					break;
				}     
	        }
	        return convertView;
	    }

	    @Override
	    public void notifyDataSetChanged() 
	    {
	        super.notifyDataSetChanged();
	    }

	}	
}
