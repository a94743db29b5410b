/*
 * Forwards sonar commands to a remote ISonarService and passes the byte arrays it returns to an
 * app listener. The service binder is looked up by SERVICE_NAME through the parent's
 * IWeiposService. Each public call first runs parent.checkWeiposService(), then checkSelf() to
 * replace a dead binder, and only then calls the remote method. Incoming data arrives on a binder
 * thread through ISonarCallbackImpl, which posts it to a main-looper Handler, so handleMessage
 * hands it to mOnReceiveListener on the main thread. If the constructor's lookup found no binder,
 * every public method does nothing, because all of them return early while mISonarService is null.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.Sonar;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.sonar.ISonarCallback;
import cn.zenvavan.service.sonar.ISonarService;

/**
 * Acts as its own Handler.Callback, so the main-looper handler created in init() routes each
 * posted message to handleMessage below.
 */
class SonarImpl implements Sonar, Handler.Callback {
	
	private WeiposImpl parent;
	
	static final String SERVICE_NAME = "service_sonar";
	
	private ISonarService mISonarService;
	
	private OnReceiveListener mOnReceiveListener;
	
	/**
	 * The service is only looked up when the parent connection is alive; otherwise mISonarService
	 * stays null and the public methods become no-ops.
	 */
	protected SonarImpl(WeiposImpl parent) throws DeviceStatusException{
		this.parent = parent;
		if(parent.checkWeiposService()){
			init();
		}
	}
	
	private void init(){
		//获取远程Sonar服务
		IWeiposService mIWeiposService = parent.getWeiposService();
		try {
			// A null binder means the system service does not offer this capability, so
			// ERR_NOT_SUPPORT is reported to the init listener's onError, asynchronously through
			// the parent's handler.
			IBinder binder = mIWeiposService.getService(SERVICE_NAME);
			if(binder != null){
				mISonarService = ISonarService.Stub.asInterface(binder);
				mHandler = null;
				// Bound to the main looper so that data received on a binder thread reaches the
				// listener on the UI thread.
				mHandler = new Handler(Looper.getMainLooper(), this);
				// A service found again after its restart gets the callback that the listener set.
				if(mOnReceiveListener != null){
					mISonarService.setSonarCallback(mISonarCallbackImpl);
				}
			}else{
				parent.sendInitErr(WeiposImpl.ERR_NOT_SUPPORT);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			// A failed lookup is not thrown to the caller; its message goes to the init listener's
			// onError.
			parent.sendInitErr(e.getMessage());
		}
	}
	
	/**
	 * Re-fetches the service when the stub is missing, its binder is dead or a ping fails; init()
	 * may leave mISonarService null, which is why every caller checks it again afterwards.
	 */
	private void checkSelf(){
		if(mISonarService == null
						|| !mISonarService.asBinder().isBinderAlive()
							|| !mISonarService.asBinder().pingBinder()){
			mISonarService = null;
			init();
		}
	}
	
	
	class ISonarCallbackImpl extends ISonarCallback.Stub { 
		public void onReceive(byte[] data)
		throws RemoteException { 
			// Data that arrives while no handler exists is dropped rather than queued.
			if(mHandler != null){
				Message msg = mHandler.obtainMessage(0);
				// The array object itself is handed to the main thread; what = 0 is ignored by
				// handleMessage.
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	//由WeiposService回调过来的，运行在binder线程的ISonarCallback对象
	private ISonarCallbackImpl mISonarCallbackImpl = new ISonarCallbackImpl();
	
	private Handler mHandler = null;
	
	@Override
	public void setOnReceiveListener(OnReceiveListener onReceiveListener) {
		// Stored before the checks, so a later init() after a service restart can register the
		// callback even if the service is unavailable now.
		this.mOnReceiveListener = onReceiveListener;
		if(parent.checkWeiposService()){
			if(mISonarService != null){
				try {
					checkSelf();
					// Second null check because checkSelf() may have cleared the stub when the
					// re-lookup failed.
					if(mISonarService != null) mISonarService.setSonarCallback(mISonarCallbackImpl);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void send(byte[] data) {
		if(parent.checkWeiposService()){
			if(mISonarService != null){
				try {
					checkSelf();
					if(mISonarService != null) mISonarService.send(data);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Public overload that passes runtype to the remote service; unrelated to the private
	 * no-argument init() that looks up the binder.
	 */
	@Override
	public void init(int runtype) {
		if(parent.checkWeiposService()){
			if(mISonarService != null){
				try {
					checkSelf();
					if(mISonarService != null) mISonarService.init(runtype);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void pause() {
		if(parent.checkWeiposService()){
			if(mISonarService != null){
				try {
					checkSelf();
					if(mISonarService != null) mISonarService.pause();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void resume() {
		if(parent.checkWeiposService()){
			if(mISonarService != null){
				try {
					checkSelf();
					if(mISonarService != null) mISonarService.resume();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void release() {
		if(parent.checkWeiposService()){
			if(mISonarService != null){
				try {
					checkSelf();
					if(mISonarService != null) mISonarService.release();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returning false lets Handler also run its own handleMessage, which does nothing here; with
	 * no listener set the data is discarded.
	 */
	public boolean handleMessage(Message msg) {
		if(mOnReceiveListener != null){
			mOnReceiveListener.onReceive((byte[])msg.obj);
		}
		return false;
	}
}
