/*
 * Implements business-service invocation over the remote invoke manager obtained from WeiposImpl.
 * Registration binds the manager, builds a main-looper Handler and registers an event stub under
 * the app's package name. Each outgoing call checks the host service, lets checkSelf rebind a dead
 * proxy, then forwards. Incoming responses and subscription results move from binder threads
 * through the Handler to the app's OnResponseListener.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.BizServiceInvoker;
import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.bizInvoke.IBizServiceInvokeManager;
import cn.zenvavan.service.bizInvoke.IEventCallback;
import cn.zenvavan.service.bizInvoke.RequestInvoke;
import cn.zenvavan.service.bizInvoke.RequestResult;

public class BizServiceInvokerImpl implements BizServiceInvoker, Handler.Callback, Initializer {

	/**
	 * Null until registration succeeds, and again after checkSelf finds the binder dead; every
	 * call checks it.
	 */
	private IBizServiceInvokeManager mIBizServiceInvokeManager;
	private OnResponseListener mOnResponseListener;
	/**
	 * A single stub, registered with the service and reused across rebinds.
	 */
	private EventCallback mEventCallback = new EventCallback();
	private Handler mHandler = null;
	static final String SERVICE_NAME = "service_biz_invoke";
	private WeiposImpl parent;

	protected BizServiceInvokerImpl(WeiposImpl parent) {
		this.parent = parent;
		if (parent.checkWeiposService()) {
			registCallback();
		}
	}

	private void registCallback() {
		// Does nothing before WeiposImpl finishes init, so the proxy stays null and calls fall
		// back to their default results.
		if (parent.isInit()) {
			IWeiposService mIWeiposService = parent.getWeiposService();
			IBinder binder = null;
			try {
				binder = mIWeiposService.getService(SERVICE_NAME);
				if (binder != null) {
					mIBizServiceInvokeManager = IBizServiceInvokeManager.Stub.asInterface(binder);
					
					mHandler = new Handler(Looper.getMainLooper(), this);
					// Registration is keyed by package name; destory clears it with the same key.
					mIBizServiceInvokeManager.setEventCallback(parent.getPkgName(), mEventCallback);
				} else {
					parent.sendInitErr("不支持此能力！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				parent.sendInitErr(e.getMessage());
			}
		}
	}

	/**
	 * Rebinds when the proxy is missing or its binder is dead or fails a ping; because
	 * registCallback runs again, the event stub is registered on the new binder.
	 */
	private void checkSelf() {
		if (mIBizServiceInvokeManager != null) {
			IBinder binder = mIBizServiceInvokeManager.asBinder();
			if (binder.isBinderAlive() && binder.pingBinder()) {
				return;
			}
		}
		mIBizServiceInvokeManager = null;
		registCallback();
	}
	
	/**
	 * Synchronous: the service's RequestResult is returned directly. If the host service, the
	 * proxy or the call is unavailable, the result carries REQ_NONE with null fields.
	 */
	@Override
	public RequestResult request(RequestInvoke req) {
		if (parent.checkWeiposService()) {
			checkSelf();
			if (mIBizServiceInvokeManager != null) {
				try {
					return mIBizServiceInvokeManager.request(req);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return new RequestResult(REQ_NONE, null, null);
	}

	@Override
	public void setOnResponseListener(OnResponseListener cb) {
		this.mOnResponseListener = cb;
	}

	// Message what: 0 = response, 1 = subscribe finished
	private class EventCallback extends IEventCallback.Stub {

		/**
		 * Runs on a binder thread; the three values are packed into an Object array so
		 * handleMessage can unpack them in the same order on the main thread. The response is
		 * dropped if no handler exists.
		 */
		@Override
		public void onResponse(String sdCode, String bpId, byte[] data) throws RemoteException {
			if(mHandler != null){
			
				Message m = mHandler.obtainMessage(0);
				m.obj = new Object[]{sdCode, bpId, data};
				mHandler.sendMessage(m);
			}
		}
			 
		/**
		 * The boolean is boxed into the array and cast back to Boolean in handleMessage.
		 */
		public void onFinishSubscribeService(boolean result, String msg) throws RemoteException {
			if(mHandler != null){
				
				Message m = mHandler.obtainMessage(1);
				m.obj = new Object[]{result, msg};
				mHandler.sendMessage(m);
			}
		}

	}

	/**
	 * Unpacks by position, matching the arrays built in EventCallback; messages with a null obj or
	 * an unknown what are ignored.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg != null && msg.obj != null) {
			switch(msg.what){
				case 0:
					Object[] ls = (Object[]) msg.obj;
					String sdCode = (String) ls[0];
					String bpId = (String) ls[1];
					byte[] data = (byte[]) ls[2];
					if (mOnResponseListener != null) {
						mOnResponseListener.onResponse(sdCode, bpId, data);
					}
					break;
				case 1:
					Object[] ls2 = (Object[]) msg.obj;
					Boolean result = (Boolean) ls2[0];
					String msgInfo = (String) ls2[1];
					if(mOnResponseListener != null) {
						mOnResponseListener.onFinishSubscribeService(result, msgInfo);
					}
					break;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * Unregisters by passing null as this package's callback; the handler and the listener stay in
	 * place.
	 */
	@Override
	public void destory() {
		if (mIBizServiceInvokeManager != null) {
			try {
				mIBizServiceInvokeManager.setEventCallback(parent.getPkgName(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns false both when there is no subscription and when the service cannot be reached.
	 */
	@Override
	public boolean isSubscribeService(String sdCode, String bpId) {
		if (parent.checkWeiposService()) {
			checkSelf();
			if (mIBizServiceInvokeManager != null) {
				try {
					return mIBizServiceInvokeManager.isSubscribeService(sdCode, bpId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * The outcome comes later through onFinishSubscribeService; nothing is reported if the service
	 * is unreachable or the call throws.
	 */
	@Override
	public void subscribeService(String sdCode, String bpId) {
		if (parent.checkWeiposService()) {
			checkSelf();
			if (mIBizServiceInvokeManager != null) {
				String pkgName = parent.getPkgName();
				try {
					mIBizServiceInvokeManager.subscribeService(pkgName, sdCode, bpId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	

}
