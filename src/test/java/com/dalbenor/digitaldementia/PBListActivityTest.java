/*
 * Checks PBListActivity, the picker that lists every phone number of the visible contacts with a
 * check box and saves the ticked ones to strSome as name:digits; entries. Contacts come from a
 * PhoneDataProvider registered for the contacts authority before each test. start builds the
 * picker and runs 100 ms of main-looper work, because the list is filled after creation behind a
 * progress dialog. row asks the adapter for a fresh view, so ticked reads the check state that the
 * adapter reports for that position.
 */
package com.dalbenor.digitaldementia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import phonedata.PhoneDataProvider;

@RunWith(RobolectricTestRunner.class)
public class PBListActivityTest {
	private PhoneDataProvider contacts;
	private SharedPreferences pref;

	@Before
	public void setUp() {
		// Registered before any activity starts, so the picker's queries reach this provider.
		contacts = Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
		// Preferences persist within a test, so tests that need saved numbers write them before
		// starting the picker.
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private PBListActivity start() {
		PBListActivity picker = Robolectric.buildActivity(PBListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return picker;
	}

	private static View row(PBListActivity picker, int position) {
		ListView list = picker.getListView();
		// A null convert view makes the adapter build a new row, so the result does not depend on
		// which rows the ListView has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static boolean ticked(PBListActivity picker, int position) {
		return ((CheckedTextView) row(picker, position).findViewById(R.id.row_check)).isChecked();
	}

	@Test
	public void ticksNumbersAndSavesThem() {
		contacts.addContact("Bob", true, "010-3333-4444");
		contacts.addContact("Ann", true, "010-1111-2222");
		contacts.addContact("Cho", true, "010-5555-6666");
		// Built without start so that the progress dialog can be seen before the looper runs.
		PBListActivity picker = Robolectric.buildActivity(PBListActivity.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(progress.isShowing());
		// The platform requeries managed cursors on restart, and a closed one throws there.
		for (Cursor managed : shadowOf(picker).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}

		assertEquals(3, picker.getListView().getAdapter().getCount());
		View first = row(picker, 0);
		// Rows are sorted by name, so Ann comes first although Bob was added first.
		assertEquals("Ann", ((TextView) first.findViewById(R.id.text1)).getText().toString());
		// text2 shows the number as the activity formats it; 010-1111-2222 comes out as
		// 010-111-12222.
		assertEquals("010-111-12222", ((TextView) first.findViewById(R.id.text2)).getText().toString());
		assertFalse(ticked(picker, 0));

		// A click toggles a row's tick; rows 0 and 2 are Ann and Cho.
		shadowOf(picker.getListView()).performItemClick(0);
		shadowOf(picker.getListView()).performItemClick(2);
		assertTrue(ticked(picker, 0));
		picker.findViewById(R.id.btn_ok).performClick();

		// Only the ticked numbers are saved, digits only and in list order, each as name:digits;.
		assertEquals("Ann:01011112222;Cho:01055556666;", pref.getString("strSome", ""));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void oneRowPerNumberOfVisibleContactsInDigitsOnly() {
		// Ann's two numbers give two rows and the hidden contact gives none; the '+', dashes,
		// spaces and brackets are stripped, leaving 821011112222 and 023334444.
		contacts.addContact("Ann", true, "+82-10-1111-2222", "(02) 333 4444");
		contacts.addContact("Hidden", false, "010-9999-9999");
		PBListActivity picker = start();

		assertEquals(2, picker.getListView().getAdapter().getCount());
		assertEquals("Ann", picker.arrName.get(0));
		assertEquals("Ann", picker.arrName.get(1));
		assertTrue(picker.arrNum.contains("821011112222"));
		assertTrue(picker.arrNum.contains("023334444"));
	}

	@Test
	public void savedNumbersComeTickedAndClearUnticksAll() {
		// A saved entry whose digits match a listed number makes that row start ticked.
		pref.edit().putString("strSome", "Bob:01033334444;").commit();
		contacts.addContact("Ann", true, "010-1111-2222");
		contacts.addContact("Bob", true, "010-3333-4444");
		PBListActivity picker = start();

		assertFalse(ticked(picker, 0));
		assertTrue(ticked(picker, 1));
		shadowOf(picker.getListView()).performItemClick(0);
		assertTrue(ticked(picker, 0));

		// Clear unticks every row, including rows ticked by the user and rows ticked from the
		// saved value.
		picker.findViewById(R.id.btn_clear).performClick();
		assertFalse(ticked(picker, 0));
		assertFalse(ticked(picker, 1));
	}

	@Test
	public void cancelSavesNothing() {
		pref.edit().putString("strSome", "Bob:01033334444;").commit();
		contacts.addContact("Ann", true, "010-1111-2222");
		PBListActivity picker = start();

		shadowOf(picker.getListView()).performItemClick(0);
		// Cancel finishes without writing, so the earlier value stays even though Ann was ticked.
		picker.findViewById(R.id.btn_cancel).performClick();

		assertEquals("Bob:01033334444;", pref.getString("strSome", ""));
		assertTrue(picker.isFinishing());
	}
}
