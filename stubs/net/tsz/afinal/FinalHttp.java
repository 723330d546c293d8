// Stand-in for afinal's FinalHttp (the afinal library is not served by a registry): real HTTP
// through Apache HttpClient's DefaultHttpClient on a worker thread, with the callbacks posted to
// the main thread. Only the members the app calls.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FinalHttp {
	private static final int TIMEOUT = 10 * 1000;
	/**
	 * afinal runs its requests on a fixed pool of three threads, while this cached pool starts a
	 * new thread whenever none is idle, so any number of requests can run at once.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private final DefaultHttpClient httpClient;
	/** Client-wide: every later request carries them. */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public FinalHttp() {
		// pooled, as screens send several requests at once
		PoolingClientConnectionManager connections = new PoolingClientConnectionManager();
		connections.setDefaultMaxPerRoute(10);
		// afinal's client also sends "Accept-Encoding: gzip" with an unzipping response
		// interceptor and retries failed requests through its retry handler, while this one does
		// neither, so a failure reaches onFailure on the first try.
		httpClient = new DefaultHttpClient(connections);
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void addHeader(String header, String value) {
		synchronized (headers) {
			headers.put(header, value);
		}
	}

	/** The params, if any, go into the query string. */
	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		if (params != null) {
			url += (url.contains("?") ? "&" : "?") + params.getParamString();
		}
		send(new HttpGet(url), null, callBack);
	}

	/** The params, if any, are sent as a UTF-8 form; null params send no body. */
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			post.setEntity(params.getEntity());
		}
		send(post, null, callBack);
	}

	public void download(String url, String target, AjaxCallBack<File> callBack) {
		send(new HttpGet(url), new File(target), callBack);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void send(final HttpUriRequest request, final File target, final AjaxCallBack callBack) {
		synchronized (headers) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				request.setHeader(h.getKey(), h.getValue());
			}
		}
		EXECUTOR.execute(new Runnable() {
			public void run() {
				Object result;
				int errorNo = 0;
				Throwable error;
				try {
					HttpResponse response = httpClient.execute(request);
					int status = response.getStatusLine().getStatusCode();
					if (status >= 300) {
						errorNo = status;
						EntityUtils.consume(response.getEntity());
						throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
					}
					if (target == null) {
						result = response.getEntity() == null ? ""
								: EntityUtils.toString(response.getEntity(), "UTF-8");
					} else {
						OutputStream out = new FileOutputStream(target);
						try {
							response.getEntity().writeTo(out);
						} finally {
							out.close();
						}
						result = target;
					}
					error = null;
				} catch (Throwable t) {
					request.abort();
					result = null;
					error = t;
				}
				final Object r = result;
				final Throwable e = error;
				final int no = errorNo;
				mainHandler.post(new Runnable() {
					public void run() {
						if (e == null) {
							callBack.onSuccess(r);
						} else {
							callBack.onFailure(e, no, e.getMessage());
						}
					}
				});
			}
		});
	}
}
