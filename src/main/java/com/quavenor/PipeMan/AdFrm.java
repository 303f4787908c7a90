/*
 * Shows an ad in a small floating system window (a non-focusable TYPE_PHONE overlay at the top
 * left) that sits outside the activity's own layout. Show must run first, because it creates the
 * AdView, the window manager handle and the layout params, and it clears Closed. The ad listener
 * then calls AdShowed on each ad switch; the first call enlarges the window and, in landscape,
 * adds a close button after a delay. Enable and Disable attach and detach the window across
 * pauses, using adshowed to avoid a double add or remove. Close detaches the window and sets
 * Closed, which turns Enable, Disable and AdShowed into no-ops.
 */
package com.quavenor.PipeMan;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import net.youmi.android.AdView;

public class AdFrm extends LinearLayout{	
	PipeManActivity ParentActivity=null;
	private AdView adView=null;
	private WindowManager wm = null;
	private WindowManager.LayoutParams params = null;
	ImageButton imagebt;
	/**
	 * Starts true, so Enable, Disable and AdShowed do nothing before Show; Close sets it back to
	 * true.
	 */
	boolean Closed=true;
	/**
	 * True while this view is attached to the window manager.
	 */
	boolean adshowed=false;
	/**
	 * Counts ad switches; only the first one resizes and re-attaches the window.
	 */
	int AdShowedTimes=0;
	boolean IsLandScape=false;
	public AdFrm(PipeManActivity Parent) {
		//创建布局
		super(Parent);
		ParentActivity=Parent;
		setOrientation(HORIZONTAL);
		// Orientation is read once here and later decides whether the close button is added.
		if (ParentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
			IsLandScape=true;	
	}
	public void Disable(){
		// All three nested conditions must hold; before Show, wm and adView are still null.
		if(!Closed)
		if(wm!=null&&adView!=null)
		if(adshowed){
			wm.removeView(this);
			adshowed=false;
		}
		
	}
	public void Enable(){
		if(!Closed)
		if(wm!=null&&adView!=null)
		if(!adshowed){
			wm.addView(this, params);
			adshowed = true;
		}		
	}
	public void Close(){
		if(!Closed){			
			Disable();
			Closed=true;
		}
	}
	public void Show(){
		//创建AD控件
		adView = new AdView(ParentActivity);
		wm = (WindowManager) ParentActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// 设置坐标
		params.x = 0;
		params.y = 0;
		// 设置悬浮窗大小
		params.format = PixelFormat.RGBA_8888;
		// Starts at 5 by 5 pixels; AdShowed resizes it to 800 by 75 once the first ad is reported.
		params.width =5;
		params.height =5;
		wm.addView(this, params);
		adView.setAdViewListener(new AdListener(this));
		adshowed=true;
		Closed=false;
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                              LayoutParams.WRAP_CONTENT);
		// The AdView is added as a child after the window is already attached.
		addView(adView, lp);
	}
	public void DisConnect(){
	
	}
	/**
	 * The button only calls Disable, so Closed stays false and the next onResume's Enable attaches
	 * the window again.
	 */
	public void ShowClosebt(){
		imagebt=new ImageButton(ParentActivity);
		Drawable image=getResources().getDrawable(R.drawable.closeback);
		imagebt.setBackgroundDrawable(image);
		imagebt.setOnClickListener(new View.OnClickListener() { 			
	        public void onClick(View v) {
	        	Disable();
	        }
	    });
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		addView(imagebt, lp);
	}
	
	public void AdShowed(){
		if(!Closed){
		AdShowedTimes++;
		if(AdShowedTimes==1)
		{ 
			// The window is detached before the size changes and is then added again with the
			// updated params.
			if(adshowed){
				wm.removeView(this);
				adshowed=false;
			}			
			//设置AD宽度和高度
			params.width =800;
			params.height =75;
			// While the activity is paused the window stays detached, and onResume's Enable later
			// adds it with the 800 by 75 params.
			if(!ParentActivity.GetIsPause()){
				wm.addView(this, params);
				adshowed = true;
			}
			if(IsLandScape)
			{
				// In landscape only, the close button is appended 8000 ms later.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
				 @Override
	             public void run() {	               
	            		 	 ShowClosebt();
	               }}, 8000);
				}
		}
	}
  }
}
