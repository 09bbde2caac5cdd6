/*
 * Runs a memory quiz over the phone's recent call log. makeData reads up to ten of the newest
 * calls that have a cached name, one per number, into four parallel lists. dispTest then shows
 * each entry's time and name, with the number's first three characters as a hint. Keypad clicks go
 * through check_num, which builds strAnswer and passes it to chkAnswer once it is as long as the
 * stored number. chkAnswer scores the answer, then either schedules the next question on mHandler
 * or, after the last one, turns the percentage correct into one of four result dialogs that close
 * the activity.
 */
package com.dalbenor.digitaldementia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class TestActivity extends Activity {
	private static final String TAG = "Digital";
	private static final boolean D = false;

	Context		pContext;

	/**
	 * Parallel lists: index i in all four describes the same call, and cntCur indexes them for the
	 * question on screen.
	 */
	ArrayList<String> arrName = new ArrayList<String>();
	ArrayList<String> arrNum = new ArrayList<String>();
	ArrayList<String> arrTime = new ArrayList<String>();
	ArrayList<String> arrGbn = new ArrayList<String>();
	String strName, strNum, strTime, strGbn;
	String strAnswer = "";
	// True while no question shows: before the first one, and from a checked answer until the next.
	boolean flag_wait = true;
	/**
	 * cntMax is the number of questions, cntCur the zero-based current one, cntCorrect the right
	 * answers so far, and cntScore the final percentage.
	 */
	int cntMax = 0, cntCorrect = 0, cntCur = 0, cntScore = 0;
	TextView disp_1, disp_2;
	TextView edit_1;
	Button	mBtn_0, mBtn_1, mBtn_2, mBtn_3, mBtn_4, 
			mBtn_5, mBtn_6, mBtn_7, mBtn_8, mBtn_9, 
			mBtn_c, mBtn_d;

	private Handler  mHandler;
	/**
	 * mPlay1 plays on a correct answer, mPlayM on a wrong one.
	 */
	private MediaPlayer  mPlay1 = null;
	private MediaPlayer  mPlayM = null;

	AdView adView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pContext = this;

		setContentView(R.layout.activity_test);

		disp_1 = (TextView) findViewById(R.id.disp_1);
		disp_2 = (TextView) findViewById(R.id.disp_2);
		edit_1  = (TextView) findViewById(R.id.edit_1);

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

		mPlay1 = MediaPlayer.create(this, R.raw.touch_1);
		mPlayM = MediaPlayer.create(this, R.raw.touch_m);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	    // Created on the UI thread, so dispRunnable posted to it later runs on that thread and may
	    // update the views.
	    mHandler = new Handler();

		makeData();

		// With no named call there is no question to ask.
		if(cntMax > 0) dispTest(0);
	}

	@Override
	public void onDestroy() 
	{
		// MediaPlayer.create returns null when the sound cannot be prepared, hence the checks
		// before releasing.
		if(mPlay1 != null){
			mPlay1.stop();
			mPlay1.release();			
		}
		if(mPlayM != null){
			mPlayM.stop();
			mPlayM.release();			
		}
		if(adView != null){
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Column indexes 0 to 3 below follow the projection order in getCalls, so reordering that
	 * array changes what each read returns.
	 */
	public void makeData()
	{
		Cursor csr = getCalls();

		arrName.clear();
		arrNum.clear();
		arrTime.clear();
		arrGbn.clear();

		for(int i=0; i < csr.getCount(); i++)
		{
			csr.moveToPosition(i);
			strNum = csr.getString(0);
			strName = csr.getString(1);
			Time TimeCall = new Time();
			// DATE is epoch milliseconds, formatted here as two-digit month and day plus hours and
			// minutes.
			TimeCall.set(Long.parseLong(csr.getString(2)));
			strTime = TimeCall.format("%m-%d %H:%M");

			strGbn = csr.getString(3);

			if (strName != null) {	// strName is null if CID does not available
				int flag_find = 0;
				//기록중 전화번호중복은 배제한다.
				for(int j=0; j<arrNum.size(); j++){	
					if(strNum.compareTo(arrNum.get(j)) == 0){
						flag_find = 1;
						break;
					}
				}

				if(flag_find == 0){
					arrNum.add(strNum);
					arrName.add(strName);
					arrTime.add(strTime);
					arrGbn.add(strGbn);
				}

			}

			// Updated on every row so cntMax is right even when the cursor ends before ten
			// entries; an empty log leaves it at 0.
			cntMax = arrNum.size();

			// Stops once ten distinct named numbers are kept, so a log of 50 calls still yields at
			// most 10 questions.
			if(cntMax > 9) break;
		}

		// The cursor came from managedQuery, so the activity stops managing it before it is closed
		// here.
		stopManagingCursor(csr);
		csr.close();
	}


	private Cursor getCalls() {
		// Run query
		Uri uri = CallLog.Calls.CONTENT_URI;
		String[] projection = new String[] {
				CallLog.Calls.NUMBER,
				CallLog.Calls.CACHED_NAME,
				CallLog.Calls.DATE,
				CallLog.Calls.TYPE
		};
		// Newest calls come first, which decides which ten end up in the quiz.
		String sortOrder = CallLog.Calls.DATE + " COLLATE LOCALIZED DESC";
		return managedQuery(uri, projection, null, null, sortOrder);
	}

	/**
	 * Called only from check_num once strAnswer has the stored number's length; only an exact
	 * string match counts as correct.
	 */
	public void chkAnswer()
	{
		if(strAnswer.compareTo( arrNum.get(cntCur) ) == 0)
		{
			mPlay1.start();
			// Semi-transparent green for right and red below for wrong; dispTest resets the
			// background to white.
			edit_1.setBackgroundColor( 0x7700ff00 );
			cntCorrect++;
		}
		else{
			edit_1.setBackgroundColor( 0x77ff0000 );
			mPlayM.start();
		}

		// More questions remain: flag_wait blocks digits during the delay before dispRunnable
		// shows entry cntCur.
		if(cntCur < cntMax-1){
			cntCur++;
			flag_wait = true;
			mHandler.postDelayed(dispRunnable, 300); //0.3초후 다음 화면으로
		}
		else {
			// Integer percentage, truncated: 7 of 10 gives 70 and dispDialog_2, and 2 of 3 gives
			// 66. A score of 0 goes to dispDialog_0, 1 to 50 to dispDialog_1, and 90 or more to
			// dispDialog_3.
			cntScore = (cntCorrect*100) / cntMax;

			if(cntScore == 0){
				dispDialog_0();
			}
			else if(cntScore < 51){
				dispDialog_1();				
			}
			else if(cntScore < 90){
				dispDialog_2();
			}
			else {
				dispDialog_3();
			}
		}

	}

	private void dispDialog_0()
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(pContext);

		ad.setIcon( getResources().getDrawable( R.drawable.face_1 ) );
		ad.setTitle( getResources().getString(R.string.ttl_0) );
		ad.setMessage( getString(R.string.result_0) );

		ad.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Each result dialog ends the activity when its button is pressed.
				finish();
			}
		});
		ad.show();				
	}

	private void dispDialog_1()
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(pContext);

		ad.setIcon( getResources().getDrawable( R.drawable.face_2 ) );
		ad.setTitle( getResources().getString(R.string.ttl_1) );
		// The message is filled with the percentage wrong, so a score of 30 shows 70.
		String strMsg = String.format(getString(R.string.result_1), 100-cntScore);
		ad.setMessage( strMsg );

		ad.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		ad.show();				
	}

	private void dispDialog_2()
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(pContext);

		ad.setIcon( getResources().getDrawable( R.drawable.face_3 ) );
		ad.setTitle( getResources().getString(R.string.ttl_2) );
		String strMsg = String.format(getString(R.string.result_2), cntScore);
		ad.setMessage( strMsg );

		ad.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		ad.show();
	}

	private void dispDialog_3()
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(pContext);

		ad.setIcon( getResources().getDrawable( R.drawable.face_4 ) );
		ad.setTitle( getResources().getString(R.string.ttl_3) );
		String strMsg = String.format(getString(R.string.result_3), cntScore);
		ad.setMessage( strMsg );

		ad.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		ad.show();				
	}

	private Runnable dispRunnable = new Runnable() {
		@Override
		public void run() {
			// Reads cntCur when it runs, after chkAnswer has already advanced it.
			dispTest(cntCur);
		}
	};

	private void dispTest(int cnt)
	{
		// Clears the previous answer and reopens input for entry cnt.
		strAnswer = "";
		flag_wait = false;
		cntCur = cnt;

		String str1 = String.format( getString(R.string.question_1), arrTime.get(cnt) );
		String str2 = String.format( getString(R.string.question_2), arrName.get(cnt) );
		// The hint is the first three characters, or the whole number if it is shorter.
		String str3 = arrNum.get(cnt).substring(0, Math.min(3, arrNum.get(cnt).length()));

		disp_1.setText( str1 );
		disp_2.setText( str2 );
		edit_1.setText( "" );			
		edit_1.setHint( str3 );			
		edit_1.setBackgroundColor( Color.WHITE );			
	}

	View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			int nBtnID = v.getId();

			// Buttons are told apart by view ID. Digits go to check_num, while clear and delete
			// edit strAnswer directly without checking flag_wait.
			if(nBtnID == mBtn_0.getId()){
				check_num("0");
			}
			else if(nBtnID == mBtn_1.getId()){
				check_num("1");
			}
			else if(nBtnID == mBtn_2.getId()){
				check_num("2");
			}
			else if(nBtnID == mBtn_3.getId()){
				check_num("3");
			}
			else if(nBtnID == mBtn_4.getId()){
				check_num("4");
			}
			else if(nBtnID == mBtn_5.getId()){
				check_num("5");
			}
			else if(nBtnID == mBtn_6.getId()){
				check_num("6");
			}
			else if(nBtnID == mBtn_7.getId()){
				check_num("7");
			}
			else if(nBtnID == mBtn_8.getId()){
				check_num("8");
			}
			else if(nBtnID == mBtn_9.getId()){
				check_num("9");
			}
			else if(nBtnID == mBtn_c.getId()){
				strAnswer = "";
				edit_1.setText(strAnswer);
			}
			else if(nBtnID == mBtn_d.getId()){
				if(strAnswer.length() > 0){
					strAnswer = strAnswer.substring(0, strAnswer.length()-1);
					edit_1.setText(strAnswer);
				}
			}

		}
	};

	public void check_num(String ch)
	{
		// Ignores digits while no question is showing.
		if(flag_wait) return;

		String curNum = arrNum.get(cntCur);

		strAnswer += ch;
		edit_1.setText(strAnswer);

		// Answers are checked by length alone, so a 10-character number is scored on the tenth key
		// press with no submit button.
		if(strAnswer.length() == curNum.length())
		{
			chkAnswer();
		}
	}

}
