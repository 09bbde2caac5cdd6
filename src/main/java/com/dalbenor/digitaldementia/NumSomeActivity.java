/*
 * Quiz that shows a contact's name and asks the player to type that contact's number on an
 * on-screen keypad. The contacts come from the "strSome" preference as "name:number;" pairs;
 * onResume parses them with makeData and asks the first question through nextQNA. Each digit goes
 * to check_num, which calls chkAnswer once the typed length equals the number's length. chkAnswer
 * scores the answer, queues misses and posts nextQNA 300 ms later, which picks the next question
 * for dispTest to draw. A wrong answer makes the next round repeat the same contact with its
 * number shown, and more than four queued misses switch to asking only from the miss queue until
 * it is empty.
 */
package com.dalbenor.digitaldementia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class NumSomeActivity extends Activity {
	Context				pContext;
	
	/**
	 * arrName and arrNum are parallel lists of every saved contact, index for index; retName and
	 * retNum hold the same kind of pairs for missed numbers, oldest first.
	 */
	ArrayList<String> 	arrName = new ArrayList<String>();
	ArrayList<String> 	arrNum = new ArrayList<String>();
	
	ArrayList<String> 	retName = new ArrayList<String>();
	ArrayList<String> 	retNum = new ArrayList<String>();
	
	String		strName;
	String		strNum;
	
	/**
	 * Digits typed so far for the current question; nextQNA resets it.
	 */
	String		strAnswer = "";
	
	/**
	 * cntQ counts drawn questions including reveal rounds, cntA counts correct answers, and cntMax
	 * is the number of saved contacts.
	 */
	int			cntQ = 0;
	int			cntA = 0;
	int			score = 0;
	int			cntMax = 0;
	
	/**
	 * modeQNA is 0 while drawing random contacts and 1 while draining the miss queue; modeRetry is
	 * 1 after a wrong answer so the next round shows the number.
	 */
	int			modeQNA = 0;
	int			modeRetry = 0;
	
	/**
	 * Index of the previous random pick, used to make an immediate repeat less likely.
	 */
	int		befIdx = 0;
	
	private Random MyRand = new Random();
	
	// 피쳐레이아웃
	TextView disp_1;
	TextView disp_2;
	TextView edit_1;
	
	TextView disp_cnt;
	TextView disp_score;
	TextView disp_board;
	
	Button 	mBtn_0, mBtn_1, mBtn_2, mBtn_3, mBtn_4, 
			mBtn_5, mBtn_6, mBtn_7, mBtn_8, mBtn_9,
			mBtn_c, mBtn_d; 

	String	curName;
	String	curNum;
	
	// 설정
	String strSome = "";
	
	private Handler mHandler;
	private Runnable r;
	
	// 효과음
	private MediaPlayer	mPlay1  = null;
	private MediaPlayer	mPlayM  = null;
	
	 // 애드몹
	AdView adView = null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_numsome);
		
		pContext = this;
		
		disp_1 = (TextView)findViewById(R.id.disp_1);
		disp_2 = (TextView)findViewById(R.id.disp_2);
		edit_1 = (TextView)findViewById(R.id.edit_1);
		disp_cnt = (TextView)findViewById(R.id.disp_cnt);
		disp_score = (TextView)findViewById(R.id.disp_score);
		disp_board = (TextView)findViewById(R.id.disp_board);
		
		// 버튼 설정
		mBtn_0 = (Button)findViewById(R.id.btn_0);
		mBtn_0.setOnClickListener(mBtnClickListener);
		
		mBtn_1 = (Button)findViewById(R.id.btn_1);
		mBtn_1.setOnClickListener(mBtnClickListener);

		mBtn_2 = (Button)findViewById(R.id.btn_2);
		mBtn_2.setOnClickListener(mBtnClickListener);
		
		mBtn_3 = (Button)findViewById(R.id.btn_3);
		mBtn_3.setOnClickListener(mBtnClickListener);

		mBtn_4 = (Button)findViewById(R.id.btn_4);
		mBtn_4.setOnClickListener(mBtnClickListener);
		
		mBtn_5 = (Button)findViewById(R.id.btn_5);
		mBtn_5.setOnClickListener(mBtnClickListener);
		
		mBtn_6 = (Button)findViewById(R.id.btn_6);
		mBtn_6.setOnClickListener(mBtnClickListener);
		
		mBtn_7 = (Button)findViewById(R.id.btn_7);
		mBtn_7.setOnClickListener(mBtnClickListener);

		mBtn_8 = (Button)findViewById(R.id.btn_8);
		mBtn_8.setOnClickListener(mBtnClickListener);
		
		mBtn_9 = (Button)findViewById(R.id.btn_9);
		mBtn_9.setOnClickListener(mBtnClickListener);

		mBtn_d = (Button)findViewById(R.id.btn_d);
		mBtn_d.setOnClickListener(mBtnClickListener);
		
		mBtn_c = (Button)findViewById(R.id.btn_c);
		mBtn_c.setOnClickListener(mBtnClickListener);
		
		mPlay1 = MediaPlayer.create(this, R.raw.touch_1);
		mPlayM = MediaPlayer.create(this, R.raw.touch_m);
		
		adView = (AdView) findViewById(R.id.adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		mHandler = new Handler();
		// Posted by chkAnswer so the next question is drawn on the main thread after a short pause
		// that leaves the red or green result visible.
		r = new Runnable() 
		{
			public void run() 
			{
				nextQNA();
			}
		};			
		
	}
	
	View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int nBtnID = v.getId();

			if(nBtnID == mBtn_0.getId())
			{
				check_num("0");
			}
			else if(nBtnID == mBtn_1.getId())
			{
				check_num("1");				
			}
			else if(nBtnID == mBtn_2.getId())
			{
				check_num("2");				
			}
			else if(nBtnID == mBtn_3.getId())
			{
				check_num("3");				
			}
			else if(nBtnID == mBtn_4.getId())
			{
				check_num("4");				
			}
			else if(nBtnID == mBtn_5.getId())
			{
				check_num("5");				
			}
			else if(nBtnID == mBtn_6.getId())
			{
				check_num("6");				
			}
			else if(nBtnID == mBtn_7.getId())
			{
				check_num("7");				
			}
			else if(nBtnID == mBtn_8.getId())
			{
				check_num("8");				
			}
			else if(nBtnID == mBtn_9.getId())
			{
				check_num("9");				
			}
			else if(nBtnID == mBtn_c.getId())
			{
				strAnswer = "";
				edit_1.setText(strAnswer);
			}
			else if(nBtnID == mBtn_d.getId())
			{
				// Delete removes only the last typed digit and does nothing when the answer is
				// empty.
				if(strAnswer.length() > 0)
				{
					strAnswer = strAnswer.substring(0, strAnswer.length()-1);
					edit_1.setText(strAnswer);										
				}				
			}
		}
	};
	
	protected void onResume()
	{
		super.onResume();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		strSome = pref.getString("strSome", "");
		
		// With no saved contacts the picker opens instead; when it closes, this method runs again
		// and reads the new selection.
		if("".equals(strSome))
		{
			Intent i = new Intent(this, PBListActivity.class);
	        startActivity(i) ;
		}
		else
		{
			// Rebuilding from the preference on each resume also empties the miss queue.
			makeData();
			
			nextQNA();
		}
	}	
	
	public void onDestroy()
	{		
		if(mPlay1 != null)
		{
			mPlay1.stop();
			mPlay1.release();
		}
		if(mPlayM != null)
		{
			mPlayM.stop();
			mPlayM.release();					
		}				
		if (adView != null) 
		{
			adView.destroy();
		}
		
		super.onDestroy();	
	}
	
	public void makeData()
	{		
		retName.clear();
		retNum.clear();
		arrName.clear();
		arrNum.clear();
		
		// String.split drops trailing empty strings, so "Ann:0101;Bob:0202;" yields two entries,
		// not three.
		String[] man_num = strSome.split(";");
	
		for(int i=0; i<man_num.length; i++)
		{
			String strManNum = man_num[i];
			// The pair is cut at the first colon: the name is everything before it and the number
			// everything after.
			int idx = strManNum.indexOf(":");
			
			arrName.add(strManNum.substring(0, idx));
			arrNum.add(strManNum.substring(idx+1));
		}
		
		cntMax = arrNum.size();
		
		String strTotal = String.format("Total:%s", cntMax);
		disp_cnt.setText(strTotal);
	}		
	
	public void chkAnswer()
	{		
		// check_num only calls this once the typed answer has as many characters as curNum, so
		// this compares two strings of equal length digit by digit.
		if(strAnswer.compareTo(curNum) != 0)
		{
			mPlayM.start();
			
			edit_1.setBackgroundColor(0x77ff0000);

			// 한번 틀린 것은 재도전 큐에 넣는다.
			int flag_find = 0;
			
			// A number already in the miss queue is not added twice, so missing a queued contact
			// again in retry mode leaves the queue unchanged.
			for(int j=0; j<retNum.size(); j++)
			{
				if(curNum.compareTo(retNum.get(j)) == 0)
				{
					flag_find = 1; // 존재하면
					break;
				}			
			}
			
			if(flag_find == 0) // 새로운것이면..
			{
				retName.add(curName);
				retNum.add(curNum);					
			}
			
			modeRetry = 1; // 틀리면 모드재도전
		}
		else
		{
			mPlay1.start();	
			
			cntA++;
			
			edit_1.setBackgroundColor(0x7700ff00);
			modeRetry = 0; // 정답이면 재도전 해제
			
			// 재도전 중에 정답이면... 배열에서 삭제 
			if(modeQNA == 1)
			{
				retName.remove(0);
				retNum.remove(0);			
			}
		}
		
		if(cntQ > 0)
		{
			// Integer percentage of correct answers, e.g. 3 correct out of 4 questions gives 75;
			// reveal rounds count as questions.
			score = cntA * 100 / cntQ;			
		}
		else
		{
			score = 0;			
		}
		
		String strScore = String.format("Score:%d/%d", cntA, cntQ);
		disp_score.setText(strScore);

		String strBoard = String.format("%d", score);
		disp_board.setText(strBoard);		
		
		mHandler.postDelayed(r, 300);			
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.numsome, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
		case R.id.action_settings:
	        Intent i = new Intent(this, PBListActivity.class);
	        startActivity(i) ;
		return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void nextQNA()
	{
		int rdIdx;
		
		strAnswer = "";
		
		// Modes switch only between questions: a fifth distinct miss puts the game into retry
		// mode, and an empty queue returns it to random questions. Both switches clear modeRetry.
		if((modeQNA == 0) && (retNum.size() > 4))
		{
			modeQNA = 1;			
			modeRetry = 0;
		}
		else if((modeQNA == 1) && (retNum.isEmpty()))
		{
			modeQNA = 0;			
			modeRetry = 0;
		}
				
		if(modeQNA == 0)	// 일반적인 경우
		{	
			if(modeRetry == 0)	// 정답이면.. 다음 게임으로 넘어감
			{			
				// Draws from 0 to cntMax-1; a hit on the previous index is redrawn only once, so a
				// repeat can still happen.
				rdIdx = MyRand.nextInt(cntMax);
				
				if(rdIdx == befIdx)
				{
					rdIdx = MyRand.nextInt(cntMax);					
				}
				
				befIdx = rdIdx;
				
				curName = arrName.get(rdIdx);
				
				curNum = arrNum.get(rdIdx);
				
				dispTest(0);
			}
			else	// 오답이면.. 정답이 출력됨
			{
				// After a miss the same contact is asked again with its number visible, since
				// curName and curNum are left unchanged.
				dispTest(1);
			}
		}
		else	// 재도전의 경우... 큐의 맨 앞 것을 출제
		{	
			if(modeRetry == 0)	// 정답이면..
			{
				curName = retName.get(0);
				curNum = retNum.get(0);
				
				dispTest(0);			
			}
			else	// 오답이면.. 정답이 출력됨
			{
				dispTest(1);
			}					
		}
		
	}
	
	private void dispTest(int mode)
	{
		String str2 = String.format(getString(R.string.question_2), curName);
		// The hint shows the first three digits.
		String str3 = curNum.substring(0, Math.min(3, curNum.length()));
		
		// If formatNumber returns 010-1234-5678, it is shown as 010 1234 5678.
		String tmpStr = PhoneNumberUtils.formatNumber(curNum).replace("-"," ");
				
		disp_1.setText(tmpStr);
		
		// Mode 0 hides the number so the player must recall it; mode 1 shows it as the reveal
		// after a wrong answer.
		if(mode == 0)
		{
			disp_1.setVisibility(View.INVISIBLE);			
		}
		else
		{
			disp_1.setVisibility(View.VISIBLE);						
		}		
				
		disp_2.setText(str2);
		
		edit_1.setText("");
		edit_1.setHint(str3);
		// Clears the red or green result colour left by chkAnswer.
		edit_1.setBackgroundColor(Color.WHITE);
						
		// Every drawn question counts toward the score denominator, including reveal rounds.
		cntQ++;		
	}
	
	protected void dispNum()
	{
		String strDisp = curName + " : " + PhoneNumberUtils.formatNumber(curNum); 
		edit_1.setText(strDisp);
	}
	
	public void check_num(String ch)
	{
		strAnswer += ch;
		edit_1.setText(strAnswer);				
		
		// The answer is checked as soon as it reaches the expected length; there is no enter key,
		// so a mistyped digit must be deleted before that point.
		if(strAnswer.length() == curNum.length())
		{
			chkAnswer();			
		}
	}
}
