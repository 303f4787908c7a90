// Stand-in for the Youmi ad SDK's AdViewListener: the calls an AdView makes to its listener.
package net.youmi.android;

public interface AdViewListener {
	void onAdViewSwitchedAd(AdView view);

	void onConnectFailed(AdView view);
}
