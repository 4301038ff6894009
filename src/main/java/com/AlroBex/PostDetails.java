/*
 * Shows one post, fetched by post_id, with its comments listed beneath it. do_in_background
 * requests the post using the stored session token and saves the post author's picture to a fixed
 * file. examineJSONFile fills the six parallel comment lists and the post_* fields from the reply.
 * post_event reads those lists and fields to build MyCustomAdapter and fill the header, then picks
 * an error dialog from status_code, so it depends on both other steps having run. Tapping a
 * comment's picture opens that comment author's profile.
 */
package com.AlroBex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// Displays a post together with its comments

public class PostDetails extends BaseActivity {	
	
	String result;
	
	
	int last_item_no;
	int page_no = 1, offset = 2;
	
	
	// Server callback
	String status_code = "" ; 
 
	// List View 
	ListView message_listView;	
	
	Button btn1, btn2;

	String session_token;
	String post_id;	
	
	/**
	 * Each comment adds one entry to each of these six lists in the same order, so index i of
	 * every list describes the same comment; post_event relies on this by indexing all of them
	 * with one counter.
	 */
	ArrayList<String> id = new ArrayList<String>();	
	
    ArrayList<String> author_id = new ArrayList<String>();	
	ArrayList<String> author_name = new ArrayList<String>();
	ArrayList<String> author_image = new ArrayList<String>();	
	ArrayList<String> comment = new ArrayList<String>();
	ArrayList<String> comment_datetime = new ArrayList<String>();	
	ArrayList<String> feedback_id = new ArrayList<String>();
	ArrayList<String> feedback_title = new ArrayList<String>();
	ArrayList<String> feedback_image = new ArrayList<String>();
	
	Boolean is_loading = false;
	Boolean is_panel_open = false;
	
	String post_feed_id;	
	String post_title;
	String post_full_content;	
	String post_author_name;		    	
	String post_author_image;
	String post_datetime;
	/**
	 * Holds the reply's comments_count value.
	 */
	String post_views;
	/**
	 * Absolute path of the saved, resized author picture, or null when the download or decode
	 * failed; post_event decodes it into the header picture.
	 */
	String drawable;
	
	/**
	 * Header row shown above the comments, holding the post's author, date, HTML content and
	 * picture.
	 */
	View post_details_header;

