/*
 * Bridges the remote NFC service to an app listener, moving each card event onto the main thread.
 * The constructor looks up the service binder under SERVICE_NAME and wraps it as INFCService.
 * sniffing() stores the listener and registers one shared binder callback. The callback posts each
 * reported card to the main-looper handler, and handleMessage wraps it in NFCCardImpl for the
 * current listener. If the lookup fails or returns no binder, the parent gets sendInitErr and
 * sniffing() only records the listener.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.NFCReader;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.nfc.INFCCard;
import cn.zenvavan.service.nfc.INFCService;
import cn.zenvavan.service.nfc.ISniffingCallback;

class NFCReaderImpl implements NFCReader, Handler.Callback {
	private WeiposImpl parent;
	private Handler mHandler;
	private INFCService mINFCService;
	static final String SERVICE_NAME = "service_nfc";	
	private OnSniffingListener mOnSniffingListener;
	/**
	 * One callback instance is reused for every sniffing() call, so the service reports back
	 * through the same binder object each time.
	 */
	private ISniffingCallbackImpl mISniffingCallbackImpl = new ISniffingCallbackImpl();	
	private static final int MSG_RECEIVE = 0;	
	
	
	@Override
	public void sniffing(OnSniffingListener onSniffingListener) {
			mOnSniffingListener = onSniffingListener;
			if(mINFCService!=null){
				try {
					mINFCService.sniffing(mISniffingCallbackImpl);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case MSG_RECEIVE:
			if(mOnSniffingListener!=null){
				// msg.obj is the raw INFCCard placed by the callback below; wrapping happens here
				// on the main thread.
				NFCCard card = new NFCCardImpl((INFCCard) msg.obj);
				mOnSniffingListener.onCardConnected(card);
			}			
			break;
		}
		return false;
	}

	class ISniffingCallbackImpl extends ISniffingCallback.Stub {

		@Override
		public void onCardConnected(INFCCard card) throws RemoteException {
			// Runs on a binder thread; posting through mHandler moves listener delivery to the
			// main looper.
			Message msg = mHandler.obtainMessage(MSG_RECEIVE);
			msg.obj= card;
			mHandler.sendMessage(msg);
		}

		
	}

	
	
	// ==========================================================
	// 初始化
	// ==========================================================	
	protected NFCReaderImpl(WeiposImpl parent) throws DeviceStatusException {
		this.parent = parent;

		if(parent.checkWeiposService()){
			// The handler is bound to the main looper, so listener callbacks arrive on the UI
			// thread whatever thread constructed the reader.
			mHandler = new Handler(Looper.getMainLooper(), this);
			IWeiposService mIWeiposService = this.parent.getWeiposService();
			try {
				IBinder binder = mIWeiposService.getService(SERVICE_NAME);
				if (binder != null) {
					mINFCService = INFCService.Stub
							.asInterface(binder);
				}else {
					parent.sendInitErr("不支持此能力！");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				parent.sendInitErr(e.getMessage());
			}	
		}
	}
}
