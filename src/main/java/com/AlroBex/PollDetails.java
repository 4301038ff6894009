/*
 * Shows one poll with its options as bar-chart rows and its comments, and lets the user vote on
 * it. onCreate reads the poll id and session token, adds a summary header to the list and starts
 * thread_task. do_in_background requests the poll and caches the author image, examineJSONFile
 * fills the parallel option and comment lists, and post_event copies those lists into
 * MyCustomAdapter in a fixed order: options, one vote-button row, then comments. The adapter's
 * checkbox states drive the vote button, and PostJson sends the checked option ids, with PollBox
 * and PostAction reporting the result.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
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

public class PollDetails  extends BaseActivity {

	/**
	 * Inflated once in onCreate and added as the list header; post_event later finds the summary
	 * views inside it, so it must exist before post_event runs.
	 */
	View poll_details_header;
	ListView message_listView;
	List<Map<String, Object>> contents;

	MyCustomAdapter mAdapter;
	

	String type = "all";
	String subject ;
	String expiration;
	String author_name;
	String author_image;
	String votes_count;
	String poll_datetime;
	
	int page_no = 1;
	int last_item_no;
	int offset = 2;
	
	Boolean is_loading = false;
	Boolean is_panel_open = false;

	Button btn1;
	Button btn2;
	
	String session_token;
	String post_id;
	/**
	 * Starts empty and is only replaced when examineJSONFile parses a response line, so post_event
	 * treats an empty value as no answer and shows the timeout dialog.
	 */
	String status_code="";
	String result;
	
	String author_id;
	
	/**
	 * Kept as a string from the response and parsed into the adapter's max_limit when the adapter
	 * is built; the default "0" would allow no selections at all.
	 */
	String max_choice = "0";
	
	String is_vote_expired;
	String is_allow_to_vote;
	String drawable;
	/**
	 * Set only by PollBox("success") and read by PostAction to decide whether closing the dialog
	 * reopens the poll.
	 */
	Boolean is_success = false;
	

	/**
	 * Parallel lists, one entry per poll option in response order: index i in each list describes
	 * the same option, and PostJson relies on that index matching the adapter's is_checked index.
	 */
	ArrayList<String> option_id = new ArrayList<String>();
	ArrayList<String> option_title = new ArrayList<String>();
	ArrayList<String> option_votes_count = new ArrayList<String>();
	ArrayList<String> option_percentage = new ArrayList<String>();
	
	/**
	 * Parallel lists, one entry per comment; post_event walks them by the size of
	 * comment_author_name, so all six must be filled together.
	 */
	ArrayList<String> comment_id = new ArrayList<String>();
	ArrayList<String> comment_author_id = new ArrayList<String>();
	ArrayList<String> comment_author_name = new ArrayList<String>();
	ArrayList<String> comment_author_image = new ArrayList<String>();
	ArrayList<String> comment_content = new ArrayList<String>();
	ArrayList<String> comment_datetime = new ArrayList<String>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.poll_details);
		
		// The poll id comes only from the "post_id" extra; without extras post_id stays null and
		// goes into the request as is.
		Bundle bul_Extra = getIntent().getExtras(); 
		if(bul_Extra !=null)
		{
			post_id = bul_Extra.getString("post_id");
		}

		// DatabaseSelect must run before the next line because session_token is read from
		// login_mapping.
		DatabaseSelect();
		session_token = login_mapping.get("session_token");
		
		inner_menu_create();
		
		((TextView)findViewById(R.id.title)).setText(R.string.poll_detail);
		
		
		message_listView = (ListView)findViewById(R.id.cs_list);
		contents = new ArrayList<Map<String, Object>>();
		
		// list header with the poll summary
		LayoutInflater mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		poll_details_header = mInflater.inflate(R.layout.poll_details_header, null,false);
		// The header is added before any adapter is set, so the adapter positions used by
		// MyCustomAdapter start after it and do not count the header.
		message_listView.addHeaderView(poll_details_header);


		menu_create();
		
		// Started before the click listener is wired, so results can arrive while the rest of
		// onCreate finishes; every view used by post_event is already in place by now.
		thread_task();
	
		
		TextView comment_txt = (TextView) findViewById(R.id.comment_txt);
		comment_txt.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View view){

				// Request code 1 is shared with the avatar click in the adapter.
				Intent intent_main = new Intent(PollDetails.this, ReplyPoll.class);
	        	intent_main.putExtra("post_id",post_id);
	        	startActivityForResult(intent_main, 1);
			}
		});
		
		Button header_view_btn = (Button) findViewById(R.id.header_view_btn);
		header_view_btn.setVisibility(View.GONE);
		

	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // The event still goes to the view hierarchy, but the value reported back is whatever
	    // detector returns, not the views' result.
	    super.dispatchTouchEvent(ev);
	    return detector.onTouchEvent(ev);
	}

	
	@Override
	public void do_in_background() {
		try {
			
			// Builds the query from post_id and session_token; the parsed fields and lists used by
			// post_event are filled from this response by examineJSONFile.
			connect_https("https://service.example/api/pollDetails.html?&poll_id="+ post_id + "&session_token=" + session_token); 
			
			// Stores the scaled author image at a fixed path and keeps that path, or null when
			// loading failed, for post_event to decode.
			drawable = 
                    loadImageFromWebOperations( 
                              author_image, "/data/data/com.AlroBex/poll_image.png"); 
			
			
		} catch (IOException e) {
            e.printStackTrace();  
         } 
		
	}
	

	@Override
	public void post_event() {
		

		TextView user_name = (TextView)poll_details_header.findViewById(R.id.user_name);
		user_name.setText(author_name);
		
		TextView launched_date_txt = (TextView)poll_details_header.findViewById(R.id.launched_date_txt);
		launched_date_txt.setText(poll_datetime);
		
		TextView finish_time_date = (TextView)poll_details_header.findViewById(R.id.finish_time_date_txt);
		finish_time_date.setText(expiration);
		
		TextView voter_txt = (TextView)poll_details_header.findViewById(R.id.voter_txt);
		voter_txt.setText(votes_count);
		
		TextView poll_title = (TextView)poll_details_header.findViewById(R.id.poll_title);
		poll_title.setText(subject);
		
		ImageView user_pic = (ImageView)poll_details_header.findViewById(R.id.user_pic);

		// decodeFile reads the file written in do_in_background; when drawable is null or
		// unreadable the result is null and the avatar stays empty.
		Bitmap myBitmap = BitmapFactory.decodeFile(drawable);
		user_pic.setImageBitmap(myBitmap);
	
		// Built here, after the response is parsed, because its constructor reads max_choice into
		// max_limit.
		mAdapter = new MyCustomAdapter();
		
		for (int i=0;i<option_id.size();i++)
		{
			mAdapter.addPollList(option_title.get(i),option_votes_count.get(i),option_percentage.get(i));
		}
		
		// Options are added before the button and the comments, so option i sits at adapter
		// position i; is_checked and PostJson both depend on this layout.
		mAdapter.addButtonList();
		
		for (int i=0;i<comment_author_name.size();i++)
		{

			mAdapter.addCommentList(comment_id.get(i),comment_author_id.get(i),comment_author_name.get(i),comment_content.get(i),comment_author_image.get(i),comment_datetime.get(i));
		}

		
	// With neither options nor comments the adapter is never attached, so the vote button row is
	// not shown either.
	if(option_id.size()>0 || comment_author_name.size()>0)
	{
		message_listView.setAdapter(mAdapter);
	}
		
	message_listView.setDivider(null);
	
	dialog_close();
	
	// Status codes other than these, including "0", show no dialog here.
	if(status_code.equals(""))
    {
		LoginFail_Dialog("timeout");
    }
	else if(status_code.equals("-701"))
	{
		RepeatFail_Dialog("duplicate");
	}
	else if(status_code.equals("-304"))
	{
		RepeatFail_Dialog("frequently");
	}
	else if(status_code.equals("-100")||status_code.equals("-202"))
    {
		SessionFailBox();
    }
	
	else if(status_code.equals("-301")||status_code.equals("-303"))
	{
		PrivacyFailBox();
	}


	
	}

	
