/*
 * Implements authorization on top of the remote authorize service obtained from WeiposImpl. The
 * constructor binds the service and registers a binder callback. Each call first checks the host
 * service, then lets checkSelf rebind a dead proxy before forwarding. Results arriving on a binder
 * thread are posted to a main-looper Handler, which passes the result code to the app's
 * AuthorizeCallback.
 */
package cn.zenvavan.pos.sdk.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.AuthorizationManager;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.authorize.IAuthorizeCallback;
import cn.zenvavan.service.authorize.IAuthorizeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthorizationManagerImp implements AuthorizationManager,
		Handler.Callback {
	
	public static final String TAG = "AuthorizationManagerImp";

	static final String SERVICE_NAME = "service_authorize";

	/**
	 * Owner that supplies the host service connection and reports init errors.
	 */
	private WeiposImpl parent;

	/**
	 * Created in init; while it is null, the binder callback drops incoming results.
	 */
	private Handler mHandler = null;

	private IAuthorizeService mIAuthorizeService;
	private String SHOW_AUTHORIZE_DIALOG = "weipos.intent.action.authorize_dialog";
	/**
	 * A single stub instance, registered again on every init so a rebind keeps the same callback
	 * object.
	 */
	private IAuthorizeCallbackImp mIAuthorizeCallbackImp = new IAuthorizeCallbackImp();
	private AuthorizeCallback mAuthorizeCallback;

	protected AuthorizationManagerImp(WeiposImpl parent)
			throws DeviceStatusException {
		this.parent = parent;
		Log.i(TAG, "create AuthorizationManagerImp");
		// Binding happens only when the host service is available; otherwise mIAuthorizeService
		// stays null and both forwarding methods return early.
		if (parent.checkWeiposService())
			init();
	}

	/**
	 * Looks up the authorize binder by SERVICE_NAME, wraps it, creates the handler and registers
	 * the callback; a missing binder or a RemoteException is reported through sendInitErr instead
	 * of being thrown.
	 */
	private void init() {
		Log.i(TAG, "init AuthorizationManagerImp");
		IWeiposService mIWeiposService = parent.getWeiposService();
		IBinder binder = null;
		try {
			binder = mIWeiposService.getService(SERVICE_NAME);
			if (binder != null) {
				mIAuthorizeService = IAuthorizeService.Stub.asInterface(binder);
				
				if(mHandler!=null){
					mHandler = null;
				}
				
				// Binding the handler to the main looper makes AuthorizeCallback run on the UI
				// thread, whichever binder thread delivered the result.
				mHandler = new Handler(Looper.getMainLooper(), this);
				mIAuthorizeService.setAuthorizeCallback(mIAuthorizeCallbackImp);
				
			} else {
				parent.sendInitErr("不支持此能力！");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}

	/**
	 * Keeps the proxy if its binder is alive and answers a ping; otherwise clears it and runs init
	 * again, after which the field can still be null.
	 */
	private void checkSelf() {
		if (mIAuthorizeService != null) {
			IBinder binder = mIAuthorizeService.asBinder();
			if (binder.isBinderAlive() && binder.pingBinder()) {
				return;
			}
		}
		mIAuthorizeService = null;
		init();
	}
	
	/**
	 * Needs a proxy from an earlier init, because checkSelf only refreshes an existing one; the
	 * second null check covers a rebind that failed. A RemoteException is printed, not passed on.
	 */
	public void requestAuthorize(String appName, String userName, String phone) {
		if (!parent.checkWeiposService())
			return;
		if (mIAuthorizeService == null) {
			return;
		}
		checkSelf();
		if (mIAuthorizeService == null) {
			return;
		}
		try {
			mIAuthorizeService.askAuthorize(appName, userName, phone);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The callback stub uses AuthorFail only as the message what; the actual result code travels
	 * in arg1.
	 */
	public final static int AuthorFail = 0;
	public final static int AuthorSuccess = 1;
	public final static int AuthorException = 2;
	
	class IAuthorizeCallbackImp extends IAuthorizeCallback.Stub{

		/**
		 * Runs on a binder thread, so it only posts a message; the result is lost if init never
		 * created mHandler.
		 */
		@Override
		public void getAuthorizeResult(int result) throws RemoteException {
			if (mHandler != null) {
				Message m = mHandler.obtainMessage(AuthorFail);
				m.arg1 = result;
				mHandler.sendMessage(m);
			}
		}
		
	}

	/**
	 * Forwards arg1 to the app callback whatever the message what is; returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (mAuthorizeCallback != null) {
			mAuthorizeCallback.getAuthorizeResult(msg.arg1);
		}
		return false;
	}

	public void setAuthorizeCallback(AuthorizeCallback cb) {
		this.mAuthorizeCallback = cb;
	}

	/**
	 * The bitmap is sent as a one-entry map {pkg: bitmap} alongside pkg, appId and the list.
	 */
	@Override
	public void setAuthorizeApplicationList(String pkg, Bitmap bitmap,
			int appId, List<String> list) {
		if (!parent.checkWeiposService())
			return;
		if (mIAuthorizeService == null) {
			return;
		}
		checkSelf();
		if (mIAuthorizeService == null) {
			return;
		}
		
		Map<String, Bitmap> map = new HashMap<String, Bitmap>(); 
		map.put(pkg, bitmap);
		try {
			mIAuthorizeService.setAuthorizeApplicationList(pkg, map, appId, list);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
