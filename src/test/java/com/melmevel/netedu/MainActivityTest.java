/*
 * Robolectric tests that launch MainActivity from its launcher intent and drive it by calling the
 * shadow WebView's WebViewClient and WebChromeClient callbacks directly. launch seeds ANDROID_ID
 * before building the activity and stores the web view and its shadow for all tests. Checks cover
 * the visibility of the web view, loading title and back bar, the loading dialog, history
 * navigation, error toasts, and the native alert and confirm dialogs.
 */
package com.melmevel.netedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Simulated page URLs build on this; paths under m/ are treated as portal pages and others as
	 * outer pages.
	 */
	private static final String PORTAL = "https://www.campus-portal.example/user/";

	private MainActivity activity;
	private WebView webView;
	private ShadowWebView shadowWebView;

	@Before
	public void launch() {
		// Must run before setup, since the device_id cookie asserted in
		// startShowsLoadingSetsCookiesAndLoadsPortal is expected to carry this value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.melmevel.netedu");
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		webView = activity.findViewById(R.id.webView);
		shadowWebView = shadowOf(webView);
	}

	/**
	 * Expected visibilities of the web view, loading title and back bar; the hidden bar is
	 * INVISIBLE, not GONE.
	 */
	private void assertVisibility(int web, int title, int back) {
		assertEquals(web, webView.getVisibility());
		assertEquals(title, activity.findViewById(R.id.loadingTitleView).getVisibility());
		assertEquals(back, activity.findViewById(R.id.backBar).getVisibility());
	}

	@Test
	public void startShowsLoadingSetsCookiesAndLoadsPortal() {
		assertVisibility(View.GONE, View.VISIBLE, View.INVISIBLE);
		assertEquals("device_type=Android; device_name=" + Build.MODEL + "; app_version=1.0; device_id=a1b2c3",
				CookieManager.getInstance().getCookie(PORTAL));
		assertEquals(PORTAL + "m/index.jsp", shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void portalPageShowsAfterLoadingDialog() {
		WebViewClient client = shadowWebView.getWebViewClient();
		activity.showOuterWebView();
		client.onPageStarted(webView, PORTAL + "m/news.jsp", null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("正在努力为您加载...", shadowOf((AlertDialog) progress).getMessage().toString());
		assertVisibility(View.GONE, View.VISIBLE, View.INVISIBLE);

		// the entry URL is passed over: the portal forwards from it
		client.onPageFinished(webView, PORTAL + "m/index.jsp");
		// After 300 ms of looper time nothing has changed, so the entry URL is ignored, not just
		// delayed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(progress.isShowing());
		assertVisibility(View.GONE, View.VISIBLE, View.INVISIBLE);

		client.onPageFinished(webView, PORTAL + "m/news.jsp");
		assertFalse(progress.isShowing());
		// The dialog closes at once, but the web view only appears after delayed main-looper work,
		// which the 300 ms idle runs.
		assertEquals(View.GONE, webView.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertVisibility(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
	}

	@Test
	public void outerAndErrorPagesShowTitleAndBackButton() {
		WebViewClient client = shadowWebView.getWebViewClient();
		client.onPageFinished(webView, PORTAL + "news.jsp");
		assertVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);

		// Resetting visibility here makes the next assertion depend on the error-page check alone.
		activity.hideWebView();
		// Only the title marks this page as an error; its URL is under m/ and would otherwise be
		// handled as a portal page.
		WebView errorPage = new WebView(activity) {
			@Override
			public String getTitle() {
				return "Apache Tomcat - Error report";
			}
		};
		client.onPageFinished(errorPage, PORTAL + "m/news.jsp");
		assertVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
	}

	@Test
	public void backButtonAndBackKeyGoBackInHistory() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With no history the key is not consumed, so the system's default back handling applies.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));

		shadowWebView.setCanGoBack(true);
		activity.findViewById(R.id.backBar).performClick();
		// The button and the key both call goBack, so the count rises from 1 to 2.
		assertEquals(1, shadowWebView.getGoBackInvocations());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(2, shadowWebView.getGoBackInvocations());
	}

	@Test
	public void loadErrorShowsToast() {
		shadowWebView.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", PORTAL);
		assertEquals("页面加载出错，请确保已开启网络！ ", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A single-slot array lets the receiver lambda record which JsResult was answered; jsResult
	 * clears it for each new dialog.
	 */
	private JsResult[] answered = new JsResult[1];

	private JsResult jsResult() {
		answered[0] = null;
		return new JsResult(result -> answered[0] = result);
	}

	private void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the handlers the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pageAlertAndConfirmShowNativeDialogs() {
		JsResult alert = jsResult();
		assertTrue(shadowWebView.getWebChromeClient().onJsAlert(webView, PORTAL, "已保存", alert));
		assertEquals("已保存", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		// The identity check proves the dialog answered this very result, not an earlier one.
		assertTrue(answered[0] == alert && alert.getResult());

		JsResult confirm = jsResult();
		assertTrue(shadowWebView.getWebChromeClient().onJsConfirm(webView, PORTAL, "确认退出？", confirm));
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(answered[0] == confirm && confirm.getResult());

		JsResult cancelled = jsResult();
		shadowWebView.getWebChromeClient().onJsConfirm(webView, PORTAL, "确认退出？", cancelled);
		assertEquals("取消", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// The neutral button is the cancel path, so the result must be cancelled, not confirmed.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(shadowOf(cancelled).wasCancelled());
	}
}