@Override
public void examineJSONFile(String jsoncode)
{
	
  try{
		// The response is read line by line and each non-empty line is parsed as a separate JSON
		// object, so a reply spread over several lines would not parse.
		BufferedReader in = new BufferedReader(new StringReader(jsoncode));
		String line=null;
		while ((line=in.readLine())!= null) 
		{

			
			// Any exception in this block, such as a missing key, ends parsing and is swallowed;
			// entries already appended stay in the lists.
			JSONObject jsonObject = new JSONObject(line);
			status_code = jsonObject.getString("status_code");
			result = jsonObject.getString("result");
			JSONObject data = jsonObject.getJSONObject("data");
		
	// Only status "0" fills the poll fields; for other codes only status_code and result are kept
	// for post_event.
	if(status_code.equals("0"))
		{

			JSONObject poll = data.getJSONObject("poll");

			
			author_id  = poll.getString("author_id");
			author_name = poll.getString("author_name");
			author_image = poll.getString("author_image");
			subject = poll.getString("subject");
			votes_count = poll.getString("votes_count");
			poll_datetime = poll.getString("poll_datetime");
			expiration = poll.getString("expiration");
			max_choice  = poll.getString("max_choice");
			is_vote_expired  = poll.getString("is_vote_expired");
			is_allow_to_vote  = poll.getString("is_allow_to_vote");
		
		
			// Each option adds one entry to each of the four option lists, keeping them the same
			// length.
			JSONArray ja_comment = poll.getJSONArray("options");

			for (int i=0;i<ja_comment.length();i++)
			{
 
			        JSONObject jo = (JSONObject)ja_comment.get(i);
			        
			        option_id.add(jo.getString("option_id"));
			        option_title.add(jo.getString("title"));
			        option_votes_count.add(jo.getString("votes_count"));
			        option_percentage.add(jo.getString("percentage"));
			        
			        Log.v("poll_data","poll_data a1 " + jo.getString("option_id"));
					Log.v("poll_data","poll_data a2 " + jo.getString("title"));
					Log.v("poll_data","poll_data a3 " + jo.getString("votes_count"));
					Log.v("poll_data","poll_data a4 " + jo.getString("percentage"));
	
			}
			
			
			// Comments come from data, not from the poll object, unlike the options.
			JSONArray poll_comments = data.getJSONArray("poll_comments");
			
			for (int i=0;i<poll_comments.length();i++)
			{
 
			        JSONObject jo = (JSONObject)poll_comments.get(i);  
			        comment_id.add(jo.getString("comment_id"));
			        comment_author_id.add(jo.getString("author_id"));
			        comment_author_name.add(jo.getString("author_name"));
			        comment_author_image.add(jo.getString("author_image"));
			        comment_content.add(jo.getString("comment"));
			        comment_datetime.add(jo.getString("comment_datetime"));
				
					Log.v("poll_data","poll_data c1 " + jo.getString("comment_id"));
					Log.v("poll_data","poll_data c2 " + jo.getString("author_id"));
					Log.v("poll_data","poll_data c3 " + jo.getString("author_name"));
					Log.v("poll_data","poll_data c3 " + jo.getString("author_image"));
					Log.v("poll_data","poll_data c3 " + jo.getString("comment"));
					Log.v("poll_data","poll_data c3 " + jo.getString("comment_datetime"));
			}
	
		
		
	
		}
			
	}
	
	}
catch(Exception e)
{
	
}
	

  }


