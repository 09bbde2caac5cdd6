/*
 * Shows a web page of other games inside a full-screen WebView. The URL is built from the host_url
 * resource and the device language, e.g. LAN=ko on a Korean locale. onCreate configures the view
 * and its two clients once, and onResume reloads the page each time the activity comes to the
 * front. The page client hands Play store detail links to an external app and keeps every other
 * link in the WebView, while a spinner dialog covers page loads after the first. Back steps
 * through web history before leaving the screen.
 */
package com.dalbenor.digitaldementia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MoreActivity extends Activity {
	WebView 	webview;
	String		strLang;
	
	/**
	 * flagProg gates this spinner: onPageStarted shows it only when flagProg is 0, and
	 * onPageFinished always resets flagProg to 0.
	 */
	ProgressDialog myProgressDialog = null;
	int flagProg = 0;

	// 테스트 겸용
	private static final String TAG = "Digital";
	private static final boolean D = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set up the window layout
		setContentView(R.layout.more);
		
		myProgressDialog = new ProgressDialog(MoreActivity.this);
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgressDialog.setMessage("Wait...");
		
		Resources res = getResources();
		strLang = res.getConfiguration().locale.getLanguage();
		
		// Starting at 1 keeps the spinner hidden for the first page load; it only appears for
		// loads that start after a page has finished.
		flagProg = 1;
		
		webview = (WebView)findViewById(R.id.webview1);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);		
		webview.getSettings().setSupportMultipleWindows(true);
		webview.getSettings().setBuiltInZoomControls(true);		
		webview.getSettings().setSupportZoom(true);
		
		// WebViewClient 설정
		webview.setWebViewClient(new WebViewClient()
		{
			// URL을 오버라이딩함
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 구글마켓으로 연결
				if(url.contains("market.android.com/details"))
				{
					Intent iCall = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(iCall);	
					return true;					
				}
				// 나머지의 경우는 웹뷰에서 직접 로드
				else
				{
					// Returning true after loading the URL here keeps navigation inside this
					// WebView instead of handing it to the system.
					view.loadUrl(url);
					return true;
				}
			}
			
			// webview Started
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if((flagProg == 0) && (myProgressDialog != null))
				{
					myProgressDialog.setProgress(0);
					myProgressDialog.show();
					
					flagProg = 1;
				}
				
			}
			
			// webview finished
			public void onPageFinished(WebView view, String url) {
				if((myProgressDialog != null) && (myProgressDialog.isShowing()))
				{
					myProgressDialog.dismiss();
				}
				
				flagProg = 0;
			}
		});
		
		// WebChromeClient 설정
		webview.setWebChromeClient(new WebChromeClient() 
		{
			// When page script closes a window, the view steps back so the previous page shows
			// again; with no history nothing happens.
			public void onCloseWindow(WebView view) {
				if (view.canGoBack())
				{
					view.goBack();
				}
			}
		});		
	}
	
    protected void onResume() {
    	super.onResume();
    		
		// Because this runs on every resume, coming back from the store app reloads the page from
		// the start.
		String hostName = getResources().getString(R.string.host_url);
		String strURL = String.format("%s/moregames.php?APP=DIgitalDimentia&LAN=%s",hostName,strLang);
        
        webview.loadUrl(strURL);    
    }	
	
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back walks the WebView history first; only when there is none does the default key
			// handling run.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
				webview.goBack();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

}