	MyCustomAdapter mAdapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.post_details);
	
		// Check pass value between Activity	
		Bundle bul_Extra = getIntent().getExtras();
				
		if(bul_Extra != null){
			post_id = bul_Extra.getString("post_id");
		}		
				
		DatabaseSelect();
		
		session_token = login_mapping.get("session_token");
		menu_create();
		
		TextView title = (TextView) findViewById(R.id.title);			
		title.setText(R.string.post_detail);
		
		message_listView = (ListView) findViewById(R.id.cs_list);
		
		LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);		
		// Inflated without a parent so ListView can attach it; it is added before any adapter is
		// set, which older ListView versions require.
		post_details_header = inflater1.inflate(R.layout.post_details_header, null, false);		
		message_listView.addHeaderView(post_details_header);
		
		
		menu_create();
		thread_task();
		
		
		TextView comment_txt = (TextView) findViewById(R.id.comment_txt);
		comment_txt.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v) {				
				Intent intent_main = new Intent(PostDetails.this, ReplyPost.class);								
				intent_main.putExtra("post_id",post_id);
				startActivityForResult(intent_main,1);							
			}
		});
		
		// Looks up the button in the activity layout and hides it; this local does not assign the
		// btn2 field.
		final Button btn2 = (Button) findViewById(R.id.header_view_btn);
		btn2.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches still reach the views through normal dispatch, but the value returned is the
		// detector's result, not the views'.
		super.dispatchTouchEvent(event);
		return detector.onTouchEvent(event);
	}

	@Override
	public void do_in_background() {
		try {

			// post_id and session_token are joined into the query unencoded; if no extras arrived,
			// post_id is null and the text null is sent. The image call below reads
			// post_author_image, which examineJSONFile sets, so the reply must be parsed by then;
			// on any failure drawable ends up null.
			connect_https("https://api.service.example/api/postDetails.html?id="+post_id+"&session_token="+session_token);
			drawable = loadImageFromWebOperations(post_author_image, "/data/data/com.AlroBex/post_image.png");

		} catch (IOException e) {

			e.printStackTrace();
		}		
	}

	@Override
	public void post_event() {

		// A fresh adapter is built each time, so its rows come only from the lists as they stand
		// now.
		mAdapter = new MyCustomAdapter();

		// Loops on author_name's size and indexes the other lists with the same i; author_name
		// becomes USER, comment becomes CONTENT and author_image becomes PIC.
		for (int i = 0; i < author_name.size(); i++) {
			// Add each comment as a row
			mAdapter.addPostList(id.get(i), 
					author_id.get(i), 
					author_name.get(i),
					comment.get(i),
					author_image.get(i),
					comment_datetime.get(i));

		}			

		// In the no-comment branch no adapter is set, so the list shows this view instead of rows.
		message_listView.setEmptyView(findViewById(R.id.empty_view));

		if(author_name.size() > 0){


			TextView user_name = (TextView) post_details_header.findViewById(R.id.user_name);
			user_name.setText(post_author_name); 					 	

			TextView user_create_date = (TextView) post_details_header.findViewById(R.id.user_create_date);
			user_create_date.setText(post_datetime);

			WebView user_comment = (WebView) post_details_header.findViewById(R.id.user_comment);		
			user_comment.loadDataWithBaseURL(null, post_full_content, "text/html", "utf-8", null);  

			ImageView user_pic = (ImageView) post_details_header.findViewById(R.id.user_pic);			
			Bitmap myBitmap = BitmapFactory.decodeFile(drawable);

			user_pic.setImageBitmap(myBitmap);			

			message_listView.setAdapter(mAdapter);

		}
		else{

			// No adapter is set in this branch, so the header row is never shown; the same ids are
			// looked up in the activity layout instead, which must contain them.
			TextView user_name = (TextView) findViewById(R.id.user_name);
			user_name.setText(post_author_name); 					 	

			TextView user_create_date = (TextView) findViewById(R.id.user_create_date);
			user_create_date.setText(post_datetime);

			WebView user_comment = (WebView) findViewById(R.id.user_comment);			
			user_comment.loadDataWithBaseURL(null, post_full_content, "text/html", "utf-8", null);  

			ImageView user_pic = (ImageView) findViewById(R.id.user_pic);			
			Bitmap myBitmap = BitmapFactory.decodeFile(drawable);

			user_pic.setImageBitmap(myBitmap);

		} 

		dialog_close();


		// status_code stays empty when no reply line parsed, and is reset to empty when a reply
		// with status 0 failed partway; both show the timeout dialog. Each listed code picks one
		// dialog, while 0 or any unlisted code shows none.
		if(status_code.equals("")){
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

	@Override
	public void examineJSONFile(String response) {	

		try {



			// Each line of the reply is parsed as its own JSON object; with several lines the
			// lists keep growing and status_code keeps the last line's value.
			BufferedReader in = new BufferedReader(new StringReader(response));
			while(true){

				String line = in.readLine();
				if((line == null))
					break;	

				JSONObject jsonObject = new JSONObject(line);  			

				// status_code is stored before data and post are read, so it keeps its value when
				// the lines below throw.
				status_code = jsonObject.getString("status_code");				
				result = jsonObject.getString("result");		


				// data.post is required even when status_code is not 0; a reply without it throws
				// and ends parsing, but the non-zero status_code still selects the dialog.
				JSONObject data = jsonObject.getJSONObject("data");
				JSONObject post = data.getJSONObject("post");


				if(status_code.equals("0")){

					JSONArray ja_comment  = data.getJSONArray("comments");		

					for(int i=0 ; i < ja_comment.length(); i++){												

						JSONObject jo = (JSONObject) ja_comment.get(i);

						// All values are read before any is added, so a comment lacking one adds to no list
						String comment_author_id = jo.getString("author_id");
						String comment_author_name = jo.getString("author_name");
						String comment_author_image = jo.getString("author_image");
						String comment_text = jo.getString("comment");
						String comment_date = jo.getString("comment_datetime");

						// id receives the author id as well, so each row's ID and AUTHOR_ID hold
						// the same value.
						id.add(comment_author_id);
						author_id.add(comment_author_id);
						author_name.add(comment_author_name);
						author_image.add(comment_author_image);
						comment.add(comment_text);
						comment_datetime.add(comment_date);						

						Log.v("post_data", "post_data "+ "a1 "+jo.getString("author_id"));
						Log.v("post_data", "post_data "+ "a2 "+jo.getString("author_name"));
						Log.v("post_data", "post_data "+ "a3 "+jo.getString("author_image"));
						Log.v("post_data", "post_data "+ "a4 "+jo.getString("comment"));
						Log.v("post_data", "post_data "+ "a5 "+jo.getString("comment_datetime"));
					}

					// Post fields are read after the comments, so if one is missing the comments
					// already added stay in the lists. post_id is replaced here by the reply's id,
					// and the reply screen later receives that value.
					post_id = post.getString("id");
					post_datetime = post.getString("post_datetime");				
					post_author_name = post.getString("author_name");
					post_author_image = post.getString("author_image");
					post_full_content = post.getString("post_content");				
					post_views = post.getString("comments_count");

					Log.v("post_data", "post_data "+ "b1 "+post.getString("id"));
					Log.v("post_data", "post_data "+ "b2 "+post.getString("post_datetime"));
					Log.v("post_data", "post_data "+ "b3 "+post.getString("author_name"));
					Log.v("post_data", "post_data "+ "b4 "+post.getString("author_image"));
					Log.v("post_data", "post_data "+ "b5 "+post.getString("post_content"));
					Log.v("post_data", "post_data "+ "b6 "+post.getString("comments_count"));

				}
			}
		} catch (Exception e) {
			// a reply lacking a field or not parsing: show the error, not a part-read post as success
			if (status_code.equals("0")) {
				status_code = "";
			}
		}

	}	

	/**
	 * Downloads an image and scales it to fit inside 800 by 800, keeping its aspect ratio. It
	 * saves the result as JPEG at quality 100 to new_file_path, replacing any file there, and
	 * returns that file's absolute path. It returns null when the data does not decode or an IO
	 * error occurs. It blocks on network and file access, so it must run off the main thread.
	 */
	public static String loadImageFromWebOperations(String url, String new_file_path) {
		float MAX_IMAGE_SIZE = 800;
		try {						
			InputStream is = (InputStream) new URL(url).getContent();

			Bitmap realImage = BitmapFactory.decodeStream(is);
			is.close();
			// decodeStream returns null for data it cannot decode; returning here keeps the size
			// math below from using a null bitmap.
			if (realImage == null)
				return null;
			// The smaller ratio makes the longer side 800 and can scale down or up: 1600x1200
			// gives min(0.5, 0.667)=0.5, so 800x600; 400x200 gives min(2, 4)=2, so 800x400.
			float ratio = Math.min(MAX_IMAGE_SIZE / realImage.getWidth(), MAX_IMAGE_SIZE / realImage.getHeight());
			int width = Math.round(ratio * realImage.getWidth());
			int height = Math.round(ratio * realImage.getHeight());

			Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			File imageFile = new File(new_file_path);
			FileOutputStream fo = new FileOutputStream(imageFile);		  
			fo.write(bytes.toByteArray());	    
			fo.close();

			return imageFile.getAbsolutePath();       

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}



	@Override
	public void onBackPressed(){			
		finish();
	}

	/**
	 * Holds one map per comment row plus a parallel list of row types; rows are added through
	 * addPostList, and each add notifies the list.
	 */
	private class MyCustomAdapter  extends BaseAdapter{

		private static final int TYPE_USER_LIST = 0;
		private static final int TYPE_POLL_LIST = 1;		

		private LayoutInflater mInflater;
		private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
		private ArrayList<Integer> type = new ArrayList<Integer>();

		public ImageLoader imageLoader;	
		
		public MyCustomAdapter() {

			mInflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());

			imageLoader.clearCache();
			
		}

		/**
		 * Values are stored under ID, AUTHOR_ID, USER, CONTENT, PIC and DATE, the keys getView
		 * reads for comment rows; TITLE and PRICE are never stored here.
		 */
		public void addPostList(String item_id, String author_id, String item, String item_content, String pic, String date) {

			Map<String,Object> map = new HashMap<String, Object>();

			map.put("ID", item_id);
			map.put("AUTHOR_ID", author_id);
			map.put("USER", item);	

			map.put("CONTENT", item_content);
			map.put("PIC", pic);
			map.put("DATE", date);									

			mData.add(map);
			type.add(TYPE_USER_LIST);

			imageLoader.clearCache();
			
			notifyDataSetChanged();
		}

		/**
		 * Inverts the stored constant: TYPE_USER_LIST (0) yields 1 and anything else yields 0.
		 * Every row added through addPostList is TYPE_USER_LIST, so each returns 1 and uses the
		 * comment layout.
		 */
		@Override
		public int getItemViewType(int position) {

			int type_t = 0;
			if (type.get(position)==TYPE_USER_LIST){
				type_t = 1;	
			}
			else{
				type_t = 0;
			}
			return type_t;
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

		/**
		 * Reuses convertView when given, taking its ViewHolder from the tag; a view is inflated
		 * only when convertView is null, and which holder fields are set depends on the view type.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {		

			final int type = getItemViewType(position);

			System.out.println("getView " + position + " " + convertView + " type = " + type);


			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case 0:
					convertView = mInflater.inflate(R.layout.user_list, null);				
					holder.user_listitem_title= (TextView)  convertView.findViewById(R.id.user_listitem_title); 					 	
					holder.user_listitem_content= (TextView)  convertView.findViewById(R.id.user_listitem_content);
					holder.user_listitem_price= (TextView)  convertView.findViewById(R.id.user_listitem_price);	
					break;

				case 1:
					convertView = mInflater.inflate(R.layout.comment_list, null);				
					holder.note_listitem_user = (TextView) convertView.findViewById(R.id.user_name);					
					holder.note_listitem_content = (WebView) convertView.findViewById(R.id.user_comment);			
					holder.note_listitem_date = (TextView) convertView.findViewById(R.id.user_create_date);		
					holder.note_listitem_pic = (ImageView) convertView.findViewById(R.id.user_pic);
					break;
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}		


			if (mData.get(position)!=null){
				switch (type) {
				case 0:
					holder.user_listitem_title.setText((String)mData.get(position).get("TITLE")); 										
					holder.user_listitem_content.setText((String)mData.get(position).get("CONTENT"));	
					holder.user_listitem_price.setText((String)mData.get(position).get("PRICE"));	
					break;

				case 1:											  
					holder.note_listitem_user.setText((String)mData.get(position).get("USER"));				
					// Colour and HTML are reapplied on every bind so a reused view shows the
					// current row rather than its previous one.
					holder.note_listitem_content.setBackgroundColor(Color.parseColor("#EFFBFB"));
					holder.note_listitem_content.loadDataWithBaseURL(null, (String)mData.get(position).get("CONTENT"), "text/html", "utf-8", null);  
					imageLoader.DisplayImage((String)mData.get(position).get("PIC"), holder.note_listitem_pic);

					// A new listener is set on each bind, capturing this call's position, so a
					// recycled picture opens the profile of the author now shown, taken from
					// AUTHOR_ID.
					holder.note_listitem_pic.setOnClickListener(new View.OnClickListener() {							
						public void onClick(View v) {

							Intent intent1 = new Intent(PostDetails.this, UserViewInfo.class);	
							intent1.putExtra("id", (String)mData.get(position).get("AUTHOR_ID"));
							startActivityForResult(intent1, 1);	
						}
					});

					holder.note_listitem_date.setText((String)mData.get(position).get("DATE"));						
					break; 	
				}
			}

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Empty means no comment rows were added; the header does not count.
		 */
		public boolean isEmpty() {
			return (mData.size() == 0);
		}	
	}

	/**
	 * Keeps the child views found once per inflated row so rebinding skips findViewById; comment
	 * rows set only the note_* fields, and type 0 rows set only the user_listitem_* fields.
	 */
	public static class ViewHolder {		
		public WebView note_listitem_content;		
		public TextView note_listitem_user;
		public TextView note_listitem_date;
		public ImageView note_listitem_pic;
		public TextView user_listitem_title;
		public TextView user_listitem_content;
		public TextView user_listitem_price;
	}

}