/**
 * Downloads an image, scales it to fit an 800-pixel box, writes it as JPEG to path and returns the
 * absolute path, or null when the stream is not an image or an IO error occurs.
 */
public static String loadImageFromWebOperations(String url, String path) { 

	final float MAX_IMAGE_SIZE = 800.0f; 
	
	
    try { 
    	InputStream stream = (InputStream) new URL(url).getContent(); 
    	Bitmap realImage = BitmapFactory.decodeStream(stream); 
    	if (realImage == null)
    		return null;	// not an image

    	// The smaller ratio keeps the aspect ratio: a 1600x1200 image gives min(0.5, 0.667) = 0.5
    	// and becomes 800x600, while a 400x300 image gives a ratio of 2 and is enlarged to
    	// 800x600.
    	float ratio = Math.min(
    			(float) MAX_IMAGE_SIZE / realImage.getWidth(),
    			(float) MAX_IMAGE_SIZE / realImage.getHeight()); 

    	int width = Math.round((float) ratio * realImage.getWidth()); 
    	int height = Math.round((float) ratio * realImage.getHeight()); 

    	Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, 
    			height, true);
        
    	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    	// The whole JPEG is built in memory first, then written to the file in one call.
    	newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
  
    	File imageFile = new File(path);

    	FileOutputStream fo = new FileOutputStream(imageFile);

    	fo.write(bytes.toByteArray());

    	return imageFile.getAbsolutePath(); 
    	} catch (FileNotFoundException e) { 
        	e.printStackTrace(); 
        	} catch (IOException e) { 
        		e.printStackTrace();
        		} 

    	return null; 
}


