package net.tsz.afinal.http;

/**
 * Stand-in for the afinal library's AjaxCallBack: what FinalHttp calls back on the main thread.
 */
public abstract class AjaxCallBack<T> {
	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
