/*
 * Hosts a full-screen WebView that loads play.htm from the app assets, with JavaScript and plugins
 * on and JavaScriptInterface exposed as JsCall. When the page calls GameShow, GameStart saves the
 * url and shows the floating ad window through AdFrm. onPause, unless the activity is finishing,
 * detaches the ad window, sets isPause and pauses the WebView; onResume reverses all three.
 * WebView pause and resume go through reflection. Each touch press is followed by a short
 * synthetic move. onDestroy closes the ad, tears down the WebView and then kills the process.
 */
package com.quavenor.PipeMan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.youmi.android.AdManager;

public class PipeManActivity extends Activity {
	/**
	 * A copy of the last ACTION_DOWN event, used as the template for the synthetic moves.
	 */
	MotionEvent lastme=null;
	float LastMouseX=0;
	float LastMouseY=0;
    public WebView Player=null;
    private AdFrm AdForm=null;
    String flashvar;
    /**
     * AdFrm.AdShowed reads this through GetIsPause to avoid attaching the window while paused.
     */
    boolean isPause;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        Player = new WebView(this);
        setContentView(Player);        
        // Created here, but nothing appears until GameStart calls Show.
        AdForm = new AdFrm(this);
        Player.getSettings().setJavaScriptEnabled(true);
        Player.getSettings().setPluginsEnabled(true);  
        Player.getSettings().setAllowFileAccess(true);// 设置是否允许访问文件数据
        Player.getSettings().setBuiltInZoomControls(false);  
        Player.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  
        Player.getSettings().setPluginState(WebSettings.PluginState.ON);
        Player.getSettings().setSupportZoom(false);// 设置不支持缩放
        Player.setHorizontalScrollBarEnabled(false);  
        Player.setVerticalScrollBarEnabled(false);
        Player.setBackgroundColor(Color.parseColor("#DBDBDB"));
        Player.addJavascriptInterface(new JavaScriptInterface(this), "JsCall");
        AdManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 10, false);
        Player.setOnTouchListener(new View.OnTouchListener(){
        	   @Override                
        	   public boolean onTouch(View v, MotionEvent event) {  
        		   // Only presses trigger the replay. 10 ms later, two ACTION_MOVE events are
        		   // dispatched: a press at (100, 200) moves to (118, 218) and then back to (100,
        		   // 200).
        		   if(event.getAction()==MotionEvent.ACTION_DOWN)
        		   {
        			   lastme=MotionEvent.obtain(event);
        			   LastMouseX=event.getX();
        			   LastMouseY=event.getY();
        			final Handler handler = new Handler();
        			handler.postDelayed(new Runnable(){
        			 @Override
		             public void run() {               
		            	    // Each move is a new copy of lastme, so setAction and setLocation
		            	    // leave the stored press untouched.
		            	    MotionEvent Move=MotionEvent.obtain(lastme);
		            	    Move.setAction(MotionEvent.ACTION_MOVE);
		    				Move.setLocation(LastMouseX+18, LastMouseY+18);
		    				Player.dispatchTouchEvent(Move);	
		            	    Move=MotionEvent.obtain(lastme);
		            	    Move.setAction(MotionEvent.ACTION_MOVE);
		    				Move.setLocation(LastMouseX,LastMouseY);     					
		    				Player.dispatchTouchEvent(Move);	   				   
		             }}, 10);	
        		   }
        		// Returning false lets the WebView also handle the real event.
        		return false;  
        	   }});
        Player.loadUrl("file:///android_asset/play.htm");
    }
    public boolean GetIsPause()
    {
    	return isPause;
    }
    public void DisAbleAdds(){
    	AdForm.Close();
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 2 is the value matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 2, 0, getResources().getString(
				R.string.GetPlayer));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			// The menu item pauses and then resumes the WebView by reflection.
			callHiddenWebViewMethod("onPause");
			callHiddenWebViewMethod("onResume");
			
			break;
		}
		return true;
	}
	@Override
	public void onDestroy()
	{
		
		// The ad window is removed from the window manager before the WebView and activity are
		// torn down.
		AdForm.Close();
		try{
			Player.stopLoading();
			Player.clearCache(true); 
			Player.freeMemory();
			Player.destroy();
		}finally{
			// Runs even if a WebView call throws; in that case the exception propagates and
			// killProcess below is not reached.
			super.onDestroy();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Each call runs Show, which builds a new AdView and adds the window again.
	 */
	public void GameStart(String url){
		flashvar=url;
		AdForm.Show();
	}
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){  
    	final Resources appres=getResources();
    	boolean more;  
    	// Back is handled on key release with a confirmation dialog: No pauses and resumes the
    	// WebView, and Yes finishes the activity. Returning true keeps the default back handling
    	// from running, while other keys go to the superclass.
    	if( keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		more=true;    		
    		new AlertDialog.Builder(this).setTitle(appres.getString(R.string.app_name))
    		.setMessage(appres.getString(R.string.exitgame))
    		.setNegativeButton(appres.getString(R.string.bt_N),
       		  new DialogInterface.OnClickListener() {
       			  public void onClick(DialogInterface dialog, int which) {	        				
       				callHiddenWebViewMethod("onPause");
        			callHiddenWebViewMethod("onResume");	   		          	  
       			  }
       		  })
       		  .setPositiveButton(appres.getString(R.string.bt_Y),
       				  new DialogInterface.OnClickListener() {
       			  public void onClick(DialogInterface dialog, int which) {	        				
       				  finish();  
       			  }
       		  }).show();    		    	
    	}
    	else
    		more=super.onKeyUp(keyCode, event);
    	return more;  
    }
    /**
     * Looks up a public no-argument WebView method by name and invokes it. If the method is
     * missing or the call fails, the exception is swallowed and nothing happens.
     */
    private void callHiddenWebViewMethod(String name) {
        if (Player != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(Player);
            } catch (NoSuchMethodException e) {
            	
            } catch (IllegalAccessException e) {
            	
            } catch (InvocationTargetException e) {
            	
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // When the activity is finishing, the ad and the WebView are left alone here and onDestroy
        // cleans them up.
        if(!isFinishing())
        {
        	AdForm.Disable();
        	isPause=true;
            callHiddenWebViewMethod("onPause");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before Show, or after Close, this is a no-op because Closed is true.
        AdForm.Enable();
        isPause=false;
        callHiddenWebViewMethod("onResume");
    }

    }