/**
 * Picks title and message by type, with any unknown type falling into the fail texts; the only
 * button is Cancel, handled by PostAction.
 */
public void PollBox(String type)
{
    
    AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);  
    
    if(type.equals("limit"))
    {
    	
       builder.setTitle(R.string.exceed);  
       // The message embeds max_choice between two string resources, e.g. a limit of 2 reads as
       // the exceed text, then 2, then the choice text.
       builder.setMessage(getString(R.string.exceed_message) + max_choice + getString(R.string.choice));  
    }

    else if(type.equals("expire"))
    {
       builder.setTitle(R.string.expiration);  
       builder.setMessage(R.string.expiration_message);  
    }
    
    else if(type.equals("disable"))
    {
       builder.setTitle(R.string.disable);  
       builder.setMessage(R.string.disable_message);  
    }
    
    else if(type.equals("success"))
    {
       builder.setTitle(R.string.success);  
       builder.setMessage(R.string.poll_success_message);
       // Recorded here so that closing this dialog reloads the poll.
       is_success =true;
    }
    else
    {
       builder.setTitle(R.string.fail);  
       builder.setMessage(R.string.poll_fail_message);
    }

    PollDetails.PostAction logout_action  = new PollDetails.PostAction(); 
    builder.setNegativeButton(R.string.Cancel, logout_action);  
    
    
	AlertDialog dialog = builder.create();
	dialog.show();
}


/**
 * Holds three row kinds in one list: each entry in mData has a matching entry in type, and poll
 * rows also get an is_checked entry, so option rows must be added first for is_checked indexes to
 * equal adapter positions.
 */
private class MyCustomAdapter extends BaseAdapter {
    // list item types
    private static final int TYPE_COMMENT_LIST = 0;
    private static final int TYPE_POLL_LIST = 1;
    private static final int TYPE_BUTTON_LIST = 2;

    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    private ArrayList<Integer> type = new ArrayList<Integer>();
    /**
     * One entry per option row, indexed by adapter position; the checkbox listener writes it and
     * the button row and PostJson read it.
     */
    private ArrayList<Boolean> is_checked = new ArrayList<Boolean>();
    
