/*
 * Checks TrainActivity, the practice screen that lists the numbers saved in strSome, shows the
 * selected one as name : number and speaks it. In check mode the user types that number digit by
 * digit, and the display hides the digits not yet typed behind a ? and underscores. start saves
 * the numbers and the optVib choice before building the activity, and it keeps the controller so
 * tests can later pause, resume or destroy the activity.
 */
package com.dalbenor.digitaldementia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneNumberUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TrainActivityTest {
	private static final String SAVED = "Ann:0101112222;Bob:0203334444;";

	private ActivityController<TrainActivity> controller;

	private TrainActivity start(String saved, boolean vibrate) {
		// The strSome value from save and the vibration flag are committed in one write.
		save(saved).putBoolean("optVib", vibrate).commit();
		controller = Robolectric.buildActivity(TrainActivity.class).setup();
		return controller.get();
	}

	private static SharedPreferences.Editor save(String saved) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("strSome", saved);
	}

	private static String shown(TrainActivity train) {
		return Keypad.text(train, R.id.dsp_num);
	}

	private static void press(TrainActivity train, int id) {
		train.findViewById(id).performClick();
	}

	@Test
	public void readsSpeaksAndChecksTheNumber() throws Exception {
		TrainActivity train = start(SAVED, false);
		// The expected text is built with the platform's formatter, so it follows whatever form
		// that formatter gives this number.
		String ann = "Ann : " + PhoneNumberUtils.formatNumber("0101112222");
		assertEquals(ann, shown(train));
		assertEquals(2, train.getListView().getAdapter().getCount());

		press(train, R.id.btn_play);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The name and the formatted number are spoken as two separate utterances, in that order.
		assertEquals(Arrays.asList("Ann", PhoneNumberUtils.formatNumber("0101112222")),
				shadowOf(tts).getSpokenTextList());

		// Check mode relabels the button Read, disables play and enables the digit keys.
		press(train, R.id.btn_check);
		assertEquals("Read", Keypad.text(train, R.id.btn_check));
		assertFalse(train.findViewById(R.id.btn_play).isEnabled());
		assertTrue(train.findViewById(R.id.btn_5).isEnabled());
		// The ? marks the next digit to type and each underscore a digit after it, ten places for
		// a ten-digit number.
		assertEquals("Ann : ?_________", shown(train));

		Keypad.type(train, "010");
		// Each right digit is shown and plays the click sound.
		assertEquals("Ann : 010?______", shown(train));
		SoundPool sounds = Keypad.field(train, "SndPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.click));
		Keypad.type(train, "1112222");
		// After the last right digit the full formatted number is back and the fit sound plays.
		assertEquals(ann, shown(train));
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.fit));

		press(train, R.id.btn_check);
		assertEquals("Check", Keypad.text(train, R.id.btn_check));
		assertTrue(train.findViewById(R.id.btn_play).isEnabled());
		assertFalse(train.findViewById(R.id.btn_5).isEnabled());
		// Destroying the activity must shut down its TextToSpeech.
		controller.destroy();
		assertTrue(shadowOf(tts).isShutdown());
	}

	@Test
	public void wrongDigitKeepsThePlaceAndVibratesOnlyWhenSet() throws Exception {
		// Each pass builds a new activity with the flag saved, and the Vibrator shadow is read
		// after each pass.
		for (boolean vibrate : new boolean[] { false, true }) {
			TrainActivity train = start(SAVED, vibrate);
			press(train, R.id.btn_check);
			// For 0101112222, 0 is right and 5 is wrong, so the ? stays on the second place and
			// the error sound plays.
			Keypad.type(train, "05");
			assertEquals("Ann : 0?________", shown(train));
			SoundPool sounds = Keypad.field(train, "SndPool");
			assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.error));
			Vibrator vibrator = (Vibrator) train.getSystemService(Context.VIBRATOR_SERVICE);
			assertEquals(vibrate, shadowOf(vibrator).isVibrating());
		}
	}

	@Test
	public void clearAndDeleteStepBack() {
		TrainActivity train = start(SAVED, false);
		press(train, R.id.btn_check);
		// A delete with nothing typed changes nothing; after 010 it removes only the last digit.
		press(train, R.id.btn_d);
		assertEquals("Ann : ?_________", shown(train));
		Keypad.type(train, "010");
		press(train, R.id.btn_d);
		assertEquals("Ann : 01?_______", shown(train));
		press(train, R.id.btn_c);
		assertEquals("Ann : ?_________", shown(train));
	}

	@Test
	public void nextAndPrevStopAtTheEndsAndRestartTheCheck() {
		TrainActivity train = start(SAVED, false);
		// With two saved numbers, prev at the first and a second next at the last leave selSeq
		// where it was.
		press(train, R.id.btn_prev);
		assertEquals(0, train.selSeq);
		press(train, R.id.btn_next);
		press(train, R.id.btn_next);
		assertEquals(1, train.selSeq);
		assertEquals("Bob : " + PhoneNumberUtils.formatNumber("0203334444"), shown(train));

		press(train, R.id.btn_check);
		Keypad.type(train, "02");
		// Moving to another number during a check drops the typed digits and restarts the check on
		// that number, and picking a row in the list does the same.
		press(train, R.id.btn_prev);
		assertEquals("Ann : ?_________", shown(train));
		Keypad.type(train, "01");
		shadowOf(train.getListView()).performItemClick(1);
		assertEquals("Bob : ?_________", shown(train));
	}

	@Test
	public void nothingSavedOrTheMenuOpensThePicker() {
		TrainActivity train = start("", false);
		assertEquals(PBListActivity.class.getName(), Keypad.opened(train));
		train = start(SAVED, false);
		press(train, R.id.btn_next);
		press(train, R.id.btn_check);
		Keypad.type(train, "02");
		// The menu opens the picker even in the middle of a check.
		shadowOf(train).clickMenuItem(R.id.action_settings);
		assertEquals(PBListActivity.class.getName(), Keypad.opened(train));

		save("Ann:0101112222;").commit();
		// Resuming reloads the shorter saved list: the selection returns to 0 and the check
		// restarts on Ann.
		controller.pause().resume();
		assertEquals(0, train.selSeq);
		assertEquals("Ann : ?_________", shown(train));
	}
}
