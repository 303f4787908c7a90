/*
 * Robolectric tests drive PipeManActivity through its lifecycle controller, its WebView shadow and
 * the JsCall bridge object registered on that WebView, then check the ad bar, dialogs and player
 * calls that result. Before each test, setup builds and resumes the activity and fetches the
 * bridge. Helpers find the ad bar among window-manager views, run bridge calls on a separate
 * thread, advance the main looper's clock and answer alert dialogs by their message. Delayed work
 * such as ad resizing, the close button and touch replays only runs when idle advances time, so
 * each test orders its calls and idles to match.
 */
package com.quavenor.PipeMan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageButton;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import net.youmi.android.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PipeManActivityTest {
	ActivityController<PipeManActivity> controller;
	PipeManActivity activity;
	ShadowWebView player;
	JavaScriptInterface jsCall;

	@Before
	public void start() {
		// setup() runs create, start and resume, so the activity is already resumed; tests that
		// pause or destroy it reuse this same controller.
		controller = Robolectric.buildActivity(PipeManActivity.class).setup();
		activity = controller.get();
		player = shadowOf(activity.Player);
		// The bridge is looked up under the name the game page uses; tests call its methods either
		// directly on the test thread or through onBridgeThread.
		jsCall = (JavaScriptInterface) player.getJavascriptInterface("JsCall");
	}

	/**
	 * The ad bar is added to the window manager as its own window, not into the content view, so
	 * it is found by scanning the shadow's view list; null means no bar is shown.
	 */
	AdFrm adBar() {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getApplicationContext().getSystemService("window"));
		for (View v : wm.getViews())
			if (v instanceof AdFrm)
				return (AdFrm) v;
		return null;
	}

	/**
	 * Runs a bridge call on a separate thread, as calls from page scripts arrive, and rethrows
	 * whatever it threw so assertion failures reach the test. The one-element array holds that
	 * exception because a lambda can only capture effectively final locals. idle(0) then runs what
	 * the call posted to the main looper.
	 */
	void onBridgeThread(Runnable call) throws Throwable {
		Throwable[] thrown = new Throwable[1];
		Thread bridge = new Thread(call);
		bridge.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		bridge.start();
		bridge.join();
		if (thrown[0] != null)
			throw thrown[0];
		idle(0);
	}

	/**
	 * Advances the paused main looper's clock by ms and runs every task due by then; 0 runs only
	 * tasks already due.
	 */
	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Checks that the newest dialog shows the given string before returning it, so a wrong dialog
	 * fails here rather than at the click.
	 */
	AlertDialog dialog(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(message), shadowOf(dialog).getMessage());
		return dialog;
	}

	/**
	 * idle(0) lets work posted by the click handler run before the next check.
	 */
	void answer(int message, int button) {
		dialog(message).getButton(button).performClick();
		idle(0);
	}

	String text(int id) {
		return activity.getString(id);
	}

	@Test
	public void startShowsTheGamePageInAWebView() throws Exception {
		assertSame(activity.Player, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("file:///android_asset/play.htm", player.getLastLoadedUrl());
		assertNotNull(jsCall);
		assertEquals(Color.parseColor("#DBDBDB"), player.getBackgroundColor());
		WebSettings settings = activity.Player.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertEquals(WebSettings.PluginState.ON, settings.getPluginState());
		assertFalse(settings.supportZoom());
		// Walks every nested R class and checks that each field's id resolves to a resource entry
		// of the same name, so generated ids match the packaged resources.
		for (Class<?> type : R.class.getClasses())
			for (Field id : type.getFields())
				assertEquals(id.getName(), activity.getResources().getResourceEntryName(id.getInt(null)));
	}

	@Test
	public void gamePageCallsTheBridgeAndDownloadsThePlayer() throws Exception {
		// The "\\A" delimiter makes Scanner return the whole stream as one token. The script is
		// the text from the first <script tag's closing > up to the first </script>.
		String page = new Scanner(activity.getAssets().open("play.htm"), "UTF-8").useDelimiter("\\A").next();
		String script = page.substring(page.indexOf(">", page.indexOf("<script")) + 1, page.indexOf("</script>"));
		Context cx = Context.enter();
		try {
			// Runs the page script twice, each time in a fresh Rhino scope with minimal location,
			// navigator and document objects, first with a flash mime type present and then
			// without. With it, flashvar ends up as game.swf, an asset that must open, and the ad
			// bar is shown. Without it, the page body gets NoFlashTip and the setup dialog
			// appears.
			for (boolean flash : new boolean[] { true, false }) {
				Scriptable scope = cx.initStandardObjects();
				scope.put("JsCall", scope, Context.javaToJS(jsCall, scope));
				cx.evaluateString(scope, "var location = {}, navigator = { mimeTypes: " + (flash ? "{ 'application/x-shockwave-flash': {} }" : "{}") + " }, document = {"
						+ " body: { appendChild: function (e) {} }, createElement: function (tag) { return {}; } };"
						+ script + "Start(); DownloadPlayer('http://player.test/');", "play.htm", 1, null);
				assertEquals("http://player.test/", Context.toString(cx.evaluateString(scope, "String(location.href)", "", 1, null)));
				if (flash) {
					assertEquals("game.swf", activity.flashvar);
					activity.getAssets().open(activity.flashvar).close();
					assertNotNull(adBar());
				} else {
					assertEquals(text(R.string.NoFlashTip), Context.toString(cx.evaluateString(scope, "String(document.body.textContent)", "", 1, null)));
					dialog(R.string.SetUpInfo);
				}
			}
		} finally {
			// Pairs with Context.enter and runs even on failure, so the thread's Rhino context is
			// always released.
			Context.exit();
		}
	}

	@Test
	public void gameShowKeepsTheUrlAndShowsTheAdBar() throws Throwable {
		onBridgeThread(() -> jsCall.GameShow("file:///android_asset/game.swf"));
		assertEquals("file:///android_asset/game.swf", activity.flashvar);
		assertTrue(adBar().getChildAt(0) instanceof AdView);
	}

	@Test
	public void firstSwitchedAdSizesTheBarAndPortraitHasNoCloseButton() {
		jsCall.GameShow("game.swf");
		// After 8000 ms the bar is 800 by 75 and, in the default portrait configuration, still
		// holds only the ad view.
		idle(8000);
		assertEquals(800, adBar().getLayoutParams().width);
		assertEquals(75, adBar().getLayoutParams().height);
		assertEquals(1, adBar().getChildCount());
	}

	@Test
	public void switchedAdIsNotPutBackWhilePaused() {
		// Pausing first makes the ad-switch callback run while paused; the bar must stay removed
		// until resume re-adds it at the switched size.
		controller.pause();
		jsCall.GameShow("game.swf");
		idle(0);
		assertNull(adBar());
		controller.resume();
		assertEquals(800, adBar().getLayoutParams().width);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeCloseButtonAppearsAfterEightSecondsAndHidesTheBar() {
		jsCall.GameShow("game.swf");
		// At 7000 ms only the ad is in the bar; by 8100 ms a close button is its second child, and
		// clicking it removes the bar window.
		idle(7000);
		assertEquals(1, adBar().getChildCount());
		idle(1100);
		ImageButton close = (ImageButton) adBar().getChildAt(1);
		close.performClick();
		assertNull(adBar());
	}

	/**
	 * Triggers the no-player path from a bridge thread and answers the setup dialog with the given
	 * button.
	 */
	void answerInstall(int button) throws Throwable {
		onBridgeThread(jsCall::NoFlashAx);
		answer(R.string.SetUpInfo, button);
	}

	@Test
	public void noPlayerClosesTheBarAndOffersEachVersion() throws Throwable {
		jsCall.GameShow("game.swf");
		// NoFlashAx removes the ad bar. On the version dialog, negative loads DownloadPlayer with
		// one URL and positive loads one ending in install_flash_player.apk; negative on the setup
		// dialog finishes the activity.
		onBridgeThread(jsCall::NoFlashAx);
		assertNull(adBar());
		answerInstall(DialogInterface.BUTTON_POSITIVE);
		answer(R.string.VerSelectInfo, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("javascript:DownloadPlayer('http://files.example/player')", player.getLastLoadedUrl());
		answerInstall(DialogInterface.BUTTON_POSITIVE);
		answer(R.string.VerSelectInfo, DialogInterface.BUTTON_POSITIVE);
		assertTrue(player.getLastLoadedUrl().endsWith("/install_flash_player.apk')"));
		assertFalse(activity.isFinishing());
		answerInstall(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuItemPausesAndResumesThePlayer() {
		// The options menu holds item id 2 titled GetPlayer; clicking it pauses and then resumes
		// the WebView.
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(text(R.string.GetPlayer), menu.findItem(2).getTitle());
		assertFalse(player.wasOnPauseCalled());
		shadowOf(activity).clickMenuItem(2);
		assertTrue(player.wasOnPauseCalled());
		assertTrue(player.wasOnResumeCalled());
	}

	/**
	 * A full key press is sent as a down event followed by an up event.
	 */
	void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void backKeyAsksToExit() {
		// A non-back key shows no dialog. Back shows the exitgame dialog: negative leaves the
		// activity running with the player paused, while positive finishes it.
		key(KeyEvent.KEYCODE_A);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		key(KeyEvent.KEYCODE_BACK);
		answer(R.string.exitgame, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(player.wasOnPauseCalled());
		assertFalse(activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		answer(R.string.exitgame, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseHidesTheBarAndPausesThePlayerAndResumeShowsThemAgain() {
		// GameShow comes first so there is a bar for pause to hide; GetIsPause reports the paused
		// state.
		jsCall.GameShow("game.swf");
		controller.pause();
		assertNull(adBar());
		assertTrue(activity.GetIsPause());
		assertTrue(player.wasOnPauseCalled());
		controller.resume();
		assertNotNull(adBar());
		assertFalse(activity.GetIsPause());
	}

	@Test
	public void destroyClosesTheBarDestroysThePlayerAndEndsTheProcess() {
		jsCall.GameShow("game.swf");
		// finish() before destroy makes isFinishing true through the destroy path. The test then
		// expects the bar gone, the WebView cache cleared, the WebView destroyed and the process
		// killed.
		activity.finish();
		controller.pause().stop().destroy();
		assertNull(adBar());
		assertTrue(player.wasClearCacheCalled());
		assertTrue(player.wasDestroyCalled());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void touchDownSendsTwoMovesAfterTenMilliseconds() {
		List<MotionEvent> events = new ArrayList<>();
		View.OnTouchListener game = shadowOf(activity.Player).getOnTouchListener();
		// Wraps the activity's own touch listener to record a copy of every event before
		// forwarding it; ArrayList.add always returns true, so the && always forwards.
		activity.Player.setOnTouchListener((v, e) -> events.add(MotionEvent.obtain(e)) && game.onTouch(v, e));
		// A down at (100, 50) adds nothing by 9 ms. At 10 ms two moves follow: the first is offset
		// by 18 on each axis to (118, 68), and the second returns to (100, 50).
		activity.Player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		idle(9);
		assertEquals(1, events.size());
		idle(1);
		assertEquals(3, events.size());
		assertEquals(MotionEvent.ACTION_MOVE, events.get(1).getAction());
		assertEquals(118, events.get(1).getX(), 0);
		assertEquals(68, events.get(1).getY(), 0);
		assertEquals(100, events.get(2).getX(), 0);
		assertEquals(50, events.get(2).getY(), 0);
	}
}
