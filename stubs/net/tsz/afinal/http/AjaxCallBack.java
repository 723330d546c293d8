// Stand-in for afinal's AjaxCallBack (the afinal library is not served by a registry): the
// result of one FinalHttp request, called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** The reply: the body as a String, or the File of a download. */
	public void onSuccess(T t) {
	}

	/** An I/O error, a timeout or an HTTP status of 300 or more (then errorNo is the status). */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
