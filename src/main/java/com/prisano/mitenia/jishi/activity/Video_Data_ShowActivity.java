package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitenia.R;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.SearchDef;
import com.prisano.mitenia.deft.UserSharePerference;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import brideno.HttpsUtils;

/**
 * 资料展示页：用WebView打开intent里的"url"。
 * The url is a data page (Mitenia_Url.getUrl_show_data), the data search page
 * (Mitenia_Url.url_search_datas) or any link clicked in the home, shop or appeal pages. A page on
 * the app's own server gets the session cookie CEMUNGSESSION, and links inside it open in this same WebView.
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class Video_Data_ShowActivity extends BaseActivity {
	private ImageView video_show_black;
	private WebView video_webview;
	private LinearLayout video_error;
	private Button video_refresh;
	private UserSharePerference userinfos;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_show);
		userinfos = new UserSharePerference(this);
		url = getIntent().getStringExtra("url");
		// The search page is asked for as Mitenia_Url's search builders write it (all data of the
		// chosen model and system). The home search icon adds fuzzy=1 and the typed keyword. The
		// home data button puts "fuzzy " (key with a space), which is not read here, so it opens
		// the plain data list.
		if (Mitenia_Url.url_search_datas.equals(url)) {
			// The "url" extra here only marks the search page. The address actually loaded is
			// rebuilt from the model and system currently chosen in SearchDef.
			url = new Mitenia_Url(this).getUrl_searchdatas("search_datas_all",
					SearchDef.getStyleId(), SearchDef.getSystemId(), 0);
			// A missing "fuzzy" extra reads as 0, so only an int 1 adds the keyword.
			if (getIntent().getIntExtra("fuzzy", 0) == 1) {
				try {
					// The keyword is URL-encoded as UTF-8 so spaces and Chinese text survive in
					// the query, e.g. a space becomes "+".
					url = url + "&fuzzy=1&keyword="
							+ URLEncoder.encode(getIntent().getStringExtra("keyword"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Every Java platform supports UTF-8, so this branch only satisfies the
					// checked exception. Reaching it would leave the url without the keyword.
					e.printStackTrace();
				}
			}
		}
		// The views must be found before listeners are attached. The WebView is set up last
		// because it needs both the views and the final url.
		initView();
		initListener();
		initwebview();
	}

	private void initView() {
		video_show_black = (ImageView) findViewById(R.id.video_show_black);
		video_webview = (WebView) findViewById(R.id.video_webview);
		video_error = (LinearLayout) findViewById(R.id.video_error);
		video_refresh = (Button) findViewById(R.id.video_refresh);
	}

	private void initListener() {
		video_show_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		video_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel is hidden before reloading; onReceivedError shows it again if the
				// reload fails too.
				video_error.setVisibility(View.GONE);
				video_webview.reload();
			}
		});
	}

	// Same settings as the home page WebView; the session cookie is set before the page loads.
	private void initwebview() {
		WebSettings webSettings = video_webview.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);// 显示放大缩小
		webSettings.setDisplayZoomControls(false);// 隐藏缩放按钮
		webSettings.setUserAgentString("Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6" + " mitenia_android_app "
				+ HttpsUtils.getVersion(false));
		video_webview.setWebChromeClient(new WebChromeClient());
		video_webview.setWebViewClient(new webViewClient());
		// setMixedContentMode exists from API 21 on. Compatibility mode lets an https page load
		// some http content.
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// Any failure while setting the cookie is only logged, and the page still loads without
		// the session.
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// The session cookie goes only to the app's own host, never to other sites opened
			// here.
			if (isServerUrl(url)) {
				cookieManager.setCookie(url, "CEMUNGSESSION=" + userinfos.getStringInfo("CEMUNGSESSION"));
			}
			// From API 21 CookieManager.flush persists cookies. Older versions need
			// CookieSyncManager, created before its first use.
			if (Build.VERSION.SDK_INT >= 21) {
				cookieManager.flush();
			} else {
				CookieSyncManager.createInstance(this);
				CookieSyncManager.getInstance().sync();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		video_webview.loadUrl(url);
	}

	private boolean isServerUrl(String pageUrl) {
		// A null url gives false. Only the host is compared, case-insensitively, so the scheme and
		// port do not matter.
		String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
		String serverHost = Uri.parse(Mitenia_Url.domain).getHost();
		return host != null && host.equalsIgnoreCase(serverHost);
	}

	private class webViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// As in ShopManageActivity: only the server certificate bundled as mitenia.crt is
			// accepted.
			if (isBundledCertificate(Video_Data_ShowActivity.this, error.getCertificate())) {
				handler.proceed();
			} else {
				// The default handler cancels the load, so any other certificate error stops the
				// page.
				super.onReceivedSslError(view, handler, error);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 加载失败，显示刷新按钮
			video_error.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when the certificate a page presented is byte-for-byte the bundled mitenia.crt (the
	 * WebView screens accept only that one), as ShopManageActivity checks it.
	 */
	static boolean isBundledCertificate(Context context, SslCertificate sslCertificate) {
		if (sslCertificate == null) {
			return false;
		}
		Bundle state = SslCertificate.saveState(sslCertificate);
		// saveState keeps the certificate's DER bytes under "x509-certificate". Without them the
		// certificate cannot be compared and is refused.
		byte[] encoded = state == null ? null : state.getByteArray("x509-certificate");
		if (encoded == null) {
			return false;
		}
		InputStream crt_in = null;
		try {
			crt_in = context.getAssets().open("mitenia.crt");
			Certificate bundled = CertificateFactory.getInstance("X.509")
					.generateCertificate(crt_in);
			// Exact byte match: a renewed server certificate fails until the asset is replaced.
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
	 * Back goes to the previous page of this WebView first (e.g. from a data item back to the
	 * search list), then closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history; otherwise the screen closes as
		// usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && video_webview.canGoBack()) {
			video_webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
