/*
 * Checks TestActivity, a quiz on callers taken from the call log, which a PhoneDataProvider
 * registered for the call-log authority serves. The tests expect it to take up to ten named calls,
 * one per number and newest first, and to ask each caller's number with its first digits as a
 * hint. After the last question it ends with a dialog whose title and message depend on the
 * percentage right. Some tests set the public fields arrNum, cntMax, cntCur, cntCorrect and
 * strAnswer directly and call chkAnswer, so they rely on what those fields mean in the activity.
 */
package com.dalbenor.digitaldementia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import phonedata.PhoneDataProvider;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	/**
	 * One day in milliseconds; call dates are whole multiples of it counted from the epoch.
	 */
	private static final long DAY = 86400000L;
	private PhoneDataProvider calls;

	@Before
	public void setUp() {
		calls = Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY);
		// Gives the right and wrong sounds a 100 ms length so they can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	private TestActivity start() {
		return Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	@Test
	public void quizOnRecentCallersEndsWithScoreDialog() throws Exception {
		calls.addCall("0101112222", "Ann", 10 * DAY, CallLog.Calls.INCOMING_TYPE);
		calls.addCall("0203334444", "Bob", 11 * DAY, CallLog.Calls.OUTGOING_TYPE);
		TestActivity quiz = start();

		// The expected text uses the JVM's default time zone and locale, so it matches only if the
		// activity formats with the same defaults.
		String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date(11 * DAY));
		assertEquals("Call at " + time, Keypad.text(quiz, R.id.disp_1));
		// Bob's call on day 11 is newer than Ann's on day 10, so Bob is asked first.
		assertEquals("Number of Bob?", Keypad.text(quiz, R.id.disp_2));
		assertEquals("020", ((TextView) quiz.findViewById(R.id.edit_1)).getHint().toString());

		Keypad.type(quiz, "0203334444");
		assertEquals(0x7700ff00, Keypad.answerColor(quiz));
		assertTrue(Keypad.playing(quiz, "mPlay1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("Number of Ann?", Keypad.text(quiz, R.id.disp_2));
		// After the 300 ms pause the answer field is emptied for the next question.
		assertEquals("", Keypad.text(quiz, R.id.edit_1));

		// The last question is answered wrong, leaving one right out of two.
		Keypad.type(quiz, "0101112223");
		assertEquals(0x77ff0000, Keypad.answerColor(quiz));
		assertTrue(Keypad.playing(quiz, "mPlayM"));

		// The result dialog is already up after the last answer, without idling the looper.
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Keep training", shadowOf(result).getTitle().toString());
		assertEquals("You missed 50% of the numbers.", shadowOf(result).getMessage().toString());
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button so that the finish takes effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void takesTenNamedNumbersOnceEachNewestFirst() {
		for (int i = 0; i < 12; i++) {
			// Twelve named callers on days 0 to 11 with numbers 0100000010 to 0100000021; only the
			// ten newest fit.
			calls.addCall("01000000" + (10 + i), "Caller " + i, i * DAY, CallLog.Calls.INCOMING_TYPE);
		}
		// The newest call of all has no cached name, so it is skipped.
		calls.addCall("0109999999", null, 20 * DAY, CallLog.Calls.MISSED_TYPE);
		// An older call to 0100000021 under another name adds no row: the number appears once,
		// under the name from its newest call.
		calls.addCall("0100000021", "Old name", 0, CallLog.Calls.INCOMING_TYPE);
		TestActivity quiz = start();

		assertEquals(10, quiz.cntMax);
		assertEquals("0100000021", quiz.arrNum.get(0));
		assertEquals("Caller 11", quiz.arrName.get(0));
		// The tenth entry is the day-2 call, so 0100000010 and 0100000011 are left out.
		assertEquals("0100000012", quiz.arrNum.get(9));
		assertEquals("Number of Caller 11?", Keypad.text(quiz, R.id.disp_2));
	}

	@Test
	public void noNamedCallAsksNothing() {
		calls.addCall("0109999999", null, DAY, CallLog.Calls.MISSED_TYPE);
		TestActivity quiz = start();
		assertEquals(0, quiz.cntMax);
		// With nothing to ask, typing is ignored and the answer field stays empty.
		Keypad.type(quiz, "0");
		assertEquals("", Keypad.text(quiz, R.id.edit_1));
	}

	@Test
	public void clearAndDeleteEditTheAnswer() {
		calls.addCall("0101112222", "Ann", DAY, CallLog.Calls.INCOMING_TYPE);
		TestActivity quiz = start();

		Keypad.type(quiz, "012");
		// btn_d deletes the last digit and btn_c clears the whole answer; a delete on an empty
		// answer leaves it empty.
		quiz.findViewById(R.id.btn_d).performClick();
		assertEquals("01", Keypad.text(quiz, R.id.edit_1));
		quiz.findViewById(R.id.btn_c).performClick();
		assertEquals("", Keypad.text(quiz, R.id.edit_1));
		quiz.findViewById(R.id.btn_d).performClick();
		assertEquals("", quiz.strAnswer);
		Keypad.type(quiz, "0101112222");
		// After these edits the field still takes a full answer, and that answer is judged right.
		assertEquals(0x7700ff00, Keypad.answerColor(quiz));
	}

	@Test
	public void scoreBandsSplitAtTheirEdges() {
		calls.addCall("0101112222", "Ann", DAY, CallLog.Calls.INCOMING_TYPE);
		TestActivity quiz = start();
		// The scores sit on both sides of the band edges, as percentages of 100 questions.
		int[] scores = { 0, 50, 51, 89, 90 };
		String[] titles = { "Not one right", "Keep training", "Good memory", "Good memory",
				"Excellent memory" };
		String[] messages = { "None of the numbers was typed right.", "You missed 50% of the numbers.",
				"Your score is 51.", "Your score is 89.", "Top score: 90." };
		// Pads arrNum to 100 entries to match cntMax; the padding "1" never equals the answer "2",
		// so chkAnswer adds no point and cntCorrect stays the final score.
		while (quiz.arrNum.size() < 100) {
			quiz.arrNum.add("1");
		}
		for (int i = 0; i < scores.length; i++) {
			quiz.cntMax = 100;
			// Answer 99 of cntMax 100 is the last one, so chkAnswer shows the result dialog.
			quiz.cntCur = 99;
			quiz.cntCorrect = scores[i];
			quiz.strAnswer = "2";
			quiz.chkAnswer();
			AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(titles[i], shadowOf(result).getTitle().toString());
			assertEquals(messages[i], shadowOf(result).getMessage().toString());
		}
	}
}
