/*
 * Methods the page's JavaScript calls under the name JsCall. Calls that touch the UI are moved
 * onto the UI thread with runOnUiThread, because WebView runs these methods on its own thread.
 * GameShow starts the game through the activity. NoFlashAx closes the ads and shows a two-step
 * dialog. In that dialog, No finishes the activity and Yes opens a version choice whose buttons
 * hand a download address back to the page.
 */
package com.quavenor.PipeMan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

public class JavaScriptInterface {
	private PipeManActivity CurrActivity=null;
	JavaScriptInterface(PipeManActivity Activity){
		CurrActivity=Activity;
	}
	/**
	 * The url is final so the UI-thread runnable can read it; GameStart saves it and shows the ad
	 * window.
	 */
	public void GameShow(final String url){
		CurrActivity.runOnUiThread(new Runnable(){ public void run(){
		CurrActivity.GameStart(url);
		}});
	}
	/**
	 * Only reads a string resource and returns it straight to the caller, so no thread switch is
	 * made.
	 */
	public String GetShowNoFlashAxText(){
		return CurrActivity.getResources().getString(R.string.NoFlashTip);
	}
	public void NoFlashAx()
	{
		final Resources appres=CurrActivity.getResources();			
		CurrActivity.runOnUiThread(new Runnable(){ public void run(){
		// Close sets Closed, so later onResume calls leave the ad window hidden for the rest of
		// this activity.
		CurrActivity.DisAbleAdds();
		new AlertDialog.Builder(CurrActivity).setTitle(appres.getString(R.string.SetUpTip))
		.setMessage(appres.getString(R.string.SetUpInfo))
		.setNegativeButton(appres.getString(R.string.bt_N),
   		  new DialogInterface.OnClickListener() {
   			  public void onClick(DialogInterface dialog, int which) {	        				
   				  // Declining the setup ends the activity.
   				  CurrActivity.finish();  
   			  }
   		  })
   		  .setPositiveButton(appres.getString(R.string.bt_Y),
   				  new DialogInterface.OnClickListener() {
   			  public void onClick(DialogInterface dialog, int which) {
   				  // A second dialog opens from inside the first one's positive button.
   				  new AlertDialog.Builder(CurrActivity).setTitle(appres.getString(R.string.VerSelect))
   					.setMessage(appres.getString(R.string.VerSelectInfo))
   					.setNegativeButton(appres.getString(R.string.Ver2),
							   		  new DialogInterface.OnClickListener() {
   	   			  public void onClick(DialogInterface dialog, int which) {	        				
   	   				  // Loads a javascript: URL so the page's own DownloadPlayer function handles
   	   				  // the address.
   	   				  CurrActivity.Player.loadUrl("javascript:DownloadPlayer('http://files.example/player')");	   		          	  
   	   			  }
   	   		  		}).setPositiveButton(appres.getString(R.string.Ver1),
						 		  new DialogInterface.OnClickListener() {
   	   			  public void onClick(DialogInterface dialog, int which) {	        				
   	   				CurrActivity.Player.loadUrl("javascript:DownloadPlayer('http://fpdownload.macromedia.com/get/flashplayer/installers/archive/android/11.1.102.59/install_flash_player.apk')");	   	  				
   		   		}
   		   		}).show();  
   			  }
   		  }).show();  
		}});
	}
}
