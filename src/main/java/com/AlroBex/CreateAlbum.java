/*
 * Lets the user build an album of up to five photos, each taken with the camera or picked from the
 * image library, give each photo a title, and upload the album with its own title in one form
 * post. Photos come back through onActivityResult, are shrunk when large, and reach mData through
 * the title dialog; mData is the list that the adapter draws and InitTask reads. Submitting checks
 * the is_loading flag, the album title and the photo count, then InitTask encodes every photo as
 * Base64 PNG, posts them, and maps the reply's status_code to a dialog. While is_loading is set,
 * the back, menu, photo, library and delete handlers show a wait message instead of acting.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreateAlbum extends BaseActivity {
	TextView title;
	EditText album_title;
	private static final int TAKE_PHOTO_CODE = 1;
    private static final int FROM_LIBRARY_CODE = 2;
    String session_token;
    String sns_user_id;
	/**
	 * Sent as album_id in the upload; it keeps "0" unless the starting intent carries extras, in
	 * which case the "album_id" extra replaces it.
	 */
	String album_id = "0";

	ProgressBar progressBar;
	TextView loading_txt;
	protected InitTask _initTask;

	/**
	 * Set only when the success dialog is built; PostAction reads and clears it to decide whether
	 * confirming opens the album list.
	 */
	Boolean is_success = false;
	/**
	 * True from InitTask.onPreExecute until onPostExecute finishes, so user actions cannot change
	 * mData or start a second upload mid-request.
	 */
	Boolean is_loading = false;

	/**
	 * Each entry holds IMAGE_NAME (the typed title) and IMAGE_PIC (the scaled Bitmap); the adapter
	 * renders this list and InitTask reads and then empties it.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	MyCustomAdapter mAdapter;
	ListView message_listView;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_album);
		Bundle bul_Extra = getIntent().getExtras();
		if (bul_Extra != null) {
			album_id = bul_Extra.getString("album_id");
		}

		inner_menu_create();
		Button menu_btn = (Button) findViewById(R.id.menu_btn);
		menu_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	if (!is_loading) {
            		menu_control();
            	} else {
            		PostAlertBox("loading");
            	}
            }
        });
        
		DatabaseSelect();
		// Read after DatabaseSelect is called; the token goes into the upload form and the user id
		// goes into every uploaded file name.
		session_token = login_mapping.get("session_token");
		sns_user_id = login_mapping.get("sns_user_id");

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		loading_txt = (TextView) findViewById(R.id.loading_txt);
		// The progress views stay hidden until InitTask.onPreExecute shows them.
		progressBar.setVisibility(View.GONE);
		loading_txt.setVisibility(View.GONE);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.create_album);
		album_title = (EditText) findViewById(R.id.album_title);
		mAdapter = new MyCustomAdapter();
		// The adapter is not attached here; title_input sets it on the list once the first photo
		// is confirmed.
		message_listView = (ListView) findViewById(R.id.cs_list);
    }
    
    /**
     * The event is still delivered to the view hierarchy, but the value returned is whatever
     * detector reports.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
	    return detector.onTouchEvent(event);
	}
    
    public void onBackButtonClicked(View v) {
    	if (!is_loading) {
    		finish();
    	} else {
    		PostAlertBox("loading");
    	}
    }
    
    /**
     * Checks run in this order, so only the first problem found is reported; the title must be
     * non-empty, at least one photo is needed, and six or more photos are refused.
     */
    public void onSubmitButtonClicked(View v) {
    	if (is_loading) {
    		PostAlertBox("loading");
    	} else if (album_title.getText().toString().equals("")) {
    		PostAlertBox("title_empty");
    	} else if(!mAdapter.is_has_photo()) {
    		PostAlertBox("no_photo");
    	} else if(mAdapter.is_exceed_limit()) {
    		PostAlertBox("exceed_limit");
    	} else {
    		// The keyboard is hidden before the task starts so the progress text is not covered.
    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
    		_initTask = new InitTask();
    		_initTask.execute(this);
    	}
    }
    
    public void onCategoryButtonClicked(View v) {
    }
    
    public void onPhotoButtonClicked(View v) {
    	if (!is_loading) {
    		takePhoto();
    	} else {
    		PostAlertBox("loading");
    	}
    }
    
    public void onLibraryButtonClicked(View v) {
    	if (!is_loading) {
    		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
    		intent.setType("image/*");  
    		startActivityForResult(intent, FROM_LIBRARY_CODE);
    	} else {
    		PostAlertBox("loading");
    	}
    }
    
    /**
     * The camera writes its full-size image into the temp file instead of returning a thumbnail;
     * onActivityResult reads that same path back for TAKE_PHOTO_CODE.
     */
    private void takePhoto() {  
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(this)));  
        startActivityForResult(intent, TAKE_PHOTO_CODE);  
    } 

    /**
     * Every capture reuses the same image.tmp, so each new photo overwrites the last one; the
     * package-named folder is created on first use.
     */
    private File getTempFile(Context context){  
    //returns <external storage>/<package name>/image.tmp
    final File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());  
        if(!path.exists()){  
            path.mkdir();  
        }  
        return new File(path, "image.tmp");  
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // A cancelled camera or picker returns here, leaving mData unchanged.
        if(resultCode != RESULT_OK) {  
             return;   
        }
        
        switch (requestCode) {
        case TAKE_PHOTO_CODE:
        	File file = getTempFile(this);
        	try {
				Bitmap captureBmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(file));
				captureBmp.describeContents();
				// Anything wider than 640 or taller than 960 is cut to a fifth on each side with
				// integer division, e.g. 3264x2448 becomes 652x489, while a 700x500 photo becomes
				// 140x100.
				if(captureBmp.getWidth() > 640 || captureBmp.getHeight() > 960){
					captureBmp = Bitmap.createScaledBitmap(captureBmp, captureBmp.getWidth()/5, captureBmp.getHeight()/5, true);
				}
				title_input(captureBmp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	break;
        case FROM_LIBRARY_CODE:
        	ContentResolver resolver = this.getContentResolver(); 
            try  
            {  
                Uri selectedImageUri = data.getData();
                
                // The whole picked image is read into memory first, then decoded from the byte
                // array.
                byte[] mContent = readStream(resolver.openInputStream(Uri.parse(selectedImageUri.toString()))); 
                BitmapFactory.Options opts = new BitmapFactory.Options();
            	opts.inPurgeable = true;
                // If decoding yields null, the getWidth call below throws, the broad catch absorbs
                // it, and no entry is added.
                Bitmap myBitmap = getPicFromBytes(mContent, opts);
                
                if(myBitmap.getWidth() > 640 || myBitmap.getHeight() > 960){
                	myBitmap = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth()/5, myBitmap.getHeight()/5, true);
                }
                title_input(myBitmap);
             } catch (FileNotFoundException e) {
                 e.printStackTrace();
             } catch (IOException e) {
                 e.printStackTrace();
             }  
			catch (Exception e) {
				e.printStackTrace();
			} 
            break;
        }
    }
    
    /**
     * Compresses to PNG and then recycles the bitmap it was given, so callers must pass a copy
     * they no longer need; flag 0 is Base64.DEFAULT, which wraps the output with line breaks.
     */
    public static String getBitmapStrBase64(Bitmap bitmap){
        ByteArrayOutputStream out = new ByteArrayOutputStream();   
        bitmap.compress(Bitmap.CompressFormat.PNG,100,out);   
        byte [] bytes=out.toByteArray();
        bitmap.recycle();
         
        return Base64.encodeToString(bytes, 0);
    }
    
    /**
     * Runs the upload off the UI thread: onPreExecute locks the screen, doInBackground builds and
     * posts the form while publishing fixed progress steps, and onPostExecute turns the stored
     * reply into a dialog and unlocks the screen.
     */
    protected class InitTask extends AsyncTask<Context, Integer, String> {
	    @Override
	    protected String doInBackground(Context... params) {
	        // Cleared first so that a run which fails before reading a reply leaves an empty
	        // string for onPostExecute to reject.
	        return_code = "";
	        try {
	        	publishProgress(0);
	            HttpPost httppost = new HttpPost("https://albums.example/api/albumquery.html");
	            // The list grows past the initial capacity of 2 once the album field is added.
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	            nameValuePairs.add(new BasicNameValuePair("type", "upload"));
	            nameValuePairs.add(new BasicNameValuePair("session_token", session_token));
	        
	            JSONArray jsonArray = new JSONArray();
	            publishProgress(10);

	    		SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US);
	    		// One timestamp is shared by every photo in this upload, formatted as
	    		// yyyy-MM-dd_HH:mm:ss.
	    		String newtime = sdfDateTime.format(new Date(System.currentTimeMillis()));
	    		for(int i = 0; i < mData.size(); i++){
			        JSONObject obj = new JSONObject();
			        // A copy is encoded (and recycled), so the bitmap the list draws stays valid.
			        String encode_bitmap = getBitmapStrBase64(((Bitmap)mData.get(i).get("IMAGE_PIC")).copy(Bitmap.Config.ARGB_8888, false));
	            
		            obj.put("data", encode_bitmap);
		            // The name is built as Camera-<sns_user_id>-[<timestamp>]-<photo title>.jpg,
		            // though the encoded data is PNG.
		            obj.put("name", "Camera-"+sns_user_id+"-["+newtime+"]-"+(String)mData.get(i).get("IMAGE_NAME")+".jpg");
		            obj.put("title", (String)mData.get(i).get("IMAGE_NAME"));
		            jsonArray.put(obj);
	            }
	    		// The photos are in the request now, so their entries are dropped here, on the UI
	    		// thread that lays out the list.
	    		runOnUiThread(new Runnable() {
	    			public void run() {
	    				mData.clear();
	    				mAdapter.notifyDataSetChanged();
	    			}
	    		});
	            publishProgress(20);
	             
	            JSONObject obj = new JSONObject();
	            obj.put("album_name", album_title.getText().toString());
	            obj.put("album_id", album_id);
	            obj.put("photos", jsonArray);  
	            // The whole album, including every Base64 photo, travels as one JSON string in a
	            // single form field.
	            nameValuePairs.add(new BasicNameValuePair("album", obj.toString()));
	            publishProgress(50);
	            
	            HttpClient httpclient = getNewHttpClient();
	            // The three fields are sent URL-encoded as UTF-8.
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF8"));
	            publishProgress(60);
        		HttpResponse response = httpclient.execute(httppost);
        		
	            publishProgress(80);
        		// Reply lines are joined without separators, so the JSON in return_code has its
        		// line breaks removed.
        		BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        		StringBuffer sb = new StringBuffer("");
        		String line = "";
        		while ((line = in.readLine()) != null) {
        			sb.append(line);
        		}
        		in.close();
        		publishProgress(90);
        		return_code = sb.toString();
        		publishProgress(100);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        // Always returns this string, even after an exception. The outcome is read from
	        // return_code in onPostExecute, which stays "" when no reply came.
	        return "COMPLETE!";
	    }
	            
	    @Override
	    protected void onPreExecute() {
	    	is_loading = true;
	    	progressBar.setVisibility(View.VISIBLE);
	    	loading_txt.setVisibility(View.VISIBLE);
	        Log.i("makemachine", "onPreExecute()");
	        super.onPreExecute();
	    }

	    @Override
	    protected void onProgressUpdate(Integer... values) {
	        super.onProgressUpdate(values);
	        // Update UI
	        progressBar.setProgress(values[0]);
	        Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));
	        // Only the exact values published in doInBackground get their own message; any other
	        // value falls to the default text.
	        switch(values[0]) {
	        	case 0:
	        		loading_txt.setText(R.string.loading_init);
	        		break;
	        	case 10:
	        		loading_txt.setText(R.string.loading_encode_bitmap);
	        		break;
	        	case 20:
	        		loading_txt.setText(R.string.loading_pre_loading);
	        		break;
	        	case 50:
	        		loading_txt.setText(R.string.loading_uploading);
	        		break;
	        	case 60:
	        		loading_txt.setText(R.string.loading_waiting_response);
	        		break;
	        	case 80:
	        		loading_txt.setText(R.string.loading_get_data);
	        		break;
	        	case 90:
	        		loading_txt.setText(R.string.loading_tran_data);
	        		break;
	        	case 100:
	        		loading_txt.setText(R.string.loading_finish);
	        		break;
	        	default:
	        		loading_txt.setText(R.string.loading_default);
	        }
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        Log.i("makemachine", "onPostExecute(): " + result);
	        try {
				// An empty or non-JSON return_code makes this constructor throw, so a missing
				// reply ends in the timeout dialog.
				JSONObject obj = new JSONObject(return_code);
				String status_code = obj.getString("status_code");
				if (status_code.equals("0")) {
					PostAlertBox("success");
				} else if (status_code.equals("")) {
					LoginFail_Dialog("timeout");
				} else if (status_code.equals("-701")) {
					RepeatFail_Dialog("duplicate");
				} else if (status_code.equals("-304")) {
					RepeatFail_Dialog("frequently");
				} else if (status_code.equals("-100") || status_code.equals("-202")) {
					SessionFailBox();
				} else if (status_code.equals("-301") || status_code.equals("-303")) {
					PrivacyFailBox();
				} else {
					PostAlertBox("fail");
				}
			} catch (Exception e) {
				LoginFail_Dialog("timeout");
			}
	        // Runs whether or not parsing succeeded, so the buttons unlock again and the progress
	        // views hide.
	        is_loading = false;
	        progressBar.setVisibility(View.GONE);
	        loading_txt.setVisibility(View.GONE);
	    }
	}
    
    /**
     * Forces the keyboard open and asks for a title; the photo is added only when Confirm is
     * pressed, and an empty title is accepted.
     */
    public void title_input(final Bitmap captureBmp){
    	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);        
    	inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    	final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
        .setTitle("Please input picture title")
        .setView(input)
        .setNegativeButton(R.string.Confirm, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
        	  String title = input.getText().toString();
        	  mAdapter.addAlbumsList(title, captureBmp);
        	  // Setting the adapter each time also redraws the list with the new entry.
        	  message_listView.setAdapter(mAdapter);
        	  
        	  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      		  imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
      		  
              dialog.dismiss();
          }
        }).show();
    }
    
    /**
     * Renders mData rows and answers the submit checks; its own type list runs parallel to mData
     * and records a tag for each added entry.
     */
    private class MyCustomAdapter extends BaseAdapter {
		private ArrayList<Integer> type = new ArrayList<Integer>();
		private static final int TYPE_USER_LIST = 0;
		private static final int TYPE_ALBUM_LIST = 1;
		
		private LayoutInflater mInflater;
		
		public MyCustomAdapter() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Adds the entry to the shared mData, records its tag in the parallel type list, and
		 * refreshes the list view.
		 */
		public void addAlbumsList(final String image_name, final Bitmap image_pic) {
			Map<String, Object> map = new HashMap<String, Object>();
            map.put("IMAGE_NAME", image_name);
            map.put("IMAGE_PIC", image_pic);
            mData.add(map);
            type.add(TYPE_USER_LIST);
            notifyDataSetChanged();
		}
		
		public Boolean is_has_photo(){
			if(mData.size() > 0){
				return true;
			}
			return false;
		}
		
		public Boolean is_exceed_limit(){
			// Up to five photos pass; a sixth makes this true.
			if(mData.size() > 5){
				return true;
			}
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			// The mapping is inverted: entries tagged TYPE_USER_LIST report view type
			// TYPE_ALBUM_LIST, so photos added by addAlbumsList are drawn with the
			// create_album_list layout, and the user_list branch only runs for entries tagged
			// TYPE_ALBUM_LIST.
			return type.get(position)==TYPE_USER_LIST?TYPE_ALBUM_LIST:TYPE_USER_LIST;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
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

		@SuppressWarnings("resource")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			System.out.println("getView " + position + " " + convertView + " type = " + type);
			ViewHolder holder;
			// A fresh row inflates the layout for its type and stores its child views in a
			// ViewHolder tag; a recycled row of the same type reuses that holder.
			if(convertView == null) {
				holder=new ViewHolder();
				switch(type){
				case TYPE_USER_LIST:
					convertView = mInflater.inflate(R.layout.user_list, null);
					holder.user_listitem_title = (TextView)convertView.findViewById(R.id.user_listitem_title);
					holder.user_listitem_content = (TextView)convertView.findViewById(R.id.user_listitem_content);
					holder.user_listitem_price = (TextView)convertView.findViewById(R.id.user_listitem_price);
					break;
				case TYPE_ALBUM_LIST:
					convertView = mInflater.inflate(R.layout.create_album_list, null);
					holder.image_name = (TextView)convertView.findViewById(R.id.listitem_title);
					holder.image_pic = (ImageView)convertView.findViewById(R.id.listitem_pic);
					holder.delete_button = (Button)convertView.findViewById(R.id.delete_btn);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			if(mData.get(position)!=null){
				switch(type) {
				case TYPE_USER_LIST:
					holder.user_listitem_title.setText((String)mData.get(position).get("TITLE"));
					holder.user_listitem_content.setText((String)mData.get(position).get("CONTENT"));
					holder.user_listitem_price.setText((String)mData.get(position).get("PRICE"));
					break;
				case TYPE_ALBUM_LIST:
					holder.image_name.setText((String)mData.get(position).get("IMAGE_NAME"));
					holder.image_pic.setImageBitmap((Bitmap)mData.get(position).get("IMAGE_PIC"));
					// The listener is set on every bind so it removes the position this row
					// currently shows, not the one it was first inflated for.
					holder.delete_button.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							if (!is_loading) {
								mData.remove(position);
								notifyDataSetChanged();
							} else {
								PostAlertBox("loading");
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
    }
    
    public static class ViewHolder {  
    	public TextView user_listitem_title;
    	public TextView user_listitem_content;
    	public TextView user_listitem_price;
    	
		public TextView image_name;
		public ImageView image_pic;
		public Button delete_button;
	}
    
    /**
     * Builds a one-button dialog for the given status key; an unknown key still shows the Confirm
     * button but no title or message, and the success key also sets is_success for PostAction.
     */
    public void PostAlertBox(String status) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(m_Context);
		if (status.equals("loading")) {
			dialog.setTitle(R.string.upload_title);
			dialog.setMessage(R.string.upload_message);
		} else if (status.equals("title_empty")) {
			dialog.setTitle(R.string.no_title);
			dialog.setMessage(R.string.no_title_message);
		} else if (status.equals("no_photo")) {
			dialog.setTitle(R.string.no_photo);
			dialog.setMessage(R.string.no_photo_message);
		} else if (status.equals("exceed_limit")) {
			dialog.setTitle(R.string.exceed_limit);
			dialog.setMessage(R.string.exceed_limit_message);
		} else if(status.equals("fail")) {
			dialog.setTitle(R.string.post_fail_title);
			dialog.setMessage(R.string.post_fail_message);
		} else if(status.equals("success")) {
			dialog.setTitle(R.string.post_success_title);
			dialog.setMessage(R.string.album_create);
			is_success = true;
		} 
		PostAction logout_action = new PostAction();
		dialog.setNegativeButton(R.string.Confirm, logout_action);
		AlertDialog myalert = dialog.create();
		myalert.show();
	}
    
    /**
     * Handles Confirm on PostAlertBox dialogs; after a success it replaces the task with a fresh
     * AlbumsList screen, otherwise it only closes the dialog.
     */
    public class PostAction implements DialogInterface.OnClickListener {
    	public void onClick(DialogInterface dialog,int which) {
    		// BUTTON2 has the same value as BUTTON_NEGATIVE, which is where PostAlertBox puts
    		// Confirm.
    		if (which == DialogInterface.BUTTON2) {
				dialog_close();
				if (is_success) {
					is_success = false;
					Intent intent_main = new Intent(m_Context, AlbumsList.class);
					intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					m_Context.startActivity(intent_main);
				}
    		}
    	}
    }
    
    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams and
     * returns every byte read.
     */
    public static byte[] readStream(InputStream inStream) throws Exception{   
        byte[] buffer = new byte[1024];  
        int len = -1;  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        while( (len=inStream.read(buffer)) != -1){  
            outStream.write(buffer, 0, len);          
        }  
        byte[] data = outStream.toByteArray();  
        outStream.close();  
        inStream.close();   
        return  data;   
    }
    
    /**
     * Returns null when bytes is null and decodes with default options when opts is null.
     */
    public static Bitmap getPicFromBytes(byte[] bytes, 
            BitmapFactory.Options opts) {  
        if (bytes != null)  
            if (opts != null) {  
                return BitmapFactory.decodeByteArray(bytes, 0,  
                        bytes.length, opts);  
            } else {  
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);  
            }  
        return null;  
    } 
    
    /**
     * Unlike the on-screen back button, which only finishes this screen, the hardware back key
     * clears the task and starts AlbumsList afresh.
     */
    public void onBackPressed() {
    	if (!is_loading) {
    		Intent intent_main = new Intent(m_Context, AlbumsList.class);
			intent_main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			m_Context.startActivity(intent_main);
    	} else {
    		PostAlertBox("loading");
    	}
	}
}
