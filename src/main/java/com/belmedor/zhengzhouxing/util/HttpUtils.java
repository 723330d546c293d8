/*
 * Sends the app's HTTP calls through one lazily built FinalHttp client held by a singleton, adding
 * token and User-Agent headers for URLs under ServerURL.IP_MAIN. post and get report through
 * ResultCallBack. onStart comes first, then a cached string, a no-network failure, or the server
 * reply. Non-empty replies can be cached in ACache under a key built from URL, params and method.
 * Other methods download an APK, send fire-and-forget statistics posts and read server time from a
 * response Date header.
 */
package com.belmedor.zhengzhouxing.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.activity.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpUtils {
	private static final String SCHEME_HTTPS = "https";
	private static final String KEY_STORE_TYPE_P12 = "PKCS12";
	private static final String KEY_STORE_PASSWORD = "KEY_STORE_PASSWORD_PLACEHOLDER";
	private static final int HTTPS_PORT = 443;

	/**
	 * Created once by getSington and shared by all callers; it holds the application context, not
	 * the caller's.
	 */
	private static HttpUtils httpUtils;
	private Context context;
	private FinalHttp finalHttp;
	private ACache aCache;
	private static KeyStore keyStore;

	private HttpUtils(Context context) {
		aCache = ACache.get(context);
		this.context = context;
	}

	public static HttpUtils getSington(Context context) {
		if (httpUtils == null) {
			// Storing the application context keeps the singleton from holding an Activity after
			// it is gone.
			httpUtils = new HttpUtils(context.getApplicationContext());
		}
		return httpUtils;
	}

	/**
	 * Built by the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * constructed the singleton. Any message shows the same toast, whatever its what value.
	 */
	Handler showToastHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(context, context.getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}

	};

	public void post(String url, AjaxParams params, ResultCallBack callback) {
		post(url, params, false, callback);
	}

	public void post(final String url, final AjaxParams params, final boolean isCache,
			final ResultCallBack resultCallBack) {
		// onStart fires before the cache check, so even a cached answer arrives as onStart
		// followed by an immediate onSuccess on the calling thread.
		resultCallBack.onStart();

		if (isCache) {
			// The cache key ends in "post", so the same URL and params cached by get use a
			// different entry.
			String resultStr = aCache.getAsString(getLabel(url, params, "post"));
			if (!StringUtils.isEmptyString(resultStr)) {
				resultCallBack.onSuccess(resultStr);
				return;
			}
		}
		// When offline, this shows the toast and calls onFailure with errorNo 0 and the net_error
		// text; no request is made and nothing is cached.
		if (!isNetworkConnected(context)) {
			showToastHandler.sendEmptyMessage(0);
			resultCallBack.onFailure(new Exception(context.getResources().getString(R.string.net_error)), 0,
					context.getResources().getString(R.string.net_error));
			return;
		}
		// In post and get the client is built once. The https schemes are registered only if the
		// request that builds the client is https; later https URLs reuse whatever was registered
		// then.
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
			if (url.startsWith(SCHEME_HTTPS)) {
				initHttpClient(finalHttp.getHttpClient());
			}
		}
		// Headers are added only for the main server. convertToken runs on each request, so each
		// token carries the current time.
		if (url.startsWith(ServerURL.IP_MAIN)) {
			String token = convertToken();
			finalHttp.addHeader("User-Agent", "BusXing/Android");
			finalHttp.addHeader("token", token);

		}
		AppContext.printLogTest("url:" + url);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				// Only this endpoint's body is decrypted before delivery. If decryption throws,
				// the reply goes to onFailure below instead, so the caller sees
				// http_interface_error.
				if (ServerURL.url_WaitBusLine.equals(url)) {
					if (t != null && !StringUtils.isEmptyString(t.toString().trim())) {
						try {
							t = AESOperator.getInstance().decrypt(t.toString());
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(e, 0, e.getMessage());
							return;
						}
					}
				}

				resultCallBack.onSuccess(t);
				// Caching happens after the callback, and only for non-null, non-empty bodies that
				// are not "[]". For the wait-bus endpoint the decrypted text is what gets stored.
				if (isCache && t != null && !StringUtils.isEmptyString(t.toString())) {
					if (!t.toString().trim().equals("[]")) {
						// The all-lines query is kept for 30 * 60 = 1800 units, six times the 5 *
						// 60 = 300 of every other post.
						if (ServerURL.url_queryAllNewLines.equals(url)) {
							aCache.put(getLabel(url, params, "post"), t.toString(), 30 * 60);
						} else {
							aCache.put(getLabel(url, params, "post"), t.toString(), 5 * 60);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The library's strMsg is replaced with the fixed http_interface_error text, while
				// the Throwable and errorNo pass through unchanged.
				resultCallBack.onFailure(t, errorNo, context.getString(R.string.http_interface_error));
			}
		});
	}

	private void initHttpClient(HttpClient httpClient) {
		// Registers plain port 80 and TLS port 443 with the default socket factories.
		httpClient.getConnectionManager().getSchemeRegistry()
				.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		httpClient.getConnectionManager().getSchemeRegistry()
				.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), HTTPS_PORT));

	}

	public void get(String url, AjaxParams params, ResultCallBack callback) {
		get(url, params, false, callback);
	}

	public void get(String url, boolean isCache, ResultCallBack callback) {
		get(url, null, isCache, callback);
	}

	public void get(String url, ResultCallBack callback) {
		get(url, null, false, callback);
	}

	public void get(final String url, final AjaxParams params, final boolean isCache,
			final ResultCallBack resultCallBack) {
		resultCallBack.onStart();
		if (isCache) {
			String resultStr = aCache.getAsString(getLabel(url, params, "get"));
			if (!StringUtils.isEmptyString(resultStr)) {
				resultCallBack.onSuccess(resultStr);
				return;
			}
		}
		if (!isNetworkConnected(context)) {
			showToastHandler.sendEmptyMessage(0);
			resultCallBack.onFailure(new Exception(context.getResources().getString(R.string.net_error)), 0,
					context.getResources().getString(R.string.net_error));
			return;
		}
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
			if (url.startsWith(SCHEME_HTTPS)) {
				initHttpClient(finalHttp.getHttpClient());
			}
		}
		if (url.startsWith(ServerURL.IP_MAIN)) {
			finalHttp.addHeader("token", convertToken());
			finalHttp.addHeader("User-Agent", "BusXing/Android");
		}
		finalHttp.get(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				resultCallBack.onSuccess(t);
				if (isCache && t != null && !StringUtils.isEmptyString(t.toString())
						&& !t.toString().trim().equals("[]")) {
					// get caches every qualifying reply for 300 units and, unlike post, does no
					// decryption.
					aCache.put(getLabel(url, params, "get"), t.toString(), 5 * 60);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				resultCallBack.onFailure(t, errorNo, context.getString(R.string.http_interface_error));
			}
		});
	}

	/**
	 * Unlike post and get, this creates the client before the network check and adds only the
	 * token header.
	 */
	public void downLoadApk(String url, AjaxCallBack<File> ajaxCallBack) {
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
		}
		if (!isNetworkConnected(context)) {
			showToastHandler.sendEmptyMessage(0);
			ajaxCallBack.onFailure(new Exception(context.getResources().getString(R.string.net_error)), 0,
					context.getResources().getString(R.string.net_error));
			return;
		}
		if (url.startsWith(ServerURL.IP_MAIN)) {
			finalHttp.addHeader("token", convertToken());
		}
		// The file goes to the app's external files directory as zhengzhouxing.apk, and progress
		// and completion go straight to ajaxCallBack.
		finalHttp.download(url, new File(context.getExternalFilesDir(null), "zhengzhouxing.apk").getPath(), ajaxCallBack);

	}

	/**
	 * There is no callback here: results are only logged, and when offline it just shows the
	 * toast.
	 */
	public void postStatisticalData(final String url, AjaxParams params) {

		if (!isNetworkConnected(context)) {
			showToastHandler.sendEmptyMessage(0);
			return;
		}
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
		}
		// Here the schemes are registered on every https call, not only when the client is first
		// built.
		if (url.startsWith(SCHEME_HTTPS)) {
			initHttpClient(finalHttp.getHttpClient());
		}
		if (url.startsWith(ServerURL.IP_MAIN)) {
			String token = convertToken();
			finalHttp.addHeader("User-Agent", "BusXing/Android");
			finalHttp.addHeader("token", token);
		}
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				AppContext.printLogTest("统计url_sendAnaSysResTime成功");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				AppContext.printLogTest("统计url_sendAnaSysResTime失败");
				t.printStackTrace();
			}
		});
	}

	/**
	 * For example, url "u", params printing as "p" and parse "get" give "upget", while null params
	 * give "uget".
	 */
	private String getLabel(String url, AjaxParams params, String parse) {
		StringBuffer sb = new StringBuffer();
		sb.append(url);
		if (params != null) {
			sb.append(params.toString());
		}
		return sb.append(parse).toString();
	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise it returns
	 * whether the active network reports itself available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	// Builds the request token by XOR-ing a prefix plus the current time with 0x75.
	public String convertToken() {
		// Every char, including the timestamp digits, is XOR-ed, so the digit '0' (0x30) becomes
		// 'E' (0x45).
		char[] str = ("TOKEN_SECRET_PLACEHOLDER" + System.currentTimeMillis()).toCharArray();
		for (int i = 0; i < str.length; i++) {
			str[i] = (char) (int) (str[i] ^ 0x75);
		}
		// The "a1" suffix is appended after the XOR, so it is sent unchanged.
		return new String(str) + "a1";
	}

	public void getBaiduDatetime(String dateTimeFormat, ResultCallBack rcb) {
		if (!isNetworkConnected(context)) {
			showToastHandler.sendEmptyMessage(0);
			rcb.onFailure(new Exception(context.getResources().getString(R.string.net_error)), 0,
					context.getResources().getString(R.string.net_error));
			return;
		}
		String baiduUrlStr = "http://www.baidu.com";
		getNetDatetime(baiduUrlStr, dateTimeFormat, rcb);
	}

	/**
	 * Runs synchronously: connect() blocks the calling thread, rcb is called on that thread, and
	 * onStart is never called.
	 */
	public void getNetDatetime(String urlStr, String dateTimeFormat, ResultCallBack rcb) {
		try {
			URL url = new URL(urlStr);
			URLConnection uc = url.openConnection();
			uc.connect();
			long ld = uc.getDate();
			// getDate() gives 0 when the reply has no Date header, so the device clock is used
			// instead.
			if (ld == 0) {
				ld = System.currentTimeMillis();
			}
			Date date = new Date(ld);
			// With a format, the callback gets a String formatted in Locale.CHINA; without one, it
			// gets the epoch milliseconds as a Long.
			if (!StringUtils.isEmptyString(dateTimeFormat)) {
				SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat, Locale.CHINA);
				rcb.onSuccess(sdf.format(date.getTime()));
			} else {
				rcb.onSuccess(date.getTime());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			rcb.onFailure(e, 0, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			rcb.onFailure(e, 0, e.getMessage());
		}
	}

	public interface ResultCallBack {
		void onStart();

		void onSuccess(Object t);

		void onFailure(Throwable t, int errorNo, String strMsg);
	}

	/**
	 * Loads the PKCS12 store from the raw resource and builds an https Scheme on port 443 from it.
	 * Any failure while building the factory or scheme becomes an AssertionError.
	 */
	private Scheme newScheme() {
		Scheme sch = null;
		try {
			keyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
			InputStream is = context.getResources().openRawResource(R.raw.zhengzhouxing);
			try {
				keyStore.load(is, KEY_STORE_PASSWORD.toCharArray());
			} catch (Exception ignore) {
				// a failed load is ignored; the factory is still built below
			} finally {
				try {
					is.close();
				} catch (Exception ignore) {
				}
			}

			SSLSocketFactory sslSf = new SSLSocketFactory(keyStore, KEY_STORE_PASSWORD);
			sch = new Scheme(SCHEME_HTTPS, sslSf, HTTPS_PORT);
		} catch (Exception e) {
			throw new AssertionError(e);
		}

		return sch;
	}

}
