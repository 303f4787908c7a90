/*
 * Forwards ad view events to the owning AdFrm: each ad switch calls AdShowed, and a connection
 * failure calls DisConnect.
 */
package com.quavenor.PipeMan;

import net.youmi.android.AdView;
import net.youmi.android.AdViewListener;

public class AdListener implements AdViewListener {
	AdFrm InFrm=null;
	AdListener(AdFrm InForm) {
		InFrm=InForm;
	}

	@Override
	public void onAdViewSwitchedAd(AdView view) {
		//adView切换广告时触发此方法。
		InFrm.AdShowed();
	}

	@Override
	public void onConnectFailed(AdView view) {
		InFrm.DisConnect();
	}

}