	Resources r = getResources();
	/**
	 * Full bar width is 180dp converted to pixels; at a density of 2 that is 360 px.
	 */
	float bar_chart_value_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180.0f, r.getDisplayMetrics())  ;
	int height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f , r.getDisplayMetrics())  ;
	/**
	 * Parsed once when the adapter is constructed; a non-numeric max_choice would throw
	 * NumberFormatException here.
	 */
	public int max_limit = Integer.parseInt(max_choice);
    
    private LayoutInflater mInflater;
    public ImageLoader imageLoader;
    
    public MyCustomAdapter() {
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader =  new ImageLoader(getApplicationContext());
        // The cache is cleared on creation and again on every added comment, so avatars are
        // fetched afresh for this screen.
        imageLoader.clearCache();
    }
    
    public void addCommentList(String item_id,String author_id,String item, String item_content,  String pic,String date) {
    	   
    	   Map<String, Object> map = new HashMap<String, Object>();
    	   map.put("ID", item_id); 
    	   map.put("AUTHOR_ID", author_id); 
    	   map.put("USER", item);   
    	   map.put("CONTENT", item_content); 
    	   map.put("PIC", pic);
    	   map.put("DATE", date);
    	   
           mData.add(map);   
           type.add(TYPE_COMMENT_LIST);       
           
    	   imageLoader.clearCache();
           
           notifyDataSetChanged();  
    }
    
    public void addPollList(String title,String count,String percentage) {
 	   
 	   Map<String, Object> map = new HashMap<String, Object>();
 	   map.put("TITLE", title); 
 	   map.put("COUNT", count);
 	   map.put("PERCENTAGE", percentage); 	   
 	   
 	   
         mData.add(map);   
         type.add(TYPE_POLL_LIST); 
         // Every option starts unchecked; is_checked grows only here, so its size equals the
         // number of option rows.
         is_checked.add(false);
         notifyDataSetChanged();  
  }
    
    public void addButtonList() {
    	   
    	   Map<String, Object> map = new HashMap<String, Object>();
    	   map.put("ID", "button"); 
    	   
           mData.add(map);   
           type.add(TYPE_BUTTON_LIST);              
           notifyDataSetChanged();  
    }

    
    
    
    @Override
    public int getItemViewType(int position) {
        // Returns the stored kind, always one of 0, 1 or 2, which keeps it within the range that
        // getViewTypeCount declares.
        return (type.get(position) == TYPE_BUTTON_LIST) ? TYPE_BUTTON_LIST :  (type.get(position) == TYPE_POLL_LIST) ? TYPE_POLL_LIST : TYPE_COMMENT_LIST;
    }
    
    @Override
    public int getViewTypeCount() {
        return 3;  // comment, poll and button rows
    }
    
    @Override
    public int getCount() {
        return mData.size();
    }
    
    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the row's map; rows are read through mData instead.
        return i;
    }    
    
    @Override
    public long getItemId(int i) {
        return i;
    }
        
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) { 
        ViewHolder holder; // 取得的view
        
        
        // Recycled views only come back for the same type, so a holder fetched from the tag
        // already has the fields that this type needs.
        int type = getItemViewType(position);
        System.out.println("getView " + position + " " + convertView
                + " type = " + type);
        
        // Only the holder fields for the inflated row type are set; the others stay null.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
            case TYPE_COMMENT_LIST:
                convertView = mInflater.inflate(R.layout.comment_list, null);
                holder.note_listitem_user = (TextView)convertView.findViewById(R.id.user_name);
                holder.note_listitem_content = (WebView)convertView.findViewById(R.id.user_comment);
                holder.note_listitem_date = (TextView)convertView.findViewById(R.id.user_create_date);
                holder.note_listitem_pic = (ImageView) convertView.findViewById(R.id.user_pic); 
                
                break;
            case TYPE_POLL_LIST:
                convertView = mInflater.inflate(R.layout.bar_chart_list, null);
                holder.poll_layout = (RelativeLayout)convertView.findViewById(R.id.poll_layout);
                holder.option_title = (TextView)convertView.findViewById(R.id.option_title);
                holder.bar_chart_txt   = (TextView) convertView.findViewById(R.id.bar_chart_txt); 
                holder.bar_chart_value = (ImageView)convertView.findViewById(R.id.bar_chart_value);
                holder.vote_check_box =  (CheckBox)convertView.findViewById(R.id.vote_check_box);

                break;
            case TYPE_BUTTON_LIST:
                convertView = mInflater.inflate(R.layout.button_list, null);
                holder.vote_btn = (Button)convertView.findViewById(R.id.vote_btn);
                
                break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // 填充
        if (mData.get(position) != null) {
            switch (type) {
            case TYPE_COMMENT_LIST:
        		holder.note_listitem_user.setText((String)mData.get(position).get("USER"));
    			holder.note_listitem_content.setBackgroundColor(Color.parseColor("#EFFBFB"));
    			// The comment is rendered as HTML in a WebView with no base URL, so relative links
    			// in it have nothing to resolve against.
    			holder.note_listitem_content.loadDataWithBaseURL(null, (String)mData.get(position).get("CONTENT"),"text/html", "utf-8", null);
                imageLoader.DisplayImage((String)mData.get(position).get("PIC"), holder.note_listitem_pic);
                holder.note_listitem_pic.setOnClickListener(new OnClickListener() {
  				  public void onClick(View v) {

  		        	     Intent intent1 = new Intent(PollDetails.this ,UserViewInfo.class);
  		        		  
  		        	     // The listener captures the final position, so a recycled view gets a new
  		        	     // listener each bind and always opens the current row's author.
  		        	     intent1.putExtra("id",(String)mData.get(position).get("AUTHOR_ID"));
  		        	     startActivityForResult(intent1, 1);	       				 

  				  }
  				});
    			
    			
    			holder.note_listitem_date.setText((String)mData.get(position).get("DATE"));
                break;
            case TYPE_POLL_LIST:

            	holder.option_title.setText((String)mData.get(position).get("TITLE"));	
            	holder.bar_chart_txt.setText( (String)mData.get(position).get("COUNT")+" ("+ (String)mData.get(position).get("PERCENTAGE")+"%)");
     
            	float bar_chart_value_px_1 = bar_chart_value_px;
            	// Bar width is full width times percentage over 100; at 360 px, "25" gives 90 px.
            	// PERCENTAGE must be an integer string or parseInt throws.
            	int width = (int) ((bar_chart_value_px_1 *(Integer.parseInt((String)mData.get(position).get("PERCENTAGE")))/100));
            	
            	
    			// A zero width is skipped because createScaledBitmap rejects a width of 0; the bar
    			// image is cleared instead.
    			if(width!=0){
    			Drawable dr = getResources().getDrawable(R.drawable.bar_chart_bar_01);
    			Bitmap bitmap = ((BitmapDrawable)dr).getBitmap();
    			bitmap = Bitmap.createScaledBitmap(bitmap,width,height,true); 
    			Drawable d = new BitmapDrawable(m_Context.getResources(), bitmap);
    			holder.bar_chart_value.setImageDrawable(d);
    			}
    			else
    			{
    				holder.bar_chart_value.setImageDrawable(null);
    			}
                
    			
    	        // The listener is replaced before setChecked below, so the setChecked call on a
    	        // recycled row fires this row's listener and writes back the same value, instead
    	        // of an older listener changing another option's state.
    	        holder.vote_check_box.setOnCheckedChangeListener(new OnCheckedChangeListener() {
    	            @Override
    	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	            	
    	            	
    	            	if(isChecked)
    	            	{
    	            		is_checked.set(position, true);
    	            	}
    	            	else
    	            	{
    	            		is_checked.set(position, false);
    	            	}
    	        
    	            	notifyDataSetChanged();
    	            }

    	           
    	        });
    	            
            	// Checkbox and background are set from is_checked every bind, because recycled
            	// rows still show the state of the option they held before.
            	if(is_checked.get(position))
            	{
            		holder.vote_check_box.setChecked(true);
            		holder.poll_layout.setBackgroundColor(Color.parseColor("#EFFBFB"));
            	}
            	else
            	{
            		holder.vote_check_box.setChecked(false);
            		holder.poll_layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            	}
            	
                break;
                
                
            case TYPE_BUTTON_LIST:
            	
     
            	// Reset first, then selected if any option is checked; the checkbox listener's
            	// notifyDataSetChanged rebinds this row so it follows each change.
            	holder.vote_btn.setSelected(false);
            	
            	for(int i=0;i<is_checked.size();i++)
            	{
            		if(is_checked.get(i)==true)
            		{
            			holder.vote_btn.setSelected(true);
            			break;
            		}
            	}
            	

            	
            	holder.vote_btn.setOnClickListener(new OnClickListener() {
      			  public void onClick(View v) {
      			    
      				int current_choice = 0;
      				
      	            // Counts the checked options; e.g. three checked with max_limit 2 gives the
      	            // limit box, while none checked passes and sends an empty options array.
      	            for(int i=0;i<is_checked.size();i++)
      	            {
      	            	if(is_checked.get(i))
      	            		current_choice++;
      	            }
      	            	
       				// Checks run in order: limit, then expiry, then permission, so only the first
       				// failing rule shows a box.
       				if(current_choice>max_limit)
       				{
       					PollBox("limit");
       				}

      	    	    else if((is_vote_expired.equals("true")))
      	    	    {
      	    	    	PollBox("expire");
      	    	    }
       				else if((is_allow_to_vote.equals("false")))
       				{
       					PollBox("disable");
       				}
       				else
       				{
       					// the vote goes off the UI thread; PostJson posts its box back to it
       					new Thread() {
       						// Any exception from PostJson, including a network or parse error,
       						// ends in the fail box on the UI thread.
       						public void run() {
       							try {
       								PostJson();
       							} catch (Exception e) {
       								e.printStackTrace();
       								runOnUiThread(new Runnable() {
       									public void run() {
       										PollBox("fail");
       									}
       								});
       							}
       						}
       					}.start();
       				}
      		
      			    
      			    
      			  }
      			});

            	
            	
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
	 * Posts the session token, poll id and a vote_info JSON of checked option ids as a form body,
	 * reads the whole reply and shows success or fail on the UI thread by its status_code.
	 */
	public void  PostJson() throws Exception
	{
		
		HttpPost httppost = new HttpPost("https://service.example/api/votePoll.html");  
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);  
		nameValuePairs.add(new BasicNameValuePair("session_token",session_token));    
		nameValuePairs.add(new BasicNameValuePair("poll_id",post_id));  
		
	    JSONArray jsonArray = new JSONArray();
	    // Index i walks both is_checked and option_id, which match only because option rows were
	    // added at positions 0 to n-1.
	    for(int i=0;i<is_checked.size();i++)
     	{
     		if(is_checked.get(i))
     		{
     			// Ids are sent as numbers: options 0 and 2 checked with ids "11" and "13" give
     			// vote_info {"options":[11,13]}.
     			jsonArray.put(Integer.parseInt(option_id.get(i)));
     		}
     	}
	    
	    JSONObject obj = new JSONObject();
	    obj.put("options" , jsonArray);  	       

	    Log.v("json", "json" + obj.toString());
	    nameValuePairs.add(new BasicNameValuePair("vote_info",obj.toString()));  

		HttpClient httpclient = getNewHttpClient();

    	try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	// Runs on the background thread started by the vote button; the UI is touched only through
    	// runOnUiThread below.
    	HttpResponse response = httpclient.execute(httppost);
		StringBuffer sb;
		BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

		sb = new StringBuffer("");
		String line="";
		
		while ((line = in.readLine()) != null) {
		sb.append(line);
		
		}
		in.close();

		String return_code = sb.toString();
	    // The reply is joined without line breaks and parsed as one JSON object; a missing
	    // status_code throws and reaches the caller's fail box.
	    JSONObject jsonObject = new JSONObject(return_code);	
	    final String vote_code = jsonObject.getString("status_code");
	    runOnUiThread(new Runnable() {
	    	public void run() {
	    		if(vote_code.equals("0"))
	    		{
	    			PollBox("success");
	    		}
	    		else
	    		{
	    			PollBox("fail");
	    		}
	    	}
	    });
		
	}  
    
}

