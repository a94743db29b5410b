/*
 * Starts scans on the remote scan service and delivers each result to the app on the main thread.
 * init looks up the service binder and creates a main-looper handler. scan() stores the listener,
 * revives a dead proxy through checkSelf, then passes the scan type and a single shared binder
 * callback. The callback packs the result code and text into a handler message, and handleMessage
 * hands them to the listener set last. Failed lookups go to the parent's sendInitErr and leave the
 * proxy null, after which scan() only records the listener.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.Scanner;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.scan.IScanCallback;
import cn.zenvavan.service.scan.IScanService;

class ScannerImpl implements Handler.Callback,Scanner {
	
	// ==========================================================
	// 接口实现
	// ==========================================================
	@Override
	public void scan(int type, OnResultListener onResultListener) {
		// Stored before any checks, so even a call that sends nothing replaces the listener for
		// results still pending.
		this.mOnResultListener = onResultListener;
		try {
			if(parent.checkWeiposService()){
				if(mIScanService!=null){
					checkSelf();
					if(mIScanService!=null) mIScanService.scan(type, mIScanCallbackImpl);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(this.mOnResultListener!=null){
			// obj is the result text from the callback; a null text reaches the listener as null.
			this.mOnResultListener.onResult(msg.arg1, (String)msg.obj);
		}		
		return false;
	}
	
	class IScanCallbackImpl extends IScanCallback.Stub {
		@Override
		public void onResult(int rstcode, String rsturl) throws RemoteException {
			// Results that arrive while no handler has been created are dropped.
			if(mHandler!=null){
				Message msg = mHandler.obtainMessage(0);
				msg.arg1 = rstcode;
				msg.obj = rsturl;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	// ==========================================================
	// 成员变量
	// ==========================================================	
	private WeiposImpl parent;
	private Handler mHandler = null;
	private IScanCallbackImpl mIScanCallbackImpl = new IScanCallbackImpl();
	private OnResultListener mOnResultListener;
	private IScanService mIScanService;
	
	
	// ==========================================================
	// 静态变量
	// ==========================================================
	static final String SERVICE_NAME = "service_scan";
	
	// ==========================================================
	// 初始化
	// ==========================================================
	protected ScannerImpl(WeiposImpl parent) throws DeviceStatusException {
		this.parent = parent;
		if(parent.checkWeiposService()){
			init();
		}	
	}
	
	private void init(){
		IWeiposService mIWeiposService = this.parent.getWeiposService();
		try {
			IBinder binder = mIWeiposService.getService(SERVICE_NAME);
			if (binder != null) {
				mIScanService = IScanService.Stub
						.asInterface(binder);
				mHandler = null;
				// The handler is recreated on each successful init and is always bound to the main
				// looper.
				mHandler = new Handler(Looper.getMainLooper(), ScannerImpl.this);
			}else {
				parent.sendInitErr("不支持此能力！");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}		
	}
	
	/**
	 * Clears a null, dead or unresponsive proxy and reruns init. If no binder comes back,
	 * mIScanService stays null, which scan() tests again.
	 */
	private void checkSelf(){
		if(mIScanService!=null){
			IBinder b = mIScanService.asBinder();
			if(b.isBinderAlive() && b.pingBinder()){
				return;
			}
		}
		mIScanService=null;
		init();		
	}
}
