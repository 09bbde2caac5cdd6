/*
 * Checks MoreActivity's WebView under Robolectric: the page it loads on every resume, how its
 * WebViewClient sends store links out as a view intent while keeping other links in place, and how
 * the back key steps through the page history before the activity finishes. The WebView shadow
 * records loads and back steps without performing them, so the tests set canGoBack by hand.
 */
package com.dalbenor.digitaldementia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	/**
	 * Compared whole by assertEquals, so this must match the activity's URL character for
	 * character, query string included.
	 */
	private static final String PAGE = "http://localhost/moregames.php?APP=DIgitalDimentia&LAN=en";

	@Test
	public void loadsThePageOnEveryResume() {
		ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
		WebView page = controller.get().findViewById(R.id.webview1);
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());

		// Loading another URL first proves that the resume brings PAGE back, and not only the
		// earlier create.
		page.loadUrl("http://localhost/other");
		controller.pause().resume();
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void storeLinksOpenOutsideOtherLinksInTheView() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		WebView page = more.findViewById(R.id.webview1);
		WebViewClient client = shadowOf(page).getWebViewClient();

		String store = "http://market.android.com/details?id=some.app";
		// true means the client handled the link itself; for a store link it does so by starting
		// an ACTION_VIEW intent, while the view keeps PAGE.
		assertTrue(client.shouldOverrideUrlLoading(page, store));
		Intent opened = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(store, opened.getDataString());
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

		// A link that is not a store link also returns true, but it is loaded into the same view
		// and starts no activity.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://localhost/game.php"));
		assertEquals("http://localhost/game.php", shadowOf(page).getLastLoadedUrl());
		assertEquals(null, shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void backWalksTheHistoryBeforeLeaving() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		WebView page = more.findViewById(R.id.webview1);

		shadowOf(page).setCanGoBack(true);
		assertTrue(more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The back key and the chrome client's onCloseWindow each step back once while history
		// remains, which makes two goBack calls.
		shadowOf(page).getWebChromeClient().onCloseWindow(page);
		assertEquals(2, shadowOf(page).getGoBackInvocations());
		assertFalse(more.isFinishing());

		shadowOf(page).setCanGoBack(false);
		// With no history left, a full down-and-up back press falls through to the default
		// handling, which finishes the activity without another goBack.
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(page).getGoBackInvocations());
		assertTrue(more.isFinishing());
	}
}