/**
 * Handles the Cancel button of every PollBox dialog; only the negative button acts.
 */
public class PostAction implements DialogInterface.OnClickListener {
	
	  @Override
	  public void onClick(DialogInterface dialog, int which) {  
	   
	   if (which == DialogInterface.BUTTON_NEGATIVE) {  
	    // Close the dialog box
		   dialog_close();
		   
		   // after a successful vote, reopen the poll to show the new results
		   if(is_success==true)
		   {
			   // Starts a fresh PollDetails for the same poll so the updated counts are requested
			   // again; is_success is never reset, so every later box closed on this screen also
			   // reopens it.
			   Intent intent_main = new Intent(m_Context, PollDetails.class);
	        	intent_main.putExtra("post_id",post_id);
	        	m_Context.startActivity(intent_main);
		   }
	   
	   }  
	  }  
}

/**
 * One holder type serves all three row kinds; each row fills only the fields for its kind.
 */
public static class ViewHolder {
	
	public TextView bar_chart_txt;
	public ImageView bar_chart_value;
	public TextView option_title;
	public Button vote_btn;
    public TextView note_listitem_user;
    public WebView note_listitem_content;
    public ImageView note_listitem_pic;
    public TextView note_listitem_date;
    public CheckBox vote_check_box;
    public RelativeLayout poll_layout;
}
	
    @Override
   public void onBackPressed() {
    	// Back ends this screen directly with finish.
    	finish();
    }

}
