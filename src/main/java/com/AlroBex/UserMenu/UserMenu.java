/*
 * Builds a ten-button navigation bar as a custom RelativeLayout. The constructor inflates the
 * user_menu layout into itself, reads the page_no attribute to learn which page is current, and
 * schedules setup for one second later. That delayed task looks up the buttons, highlights the
 * current page's button and attaches listeners that each start another section's activity. The
 * last button opens Login with a logout extra. Every button field stays null until the delayed
 * task runs, so ImageButton_selected, ImageButton_OnClick and btn_normal depend on it having run
 * first.
 */
package com.AlroBex.UserMenu;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.AlroBex.AlbumsList;
import com.AlroBex.Application;
import com.AlroBex.BlogFeed;
import com.AlroBex.DatabaseHelper.DatabaseHelper;
import com.AlroBex.FriendPage;
import com.AlroBex.Login;
import com.AlroBex.NewsFeed;
import com.AlroBex.PollFeed;
import com.AlroBex.PostFeed;
import com.AlroBex.R;
import com.AlroBex.RelationView;
import com.AlroBex.Settings;

import java.util.HashMap;

/**
 * All three constructors call init, so inflating, reading attributes and scheduling setup happen
 * the same way whether the menu is built from code or from XML.
 */
public class UserMenu extends RelativeLayout {
	Context m_Context;
	View view;
	Button btn1;
	Button btn2;
	Button btn3;
	Button btn4;
	Button btn5;
	Button btn6;
	Button btn7;
	Button btn8;
	Button btn9;
	Button btn10;
	HorizontalScrollView scroll_menu;
	/**
	 * Values 1 to 10 match btn1 to btn10; any other value leaves every button unselected.
	 */
	int page_selected;
	/**
	 * Shared by the click handlers, each of which overwrites it with a fresh Intent before
	 * starting it.
	 */
	Intent intent_main;
	public String db_name = "AlroBex.sqlite";	//db_name
	public String table_name = "login";	//table_name
	protected SQLiteDatabase db;	//sqlite
	public final DatabaseHelper helper = new DatabaseHelper(
			m_Context, db_name, null, 1);
	public HashMap<String, String> login_mapping = new HashMap<String, String>();
	
	public UserMenu(Context context) {
		super(context, null);
		init(context, null);
	}
	
	public UserMenu(Context context, final AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}
	
	public UserMenu(Context context, final AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, final AttributeSet attrs){
		m_Context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this view and returns this
		// view, so view.findViewById searches the menu's own children.
		view = inflater.inflate(R.layout.user_menu, this);
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.UserMenu);
        // when page_no is absent, including with null attrs, the page defaults to 1 (home).
        page_selected = a.getInt(R.styleable.UserMenu_page_no, 1);
        
