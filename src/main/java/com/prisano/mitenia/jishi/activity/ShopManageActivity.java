/*
 * Shows a shop-management screen whose three tabs each fetch an HTML page from the shop data URL
 * and display it in a WebView. A tab click marks the tab, creates a loading dialog and starts a
 * background thread that posts an OPERATION code, the bundled mitenia.crt stream and the stored
 * CEMUNGSESSION value through HttpsUtils, handing it handler_shop. handler_shop reads the HTML
 * from the message's "data" entry, sets the session cookie, loads the page and closes the dialog.
 * The fields dpguanli, publicurl and progresDialog are shared between the click listeners, the
 * threads, the handler and onRestart.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.prisano.mitenia.util.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;

import brideno.HttpsUtils;

public class ShopManageActivity extends BaseActivity {
	private TextView tv_shop_data_all, tv_shop_product_sale,
			tv_shop_product_unsale;
	private ImageView shop_manage_black;
	private WebView webview_myshop_product_manage;
	private Handler handler_shop;
	private UserSharePerference userinfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_manage);
		// userinfos must exist before the first tab click, because both the request thread and
		// handler_shop read CEMUNGSESSION from it.
		userinfos = new UserSharePerference(this);
		initView();
		initListener();
		// handler_shop is created before the click on the next line so the thread it starts never
		// passes a null handler.
		handler();
		// Opens on the "all" tab, which sets dpguanli to 1 and starts the first request.
		tv_shop_data_all.performClick();

	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi" })
	private void initView() {
		shop_manage_black = (ImageView) findViewById(R.id.shop_manage_black);
		tv_shop_data_all = (TextView) findViewById(R.id.tv_shop_data_all);
		tv_shop_product_sale = (TextView) findViewById(R.id.tv_shop_product_sale);
		tv_shop_product_unsale = (TextView) findViewById(R.id.tv_shop_product_unsale);
		webview_myshop_product_manage = (WebView) findViewById(R.id.webview_myshop_product_manage);
		WebSettings webSettings = webview_myshop_product_manage.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);

		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webview_myshop_product_manage.setWebChromeClient(new MyWebChromeClient());
		webview_myshop_product_manage.setWebViewClient(new webViewClient());
		// Mixed-content mode exists only from API 21, so older devices keep their default.
		if (Build.VERSION.SDK_INT >= 21) {
			webview_myshop_product_manage.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	/**
	 * A new dialog is created on each tab click, so handler_shop always dismisses the one from the
	 * most recent click.
	 */
	private LoadingDialog progresDialog;

	@SuppressLint("HandlerLeak")
	public void handler() {
		handler_shop = new Handler() {
			@SuppressLint("NewApi")
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				String res = msg.getData().getString("data");
				try {
					// The cookie is set before the page is loaded, so requests made by the page
					// carry the session, for the URL last stored in publicurl.
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(publicurl, "CEMUNGSESSION="
							+ userinfos.getStringInfo("CEMUNGSESSION"));
					// API 21+ persists cookies with flush(); older versions need CookieSyncManager
					// created and synced. Any failure is swallowed so the page still loads.
					if (Build.VERSION.SDK_INT >= 21) {
						cookieManager.flush();
					} else {
						CookieSyncManager.createInstance(ShopManageActivity.this);
						CookieSyncManager.getInstance().sync();
					}
				} catch (Exception e) {

				}
				// All three cases do the same thing. The base URL lets relative links in the
				// returned HTML resolve against url_shop_datamanage.
				switch (msg.what) {
				case 0:
					webview_myshop_product_manage.loadDataWithBaseURL(
							Mitenia_Url.url_shop_datamanage, res, "text/html",
							"UTF-8", null);
					progresDialog.dismiss();
					progresDialog.hide();
					break;
				case 1:
					webview_myshop_product_manage.loadDataWithBaseURL(
							Mitenia_Url.url_shop_datamanage, res, "text/html",
							"UTF-8", null);
					progresDialog.dismiss();
					progresDialog.hide();
					break;
				case 2:
					webview_myshop_product_manage.loadDataWithBaseURL(
							Mitenia_Url.url_shop_datamanage, res, "text/html",
							"UTF-8", null);
					progresDialog.dismiss();
					progresDialog.hide();
					break;

				}
			}
		};

	}

	private void initListener() {
		shop_manage_black.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		tv_shop_data_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dpguanli records the selected tab (1 all, 2 on sale, 3 off sale) so onRestart
				// can repeat the request.
				dpguanli = 1;
				tv_shop_data_all.setSelected(true);
				tv_shop_product_sale.setSelected(false);
				tv_shop_product_unsale.setSelected(false);
				progresDialog = new LoadingDialog(
						ShopManageActivity.this, ShopManageActivity.this);
				Thread thread = new Thread() {

					public void run() {
						// PostKeyValue is a new list built on the background thread for every
						// request.
						ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
						publicurl = Mitenia_Url.url_shop_datamanage;

						// The "all" tab sends OPERATION "3" with integer argument 0, so tab
						// numbers, OPERATION codes and the integer argument do not line up.
						String[] OPERATION = { "OPERATION", "3" };

						PostKeyValue.add(OPERATION);
						InputStream crt_in = null;
						try {
							// The certificate asset is opened again for each request and passed to
							// HttpsUtils with the session value; an IOException is only printed,
							// leaving the dialog open.
							crt_in = getAssets().open("mitenia.crt");
								HttpsUtils.HttpsPost2ServerWithCrt(
										Mitenia_Url.url_shop_datamanage, crt_in,
										handler_shop, PostKeyValue, null,
										 null, null, 0,userinfos.getStringInfo("CEMUNGSESSION"));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				thread.start();
			}
		});
		tv_shop_product_sale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dpguanli = 2;
				tv_shop_product_sale.setSelected(true);
				tv_shop_data_all.setSelected(false);
				tv_shop_product_unsale.setSelected(false);
				progresDialog = new LoadingDialog(
						ShopManageActivity.this, ShopManageActivity.this);
				Thread thread = new Thread() {

					public void run() {
						ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
						publicurl = Mitenia_Url.url_shop_datamanage;

						// The on-sale tab sends OPERATION "1" with integer argument 1.
						String[] OPERATION = { "OPERATION", "1" };

						PostKeyValue.add(OPERATION);
						InputStream crt_in = null;
						try {
							crt_in = getAssets().open("mitenia.crt");
								HttpsUtils.HttpsPost2ServerWithCrt(
										Mitenia_Url.url_shop_datamanage, crt_in,
										handler_shop, PostKeyValue, null,
										 null, null, 1,userinfos.getStringInfo("CEMUNGSESSION"));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				thread.start();
			}
		});
		tv_shop_product_unsale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dpguanli = 3;
				tv_shop_product_unsale.setSelected(true);
				tv_shop_data_all.setSelected(false);
				tv_shop_product_sale.setSelected(false);
				progresDialog = new LoadingDialog(
						ShopManageActivity.this, ShopManageActivity.this);
				Thread thread = new Thread() {

					public void run() {
						ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
						publicurl = Mitenia_Url.url_shop_datamanage;

						// Example: the off-sale tab sets dpguanli to 3 and sends OPERATION "2"
						// with integer argument 2.
						String[] OPERATION = { "OPERATION", "2" };

						PostKeyValue.add(OPERATION);
						InputStream crt_in = null;
						try {
							crt_in = getAssets().open("mitenia.crt");
								HttpsUtils.HttpsPost2ServerWithCrt(
										Mitenia_Url.url_shop_datamanage, crt_in,
										handler_shop, PostKeyValue, null,
										 null, null, 2,userinfos.getStringInfo("CEMUNGSESSION"));
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				};
				thread.start();
			}
		});
		

	}
	/**
	 * publicurl is written by the request threads and read by handler_shop when it sets the
	 * cookie.
	 */
	private String publicurl;
	/**
	 * Starts at 1 to match the tab that onCreate clicks first.
	 */
	private int dpguanli=1;
	private class webViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			// Proceeds only when the server's certificate is byte-for-byte the one bundled as
			// mitenia.crt; any other error goes to the default handling, which cancels the load.
			if (isBundledCertificate(error.getCertificate())) {
				handler.proceed(); // 接受应用自带的服务器证书
			} else {
				super.onReceivedSslError(view, handler, error);
			}
		}

		/**
		 * Gets the server certificate's encoded bytes from the Bundle that saveState produces,
		 * under "x509-certificate". It parses mitenia.crt from assets and compares the two arrays.
		 * A null certificate, missing bytes or any parsing error yields false, and the asset
		 * stream is always closed.
		 */
		private boolean isBundledCertificate(SslCertificate sslCertificate) {
			if (sslCertificate == null) {
				return false;
			}
			Bundle state = SslCertificate.saveState(sslCertificate);
			byte[] encoded = state == null ? null : state.getByteArray("x509-certificate");
			if (encoded == null) {
				return false;
			}
			InputStream crt_in = null;
			try {
				crt_in = getAssets().open("mitenia.crt");
				Certificate bundled = CertificateFactory.getInstance("X.509")
						.generateCertificate(crt_in);
				return Arrays.equals(bundled.getEncoded(), encoded);
			} catch (Exception e) {
				return false;
			} finally {
				if (crt_in != null) {
					try {
						crt_in.close();
					} catch (IOException e) {
					}
				}
			}
		}

		/**
		 * Every navigation from the loaded page opens Video_Data_ShowActivity with the URL in the
		 * "url" extra, instead of loading it here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url != null) {

					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(ShopManageActivity.this, Video_Data_ShowActivity.class);
					startActivity(intent);
				}
				// Returning true stops the WebView from loading the URL itself, including when url
				// is null.
				return true;
			

		}

		

	}

	/**
	 * Adds nothing to WebChromeClient, so the default Chrome client behaviour applies.
	 */
	private class MyWebChromeClient extends WebChromeClient {
	}
	/**
	 * Repeats the click for the tab saved in dpguanli, so the page is fetched again after
	 * returning, for example from Video_Data_ShowActivity. Values other than 1 to 3 trigger no
	 * request.
	 */
	@Override
	protected void onRestart() {
		switch (dpguanli) {
		case 1:
			tv_shop_data_all.performClick();
			break;
		case 2:
			tv_shop_product_sale.performClick();
			break;
		case 3:
			tv_shop_product_unsale.performClick();
			break;
		}
		super.onRestart();
	}
}
