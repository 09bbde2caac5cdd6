/*
 * Drills the user on memorising phone numbers kept in the "strSome" preference as name and number
 * pairs. Every resume re-parses that string into two parallel lists, which back a highlighted list
 * view and a display line for the selected entry. Read mode (cur_mode 0) shows the formatted
 * number and can speak the name and number aloud. Check mode (cur_mode 1) enables a digit keypad,
 * and the user must enter the number one digit at a time, with click, error and success sounds and
 * optional vibration. The mode, the selected index and the digit cursor are fields shared by the
 * click listener, the display methods and the list adapter.
 */
package com.dalbenor.digitaldementia;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Passes itself to the TextToSpeech constructor as the listener, so onInit receives the engine's
 * start-up result.
 */
public class TrainActivity extends ListActivity implements TextToSpeech.OnInitListener {
	private static final boolean D = false;
	private static final String TAG = "memory";
	IconicAdapter mAdapter;
	/**
	 * arrName and arrNum are parallel: the same index gives one entry's name and number, and both
	 * are indexed by selSeq.
	 */
	ArrayList<String> arrName = new ArrayList<String>();
	ArrayList<String> arrNum = new ArrayList<String>();
	SharedPreferences pref;
	String strSome = "";
	/**
	 * Holds the number last shown or spoken; dispNum, dispCheck and playSound overwrite it, while
	 * check_num uses its own local copy.
	 */
	String strNum;
	
	Button mBtnPlay;
	Button mBtnNext;
	Button mBtnPrev;
	Button mBtnCheck;
	Button mBtn_0;
	Button mBtn_1;
	Button mBtn_2;
	Button mBtn_3;
	Button mBtn_4;
	Button mBtn_5;
	Button mBtn_6;
	Button mBtn_7;
	Button mBtn_8;
	Button mBtn_9;
	Button mBtn_d;
	Button mBtn_c;
	TextView mDspNum;

	private TextToSpeech mTts;
	private SoundPool SndPool;
	private Vibrator Vibe;

	Context pContext;
	/**
	 * The starting value of 200 is replaced by the parsed entry count in makeData, which runs
	 * before the list can be used.
	 */
	int maxLine = 200;
	/**
	 * Index of the selected entry; the adapter reads it to highlight that row.
	 */
	int selSeq = 0;
	Boolean optSound;
	Boolean optVib;

