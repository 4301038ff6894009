/*
 * Shows the user's relationship scores with contacts as a bar chart and as a table of star
 * ratings. onCreate loads login data and saved preferences, then either starts the background work
 * or shows a no-network box. do_in_background requests the relationship data. examineJSONFile
 * parses a response into a status code and three parallel lists, which post_event reads to draw
 * the chart and table or to choose an error path. Because those lists, status_code and the star id
 * counter are shared fields, parsing has to finish before post_event runs.
 */
package com.AlroBex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.AlroBex.Base.BaseActivity;
import com.AlroBex.RelationViewValidation.relation_view_validation_step1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class RelationView extends BaseActivity{

    /**
     * Parallel lists filled by examineJSONFile: index i in each holds one contact's number, score
     * text and score type, and the chart, its labels and the table all walk them by that same
     * index.
     */
    ArrayList<String> msisdn_list = new ArrayList<String>();
    ArrayList<String> score_list = new ArrayList<String>();
    ArrayList<String> scoreType_list= new ArrayList<String>();
    /**
     * Extra x units allowed past the last bar when the chart's pan limit is set.
     */
    int BarChart_margin_width=5;
    String action,session_token,user_phone,user_type;
    /**
     * Next view id handed out by addIcon; it starts at 1 and only grows, so every star gets its
     * own id for RelativeLayout rules.
     */
    int IdCounter=1;
    /**
     * Stars per table row; each star stands for 20 score points in create_rating_table, and
     * addIcon's grouping by five relies on this value.
     */
    int no_of_star=5;
    
    String type,entries,duration,frequency,sms;
    
    SharedPreferences prefs;
    
    /**
     * status_code stays null unless examineJSONFile parses a response line, and post_event treats
     * null as its own case.
     */
    String status_code,result;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       //Basic scaffolding and set the title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.relation_view);
        ((TextView)findViewById(R.id.title)).setText(R.string.menu_name_7);
        //End
        //Get the variables from the first page
        Bundle bul_Extra = getIntent().getExtras();
        // Without extras, action stays null.
        if(bul_Extra != null){
            action = bul_Extra.getString("action");
        }
        //End
        
        //Basic config
        DatabaseSelect();
        session_token = login_mapping.get("session_token");
        user_phone = login_mapping.get("user_phone");
        user_type = login_mapping.get("user_type");
        menu_create();
        //Read configuration
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // These values feed the request URL, except type, which decides which scoreType entries
        // examineJSONFile keeps.
        type=prefs.getString("type","TOTAL_SCORE");//total score setting
        entries=prefs.getString("entries","5");//entries default setting
        duration=prefs.getString("duration","50");//duration default setting
        frequency=prefs.getString("frequency","50");//frequency default setting
        sms=prefs.getString("sms","5");//sms default setting
      //End
        //Begin the process
        if(isNetworkAvailable()){
            thread_task();
        }
        else{
           NoInternetBox(); 
        }
        //Button Set on click
        Button header_view_btn = (Button)findViewById(R.id.header_view_btn);
        header_view_btn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                Intent intent1 = new Intent(RelationView.this, relation_view_settings.class);
                // Request code 1 is also used when post_event opens the validation step.
                startActivityForResult(intent1, 1);
            }            
        });
        //End
    }
    
    
    /**
     * Normal dispatch runs first so child views such as the chart and its zoom buttons still get
     * the touch, but the value returned is the detector's, not super's.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return detector.onTouchEvent(event);
      } 

    public void do_in_background() {
        try {            
            // All query values come from preferences and login data set in onCreate, so this must
            // not run before onCreate has read them. An IOException is only printed, and
            // status_code is left as it was.
            connect_https("https://relations.example/api2/relationship.php?phone="+user_phone+"&duration="+duration+"&frequency="+frequency+"&sms="+sms+"&recordNum="+entries+"&session_token="+session_token);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void post_event() {
        // There are three outcomes: null means no response was parsed and the no-friend dialog
        // shows; "0" means success and the chart and table are built; any other code sends prepaid
        // users to a dialog and other users to the validation screen.
        if (status_code != null){
            if (status_code.equals("0")){
                RelativeLayout BarChart_container = (RelativeLayout) findViewById(R.id.containerBody);
                XYMultipleSeriesRenderer renderer = getBarDemoRenderer();
                setChartSettings(renderer);
                View view = ChartFactory.getBarChartView(m_Context, getBarDemoDataset(),
                        renderer, BarChart.Type.DEFAULT);  
                BarChart_container.addView(view);
                create_rating_table();
                dialog_close();
                TextView empty_title = (TextView) findViewById(R.id.empty_title);
                // The chart is built even for an empty list; it is then hidden and the empty title
                // is shown instead.
                if (msisdn_list.size()==0){
                    BarChart_container.setVisibility(View.GONE);
                    empty_title.setVisibility(View.VISIBLE);
                }
                else{
                    BarChart_container.setVisibility(View.VISIBLE);
                    empty_title.setVisibility(View.GONE);
                }
            }
            
            else{
            if (user_type.equals("PREPAID")){
                Prepaid_Box();
            }
            else{
                
                Intent intent_main = new Intent(this, relation_view_validation_step1.class);
                startActivityForResult(intent_main, 1);
            }}
        
         
        }
        else{
            No_Friend_Dialog();
        }
    }
    
    private void create_rating_table (){
        TableLayout rating_table = (TableLayout) findViewById(R.id.rating_table);
        Log.v("relatoin","relation "+msisdn_list.size());
        for (int i=0;i<msisdn_list.size();i++){
            TextView phone_text = new TextView(m_Context);
            phone_text.setWidth(dip(m_Context,120));
            phone_text.setHeight(dip(m_Context,40));
            phone_text.setText(msisdn_list.get(i));
            phone_text.setGravity(Gravity.LEFT);
            phone_text.setTextColor(Color.BLACK);
            phone_text.setTextSize(15);
            
            RelativeLayout ll = new RelativeLayout(m_Context);
            // Each star uses up 20 points of mark: it is full if at least 15 remain, half if at
            // least 5 remain, and empty otherwise. A score of 47 gives 47 full, 27 full, 7 half,
            // then two empty; a score of 100 gives five full stars. A score text that is not a
            // number throws here.
            Double mark = Double.parseDouble(score_list.get(i));
            for(int x=0;x<no_of_star;x++)
            {
                if (mark-15>=0)
                {
                    ll.addView(addIcon(R.drawable.star_full));
                }
                else
                {
                    if(mark-5>=0)
                    {
                        ll.addView(addIcon(R.drawable.star_half));
                    }
                    else
                    {
                        ll.addView(addIcon(R.drawable.star_empty));
                    }
                }
                mark=mark-20;
            }
            TableRow row = new TableRow(m_Context);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(phone_text);
            row.addView(ll);
            rating_table.addView(row);
        }
      
    }
    
    
    
    private ImageView addIcon(int drawable) {
        // Create a star icon, placed right of the previous one within each group of five
        ImageView item = new ImageView(this);
        item.setImageResource(drawable);
        item.setAdjustViewBounds(true);

        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(30,
                30);  
        // Ids 1, 6, 11 and so on start a new row's RelativeLayout and get no rule; every other
        // star sits right of the star made just before it, whose id is IdCounter - 1. With five
        // stars per row, each row's first star lands on one of those ids.
        if (IdCounter % 5 != 1)  
            layoutparams.addRule(RelativeLayout.RIGHT_OF, IdCounter - 1);
        layoutparams.setMargins(10, 0, 0, 0);
        item.setLayoutParams(layoutparams);

        item.setId(IdCounter);
        IdCounter++;

       return item;
    }
    
    
    private XYMultipleSeriesDataset getBarDemoDataset() {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        final int nr = msisdn_list.size();
        
        String category_series = getResources().getString(R.string.category_series);

        CategorySeries series = new CategorySeries(category_series);
        // Scores are parsed again from text, in msisdn_list order, so bar k belongs to contact k.
        for (int k = 0; k < nr; k++) {
          series.add(Double.parseDouble(score_list.get(k)));
        }
        dataset.addSeries(series.toXYSeries());
        return dataset;
    }
    
    
    public XYMultipleSeriesRenderer getBarDemoRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setAxisTitleTextSize(dip(m_Context,10));
        renderer.setChartTitleTextSize(dip(m_Context,10));

        renderer.setXLabelsAngle(315);
        renderer.setLabelsTextSize(dip(m_Context,15));
        renderer.setLegendTextSize(dip(m_Context,15));
        renderer.setBarSpacing(dip(m_Context,2));
        
        renderer.clearXTextLabels();
        // Numeric x labels are turned off so that only the phone-number text labels appear under
        // the bars.
        renderer.setXLabels(0);
        renderer.setFitLegend(true);
        
        renderer.setChartTitleTextSize(dip(m_Context,20));
        
        renderer.setLabelsColor(Color.CYAN);
        
        
        //Label each bar with its phone number
        final int nr = msisdn_list.size();
        for (int k = 0; k < nr; k++) {
          // Labels sit at x = k+1 because the converted category series places its first bar at 1;
          // the trailing spaces pad each rotated label.
          renderer.addXTextLabel(k+1, msisdn_list.get(k) + "         ");
        }
        
        String y_label_0 = getResources().getString(R.string.y_label_0);
        String y_label_25 = getResources().getString(R.string.y_label_25);
        String y_label_50 = getResources().getString(R.string.y_label_50);
        String y_label_75 = getResources().getString(R.string.y_label_75);
        String y_label_100 = getResources().getString(R.string.y_label_100);
        
        // Numeric y labels are replaced by five text labels at 0, 25, 50, 75 and 100, which fit
        // the 0 to 105 y range set in setChartSettings.
        renderer.setYLabels(0);
        renderer.addYTextLabel(0, y_label_0);
        renderer.addYTextLabel(25, y_label_25);
        renderer.addYTextLabel(50, y_label_50);
        renderer.addYTextLabel(75, y_label_75);
        renderer.addYTextLabel(100, y_label_100);
       
           
        // The order is top, left, bottom, right; the wide bottom margin leaves room for the phone
        // numbers drawn at 315 degrees.
        int[] margins ={40,50,80,0};
        renderer.setMargins(margins); 

        SimpleSeriesRenderer r = new SimpleSeriesRenderer();
        r.setColor(Color.LTGRAY);
        renderer.addSeriesRenderer(r);

       return renderer;
    }
    
    
    private void setChartSettings(XYMultipleSeriesRenderer renderer) {
        String relation_rating = getResources().getString(R.string.relation_rating);
        renderer.setChartTitle(relation_rating);
        renderer.setZoomButtonsVisible(true);
        
        // Panning on x runs from 0 to five past the bar count, so with 8 contacts x may go up to
        // 13. The starting x window of 0 to 5.5 shows about five bars, and a y maximum of 105
        // keeps the 100 label inside the plot.
        renderer.setPanLimits(new double[] { 0, BarChart_margin_width+msisdn_list.size(), -10, 40 });
        renderer.setZoomLimits(new double[] { -10, 20, -10, 40 });
        
        renderer.setXTitle("");
        renderer.setYTitle("");
        renderer.setXAxisMin(0.0);
        renderer.setXAxisMax(5.5);
        renderer.setYAxisMin(0.0);
        renderer.setYAxisMax(105);  
      }
    
    
    /**
     * Fills status_code, this.result and the three parallel lists from a response string that
     * holds one JSON object per line.
     */
    public void examineJSONFile(String result) {
        String scoreType_string="TOTAL_SCORCE_TYPE";            
        // Any exception stops parsing silently and keeps whatever had been set up to that point.
        try 
        {               
            JSONObject jObject;
            JSONArray jo;
            JSONObject res_Object;

            BufferedReader in = new BufferedReader(new StringReader(result));
            String str="";
            
            scoreType_string=prefs.getString("type","TOTAL_SCORCE_TYPE");//total score setting
            // Each line is parsed as a complete JSON object, so one object spread over several
            // lines fails to parse.
            while ((str = in.readLine()) != null) 
            {
                
                jObject = new JSONObject(str);
                
                // Two response shapes are handled: top-level status_code and result strings, or a
                // nested result object whose int returnCode becomes the code text, so a returnCode
                // of 0 becomes "0".
                if (jObject.has("status_code")){
                    status_code=jObject.getString("status_code");
                    this.result = jObject.getString("result");
                }
                
                else{//maybe another format
                    res_Object=jObject.getJSONObject("result");
                    status_code=Integer.toString(res_Object.getInt("returnCode"));
                    this.result = res_Object.getString("returnDesc");
                }
                
                
                // This array is read from the top-level object in both shapes; if it is missing,
                // the exception ends parsing after status_code has already been set.
                jo = jObject.getJSONArray("relationAnalysisDetail");
                
                for(int i=0;i<jo.length();i++){
                    JSONObject ro= (JSONObject) jo.get(i);
                    // Only entries whose scoreType equals the type preference are kept, and a
                    // score string that is exactly "0" is dropped; the lists are appended to and
                    // never cleared here.
                    if (ro.getString("scoreType").equals(type)){
                        if (!ro.getString("score").equals("0")){//filter the zero score
                            msisdn_list.add(ro.getString("msisdn"));
                            score_list.add(ro.getString("score"));
                            scoreType_list.add(ro.getString("scoreType"));   
                        }
                        
                    }
                }       
            }
        } catch (Exception e) { }
    }
    
    
    /**
     * Offers only a cancel button, which PrepaidAction handles.
     */
    public void Prepaid_Box(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prepaid);
        builder.setMessage(R.string.prepaid_message);

        PrepaidAction Prepaid_action = new PrepaidAction();
        builder.setNegativeButton(R.string.Cancel, Prepaid_action);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public class PrepaidAction implements android.content.DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // -2 is DialogInterface.BUTTON_NEGATIVE, the only button Prepaid_Box sets; pressing it
            // closes both the dialog and this activity.
            if(which == -2)
            {
                dialog.dismiss();
                RelationView.this.finish();
            }
    }
    }

    
}
