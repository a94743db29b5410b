/*
 * Wraps the biz binder service that WeiposImpl looks up by name, and forwards requests and
 * push-callback registration with the caller's package name. The binder is looked up again
 * whenever it has died. Answers arrive on binder threads as stub callbacks, which only post
 * Messages to a Handler on the main looper. handleMessage then picks the target by what: push data
 * goes to the listener, and responses or errors go to the callback carried with the request.
 * Lookup failures go to WeiposImpl.sendInitErr.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.DataChannel;
import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.biz.IBizCallback;
import cn.zenvavan.service.biz.IBizService;
import cn.zenvavan.service.biz.IPushCallback;

/**
 * Data channel to the BP service ("service_biz"). Responses and pushed data arrive on a binder
 * thread and reach the callbacks on the main thread.
 */
class DataChannelImpl implements DataChannel, Initializer, Handler.Callback {

	static final String SERVICE_NAME = "service_biz";
	/**
	 * Message codes for handleMessage; MSG_RESPONSE and MSG_ERR carry Object[]{callback, text},
	 * while MSG_PUSH carries the pushed string alone.
	 */
	private static final int MSG_RESPONSE = 0;
	private static final int MSG_ERR = 1;
	private static final int MSG_PUSH = 2;

	private WeiposImpl parent;
	private IBizService mIBizService;
	private Handler mHandler = new Handler(Looper.getMainLooper(), this);
	private OnPushDataListener mOnPushDataListener;

	/**
	 * One stub instance is reused for every registration; it only posts, so the listener always
	 * runs on the main thread.
	 */
	private IPushCallback.Stub mIPushCallback = new IPushCallback.Stub() {
		@Override
		public void onDataReceived(String data) throws RemoteException {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_PUSH, data));
		}
	};

	/**
	 * When checkWeiposService fails, the service stays null and every later request and
	 * registration is skipped without calling back.
	 */
	protected DataChannelImpl(WeiposImpl parent) throws DeviceStatusException {
		this.parent = parent;
		if (parent.checkWeiposService()) {
			init();
		}
	}

	private void init() {
		IWeiposService mIWeiposService = parent.getWeiposService();
		try {
			IBinder binder = mIWeiposService.getService(SERVICE_NAME);
			if (binder != null) {
				mIBizService = IBizService.Stub.asInterface(binder);
			} else {
				parent.sendInitErr(WeiposImpl.ERR_NOT_SUPPORT);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}

	/**
	 * A service counts as usable only when its binder is alive and answers a ping; otherwise it is
	 * dropped and looked up again, which can leave it null and skip the call.
	 */
	private void checkSelf() {
		if (mIBizService != null) {
			IBinder b = mIBizService.asBinder();
			if (b.isBinderAlive() && b.pingBinder()) {
				return;
			}
		}
		mIBizService = null;
		init();
	}

	@Override
	public void setOnPushDataListener(OnPushDataListener cb) {
		this.mOnPushDataListener = cb;
		if (parent.checkWeiposService() && mIBizService != null) {
			try {
				checkSelf();
				// A null listener unregisters by passing null instead of the stub.
				if (mIBizService != null) mIBizService.setPushCallback(parent.getPkgName(), cb == null ? null : mIPushCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void request(String request, final ResponseCallback cb) {
		if (parent.checkWeiposService() && mIBizService != null) {
			try {
				checkSelf();
				// A fresh stub per request keeps each answer bound to its own callback.
				if (mIBizService != null) mIBizService.request(parent.getPkgName(), request, new IBizCallback.Stub() {
					@Override
					public void onResponse(String json) throws RemoteException {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_RESPONSE, new Object[]{cb, json}));
					}

					@Override
					public void onError(String err) throws RemoteException {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_ERR, new Object[]{cb, err}));
					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
				// A failed call reaches the same callback as onError, still on the main thread.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_ERR, new Object[]{cb, e.getMessage()}));
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_PUSH) {
			if (mOnPushDataListener != null) {
				mOnPushDataListener.onDataReceived((String) msg.obj);
			}
			return false;
		}
		Object[] ls = (Object[]) msg.obj;
		ResponseCallback cb = (ResponseCallback) ls[0];
		if (cb != null) {
			if (msg.what == MSG_RESPONSE) {
				cb.onResponse((String) ls[1]);
			} else {
				cb.onError((String) ls[1]);
			}
		}
		return false;
	}

	@Override
	public void destory() {
		if (mIBizService != null) {
			try {
				mIBizService.setPushCallback(parent.getPkgName(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
