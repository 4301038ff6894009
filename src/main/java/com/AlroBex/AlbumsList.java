/*
 * Loads albums from a web API and shows them two to a row in a ListView, with three modes: all
 * albums, friends' albums and the user's own albums. A mode button sets type, resets paging and
 * empties the eight parallel lists, then calls thread_task. do_in_background builds the query from
 * type, page_no and the login values. examineJSONFile appends each album's fields at one shared
 * index across the lists, and post_event pairs them into rows of a new MyCustomAdapter. page_no,
 * last_item_no, hasMore, status_code and is_loading carry state between these steps.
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

public class AlbumsList extends BaseActivity
{
	ListView message_listView;
	/**
	 * Query mode: "listall", "friends" or "user", set by the mode buttons. It starts as "friends"
	 * to match the title set in onCreate.
	 */
	String type = "friends";
	String session_token;
	String user_id;
	/**
	 * One-based page number sent as the page parameter. It is reset to 1 on each mode change and
	 * incremented by the view-more footer.
	 */
	int page_no = 1;
	/**
	 * Number of rows subtracted from the row count when post_event restores the scroll position
	 * after a page load.
	 */
	int offset = 11;
	/**
	 * True from a mode click until post_event finishes. Mode clicks that arrive while it is true
	 * are ignored.
	 */
	Boolean is_loading = false;
	View footerView;
	Button view_more_btn;
	/**
	 * Album count from before the latest view-more load, used by post_event to scroll back near
	 * the previous end of the list.
	 */
	int last_item_no;
	Button all_albums_btn;
	Button friends_albums_btn;
	Button my_album_btn;
	ImageView popover_bg;
	TextView title;
	Button btn1;
	Button btn2;
	/**
	 * Whether the mode popover is showing. The header button flips it after each toggle.
	 */
	Boolean is_panel_open = false;
	MyCustomAdapter mAdapter;

	/**
	 * Empty string means no response was parsed for the current request. do_in_background resets
	 * it before each request.
	 */
	String status_code = "";
	String result;
	/**
	 * The server's "true"/"false" string that decides whether the view-more footer is shown.
	 * post_event forces it to "false" when no albums came back.
	 */
	String hasMore;
	/**
	 * Parallel lists in which index i of every list describes the same album. post_event reads
	 * them all by the same index, so they must grow and be cleared together.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> author_id = new ArrayList<String>();
	ArrayList<String> author_name = new ArrayList<String>();
	ArrayList<String> author_image = new ArrayList<String>();
	ArrayList<String> thumbnail = new ArrayList<String>();
	ArrayList<String> datetime = new ArrayList<String>();
	ArrayList<String> albums_title = new ArrayList<String>();
	ArrayList<String> comments_count = new ArrayList<String>();
	List<Map<String, Object>> contents;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_folder);
		// login_mapping is read only after DatabaseSelect. The session token and user id taken
		// from it go into every album request.
		DatabaseSelect();
		session_token = login_mapping.get("session_token");
		user_id = login_mapping.get("sns_user_id");
		menu_create();
		
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.friends_album);
		
		popover_bg = (ImageView) findViewById(R.id.popover_bg);
		all_albums_btn = (Button) findViewById(R.id.all_albums_btn);
		friends_albums_btn = (Button) findViewById(R.id.friends_albums_btn);
		my_album_btn = (Button) findViewById(R.id.my_album_btn);
		
		all_albums_btn.setOnClickListener(all_albums_btn_onClick);
		friends_albums_btn.setOnClickListener(friends_albums_btn_onClick);
		my_album_btn.setOnClickListener(my_album_btn_onClick);
		
		message_listView = (ListView) findViewById(R.id.cs_list);

		contents = new ArrayList<Map<String, Object>>();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.post_feed_footer, null, false);
		// The footer is added before any adapter is set, since older Android versions only allow
		// addFooterView before setAdapter.
		message_listView.addFooterView(footerView);
		view_more_btn = (Button) footerView.findViewById(R.id.view_more_btn);

		view_more_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View button)
			{
				// The lists are not cleared here, so the next page is appended to what is already
				// shown. last_item_no keeps the pre-load count for the scroll restore. mAdapter
				// must already exist, which holds only after post_event has run once.
				page_no++;
				last_item_no = id.size();
				mAdapter.imageLoader.clearCache();
				thread_task();
			}
		});

		// The first load uses the default "friends" mode and page 1.
		thread_task();
		
		Button header_view_btn = (Button)findViewById(R.id.header_view_btn);
		header_view_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View button)
			{
				// Opens or closes the popover holding the three mode buttons, then records the new
				// state.
				if(!is_panel_open){
					panel_visible();
				}
				else{
					panel_invisible();
				}
				is_panel_open = !is_panel_open;
			}
		});

		view_more_btn = (Button) footerView.findViewById(R.id.view_more_btn);
		// A view keeps only its latest click listener, so this listener is the one that runs for
		// view-more clicks.
		view_more_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View button)
			{
				page_no++;
				last_item_no = id.size();
				mAdapter.imageLoader.clearCache();
				thread_task();
			}
		});

		final Button add_icon_btn = (Button)findViewById(R.id.add_icon_btn);
		add_icon_btn.setVisibility(View.VISIBLE);
		// Opens CreateAlbum with request code 1.
		add_icon_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View button)
			{
				Intent intent_main = new Intent(AlbumsList.this, CreateAlbum.class);
				startActivityForResult(intent_main, 1);
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The event still goes through normal dispatch so the views receive it, but the value
		// returned to the system comes from detector.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	/**
	 * Each mode listener follows the same order: skip if a load is running, go back to page 1, set
	 * type and title, empty the lists, then load.
	 */
	private OnClickListener all_albums_btn_onClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(!is_loading){
				is_loading = true;
				page_no = 1;
				type = "listall";
				
				title.setText(R.string.all_albums);
				clear_list();
				thread_task();
			}				
		}
	};
	
	private OnClickListener friends_albums_btn_onClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(!is_loading){
				is_loading = true;
				page_no = 1;
				type = "friends";
				
				title.setText(R.string.friends_album);
				clear_list();
				thread_task();
			}				
		}
	};

	private OnClickListener my_album_btn_onClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(!is_loading){
				is_loading = true;
				page_no = 1;
				// The "user" type makes do_in_background query by the user's own id instead of
				// sending type and request_id.
				type = "user";
				
				title.setText(R.string.my_album);
				clear_list();
				thread_task();
			}				
		}
	};
	
	private void panel_visible()
	{
		popover_bg.setVisibility(View.VISIBLE);
		all_albums_btn.setVisibility(View.VISIBLE);
		friends_albums_btn.setVisibility(View.VISIBLE);
		my_album_btn.setVisibility(View.VISIBLE);
	}

	private void panel_invisible()
	{
		// GONE removes the popover and its buttons from layout, so they take no space while
		// hidden.
		popover_bg.setVisibility(View.GONE);
		all_albums_btn.setVisibility(View.GONE);
		friends_albums_btn.setVisibility(View.GONE);
		my_album_btn.setVisibility(View.GONE);
	}
	
	/**
	 * Empties all eight lists together so indexes stay aligned, and drops cached images. It
	 * dereferences mAdapter, so it needs an adapter built by an earlier post_event.
	 */
	private void clear_list()
	{
		id.clear();
		author_id.clear();
		author_name.clear();
		author_image.clear();
		thumbnail.clear();
		datetime.clear();
		albums_title.clear();
		comments_count.clear();
		mAdapter.imageLoader.clearCache();
	}
	
	public void do_in_background()
	{
		// Cleared first so that a request producing no parsed response shows up in post_event as
		// an empty status_code, which raises the timeout dialog.
		status_code = "";
		try
		{
			// "listall" and "friends" send their type with page, session token and request_id. Any
			// other type, which in practice is only "user", asks for the albums whose id is
			// user_id.
			if(type.contains("listall") || type.contains("friends")){
				connect_https("https://service.example/api/albumquery.html?type="
					+ type + "&page=" + Integer.toString(page_no)
					+ "&session_token=" + session_token + "&request_id=" + user_id);
				
			}else{
				connect_https("https://service.example/api/albumquery.html?type=user"
					+ "&id=" + user_id + "&page=" + Integer.toString(page_no)
					+ "&session_token=" + session_token);
			}
		}
		catch(IOException e)
		{
			// An IOException is only printed, so status_code stays empty and post_event reports a
			// timeout.
			e.printStackTrace();
		}
	}

	public void post_event()
	{
		// A fresh adapter is built from every album accumulated so far, so after a view-more load
		// the earlier pages are rendered again along with the new one.
		mAdapter = new MyCustomAdapter();
		
		// Each row shows two albums side by side
		for(int i=0; i < id.size(); i+=2){
			// With an odd count the last album gets a row of its own whose second half is null.
			// For example, 5 albums give i = 0, 2, 4, and at i = 4, 5 >= 5, so there are 3 rows
			// and the last has one album.
			if( (i + 1) >= id.size() )
				mAdapter.addAlbumsList(
					id.get(i), null, albums_title.get(i), null,
					author_id.get(i), null, author_name.get(i), null,
					datetime.get(i), null,
					thumbnail.get(i), null);
			else{
				mAdapter.addAlbumsList(
					id.get(i), id.get(i+1), albums_title.get(i), albums_title.get(i+1),
					author_id.get(i), author_id.get(i+1), author_name.get(i), author_name.get(i+1),
					datetime.get(i), datetime.get(i+1),
					thumbnail.get(i), thumbnail.get(i+1));
			}
		}
		
		// An empty result counts as "no more pages", so the footer is hidden, the list emptied and
		// the no-friend dialog shown.
		if(author_name.size() > 0)message_listView.setAdapter(mAdapter);
		else{
			message_listView.setAdapter(null);
			hasMore = "false";
			No_Friend_Dialog();
		}

		// The popover is hidden after every load, including one started from a mode button inside
		// it.
		panel_invisible();
		if(hasMore.equals("true"))footerView.setVisibility(View.VISIBLE);
		else footerView.setVisibility(View.GONE);

		// last_item_no is the album count before this page loaded, two to a row. For example, with
		// 40 albums (20 rows) already shown, the selection moves to 20 - 11 = 9.
		message_listView.setSelection(last_item_no / 2 - offset);
		message_listView.setDivider(null);

		// Clearing is_loading here lets the mode buttons start another load.
		dialog_close();
		is_loading = false;
				
		// An empty code means nothing was parsed and shows the timeout dialog. The two negative
		// codes open SessionFailBox. Any other code shows no dialog.
		if(status_code.equals(""))LoginFail_Dialog("timeout");
		else if(status_code.equals("-100") || status_code.equals("-202"))SessionFailBox();
	}
	
	/**
	 * Parses each line of the response as its own JSON object. status_code and result are
	 * overwritten per line, so the last line decides them. Albums are appended only from lines
	 * whose status_code is "0". Any exception, such as malformed JSON or a missing key, silently
	 * ends parsing and keeps whatever was already appended.
	 */
	public void examineJSONFile(String response)
	{
		try
		{
			BufferedReader in = new BufferedReader(new StringReader(response));
			String line;

			while((line = in.readLine()) != null)
			{
				JSONObject jsonObject = new JSONObject(line);
				status_code = jsonObject.getString("status_code");
				result = jsonObject.getString("result");
				
				if(status_code.equals("0"))
				{
					// hasMore is read only on success, so after a failed request it keeps its
					// earlier value.
					hasMore = jsonObject.getString("hasMore");
					JSONArray ja = jsonObject.getJSONArray("data");

					for( int i = 0; i < ja.length(); i++ )
					{
						JSONObject jo = (JSONObject)ja.get(i);
						
						// All eight fields of an album are added in one pass so that each album
						// has the same index in every list.
						id.add(jo.getString("id"));
						author_id.add(jo.getString("author_id"));
						author_name.add(jo.getString("author_name"));
						author_image.add(jo.getString("author_image"));
						thumbnail.add(jo.getString("thumbnail"));
						datetime.add(jo.getString("datetime"));
						albums_title.add(jo.getString("title"));
						comments_count.add(jo.getString("comments"));
						
						Log.v("album","album "+ jo.getString("id"));
						Log.v("album","album "+ jo.getString("author_id"));
						Log.v("album","album "+ jo.getString("author_name"));
						Log.v("album","album "+ jo.getString("author_image"));
						Log.v("album","album "+ jo.getString("thumbnail"));
						Log.v("album","album "+ jo.getString("datetime"));
						Log.v("album","album "+ jo.getString("title"));
						Log.v("album","album "+ jo.getString("comments"));
					}
				}
			}			
		}
		catch(Exception e){}
	}
	
	/**
	 * Caches a row's child views on the row's tag, so recycled rows skip findViewById. The
	 * user_listitem fields belong to the user_list layout and the album fields to the two-album
	 * layout.
	 */
	public static class ViewHolder
	{
		public TextView user_listitem_title;
		public TextView user_listitem_content;
		public TextView user_listitem_price;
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

	/**
	 * Holds one map per row describing two albums, with keys ending in 1 and 2. The second album's
	 * values may be null for the trailing half-row.
	 */
	private class MyCustomAdapter extends BaseAdapter
	{
		private static final int TYPE_USER_LIST = 0;
		private static final int TYPE_ALBUM_LIST = 1;
		private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
		private ArrayList<Integer> type = new ArrayList<Integer>();
		private LayoutInflater mInflater;
		public ImageLoader imageLoader;

		public MyCustomAdapter()
		{
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each adapter gets its own ImageLoader with an emptied cache. Because post_event
			// builds a new adapter on every load, the loader is replaced each time.
			imageLoader = new ImageLoader(getApplicationContext());
			imageLoader.clearCache();
		}

		/**
		 * Arguments come in first/second pairs: id, title, author id, author name, date and
		 * thumbnail URL.
		 */
		public void addAlbumsList(String item_id_1, String item_id_2, String image1_name, String image2_name,
			String user1, String user2, String image1_user, String image2_user, String image1_date, String image2_date,
			String image1_pic, String image2_pic)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ID1", item_id_1);
			map.put("ID2", item_id_2);
			map.put("IMAGE1_NAME", image1_name);
			map.put("IMAGE2_NAME", image2_name);
			map.put("USER_ID1", user1);
			map.put("USER_ID2", user2);
			map.put("IMAGE1_USER", image1_user);
			map.put("IMAGE2_USER", image2_user);
			map.put("IMAGE1_DATE", image1_date);
			map.put("IMAGE2_DATE", image2_date);
			map.put("IMAGE1_PIC", image1_pic);
			map.put("IMAGE2_PIC", image2_pic);
			
			mData.add(map);
			// Every row is tagged TYPE_USER_LIST here, and getItemViewType inverts that tag.
			type.add(TYPE_USER_LIST);
			
			imageLoader.clearCache();
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position)
		{
			// A stored 0 maps to view type 1, TYPE_ALBUM_LIST. Since addAlbumsList stores 0 for
			// every row, every row is drawn with album_overview_list.
			return (type.get(position) == 0) ? 1 : 0;
		}

		@Override
		public int getViewTypeCount()
		{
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
			// Returns the position itself, not the row's map.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			int type = getItemViewType(position);
			System.out.println("getView " + position + " " + convertView + " type = " + type);
			
			// A new row is inflated and its views are cached by view type. Recycled rows reuse the
			// holder from their tag, so a recycled view must have the same type as the position it
			// is reused for.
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
					case TYPE_ALBUM_LIST:
						convertView = mInflater.inflate(R.layout.album_overview_list, null);
						holder.album1_name = (TextView) convertView.findViewById(R.id.album1_name);
						holder.album2_name = (TextView) convertView.findViewById(R.id.album2_name);
						holder.album1_user = (TextView) convertView.findViewById(R.id.album1_user);
						holder.album2_user = (TextView) convertView.findViewById(R.id.album2_user);
						holder.album1_date = (TextView) convertView.findViewById(R.id.album1_date);
						holder.album2_date = (TextView) convertView.findViewById(R.id.album2_date);
						holder.album1_pic = (ImageView) convertView.findViewById(R.id.album1_pic);
						holder.album2_pic = (ImageView) convertView.findViewById(R.id.album2_pic);
						holder.album2_bg = (ImageView) convertView.findViewById(R.id.album1_bg);
						holder.album2_bg = (ImageView) convertView.findViewById(R.id.album2_bg);
						break;
				}
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			if(mData.get(position) != null)
			{
				switch (type)
				{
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
						// imageLoader receives the thumbnail URL and the target ImageView for each
						// album.
						imageLoader.DisplayImage((String) mData.get(position).get("IMAGE1_PIC"), holder.album1_pic);
						imageLoader.DisplayImage((String) mData.get(position).get("IMAGE2_PIC"), holder.album2_pic);
						
						// IMAGE2_NAME is null only for the trailing single-album row. The else
						// branch restores visibility because a recycled row may have been hidden
						// earlier.
						if(mData.get(position).get("IMAGE2_NAME") == null){
							holder.album2_name.setVisibility(View.GONE);
							holder.album2_pic.setVisibility(View.GONE);
							holder.album2_bg.setVisibility(View.GONE);
						}
						else{
							holder.album2_name.setVisibility(View.VISIBLE);
							holder.album2_pic.setVisibility(View.VISIBLE);
							holder.album2_bg.setVisibility(View.VISIBLE);
						}
						
						// The listener captures this row's final position. It opens AlbumsContent
						// for the first album and sets is_user_album to true only when that
						// album's author id equals the signed-in user_id.
						holder.album1_pic.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent intent_main = new Intent(AlbumsList.this, AlbumsContent.class);
								intent_main.putExtra("album_id", (String)mData.get(position).get("ID1"));
								
								if(user_id.equals((String)mData.get(position).get("USER_ID1"))){
									intent_main.putExtra("is_user_album", true);
								}
								else{
									intent_main.putExtra("is_user_album", false);
								}
								startActivityForResult(intent_main, 1);
							}
						});
						
						// Does the same for the second album, which is only clickable when it is
						// visible.
						holder.album2_pic.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent intent_main = new Intent(AlbumsList.this, AlbumsContent.class);
								intent_main.putExtra("album_id", (String)mData.get(position).get("ID2"));
								
								if(user_id.equals((String)mData.get(position).get("USER_ID2"))){
									intent_main.putExtra("is_user_album", true);
								}
								else{
									intent_main.putExtra("is_user_album", false);
								}
								startActivityForResult(intent_main, 1);
							}
						});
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