	/**
	 * 0 is read mode and 1 is check mode, as tested by BtnEnables, the adapter and dispSelected.
	 */
	int cur_mode = 0;
	/**
	 * Index of the digit to be entered next in check mode; digits before it are shown as revealed.
	 */
	int chk_cur = 0;
	/**
	 * Only slots 0 (click), 1 (error) and 2 (fit) are filled; each holds the sound ID returned by
	 * SoundPool.load.
	 */
	private int[] SndBuff = new int[20];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train);
		pContext = this;

		mBtnPlay = (Button) findViewById(R.id.btn_play);
		mBtnPlay.setOnClickListener(mBtnClickListener);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(mBtnClickListener);
		mBtnPrev = (Button) findViewById(R.id.btn_prev);
		mBtnPrev.setOnClickListener(mBtnClickListener);
		mBtnCheck = (Button) findViewById(R.id.btn_check);
		mBtnCheck.setOnClickListener(mBtnClickListener);
		mBtn_0 = (Button) findViewById(R.id.btn_0);
		mBtn_0.setOnClickListener(mBtnClickListener);
		mBtn_1 = (Button) findViewById(R.id.btn_1);
		mBtn_1.setOnClickListener(mBtnClickListener);
		mBtn_2 = (Button) findViewById(R.id.btn_2);
		mBtn_2.setOnClickListener(mBtnClickListener);
		mBtn_3 = (Button) findViewById(R.id.btn_3);
		mBtn_3.setOnClickListener(mBtnClickListener);
		mBtn_4 = (Button) findViewById(R.id.btn_4);
		mBtn_4.setOnClickListener(mBtnClickListener);
		mBtn_5 = (Button) findViewById(R.id.btn_5);
		mBtn_5.setOnClickListener(mBtnClickListener);
		mBtn_6 = (Button) findViewById(R.id.btn_6);
		mBtn_6.setOnClickListener(mBtnClickListener);
		mBtn_7 = (Button) findViewById(R.id.btn_7);
		mBtn_7.setOnClickListener(mBtnClickListener);
		mBtn_8 = (Button) findViewById(R.id.btn_8);
		mBtn_8.setOnClickListener(mBtnClickListener);
		mBtn_9 = (Button) findViewById(R.id.btn_9);
		mBtn_9.setOnClickListener(mBtnClickListener);
		mBtn_d = (Button) findViewById(R.id.btn_d);
		mBtn_d.setOnClickListener(mBtnClickListener);
		mBtn_c = (Button) findViewById(R.id.btn_c);
		mBtn_c.setOnClickListener(mBtnClickListener);
		// Runs only after every button has been looked up, because it touches each one; cur_mode
		// starts at 0, so the keypad starts disabled.
		BtnEnables();

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		mDspNum = (TextView) findViewById(R.id.dsp_num);
		mDspNum.setText("");

		// The engine starts asynchronously and reports back through onInit.
		mTts = new TextToSpeech(this, this);

		// Allows at most five sounds to play at once on the music stream.
		SndPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		SndBuff[0] = SndPool.load(this, R.raw.click, 0);
		SndBuff[1] = SndPool.load(this, R.raw.error, 0);
		SndBuff[2] = SndPool.load(this, R.raw.fit, 0);

		Vibe = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
	}

	@Override
	public void onInit(int status) {
		// Both outcomes are only logged; speak calls are made later, whatever the result.
		if (status == TextToSpeech.SUCCESS) {
			Log.e(TAG, "TTS init default lang locale =" + Locale.getDefault());

		} else {
			Log.e(TAG, "Could not initialize TextToSpeech.");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are read again on every resume, so edits made in PBListActivity show up on
		// return.
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		optSound = pref.getBoolean("optSound", true);
		optVib = pref.getBoolean("optVib", false);
		strSome = pref.getString("strSome", "");
		// With no stored entries the editor is opened instead of parsing, and makeData runs on the
		// next resume.
		if ("".equals(strSome)) {
			startActivity(new Intent(this, PBListActivity.class));
		} else {
			makeData();
		}

	}

	AdView adView = null;

	@Override
	public void onDestroy() {

		if (adView != null) {
			adView.destroy();
		}
		// Frees the speech engine and the loaded sounds when the activity ends.
		mTts.shutdown();
		SndPool.release();

		super.onDestroy();
	}

	public void BtnEnables() {
		if (cur_mode == 0) {
			mBtnPlay.setEnabled(true);
			mBtnNext.setEnabled(true);
			mBtnPrev.setEnabled(true);
			mBtn_0.setEnabled(false);
			mBtn_1.setEnabled(false);
			mBtn_2.setEnabled(false);
			mBtn_3.setEnabled(false);
			mBtn_4.setEnabled(false);
			mBtn_5.setEnabled(false);
			mBtn_6.setEnabled(false);
			mBtn_7.setEnabled(false);
			mBtn_8.setEnabled(false);
			mBtn_9.setEnabled(false);
			mBtn_d.setEnabled(false);
			mBtn_c.setEnabled(false);
		} else {
			mBtnPlay.setEnabled(false);

			mBtn_0.setEnabled(true);
			mBtn_1.setEnabled(true);
			mBtn_2.setEnabled(true);
			mBtn_3.setEnabled(true);
			mBtn_4.setEnabled(true);
			mBtn_5.setEnabled(true);
			mBtn_6.setEnabled(true);
			mBtn_7.setEnabled(true);
			mBtn_8.setEnabled(true);
			mBtn_9.setEnabled(true);
			mBtn_d.setEnabled(true);
			mBtn_c.setEnabled(true);
		}
	}

	public void makeData() {
		arrName.clear();
		arrNum.clear();

		// entries are stored as "name:number" separated by ';'
		String[] man_num = strSome.split(";");
		for (int i = 0; i < man_num.length; i++) {
			String strManNum = man_num[i];
			Log.i(TAG, "strManNum=" + strManNum);

			// Splits at the first colon, so "Ann:0123" gives name "Ann" and number "0123"; any
			// later colons stay in the number.
			int idx = strManNum.indexOf(":");
			arrName.add(strManNum.substring(0, idx));
			arrNum.add(strManNum.substring(idx + 1));
		}

		// maxLine bounds the Next button, so it must follow the parsed entry count, and a shorter
		// list moves the selection onto its last entry.
		maxLine = arrNum.size();
		if (selSeq > maxLine - 1)
			selSeq = maxLine - 1;

		// A new adapter is built on each parse so the list reflects the refreshed arrays.
		mAdapter = new IconicAdapter(this);
		setListAdapter(mAdapter);

		dispSelected();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// notifyDataSetChanged redraws the rows so the highlight moves to the tapped one.
		selSeq = position;
		mAdapter.notifyDataSetChanged();

		dispSelected();

	}

	/**
	 * Shows the selected entry: its number in read mode, or in check mode a fresh check from its
	 * first digit.
	 */
	protected void dispSelected() {
		if (cur_mode == 0)
			dispNum();
		else {
			chk_cur = 0;
			dispCheck();
		}
	}

	protected void dispNum() {
		// The raw digits are kept in arrNum, and formatting is applied only for display.
		strNum = arrNum.get(selSeq);
		String strDisp = arrName.get(selSeq) + " : " + PhoneNumberUtils.formatNumber(strNum);
		mDspNum.setText(strDisp);
	}

	/**
	 * Masks the selected number: for "5551234" with chk_cur 2 it shows "55?____", that is two
	 * revealed digits, a marker, then one underscore for each remaining digit.
	 */
	protected void dispCheck() {
		strNum = arrNum.get(selSeq);
		String strCheck = "";
		for (int i = 0; i < chk_cur; i++)
			strCheck += strNum.substring(i, i + 1);
		strCheck += "?";
		for (int i = chk_cur + 1; i < strNum.length(); i++)
			strCheck += "_";
		String strDisp = arrName.get(selSeq) + " : " + strCheck;
		mDspNum.setText(strDisp);
	}

	public void check_num(String ch) {
		String strNum = arrNum.get(selSeq);
		// Takes the one expected digit at chk_cur and compares it with the pressed key's single
		// character.
		String strChk = strNum.substring(chk_cur, chk_cur + 1);
		if (ch.startsWith(strChk) ) {
			if (optSound)
				SndPool.play(SndBuff[0], 1, 1, 0, 0, 1);
			// The last digit matched: the full number is shown and the success sound plays, and
			// chk_cur is left at the last index.
			if (chk_cur == strNum.length() - 1) {
				Log.i(TAG, "CONGRTURARION==");
				dispNum();
				if (optSound)
					SndPool.play(SndBuff[2], 1, 1, 0, 0, 1);
			} else {
				chk_cur++;
				dispCheck();
			}
		} else {
			if (optSound)
				SndPool.play(SndBuff[1], 1, 1, 0, 0, 1);
			if (optVib)
				Vibe.vibrate(100);
		}
	}

	protected void playSound() {
		String strName = arrName.get(selSeq);
		// QUEUE_FLUSH drops any speech still queued, then the silence and the number are appended
		// with QUEUE_ADD so they follow the name.
		mTts.speak(strName, TextToSpeech.QUEUE_FLUSH, null);
		mTts.playSilence(0, TextToSpeech.QUEUE_ADD, null);
		
		strNum = arrNum.get(selSeq);
		String strTTS = PhoneNumberUtils.formatNumber(strNum);
		mTts.speak(strTTS, TextToSpeech.QUEUE_ADD, null);
	}

	View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int nBtnID = v.getId();

			if (nBtnID == mBtnPlay.getId()) {
				playSound();
			} else if (nBtnID == mBtnNext.getId()) {
				// Next stops at the last entry; when the new selection is at or past the last
				// visible row, row selSeq-4 goes to the top, so for selSeq 10 the list starts at
				// row 6.
				if (selSeq < maxLine - 1) {
					selSeq++;
					getListView().setSelection(selSeq);
					mAdapter.notifyDataSetChanged();
					if (getListView().getLastVisiblePosition() <= selSeq)
						getListView().setSelectionFromTop(selSeq - 4, 0);

					dispSelected();
				}
			} else if (nBtnID == mBtnPrev.getId()) {
				if (selSeq > 0) {
					selSeq--;
					getListView().setSelection(selSeq);
					mAdapter.notifyDataSetChanged();
					// When at least five rows are visible below the new selection, the selection
					// is scrolled to the top.
					if (getListView().getLastVisiblePosition() >= selSeq + 5)
						getListView().setSelectionFromTop(selSeq, 0);

					dispSelected();
				}
			} else if (nBtnID == mBtnCheck.getId()) {
				// Switching mode redraws the list so the highlight colour changes, then swaps the
				// button label and the keypad state.
				if (cur_mode == 0) {
					cur_mode = 1;
					mAdapter.notifyDataSetChanged();

					mBtnCheck.setText("Read");
					BtnEnables();

					chk_cur = 0;
					dispCheck();
				} else {
					cur_mode = 0;
					mAdapter.notifyDataSetChanged();

					mBtnCheck.setText("Check");
					BtnEnables();
					dispNum();
				}
			} else if (nBtnID == mBtn_0.getId()) {
				check_num("0");
			} else if (nBtnID == mBtn_1.getId()) {
				check_num("1");
			} else if (nBtnID == mBtn_2.getId()) {
				check_num("2");
			} else if (nBtnID == mBtn_3.getId()) {
				check_num("3");
			} else if (nBtnID == mBtn_4.getId()) {
				check_num("4");
			} else if (nBtnID == mBtn_5.getId()) {
				check_num("5");
			} else if (nBtnID == mBtn_6.getId()) {
				check_num("6");
			} else if (nBtnID == mBtn_7.getId()) {
				check_num("7");
			} else if (nBtnID == mBtn_8.getId()) {
				check_num("8");
			} else if (nBtnID == mBtn_9.getId()) {
				check_num("9");
			} else if (nBtnID == mBtn_d.getId()) {
				// Del steps back one revealed digit; at the first digit it does nothing.
				if (chk_cur > 0) {
					chk_cur--;
					dispCheck();
				}
			} else if (nBtnID == mBtn_c.getId()) {
				// Clear restarts the check from the first digit of the same number.
				chk_cur = 0;
				dispCheck();
			}

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.numsome, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			// Opens the entry editor; onResume re-parses the preference when the user returns.
			startActivity(new Intent(this, PBListActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Backs the list view with arrNum, and getView reads arrName at the same position for each
	 * row's label.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.row_train, arrNum);
			this.context = context;
		}

		/**
		 * Inflates a new row on every call and colours it: the selected row is dark in check mode
		 * and yellow in read mode, and all others are white.
		 */
		public View getView(int position, View ConvertView, ViewGroup parent) {
			View row = context.getLayoutInflater().inflate(R.layout.row_train, null);

			if (selSeq == position) {
				if (cur_mode == 1)
					row.setBackgroundColor(0xAA111111);
				else
					row.setBackgroundColor(0x99FFFF00);
			} else {
				row.setBackgroundColor(Color.WHITE);
			}
			TextView dspName = (TextView) row.findViewById(R.id.dsp_name);
			TextView dspNum = (TextView) row.findViewById(R.id.dsp_num);
			dspName.setText(arrName.get(position));
			String inStr = arrNum.get(position);
			String strDisp = PhoneNumberUtils.formatNumber(inStr);
			dspNum.setText(strDisp);
			return (row);
		}
	}
}
