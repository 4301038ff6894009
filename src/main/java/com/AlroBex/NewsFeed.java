/*
 * Shows a paged news feed in a list whose category the user picks from a pop-over panel of four
 * buttons. Each load sets type and page_no and starts the base class's thread_task.
 * do_in_background then requests the page, and examineJSONFile appends each item's fields to
 * eleven parallel lists. post_event rebuilds a fresh adapter from those lists, shows the footer
 * when more pages exist and maps the reply's status code to a dialog. In each row, links, pictures
 * and buttons open a detail screen chosen by the item's idtype.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFeed extends BaseActivity {

	Button all_news_btn;
	Button hottest_news_btn;
	Button friends_news_btn;
	Button user_news_btn;

	ListView message_listView;

	/**
	 * Category sent as the type query parameter: "we" at start and for the friends button, "all",
	 * "hot" or "me" for the other three buttons.
	 */
	String type = "we";
	String session_token, user_id;
	/**
	 * Page requested next: reset to 1 by every category button and raised by one for each "view
	 * more" tap.
	 */
	int page_no = 1;
	/**
	 * Subtracted from last_item_no when the list is scrolled after a load, so a few already-seen
	 * rows stay above the newly appended ones.
	 */
	int offset = 2;
	/**
	 * Position of the one row whose comment button and reply image are shown; -1 means no row has
	 * them.
	 */
	public int past_position = -1;
	List<Map<String, Object>> contents;
	Button view_more_btn;

	TextView title;
	Button btn1, btn2;
	View footerView;
	MyCustomAdapter mAdapter;
	String result;
	String hasMore;
	/**
	 * Set by the category buttons before a load and cleared at the end of post_event, so a second
	 * category tap during a load is ignored; the "view more" button does not check it.
	 */
	Boolean is_loading = false;
	Boolean is_panel_open = false;
	ImageView popover_bg;
	/**
	 * Cleared before each request and filled only from a parsed reply, so an empty value after a
	 * load means no reply was parsed.
	 */
	String status_code = "";

	/**
	 * Eleven parallel lists where index i of each describes the same feed item; they grow across
	 * pages and are emptied only by clear_list.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> author_id = new ArrayList<String>();
	ArrayList<String> icon_image = new ArrayList<String>();
	ArrayList<String> user_image = new ArrayList<String>();
	ArrayList<String> username = new ArrayList<String>();
	ArrayList<String> post_title = new ArrayList<String>();
	ArrayList<String> content = new ArrayList<String>();
	ArrayList<String> post_datetime = new ArrayList<String>();
	ArrayList<String> comments_count = new ArrayList<String>();
	ArrayList<String> idtype = new ArrayList<String>();
	ArrayList<String> image = new ArrayList<String>();
	/**
	 * Item count before the latest "view more" load, used by post_event to pick the row to scroll
	 * to; zero after a category switch.
	 */
	int last_item_no;
	String log = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_feed);

		this.DatabaseSelect();
		// The session token and user id read here are sent in every feed request built by
		// do_in_background.
		session_token = login_mapping.get("session_token");
		user_id = login_mapping.get("sns_user_id");

		this.menu_create();
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.friends_news);
		popover_bg = (ImageView) findViewById(R.id.popover_bg);
		all_news_btn = (Button) findViewById(R.id.all_news_btn);
		hottest_news_btn = (Button) findViewById(R.id.hottest_news_btn);
		friends_news_btn = (Button) findViewById(R.id.friends_news_btn);
		user_news_btn = (Button) findViewById(R.id.user_news_btn);

		all_news_btn.setOnClickListener(all_news_btn_onClick);
		hottest_news_btn.setOnClickListener(hottest_news_btn_onClick);
		friends_news_btn.setOnClickListener(friends_news_btn_onClick);
		user_news_btn.setOnClickListener(user_news_btn_onClick);

		message_listView = (ListView) findViewById(R.id.cs_list);

		contents = new ArrayList<Map<String, Object>>();

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 生成動態佈局的View，與主介面Layout進行繫結
		footerView = inflater.inflate(R.layout.post_feed_footer, null, false);

		// The footer holding the "view more" button is attached here, before post_event sets any
		// adapter, and is only shown or hidden later.
		message_listView.addFooterView(footerView);
		view_more_btn = (Button) footerView.findViewById(R.id.view_more_btn);
		view_more_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The lists are not cleared here, so the next page is appended after the items
				// already loaded, and the whole list is rebuilt from them.
				page_no += 1;
				last_item_no = id.size();
				mAdapter.imageLoader.clearCache();
				thread_task();

			}
		});

		// First load uses the defaults: friends category ("we") and page 1.
		thread_task();

		Button header_view_btn = (Button) findViewById(R.id.header_view_btn);
		header_view_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// One header button both opens and closes the category panel; is_panel_open tracks
				// which of the two the next tap does.
				if (!is_panel_open) {
					panel_visible();

				} else {
					panel_invisible();

				}

				is_panel_open = !is_panel_open;
			}
		});

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// The event is still passed to the views, but the value returned to the system comes from
		// detector rather than from the normal dispatch.
		super.dispatchTouchEvent(ev);

		return detector.onTouchEvent(ev);
	}

	private OnClickListener all_news_btn_onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// A category switch restarts at page 1 with empty lists, so the feed shows only the
			// new category.
			if (is_loading == false) {
				is_loading = true;
				page_no = 1;
				type = "all";
				title.setText(R.string.friends_news);
				title.setText(R.string.all_news);

				clear_list();

				thread_task();// dialog auto dismiss in post_event()
			}
		}
	};

	private OnClickListener hottest_news_btn_onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (is_loading == false) {
				is_loading = true;
				page_no = 1;
				type = "hot";
				title.setText(R.string.hottest_news);

				clear_list();

				thread_task();// dialog auto dismiss in post_event()
			}
		}
	};

	private OnClickListener friends_news_btn_onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (is_loading == false) {
				is_loading = true;
				page_no = 1;
				type = "we";
				title.setText(R.string.friends_news);

				clear_list();

				thread_task();// dialog auto dismiss in post_event()
			}
		}
	};

	private OnClickListener user_news_btn_onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (is_loading == false) {
				is_loading = true;
				page_no = 1;
				type = "me";
				title.setText(R.string.my_news);

				clear_list();

				thread_task();// dialog auto dismiss in post_event()
			}
		}
	};

	/**
	 * Shows the dimmed background and the four category buttons together; panel_invisible hides
	 * the same five views with GONE.
	 */
	private void panel_visible() {

		popover_bg.setVisibility(View.VISIBLE);
		all_news_btn.setVisibility(View.VISIBLE);
		hottest_news_btn.setVisibility(View.VISIBLE);
		friends_news_btn.setVisibility(View.VISIBLE);
		user_news_btn.setVisibility(View.VISIBLE);

	}

	private void panel_invisible() {

		popover_bg.setVisibility(View.GONE);
		all_news_btn.setVisibility(View.GONE);
		hottest_news_btn.setVisibility(View.GONE);
		friends_news_btn.setVisibility(View.GONE);
		user_news_btn.setVisibility(View.GONE);

	}

	/**
	 * Empties all eleven lists together so they stay the same length, and zeroes last_item_no so
	 * the next load scrolls from the top.
	 */
	private void clear_list() {

		id.clear();
		author_id.clear();
		icon_image.clear();
		user_image.clear();
		username.clear();
		post_title.clear();
		content.clear();
		post_datetime.clear();
		comments_count.clear();
		idtype.clear();
		image.clear();
		last_item_no = 0;

		// Needs mAdapter, which exists only after a first post_event has run.
		mAdapter.imageLoader.clearCache();

	}

	@Override
	public void do_in_background() {

		String lang_choice;

		// A default display language whose name begins with the Chinese word for Chinese sends
		// "tc"; every other language sends "en".
		if (Locale.getDefault().getDisplayLanguage().startsWith("中文")) {

			lang_choice = "tc";
		} else {
			lang_choice = "en";
		}

		// Reset before the request, so a request that throws leaves the code empty and post_event
		// shows the timeout dialog.
		status_code = "";
		try {

			// Query carries category, page number, session token, user id and language; an
			// IOException is only printed, with no retry.
			connect_https("https://social.example/api/home.html?type="
					+ type + "&page=" + Integer.toString(page_no)
					+ "&session_token=" + session_token + "&request_id="
					+ user_id + "&lang=" + lang_choice);

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void post_event() {

		// A new adapter is built on every load from the full contents of the parallel lists, so
		// earlier pages are added again along with the new one.
		mAdapter = new MyCustomAdapter();

		for (int i = 0; i < id.size(); i++) {

			mAdapter.addNewsList(id.get(i), username.get(i), post_title.get(i),
					content.get(i), icon_image.get(i), user_image.get(i),
					post_datetime.get(i), comments_count.get(i),
					R.drawable.icon_addreply, image.get(i), idtype.get(i),
					author_id.get(i));
		}

		// With no items the list is left empty, the footer is forced off by setting hasMore to
		// "false", and a dialog is shown.
		if (id.size() > 0) {
			message_listView.setAdapter(mAdapter);
		} else {
			message_listView.setAdapter(null);
			hasMore = "false";
			No_Friend_Dialog();
		}

		this.panel_invisible();
		is_panel_open = false;

		// hasMore is the server's "hasMore" text; only the exact string "true" shows the "view
		// more" footer.
		if (hasMore.equals("true")) {

			footerView.setVisibility(View.VISIBLE);

		} else {

			footerView.setVisibility(View.GONE);
		}

		// Example: after 20 items and a "view more" tap, last_item_no is 20 and the list selects
		// row 18; on a first load or after a category switch the value is 0 - 2.
		message_listView.setSelection(last_item_no - offset);

		this.dialog_close();
		// Clearing the flag here lets the category buttons start another load.
		is_loading = false;

		// Each status code leads to one of the base class's dialogs; code "0" and any other value
		// show none.
		if (status_code.equals("")) {

			LoginFail_Dialog("timeout");
		} else if (status_code.equals("-701")) {

			RepeatFail_Dialog("duplicate");
		} else if (status_code.equals("-304")) {

			RepeatFail_Dialog("frequently");
		} else if (status_code.equals("-100") || status_code.equals("-202")) {

			SessionFailBox();
		} else if (status_code.equals("-301") || status_code.equals("-303")) {

			PrivacyFailBox();
		}
	}

	@Override
	public void examineJSONFile(String json_file) {

		try {

			BufferedReader input = new BufferedReader(new StringReader(
					json_file));
			String line;

			// Each line of the reply is parsed as its own JSON object, and the fields of every
			// line are appended to the same lists.
			while ((line = input.readLine()) != null) {

				JSONObject json_Obj = new JSONObject(line);

				status_code = json_Obj.getString("status_code");
				result = json_Obj.getString("result");

				// Only status "0" carries items; any other code leaves the lists unchanged and is
				// left for post_event to handle.
				if (status_code.equals("0")) {

					JSONObject data_json = json_Obj.getJSONObject("data");
					JSONArray hot_json = data_json.getJSONArray("hot");
					JSONArray feed_json = data_json.getJSONArray("feed");
					hasMore = data_json.getString("hasMore");
					Log.v("news", "news " + data_json.getString("hasMore"));
					// On each page the "hot" items are appended before the "feed" items, so they
					// appear first in that page's block of rows.
					if (hot_json != null) {
						for (int i = 0; i < hot_json.length(); i++) {

							JSONObject jo = (JSONObject) hot_json.get(i);
							id.add(jo.getString("id"));
							author_id.add(jo.getString("uid"));
							icon_image.add(jo.getString("icon_image"));
							user_image.add(jo.getString("userimage"));
							username.add(jo.getString("username"));
							post_title.add(jo.getString("title_template"));
							content.add(jo.getString("body_template"));
							post_datetime.add(jo.getString("dateline"));
							// The "hot" field is stored as the comment count shown in the row's
							// reply badge.
							comments_count.add(jo.getString("hot"));
							idtype.add(jo.getString("idtype"));
							// image is appended last for each item, so image.size() counts only
							// the items whose fields were all read, which the catch block relies
							// on.
							image.add(jo.getString("image_1"));

							Log.v("news", "news feedid " + jo.getString("id"));
							Log.v("news", "news uid " + jo.getString("uid"));
							Log.v("news", "news icon_image "
									+ jo.getString("icon_image"));
							Log.v("news", "news user_image "
									+ jo.getString("userimage"));
							Log.v("news", "news username "
									+ jo.getString("username"));
							Log.v("news", "news title_template "
									+ jo.getString("title_template"));
							Log.v("news", "news body_template "
									+ jo.getString("body_template"));
							Log.v("news", "news dateline "
									+ jo.getString("dateline"));
							Log.v("news", "news hot " + jo.getString("hot"));
							Log.v("news", "news idtype " + jo.getString("idtype"));
							Log.v("news", "news image_1 " + jo.getString("image_1"));

						}
					}
					if (feed_json != null) {
						for (int i = 0; i < feed_json.length(); i++) {

							JSONObject jo = (JSONObject) feed_json.get(i);
							id.add(jo.getString("id"));
							author_id.add(jo.getString("uid"));
							icon_image.add(jo.getString("icon_image"));
							user_image.add(jo.getString("userimage"));
							username.add(jo.getString("username"));
							post_title.add(jo.getString("title_template"));
							content.add(jo.getString("body_template"));
							post_datetime.add(jo.getString("dateline"));
							comments_count.add(jo.getString("hot"));
							idtype.add(jo.getString("idtype"));
							image.add(jo.getString("image_1"));

							Log.v("news", "news feedid " + jo.getString("id"));
							Log.v("news", "news uid " + jo.getString("uid"));
							Log.v("news", "news icon_image "
									+ jo.getString("icon_image"));
							Log.v("news", "news user_image "
									+ jo.getString("userimage"));
							Log.v("news", "news username "
									+ jo.getString("username"));
							Log.v("news", "news title_template "
									+ jo.getString("title_template"));
							Log.v("news", "news body_template "
									+ jo.getString("body_template"));
							Log.v("news", "news dateline "
									+ jo.getString("dateline"));
							Log.v("news", "news hot " + jo.getString("hot"));
							Log.v("news", "news idtype " + jo.getString("idtype"));
							Log.v("news", "news image_1 " + jo.getString("image_1"));
						}
					}
					
				}
			}
		} catch (Exception e) {
			// a parse stopped midway (an item lacking a field): drop the part-added item so the lists stay in step, and show the error
			for (ArrayList<String> list : Arrays.asList(id, author_id, icon_image, user_image, username, post_title, content, post_datetime, comments_count, idtype)) {
				// Example: if the third item lacks "dateline", id to post_datetime briefly hold 3
				// entries and image 2; each of those lists is cut back to 2 entries.
				list.subList(image.size(), list.size()).clear();
			}
			// A successful code is cleared so that post_event shows the timeout dialog for a reply
			// that failed partway.
			if (status_code.equals("0")) {
				status_code = "";
			}
		}
	}

	/**
	 * Holds one map per feed row, built by post_event, and binds it to a news_list layout with web
	 * views for the HTML title and body.
	 */
	private class MyCustomAdapter extends BaseAdapter {

		private static final int TYPE_USER_LIST = 0;
		private static final int TYPE_NEWS_LIST = 1;

		/**
		 * Row maps keyed by "ID", "USER", "TITLE", "CONTENT", "PIC", "USER_IMG", "DATE",
		 * "COMMENTS", "ARROW", "IMAGE", "ID_TYPE" and "AUTHOR_ID".
		 */
		private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

		private ArrayList<Integer> type = new ArrayList<Integer>();

		private LayoutInflater mInflater = (LayoutInflater) NewsFeed.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		public ImageLoader imageLoader = new ImageLoader(
				NewsFeed.this.getApplicationContext());

		/**
		 * Clears the image cache each time post_event creates a new adapter.
		 */
		public MyCustomAdapter() {

			imageLoader.clearCache();
		}

		/**
		 * Stores one item's fields as a row map and tags it TYPE_USER_LIST; post_event calls it
		 * once for each index of the parallel lists.
		 */
		public void addNewsList(String id, String user, String title,
				String content, String pic, String user_img, String date,
				String comments, int arrow, String image, String id_type,
				String author_id) {

			Map<String, Object> map = new HashMap<String, Object>();

			map.put("ID", id);
			map.put("USER", user);
			map.put("TITLE", title);
			map.put("CONTENT", content);
			map.put("PIC", pic);
			map.put("USER_IMG", user_img);
			map.put("DATE", date);
			map.put("COMMENTS", comments);
			map.put("ARROW", arrow);
			map.put("IMAGE", image);
			map.put("ID_TYPE", id_type);
			map.put("AUTHOR_ID", author_id);

			mData.add(map);
			type.add(TYPE_USER_LIST);

			this.imageLoader.clearCache();

			notifyDataSetChanged();
		}

		/**
		 * Reverses the stored tag, so rows added by addNewsList (tag TYPE_USER_LIST) are drawn
		 * with the news layout.
		 */
		@Override
		public int getItemViewType(int position) {

			int mType = type.get(position).intValue();

			if (mType == TYPE_USER_LIST) {

				return TYPE_NEWS_LIST;

			} else {

				return TYPE_USER_LIST;
			}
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			int type = getItemViewType(position);
			
			System.out.println("getView " + position + " " + convertView
					+ " type = " + type);

			// A reused view already holds its ViewHolder in its tag, so the findViewById lookups
			// run only when a row view is first inflated.
			if (convertView == null) {

				holder = new ViewHolder();
				switch (type) {

				case TYPE_USER_LIST:
					convertView = mInflater.inflate(R.layout.user_list, null);
					holder.user_listitem_title = (TextView) convertView
							.findViewById(R.id.user_listitem_title);
					holder.user_listitem_content = (TextView) convertView
							.findViewById(R.id.user_listitem_content);
					holder.user_listitem_price = (TextView) convertView
							.findViewById(R.id.user_listitem_price);
					break;

				case TYPE_NEWS_LIST:
					convertView = mInflater.inflate(R.layout.news_list, null);
					holder.news_listitem_user = (TextView) convertView
							.findViewById(R.id.news_listitem_username);
					holder.news_listitem_title = (WebView) convertView
							.findViewById(R.id.news_listitem_title);
					holder.news_listitem_content = (WebView) convertView
							.findViewById(R.id.news_listitem_content);
					holder.news_listitem_date = (TextView) convertView
							.findViewById(R.id.news_listitem_date);
					holder.news_listitem_pic = (ImageView) convertView
							.findViewById(R.id.news_listitem_pic);

					holder.news_listitem_user_img = (ImageView) convertView
							.findViewById(R.id.news_listitem_user_img);
					holder.news_listitem_arrow = (ImageView) convertView
							.findViewById(R.id.news_listitem_arrow);
					holder.news_listitem_reply = (ImageView) convertView
							.findViewById(R.id.news_listitem_reply);
					holder.news_listitem_comment_btn = (Button) convertView
							.findViewById(R.id.news_listitem_comment_btn);
					holder.news_listitem_reply_bg = (ImageView) convertView
							.findViewById(R.id.news_listitem_reply_bg);
					holder.news_listitem_reply_icon = (ImageView) convertView
							.findViewById(R.id.news_listitem_reminder_icon);
					holder.news_listitem_reply_num = (TextView) convertView
							.findViewById(R.id.news_listitem_reply_num);
					holder.news_listitem_reply_txt = (TextView) convertView
							.findViewById(R.id.news_listitem_reply_txt);
					break;
				}
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			if (mData.get(position) != null) {

				switch (type) {

				case TYPE_USER_LIST:
					holder.user_listitem_title.setText((String) mData
							.get(position).get("TITLE"));
					holder.user_listitem_content.setText((String) mData.get(
							position).get("CONTENT"));
					holder.user_listitem_price.setText((String) mData.get(
							position).get("PRICE"));
					break;

				case TYPE_NEWS_LIST:
					// Link taps inside the title or body web views open a screen chosen by
					// ID_TYPE: "pid" opens PollDetails and "blogid" opens BlogDetails, each with
					// "post_id". "picid" opens AlbumsContent with "album_id", "doid" opens
					// AlbumsContent with "post_id", and any other value opens UserViewInfo with
					// the author id.
					WebViewClient myWebClient = new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {

							if (mData.get(position).get("ID_TYPE")
									.equals("pid")) {

								Intent intent_main = new Intent(
										NewsFeed.this, PollDetails.class);

								intent_main.putExtra("post_id",
										(String) mData.get(position).get("ID"));
								NewsFeed.this.startActivityForResult(
										intent_main, 1);

							} else if (mData.get(position).get("ID_TYPE")
									.equals("blogid")) {

								Intent intent_main = new Intent(
										NewsFeed.this, BlogDetails.class);

								intent_main.putExtra("post_id",
										(String) mData.get(position).get("ID"));
								NewsFeed.this.startActivityForResult(
										intent_main, 1);

							} else if (mData.get(position).get("ID_TYPE")
									.equals("picid")) {

								Intent intent_main = new Intent(
										NewsFeed.this, AlbumsContent.class);

								intent_main.putExtra("album_id",
										(String) mData.get(position).get("ID"));
								NewsFeed.this.startActivityForResult(
										intent_main, 1);

							} else if (mData.get(position).get("ID_TYPE")
									.equals("doid")) {

								Intent intent_main = new Intent(
										NewsFeed.this, AlbumsContent.class);

								intent_main.putExtra("post_id",
										(String) mData.get(position).get("ID"));
								NewsFeed.this.startActivityForResult(
										intent_main, 1);

							} else {

								Intent intent_main = new Intent(
										NewsFeed.this, UserViewInfo.class);

								intent_main.putExtra("id", (String) mData.get(
										position).get("AUTHOR_ID"));
								NewsFeed.this.startActivityForResult(
										intent_main, 1);
							}
							// Returning true stops the web view from loading the link itself,
							// because the tap has already been handled by starting an activity.
							return true;
						}
					};
					
					holder.news_listitem_user.setText((String) mData.get(
							position).get("USER"));
					holder.news_listitem_user
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent1 = new Intent(NewsFeed.this,
											UserViewInfo.class);
									intent1.putExtra("id", (String) mData.get(
											position).get("AUTHOR_ID"));
									NewsFeed.this.startActivityForResult(
											intent1, 1);
								}
							});

					// Wraps the HTML in a 14px black span and colours links without underlines;
					// used for both title and body.
					String css_header = "<style>a{color:#0079C3; text-decoration:none;}</style>"
							+ "<span style='font-size: " + 14 + "px; color: "
							+ "#000000" + "'>";
					String css_footer = "</span>";
					String title_content = (String) mData.get(position).get(
							"TITLE");

				    // Drops the first anchor whose text between "<a " and "</a>" has no
				    // whitespace, then the first colon. Example: "<a href=u>Ann</a>: posted"
				    // becomes " posted".
				    Pattern tags = Pattern.compile("<a (\\S+)</a>");
				    title_content = tags.matcher(title_content).replaceFirst("");
				    
				    title_content = title_content.replaceFirst(":", "");
					
					// For "doid" items the first character left after stripping is also removed,
					// such as the space in " posted".
					if (mData.get(position).get("ID_TYPE").equals("doid")) {
						
						title_content = title_content.substring(1, title_content.length());
					}
					
					title_content = css_header + title_content + css_footer;
					holder.news_listitem_title.loadDataWithBaseURL(null,
							title_content, "text/html", "utf-8", null);
					holder.news_listitem_title.setWebViewClient(myWebClient);

					String inner_content = (String) mData.get(position).get(
							"CONTENT");
					inner_content = css_header + inner_content + css_footer;
					// For "picid" items the item's image_1 HTML is added below the body after a
					// line break.
					if (mData.get(position).get("ID_TYPE").equals("picid")) {

						holder.news_listitem_content.loadDataWithBaseURL(null,
								inner_content + "<br/>"
										+ (String) mData.get(position).get("IMAGE"),
								"text/html", "utf-8", null);
					} else {

						holder.news_listitem_content.loadDataWithBaseURL(null,
								inner_content, "text/html", "utf-8", null);
					}
					holder.news_listitem_content.setWebViewClient(myWebClient);

					imageLoader.DisplayImage((String) mData.get(position).get(
							"PIC"), holder.news_listitem_pic);
					// A picture tap opens the detail screen only for "pid", "blogid" and "picid";
					// for other types the tap does nothing.
					holder.news_listitem_pic
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if (mData.get(position).get("ID_TYPE")
											.equals("pid")) {

										Intent intent_main = new Intent(
												NewsFeed.this,
												PollDetails.class);

										intent_main
												.putExtra("post_id",
														(String) mData.get(
																position).get(
																"ID"));
										NewsFeed.this.startActivityForResult(
												intent_main, 1);

									} else if (mData.get(position)
											.get("ID_TYPE").equals("blogid")) {

										Intent intent_main = new Intent(
												NewsFeed.this,
												BlogDetails.class);

										intent_main
												.putExtra("post_id",
														(String) mData.get(
																position).get(
																"ID"));
										NewsFeed.this.startActivityForResult(
												intent_main, 1);

									} else if (mData.get(position)
											.get("ID_TYPE").equals("picid")) {

										Intent intent_main = new Intent(
												NewsFeed.this,
												AlbumsContent.class);

										intent_main
												.putExtra("album_id",
														(String) mData.get(
																position).get(
																"ID"));
										NewsFeed.this.startActivityForResult(
												intent_main, 1);

									}
								}
							});
					imageLoader.DisplayImage((String) mData.get(position).get(
							"USER_IMG"), holder.news_listitem_user_img);
					holder.news_listitem_user_img
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent1 = new Intent(NewsFeed.this,
											UserViewInfo.class);
									intent1.putExtra("id", (String) mData.get(
											position).get("AUTHOR_ID"));
									NewsFeed.this.startActivityForResult(
											intent1, 1);
								}
							});

					holder.news_listitem_date.setText((String) mData.get(
							position).get("DATE"));

					// A count of exactly "0" hides the whole reply badge; any other text is shown
					// as the count.
					if (mData.get(position).get("COMMENTS").equals("0")) {

						holder.news_listitem_reply_bg.setVisibility(View.GONE);
						holder.news_listitem_reply_icon
								.setVisibility(View.GONE);
						holder.news_listitem_reply_num.setVisibility(View.GONE);
						holder.news_listitem_reply_txt
								.setVisibility(View.GONE);

					} else {

						holder.news_listitem_reply_bg.setVisibility(View.VISIBLE);
						holder.news_listitem_reply_icon
								.setVisibility(View.VISIBLE);
						holder.news_listitem_reply_txt
								.setVisibility(View.VISIBLE);
						holder.news_listitem_reply_num
								.setVisibility(View.VISIBLE);
						holder.news_listitem_reply_num.setText((String) mData
								.get(position).get("COMMENTS"));
					}

					// Only the row at past_position shows its comment button and reply image;
					// INVISIBLE keeps their space in the other rows.
					if (past_position == position) {

						holder.news_listitem_comment_btn
								.setVisibility(View.VISIBLE);
						holder.news_listitem_reply.setVisibility(View.VISIBLE);
					} else {

						holder.news_listitem_comment_btn
								.setVisibility(View.INVISIBLE);
						holder.news_listitem_reply.setVisibility(View.INVISIBLE);
					}

					holder.news_listitem_arrow.setImageResource((Integer) mData
							.get(position).get("ARROW"));
					holder.news_listitem_arrow
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// Tapping an arrow moves the comment button to this row and
									// redraws every row so the previously chosen row hides its
									// button.
									past_position = position;

									imageLoader.clearCache();
									notifyDataSetChanged();
								}
							});
					// The comment button opens the same three screens as a picture tap and does
					// nothing for other types.
					holder.news_listitem_comment_btn
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if (mData.get(position).get("ID_TYPE")
											.equals("pid")) {

										Intent intent_main = new Intent(
												NewsFeed.this,
												PollDetails.class);

										intent_main
												.putExtra("post_id",
														(String) mData.get(
																position).get(
																"ID"));
										NewsFeed.this.startActivityForResult(
												intent_main, 1);

									} else if (mData.get(position)
											.get("ID_TYPE").equals("blogid")) {

										Intent intent_main = new Intent(
												NewsFeed.this,
												BlogDetails.class);

										intent_main
												.putExtra("post_id",
														(String) mData.get(
																position).get(
																"ID"));
										NewsFeed.this.startActivityForResult(
												intent_main, 1);

									} else if (mData.get(position)
											.get("ID_TYPE").equals("picid")) {

										Intent intent_main = new Intent(
												NewsFeed.this,
												AlbumsContent.class);

										intent_main
												.putExtra("album_id",
														(String) mData.get(
																position).get(
																"ID"));
										NewsFeed.this.startActivityForResult(
												intent_main, 1);

									}
								}
							});
					
					// The arrow, and with it the way to reveal the comment button, is shown only
					// for the three types that have a detail screen.
					if (mData.get(position).get("ID_TYPE").equals("pid")
							|| mData.get(position).get("ID_TYPE")
									.equals("blogid")
							|| mData.get(position).get("ID_TYPE")
									.equals("picid")) {

						holder.news_listitem_arrow.setVisibility(View.VISIBLE);
					} else {

						holder.news_listitem_arrow.setVisibility(View.GONE);
					}
					
					// Items with an empty or "doid" type show only the title; their body web view
					// is removed from the layout.
					if (mData.get(position).get("ID_TYPE").equals("")
							|| mData.get(position).get("ID_TYPE").equals("doid")) {
						
						holder.news_listitem_content.setVisibility(View.GONE);
						
					} else {
						
						holder.news_listitem_content.setVisibility(View.VISIBLE);
					}
					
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
	 * Caches a row's child views so reused rows skip findViewById; only the fields of the layout
	 * that was inflated are set.
	 */
	public static class ViewHolder {

		public Button news_listitem_comment_btn;
		public ImageView news_listitem_reply;
		public TextView user_listitem_title, user_listitem_content,
				user_listitem_price;
		public TextView news_listitem_user, news_listitem_reply_num,
				news_listitem_reply_txt;
		public WebView news_listitem_title, news_listitem_content;
		public ImageView news_listitem_pic, news_listitem_user_img,
				news_listitem_arrow, news_listitem_reply_bg,
				news_listitem_reply_icon;
		public TextView news_listitem_date;
	}

	/**
	 * The empty override leaves the back key with no effect on this screen.
	 */
	@Override
	public void onBackPressed() {

	}
}
