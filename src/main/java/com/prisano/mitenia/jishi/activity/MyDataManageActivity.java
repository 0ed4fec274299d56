/*
 * Shows one WebView whose page is switched by three tab views, each load carrying the stored
 * session cookie. A tab click sets mydata, marks that tab selected and the other two not, then
 * calls loadPage. Both onCreate and onRestart go through that same click, so the selected tab,
 * mydata and the loaded page change together. The WebViewClient stops the WebView from following
 * links itself and accepts a TLS error only for the bundled certificate.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.R;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;


/**
 * 我的资料：三个标签页（最近购买、待付款、购物车），每页是一个带会话Cookie的网页。
 * The buyer-side twin of ShopManageActivity: tab 1 loads Mitenia_Url.url_product_latest, tab 2
 * url_wait_pay and tab 3 url_shop_car; any link in the page opens Video_Data_ShowActivity.
 */
public class MyDataManageActivity extends BaseActivity {
	private TextView tv_latest_buy, tv_wait_pay, tv_shop_car;
	private ImageView img_mydata_manage_black;
	private WebView webview_mydata_manage;
	/**
	 * Read on every page load for the CEMUNGSESSION value, so a session saved after this screen
	 * opened is used on the next tab click.
	 */
	private UserSharePerference userinfos;
	/**
	 * The selected tab (1 to 3), reloaded by onRestart.
	 */
	private int mydata = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydata_manage);
		userinfos = new UserSharePerference(this);
		initView();
		initListener();
		// Opens the first tab.
		tv_latest_buy.performClick();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		img_mydata_manage_black = (ImageView) findViewById(R.id.img_mydata_manage_black);
		tv_latest_buy = (TextView) findViewById(R.id.tv_latest_buy);
		tv_wait_pay = (TextView) findViewById(R.id.tv_wait_pay);
		tv_shop_car = (TextView) findViewById(R.id.tv_shop_car);
		webview_mydata_manage = (WebView) findViewById(R.id.webview_mydata_manage);
		WebSettings webSettings = webview_mydata_manage.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webview_mydata_manage.setWebChromeClient(new WebChromeClient());
		webview_mydata_manage.setWebViewClient(new webViewClient());
		// Mixed content mode exists only from API 21, so older releases skip the call;
		// compatibility mode lets an https page load some http content, such as images.
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	private void initListener() {
		img_mydata_manage_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_latest_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mydata is set before the load so onRestart can replay this tab; the other two
				// tabs follow the same order.
				mydata = 1;
				tv_latest_buy.setSelected(true);
				tv_wait_pay.setSelected(false);
				tv_shop_car.setSelected(false);
				loadPage(Mitenia_Url.url_product_latest);
			}
		});
		tv_wait_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mydata = 2;
				tv_wait_pay.setSelected(true);
				tv_latest_buy.setSelected(false);
				tv_shop_car.setSelected(false);
				loadPage(Mitenia_Url.url_wait_pay);
			}
		});
		tv_shop_car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mydata = 3;
				tv_shop_car.setSelected(true);
				tv_latest_buy.setSelected(false);
				tv_wait_pay.setSelected(false);
				loadPage(Mitenia_Url.url_shop_car);
			}
		});
	}

	/**
	 * Writes the session cookie for the page address, then loads it.
	 */
	@SuppressLint("NewApi")
	private void loadPage(String url) {
		// Cookie setup is wrapped so that any exception in it is swallowed and the page is still
		// loaded, without the cookie.
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(url, "CEMUNGSESSION="
					+ userinfos.getStringInfo("CEMUNGSESSION"));
			// The cookie store is persisted before loadUrl: API 21 and later use flush, older
			// releases use CookieSyncManager, whose createInstance has to run before getInstance.
			if (Build.VERSION.SDK_INT >= 21) {
				cookieManager.flush();
			} else {
				CookieSyncManager.createInstance(MyDataManageActivity.this);
				CookieSyncManager.getInstance().sync();
			}
		} catch (Exception e) {

		}
		webview_mydata_manage.loadUrl(url);
	}

	private class webViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// As in ShopManageActivity: only the server certificate bundled as mitenia.crt is
			// accepted.
			if (Video_Data_ShowActivity.isBundledCertificate(MyDataManageActivity.this, error.getCertificate())) {
				handler.proceed(); // 接受应用自带的服务器证书
			} else {
				// Any other certificate goes to the default WebViewClient handling, which cancels
				// the load.
				super.onReceivedSslError(view, handler, error);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every url keeps the WebView on its current page; a non-null url
			// is passed on under the extra "url".
			if (url != null) {
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(MyDataManageActivity.this, Video_Data_ShowActivity.class);
				startActivity(intent);
			}
			return true;
		}
	}

	@Override
	protected void onRestart() {
		// Reloads the selected tab when the screen comes back.
		switch (mydata) {
		// Each case replays the tab click, so the cookie is written again and the page reloaded
		// with the current session value.
		case 1:
			tv_latest_buy.performClick();
			break;
		case 2:
			tv_wait_pay.performClick();
			break;
		case 3:
			tv_shop_car.performClick();
			break;
		}
		super.onRestart();
	}
}
