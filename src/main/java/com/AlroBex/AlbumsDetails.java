/*
 * Shows one album picture's comments and tallies of emotion feedback, and lets the user send an
 * emotion feedback of their own. onCreate reads the picture id and session token, adds a header to
 * the list, wires the controls and calls thread_task. do_in_background requests the picture
 * details, and examineJSONFile fills the parallel comment and feedback lists from a reply of that
 * shape. post_event turns those lists into list rows and header counters. The submit button runs
 * create_post on a worker thread, and the shared status_code field decides which dialog then
 * appears on the UI thread.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;
import com.AlroBex.lazylist.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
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

public class AlbumsDetails extends BaseActivity {
	MyCustomAdapter mAdapter;
	ListView message_listView;
	String pic_id;

	String type="all";
	int page_no =1;
	/**
	 * page_no, offset, is_loading and last_item_no are not read anywhere in this class.
	 */
	int offset =2;

	Boolean is_loading =false;

	int last_item_no;

	/**
	 * Set by examineJSONFile and examineJSONFile_for_like, and read on the UI thread afterwards;
	 * the empty string means no status was ever parsed and is reported as a timeout.
	 */
	String status_code="";
	String result;

	Spinner spinner;
	Button btn1, btn2;
	RelativeLayout like_panel;
	Boolean is_panel_open=false; 

	/**
	 * These six lists are parallel: examineJSONFile appends one entry to each per comment, so
	 * index i in every list describes the same comment.
	 */
	ArrayList<String>  id=new ArrayList<String>();
	ArrayList<String>  author_id=new ArrayList<String>();
	ArrayList<String>  author_name=new ArrayList<String>();
	ArrayList<String>  author_image=new ArrayList<String>();
	ArrayList<String>  comment=new ArrayList<String>();
	ArrayList<String>  comment_datetime=new ArrayList<String>();

	/**
	 * A second set of parallel lists with one entry per feedback; only feedback_title is read
	 * later, by post_event to count each emotion.
	 */
	ArrayList<String>  feedback_id=new ArrayList<String>();
	ArrayList<String>  feedback_title=new ArrayList<String>();
	ArrayList<String>  feedback_image=new ArrayList<String>();

	String session_token;

	View pic_details_header;
	View pic_details_footer;

	/**
	 * One counter per spinner emotion, in spinner order; they start at zero and are only ever
	 * incremented, in post_event.
	 */
	int like_icon_value_1=0;
	int like_icon_value_2=0;
	int like_icon_value_3=0;
	int like_icon_value_4=0;
	int like_icon_value_5=0;
	int like_icon_value_6=0;

	/**
	 * The feedback code sent by create_post; it stays "1" until the spinner reports a selection.
	 */
	String feedback_id_value="1";

	@Override
	public void onCreate(Bundle savedInstanceState) {



		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_inner_content);

		// The picture id comes from the launching intent; without that extra, pic_id stays null
		// and is sent that way in both requests.
		Bundle bul_Extra = getIntent().getExtras();
		if (bul_Extra != null) {
			pic_id = bul_Extra.getString("pic_id");
		}

		DatabaseSelect();
		// login_mapping is expected to be filled by DatabaseSelect, so these two calls must stay
		// in this order.
		session_token=login_mapping.get("session_token");

		inner_menu_create();

		TextView page_title_txt=(TextView)findViewById(R.id.title);
		page_title_txt.setText(R.string.albums_details);

		message_listView=(ListView)findViewById(R.id.cs_list);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pic_details_header =li.inflate(R.layout.pic_details_header, null, false);

		// The header carries the six counters and sits above the comment rows, so post_event looks
		// the counters up inside this view.
		message_listView.addHeaderView(pic_details_header);


		menu_create();

		thread_task();


		TextView comment_txt = (TextView) findViewById(R.id.comment_txt);
		comment_txt.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 1 is also used when opening a commenter's profile from a row.
				Intent i = new Intent(AlbumsDetails.this,ReplyAlbum.class);
				i.putExtra("pic_id",pic_id);
				startActivityForResult(i, 1);
			}
		});

		Button header_view_btn=(Button) findViewById(R.id.header_view_btn);
		header_view_btn.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// like_panel is assigned a few lines below; this is safe only because the listener
				// reads the field when clicked, not when it is created.
				like_panel.setVisibility( View.VISIBLE );
			}
		});


		like_panel=(RelativeLayout)findViewById(R.id.reply_feed);

		spinner = (Spinner)findViewById(R.id.Spinner01);
		// customizedAdapter supplies six rows that match the six cases of the switch below by
		// position.
		spinner.setAdapter(customizedAdapter);
		spinner.setPromptId(R.string.select_emotion);	
		spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Log.v("spinner", "spinner "+pos);	
				// Each spinner position maps to the feedback code for that emotion; post_event
				// counts the same codes in the same order, so the switch, drawableIDs, nameIDs and
				// the counting chain must stay aligned.
				switch (pos) {
				case 0:
					feedback_id_value="17";
					break;
				case 1:
					feedback_id_value="19";
					break;
				case 2:
					feedback_id_value="6";
					break;
				case 3:
					feedback_id_value="8";
					break;
				case 4:
					feedback_id_value="9";
					break;
				case 5:
					feedback_id_value="10";
					break;
				default:	
					break;
				}

			}	
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// submit the selected feedback
		Button submit_btn=(Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// The wait message is picked from the current language setting.
				if(language.startsWith("中文")){
					dialog=  ProgressDialog.show(m_Context, "","處理中. 請等候...", true);
				}
				else{
					dialog=  ProgressDialog.show(m_Context, "","Loading. Please wait...", true);
				}

				// The post runs on a worker thread; the boxes are shown back on the UI thread.
				final Handler handler = new Handler();
				new Thread() {
					public void run() {
						// Cleared before every post so that a status from an earlier request
						// cannot be mistaken for this one; if the request throws or nothing
						// parses, it stays "" and the timeout dialog appears.
						status_code="";
						if(isNetworkAvailable()){
							try {
								create_post();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						else{
							// With no network, the "no internet" box is queued first, and the
							// result Runnable below still runs with status "", so a timeout dialog
							// follows it.
							handler.post(new Runnable() {
								public void run() {
									NoInternetBox();
								}
							});
						}
						handler.post(new Runnable() {
							public void run() {
								dialog_close();	
								// Codes checked in order: 0 is success, "" means no reply, -701
								// and -304 are repeat failures, -100 and -202 are session
								// failures, -301 and -303 are privacy failures, and anything else
								// is a general failure.
								if(status_code.equals("0")){
									PostSuccessBox();
								}
								else if (status_code.equals("")){
									LoginFail_Dialog("timeout");
								}
								else if (status_code.equals("-701")){
									RepeatFail_Dialog("duplicate");
								}
								else if (status_code.equals("-304")){
									RepeatFail_Dialog("frequently");	
								}
								else if (status_code.equals("-100")||status_code.equals("-202")){
									SessionFailBox();
								}
								else if (status_code.equals("-301")||status_code.equals("-303")){
									PrivacyFailBox();	
								}
								else{
									PostFailBox();
								}
								// The feedback panel is hidden whatever the outcome.
								like_panel.setVisibility( View.GONE );
							}
						});
					}
				}.start();




			}
		});


		Button cancel_btn=(Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				like_panel.setVisibility( View.GONE );
			}
		});


	}//onCreate



	public boolean dispatchTouchEvent(MotionEvent e){
		// The activity's normal dispatch always runs, but its return value is ignored; the method
		// returns whatever the base class's detector reports.
		super.dispatchTouchEvent(e);

		return detector.onTouchEvent(e);      
	}

	public void do_in_background()
	{
		try {
			// pic_id and session_token are concatenated into the query string as they are, without
			// URL encoding.
			connect_https("https://1cm.hk.chinamobile.com/api/albumquery.html?type=picdetails&id="+pic_id+"&session_token="+session_token);  
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	public void post_event()
	{
		// A fresh adapter is built from every entry currently in the comment lists, because they
		// are only ever appended to.
		mAdapter = new MyCustomAdapter();

		// author_name sets the row count; the other five lists must be at least as long, or get(i)
		// throws.
		for(int i=0; i<author_name.size();i++)
		{
			mAdapter.addAlbumList(id.get(i),author_id.get(i),author_name.get(i), comment.get(i) , author_image.get(i) ,comment_datetime.get(i));
		}
		
		message_listView.setEmptyView(findViewById(R.id.empty_view));

		// Counts how often each emotion code appears; codes outside the six are skipped. For
		// example, titles "17", "6", "17" leave like_icon_value_1 at 2 and like_icon_value_3 at 1.
		for(int a=0; a<feedback_title.size();a++){


			if(feedback_title.get(a).equals("17")){
				like_icon_value_1 ++;
			}
			else if(feedback_title.get(a).equals("19")){
				like_icon_value_2 ++;
			}
			else if(feedback_title.get(a).equals("6")){
				like_icon_value_3 ++;
			}
			else if(feedback_title.get(a).equals("8")){
				like_icon_value_4 ++;
			}
			else if(feedback_title.get(a).equals("9")){
				like_icon_value_5 ++;
			}
			else if(feedback_title.get(a).equals("10")){
				like_icon_value_6 ++;
			}				

		}

		// The counters are searched inside the list header when there are comments; otherwise they
		// are searched in the activity's own view tree, and no adapter is set.
		if(author_name.size()>0){

			TextView like_icon_1_value_txt = (TextView) pic_details_header.findViewById(R.id.like_icon_1_value);
			like_icon_1_value_txt.setText(Integer.toString(like_icon_value_1)); 

			TextView like_icon_2_value_txt = (TextView) pic_details_header.findViewById(R.id.like_icon_2_value);
			like_icon_2_value_txt.setText(Integer.toString(like_icon_value_2)); 

			TextView like_icon_3_value_txt = (TextView) pic_details_header.findViewById(R.id.like_icon_3_value);
			like_icon_3_value_txt.setText(Integer.toString(like_icon_value_3)); 

			TextView like_icon_4_value_txt = (TextView) pic_details_header.findViewById(R.id.like_icon_4_value);
			like_icon_4_value_txt.setText(Integer.toString(like_icon_value_4)); 

			TextView like_icon_5_value_txt = (TextView) pic_details_header.findViewById(R.id.like_icon_5_value);
			like_icon_5_value_txt.setText(Integer.toString(like_icon_value_5)); 

			TextView like_icon_6_value_txt = (TextView) pic_details_header.findViewById(R.id.like_icon_6_value);
			like_icon_6_value_txt.setText(Integer.toString(like_icon_value_6)); 

			message_listView.setAdapter(mAdapter);
		}
		else{

			TextView like_icon_1_value_txt = (TextView)findViewById(R.id.like_icon_1_value);
			like_icon_1_value_txt.setText(Integer.toString(like_icon_value_1)); 

			TextView like_icon_2_value_txt = (TextView)findViewById(R.id.like_icon_2_value);
			like_icon_2_value_txt.setText(Integer.toString(like_icon_value_2)); 

			TextView like_icon_3_value_txt = (TextView)findViewById(R.id.like_icon_3_value);
			like_icon_3_value_txt.setText(Integer.toString(like_icon_value_3)); 

			TextView like_icon_4_value_txt = (TextView)findViewById(R.id.like_icon_4_value);
			like_icon_4_value_txt.setText(Integer.toString(like_icon_value_4)); 

			TextView like_icon_5_value_txt = (TextView)findViewById(R.id.like_icon_5_value);
			like_icon_5_value_txt.setText(Integer.toString(like_icon_value_5)); 

			TextView like_icon_6_value_txt = (TextView)findViewById(R.id.like_icon_6_value);
			like_icon_6_value_txt.setText(Integer.toString(like_icon_value_6)); 
		}


		dialog_close();
		// Only the timeout and session failure statuses raise a dialog here; other nonzero codes
		// leave the list empty without a message.
		if(status_code.equals("")){
			LoginFail_Dialog("timeout");
		}
		else if (status_code.equals("-100")||status_code.equals("-202")){
			SessionFailBox();
		}

	}

	public void examineJSONFile(String response) {
		try {
			// Every line of the response is parsed as a separate JSON object, and each one
			// overwrites status_code and result.
			BufferedReader in = new BufferedReader(new StringReader(response));
			String line;

			while ( ( line= in.readLine() )!= null )
			{
				JSONObject jsonObject;
				//get main JSON
				jsonObject = new JSONObject(line);
				status_code=jsonObject.getString("status_code");
				result=jsonObject.getString("result");
				// status_code is stored before "data" is read, so a reply without a data object
				// still reports its status; the missing key throws and is silently swallowed by
				// the catch below.
				JSONObject data=jsonObject.getJSONObject("data");

				// Comments and feedback are collected only for status 0; any other status leaves
				// the lists unchanged.
				if(status_code.equals("0")){   

					//get comments
					JSONArray ja_comment=data.getJSONArray("comment");
					for(int i=0;i<ja_comment.length();i++)
					{
						JSONObject jo=(JSONObject)ja_comment.get(i);
						id.add(jo.getString("id"));
						author_id.add(jo.getString("author_id"));
						author_name.add(jo.getString("author_name"));
						author_image.add(jo.getString("author_image"));
						comment.add(jo.getString("comment"));
						comment_datetime.add(jo.getString("datetime"));

						Log.v("pic_data", "pic_data a1 "+jo.getString("id"));
						Log.v("pic_data", "pic_data a2 "+jo.getString("author_name"));
						Log.v("pic_data", "pic_data a3 "+jo.getString("author_image"));
						Log.v("pic_data", "pic_data a4 "+jo.getString("comment"));
						Log.v("pic_data", "pic_data a5 "+jo.getString("datetime"));
					}


					//get feedback
					JSONArray ja_feedback=data.getJSONArray("feedback");
					for(int i=0;i<ja_feedback.length();i++)
					{
						JSONObject jo=(JSONObject)ja_feedback.get(i);
						feedback_id.add(jo.getString("id"));
						feedback_title.add(jo.getString("title"));
						// The image for a feedback entry is read from the key "author_image".
						feedback_image.add(jo.getString("author_image"));

						Log.v("pic_data", "pic_data c1 "+jo.getString("id"));
						Log.v("pic_data", "pic_data c2 "+jo.getString("title"));
						Log.v("pic_data", "pic_data c3 "+jo.getString("author_image"));
					}

				}



			}

		} catch (Exception e)
		{
		}
	}

	/**
	 * Turns each comment map into a row; the rows of this activity all use the comment layout with
	 * a WebView body.
	 */
	private class MyCustomAdapter extends BaseAdapter {
		private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

		private LayoutInflater mInflater;

		private ArrayList<Integer>   type=new ArrayList<Integer>();

		private static final int TYPE_USER_LIST = 0;
		private static final int TYPE_ALBUM_LIST = 1;
		public ImageLoader imageLoader;

		public MyCustomAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader= new ImageLoader(getApplicationContext());
			// The image cache is cleared when the adapter is built and again on every added row.
			imageLoader.clearCache();
		}

		/**
		 * Stores one comment under fixed keys that getView reads back, and tags it TYPE_USER_LIST.
		 */
		public void addAlbumList(String item_id, String author_id, String item,String item_content, String pic,String date) {
			Map<String, Object> map = new HashMap<String, Object>();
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
		 * The stored type is swapped: a stored TYPE_USER_LIST (0) is returned as TYPE_ALBUM_LIST
		 * (1), so every row added by addAlbumList is drawn with the comment layout.
		 */
		public int getItemViewType(int position) {
			return type.get(position) == TYPE_USER_LIST ? TYPE_ALBUM_LIST : TYPE_USER_LIST;
		}

		public int getViewTypeCount() {
			// Must cover every value getItemViewType can return, since ListView uses it to size
			// its pool of recycled views.
			return 2;
		}

		public int getCount() {
			return mData.size();

		}

		public boolean isEmpty(){
			return mData.size() ==0;
		}
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; callers needing data must use
			// mData.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final int p=position;
			int type = getItemViewType(position);
			ViewHolder holder;

			System.out.println("getView " + position + " " + convertView + " type = " + type);

			// A recycled view is always of the same view type, so its tag holds a ViewHolder with
			// the fields for that layout already filled.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TYPE_USER_LIST:
					convertView = mInflater.inflate(R.layout.user_list, null);
					holder.user_listitem_title = (TextView) convertView.findViewById(R.id.user_listitem_title);
					holder.user_listitem_content =  (TextView) convertView.findViewById(R.id.user_listitem_content);
					holder.user_listitem_price =  (TextView) convertView.findViewById(R.id.user_listitem_price);
					break;

				case TYPE_ALBUM_LIST:
					convertView = mInflater.inflate(R.layout.comment_list, null);
					holder.note_listitem_user = (TextView) convertView.findViewById(R.id.user_name);
					holder.note_listitem_content = (WebView) convertView.findViewById(R.id.user_comment);
					holder.note_listitem_date= (TextView) convertView.findViewById(R.id.user_create_date);
					holder.note_listitem_pic = (ImageView) convertView.findViewById(R.id.user_pic);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mData.get(position) != null) {
				switch (type) {
				case TYPE_USER_LIST:
					holder.user_listitem_title.setText((String)mData.get(position).get("TITLE"));
					holder.user_listitem_content.setText((String)mData.get(position).get("CONTENT"));
					holder.user_listitem_price.setText((String)mData.get(position).get("PRICE"));
					break;

				case TYPE_ALBUM_LIST:

					holder.note_listitem_user.setText((String)mData.get(position).get("USER"));
					holder.note_listitem_content.setBackgroundColor(Color.parseColor("#EFFBFB")); 
					// The comment text is loaded as HTML with no base URL.
					holder.note_listitem_content.loadDataWithBaseURL(null, (String)mData.get(position).get("CONTENT"), "text/html", "utf-8", null);

					imageLoader.DisplayImage((String)mData.get(position).get("PIC"), holder.note_listitem_pic);
					// The listener captures p, the final position, so a click opens the profile of
					// the author shown in this row even after the view is recycled.
					holder.note_listitem_pic.setOnClickListener( new View.OnClickListener() {
						public void onClick(View v) {
							Intent i = new Intent(AlbumsDetails.this,UserViewInfo.class);
							i.putExtra("id",(String)mData.get(p).get("AUTHOR_ID"));
							startActivityForResult(i, 1);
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
	}

	/**
	 * Holds the child views of either row layout; only the fields of the layout actually inflated
	 * are filled, and the rest stay null.
	 */
	public static class ViewHolder {
		public TextView user_listitem_title;
		public TextView user_listitem_content;
		public TextView user_listitem_price;

		public TextView note_listitem_user;
		public WebView note_listitem_content;
		public TextView note_listitem_date;
		public ImageView note_listitem_pic;

	}


	public void create_post() throws IOException {
		String url = "https://1cm.hk.chinamobile.com/api/albumquery.html";
		HttpPost httppost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("type","feedback"));
		// Sends the picture id, the session token and the chosen feedback code as a form-encoded
		// POST body.
		nameValuePairs.add(new BasicNameValuePair("session_token",session_token));
		nameValuePairs.add(new BasicNameValuePair("id",pic_id));
		nameValuePairs.add(new BasicNameValuePair("feedback",feedback_id_value));

		HttpClient client = getNewHttpClient();
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpResponse response = client.execute(httppost);


		// Get the response
		BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		String line;

		StringBuffer sb= new StringBuffer("");
		while ((line = in.readLine()) != null) {

			sb.append(line);
		}
		in.close();
		String return_code = sb.toString();
		examineJSONFile_for_like(return_code);

	}

	/**
	 * Only the status code is taken from the reply; a parse failure is swallowed and leaves
	 * status_code as it was, which is "" after the reset in the submit handler.
	 */
	public void examineJSONFile_for_like(String result) {
		try {
			BufferedReader in = new BufferedReader(new StringReader(result));
			String line;

			while ( ( line= in.readLine() )!= null )
			{
				JSONObject jsonObject;
				//get main JSON
				jsonObject = new JSONObject(line);
				status_code=jsonObject.getString("status_code");

			}

		} catch (Exception e)
		{
		}
	}






	public void PostSuccessBox(){
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(R.string.post_success_title);
		builder.setMessage(R.string.post_success_message);

		PostAction logout_action = new PostAction();
		builder.setNegativeButton(R.string.Confirm, logout_action);

		AlertDialog dialog = builder.create();
		// Setting is_back here makes confirming the success dialog close the activity.
		is_back=true;
		dialog.show();

	}


	public void PostFailBox(){
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(R.string.post_fail_title);
		builder.setMessage(R.string.post_fail_message);

		PostAction logout_action = new PostAction();
		builder.setNegativeButton(R.string.Confirm, logout_action);

		AlertDialog dialog = builder.create();
		// After a failure, confirming only dismisses the dialog and the user stays on this screen.
		is_back=false;
		dialog.show();
	}




	public class PostAction implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which) {
			if(which==DialogInterface.BUTTON_NEGATIVE){
				dialog.dismiss();
				// is_back is read when the button is pressed, so whichever box set it last decides
				// whether the activity finishes.
				if(is_back){
					finish();
				}
			}

		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}


	/**
	 * Six drawables in spinner order; nameIDs must have the same length and order, since getView
	 * indexes both by position.
	 */
	private int [] drawableIDs = {
			R.drawable.like_icon_01, R.drawable.like_icon_02, R.drawable.like_icon_09, R.drawable.like_icon_04, R.drawable.like_icon_05, R.drawable.like_icon_06
	};

	private int [] nameIDs = {
			R.string.like_icon_1_title, 
			R.string.like_icon_2_title, 
			R.string.like_icon_9_title,
			R.string.like_icon_4_title,
			R.string.like_icon_5_title,
			R.string.like_icon_6_title
	};

	private BaseAdapter customizedAdapter = new BaseAdapter() {
		public int getCount() {
			return drawableIDs.length;
		}
		public Object getItem(int position) {
			return drawableIDs[position];
		}
		public long getItemId(int position) {
			return position;
		}
		// Builds a fresh row on each call and ignores convertView; the icon is sized to 40 by 40
		// pixels, and its label is drawn in blue next to it.
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout ll = new LinearLayout(AlbumsDetails.this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_VERTICAL);

			ImageView iv = new ImageView(AlbumsDetails.this);
			iv.setImageResource(drawableIDs[position]);
			iv.setLayoutParams(new ViewGroup.LayoutParams(40,40));
			ll.addView(iv);

			TextView tv = new TextView(AlbumsDetails.this);
			tv.setText(nameIDs[position]);
			tv.setTextSize(14);
			tv.setTextColor(Color.BLUE);
			ll.addView(tv);

			return ll;
		}
	};

}
