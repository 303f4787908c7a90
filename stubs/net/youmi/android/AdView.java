// Stand-in for the Youmi ad SDK's AdView: an ad service that is not rebuilt here.
// It shows no ad; once it is shown in a window it tells its listener that an ad switched,
// posted on the view so that the listener may remove and re-add the window.
package net.youmi.android;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdViewListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdViewListener(AdViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onAdViewSwitchedAd(AdView.this);
			}
		});
	}
}
