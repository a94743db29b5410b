/*
 * Client for the remote business-provider service. init fetches its binder, registers one event
 * callback under the app's package name, then creates a main-looper handler. invokeService and
 * getAllServiceProvider forward requests tagged with that package name, and replies arrive later
 * through IEventCallbackImpl, which posts MSG_GETLIST or MSG_ERR via sendMsg. handleMessage
 * dispatches those messages to the EventCallback from setEventCallback. Local RemoteExceptions
 * take the same MSG_ERR path, so the app sees remote and local errors alike on the main thread.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.pos.sdk.ServiceManager;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.bizProvider.IBizProviderService;
import cn.zenvavan.service.bizProvider.IEventCallback;

import java.util.List;
import java.util.Map;

class ServiceManagerImpl  implements Handler.Callback,ServiceManager,Initializer {
	
	// ==========================================================
	// 声明变量
	// ==========================================================
	private WeiposImpl parent;
	private EventCallback mEventCallback;
	private IBizProviderService mIBizProviderService;
	private IEventCallbackImpl mIEventCallbackImpl = new IEventCallbackImpl();
	static final String SERVICE_NAME = "service_biz_provider";
	private Handler mHandler = null;
	private static final int MSG_GETLIST = 0;
	private static final int MSG_ERR = 1;

	ServiceManagerImpl(WeiposImpl parent) throws DeviceStatusException {
		this.parent = parent;
		if(parent.checkWeiposService()){
			init();
		}
	}
	
	private void init() {
		IWeiposService mIWeiposService = this.parent.getWeiposService();
		try {
			IBinder binder = mIWeiposService.getService(SERVICE_NAME);
			if (binder != null) {
				mIBizProviderService = IBizProviderService.Stub
						.asInterface(binder);
				// Registration and handler creation are skipped if asInterface gives no proxy.
				if(mIBizProviderService!=null){
					mIBizProviderService.setEventCallback(parent.getPkgName(),
							mIEventCallbackImpl);
					// An event posted before this handler exists finds mHandler null and is only
					// logged by sendMsg.
					mHandler = null;
					mHandler = new Handler(Looper.getMainLooper(),
							ServiceManagerImpl.this);
				}
			}else {
				parent.sendInitErr("不支持此能力！");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}
	
	private void checkSelf(){
		if(mIBizProviderService!=null){
			IBinder b = mIBizProviderService.asBinder();
			if(b.isBinderAlive() && b.pingBinder()){
				return;
			}
		}
		mIBizProviderService=null;
		init();		
	}
	@Override
	public void invokeService(int serviceType, String providerId, Map<String, String> params, String activityClassNameForCallback) {
		String pkgName = parent.getPkgName();
		if (parent.checkWeiposService()) {
			if (mIBizProviderService!=null) {
				try {
					checkSelf();
					if(mIBizProviderService!=null) mIBizProviderService.invokeService(
							serviceType, providerId, params, pkgName, activityClassNameForCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
					// Routed through the handler so onError reports local failures on the main
					// thread, just like errors from the service.
					sendMsg(MSG_ERR, e.getMessage(), 0);
				}
			}
		}
	}

	@Override
	public void setEventCallback(EventCallback callback) {
		this.mEventCallback = callback;
		// The field is assigned before the check, so passing null clears the previous callback and
		// then throws; later messages are only logged.
		if(this.mEventCallback==null){
			throw new RuntimeException("回调对象不能为空！");
		}
	}

	@Override
	public void getAllServiceProvider(int serviceType) {
		if (parent.checkWeiposService()) {
			if (mIBizProviderService!=null) {
				try {
					checkSelf();
					if(mIBizProviderService!=null) mIBizProviderService.getAllServiceProvider(parent.getPkgName(),serviceType);
				} catch (RemoteException e) {
					e.printStackTrace();
					sendMsg(MSG_ERR, e.getMessage(), 0);
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(mEventCallback!=null){
			switch (msg.what) {
			case MSG_GETLIST:
				// obj is the provider list and arg1 the service type, as packed by sendMsg from
				// onGetProviders.
				mEventCallback.onGetProviders((List)msg.obj,msg.arg1);
				break;
			case MSG_ERR:
				mEventCallback.onError((String)msg.obj);
				break;
			}
			// Drops the message's reference to the list or error text once it has been delivered.
			msg.obj = null;
		}else{
			Log.e("ServiceManager", "缺少回调对象！");
		}		
		return false;
	}
	
	/**
	 * Shared by the binder callbacks and the local error paths; arg1 is the service type for
	 * MSG_GETLIST and 0 for MSG_ERR. With no handler, the event is logged and lost.
	 */
	private void sendMsg(int what, Object obj, int param){
		if(mHandler!=null){
			Message msg  = mHandler.obtainMessage(what);
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = param;
			mHandler.sendMessage(msg);
		}else{
			Log.e("ServiceManager", "缺少Handler！");
		}
	}
	
	class IEventCallbackImpl extends IEventCallback.Stub {
		@Override
		public void onGetProviders(List providers, int serviceType)	throws RemoteException {
			// Called on a binder thread; sendMsg moves delivery to the main looper.
			sendMsg(MSG_GETLIST, providers, serviceType);
		}
		
		@Override
		public void onError(String error) throws RemoteException {
			sendMsg(MSG_ERR, error, 0);
		}
	}

	@Override
	public void destory() {
		if(parent.checkWeiposService()){
			if(mIBizProviderService!=null){
				try {
					// A dead proxy is re-created here, which registers the event callback again,
					// just before disconnect is sent.
					checkSelf();
					if(mIBizProviderService!=null) mIBizProviderService.disconnect(parent.getPkgName());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
