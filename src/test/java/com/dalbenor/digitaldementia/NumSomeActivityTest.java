/*
 * Drives NumSomeActivity, which quizzes the numbers saved under the strSome preference as
 * name:digits; entries. start writes that preference before building the activity, and answer
 * types an answer and then advances 300 ms of main-looper time so the next question appears. The
 * tests cover the score and sound feedback, the retry queue built from missed numbers, the picker
 * opening when nothing is saved, and numbers shorter than the hint.
 */
package com.dalbenor.digitaldementia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class NumSomeActivityTest {

	@Before
	public void setUp() {
		// Gives every sound source a 100 ms length so the activity's MediaPlayers can be prepared
		// and started under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	private static NumSomeActivity start(String saved) {
		// The default preferences persist across start calls within one test, so each start
		// overwrites strSome.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("strSome", saved).commit();
		return Robolectric.buildActivity(NumSomeActivity.class).setup().get();
	}

	/** Types the answer, then lets the next question show. */
	private static void answer(NumSomeActivity quiz, String digits) {
		Keypad.type(quiz, digits);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void asksSavedNumberAndKeepsScore() throws Exception {
		NumSomeActivity quiz = start("Ann:0101112222;");
		assertEquals("Total:1", Keypad.text(quiz, R.id.disp_cnt));
		assertEquals("Number of Ann?", Keypad.text(quiz, R.id.disp_2));
		// The hint shows the first three digits: 010 for 0101112222.
		assertEquals("010", ((TextView) quiz.findViewById(R.id.edit_1)).getHint().toString());
		// disp_1, which shows the number itself, stays hidden until a miss.
		assertEquals(View.INVISIBLE, quiz.findViewById(R.id.disp_1).getVisibility());

		Keypad.type(quiz, "0101112222");
		assertEquals(0x7700ff00, Keypad.answerColor(quiz));
		assertTrue(Keypad.playing(quiz, "mPlay1"));
		assertEquals("Score:1/1", Keypad.text(quiz, R.id.disp_score));
		assertEquals("100", Keypad.text(quiz, R.id.disp_board));
		// Advances 300 ms so the next question is showing before the second answer is typed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		// With only one saved number, the same number is asked again; changing its last digit
		// makes the answer wrong.
		Keypad.type(quiz, "0101112223");
		assertEquals(0x77ff0000, Keypad.answerColor(quiz));
		assertTrue(Keypad.playing(quiz, "mPlayM"));
		assertEquals("Score:1/2", Keypad.text(quiz, R.id.disp_score));
		// The board shows the percentage right: one right out of two asked gives 50.
		assertEquals("50", Keypad.text(quiz, R.id.disp_board));
	}

	@Test
	public void missesRepeatShownAndFiveMissesAskTheQueueUntilEmpty() {
		// All six numbers have ten digits, so Keypad.wrong always gives a wrong answer of the same
		// length.
		NumSomeActivity quiz = start("A:0100000001;B:0100000002;C:0100000003;D:0100000004;E:0100000005;F:0100000006;");

		String missed = quiz.curNum;
		answer(quiz, Keypad.wrong(missed));
		// After a miss the same number is asked again, and disp_1 now shows it in the platform's
		// format with spaces in place of dashes.
		assertEquals(missed, quiz.curNum);
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.disp_1).getVisibility());
		assertEquals(PhoneNumberUtils.formatNumber(missed).replace("-", " "), Keypad.text(quiz, R.id.disp_1));
		answer(quiz, Keypad.wrong(missed));
		// A second miss on the same number adds it to retNum once.
		assertEquals(1, quiz.retNum.size());

		// Each new number is answered wrong and so joins the queue, while queued numbers, and any
		// question asked while modeRetry is 1, are answered right; the 500 rounds only bound the
		// loop in case the queue never fills.
		for (int i = 0; i < 500 && quiz.retNum.size() < 5; i++) {
			boolean known = quiz.modeRetry == 1 || quiz.retNum.contains(quiz.curNum);
			answer(quiz, known ? quiz.curNum : Keypad.wrong(quiz.curNum));
		}
		assertEquals(5, quiz.retNum.size());
		// A right answer once five numbers are queued switches modeQNA to 1, the mode that asks
		// the queued numbers.
		answer(quiz, quiz.curNum);
		assertEquals(1, quiz.modeQNA);

		while (!quiz.retNum.isEmpty()) {
			// In that mode the head of retNum is always the next question, and each right answer
			// removes it until the queue is empty and modeQNA returns to 0.
			assertEquals(quiz.retNum.get(0), quiz.curNum);
			answer(quiz, quiz.curNum);
		}
		assertEquals(0, quiz.modeQNA);
	}

	@Test
	public void nothingSavedOrTheMenuOpensThePicker() {
		// An empty strSome makes the quiz open the picker straight away.
		assertEquals(PBListActivity.class.getName(), Keypad.opened(start("")));
		NumSomeActivity quiz = start("Ann:0101112222;");
		shadowOf(quiz).clickMenuItem(R.id.action_settings);
		assertEquals(PBListActivity.class.getName(), Keypad.opened(quiz));
	}

	@Test
	public void twoDigitNumberCanBeAsked() {
		NumSomeActivity quiz = start("Al:12;");
		// A number shorter than three digits is shown whole in the hint.
		assertEquals("12", ((TextView) quiz.findViewById(R.id.edit_1)).getHint().toString());
		Keypad.type(quiz, "12");
		assertEquals("Score:1/1", Keypad.text(quiz, R.id.disp_score));
	}
}
