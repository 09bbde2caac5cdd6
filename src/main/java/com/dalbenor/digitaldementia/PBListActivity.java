/*
 * Contact picker that lists every phone number of the visible contacts with a checkmark and saves
 * the checked ones for the quiz. onCreate shows a progress dialog, reads the saved "strSome"
 * selection into selName and selNum, and posts timerOn. timerOn queries the contacts and their
 * numbers, ticks rows whose number was saved before, and installs the adapter. Taps toggle
 * arrCheck entries; OK writes the checked rows back as "name:number;" pairs and closes, Clear
 * unticks every row, and Cancel closes without saving.
 */
package com.dalbenor.digitaldementia;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class PBListActivity extends ListActivity implements View.OnClickListener {
	Context pContext;
	
	Cursor csr;
	
	// 저장된 배열.. 2개로 나눔
	ArrayList<String> arrName = new ArrayList<String>();
	/**
	 * arrName, arrNum and arrCheck are parallel per row: a contact with two numbers gives two rows
	 * with the same name, and arrCheck holds 1 for checked and 0 otherwise.
	 */
	ArrayList<String> arrNum = new ArrayList<String>();
	/**
	 * Contact ids and names read from the first query, used only inside timerOn to drive the
	 * per-contact number queries.
	 */
	ArrayList<Long> preID = new ArrayList<Long>();
	ArrayList<String> preName = new ArrayList<String>();
	
	/**
	 * Numbers saved earlier, used to tick matching rows once the contacts are read.
	 */
	ArrayList<String> selName = new ArrayList<String>();
	ArrayList<String> selNum = new ArrayList<String>();
	ArrayList<Integer> arrCheck = new ArrayList<Integer>();
	
	// 테스트 겸용
	private static final String TAG = "Digital";
	private static final boolean D = false;
	
	private Handler mHandler;
	private Runnable r;
	
	// 다이알로그
	ProgressDialog myProgressDialog = null;
	
	// 설정값
	String strSome = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pContext = this;
		
		setContentView(R.layout.list);
		
		Button btn_clear = (Button)findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(this);
		
		Button btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		Button btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgressDialog.setTitle(getString(R.string.reading_ttl));
		myProgressDialog.setMessage(getString(R.string.reading_msg));
		myProgressDialog.show();		
		
        mHandler = new Handler();
        
		r = new Runnable() 
		{
			public void run() 
			{
				timerOn();
			}
		};   		
        
		// The read is deferred 100 ms so onCreate can return and the dialog can appear before the
		// queries, which run on the main thread.
		mHandler.postDelayed(r, 100);
		
 		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		strSome = pref.getString("strSome", "");
		
		// 배열얻기.
		selName.clear();
		selNum.clear();
		
		// 배열쪼개기	
		if(!"".equals(strSome))
		{				
			String[] man_num = strSome.split(";");
		
			for(int i=0; i<man_num.length; i++)
			{
				String strManNum = man_num[i];
				int idx = strManNum.indexOf(":");
				
				selName.add(strManNum.substring(0, idx));
				selNum.add(strManNum.substring(idx+1));
			}			
		}
		
	}
	private void timerOn()
	{
		csr = getContacts();	
		stopManagingCursor(csr); // closed by hand below, so the activity must not requery it on restart
				
		arrName.clear();
		arrNum.clear();		
		preName.clear();
		preID.clear();
		
		// Columns 0 and 1 are the _ID and DISPLAY_NAME chosen in getContacts.
		int cntID = csr.getCount();
		
		for(int i=0; i<cntID; i++)
		{
			csr.moveToPosition(i);
			
			preID.add(csr.getLong(0));
			preName.add(csr.getString(1));
		}
		csr.close();
		
		for(int i=0; i<cntID; i++)
		{
			long contactId = preID.get(i);
			// Asks for the phone numbers of one contact, ordered by IS_SUPER_PRIMARY; each number
			// becomes its own row.
			Cursor csr2 = managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										new String[] {ContactsContract.CommonDataKinds.Phone.DATA},
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"="+contactId,
										null,
										ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY);
			try
			{
				if(csr2.moveToFirst()) 
				{
			        for (int ii = 0; ii < csr2.getCount(); ii++) {
			            csr2.moveToPosition(ii);
            
			            arrName.add(preName.get(i));
			            
			    		String tmpStr = csr2.getString(0);
			    		
			    		// Every non-digit (dashes, '+', spaces, parentheses) is removed, so saved
			    		// numbers hold only what the keypad can type.
			    		tmpStr = tmpStr.replaceAll("[^0-9]", "");
			    		arrNum.add(tmpStr);
			    		
			    		arrCheck.add(0);
			        }
			     }
			}
			finally
			{
				// Each cursor is closed on its own pass, so the activity does not keep one open
				// cursor per contact.
				stopManagingCursor(csr2);
				csr2.close();
			}
		}
		
		preName.clear();
		preID.clear();
		
		int idx = 0;
		
		// 선별된 배열과 비교...
		for(int i=0; i<selNum.size(); i++)
		{
			String strNum = selNum.get(i);
			int flag_find = 0;
		
			for(int j=0; j<arrNum.size(); j++)
			{
				if(strNum.compareTo(arrNum.get(j)) == 0)
				{
					flag_find = 1;
					idx = j;
					break;
				}							
			}
			
			if(flag_find == 1)
			{
				arrCheck.set(idx, 1); 
			}
		}		
		
		// The adapter reads the three row lists directly, so they must be complete before it is
		// set.
		setListAdapter(new IconicAdapter(PBListActivity.this));

		myProgressDialog.dismiss();
	}	

	
	public void onClick(View v) 
	{
        ListView lv = getListView();
		
		if(v.getId() == R.id.btn_ok)
		{
			// The string is rebuilt from scratch, e.g. checking Ann 0101 and Bob 0202 saves
			// "Ann:0101;Bob:0202;". commit writes the value synchronously before finish, so the
			// quiz's onResume sees it.
			strSome = "";
			
			for(int i=0; i<arrCheck.size(); i++)
			{
				if(arrCheck.get(i) == 1)
				{
					strSome = strSome + arrName.get(i) + ":" + arrNum.get(i) + ";";					
				}				
			}
			
	 		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = pref.edit();

			editor.putString("strSome", strSome);
			
			editor.commit();
			
			finish();			
		}
		else if(v.getId() == R.id.btn_clear)
		{
			for(int i=0; i<arrCheck.size(); i++)
			{
				arrCheck.set(i, 0);				
			}
			
	        // invalidateViews makes each visible row call getView again and redraw its checkmark.
	        lv.invalidateViews();			
		}
		else if(v.getId() == R.id.btn_cancel)
		{
			finish();
		}
	}	
	

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        
        if(csr != null)
        {
        	csr.close();

        }
        
    }
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);

    	// Toggles the tapped row between 1 and 0, then redraws the list.
    	if(arrCheck.get(position) == 1 )
    	{
    		arrCheck.set(position, 0); 
    	}
    	else
    	{
    		arrCheck.set(position, 1);     		
    	}
    	
        l.invalidateViews();
    }    
	
	private Cursor getContacts() 
	{
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
				
		String[] projection = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
		};
		
		// Only contacts in visible groups are listed, sorted by display name with the locale's
		// collation.
		String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'";
		String[] selectionArgs = null;
		
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
		+ " COLLATE LOCALIZED ASC";
		
		return managedQuery(uri, projection, selection, selectionArgs, sortOrder);
	}
    
    /**
     * Adapter over arrName that builds each row from the three parallel lists at the same
     * position.
     */
    class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.contact_entry, arrName);
			this.context = context;
		}
		
		public View getView(int position, View ConvertView, ViewGroup parent) {
			// A new row is inflated on every call; the recycled ConvertView is not used.
			View row = context.getLayoutInflater().inflate(R.layout.contact_entry, null);
			
			TextView labelTitle = (TextView) row.findViewById(R.id.text1);
			TextView labelCommt = (TextView) row.findViewById(R.id.text2);
			
			CheckedTextView chk = (CheckedTextView) row.findViewById(R.id.row_check);
			
			labelTitle.setText(arrName.get(position));
			
			String strNum = arrNum.get(position);
			labelCommt.setText(PhoneNumberUtils.formatNumber(strNum));
			
			if(arrCheck.get(position) == 1 )
			{				
				chk.setChecked(true);
			}
			else
			{
				chk.setChecked(false);
			}
	
			return (row);			
		}        
    }    
}
