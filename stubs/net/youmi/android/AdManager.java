// Stand-in for the Youmi ad SDK's AdManager: an ad service that is not rebuilt here.
// It keeps nothing and connects nowhere; the app only calls init.
package net.youmi.android;

import android.content.Context;

public class AdManager {
	public static void init(Context context, String appId, String appSecret, int requestInterval, boolean testMode) {
	}
}
