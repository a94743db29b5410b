/*
 * Adapts an xUtils string request callback to the app's HttpCallback. The raw response text goes
 * to onSuccess and the error's toString goes to onFailure, while cancel and finish do nothing.
 */
package com.jalsafen.net;

import android.content.Context;
import android.util.Log;

import org.xutils.common.Callback;

public class MyRequestCallBack<T> implements Callback.CommonCallback<String> {

	private HttpCallback mCallBack;
	private Context mContext;
	private Class<T> mClazz;

	public MyRequestCallBack(Context context, HttpCallback callack,
			Class<T> clazz) {
		mContext = context;
		mCallBack = callack;
		mClazz = clazz;
	}

	@Override
	public void onCancelled(CancelledException arg0) {
		/******用户手动取消网络请求********/		
	}

	@Override
	public void onError(Throwable ex, boolean arg1) {
		/*****网络请求异常回调******/
		if(mCallBack != null){
			Log.d("x", "result-->"+ex.getMessage());
			mCallBack.onFailure(ex.toString());
		}		
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void onSuccess(String result) {
		if(mCallBack!=null)
		{		
			mCallBack.onSuccess(result);
		}
		// Logs the response even when no HttpCallback was given.
		Log.d("x", "result-->"+result);
	}
}
