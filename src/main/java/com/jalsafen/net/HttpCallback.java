package com.jalsafen.net;

/**
 * MyRequestCallBack passes the raw response string to onSuccess and the exception's toString() to
 * onFailure.
 */
public interface HttpCallback {

	void onStart();
	/**
	 * 成功回调
	 * @param t
	 */
	void onSuccess(Object t);

	/**
	 * 失败回调
	 * @param ex
	 */
	void onFailure(Object ex);
}
