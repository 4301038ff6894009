/*
 * Shows one user's albums two per row in a list, loading them page by page from an album query
 * service and adding a page each time the footer button is tapped. Loading runs through the
 * BaseActivity hooks. do_in_background requests the current page_no, examineJSONFile appends each
 * returned album to eight parallel lists, and post_event rebuilds the adapter from everything held
 * so far. Nothing here clears those lists, so each load redraws the earlier pages plus the new
 * one. The response's hasMore text decides whether the footer shows, and its status_code decides
 * which error dialog, if any, opens.
 */
package com.AlroBex;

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

public class AlbumsList_UserViewInfo extends BaseActivity
{
	String type="listall";
	/**
	 * page_no is the page requested next and grows by one per "view more" tap. offset is
	 * subtracted from the previous row count to pick the row scrolled to after a load: 30 albums
	 * (15 rows) before the load select 15 - 11 = 4.
	 */
	int page_no=1,offset=11;
	Boolean is_loading=false,is_panel_open=false;
	Button btn1, btn2, view_more_btn, back_btn;
	View footerView;
	MyCustomAdapter mAdapter;
	List<Map<String, Object>> contents;
	ListView message_listView;
	/**
	 * hasMore holds the response's hasMore text, and only the exact string "true" shows the
	 * footer. result is stored but not read in this class.
	 */
	String session_token, result, hasMore;
	/**
	 * user_id starts as the logged-in user and may be replaced by the "id" extra. status_code
	 * stays "" until a response line parses, and post_event reads "" as a timeout.
	 */
	String user_id, status_code="";
	/**
	 * These eight lists are parallel: examineJSONFile appends one entry to each per album, so
	 * index i in every list describes the same album. They keep growing across pages.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> author_id = new ArrayList<String>();
	ArrayList<String> author_name = new ArrayList<String>();
	ArrayList<String> author_image = new ArrayList<String>();
	ArrayList<String> thumbnail = new ArrayList<String>();
	ArrayList<String> datetime = new ArrayList<String>();
	ArrayList<String> albums_title = new ArrayList<String>();
	ArrayList<String> comments_count = new ArrayList<String>();
	/**
	 * Album count held before the latest "view more" load; it is 0 on the first load, and
	 * post_event halves it to find the row to scroll to.
	 */
	int last_item_no;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_folder_userinfoview);
		/**
		 * Read Database
		 */
		DatabaseSelect();
		// login_mapping is read only after DatabaseSelect has run, and the token read here goes
		// into every request URL.
		session_token = login_mapping.get("session_token");
		user_id = login_mapping.get("sns_user_id");
		/**
		 * Create Inner Menu
		 * Function is implemented in BaseActivity(function name : inner_menu_create)
		 */
		inner_menu_create();
		/**
		 * Main Menu Title Setting
		 */
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.menu_name_4);
		/**
		 * Get Bundle Variable from other Class
		 */
		Bundle bul_Extra = getIntent().getExtras();
		// An "id" extra switches the screen to that user's albums; a bundle without that key sets
		// user_id to null, since Bundle.getString returns null for a missing key.
		if(bul_Extra != null) {
			user_id = bul_Extra.getString("id");
		}
		/**
		 * Variable Settings
		 */
		message_listView = (ListView) findViewById(R.id.cs_list);
		contents = new ArrayList<Map<String, Object>>();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.post_feed_footer, null, false);
		// The footer is attached before any adapter is set, as older ListView versions require;
		// post_event later toggles its visibility.
		message_listView.addFooterView(footerView);
		/**
		 * Back Button on Click Method
		 */
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {
				finish();
			}
		});
		/**
		 * BaseActivity Methods
		 * Loading Data from the album query URL
		 */
		thread_task();
		/**
		 * View More Button on Click Method
		 */
		view_more_btn = (Button) footerView.findViewById(R.id.view_more_btn);
		view_more_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {
				// Order matters: page_no is raised before thread_task so the request asks for the
				// next page, and last_item_no is taken before the new albums are appended.
				// mAdapter exists only after the first post_event has run.
				page_no++;
				last_item_no = id.size();
				mAdapter.imageLoader.clearCache();
				thread_task();
			}
		});
	}

	/**
	 * Override for BaseActivity (dispatchTouchEvent)
	 * Passes touch events on to the gesture detector after normal dispatch
	 */
	@Override
	public boolean dispatchTouchEvent (MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// The return value comes from the gesture detector alone; normal dispatch still runs
		// first, but its result is dropped.
		return detector.onTouchEvent(ev);
	}

	/**
	 * Override for BaseActivity (do_in_background)
	 * Loading Data from URL 
	 */
	@Override
	public void do_in_background() {
		// Reset so that a request that yields no parsed response leaves "" behind, which
		// post_event turns into the timeout dialog.
		status_code="";
		try {
			// The query asks for albums of type user for user_id at page page_no. An IOException
			// is only printed, which leaves status_code empty.
			connect_https("https://albums.example/api/albumquery.html?"+
				"type="+"user"+
				"&id="+user_id+
				"&page="+Integer.toString(page_no)+
				"&session_token="+session_token);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Override for BaseActivity (post_event)
	 * After thread method to store data into list and closed loading dialog panel 
	 */
	@Override
	public void post_event() {
		// A fresh adapter is built from all albums held so far, two per row: 5 albums give rows
		// (0,1), (2,3) and (4, none).
		mAdapter = new MyCustomAdapter();
		for(int i=0;i < id.size();i=i+2) {
			// With an odd count, the last row gets null for every second-album field, and getView
			// reads that as an empty second slot.
			if(i+1>=id.size())
			{
				mAdapter.addAlbumsList(id.get(i), null, albums_title.get(i), null, author_name.get(i), null, datetime.get(i), null, thumbnail.get(i), null);
			}
			else
			{
				mAdapter.addAlbumsList(id.get(i), id.get(i+1), albums_title.get(i), albums_title.get(i+1), author_name.get(i), author_name.get(i+1), datetime.get(i), datetime.get(i+1), thumbnail.get(i), thumbnail.get(i+1));
			}
		}
		// The adapter is attached only when albums exist. With none, hasMore is forced to "false",
		// so the footer hides and the equals call below has a value even when no response set one.
		if(author_name.size()>0)
		{
			message_listView.setAdapter(mAdapter);
		}
		else
		{
			hasMore="false";
		}
		if(hasMore.equals("true"))
		{
			footerView.setVisibility(View.VISIBLE);
		}
		else
		{
			footerView.setVisibility(View.GONE);
		}
		// Each row holds two albums, so the row is half the album count: with no earlier items the
		// selection is 0 - 11 = -11.
		message_listView.setSelection(last_item_no/2-offset);
		message_listView.setDivider(null);
		// The loading dialog closes and is_loading clears before any error dialog opens.
		dialog_close();
		is_loading=false;
		// status_code "" means no response was parsed and shows the timeout dialog. "-100" and
		// "-202" open the session failure box, and any other code shows no message here.
		if(status_code.equals("")) {
			LoginFail_Dialog("timeout");
		}
		else if(status_code.equals("-100")||status_code.equals("-202")) {
			SessionFailBox();
		}
	}

	/**
	 * Override for BaseActivity (examineJSONFile)
	 * Adding info into array list 
	 */
	@Override
	public void examineJSONFile(String myjsonstring) {
		BufferedReader reader;
		try {
			// The response is read line by line, and each line is parsed as its own JSON object,
			// so status_code and result end up holding the values from the last line read.
			reader = new BufferedReader(new StringReader(myjsonstring));
			String line;
			while ((line = reader.readLine()) != null) {
					JSONObject obj = new JSONObject(line);
					// getString throws when a key is missing; the catch below absorbs it and ends
					// the parse, keeping any albums already appended.
					status_code = obj.getString("status_code");
					result = obj.getString("result");
					// Only status "0" carries hasMore and the data array; other codes leave the
					// lists unchanged.
					if(status_code.equals("0")) {
						hasMore = obj.getString("hasMore");
						JSONArray ja = obj.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = (JSONObject) ja.get(i);
							//JSON Data Store into variable (ArrayList)
							id.add(jo.getString("id"));
							author_id.add(jo.getString("author_id"));
							author_name.add(jo.getString("author_name"));
							author_image.add(jo.getString("author_image"));
							thumbnail.add(jo.getString("thumbnail"));
							datetime.add(jo.getString("datetime"));
							albums_title.add(jo.getString("title"));
							comments_count.add(jo.getString("comments"));
							Log.v("album","album "+jo.getString("id"));
							Log.v("album","album "+jo.getString("author_id"));
							Log.v("album","album "+jo.getString("author_name"));
							Log.v("album","album "+jo.getString("author_image"));
							Log.v("album","album "+jo.getString("thumbnail"));
							Log.v("album","album "+jo.getString("datetime"));
							Log.v("album","album "+jo.getString("title"));
							Log.v("album","album "+jo.getString("comments"));
						}
					}
				}
		}
		catch (Exception e) {
		}
	}
	/**
	 * Each row is a map of the two albums it shows, keyed ID1/ID2 and IMAGE1_/IMAGE2_ plus NAME,
	 * USER, DATE or PIC. mData and type grow together, one entry per row.
	 */
	private class MyCustomAdapter extends BaseAdapter
	{
		private static final int TYPE_USER_LIST = 0;
		private static final int TYPE_ALBUM_LIST = 1;

		private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
		private ArrayList<Integer> type = new ArrayList<Integer>();
		private LayoutInflater mInflater;
		/**
		 * Public so that the "view more" handler can clear its cache before the next load.
		 */
		public ImageLoader imageLoader;

		public MyCustomAdapter()
		{
			mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			imageLoader =  new ImageLoader(getApplicationContext());
			imageLoader.clearCache();
		}
		
		/**
		 * item_id_1 and the image1_ values fill the row's left album; item_id_2 and the image2_
		 * values fill the right one, which post_event passes as null for an odd last album.
		 */
		public void addAlbumsList(String item_id_1, String item_id_2, String image1_name, String image2_name, String image1_user, String image2_user, String image1_date, String image2_date, String image1_pic, String image2_pic)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ID1", item_id_1);
			map.put("ID2", item_id_2);
			map.put("IMAGE1_NAME", image1_name);
			map.put("IMAGE2_NAME", image2_name);
			map.put("IMAGE1_USER", image1_user);
			map.put("IMAGE2_USER", image2_user);
			map.put("IMAGE1_DATE", image1_date);
			map.put("IMAGE2_DATE", image2_date);
			map.put("IMAGE1_PIC", image1_pic);
			map.put("IMAGE2_PIC", image2_pic);
			mData.add(map);
			type.add(TYPE_USER_LIST);
			// Cache clearing and notifyDataSetChanged run once per added row, so a rebuild of n
			// rows does both n times.
			imageLoader.clearCache();
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// addAlbumsList tags every row TYPE_USER_LIST, and this mapping turns that tag into
			// TYPE_ALBUM_LIST, so each row is drawn with the album layout.
			return type.get(position) == TYPE_USER_LIST ? TYPE_ALBUM_LIST : TYPE_USER_LIST;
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
		public Object getItem(int position){
			return position;
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			// A recycled convertView keeps the ViewHolder set on it when it was first inflated, so
			// the findViewById lookups run once per inflated row.
			int type = getItemViewType(position);
			System.out.println("getView " + position + " " + convertView + " type = " + type);
			ViewHolder holder;
			if (convertView == null){
				holder = new ViewHolder();
				switch (type) {
				case TYPE_USER_LIST:
					convertView = mInflater.inflate(R.layout.user_list, null);
					holder.user_listitem_title = (TextView)convertView.findViewById(R.id.user_listitem_title);
					holder.user_listitem_content = (TextView)convertView.findViewById(R.id.user_listitem_content);
					holder.user_listitem_price = (TextView)convertView.findViewById(R.id.user_listitem_price);
					break;
				case TYPE_ALBUM_LIST:
					convertView = mInflater.inflate(R.layout.album_overview_list, null);
					holder.album1_name = (TextView)convertView.findViewById(R.id.album1_name);
					holder.album2_name = (TextView)convertView.findViewById(R.id.album2_name);
					holder.album1_user = (TextView)convertView.findViewById(R.id.album1_user);
					holder.album2_user = (TextView)convertView.findViewById(R.id.album2_user);
					holder.album1_date = (TextView)convertView.findViewById(R.id.album1_date);
					holder.album2_date = (TextView)convertView.findViewById(R.id.album2_date);
					holder.album1_pic = (ImageView)convertView.findViewById(R.id.album1_pic);
					holder.album2_pic = (ImageView)convertView.findViewById(R.id.album2_pic);
					holder.album2_bg = (ImageView)convertView.findViewById(R.id.album1_bg);
					holder.album2_bg = (ImageView)convertView.findViewById(R.id.album2_bg);
					break;
				}
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			if(mData.get(position)!=null)
			{
				switch(type){
				case TYPE_USER_LIST:
					holder.user_listitem_title.setText((String) mData.get(position).get("TITLE"));
					holder.user_listitem_content.setText((String) mData.get(position).get("CONTENT"));
					holder.user_listitem_price.setText((String) mData.get(position).get("PRICE"));
					break;
				case TYPE_ALBUM_LIST:
					holder.album1_name.setText((String) mData.get(position).get("IMAGE1_NAME"));
					holder.album2_name.setText((String) mData.get(position).get("IMAGE2_NAME"));
					holder.album1_user.setText((String) mData.get(position).get("IMAGE1_USER"));
					holder.album2_user.setText((String) mData.get(position).get("IMAGE2_USER"));
					holder.album1_date.setText((String) mData.get(position).get("IMAGE1_DATE"));
					holder.album2_date.setText((String) mData.get(position).get("IMAGE2_DATE"));
					imageLoader.DisplayImage((String) mData.get(position).get("IMAGE1_PIC"), holder.album1_pic);
					imageLoader.DisplayImage((String) mData.get(position).get("IMAGE2_PIC"), holder.album2_pic);
					// A missing second album (the odd last row) hides the right-hand name, picture
					// and background. The else branch restores them because a recycled row may
					// have been hidden before.
					if(mData.get(position).get("IMAGE2_NAME")==null)
					{
						holder.album2_name.setVisibility(View.GONE);
						holder.album2_pic.setVisibility(View.GONE);
						holder.album2_bg.setVisibility(View.GONE);
					}
					else
					{
						holder.album2_name.setVisibility(View.VISIBLE);
						holder.album2_pic.setVisibility(View.VISIBLE);
						holder.album2_bg.setVisibility(View.VISIBLE);
					}

					// Listeners are replaced on every bind and capture position, so a recycled row
					// opens the album of the row it now shows.
					holder.album1_pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent_main = new Intent(AlbumsList_UserViewInfo.this,AlbumsContent.class);
							intent_main.putExtra("album_id", (String) mData.get(position).get("ID1"));
							// is_user_album tells the album screen whether the listed user is the
							// logged-in one; a null user_id gives false.
							intent_main.putExtra("is_user_album", login_mapping.get("sns_user_id").equals(user_id));
							startActivityForResult(intent_main, 1);
						}
					});
					holder.album2_pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent_main = new Intent(AlbumsList_UserViewInfo.this,AlbumsContent.class);
							// Same as the left picture, but opens ID2, the row's second album.
							intent_main.putExtra("album_id", (String) mData.get(position).get("ID2"));
							intent_main.putExtra("is_user_album", login_mapping.get("sns_user_id").equals(user_id));
							startActivityForResult(intent_main, 1);
						}
					});
					break;
				}
			}
			return convertView;
		}

		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}
	}

	//Layout Holder
	public static class ViewHolder{
		//User list row
		public TextView user_listitem_title;
		public TextView user_listitem_content;
		public TextView user_listitem_price;

		//Album row (two albums per row)
		public TextView album1_name;
		public TextView album2_name;
		public TextView album1_user;
		public TextView album2_user;
		public TextView album1_date;
		public TextView album2_date;
		public ImageView album1_pic;
		public ImageView album2_pic;
		public ImageView album1_bg;
		public ImageView album2_bg;
	}

	@Override
	public void onBackPressed() {
		// Back only finishes this activity, returning to the screen that started it.
		finish();
	}
	
}
