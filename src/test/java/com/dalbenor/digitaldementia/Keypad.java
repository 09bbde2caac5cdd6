/*
 * Static helpers that drive a quiz activity as a user would, by clicking the digit buttons found
 * in its layout. They read results back through views, Robolectric shadows and, for private
 * fields, reflection, and keep no state of their own.
 */
package com.dalbenor.digitaldementia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helper: presses a quiz screen's digit keys, and reads what it shows, its feedback and the screen it opens. */
final class Keypad {
	/**
	 * Indexed by digit value, so DIGITS[d] is the button for digit d.
	 */
	private static final int[] DIGITS = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3,
			R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9 };

	static void type(Activity screen, String digits) {
		for (char digit : digits.toCharArray()) {
			// digit - '0' maps '0'..'9' to 0..9; any other character gives an index outside the
			// array and throws ArrayIndexOutOfBoundsException.
			screen.findViewById(DIGITS[digit - '0']).performClick();
		}
	}

	/** The same length as number, every digit wrong. */
	static String wrong(String number) {
		StringBuilder answer = new StringBuilder();
		for (char digit : number.toCharArray()) {
			// Each digit goes up by one and 9 wraps to 0, so every position differs: "0109"
			// becomes "1210".
			answer.append(digit == '9' ? '0' : (char) (digit + 1));
		}
		return answer.toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The class name of the screen that this one started last. */
	static String opened(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	static int answerColor(Activity quiz) {
		// The answer field's background must be a ColorDrawable, or the cast throws
		// ClassCastException.
		return ((ColorDrawable) quiz.findViewById(R.id.edit_1).getBackground()).getColor();
	}

	/** Whether the screen's MediaPlayer in the named field is playing. */
	static boolean playing(Activity quiz, String player) throws Exception {
		MediaPlayer sound = field(quiz, player);
		return shadowOf(sound).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's own class, not its superclasses, and throws
		// NoSuchFieldException for a missing name; the cast to T is unchecked, so a wrong type
		// only fails at the caller's assignment.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	private Keypad() {
	}
}
