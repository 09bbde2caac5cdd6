/*
 * Runs as one Robolectric test that seeds two PhoneDataProvider instances, one for each authority,
 * and then walks the launcher activities that resolve for this package. For each screen, show
 * builds the activity through its whole lifecycle and lets the main looper run 200 ms of posted
 * work. It then hands the window's view tree to print, which writes the visible texts and gathers
 * the button labels into one keys line. If that screen started an activity, that activity is shown
 * the same way, but only one level deep: anything it starts in turn is not followed.
 */
package com.dalbenor.digitaldementia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import phonedata.PhoneDataProvider;

/**
 * Starts the app in its host, Robolectric: `mvn -q test -Dtest=AppStart` (surefire's own patterns
 * skip this class). It does the host's part only: it gives the phone-data stand-in a few contacts
 * and calls, starts each launcher activity that the manifest declares, and prints the texts each
 * screen shows and any activity that the screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Each setupContentProvider call creates its own provider instance, and each instance's
		// onCreate makes its own in-memory database, so the contacts and the calls live in
		// separate objects.
		PhoneDataProvider contacts = Robolectric.setupContentProvider(PhoneDataProvider.class,
				ContactsContract.AUTHORITY);
		// Cho is added as not visible, so screens that filter on the visible-group flag leave it
		// out.
		contacts.addContact("Ann", true, "010-1234-5678");
		contacts.addContact("Bob", true, "+82-10-2345-6789", "02-345-6789");
		contacts.addContact("Cho", false, "010-5555-0000");
		PhoneDataProvider calls = Robolectric.setupContentProvider(PhoneDataProvider.class,
				CallLog.AUTHORITY);
		// Dates are epoch milliseconds 600000 ms (ten minutes) apart, so Bob's missed call is the
		// newest; the outgoing call has no cached name.
		calls.addCall("01012345678", "Ann", 1000000000000L, CallLog.Calls.INCOMING_TYPE);
		calls.addCall("0234567890", null, 1000000600000L, CallLog.Calls.OUTGOING_TYPE);
		calls.addCall("8210234567", "Bob", 1000001200000L, CallLog.Calls.MISSED_TYPE);
		// Every MediaPlayer source reports a 100 ms length with no preparation delay, so screens
		// that load sounds can prepare them; Robolectric otherwise rejects a data source it has no
		// media info for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));

		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// setPackage limits the query to this app's own launcher entries.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
			System.out.println("== " + info.loadLabel(pm) + " (" + info.activityInfo.name + ")");
			// The manifest gives the fully qualified class name, and Robolectric needs the class
			// itself to build the activity.
			Intent opened = show(Class.forName(info.activityInfo.name));
			if (opened != null) {
				System.out.println("   opens " + opened.getComponent().getClassName());
				show(Class.forName(opened.getComponent().getClassName()));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Intent show(Class<?> screen) {
		// setup runs create, start, postCreate, resume and visible, so the decor view is attached
		// and laid out before it is read.
		Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
		// Runs the main-looper work posted within the next 200 ms of virtual time, so the printed
		// texts are the ones shown after that work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		StringBuilder keys = new StringBuilder();
		print(activity.getWindow().getDecorView(), keys);
		if (keys.length() > 0) {
			System.out.println("   keys:" + keys);
		}
		// Returns the intent of the latest activity this screen started, or null if it started
		// none.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void print(View view, StringBuilder keys) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The order of these checks matters: WebView is a ViewGroup and Button is a TextView, so
		// testing the broader type first would print them as a plain group or a plain text.
		if (view instanceof WebView) {
			System.out.println("   page: " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof Button) {
			keys.append(' ').append(((Button) view).getText());
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A text view with no text prints its hint in brackets; one with neither text nor hint
			// prints nothing.
			if (text.getText().length() > 0) {
				System.out.println("   " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("   [" + text.getHint() + "]");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), keys);
			}
		}
	}
}
