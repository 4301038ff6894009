/*
 * Shows the splash layout for up to 5000 ms, then finishes and opens Login. A background thread
 * counts the wait, and a touch on the screen ends it early by clearing _active. _active is
 * volatile because it is written on the UI thread and read by that wait thread.
 */
package com.AlroBex;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.AlroBex.Base.BaseActivity;

public class SplashScreen extends BaseActivity
{
    protected volatile boolean _active = true;
    protected int _splashTime = 5000; // time to display the splash screen in ms

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        // thread for displaying the SplashScreen
        Thread splashTread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    int waited = 0;
                    // Polls every 100 ms, so a full wait is 50 rounds of sleep; after a touch the
                    // loop ends within about one sleep.
                    while(_active && (waited < _splashTime))
                    {
                        sleep(100);
                        if(_active)
                        {
                            waited += 100;
                        }
                    }
                }
                catch(InterruptedException e)
                {
                    // do nothing
                }
                finally
                {
                	// Runs in finally, so Login is started whether the wait ran out, was cut short
                	// by a touch or was interrupted.
                	finish();
                	Intent intent_main = new Intent(SplashScreen.this,Login.class);
                	startActivity(intent_main);
                }
            }
        };
        splashTread.start();
	}

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	if(event.getAction() == MotionEvent.ACTION_DOWN)
    	{
    		_active = false;
    	}
    	// Every touch is consumed, but only ACTION_DOWN ends the wait.
    	return true;
    }
}