        // new Handler() binds to the Looper of the thread running the constructor, normally the UI
        // thread, so thread_task runs there about 1000 ms later.
        Handler handler = new Handler();	//delaying task
        handler.postDelayed(new Runnable(){
        	public void run(){
        		thread_task();
        	}
        }, 1000);
	}
	
	/**
	 * Assigns the button fields first, because both calls after it dereference them.
	 */
	private void thread_task()
	{
		btn1 = (Button)view.findViewById(R.id.menu_btn_1);
		btn2 = (Button)view.findViewById(R.id.menu_btn_2);
		btn3 = (Button)view.findViewById(R.id.menu_btn_3);
		btn4 = (Button)view.findViewById(R.id.menu_btn_4);
		btn5 = (Button)view.findViewById(R.id.menu_btn_5);
		btn6 = (Button)view.findViewById(R.id.menu_btn_6);
		btn7 = (Button)view.findViewById(R.id.menu_btn_7);
		btn8 = (Button)view.findViewById(R.id.menu_btn_8);
		btn9 = (Button)view.findViewById(R.id.menu_btn_9);
		btn10 = (Button)view.findViewById(R.id.menu_btn_10);
		ImageButton_selected();
		ImageButton_OnClick();
	}
	
	/**
	 * Marks only the current page's button, for example page_no 3 selects btn3; case 10 falls
	 * through into default, which only breaks, so it acts like the other cases.
	 */
	public void ImageButton_selected()
	{
		switch(page_selected)
		{
		case 1://home page
			btn1.setSelected(true);
			break;
		case 2://friend page
			btn2.setSelected(true);
			break;
		case 3://post page
			btn3.setSelected(true);
			break;
		case 4://album page
			btn4.setSelected(true);
			break;
		case 5://blog page
			btn5.setSelected(true);
			break;
		case 6://poll page
			btn6.setSelected(true);
			break;
		case 7://view page
			btn7.setSelected(true);
			break;
		case 8://app page
			btn8.setSelected(true);
			break;
		case 9://setting page
			btn9.setSelected(true);
			break;
		case 10://logout page
			btn10.setSelected(true);
		default:
			break;
		}
	}
	
	/**
	 * Each listener clears the selection, selects the tapped view, then starts its target activity
	 * through m_Context.
	 */
	public void ImageButton_OnClick()
	{	
		
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_normal();
				v.setSelected(true);
				intent_main = new Intent(m_Context,NewsFeed.class);//to News Feed page
				// Only NO_ANIMATION is set here, so NewsFeed is placed on the current task instead
				// of replacing it as buttons 2 to 8 and 10 do.
				intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				m_Context.startActivity(intent_main);
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_normal();
				v.setSelected(true);
				intent_main = new Intent(m_Context,FriendPage.class);//to Friends' Page page
				// Adding these flags gives the same value as OR-ing them because each is a
				// distinct bit; NEW_TASK with CLEAR_TASK clears the existing task so the target
				// becomes its root and Back does not return to this page.
				intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION+Intent.FLAG_ACTIVITY_CLEAR_TASK+Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intent_main);
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_normal();
				v.setSelected(true);
				intent_main = new Intent(m_Context,PostFeed.class);//to Post Feed page
				intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION+Intent.FLAG_ACTIVITY_CLEAR_TASK+Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intent_main);
			}
		});
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_normal();
				v.setSelected(true);
				intent_main = new Intent(m_Context,AlbumsList.class);//to Album Feed page
				intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION+Intent.FLAG_ACTIVITY_CLEAR_TASK+Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intent_main);
			}
		});
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_normal();
				v.setSelected(true);
				intent_main = new Intent(m_Context,BlogFeed.class);//to Blog Feed page
				intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION+Intent.FLAG_ACTIVITY_CLEAR_TASK+Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intent_main);
			}
		});
		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_normal();
				v.setSelected(true);
				intent_main = new Intent(m_Context,PollFeed.class);//to Poll Feed page
				intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION+Intent.FLAG_ACTIVITY_CLEAR_TASK+Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intent_main);
			}
		});
		btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_normal();
				v.setSelected(true);
				intent_main = new Intent(m_Context,RelationView.class);//to Relation View page
				intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION+Intent.FLAG_ACTIVITY_CLEAR_TASK+Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intent_main);
			}
		});
		btn8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_normal();
				v.setSelected(true);
				intent_main = new Intent(m_Context,Application.class);//to Application page
				intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION+Intent.FLAG_ACTIVITY_CLEAR_TASK+Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intent_main);
			}
		});
		btn9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_normal();
				v.setSelected(true);
				// Started with no flags, so Settings opens with the default animation on top of
				// the current task, leaving the calling page behind it.
				Intent default_page = new Intent(m_Context,Settings.class);//to Settings page
				m_Context.startActivity(default_page);
			}
		});
		btn10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_normal();
				v.setSelected(true);
				intent_main = new Intent(m_Context,Login.class);//to Login page
				// Stored as the String "true", not as a boolean extra.
				intent_main.putExtra("is_logout","true");
				intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION+Intent.FLAG_ACTIVITY_CLEAR_TASK+Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intent_main);
			}
		});
	}
	
	/**
	 * Resets the selected state of btn1 through btn8 before a listener selects the tapped button;
	 * btn9 and btn10 are not changed here.
	 */
	public void btn_normal()
	{
		btn1.setSelected(false);
		btn2.setSelected(false);
		btn3.setSelected(false);
		btn4.setSelected(false);
		btn5.setSelected(false);
		btn6.setSelected(false);
		btn7.setSelected(false);
		btn8.setSelected(false);
	}
}
